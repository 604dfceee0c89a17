/*
 * Subclass that wires the fragment to its arguments, its views and the main thread. onCreate
 * copies the Bundle arguments into the inherited fields and registers this fragment as a
 * view-change listener. After onViewCreated, the notifier calls onViewChanged, which looks up the
 * header views and then calls afterViews to start loading. The viewDestroyed_ flag gates every UI
 * override, and each override runs on the main thread, posting itself there when called from
 * another thread. The nested builder stores arguments under the same keys the injection reads.
 */
package fr.zenberel.modules.supermodule.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.supermodule.R;
import fr.zenberel.modules.supermodule.core.model.SuperModuleConfiguration;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleSuperFragment_
    extends ModuleSuperFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. Each is written by the matching builder method and read back in
     * injectFragmentArguments_, so the two must stay in step.
     */
    public final static String ANALYTICS_ARG = "analytics";

    public final static String HEADER_RES_ARG = "headerRes";

    public final static String IMG_FILE_ARG = "imgFile";

    public final static String IS_CUSTOMIZABLE_ARG = "customizable";

    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";

    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public final static String SOURCE_ID_ARG = "sourceIdArg";

    public final static String THEME_ID_ARG = "themeId";

    public final static String TOP_IMAGE_ARG = "moduleTopImage";

    /**
     * Notifier owned by this instance. It is installed as the current notifier only during
     * onCreate, so the registration in init_ lands on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    /**
     * Starts true so that UI calls made before the view exists are dropped. It is volatile so a
     * change made on one thread is seen by checks on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so this fragment's
        // registration does not leak into whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed, since contentView_ is
        // null at those times.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept so that onViewChanged can look up its children through
        // internalFindViewById.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped and the flag is raised, so posted tasks, which check the
        // flag, do nothing once the view is gone.
        contentView_ = null;
        superImage = null;
        descriptionText = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before super.onCreate runs, so sourceId, themeId and the other
        // fields are already set by then.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ModuleSuperFragment_ .FragmentBuilder_ builder() {
        return new ModuleSuperFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are bound before afterViews, which starts the load whose header refresh writes
        // to these views.
        superImage = ((ImageView) hasViews.internalFindViewById(R.id.superImage));
        descriptionText = ((TextView) hasViews.internalFindViewById(R.id.descriptionText));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, every field keeps its default. Each key is copied only when present,
        // so a missing headerRes key leaves 0 and the generic placeholder is used later.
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
            if (args_.containsKey(IMG_FILE_ARG)) {
                imgFile = args_.getString(IMG_FILE_ARG);
            }
            if (args_.containsKey(HEADER_RES_ARG)) {
                headerRes = args_.getInt(HEADER_RES_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // A call on the main thread runs at once if the view still exists. A call from another
        // thread is posted to the main thread with no delay and checks the flag again when it
        // runs, since the view may be destroyed in between. The same pattern wraps the other UI
        // methods below.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleSuperFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String text, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(text, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleSuperFragment_.super.showToast(text, duration);
                    }
                }
            }, 0L);
        }
    }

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
                        ModuleSuperFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * A configuration callback that arrives off the main thread is moved to the main thread before
     * any view or fragment transaction is touched. While the view is destroyed, the configuration
     * is dropped and the screen keeps its last state.
     */
    @Override
    protected void setConfiguration(final SuperModuleConfiguration superModuleConfiguration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setConfiguration(superModuleConfiguration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleSuperFragment_.super.setConfiguration(superModuleConfiguration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Called from within setConfiguration, which already runs on the main thread, so it normally
     * takes the direct path.
     */
    @Override
    protected void refreshHeader(final SuperModuleConfiguration data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.refreshHeader(data);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ModuleSuperFragment_.super.refreshHeader(data);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Collects arguments in args and hands them to a new fragment in build. Only the values set
     * through its methods reach the fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder< FragmentBuilder_, ModuleSuperFragment >
    {


        @Override
        public ModuleSuperFragment build() {
            // Always creates the subclass, so argument injection, view binding and the main-thread
            // wrappers are in place even though the declared return type is the parent.
            ModuleSuperFragment_ fragment_ = new ModuleSuperFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(ModuleSuperFragment_.SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(ModuleSuperFragment_.OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(ModuleSuperFragment_.TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(ModuleSuperFragment_.MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(ModuleSuperFragment_.IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ModuleSuperFragment_.ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(ModuleSuperFragment_.OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(ModuleSuperFragment_.THEME_ID_ARG, themeId);
            return this;
        }

        public FragmentBuilder_ imgFile(String imgFile) {
            args.putString(ModuleSuperFragment_.IMG_FILE_ARG, imgFile);
            return this;
        }

        /**
         * A 0 stored here is read back as 0 and replaced by the generic placeholder when the
         * header is refreshed.
         */
        public FragmentBuilder_ headerRes(int headerRes) {
            args.putInt(ModuleSuperFragment_.HEADER_RES_ARG, headerRes);
            return this;
        }

    }

}
