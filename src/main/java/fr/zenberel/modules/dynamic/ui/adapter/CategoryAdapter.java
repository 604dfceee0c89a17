package fr.zenberel.modules.dynamic.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.PicassoUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.ui.component.CategoryIconDrawable;

/**
 * Lists categories as an icon plus name. Clicks are forwarded through fireOnClick with the
 * holder's adapter position.
 */
public class CategoryAdapter extends ArrayListRecyclerAdapter<Category, CategoryAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lp_dynamic_category_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = getItem(position);

        holder.name.setText(category.getName());

        // The letter drawable is built on every bind so it can serve both as the Picasso
        // placeholder and as the final icon when no URL is set. It is null when the name is blank.
        Drawable placeholder = getLetterDrawable(holder.icon.getContext(),
                category.getName(), category.getListIconColor());

        // Icons loaded by URL are tinted with the category color and fitted inside a square of the
        // list icon size, so they line up with the letter fallback.
        if (StringUtils.hasLength(category.getListIconURL())) {
            Picasso.get()
                    .load(category.getListIconURL())
                    .transform(PicassoUtil.tintTransformation(category.getListIconColor()))
                    .resizeDimen(R.dimen.lp_common_list_item_icon_size, R.dimen.lp_common_list_item_icon_size)
                    .placeholder(placeholder)
                    .centerInside()
                    .into(holder.icon);
        } else {
            // Setting the drawable directly also replaces any image left by a recycled holder, once
            // its pending download, if any, is cancelled.
            Picasso.get().cancelRequest(holder.icon);
            holder.icon.setImageDrawable(placeholder);
        }
    }

    /**
     * Returns null for an empty title or one made only of spaces, which has no letter to show.
     */
    private Drawable getLetterDrawable(Context context, String title, int color) {
        if (StringUtils.isEmpty(title) || title.trim().isEmpty())
            return null;

        Character letter = title.trim().charAt(0);

        return new CategoryIconDrawable(context, letter, color)
                .textSizeRes(R.dimen.lp_dynamic_category_item_title_textSize)
                .sizeRes(R.dimen.lp_dynamic_category_item_iconSize);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;
        public final TextView name;

        ViewHolder(View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.icon);
            this.name = itemView.findViewById(R.id.name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) if the item was removed before the
            // click was handled.
            fireOnClick(getAdapterPosition());
        }
    }
}
