/*
 * Subclass of SlidingMenuFragment that fills its argument fields from the fragment Bundle, binds
 * its view fields once the view exists, and sends three UI calls to the main thread. onCreate
 * registers this object on a private notifier and reads the arguments. onViewCreated then fires
 * that notifier, which calls onViewChanged to look up six views by id and configure the swipe
 * layout. onDestroyView clears those references and sets viewDestroyed_, so setLoadingState,
 * showToast and redirectDataModel drop any call made after the view is gone. FragmentBuilder_
 * writes the same keys into a Bundle and attaches it to a new instance.
 */
package fr.zenberel.modules.menu.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.menu.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SlidingMenuFragment_
    extends SlidingMenuFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; a key written by one
     * is only read back if both use the same constant.
     */
    public final static String ANALYTICS_ARG = "analytics";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String THEME_ID_ARG = "themeId";
    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    /**
     * Belongs to this instance only; onCreate installs it as the current notifier so that init_
     * registers the listener here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so calls to the three guarded methods made before onCreateView are dropped.
     * Volatile so a write on the main thread is seen by reads on any thread.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier in place before is kept so it can be put back once this fragment is
        // registered. init_ runs before super.onCreate, so the argument fields are already filled
        // when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later registrations do not land on this fragment's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. The unchecked cast means a
        // view of the wrong type fails only where the caller assigns it.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout; it is kept so internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // From here on the guarded methods reach the parent.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are cleared after super.onDestroyView so the fragment, which can outlive its
        // view, no longer holds the dead view hierarchy.
        contentView_ = null;
        recyclerView = null;
        swipe = null;
        menuBackground = null;
        menuHeader = null;
        menuFooter = null;
        menuSearch = null;
        // Set last; any runnable still queued by a guarded method sees it and skips its call.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the parent's onViewCreated runs before these view
        // fields are bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SlidingMenuFragment_.FragmentBuilder_ builder() {
        return new SlidingMenuFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is not in the inflated layout; a view of another type
        // makes the cast throw.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        menuBackground = ((ImageView) hasViews.internalFindViewById(R.id.menuBackground));
        menuHeader = ((ImageView) hasViews.internalFindViewById(R.id.menuHeader));
        menuFooter = ((ImageView) hasViews.internalFindViewById(R.id.menuFooter));
        menuSearch = ((EditText) hasViews.internalFindViewById(R.id.menuSearch));
        // Called only after all six fields are set, so the swipe configuration can use any of
        // them.
        configureSwipeRefreshLayout();
    }

    private void injectFragmentArguments_() {
        // Null when the fragment was created without arguments; then every field keeps its
        // default. A missing key also leaves its field untouched, e.g. no themeId in the Bundle
        // leaves themeId as it was.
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
                // A Parcelable of another type under this key would make the cast throw
                // ClassCastException.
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

    @Override
    protected void setLoadingState(final boolean active) {
        // On the main thread the call runs at once; from any other thread it is posted to the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            // viewDestroyed_ is checked when the runnable runs, not when it is posted, so a view
            // destroyed in between drops the call.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super reaches the parent's method from inside the
                        // anonymous class; a plain call would come back into this override.
                        SlidingMenuFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    @Override
    protected void showToast(final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!viewDestroyed_) {
                super.showToast(msg, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SlidingMenuFragment_.super.showToast(msg, duration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same pattern as setLoadingState; the parameters are final so the posted runnable can capture
     * them.
     */
    @Override
    public void redirectDataModel(final BaseItem item, final int removeFragmentCount, final Action action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SlidingMenuFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Fills the args Bundle inherited from FragmentBuilder using the keys above; the fragment
     * reads them back in its onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SlidingMenuFragment_.FragmentBuilder_, SlidingMenuFragment>
    {


        @Override
        public SlidingMenuFragment build() {
            SlidingMenuFragment_ fragment_ = new SlidingMenuFragment_();
            // Each build call creates a new fragment and gives it args as its arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns this so calls can be chained; setting a key twice keeps the last
         * value, since a Bundle put replaces the entry.
         */
        public SlidingMenuFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SlidingMenuFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            // A null title still stores the key, so injectFragmentArguments_ sets overrideTitle to
            // null instead of keeping its default.
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SlidingMenuFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SlidingMenuFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SlidingMenuFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SlidingMenuFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SlidingMenuFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public SlidingMenuFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

    }

}
