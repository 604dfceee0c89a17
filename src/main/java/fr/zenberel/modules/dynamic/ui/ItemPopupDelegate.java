/*
 * Drives a popup panel that shows one map item: its name, address, article data,
 * call/go/info/favorite actions and an image. The constructor looks up the child views once and
 * wires the close button. displayItem refills every view for the given item and then shows the
 * panel. show and hide toggle the root's visibility and report each change to the
 * OnVisibilityChange callback.
 */
package fr.zenberel.modules.dynamic.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.favorite.FavoriteUserPreferenceManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.ui.DynamicDataDelegate;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;

import java.util.ArrayList;

class ItemPopupDelegate {


    private final TextView title;
    private final TextView address;
    private final ViewGroup dynamicDataContainer;
    private final View call;
    private final View go;
    private final View info;
    private final ImageView favorite;
    private final View root;
    private final ImageView image;
    private final AbstractModuleFragment fragment;
    private final OnVisibilityChange callback;


    /**
     * Every child is looked up under root, and close, call, go and favorite are dereferenced here,
     * so the root layout must contain all of them.
     */
    ItemPopupDelegate(AbstractModuleFragment fragment, View root, OnVisibilityChange callback) {
        this.fragment = fragment;
        this.root = root;
        this.callback = callback;
        image = root.findViewById(R.id.image);
        title = root.findViewById(R.id.title);
        View close = root.findViewById(R.id.close);
        address = root.findViewById(R.id.address);
        dynamicDataContainer = root.findViewById(R.id.dynamicDataContainer);
        call = root.findViewById(R.id.call);
        go = root.findViewById(R.id.go);
        info = root.findViewById(R.id.info);
        favorite = root.findViewById(R.id.favorite);

        close.setOnClickListener((v) -> hide());

        // Placeholder listeners only; displayItem installs the real ones for each item.
        call.setOnClickListener((v) -> {
            //Handled in displayItem
        });
        go.setOnClickListener((v) -> {
            //Handled in displayItem
        });
        // Favorite is hidden when the feature is unsupported.
        favorite.setVisibility(FavoriteUserPreferenceManager.isSupported() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns without showing anything when the item has no data, leaving the previous content and
     * visibility unchanged.
     */
    void displayItem(Configuration conf, Item item, OnItemSelected listener) {
        BaseItem data = item.getData();
        if (data == null) {
            return;
        }
        title.setText(data.getName());
        // The address text is null when there is no address. Its presence decides both whether the
        // address label shows and whether the go button can fall back to it.
        final String addressText = (data.getAddress() != null) ? data.getAddress().toFormattedString() : null;

        if (StringUtils.hasLength(addressText)) {
            address.setText(addressText);
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }

        boolean isArticle = data instanceof Article;
        if (isArticle) {
            DynamicDataDelegate.populate((Article) data, dynamicDataContainer);
        } else {
            dynamicDataContainer.setVisibility(View.GONE);
        }

        // Collects mobile numbers before fixed-line ones and skips empty ones. For example, a
        // Contact with an empty mobile and a set telephone gives a one-element list.
        ArrayList<String> phones = new ArrayList<>();
        if (data instanceof Contact) {
            if (StringUtils.hasLength(((Contact) data).getMobile())) {
                phones.add(((Contact) data).getMobile());
            }
            if (StringUtils.hasLength(((Contact) data).getTelephone())) {
                phones.add(((Contact) data).getTelephone());
            }
        } else if (isArticle) {
            if (StringUtils.hasLength(((Article) data).getMobilePhoneNumber())) {
                phones.add(((Article) data).getMobilePhoneNumber());
            }
            if (StringUtils.hasLength(((Article) data).getPhoneNumber())) {
                phones.add(((Article) data).getPhoneNumber());
            }
        }
        // The listener is cleared when there are no phones, so a reused popup cannot dial the
        // previous item's numbers.
        if (phones.size() > 0) {
            call.setVisibility(View.VISIBLE);
            call.setOnClickListener((v) -> IntentUtils.launchPhone(v.getContext(), phones));
        } else {
            call.setVisibility(View.GONE);
            call.setOnClickListener(null);
        }
        LatLng coord = data.getPosition();
        // Go appears if there are coordinates or an address. When both exist, the coordinates are
        // preferred.
        if (coord != null || StringUtils.hasLength(addressText)) {
            go.setOnClickListener((v) -> {
                if (coord != null) {
                    IntentUtils
                            .launchMap(v.getContext(), data.getName(), coord.latitude, coord.longitude);
                } else {
                    IntentUtils.launchMap(v.getContext(), data.getName(), addressText);
                }
            });
            go.setVisibility(View.VISIBLE);
        } else {
            go.setVisibility(View.GONE);
        }

        // Visibility depends on whether the fragment can redirect this data, but the listener is
        // set either way.
        info.setVisibility(fragment.canRedirectDataModel(item.getData()) ? View.VISIBLE : View.GONE);
        info.setOnClickListener((v) -> listener.onItemSelected(item));

        // An item with id 0 cannot be a favorite, so the button is hidden for it.
        favorite.setVisibility(FavoriteUserPreferenceManager.isSupported() && data.getId() != 0 ? View.VISIBLE : View.GONE);
        // The favorite listener and icon are only set for items with a non-zero id, matching the
        // visibility rule just above.
        if (data.getId() != 0) {
            favorite.setImageResource(
                    FavoriteUserPreferenceManager.contains(favorite.getContext(),
                            data) ? R.drawable.lp_common_circle_favorite_selected : R.drawable.lp_common_circle_favorite);
            favorite.setOnClickListener(view -> {
                boolean result = FavoriteUserPreferenceManager.toggle(favorite.getContext(), data);
                // The icon follows the toggle result, so it is filled only while the item is a
                // favorite.
                favorite.setImageResource(result ? R.drawable.lp_common_circle_favorite_selected : R.drawable.lp_common_circle_favorite);
            });
        }

        // An item's own image URL overrides the configuration placeholder URL. If neither has a
        // value, the local placeholder drawable is used directly.
        String imageUrl = conf.getPlaceholderUrl();
        if (item.getData() != null && StringUtils.hasLength(item.getData().getImageURL())) {
            imageUrl = item.getData().getImageURL();
        }

        if (StringUtils.hasLength(imageUrl)) {
            // Images are resized to the list-item dimensions, but onlyScaleDown keeps smaller
            // images from being enlarged. The local placeholder shows while loading.
            Picasso.get().load(imageUrl).resizeDimen(R.dimen.lp_common_list_item_image_width,
                    R.dimen.lp_common_list_item_image_height).onlyScaleDown()
                    .centerInside().placeholder(R.drawable.widget_placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.widget_placeholder);
        }

        show();
    }

    /**
     * Calls onShow every time, even when already visible, unlike hide.
     */
    private void show() {
        root.setVisibility(View.VISIBLE);
        callback.onShow();
    }

    /**
     * The visibility guard makes onHide fire once per shown period, however many times close is
     * pressed.
     */
    void hide() {
        if (root.getVisibility() == View.VISIBLE) {
            root.setVisibility(View.GONE);
            callback.onHide();
        }
    }

    /**
     * Lets the owner react when the popup appears or disappears.
     */
    interface OnVisibilityChange {
        void onShow();

        void onHide();
    }
}
