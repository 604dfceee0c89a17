package fr.zenberel.modules.common.tile;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Same space on every side of each tile, so two neighbours are 2 * padding apart.
 */
public class TileDecorator extends RecyclerView.ItemDecoration {

    private final int padding;

    /**
     * @param padding space in pixels
     */
    public TileDecorator(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Tiles on the edge get one padding from the border, while two neighbours get 2 * padding
        // between them. With padding 8, that is 8 px at the border and 16 px between tiles.
        outRect.set(padding, padding, padding, padding);
    }
}
