/*
 * Subclass of the super-module list fragment that takes its settings from the fragment arguments
 * and binds its list and swipe views once the view exists. FragmentBuilder_ writes values into a
 * Bundle under the key constants, and injectFragmentArguments_ reads the same keys back into the
 * fields during onCreate. onViewCreated fires the fragment's own notifier, which calls
 * onViewChanged to look up the views. The viewDestroyed_ flag is shared by the lifecycle methods
 * and the three UI wrappers, so calls arriving while no view exists are dropped.
 */
package fr.zenberel.modules.supermodule.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.supermodule.R;
import fr.zenberel.modules.supermodule.core.model.SuperModuleTile;

import java.util.ArrayList;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds views, injects arguments and routes UI calls onto the main thread.
 */
public final class ModuleSuperListFragment_
        extends ModuleSuperListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Each key is written by a builder setter and read by injectFragmentArguments_, so renaming it
     * on only one side silently loses that value.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_ITEMS_ARG = "moduleItems";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Owned by this instance: onCreate makes it the current notifier, init_ registers this
     * fragment on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so wrapped calls made before onCreateView are dropped; onCreateView sets it
     * false and onDestroyView sets it back to true.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the superclass already sees sourceId,
        // themeId and the other fields when its onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView; the cast is unchecked, so a view
        // of the wrong type only fails at the explicit cast in onViewChanged.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root comes only from the superclass; if it returns null, every lookup in
        // onViewChanged yields null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first so its teardown can still reach the views; clearing the references
        // afterwards keeps the fragment, which can outlive its view, from holding the old
        // hierarchy.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        // Set last, so wrappers already queued on the main thread find it true when they run and
        // skip the superclass call.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which is onViewChangedNotifier_ because
        // onCreate installed it first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // notifyViewChanged calls onViewChanged with this fragment as HasViews, so views are bound
        // only after the superclass has finished onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ModuleSuperListFragment_.FragmentBuilder_ builder() {
        return new ModuleSuperListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null instead of throwing here.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        // Ends with afterViews().
        configureSwipeRefreshLayout();
    }

    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        // With no arguments set, every field keeps its declared initial value.
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The containsKey checks keep an absent key from overwriting a field; without them a
            // Bundle lacking THEME_ID_ARG would set themeId to 0 and isCustomizable to false.
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(OPEN_WITHOUT_ANIMATION_ARG)) {
                openWithoutAnimation = args_.getBoolean(OPEN_WITHOUT_ANIMATION_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(MODULE_ITEMS_ARG)) {
                // Unchecked cast: the builder stores an ArrayList, so the cast holds for Bundles
                // made by moduleItems().
                moduleItems = (ArrayList<SuperModuleTile>) args_.getSerializable(MODULE_ITEMS_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Shared by the three wrappers: on the main thread the superclass method runs at once if
        // the view is alive; from any other thread it is posted with zero delay, so the caller
        // returns before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again when the task runs, because the view may be
                    // destroyed between posting and running.
                    if (!viewDestroyed_) {
                        // The qualified super call reaches the superclass body directly instead of
                        // going through this override again.
                        ModuleSuperListFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleSuperListFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeFragmentCount, final Action action) {
        // A redirect requested while no view exists is dropped rather than delayed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleSuperListFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects values in the inherited args Bundle; build hands that Bundle to a new fragment,
     * where onCreate reads it back.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ModuleSuperListFragment_.FragmentBuilder_, ModuleSuperListFragment> {

        @Override
        public ModuleSuperListFragment build() {
            // The declared return type is the superclass, but the instance is this subclass, so
            // argument injection and view binding still happen.
            ModuleSuperListFragment_ fragment_ = new ModuleSuperListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ moduleItems(ArrayList<SuperModuleTile> moduleItems) {
            // The list is stored as a Serializable and read back with getSerializable plus a cast.
            args.putSerializable(MODULE_ITEMS_ARG, moduleItems);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public ModuleSuperListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }
    }
}
