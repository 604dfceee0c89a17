/*
 * Shows an article's associated items grouped into categories, one category at a time, inside a
 * section inflated from a view stub. init inflates the stub, wires the previous and next arrows,
 * and hides the arrow header when there is only one category. Each arrow moves the shared index
 * and calls refreshSelectedItem, which redraws the title, the arrows and the item rows for the
 * category at that index. Tapping a row turns the item into a screen through Config and opens it
 * from the owning article fragment.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;

public class AssociatedDataDelegate extends BlockDelegate {

    private final ArticleFragment articleFragment;

    private ArrayList<AssociatedDataCategory> categories;
    /**
     * Position in categories of the category on screen. The arrow handlers keep it between 0 and
     * size - 1, so refreshSelectedItem can index categories directly.
     */
    private int index = 0;

    private TextView title;
    private View previousView;
    private View nextView;

    private ViewGroup list;

    public AssociatedDataDelegate(final Article article, final ViewStub viewStub, final ArticleFragment articleFragment) {
        super(article, viewStub);
        this.articleFragment = articleFragment;
    }

    @Override
    public void init(final Context context) {
        categories = article.getAssociatedArticles();
        // With no associated categories or no stub holder nothing is inflated, so title, arrows
        // and list stay null and refreshSelectedItem must not run.
        if (!CollectionUtils.hasItems(categories) || viewStub == null) {
            return;
        }

        // The holder may give back null, in which case the whole section is skipped without any
        // error.
        final ViewStub viewStub = this.viewStub.get();
        if (viewStub != null) {
            ViewGroup view = (ViewGroup) viewStub.inflate();

            final TextView header = view.findViewById(R.id.header);
            applySectionStyle(header, R.string.article_section_video);
            header.setText(article.getAssociatedArticleSectionTitle());

            list = view.findViewById(R.id.list);

            View slidingHeader = view.findViewById(R.id.slidingHeader);
            previousView = view.findViewById(R.id.previousView);
            title = view.findViewById(R.id.title);
            nextView = view.findViewById(R.id.nextView);

            // Both arrows are wired before the first refresh. A tap that would leave the range is
            // ignored rather than wrapping around to the other end.
            previousView.setOnClickListener(v -> {
                if (index > 0) {
                    index--;
                    refreshSelectedItem();
                }
            });
            nextView.setOnClickListener(v -> {
                if (index < categories.size() - 1) {
                    index++;
                    refreshSelectedItem();
                }
            });

            // With a single category there is nothing to switch to, so the whole arrow header is
            // hidden.
            if (categories.size() <= 1) {
                slidingHeader.setVisibility(View.GONE);
            }

            refreshSelectedItem();
        }
    }

    private void refreshSelectedItem() {
        AssociatedDataCategory category = categories.get(index);
        title.setText(category.getName());

        // INVISIBLE rather than GONE keeps each arrow's space, so the title does not shift. For
        // example, with three categories, index 0 hides previous, index 2 hides next and index 1
        // shows both.
        previousView.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        nextView.setVisibility(index == categories.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        // The rows of the previously shown category are cleared first; otherwise switching
        // categories would append to them.
        list.removeAllViews();
        if (category.getData() != null) {
            Context context = list.getContext();

            for (final BaseItem item : category.getData()) {
                if (item != null) {
                    // The row is inflated against list so it gets its layout params, but it is not
                    // attached yet. The addView call at the end of the loop attaches it.
                    ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lp_article_complex_block_associated_article_item, list, false);

                    ImageView image = view.findViewById(R.id.image);
                    TextView itemTitle = view.findViewById(R.id.title);
                    TextView description = view.findViewById(R.id.description);

                    view.setOnClickListener(v -> {
                        Object dataModel = Config.getInstance().getDataModelUi(itemTitle.getContext(), item, null);
                        // getDataModelUi may return a fragment builder, which is built into its
                        // fragment before use. An ArticleFragment also receives the current
                        // article's name before showUi displays it.
                        if (dataModel instanceof FragmentBuilder) {
                            dataModel = ((FragmentBuilder<?, ?>) dataModel).build();
                        }
                        if (dataModel instanceof ArticleFragment) {
                            ((ArticleFragment) dataModel).setSlidingSelectName(article.getName());
                        }
                        Config.showUi(articleFragment, dataModel);
                    });

                    if (StringUtils.hasLength(item.getImageURL())) {
                        // The image is scaled to the list item dimension resources, only ever
                        // shrunk and never enlarged, then center-cropped. The placeholder shows
                        // while it loads.
                        Picasso.get()
                                .load(item.getImageURL())
                                .resizeDimen(R.dimen.lp_common_list_item_image_width, R.dimen.lp_common_list_item_image_height)
                                .onlyScaleDown()
                                .centerCrop()
                                .placeholder(R.drawable.widget_placeholder)
                                .into(image);
                    } else {
                        image.setImageResource(R.drawable.widget_placeholder);
                    }

                    itemTitle.setText(item.getName());

                    if (StringUtils.hasLength(item.getDescription())) {
                        description.setText(StringUtils.fromHtml(item.getDescription()));
                    } else {
                        // Cleared explicitly so that an item without a description shows no text.
                        description.setText("");
                    }

                    list.addView(view);
                }
            }
        }
    }
}
