package fr.zenberel.modules.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.config.Config;

/**
 * Base of the activities hosting module fragments in R.id.container.
 * sourceId and overidedTitle are filled from the extras "sourceIdArg" and "moduleTitleArg" by the
 * generated subclasses.
 */
public abstract class AbstractActivity extends AppCompatActivity implements ModuleFragmentListener {

    protected long sourceId;
    protected String overidedTitle;

    /**
     * Shows or hides the R.id.loading view of the layout, if it has one.
     */
    public void setLoadingState(boolean loading) {
        View loadingView = findViewById(R.id.loading);
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the fragment of R.id.container and adds the change to the back stack under the
     * given tag, after emptying the back stack when clearBackStack is set.
     */
    protected void startFragmentWithTag(String tag, Fragment fragment, boolean clearBackStack, boolean enableAnimation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued and
            // runs before the transaction below.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (enableAnimation) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.replace(R.id.container, fragment, tag);
        // openFragment passes the class name as the tag, so opening the same screen twice gives
        // two entries under the same name.
        transaction.addToBackStack(tag);
        // Data callbacks may open a screen after the state is saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A null fragment (nothing to show) is ignored.
     */
    @Override
    public void openFragment(AbstractModuleFragment fragment) {
        if (fragment == null) {
            return;
        }
        // The fragment is not created yet, so its flag is read from its arguments.
        Bundle args = fragment.getArguments();
        // A missing bundle or key reads as false, so the animation is on by default.
        boolean withoutAnimation = args != null && args.getBoolean("openWithoutAnimation");
        startFragmentWithTag(fragment.getClass().getName(), fragment, false, !withoutAnimation);
    }

    /**
     * Asks the activity to apply the top and bottom bar settings of the fragment on screen.
     * Nothing to do here; the launcher activity, which owns the bars, overrides it.
     */
    public void requestNavigationBarsUpdate() {
    }

    /**
     * The fragment on screen handles back first.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // Back is passed to the activity only when the fragment does not consume it.
        if (current instanceof AbstractModuleFragment && ((AbstractModuleFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Factories are told after super.onResume and before super.onPause, so both calls see a
        // resumed activity.
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            factory.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            factory.onActivityPause(this);
        }
        super.onPause();
    }
}
