/*
 * Shows a two-level category tree in a RecyclerView: each top-level category becomes a collapsible
 * header item whose sub-categories are child items, and taps become (parent, child) selections
 * reported to one listener. setCategories rebuilds the whole item list. The view holders read the
 * outer adapter's items and listener field only when clicked, so setListener can be called before
 * or after the data is set. A header tap with zero or one child reports a selection at once, while
 * a child tap reports its header's category together with its own.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamictile.R;

import java.util.ArrayList;
import java.util.List;

class CategoryTreeViewAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * Null until setListener is called; while null, taps still reach the base holder handlers but
     * no selection is reported.
     */
    private CategoryTreeViewAdapterListener listener;

    CategoryTreeViewAdapter() {
        super(new ArrayList<>());
    }

    /**
     * Clears every current item and rebuilds from the list in order: each category becomes one
     * header, and its children become that header's sub-items. For example, [A{a1,a2}, B{}] gives
     * header A with two child rows and header B with none.
     */
    void setCategories(List<BaseCategory> categories) {
        this.clear();

        for (BaseCategory category : categories) {

            ParentItem parent = new ParentItem(category);

            // A null children list is treated like an empty one: the header simply gets no
            // sub-items.
            if (category.getChildren() != null) {
                for (BaseCategory child : category.getChildren()) {
                    parent.addSubItem(new ChildItem(parent, child));
                }
            }
            this.addItem(parent);
        }
    }

    /**
     * Header item for one top-level category; its sub-items are the ChildItems added in
     * setCategories, and its category field is read directly by the holders' click handlers.
     */
    public class ParentItem extends AbstractExpandableHeaderItem<ParentViewHolder, ChildItem> {

        private final BaseCategory category;

        ParentItem(BaseCategory category) {
            // Headers start collapsed, so only top-level categories show until one is opened.
            this.setExpanded(false);
            this.category = category;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.lp_dynamictile_category_tree_parent_item;
        }

        @Override
        public ParentViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
            return new ParentViewHolder(view, flexibleAdapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, ParentViewHolder holder, int position, List<Object> payloads) {
            holder.categoryName.setText(this.category.getName());

            // A null or empty icon URL hides the image view instead of starting a load.
            if(StringUtils.hasLength(this.category.getIcon())) {
                // Shown again, since a recycled holder may have hidden it for a category without one.
                holder.categoryIcon.setVisibility(View.VISIBLE);
                // Fits the icon inside a square of the list icon size, keeping its aspect ratio
                // and never enlarging an image that is already smaller.
                Picasso.get().load(this.category.getIcon())
                        .resizeDimen(R.dimen.lp_common_list_item_icon_size,R.dimen.lp_common_list_item_icon_size)
                        .centerInside().onlyScaleDown().into(holder.categoryIcon);
            } else {
                holder.categoryIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Identity equality: two items built from the same category are still different items for
         * the adapter's position lookups.
         */
        @Override
        public boolean equals(Object o) {
            return this == o;
        }
    }

    /**
     * Holder for header rows, where the whole row is the click target; a tap is first handled by
     * the expandable base class, then reported as a selection when the header has at most one
     * child.
     */
    private class ParentViewHolder extends ExpandableViewHolder {

        private final TextView categoryName;
        private final ImageView categoryIcon;

        ParentViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            this.categoryName = view.findViewById(R.id.categoryName);
            this.categoryIcon = view.findViewById(R.id.categoryIcon);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The base handler runs first so the expandable behaviour of the header is kept; the
            // selection logic follows it.
            super.onClick(v);

            // NO_POSITION means the row is not bound to an adapter position at the moment, for
            // example while items change, so the click is ignored.
            int position = this.getAdapterPosition();

            if (listener != null && position != RecyclerView.NO_POSITION) {
                AbstractFlexibleItem item = getItem(position);

                // Guards against the position holding a child row after the list changed.
                if (item instanceof ParentItem) {
                    ParentItem parentItem = (ParentItem) item;

                    BaseCategory category = parentItem.category;

                    // A parent with several children only expands; no selection is reported
                    if(category.getChildren() == null || category.getChildren().size() == 0) {
                        listener.onCategorySelected(parentItem.category, null);
                    } else if(category.getChildren().size() == 1) {
                        // A single child is selected directly with its parent; for example, header
                        // A{a1} reports (A, a1).
                        listener.onCategorySelected(parentItem.category, category.getChildren().get(0));
                    }
                }
            }
        }
    }

    /**
     * Row for one sub-category; it keeps a fixed reference to its header so both categories can be
     * reported on tap.
     */
    class ChildItem extends AbstractFlexibleItem<ChildViewHolder>
            implements ISectionable<ChildViewHolder, ParentItem> {

        private final BaseCategory category;
        private final ParentItem header;

        ChildItem(ParentItem header, BaseCategory category) {
            this.header = header;
            this.category = category;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.lp_dynamictile_category_tree_child_item;
        }

        @Override
        public ChildViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
            return new ChildViewHolder(view, flexibleAdapter);
        }

        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, ChildViewHolder holder, int position, List<Object> payloads) {
            holder.categoryName.setText(this.category.getName());

            if(StringUtils.hasLength(this.category.getIcon())) {
                holder.categoryIcon.setVisibility(View.VISIBLE);
                Picasso.get().load(this.category.getIcon())
                        .resizeDimen(R.dimen.lp_common_list_item_icon_size,R.dimen.lp_common_list_item_icon_size)
                        .centerInside().onlyScaleDown().into(holder.categoryIcon);
            } else {
                holder.categoryIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public ParentItem getHeader() {
            return this.header;
        }

        /**
         * No-op: the header is fixed by the constructor, and calls here leave it unchanged.
         */
        @Override
        public void setHeader(ParentItem parentItem) {
        }
    }

    /**
     * Holder for child rows; a tap on the whole row reports the header's category and the child's
     * category to the listener.
     */
    private class ChildViewHolder extends FlexibleViewHolder implements View.OnClickListener {

        private final TextView categoryName;
        private final ImageView categoryIcon;

        ChildViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            this.categoryName = view.findViewById(R.id.categoryName);
            this.categoryIcon = view.findViewById(R.id.categoryIcon);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            int position = this.getAdapterPosition();

            if (listener != null && position != RecyclerView.NO_POSITION) {
                AbstractFlexibleItem item = getItem(position);

                if (item instanceof ChildItem) {
                    ChildItem childItem = (ChildItem) item;

                    // For example, tapping a2 under header A reports (A, a2).
                    listener.onCategorySelected(childItem.header.category, childItem.category);
                }
            }
        }
    }

    /**
     * Replaces any previous listener; passing null turns selection reporting off.
     */
    void setListener(CategoryTreeViewAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Tap callback; child is null when the tapped header has no children.
     */
    interface CategoryTreeViewAdapterListener {

        void onCategorySelected(BaseCategory parent, BaseCategory child);

    }
}
