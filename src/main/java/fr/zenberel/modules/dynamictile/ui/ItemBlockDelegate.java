/*
 * Controls a block view passed in from outside that shows one item over the map. The constructor
 * finds the image, title and address views, wires the select and close buttons, and hides the
 * block. displayItem fills the views using the same name and image fallbacks as the list rows,
 * then shows the block. The select button reports whichever item is currently displayed. Closing
 * clears that item, so select does nothing until the next displayItem.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.model.item.Address;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamictile.R;

/**
 * Block shown over the map for the tapped item: image, name, address, a select button that picks
 * the item and a close button that hides the block.
 */
public class ItemBlockDelegate {

    /**
     * May be null; the select handler checks it on each tap.
     */
    private final ItemListAdapter.ItemListAdapterListener callback;
    private final View itemBlock;
    private final OnClose onClose;

    private final ImageView image;
    private final TextView title;
    private final TextView address;

    /**
     * The item on screen. It stays null before the first displayItem and after close.
     */
    private DynamicItem item;

    public ItemBlockDelegate(ItemListAdapter.ItemListAdapterListener callback, View itemBlock, OnClose onClose) {
        this.callback = callback;
        this.itemBlock = itemBlock;
        this.onClose = onClose;

        image = itemBlock.findViewById(R.id.image);
        title = itemBlock.findViewById(R.id.title);
        address = itemBlock.findViewById(R.id.address);

        itemBlock.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After close, item is null, so a tap that still reaches the hidden button does
                // nothing.
                if (item != null && ItemBlockDelegate.this.callback != null) {
                    ItemBlockDelegate.this.callback.onItemSelected(item);
                }
            }
        });
        itemBlock.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The block stays hidden until displayItem is called.
        itemBlock.setVisibility(View.GONE);
    }

    /**
     * The item must be non-null because getData is called on it. Each call replaces the previous
     * item and all three views.
     */
    public void displayItem(DynamicItem item) {
        this.item = item;
        title.setText(ItemListAdapter.getName(item));

        // The address shows only when the data, the address and isFilled are all present.
        // Otherwise the view is hidden, so the previous item's text is not seen.
        Address itemAddress = item.getData() != null ? item.getData().getAddress() : null;
        if (itemAddress != null && itemAddress.isFilled()) {
            address.setText(itemAddress.toFormattedString());
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }

        String imageUrl = ItemListAdapter.getImageUrl(item);
        if (StringUtils.hasLength(imageUrl)) {
            image.setVisibility(View.VISIBLE);
            Picasso.get().load(imageUrl).placeholder(R.drawable.widget_placeholder).fit().centerCrop().into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        itemBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Only the close button calls this. The block is hidden before OnClose runs, and the listener
     * is optional.
     */
    private void close() {
        item = null;
        itemBlock.setVisibility(View.GONE);
        if (onClose != null) {
            onClose.onClose();
        }
    }

    public interface OnClose {
        void onClose();
    }
}
