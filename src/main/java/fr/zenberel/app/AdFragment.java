/*
 * Shows a full-screen ad image and removes itself when the user closes it, presses back, the image
 * fails to load, or a configured display time runs out. The image comes from a bundled resource if
 * AdManager has one, else from a cached file; with neither, nothing loads and no timer starts. The
 * closed and adClicked flags are shared with the timer so a user action stops the automatic
 * removal.
 */
package fr.zenberel.app;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.zenberel.app.ad.AdManager;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.AdConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.utils.IntentUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.lp_app_ad_fragment)
public class AdFragment extends AbstractModuleFragment {
    @ViewById
    ImageView image;
    @Bean
    AdManager adManager;

    private boolean closed;
    private boolean adClicked;

    @Override
    protected void setupTopBarConfig(Context context){
        super.setupTopBarConfig(context);
        // Hides the top bar so the ad fills the screen.
        topBarConfig.setVisible(false);
    }

    @AfterViews
    void afterViews() {
        Picasso picasso = Picasso.get();
        RequestCreator requestCreator = null;

        if (adManager.isAdResourceAvailable()) {
            requestCreator = picasso.load(adManager.getImageResId());
        } else if (adManager.isImageInCache()) {
            requestCreator = picasso.load(adManager.getImageFile());
        }

        if (requestCreator != null) {
            requestCreator.fit();
            requestCreator.centerCrop();
            // fit and centerCrop scale the image to the view's size and crop the overflow.
            requestCreator.into(image, new Callback() {
                @Override
                public void onSuccess() {
                    AdConfig adConfig = Config.getInstance().getAdConfig();
                    if (adConfig != null) {
                        // The delay is adConfig.getDisplayingTime; with no ad config the ad stays
                        // until the user closes it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips removal if the user already closed the ad or opened its
                                // link, so the fragment is not removed a second time or while the
                                // link is being shown.
                                if (!closed && !adClicked) {
                                    removeFragment(1);
                                }
                            }
                        }, adConfig.getDisplayingTime());
                    }
                }

                @Override
                public void onError(Exception e) {
                    removeFragment(1);
                }
            });
        }
    }

    @Click(R.id.image)
    void onImageClick() {
        // Clicks do nothing when the ad has no link, and the timer still runs.
        if (adManager.hasLink()) {
            adClicked = true;
            openAdLink();
        }
    }

    @Click(R.id.close_button)
    void onCloseButtonClick() {
        closed = true;
        removeFragment(1);
    }

    void openAdLink() {
        IntentUtils.launchWebBrowser(getContext(), AdManager.getAdUri());
    }

    @Override
    public boolean onBackPressed() {
        closed = true;
        removeFragment(1);
        // Returning true marks the back press as handled here after removing the ad.
        return true;
    }
}
