/*
 * Supplies the fragment's wiring. During onCreate it copies fragment arguments into inherited
 * fields, and once the view exists it looks up the recycler, swipe layout and subtitle views,
 * clearing those references when the view is destroyed. Several callbacks, including the category
 * and configuration results, are overridden so their base logic runs on the main thread and only
 * while the view is alive, as tracked by viewDestroyed_. Instances come from builder(), whose
 * setters write the same argument keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.dynamictile.R;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryTreeViewFragment_
        extends CategoryTreeViewFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the FragmentBuilder_ setters and by injectFragmentArguments_; changing
     * one side without the other silently loses that argument.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    /**
     * Per-instance notifier that delivers onViewChanged once the view has been created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so view-touching callbacks that arrive before onCreateView are skipped; volatile
     * because tasks queued from other threads read it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one so the registration in init_ lands
        // on it; the previous notifier is restored after onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so argument fields such as sourceId are already set when the
        // base class initializes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view yet or it has been destroyed, so lookups at that time
        // yield null fields.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        contentView_ = view;
        // Marks the view alive only after inflation, which re-enables the main-thread callbacks
        // below.
        viewDestroyed_ = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so they are not held past the view's life; viewDestroyed_ then
        // makes queued callbacks skip their work.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        subTitle = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which fills the view fields from the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    public static CategoryTreeViewFragment_.FragmentBuilder_ builder() {
        return new CategoryTreeViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        subTitle = ((TextView) hasViews.internalFindViewById(R.id.subTitle));
        // Called after swipe is assigned because it configures that layout.
        configureSwipeRefreshLayout();
    }


    /**
     * Only keys present in the arguments overwrite their fields; absent keys keep the inherited
     * defaults, and null arguments change nothing.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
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
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once if the view is alive. From any other thread it
        // is posted to the main thread with no delay, and viewDestroyed_ is checked again when it
        // runs, because the view may be destroyed while the task waits.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        CategoryTreeViewFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Uses the same dispatch as setLoadingState; a toast requested after the view is gone is not
     * shown.
     */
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
                        CategoryTreeViewFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Uses the same main-thread dispatch, and the redirect is skipped once the view is destroyed.
     */
    @Override
    public void redirectDataModel(final BaseItem item, final int removeFragmentCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        CategoryTreeViewFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Uses the same dispatch, so the configuration callback can set the subtitle from any thread
     * and does nothing once the subtitle view is released.
     */
    @Override
    void setSubTitle(final String subTitle) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setSubTitle(subTitle);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        CategoryTreeViewFragment_.super.setSubTitle(subTitle);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Wraps the category result so the routing in the base class, which fills the adapter and
     * changes UI state, runs on the main thread; a result that arrives after the view is destroyed
     * is dropped.
     */
    @Override
    public void onDataRetrieved(final List<BaseCategory> data, final boolean wasInCache, final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, wasInCache, exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        CategoryTreeViewFragment_.super.onDataRetrieved(data, wasInCache, exception);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Errors follow the same rule and are dropped if the view is gone by the time they are
     * handled.
     */
    @Override
    public void onDataNotRetrieved(final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        CategoryTreeViewFragment_.super.onDataNotRetrieved(exception);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Builds this subclass with an argument bundle; each setter stores one value under the key
     * that injectFragmentArguments_ reads back.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<CategoryTreeViewFragment_.FragmentBuilder_, CategoryTreeViewFragment> {


        @Override
        public CategoryTreeViewFragment build() {
            // Creates this subclass rather than the base type, so the argument injection and view
            // wiring above take effect.
            CategoryTreeViewFragment_ fragment_ = new CategoryTreeViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public CategoryTreeViewFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }
    }
}
