/*
 * Subclass of AdFragment that handles its lifecycle wiring, argument injection and main-thread
 * dispatch. onCreate installs this instance's notifier while init_ registers the fragment as a
 * view-change listener, copies the arguments bundle into fields and fetches the AdManager, all
 * before AdFragment.onCreate runs. onCreateView falls back to inflating lp_app_ad_fragment, and
 * onViewCreated fires the notifier, which calls onViewChanged to bind the image and close-button
 * clicks and then afterViews. The UI-facing overrides post themselves to the main thread when
 * called elsewhere. FragmentBuilder_ fills a bundle under the same keys that
 * injectFragmentArguments_ reads.
 */
package fr.zenberel.app;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.zenberel.app.ad.AdManager_;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdFragment_ extends AdFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys read by injectFragmentArguments_; FragmentBuilder_ writes the same keys as
     * literal strings, so a renamed constant must be renamed there too.
     */
    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String THEME_ID_ARG = "themeId";
    /**
     * Each instance owns its notifier, so listeners registered during init_ receive only this
     * fragment's view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so a UI-thread call made before onCreateView is dropped; volatile so a value
     * written on one thread is seen by posted tasks that read it on another.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this instance's notifier in as the static current one, so the registration inside
        // init_ lands on it; the previous notifier is restored afterwards so other components are
        // not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so the view lookups in
        // onViewChanged yield null then.
        return (((contentView_) == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps a view from AdFragment if it builds one; otherwise inflates the layout without
        // attaching it, because the fragment manager attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_app_ad_fragment, container, false);
        }
        // From here until onDestroyView, the wrapped UI calls below are allowed to run.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed hierarchy is not kept, and marks the view
        // destroyed so calls that are already posted skip their work.
        contentView_ = null;
        image = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Fields and adManager are set before super.onCreate, so AdFragment.onCreate can rely on
        // them.
        adManager = AdManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after AdFragment's own onViewCreated, so the click bindings and afterViews come
        // after it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either view may be missing from the layout; a click listener is attached only to views
        // that were found.
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        View view_close_button = hasViews.internalFindViewById(R.id.close_button);
        if (image!= null) {
            image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AdFragment_.this.onImageClick();
                }

            }
            );
        }
        if (view_close_button!= null) {
            view_close_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AdFragment_.this.onCloseButtonClick();
                }

            }
            );
        }
        // Runs after both listeners are set, and again each time the view is recreated.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the bundle are copied; e.g. a builder given only sourceId(42) sets
        // sourceId to 42 and leaves every other field at its default.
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

    @Override
    protected void setLoadingState(final boolean active) {
        // Runs directly on the main thread, otherwise posts with no delay; both paths check
        // viewDestroyed_ at the moment of running, so a call that arrives after onDestroyView does
        // nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AdFragment_.super.setLoadingState(active);
                    }
                }

            }
            , 0L);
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
                        AdFragment_.super.showToast(message, duration);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem item, final int position, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(item, position, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        AdFragment_.super.redirectDataModel(item, position, action);
                    }
                }

            }
            , 0L);
        }
    }

    /**
     * Unlike the other wrappers, this one has no viewDestroyed_ check, so the link is opened even
     * when the view is gone.
     */
    @Override
    void openAdLink() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openAdLink();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    AdFragment_.super.openAdLink();
                }

            }
            , 0L);
        }
    }

    /**
     * Fluent builder: each setter puts one value into args and returns this, and build attaches
     * that bundle to a new AdFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder< FragmentBuilder_ , AdFragment >
    {


        @Override
        public AdFragment build() {
            // Instantiates the subclass even though the declared type is AdFragment, so the
            // lifecycle wiring above applies.
            AdFragment_ fragment_ = new AdFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ sourceId(long sourceId) {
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

    }

}
