/*
 * Screen for editing the email address stored in the user profile. onCreate loads the profile from
 * InformManager_ and shows its email; the validate menu item checks the typed address, saves the
 * profile and closes the screen, or shows an error dialog and stays open.
 */
package fr.zenberel.modules.inform.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager_;
import fr.zenberel.modules.inform.core.model.UserProfile;

public class InformConfigurationActivity extends AbstractActivity {

    private UserProfile profile;
    private EditText email;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile is read once here; edits go into this object and reach the manager only
        // through setProfile on validate.
        profile = InformManager_.getInstance_(this).getProfile();
        setContentView(R.layout.lp_inform_configuration);

        email = findViewById(R.id.email);
        email.setText(profile.getEmail());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A layout without a toolbar gets neither the title nor the close icon.
        if(toolbar != null) {
            ToolbarDelegate toolbarDelegate = new ToolbarDelegate(toolbar);
            toolbarDelegate.init(this, R.string.lp_inform_menu_configuration);

            // close icon
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.lp_common_close, null);
            // The close icon is tinted with the colour from the theme's navbar attribute so it
            // matches the bar.
            int color = ResourceUtil.getColor(this, R.attr.zenberel_style_navbar_color);
            drawable = DrawableUtils.getTintedDrawable(drawable, color);
            toolbar.setNavigationIcon(drawable);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lp_common_validate, menu);
        // Made visible explicitly so the shared validate item shows on this screen.
        menu.findItem(R.id.validate).setVisible(true);
        TopBarDelegate.colorMenuIcons(this, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.validate) {
            // An invalid address leaves the profile unchanged and the activity open; a valid one
            // is stored and the activity finishes. The validate item is reported as handled in
            // both cases, while any other item goes to the parent handler.
            if (StringUtils.isValidMail(email.getText().toString())) {
                profile.setEmail(email.getText().toString());
                InformManager_.getInstance_(this).setProfile(profile);
                finish();
            }else{
                DialogUtils.showErrorDialog(this, getString(R.string.lp_common_invalid_email));
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
