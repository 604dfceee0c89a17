/*
 * Shows InformCategory tiles in a grid. The caller must install getSpanSizeLookup on its
 * GridLayoutManager for the tile widths to apply. onBindViewHolder sizes each tile's height from
 * the screen width, the column count and the category height. setSelectedItem stores an id and
 * rebinds every row so the marker moves; row clicks go through the base adapter's fireOnClick.
 */
package fr.zenberel.modules.inform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.model.InformCategory;

import java.util.List;

/**
 * Grid of category tiles (icon and name on the category colour). The tile of the selected
 * category, the one of the draft, is marked.
 */
public class CategoryTileAdapter extends ArrayListRecyclerAdapter<InformCategory, CategoryTileAdapter.TileHolder> {

    /**
     * Subtracted twice from each tile height, once for each side.
     */
    private final int padding;
    /**
     * Read once in the constructor and used for both the span and the height, so the two stay
     * consistent for this adapter's life.
     */
    private final int columnsNumber;
    private final int defaultColor;
    /**
     * 0, the field default, means that no tile is marked.
     */
    private long selectedId;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            InformCategory category = getItem(position);
            // A null item takes the whole row; otherwise the width is clamped to 1..columns, e.g.
            // width 20 with 12 columns spans 12, and width 0 spans 1.
            return category == null ? columnsNumber : Math.max(1, Math.min(category.getWidth(), columnsNumber));
        }
    };

    /**
     * @param padding space around each tile in pixels, as given to the grid's TileDecorator
     */
    public CategoryTileAdapter(Context context, int padding, List<InformCategory> data) {
        this.padding = padding;
        columnsNumber = TileUtil.getColumnsNumber(context.getResources());
        defaultColor = ResourceUtil.getColor(context, R.attr.zenberel_color_primary);
        if (data != null) {
            addAll(data);
        }
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /**
     * Marks the tile of that category id; 0 marks none.
     */
    public void setSelectedItem(long id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_inform_category_tile, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        InformCategory category = getItem(position);

        // Same size rule as the dashboard tiles: a column is a twelfth of the screen width.
        int width = holder.itemView.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer division comes first: 1080 px over 12 columns is 90, times height 2 is 180,
        // minus padding 8 twice gives 164; max keeps a height of 0 from going negative.
        params.height = Math.max(0, width / columnsNumber * category.getHeight() - padding * 2);
        holder.itemView.setLayoutParams(params);

        // defaultColor, the theme primary colour, is the fallback handed to parseColor.
        holder.itemView.setBackgroundColor(ColorUtils.parseColor(category.getColor(), defaultColor));
        holder.name.setText(category.getName());
        if (StringUtils.hasLength(category.getIcon())) {
            // The info circle shows while the icon loads.
            Picasso.get().load(category.getIcon()).placeholder(R.drawable.lp_common_circle_info).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.lp_common_circle_info);
        }
        // The 0 check keeps a category whose id is 0 from being marked when nothing is selected.
        boolean selected = selectedId != 0 && category.getId() == selectedId;
        holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
        // setSelected also lets state-based drawables of the tile react.
        holder.itemView.setSelected(selected);
    }

    public class TileHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;
        final ImageView selected;

        TileHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            selected = itemView.findViewById(R.id.selected);
            itemView.setOnClickListener(v -> fireOnClick(getAdapterPosition()));
        }
    }
}
