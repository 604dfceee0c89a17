/*
 * Recycler adapter that renders each sliding content item as HTML in its own WebView.
 * onCreateViewHolder builds a bare WebView, the ViewHolder sizes it and installs a client, and
 * onBindViewHolder loads the item's content wrapped by StringUtils.buildHTML. Link taps inside a
 * page are not followed in place; they are handed as a Network item to the fragment given at
 * construction.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.article.SlidingContentItem;
import fr.zenberel.modules.common.utils.StringUtils;

public class SlidingAdapter extends ArrayListRecyclerAdapter<SlidingContentItem, SlidingAdapter.ViewHolder> {

    private final AbstractModuleFragment abstractModuleFragment;

    SlidingAdapter(final AbstractModuleFragment abstractModuleFragment) {
        this.abstractModuleFragment = abstractModuleFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WebView web = new WebView(parent.getContext());
        return new ViewHolder(web);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SlidingContentItem item = getItem(position);
        // A null base URL, together with the given MIME type and encoding, loads the markup
        // directly instead of fetching anything.
        holder.webView.loadDataWithBaseURL(null, StringUtils.buildHTML(holder.webView.getContext(), item.getContent(), 0.0F), "text/html", "UTF-8", null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final WebView webView;

        public ViewHolder(@NonNull WebView itemView) {
            super(itemView);

            webView = itemView;
            // The view takes the full width, and its height wraps its content, so each row grows
            // to fit its page.
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true stops the WebView from navigating on its own, and the
                    // fragment decides how to open the link.
                    abstractModuleFragment.redirectDataModel(new Network(null, request.getUrl().toString(), false));
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Asks for a new measure once the content has loaded, since the wrapped height
                    // is only known at that point.
                    webView.requestLayout();
                }
            });
        }
    }
}
