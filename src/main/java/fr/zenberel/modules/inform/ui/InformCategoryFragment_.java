/*
 * Subclass of InformCategoryFragment that fills the parent's fields from the fragment's argument
 * Bundle and gets the InformManager_ instance. It inflates the categories layout when the parent
 * supplies no view, binds the child views and then calls afterViews. onCreate registers this
 * object as a view-changed listener while its own notifier is installed; onViewCreated later fires
 * that notifier, which calls onViewChanged. Several UI callbacks are forced onto the main thread
 * and dropped once viewDestroyed_ is true. FragmentBuilder_ writes the arguments under the keys
 * that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.inform.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager_;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformCategoryFragment_
    extends InformCategoryFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys read by injectFragmentArguments_; the builder below writes string literals
     * instead of these constants, so a changed value here must also be changed there or the
     * argument is silently ignored.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String CATEGORY_ARG = "category";
    public static final String CONFIGURATION_ARG = "configuration";
    public static final String DEPTH_ARG = "depth";
    public static final String TITLE_BAR_ARG = "titleBar";
    /**
     * Root view between onCreateView and onDestroyView; internalFindViewById searches only inside
     * it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so wrapped callbacks arriving before onCreateView or after onDestroyView do
     * nothing; volatile so a write on one thread is seen by reads on another.
     */
    private volatile boolean viewDestroyed_ = true;

    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one so the
        // registerOnViewChangedListener call in init_ attaches to it; the previous notifier is put
        // back after super.onCreate so later registrations go where they did before.
        OnViewChangedNotifier previousNotifier =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so argument fields and manager are already set if the
        // parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView; the cast is unchecked, so asking
     * for the wrong view type fails only where the result is used.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Fallback when the parent builds no view; attachToRoot is false because the fragment
        // machinery attaches the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_inform_categories, container, false);
        }
        // From here on, wrapped callbacks reach the parent implementation.
        viewDestroyed_ = false;
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view keeps the destroyed hierarchy from being held by
        // the fragment; onViewChanged rebinds them when a new view is created.
        contentView_ = null;
        container = null;
        consult = null;
        recyclerView = null;
        empty = null;
        error = null;
        loading = null;
        // Set after the super call, so callbacks made during the parent's teardown still run.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current; called from onCreate, that is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        manager = InformManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the parent's onViewCreated; the notifier calls onViewChanged on each
        // registered listener, which binds the views and runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use: builder().category(c).depth(2).build() yields a fragment whose onCreate sets
     * category and depth and leaves the other fields at their defaults.
     */
    public static InformCategoryFragment_.FragmentBuilder_ builder() {
        return new InformCategoryFragment_.FragmentBuilder_();
    }

    /**
     * Lookups go through internalFindViewById and so search contentView_; an id absent from the
     * layout leaves its field null. afterViews is called last so it sees every field bound.
     */
    public void onViewChanged(HasViews hasViews) {
        container = hasViews.internalFindViewById(R.id.container);
        consult = (TextView) hasViews.internalFindViewById(R.id.consult);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recycler_view);
        empty = (TextView) hasViews.internalFindViewById(R.id.empty);
        error = (TextView) hasViews.internalFindViewById(R.id.error);
        loading = hasViews.internalFindViewById(R.id.loading);
        afterViews();
    }

    /**
     * A field is overwritten only when its key is present, otherwise it keeps its declared
     * default; with no arguments at all nothing changes. Example: arguments holding only depth=3
     * set depth to 3 and leave sourceId, category and the rest untouched.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(SOURCE_ID_ARG)) {
                sourceId = args.getLong(SOURCE_ID_ARG);
            }
            if (args.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args.getString(OVERRIDE_TITLE_ARG);
            }
            if (args.containsKey(TOP_IMAGE_ARG)) {
                topImage = args.getString(TOP_IMAGE_ARG);
            }
            if (args.containsKey(MODULE_MESSAGE_ARG)) {
                // The casts here and below throw ClassCastException if a value of another type was
                // stored under the key.
                moduleMessage = ((LocalizedString) args.getParcelable(MODULE_MESSAGE_ARG));
            }
            if (args.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args.containsKey(ANALYTICS_ARG)) {
                analytics = args.getString(ANALYTICS_ARG);
            }
            if (args.containsKey(OPEN_WITHOUT_ANIMATION_ARG)) {
                openWithoutAnimation = args.getBoolean(OPEN_WITHOUT_ANIMATION_ARG);
            }
            if (args.containsKey(THEME_ID_ARG)) {
                themeId = args.getInt(THEME_ID_ARG);
            }
            if (args.containsKey(CATEGORY_ARG)) {
                category = (InformCategory) args.getSerializable(CATEGORY_ARG);
            }
            if (args.containsKey(CONFIGURATION_ARG)) {
                configuration = (InformConfiguration) args.getSerializable(CONFIGURATION_ARG);
            }
            if (args.containsKey(TITLE_BAR_ARG)) {
                titleBar = args.getString(TITLE_BAR_ARG);
            }
            if (args.containsKey(DEPTH_ARG)) {
                depth = args.getInt(DEPTH_ARG);
            }
        }
    }

    /**
     * Shared pattern for the wrapped callbacks: on the main thread the parent method runs at once
     * if the view is alive, otherwise the call is posted to the main thread with no delay.
     * viewDestroyed_ is checked again when the task runs, since the view may be destroyed between
     * posting and running.
     */
    protected void setLoadingState(final boolean active) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super reaches the parent implementation from the anonymous
                        // class instead of re-entering this override.
                        InformCategoryFragment_.super.setLoadingState(active);
                    }
                }

            }, 0);
        }
    }

    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformCategoryFragment_.super.showToast(message, duration);
                    }
                }

            }, 0);
        }
    }

    public void redirectDataModel(final BaseItem modelItem, final int removeFragmentCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(modelItem, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformCategoryFragment_.super.redirectDataModel(modelItem, removeFragmentCount, action);
                    }
                }

            }, 0);
        }
    }

    /**
     * Data-fetch results can be delivered from a background thread; this routes them to the main
     * thread and discards them if the view is gone.
     */
    public void onDataRetrieved(final InformConfiguration data, final boolean wasInCache, final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(data, wasInCache, exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformCategoryFragment_.super.onDataRetrieved(data, wasInCache, exception);
                    }
                }

            }, 0);
        }
    }

    public void onDataNotRetrieved(final Exception exception) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(exception);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformCategoryFragment_.super.onDataNotRetrieved(exception);
                    }
                }

            }, 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InformCategoryFragment> {


        /**
         * Arguments are set before the fragment is attached, so injectFragmentArguments_ finds
         * them in onCreate; the concrete subclass is returned under the parent type.
         */
        public InformCategoryFragment build() {
            InformCategoryFragment_ fragment_ = new InformCategoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // These literals must equal the *_ARG constants above for the values to be read back.
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean("openWithoutAnimation", openWithoutAnimation);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        public FragmentBuilder_ category(InformCategory category) {
            args.putSerializable("category", category);
            return this;
        }

        public FragmentBuilder_ configuration(InformConfiguration configuration) {
            args.putSerializable("configuration", configuration);
            return this;
        }

        public FragmentBuilder_ titleBar(String titleBar) {
            args.putString("titleBar", titleBar);
            return this;
        }

        public FragmentBuilder_ depth(int depth) {
            args.putInt("depth", depth);
            return this;
        }

    }

}
