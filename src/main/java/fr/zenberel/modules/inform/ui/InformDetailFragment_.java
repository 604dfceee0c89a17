/*
 * Subclass of InformDetailFragment that fills the parent's fields from the fragment's argument
 * Bundle, gets the InformManager_ instance and calls afterViews once the view exists. It binds no
 * child views itself and does no fallback inflation. Registration in onCreate and the notify call
 * in onViewCreated link the lifecycle to onViewChanged. Main-thread-only callbacks, including the
 * address alert and position refresh, are forced onto the main thread and skipped when
 * viewDestroyed_ is true. FragmentBuilder_ writes arguments with the same constants that
 * injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.inform.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.inform.core.InformManager_;
import fr.zenberel.modules.inform.core.model.InformCategory;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformDetailFragment_ extends InformDetailFragment implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder and injectFragmentArguments_, so both sides change
     * together.
     */
    public final static String ANALYTICS_ARG = "analytics";

    public final static String IS_CUSTOMIZABLE_ARG = "customizable";

    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    public final static String THEME_ID_ARG = "themeId";

    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public final static String SOURCE_ID_ARG = "sourceIdArg";

    public final static String TOP_IMAGE_ARG = "moduleTopImage";

    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";

    public final static String CATEGORY_ARG = "category";

    public final static String CONFIGURATION_ARG = "configuration";

    public final static String SHEET_ARG = "sheet";

    /**
     * Root view returned by the parent's onCreateView; internalFindViewById searches only inside
     * it.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * True until onCreateView and again after onDestroyView, which makes the wrapped callbacks
     * no-ops; volatile so writes are visible across threads.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This fragment's notifier is current while init_ registers the listener; the previous one
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Null before the view exists or after it is destroyed; the unchecked cast trusts the caller's
     * expected type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Whatever the parent returns is kept as is; if it is null, internalFindViewById returns
        // null for every id.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Only the root is cleared; any views the parent bound itself are its own to release.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState)
    {
        // Arguments and manager are set before super.onCreate runs; registration order within
        // init_ does not matter because the notifier fires only from onViewCreated.
        injectFragmentArguments_();
        manager = InformManager_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and leads to onViewChanged, hence afterViews, with
        // the view already in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformDetailFragment_.FragmentBuilder_ builder()
    {
        return new InformDetailFragment_.FragmentBuilder_();
    }

    /**
     * No view lookups are made here, so afterViews must find any views it needs on its own.
     */
    @Override
    public void onViewChanged(HasViews hasViews)
    {
        afterViews();
    }

    /**
     * Each field changes only when its key is present; a missing Bundle or key keeps the default.
     * Example: arguments with only a sheet set sheet and leave category and configuration as they
     * were.
     */
    private void injectFragmentArguments_()
    {
        Bundle args = getArguments();
        if (args != null) {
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
                category = ((InformCategory) args.getSerializable(CATEGORY_ARG));
            }
            if (args.containsKey(CONFIGURATION_ARG)) {
                configuration = ((InformConfiguration) args.getSerializable(CONFIGURATION_ARG));
            }
            if (args.containsKey(SHEET_ARG)) {
                sheet = ((InformSheet) args.getSerializable(SHEET_ARG));
            }
        }
    }

    /**
     * On the main thread the parent method runs at once if the view is alive; from other threads
     * it is posted with zero delay and the liveness check is repeated when the task actually runs.
     */
    @Override
    protected void setLoadingState(final boolean active)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run()
                {
                    if (!viewDestroyed_) {
                        // The qualified super calls the parent implementation rather than this
                        // override.
                        InformDetailFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run()
                {
                    if (!viewDestroyed_) {
                        InformDetailFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem modelItem, final int removeFragmentCount, final Action action)
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(modelItem, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run()
                {
                    if (!viewDestroyed_) {
                        InformDetailFragment_.super.redirectDataModel(modelItem, removeFragmentCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Alerts need a live view and the main thread, so calls from background work are routed and
     * dropped after teardown.
     */
    @Override
    public void showAddressConfirmationAlert()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showAddressConfirmationAlert();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run()
                {
                    if (!viewDestroyed_) {
                        InformDetailFragment_.super.showAddressConfirmationAlert();
                    }
                }

            }, 0L);
        }
    }

    /**
     * Same routing for position updates, which may come from a non-main thread.
     */
    @Override
    public void refreshPosition()
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshPosition();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run()
                {
                    if (!viewDestroyed_) {
                        InformDetailFragment_.super.refreshPosition();
                    }
                }

            }, 0L);
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, InformDetailFragment>
    {
        /**
         * Arguments are attached before the fragment is added, so onCreate can read them; the
         * subclass instance is returned under the parent type.
         */
        @Override
        public InformDetailFragment build() {
            InformDetailFragment_ fragment_ = new InformDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // Written under the same constants that injectFragmentArguments_ reads.
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public FragmentBuilder_ category(InformCategory category) {
            args.putSerializable(CATEGORY_ARG, category);
            return this;
        }

        public FragmentBuilder_ configuration(InformConfiguration configuration) {
            args.putSerializable(CONFIGURATION_ARG, configuration);
            return this;
        }

        public FragmentBuilder_ sheet(InformSheet sheet) {
            args.putSerializable(SHEET_ARG, sheet);
            return this;
        }

    }

}
