/*
 * Shows one article. afterViews sets up the state view and the picker button, then either shows
 * the article it was given or calls load. load asks the manager by id first, then by import id,
 * and goes to the error state when neither is set. Every answer ends in onDataLoaded or
 * onDataError. onDataLoaded fills each view, hides the ones with no content and only then switches
 * to the DATA state.
 */
package fr.zenberel.modules.article.ui;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.core.ArticleManager;
import fr.zenberel.modules.article.ui.blocks.AssociatedDataDelegate;
import fr.zenberel.modules.article.ui.blocks.SlidingBlockDelegate;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.ui.ButtonBarDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;

/**
 * Article detail: image, title, dates, HTML text, action bar and associated items. The article
 * is given as an object, or loaded by id, or else by import id. In picker mode a button confirms
 * the article to the calling activity (result code 1).
 */
public class ArticleFragment extends AbstractModuleFragment {

    /**
     * Differs from RESULT_CANCELED (0) and RESULT_OK (-1), so the caller can tell a confirmed pick
     * from a plain close.
     */
    public static final int RESULT_PICKED = 1;

    /**
     * Also overwritten by each article that onDataLoaded shows.
     */
    Article article;
    String id;
    String importId;
    boolean picker;

    /**
     * Name of the article this one was opened from.
     */
    protected String slidingSelectName;

    private final ArticleManager manager = new ArticleManager();
    private UIStateDelegate stateDelegate;

    void afterViews() {
        View view = getView();
        // Must be created before load or onDataLoaded runs, since both set the state through it.
        stateDelegate = new UIStateDelegate(view, R.id.data);

        View pickerButton = view.findViewById(R.id.pickerButton);
        pickerButton.setVisibility(picker ? View.VISIBLE : View.GONE);
        pickerButton.setOnClickListener(v -> {
            Activity activity = getActivity();
            // getActivity is null once the fragment is detached; the click then does nothing.
            if (activity != null) {
                activity.setResult(RESULT_PICKED);
                activity.finish();
            }
        });

        if (article != null) {
            onDataLoaded(article);
        } else {
            load();
        }
    }

    private void load() {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        ApiCache.Callback<Article> callback = new ApiCache.Callback<Article>() {
            @Override
            public void onDataRetrieved(Article data, boolean wasInCache, Exception e) {
                // The cache flag and exception are ignored here; a null article is turned into the
                // error state by onDataLoaded.
                onDataLoaded(data);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                onDataError(e);
            }
        };

        manager.setSourceId(sourceId);
        if (StringUtils.hasLength(id)) {
            manager.retrieveArticle(id, CacheStrategy.ASYNC_IF_NEEDED, callback);
        } else if (StringUtils.hasLength(importId)) {
            manager.retrieveArticleByImportId(importId, CacheStrategy.ASYNC_IF_NEEDED, callback);
        } else {
            // With neither id set, the error state is shown without an exception.
            onDataError(null);
        }
    }

    /**
     * Runs on the main thread (the generated subclass posts it there).
     */
    protected void onDataLoaded(Article data) {
        View view = getView();
        // The answer can arrive after the fragment's view is destroyed; it is then dropped.
        if (view == null) {
            return;
        }
        if (data == null) {
            onDataError(null);
            return;
        }
        article = data;

        // A title set by the caller takes priority over the article name in the top bar.
        if (!StringUtils.hasLength(overrideTitle)) {
            topBarConfig.setTitle(data.getName());
            requestNavigationBarsUpdate();
        }

        ImageView image = view.findViewById(R.id.articleImage);
        if (StringUtils.hasLength(data.getImageURL())) {
            image.setVisibility(View.VISIBLE);
            Picasso.get().load(data.getImageURL()).placeholder(R.drawable.widget_placeholder).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        setTextOrHide(view.findViewById(R.id.articleTitle), data.getName());
        // An article whose formatted date text is empty gets its date line hidden.
        setTextOrHide(view.findViewById(R.id.articleDate), data.computeFormattedDate(view.getContext(), null));

        TextView description = view.findViewById(R.id.articleDescription);
        if (StringUtils.hasLength(data.getDescription())) {
            description.setVisibility(View.VISIBLE);
            // The HTML is rendered, and the movement method makes its links clickable.
            description.setText(StringUtils.fromHtml(data.getDescription()));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            description.setVisibility(View.GONE);
        }

        new ButtonBarDelegate().init(this, view.findViewById(R.id.buttonBar), data, addToDashboardInterface);

        final ArrayList<String> images = data.getImages();
        ViewPager pager = view.findViewById(R.id.imagePager);
        // With no images the pager is left as the layout sets it; otherwise there is one page per
        // image URL.
        if (CollectionUtils.hasItems(images)) {
            pager.setVisibility(View.VISIBLE);
            // Child fragments belong to this fragment, and only the visible image page is resumed.
            pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                public Fragment getItem(int position) {
                    return PagerImageItemFragment_.builder().url(images.get(position)).build();
                }

                @Override
                public int getCount() {
                    return images.size();
                }
            });
        }

        // The stubs are gone once inflated, so a second display does not add the blocks again.
        ViewStub slidingStub = view.findViewById(R.id.slidingStub);
        if (slidingStub != null) {
            new SlidingBlockDelegate(data, slidingStub, this).init(view.getContext());
        }
        ViewStub stub = view.findViewById(R.id.associatedDataStub);
        if (stub != null) {
            new AssociatedDataDelegate(data, stub, this).init(view.getContext());
        }

        // DATA is set last, after every view has been filled.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    /**
     * Unknown id, failed load or nothing to load: error state.
     */
    protected void onDataError(Exception e) {
        // An error that arrives before afterViews has created the delegate is ignored.
        if (stateDelegate != null) {
            stateDelegate.error(e);
        }
    }

    public void setSlidingSelectName(String slidingSelectName) {
        this.slidingSelectName = slidingSelectName;
    }

    /**
     * The text is set even when it is hidden, so an empty value clears any earlier text.
     */
    private static void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(StringUtils.hasLength(text) ? View.VISIBLE : View.GONE);
    }
}
