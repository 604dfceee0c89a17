/*
 * Shows the selected apps of one source as a horizontal row of tiles, which lets the user switch
 * to an app or remove apps from the selection. setSource gives the source id to the
 * AppSwitchManager and calls refresh, which reads the selected apps back, shows or hides the edit
 * button and hands the list to the tile adapter. The edition flag is shared by the edit button and
 * tile clicks: outside edit mode a tile click calls the click callback and highlights that tile.
 * In edit mode it removes the app's id from ConfigLoaderManager, sends the push registration again
 * and calls the remove callback. Both callbacks are called without a null check, so they need to
 * be set before a tile can be clicked.
 */
package fr.zenberel.modules.appswitch.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.notifications.core.push.PushManager;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import java.util.List;

public class AppSwitchMenu extends BaseClickableViewHolder implements ArrayListRecyclerAdapter.OnClickListener<AppVersion> {
    
    private final AppSwitchManager manager = new AppSwitchManager();
    private final AppVersionTileAdapter adapter = new AppVersionTileAdapter();
    private final TextView edit;
    public final TextView title;
    
    private RemoveItemCallback itemRemoveCallback = null;
    private ClickItemCallback itemClickCallback = null;
    
    private boolean edition;
    
    AppSwitchMenu(ViewGroup parent) {
        super(parent, R.layout.lp_appswitch_menu);
        
        itemView.setOnClickListener(null);
        
        RecyclerView recyclerView = itemView.findViewById(R.id.horizontalRecyclerView);
        title = itemView.findViewById(R.id.title);
        edit = itemView.findViewById(R.id.edit);
        // Edit mode can always be left, but it can only be entered when more than one app is
        // selected; with one app a tap changes nothing and only refreshes.
        edit.setOnClickListener(v -> {
            if (edition || manager.getSelectedApps().size() > 1) {
                edition ^= true;
                adapter.setEdition(edition);
            }
            refresh();
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        // Starts with the running app's config id highlighted.
        adapter.setSelectedApp(Config.getInstance().getId());
    }
    
    void refresh() {
        List<AppVersion> apps = manager.getSelectedApps();
        
        // With zero or one app there is nothing to remove, so the edit button is hidden.
        if (apps.size() <= 1) {
            edit.setVisibility(View.GONE);
        }
        else {
            edit.setText(edition ? R.string.lp_appswitch_terminate : R.string.lp_appswitch_modify);
            edit.setVisibility(View.VISIBLE);
        }
        
        adapter.setApps(apps);
    }
    
    @Override public void onItemClick(int position, AppVersion app) {
        // A null app is handled as a tap on the menu row itself, and this holder's position goes
        // to the inherited callback.
        if (app == null) {
            if (callback != null)
                callback.onItemClicked(getAdapterPosition());
        }
        else if (edition) {
            List<Integer> selectedAppIds = ConfigLoaderManager.getSelectedAppIds();
            // With no stored id list, nothing is removed and edit mode stays unchanged.
            if (selectedAppIds != null) {
                // The cast to Integer makes List.remove drop the id value instead of treating it
                // as an index.
                selectedAppIds.remove((Integer) app.getId());
                ConfigLoaderManager.setSelectedApps(selectedAppIds);
    
                // The existing registration id is sent again after the stored selection changes.
                PushManager pushManager = PushManager_.getInstance_(getContext());
                pushManager.forceSendRegistration(pushManager.getRegistrationId());
                
                // Edit mode ends once one or zero apps remain: three ids minus one leaves two and
                // stays in edit mode, but two minus one leaves one and exits it.
                edition = selectedAppIds.size() > 1;
                adapter.setEdition(edition);
                itemRemoveCallback.onItemRemove(app.getId());
                refresh();
            }
        }
        else
            switchTo(app);
    }

    private void switchTo(AppVersion app) {
        itemClickCallback.onItemClicked(app);
        adapter.setSelectedApp(app.getId());
    }

    public void setSource(Source source) {
        manager.setSourceId(source.getId());
        refresh();
    }
    
    public void setMode(Mode mode) {
        // Any mode other than CITY, null included, gets the mountain title.
        title.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_mine : R.string.lp_appswitch_mountain_mine);
    }

    public void setRemoveItemCallback(RemoveItemCallback callback) {
        this.itemRemoveCallback = callback;
    }
    
    public void setClickItemCallback(ClickItemCallback callback) {
        this.itemClickCallback = callback;
    }
    
    public interface RemoveItemCallback {
        void onItemRemove(int appId);
    }
    
    public interface ClickItemCallback {
        void onItemClicked(AppVersion versionApp);
    }
}
