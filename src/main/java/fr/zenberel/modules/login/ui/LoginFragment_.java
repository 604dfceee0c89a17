/*
 * Subclass of LoginFragment that fills its fields from the fragment arguments, binds the retry
 * button and runs afterViews once the view exists, and routes three UI methods onto the main
 * thread. onCreate registers the fragment with a notifier and injects arguments before the
 * parent's onCreate runs; onViewCreated later fires that notifier, which calls onViewChanged.
 * viewDestroyed_ is false only between onCreateView and onDestroyView, and the wrapped UI methods
 * drop their call while it is true. FragmentBuilder_ writes the same keys that
 * injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.login.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.login.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys read in injectFragmentArguments_; FragmentBuilder_ repeats these values as
     * literals, so a change here must be made there too.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public final static String THEME_ID_ARG = "themeId";
    public final static String BACKGROUND_COLOR_ARG = "backgroundColor";
    public final static String BACKGROUND_IMAGE_ARG = "backgroundImage";
    public final static String HEADER_IMAGE_ARG = "headerImage";
    public final static String IS_IN_SPLASH_SCREEN_ARG = "isInSplashScreen";
    public final static String DISPLAY_INFORMATION_MESSAGE_ARG = "displayInformationMessage";
    public final static String SOURCE_ID_TO_LAUNCH_ARG = "sourceIdToLaunch";
    /**
     * This fragment registers itself with this notifier during onCreate, and onViewCreated fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so the main-thread wrappers ignore any call made before onCreateView returns.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily installs this fragment's notifier so the static registration in init_
        // attaches to it, then restores the previous notifier, leaving any outer one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees
        // sourceId and the other fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // There is no view before onCreateView or after onDestroyView, so lookups then yield null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view itself comes from LoginFragment; it is kept so internalFindViewById can search
        // it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the view and button references, and the flag makes later wrapped UI calls do
        // nothing.
        retryButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the parent's onViewCreated has finished, so onViewChanged works on the
        // finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews view) {
        // The retry button is bound before afterViews so that afterViews can use it.
        retryButton = view.internalFindViewById(R.id.retry_button);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments every field keeps its default; each key is read only when present, so
        // a missing key leaves its field untouched rather than resetting it to 0, false or null.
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
                // The value under this key is cast to LocalizedString; a Parcelable of another
                // type would throw ClassCastException here.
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
            if (args.containsKey(BACKGROUND_COLOR_ARG)) {
                backgroundColor = args.getInt(BACKGROUND_COLOR_ARG);
            }
            if (args.containsKey(BACKGROUND_IMAGE_ARG)) {
                backgroundImage = args.getString(BACKGROUND_IMAGE_ARG);
            }
            if (args.containsKey(HEADER_IMAGE_ARG)) {
                headerImage = args.getString(HEADER_IMAGE_ARG);
            }
            if (args.containsKey(IS_IN_SPLASH_SCREEN_ARG)) {
                isInSplashScreen = args.getBoolean(IS_IN_SPLASH_SCREEN_ARG);
            }
            if (args.containsKey(DISPLAY_INFORMATION_MESSAGE_ARG)) {
                displayInformationMessage = args.getBoolean(DISPLAY_INFORMATION_MESSAGE_ARG);
            }
            if (args.containsKey(SOURCE_ID_TO_LAUNCH_ARG)) {
                sourceIdToLaunch = args.getLong(SOURCE_ID_TO_LAUNCH_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted to the main
        // thread with no delay. Either way viewDestroyed_ is checked when the work actually runs,
        // so a task that lands after onDestroyView does nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // Qualified super call so the Runnable reaches LoginFragment's method and
                        // not this override, which would post it again.
                        LoginFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same thread check and view guard as setLoadingState; a toast requested after the view is
        // destroyed is dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        LoginFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int removeFragmentCount, final Action action) {
        // Same dispatch as setLoadingState; the redirect is skipped if the view is destroyed
        // before the posted task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        LoginFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Collects values in args under the keys injectFragmentArguments_ reads; build creates a
     * LoginFragment_, so those values come back into the fields during onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            LoginFragment_ fragment_ = new LoginFragment_();
            // The Bundle must be attached here, before the fragment is added to a manager, because
            // Android rejects setArguments once the fragment's state is saved.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
            // This literal equals SOURCE_ID_ARG; if the two differ, the value is silently never
            // read back.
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
            // Stored as an int and read back with getInt, as is backgroundColor.
            args.putInt("themeId", themeId);
            return this;
        }

        public FragmentBuilder_ backgroundColor(int backgroundColor) {
            args.putInt("backgroundColor", backgroundColor);
            return this;
        }

        public FragmentBuilder_ backgroundImage(String backgroundImage) {
            args.putString("backgroundImage", backgroundImage);
            return this;
        }

        public FragmentBuilder_ headerImage(String headerImage) {
            args.putString("headerImage", headerImage);
            return this;
        }

        public FragmentBuilder_ isInSplashScreen(boolean isInSplashScreen) {
            args.putBoolean("isInSplashScreen", isInSplashScreen);
            return this;
        }

        public FragmentBuilder_ displayInformationMessage(boolean displayInformationMessage) {
            args.putBoolean("displayInformationMessage", displayInformationMessage);
            return this;
        }

        public FragmentBuilder_ sourceIdToLaunch(long sourceIdToLaunch) {
            // Same key as SOURCE_ID_TO_LAUNCH_ARG, written as a long and read back with getLong.
            args.putLong("sourceIdToLaunch", sourceIdToLaunch);
            return this;
        }

    }

}
