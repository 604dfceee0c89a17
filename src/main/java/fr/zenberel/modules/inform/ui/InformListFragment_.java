/*
 * Connects InformListFragment to the fragment lifecycle. Before the base onCreate runs, it reads
 * the fragment arguments into the inherited fields and sets the manager. It keeps the inflated
 * view so that views can be found by id, and it binds recyclerView and swipe once the view exists.
 * Four UI methods are overridden so they always run on the main thread and do nothing after the
 * view is destroyed. A nested builder writes arguments into a Bundle under the same keys that
 * injectFragmentArguments_ reads back.
 */
package fr.zenberel.modules.inform.ui;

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
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.core.InformManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformListFragment_
    extends InformListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared with FragmentBuilder_, which repeats them as string literals, so
     * renaming one key means changing both places.
     */
    public final static java.lang.String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static java.lang.String ANALYTICS_ARG = "analytics";
    public final static java.lang.String TOP_IMAGE_ARG = "moduleTopImage";
    public final static java.lang.String SOURCE_ID_ARG = "sourceIdArg";
    public final static java.lang.String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static java.lang.String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static java.lang.String THEME_ID_ARG = "themeId";
    public final static java.lang.String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * This starts as true, so any UI call made before onCreateView is dropped instead of touching
     * a view that does not exist yet.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is active while init_ registers the listener, so the
        // registration lands on onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and the manager are filled in first, so sourceId and manager are already set
        // when super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null until onCreateView has stored the view, and again after onDestroyView. The cast
     * is unchecked, so the caller's expected type must match the real view class.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored view is what internalFindViewById searches. Clearing the flag lets the
        // main-thread UI methods below run.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are released here, and viewDestroyed_ is set to true. Any task
        // already posted to the main thread then sees the flag and skips its work.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The parent's afterViews, load and addDraft all call manager, so it must be assigned
        // here, before the view is built.
        manager = InformManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification comes after super.onViewCreated and calls onViewChanged, which binds
        // recyclerView and swipe from the stored view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InformListFragment_.FragmentBuilder_ builder() {
        return new InformListFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks either id, the field is set to null.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // A field is overwritten only when its key is present, so a fragment created without the
        // builder keeps its default values. For example, sourceId stays at its default if
        // "sourceIdArg" was never put.
        Bundle args_ = getArguments();
        if (args_!= null) {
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
                moduleMessage = ((LocalizedString) args_.getParcelable(MODULE_MESSAGE_ARG));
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

    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once. From any other thread it is posted with zero
        // delay, and the view-destroyed check is repeated when the task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformListFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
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
                        InformListFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    /**
     * The same main-thread routing as setLoadingState is applied to the three-argument redirect,
     * and all three arguments are captured as final for the posted task.
     */
    public void redirectDataModel(final BaseItem baseItem, final int removeFragmentCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(baseItem, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformListFragment_.super.redirectDataModel(baseItem, removeFragmentCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * The parent calls refreshUI from the onSuccess callback of retrieveSheets. That callback can
     * arrive on another thread, or after the user has left the screen. This override moves the
     * call onto the main thread and drops it once the view is gone.
     */
    protected void refreshUI() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshUI();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (!viewDestroyed_) {
                        InformListFragment_.super.refreshUI();
                    }
                }

            }, 0L);
        }
    }

    /**
     * As an example, builder().sourceId(12).build() puts 12 under "sourceIdArg".
     * injectFragmentArguments_ later reads that value back into sourceId during onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InformListFragment>
    {


        @Override
        public InformListFragment build() {
            // The subclass is instantiated so the argument injection and view binding above take
            // effect, even though the declared return type is the parent class.
            InformListFragment_ fragment_ = new InformListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InformListFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean("openWithoutAnimation", openWithoutAnimation);
            return this;
        }

        public InformListFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

    }

}
