/*
 * Turns a list of tiles into a grid of static widget views. Each tile's layout id serves as its
 * view type and picks the view to inflate. On bind, the adapter rounds the corners, sizes the
 * height and fills the view from the tile. The span lookup tells a GridLayoutManager how many
 * columns each tile spans. Both the span and the height use TileUtil's size multiplier with the
 * column count and default height fixed at construction.
 */
package fr.zenberel.modules.common.dashboard.data;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.tile.RoundedTileLayout;
import fr.zenberel.modules.common.tile.TileAdapterInterface;
import fr.zenberel.modules.common.tile.TileUtil;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.StaticWidgetView;

import java.util.List;

/**
 * Adapter to generate the tiles for the dashboard.
 */
public class StaticTileAdapter<D extends TileInterface> extends ArrayListRecyclerAdapter<D, BaseWidgetView> implements TileAdapterInterface {

    /**
     * Subtracted twice from every computed tile height.
     */
    protected final int padding;
    protected final int columnsNumber;
    protected final int defaultTileHeight;
    private StaticTileAdapter<D>.TileSpanSizeLookup spanSizeLookup;

    public StaticTileAdapter(Context context, int padding, int defaultTileHeight) {
        this.padding = padding;
        this.defaultTileHeight = defaultTileHeight;

        // Read once, so a later change in resources is not seen by the span lookup.
        columnsNumber = TileUtil.getColumnsNumber(context.getResources());
        spanSizeLookup = new TileSpanSizeLookup();
    }

    @Override
    public List<? extends TileInterface> getData() {
        return getItems();
    }

    @Override
    public BaseWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseWidgetView baseWidgetView = new StaticWidgetView(parent, viewType);

        // Checked when the view is created, so a click listener set after views exist is not wired
        // to them.
        if (hasOnClikListener()) {
            // The position is read at click time, so moved items report where they are now.
            baseWidgetView.itemView.setOnClickListener(view -> fireOnClick(baseWidgetView.getAdapterPosition()));
        }

        return baseWidgetView;
    }

    @Override
    public int getItemViewType(int position) {
        // Tiles without a tile view share type 0.
        if (getItem(position).getTileView() != null) {
            return getItem(position).getTileView().getLayoutId();
        } else {
            return 0;
        }
    }

    protected void setTileSize(View view, D genericTile) {
        int wideSize = view.getContext().getResources().getDisplayMetrics().widthPixels;
        // Integer math: with a 1080 px width, 4 columns, tile height 1 and multiplier 1, this
        // gives 270 - 2 * padding. The column count is queried again here rather than taken from
        // columnsNumber.
        int size = wideSize / TileUtil.getColumnsNumber(view.getResources()) * genericTile.getHeight() * TileUtil.getSizeMultiplier(genericTile, defaultTileHeight, columnsNumber) - (padding * 2);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = size;
        // Width is left to the grid span.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void applyRoundedCorners(View view, TileView tileView) {
        // Other layouts get no corner rounding.
        if (view instanceof RoundedTileLayout) {
            Context context = view.getContext();
            int radiusTL = getPixelRadiusFromPerc(context, tileView.getTopLeftRadius());
            int radiusTR = getPixelRadiusFromPerc(context, tileView.getTopRightRadius());
            int radiusBL = getPixelRadiusFromPerc(context, tileView.getBottomLeftRadius());
            int radiusBR = getPixelRadiusFromPerc(context, tileView.getBottomRightRadius());
            ((RoundedTileLayout) view).applyRoundedCorners(radiusTL, radiusTR, radiusBL, radiusBR);
        }
    }

    private int getPixelRadiusFromPerc(Context context, float percentValue) {
        int wideSize = context.getResources().getDisplayMetrics().widthPixels;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the radius is a percentage of half the screen width.
            wideSize = wideSize / 2;
        }
        // For example, 5 percent of a 1080 px portrait width gives 54 px.
        return Math.round((wideSize * percentValue) / 100.0F);
    }

    @Override
    public void onBindViewHolder(BaseWidgetView baseWidgetView, int position) {

        D genericTile = getItem(position);
        TileView tileView = genericTile.getTileView();

        // Tiles without a tile view are not bound at all.
        if (tileView != null) {
            applyRoundedCorners(baseWidgetView.itemView, tileView);
            setTileSize(baseWidgetView.itemView, genericTile);
            baseWidgetView.init(genericTile.getName(), tileView);
        }

    }

    public StaticTileAdapter<D>.TileSpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public int getColumnsNumber() {
        return columnsNumber;
    }

    public int getDefaultTileHeight() {
        return defaultTileHeight;
    }

    private class TileSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            try {
                // The span is the size multiplier times the tile's width in columns.
                return TileUtil.getSizeMultiplier(getItem(position), defaultTileHeight, columnsNumber) * getItem(position).getWidth();
            } catch (Throwable throwable) {
                // Any failure, such as an invalid position, falls back to a span of 12.
                return 12;
            }
        }
    }
}
