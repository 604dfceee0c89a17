/*
 * Extends FullScreenImageFragment with its lifecycle plumbing: copying arguments into fields,
 * inflating a default layout, binding views, and routing some calls to the right thread. onCreate
 * registers this fragment with its own view-change notifier and reads the arguments. Once the view
 * exists, onViewChanged looks up titleText and pictureImage and then calls afterViews. The
 * viewDestroyed_ flag is cleared in onCreateView and set in onDestroyView, and UI-bound calls are
 * dropped while it is set. menuShare runs on a background thread, and FragmentBuilder_ fills
 * arguments under the same keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullScreenImageFragment_
    extends FullScreenImageFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The builder and injectFragmentArguments_ use the same literal strings rather
     * than these constants, so a change to a value must be made in all three places.
     */
    public final static String SOURCE_ID_ARG = "sourceIdArg";

    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";

    public final static String TOP_IMAGE_ARG = "moduleTopImage";

    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";

    public final static String IS_CUSTOMIZABLE_ARG = "customizable";

    public final static String ANALYTICS_ARG = "analytics";

    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";

    public final static String THEME_ID_ARG = "themeId";

    public final static String TITLE_ARG = "title";

    public final static String URL_ARG = "url";

    public final static String FILE_ARG = "file";

    public final static String MENU_SHARE_IS_PRESENT_ARG = "menuShareIsPresent";

    /**
     * Collects the listeners registered during onCreate and notifies them once the view has been
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    /**
     * Starts true, so UI calls made before onCreateView are skipped. It is volatile, so a write on
     * one thread is visible to reads on any other.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only around init_, so registerOnViewChangedListener attaches
        // this fragment to it. Afterwards the previous notifier is restored for any other
        // registrations.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the superclass already sees the injected argument
        // fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the default layout is inflated only when that
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.common_fullscreen_image_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View references are cleared so none of the destroyed hierarchy is kept. The flag then
        // stops any tasks already queued from touching it.
        super.onDestroyView();
        contentView_ = null;
        titleText = null;
        pictureImage = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled the view; the notifier then binds the view fields
        // and calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FullScreenImageFragment_.FragmentBuilder_ builder() {
        return new FullScreenImageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.internalFindViewById(R.id.titleText));
        pictureImage = ((TouchImageView) hasViews.internalFindViewById(R.id.pictureImage));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Each field is assigned only when its key is present, so a missing key keeps that field's
        // current value. Null arguments leave every field unchanged.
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
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
            if (args.containsKey("file")) {
                file = ((File) args.getSerializable("file"));
            }
            if (args.containsKey("menuShareIsPresent")) {
                menuShareIsPresent = args.getBoolean("menuShareIsPresent");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lp_common_share, menu);
        // The share item is stored before the superclass's onCreateOptionsMenu runs, so that call
        // can already use it.
        menuShare = menu.findItem(R.id.menuShare);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.menuShare) {
            menuShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted to the main
        // thread with a delay of 0. In both cases it is skipped if the view is destroyed when it
        // would run.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FullScreenImageFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Same thread routing and destroyed-view check as setLoadingState, so a toast is never
        // shown for a view that is gone.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FullScreenImageFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem baseItem, final int removeFragmentCount, final Action action) {
        // Same routing as setLoadingState, so a redirect requested from a background thread still
        // runs on the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(baseItem, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        FullScreenImageFragment_.super.redirectDataModel(baseItem, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void menuShare() {
        // Runs the superclass share logic off the main thread. Any Throwable goes to the default
        // uncaught exception handler rather than propagating out of the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FullScreenImageFragment_.super.menuShare();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fills a Bundle through chained setters that each return this, and build attaches it as the
     * arguments. For example, builder().url(u).title(t).build() gives a fragment on which
     * injectFragmentArguments_ sets url and title and leaves every other field unchanged.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FullScreenImageFragment_.FragmentBuilder_, FullScreenImageFragment>
    {


        @Override
        public FullScreenImageFragment build() {
            FullScreenImageFragment_ fragment_ = new FullScreenImageFragment_();
            // The builder's Bundle becomes the new fragment's arguments and is read when that
            // fragment's onCreate runs.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FullScreenImageFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean("openWithoutAnimation", openWithoutAnimation);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ url(String url) {
            args.putString("url", url);
            return this;
        }

        /**
         * The File is stored as a Serializable and cast back to File when read in
         * injectFragmentArguments_.
         */
        public FullScreenImageFragment_.FragmentBuilder_ file(File file) {
            args.putSerializable("file", file);
            return this;
        }

        public FullScreenImageFragment_.FragmentBuilder_ menuShareIsPresent(boolean menuShareIsPresent) {
            args.putBoolean("menuShareIsPresent", menuShareIsPresent);
            return this;
        }

    }

}
