package fr.zenberel.modules.common.ui;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

import java.io.File;

/**
 * One picture, from a URL or a local file, that can be zoomed, with an optional caption and a
 * share action.
 */
@EFragment(resName = "common_fullscreen_image_fragment")
@OptionsMenu(resName = "lp_common_share")
public class FullScreenImageFragment extends AbstractModuleFragment {

    /**
     * Caption under the picture; hidden when empty.
     */
    @FragmentArg
    String title;

    /**
     * Used only when file is null. It is also the text the share action sends, so a fragment built
     * from a file has no URL to share.
     */
    @FragmentArg
    String url;

    /**
     * Local picture, used instead of url when set.
     */
    @FragmentArg
    File file;

    /**
     * False hides the share action, e.g. for a local file, whose path means nothing to others.
     */
    @FragmentArg
    boolean menuShareIsPresent = true;

    @ViewById
    TextView titleText;

    @ViewById
    TouchImageView pictureImage;

    @OptionsMenuItem(resName = "menuShare")
    MenuItem menuShare;

    @AfterViews
    void afterViews() {
        // hasLength treats null and an empty caption alike. GONE rather than INVISIBLE, so a
        // missing caption takes no room.
        if (StringUtils.hasLength(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        // A set file wins over url, even when both are given.
        if (file != null) {
            Picasso.get().load(file).into(pictureImage);
        } else {
            Picasso.get().load(url).into(pictureImage);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Applied every time the menu is created, so the flag still holds after the menu is
        // rebuilt.
        menuShare.setVisible(menuShareIsPresent);
    }

    /**
     * Shares the picture URL, with the caption (or else the screen title) as subject.
     */
    @OptionsItem(resName = "menuShare")
    @Background
    void menuShare() {
        // Falls back to overrideTitle when there is no caption.
        ShareUtils.shareUrlOrText(getContext(), StringUtils.hasLength(title) ? title : overrideTitle, url);
    }
}
