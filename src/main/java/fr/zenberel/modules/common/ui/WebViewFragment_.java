/*
 * Runs the web page screen's setup on top of WebViewFragment. It copies the arguments from the
 * fragment's Bundle into fields during onCreate. Once the view exists it calls afterViews, and it
 * moves loading, toast and redirect calls onto the main thread. A FragmentBuilder_ writes the
 * arguments under string keys, and injectFragmentArguments_ reads them back under the same
 * literals. The view-changed notifier set up in onCreate is fired in onViewCreated, and that is
 * what leads to afterViews. Calls to the three UI methods are dropped while no view exists.
 */
package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Network;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the fragment arguments, calls afterViews once the view exists and moves UI
 * calls onto the main thread. The key strings below must match those written by FragmentBuilder_.
 */
public final class WebViewFragment_
    extends WebViewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The builder setters and injectFragmentArguments_ use the same literals
     * directly, so renaming a key means changing all three places.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";

    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public final static String TOP_IMAGE_ARG = "moduleTopImage";

    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    public final static String IS_CUSTOMIZABLE_ARG = "customizable";

    public final static String ANALYTICS_ARG = "analytics";

    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";

    public final static String THEME_ID_ARG = "themeId";

    public final static String URL_ARG = "url";

    public final static String NETWORK_ARG = "network";

    public final static String ALWAYS_HIDE_ACTION_BAR_ARG = "alwaysHideActionBar";

    /**
     * This fragment's own notifier. init_ registers the fragment on it, and onViewCreated fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Null before onCreateView and after onDestroyView; internalFindViewById then returns null.
     */
    private View contentView_;

    /**
     * Starts true so UI calls made before any view exists are dropped. Written on the main thread
     * and read by tasks posted from other threads.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ runs, so that registerOnViewChangedListener
        // attaches to this fragment's notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass already sees the injected argument fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: the caller's T must match the view found under that id, or the cast
        // fails where the result is used.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the web view layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Cleared only once the superclass has returned a view, so queued UI tasks from now on
        // run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Set after super.onDestroyView, so tasks still queued for the old view are skipped.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just swapped to this
        // fragment's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass binds the web view first, so afterViews can load the page.
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged and so afterViews each time a view is created, including when the
        // fragment comes back from the back stack, so the page is loaded again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewFragment_.FragmentBuilder_ builder() {
        return new WebViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * Only keys present overwrite a field; absent keys keep the field's current value, and a null
     * Bundle leaves every field untouched. When both url and network are set, afterViews replaces
     * url with the network's URL.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("sourceIdArg")) {
                sourceId = args.getLong("sourceIdArg");
            }
            if (args.containsKey("moduleTitleArg")) {
                overrideTitle = args.getString("moduleTitleArg");
            }
            if (args.containsKey("moduleTopImage")) {
                topImage = args.getString("moduleTopImage");
            }
            if (args.containsKey("moduleFragmentArg")) {
                moduleMessage = ((LocalizedString) args.getParcelable("moduleFragmentArg"));
            }
            if (args.containsKey("customizable")) {
                isCustomizable = args.getBoolean("customizable");
            }
            if (args.containsKey("analytics")) {
                analytics = args.getString("analytics");
            }
            if (args.containsKey("openWithoutAnimation")) {
                openWithoutAnimation = args.getBoolean("openWithoutAnimation");
            }
            if (args.containsKey("themeId")) {
                themeId = args.getInt("themeId");
            }
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
            if (args.containsKey("network")) {
                // Read back with getSerializable because the builder stores Network with
                // putSerializable.
                network = ((Network) args.getSerializable("network"));
            }
            if (args.containsKey("alwaysHideActionBar")) {
                alwaysHideActionBar = args.getBoolean("alwaysHideActionBar");
            }
        }
    }

    /**
     * On the main thread the call runs at once if the view is alive. From any other thread it is
     * posted with no delay, and the view is checked again when the task runs, since it may have
     * been destroyed in between.
     */
    @Override
    protected void setLoadingState(final boolean active) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same threading and view check as setLoadingState.
     */
    @Override
    protected void showToast(final String message, final int duration) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same threading and view check as setLoadingState; the arguments are captured as final for
     * the posted task.
     */
    @Override
    public void redirectDataModel(final BaseItem baseItem, final int removeFragmentCount, final Action action) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(baseItem, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.redirectDataModel(baseItem, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Each setter stores one argument under its key and returns the builder for chaining. build
     * must return the WebViewFragment_ type so that the injection above runs.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<WebViewFragment_.FragmentBuilder_, WebViewFragment>
    {


        @Override
        public WebViewFragment build() {
            WebViewFragment_ fragment_ = new WebViewFragment_();
            // The arguments are attached before the fragment is used, so onCreate can read them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public WebViewFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean("openWithoutAnimation", openWithoutAnimation);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        /**
         * Used as the page address only when no network argument is given.
         */
        public WebViewFragment_.FragmentBuilder_ url(String url) {
            args.putString("url", url);
            return this;
        }

        /**
         * Takes priority over url: afterViews loads the network's URL and may use its name as the
         * title.
         */
        public WebViewFragment_.FragmentBuilder_ network(Network network) {
            args.putSerializable("network", network);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ alwaysHideActionBar(boolean alwaysHideActionBar) {
            args.putBoolean("alwaysHideActionBar", alwaysHideActionBar);
            return this;
        }

    }

}
