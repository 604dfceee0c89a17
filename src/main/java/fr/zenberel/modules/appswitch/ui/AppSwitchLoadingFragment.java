/*
 * Fragment shown while the app switches to another app: it inflates a loading layout and hides the
 * top bar. Once its views are ready, afterViews moves the app's id to the front of the selected
 * apps and asks ConfigLoaderManager to load that app's configuration, with this fragment as the
 * callback. On success it forces the loaded configuration's id, tells an AppSwitchInterface
 * activity about the switch and calls removeFragment with 2. On failure it shows a long toast,
 * reports the failure to the activity and calls removeFragment with 1.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.zenberel.modules.appswitch.AppSwitchInterface;
import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.model.item.App;

import java.util.List;

public class AppSwitchLoadingFragment extends AbstractModuleFragment implements ConfigLoaderManager.OnConfigurationLoaded {

    /**
     * The target app; afterViews reads its id, so it must be set before then.
     */
    protected App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_appswitch_loading);
    }

    // Called once the view hierarchy is ready: moves the app to the front of the selection and loads its configuration.
    void afterViews(){
        List<Integer> selectedAppIds = ConfigLoaderManager.getSelectedAppIds();
        if (selectedAppIds != null){
            // The Integer cast selects remove(Object), which removes the value rather than an
            // index. For ids [5, 3] and an app id of 3, removing 3 gives [5] and adding at 0 gives
            // [3, 5]; an id not yet in the list is simply added at the front.
            selectedAppIds.remove((Integer) (int) app.getId());
            selectedAppIds.add(0, (int) app.getId());
            ConfigLoaderManager.setSelectedApps(selectedAppIds);
        }

        // The configuration is requested even when there is no selected list to reorder.
        new ConfigLoaderManager(getContext()).loadConfigurationOrTryDownload((int) app.getId(), this);

    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onConfigurationLoaded() {
        // Forces the id taken from the configuration that was just loaded.
        ConfigLoaderManager.forceAppId(Config.getInstance().getId());
        // The activity is notified only if it implements AppSwitchInterface; otherwise only the
        // fragment removal happens.
        if (getActivity() instanceof AppSwitchInterface) {
            ((AppSwitchInterface)getActivity()).onAppSwitch(app);
        }
        removeFragment(2);


    }

    @Override
    public void onConfigurationError() {
            // The toast uses a fixed no-network message whatever the cause of the failure.
            Toast.makeText(getContext(), R.string.lp_common_no_network_error, Toast.LENGTH_LONG).show();
            if (getActivity() instanceof AppSwitchInterface) {
                ((AppSwitchInterface)getActivity()).onAppSwitchFailed();
            }
        removeFragment(1);
    }

}
