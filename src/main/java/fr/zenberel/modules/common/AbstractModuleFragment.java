package fr.zenberel.modules.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.utils.Logger;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Base of every module screen. The generated subclasses (Foo_) write the argument fields below
 * before calling onCreate, and run setLoadingState, showToast and redirectDataModel on the main
 * thread.
 * onCreateView is deliberately not overridden: a Foo_ inflates its own layout when super returns
 * null.
 */
public abstract class AbstractModuleFragment extends Fragment implements ModuleFragmentListener {

    /**
     * Fragment request codes must fit in the lower 16 bits. The same code is matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION_CODE = 4117;

    /** Argument "sourceIdArg". */
    protected long sourceId;
    /** Argument "moduleTitleArg". */
    protected String overrideTitle;
    /** Argument "moduleTopImage". */
    protected String topImage;
    /** Argument "moduleFragmentArg". */
    protected LocalizedString moduleMessage;
    /** Argument "customizable". */
    protected boolean isCustomizable;
    /** Argument "analytics": screen name sent to the analytics services. */
    protected String analytics;
    /** Argument "openWithoutAnimation". */
    protected boolean openWithoutAnimation;
    /** Argument "themeId". */
    protected int themeId;
    /**
     * Style applied over the activity theme to inflate this screen; 0 keeps the activity theme.
     */
    protected int themeReference;

    /**
     * Set at declaration: the host may read it before onCreate (HomeFragment forwards the config
     * of its child).
     */
    protected TopBarConfig topBarConfig = new TopBarConfig();

    protected AddToDashboardInterface addToDashboardInterface;

    /**
     * Reflection factory for optional screens; null when the class is absent from the build.
     */
    public static AbstractModuleFragment buildInstanceOfClass(String className, Bundle args) {
        try {
            // The class needs a no-argument constructor. Any failure is logged and returns null,
            // whether the class is missing, is not an AbstractModuleFragment, or cannot be
            // instantiated.
            AbstractModuleFragment fragment = (AbstractModuleFragment) Class.forName(className).getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            Logger.warn("Cannot build " + className, e);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs after super.onCreate, by which point the generated subclass has already injected
        // the title and image arguments.
        setupTopBarConfig(getThemedContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestNavigationBarsUpdate();
        AnalyticsHelper.getInstance().setCurrentScreen(getActivity(), analytics);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        TopBarDelegate.colorMenuIcons(this, menu);
    }

    /**
     * Called once from onCreate, with the screen's themed context. Subclasses call super first,
     * then adjust topBarConfig.
     */
    protected void setupTopBarConfig(Context themedContext) {
        // A null overrideTitle is passed on as is, leaving the choice of a default to
        // TopBarConfig.
        topBarConfig.setTitle(overrideTitle);
        topBarConfig.setTopImage(topImage);
    }

    public TopBarConfig getTopBarConfig() {
        return topBarConfig;
    }

    public long getSourceId() {
        return sourceId;
    }

    /**
     * Also rewrites the argument, which the generated subclass reads back in onCreate.
     */
    public void setOverrideTitle(String overrideTitle) {
        this.overrideTitle = overrideTitle;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        // Putting the title in the arguments keeps it across recreation, because a restored
        // fragment gets its arguments back.
        args.putString("moduleTitleArg", overrideTitle);
    }

    public void setAddToDashboardInterface(AddToDashboardInterface addToDashboardInterface) {
        this.addToDashboardInterface = addToDashboardInterface;
    }

    /**
     * @return true when the back press was consumed by this screen
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Inflates the layout with the screen theme (themeReference over the activity theme).
     */
    protected View inflateViewWithTheme(LayoutInflater inflater, ViewGroup container, int layoutRes) {
        // cloneInContext keeps the inflater's factories but resolves styles from the themed
        // context.
        return inflater.cloneInContext(getThemedContext()).inflate(layoutRes, container, false);
    }

    /**
     * A single wrapper around the activity: the JavaScript bridges unwrap a WebView context once to
     * reach the activity.
     */
    private Context getThemedContext() {
        FragmentActivity activity = requireActivity();
        // Even with themeReference 0 the activity is wrapped, so the context always has the same
        // single-wrapper depth.
        return themeReference != 0
                ? new ContextThemeWrapper(activity, themeReference)
                : new ContextThemeWrapper(activity, activity.getTheme());
    }

    @Override
    public void openFragment(AbstractModuleFragment fragment) {
        Activity activity = getActivity();
        // Nothing happens when the fragment is detached or the host does not implement
        // ModuleFragmentListener.
        if (activity instanceof ModuleFragmentListener) {
            ((ModuleFragmentListener) activity).openFragment(fragment);
        }
    }

    protected void startFragment(FragmentBuilder<?, ? extends AbstractModuleFragment> builder) {
        openFragment(builder.build());
    }

    /**
     * Pops count entries of the activity back stack. The pops are queued, so this fragment can
     * still open another screen afterwards.
     */
    public void removeFragment(int count) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A count of 0 or less pops nothing.
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Shows a UI object (fragment, builder, intent, dialog) after removing removeFragmentCount
     * screens; nothing is removed when there is nothing to show.
     */
    public void showUi(Object ui, int removeFragmentCount) {
        FragmentActivity activity = getActivity();
        if (ui == null || activity == null) {
            return;
        }
        // The removals are queued before the new UI is shown, so the screen opens over the reduced
        // back stack.
        removeFragment(removeFragmentCount);
        Config.showUi(activity, ui);
    }

    public void redirectDataModel(BaseItem item) {
        redirectDataModel(item, 0, null);
    }

    public void redirectDataModel(BaseItem item, int removeFragmentCount, Action action) {
        // The resolved UI may already have started an intent. Screens are removed only when it
        // returns something to show.
        showUi(Config.getInstance().getDataModelUi(getActivity(), item, action), removeFragmentCount);
    }

    /**
     * Resolving the UI would already start intents (phone, mail, browser), so only the item itself
     * is checked.
     */
    public boolean canRedirectDataModel(BaseItem item) {
        return item != null;
    }

    protected void setLoadingState(boolean active) {
        Activity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            ((AbstractActivity) activity).setLoadingState(active);
        }
    }

    protected void showToast(String message, int duration) {
        Toast.makeText(getContext(), message, duration).show();
    }

    /**
     * Asks the host to re-apply the bars of the screen; may be called from any thread.
     */
    protected void requestNavigationBarsUpdate() {
        final Activity activity = getActivity();
        if (activity instanceof AbstractActivity) {
            // The method reference binds this activity now. The call still targets it if the
            // fragment detaches before the task runs.
            activity.runOnUiThread(((AbstractActivity) activity)::requestNavigationBarsUpdate);
        }
    }

    /**
     * Runs on the main thread, or not at all once the fragment is detached.
     */
    protected void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    protected boolean isActivityFinished() {
        Activity activity = getActivity();
        // A detached fragment counts as finished.
        return activity == null || activity.isFinishing();
    }

    protected boolean checkPermissions(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean checkLocationPermission() {
        return checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * @return true when the permission is already granted; otherwise it is requested and the
     * answer comes through onRequestLocationPermissionResult
     */
    @SuppressWarnings("deprecation")
    protected boolean requestLocationPermission() {
        if (checkLocationPermission()) {
            return true;
        }
        // Both fine and coarse location are requested, but only fine location decides the result.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION_PERMISSION_CODE);
        return false;
    }

    protected void onRequestLocationPermissionResult(boolean granted) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to super.
        if (requestCode == REQUEST_LOCATION_PERMISSION_CODE) {
            // Fine location is checked again instead of reading grantResults, so a coarse-only
            // grant reports false.
            onRequestLocationPermissionResult(checkLocationPermission());
        }
    }
}
