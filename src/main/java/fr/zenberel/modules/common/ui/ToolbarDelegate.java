package fr.zenberel.modules.common.ui;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Makes a layout's Toolbar the action bar of a secondary activity, with an up arrow that acts as
 * back.
 */
public class ToolbarDelegate {

    private final Toolbar toolbar;

    public ToolbarDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void init(final AppCompatActivity activity) {
        activity.setSupportActionBar(toolbar);
        // setSupportActionBar has just made this toolbar the action bar, so getSupportActionBar
        // refers to it here.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow goes through onBackPressed, so it follows the same path as the
                // system back button.
                activity.onBackPressed();
            }
        });
    }

    public void init(AppCompatActivity activity, @StringRes int titleRes) {
        init(activity);
        // Called after init, when the toolbar is already the action bar that shows the activity
        // title.
        activity.setTitle(titleRes);
    }
}
