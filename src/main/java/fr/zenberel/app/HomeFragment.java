/*
 * Host fragment for the bottom-bar modules: it builds a list of sources once from the bottom-bar
 * config and shows one module at a time as a child fragment in R.id.pager. startupPosition marks
 * the slot whose source matches the launch-on-startup source, and currentPosition tracks what is
 * shown. The back key returns to the startup module before leaving, and the top-bar menu icons,
 * app title and config icon appear only while the startup module is displayed. Top-bar config and
 * source id are taken from the current child when there is one.
 */
package fr.zenberel.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.navigation.ModuleIconBinder;
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;

public class HomeFragment extends AbstractModuleFragment implements ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> {

    /**
     * Child shown in R.id.pager; null until a loadFragment call gets a builder.
     */
    private AbstractModuleFragment currentFragment;
    private final ModuleIconBinder topBarIcons = new ModuleIconBinder();
    private ArrayList<Source> sources;
    /**
     * Index into sources, not into bar slots; stays 0 when the startup source is not in the bar.
     */
    private int startupPosition = 0;
    /**
     * -1 means nothing has been loaded yet; onViewCreated loads the startup module only in that
     * case, so a recreated view does not replace the current child.
     */
    private int currentPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.lp_app_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once per instance, so recreating the view reuses the same list and positions.
        if (sources == null) {
            sources = new ArrayList<>();
            final Source startupSource = Config.getInstance().getLaunchOnStartup();
            final Config.Bar bottomBar = Config.getInstance().getBottomBar();
            if (!bottomBar.isEmpty()) {
                int iconNumber = bottomBar.getIconNumber();
                // iconPosition walks config slots while position counts only non-null icons,
                // keeping position equal to the index in sources; e.g. slots [A, null, B] give B
                // iconPosition 2 and position 1.
                for (int position = 0, iconPosition = 0; iconPosition < iconNumber; iconPosition++) {
                    Config.BarIcon icon = bottomBar.getIcon(iconPosition);
                    if (icon != null) {
                        sources.add(icon.getSource());
                        if (icon.getSource().equals(startupSource)) {
                            startupPosition = position;
                        }
                        position++;
                    }
                }
            }
            // display startup module as singular source if no bottom bar
            if (sources.size() == 0) {
                sources.add(startupSource);
            }
        }
        if (currentPosition == -1) {
            loadFragment(startupPosition);
        }
    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // Used only while there is no child; getTopBarConfig returns the child's config once one
        // is loaded.
        topBarConfig.setTitle("");
        topBarConfig.setNavigationIconType(TopBarConfig.NavigationIconType.NOTHING);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isStartupModuleDisplayed()) {
            int topBarIconPosition;
            int topBarIconNumber;
            Config.BarIcon menuIcon;
            final Config.Bar topBarIconsConfig = Config.getInstance().getTopBar();
            MenuItem menuItem;
            topBarIconNumber = topBarIconsConfig.getIconNumber();
            Activity activity = getActivity();
            if (activity != null) {
                ViewGroup toolbar = activity.findViewById(R.id.toolbar);
                if (toolbar != null) {
                    // Starts at slot 1, so slot 0 of the top bar never becomes a menu item.
                    for (topBarIconPosition = 1; topBarIconPosition < topBarIconNumber; topBarIconPosition++) {
                        // some icons may be missing
                        menuIcon = topBarIconsConfig.getIcon(topBarIconPosition);
                        if (menuIcon != null) {
                            //create menu item
                            menuItem = menu.add("");
                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                            //create icon view
                            ViewGroup holder = (ViewGroup) LayoutInflater.from(toolbar.getContext()).inflate(R.layout.lp_app_top_navbar_icon_holder, toolbar, false);
                            holder.addView(topBarIcons.getView(
                                    holder,
                                    menuIcon,
                                    this
                            ));

                            //add view to item
                            menuItem.setActionView(holder);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position, Config.BarIcon data) {
        FragmentActivity activity = getActivity();
        // Casts the host to MainActivity and starts the tapped icon's source through it.
        if (activity != null) {
            ((MainActivity) activity).startModule(data
                    .getSource(), true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The child gets the first chance; if it does not consume the key and another module is
        // showing, the startup module is reloaded and the key consumed; on the startup module,
        // false lets the caller handle it.
        if (currentFragment != null) {
            if (!currentFragment.onBackPressed()) {
                if (!isStartupModuleDisplayed()) {
                    loadFragment(startupPosition);
                    return true;
                }
                return false;
            }
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public TopBarConfig getTopBarConfig() {
        if (currentFragment != null) {
            // Changes the child's own config object in place rather than a copy made here.
            final TopBarConfig topBarConfig = currentFragment.getTopBarConfig();
            // set default title and icon
            if (isStartupModuleDisplayed()) {
                // show config icon
                topBarConfig.setNavigationIconType(TopBarConfig.NavigationIconType.CONFIG_ICON);
                topBarConfig.setTitle(Config.getInstance().getAppName());
            } else {
                topBarConfig.setNavigationIconType(TopBarConfig.NavigationIconType.NOTHING);
            }
            return topBarConfig;
        }
        return super.getTopBarConfig();
    }

    @Override
    public long getSourceId() {
        if (currentFragment != null) {
            return currentFragment.getSourceId();
        }
        return super.getSourceId();
    }

    boolean isStartupModuleDisplayed() {
        return currentPosition == startupPosition;
    }

    void showStartupModule() {
        loadFragment(startupPosition);
    }

    /**
     * Linear search by source id; an id not in sources leaves the display unchanged.
     */
    void showModule(long moduleId) {
        for (int position = 0; position < sources.size(); position++) {
            if (sources.get(position).getId() == moduleId) {
                loadFragment(position);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadFragment(int position) {
        // Returns without changing currentFragment or currentPosition when detached or when the
        // factory gives no builder.
        if (getActivity() == null) return;
        // display module
        final Source source = sources.get(position);
        final FragmentBuilder builder = source.getFactory().getFragmentBuilder(getActivity(), source);
        if (builder == null) return;

        // add sub module fragment
        final AbstractModuleFragment subFragment = (AbstractModuleFragment) builder.build();
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.pager, subFragment);
        // Allows the switch even after state has been saved, at the risk of it being lost on
        // restore.
        transaction.commitAllowingStateLoss();
        // Recorded right after commit, before the transaction executes, so the child may not be
        // attached yet.
        currentFragment = subFragment;
        currentPosition = position;
    }
}
