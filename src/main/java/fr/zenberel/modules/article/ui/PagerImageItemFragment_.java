/*
 * Extends PagerImageItemFragment with the AndroidAnnotations wiring. In onCreate it registers for
 * view notifications and copies argument values, including the image url, into inherited fields
 * before the base class runs. After the view is created it binds the image field from the inflated
 * layout and calls afterView; onDestroyView clears that field again. UI callbacks (loading state,
 * toasts, redirects) run only on the main thread and only while the view exists, tracked by
 * viewDestroyed_. The nested builder writes the keys that injectFragmentArguments_ reads.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PagerImageItemFragment_ extends PagerImageItemFragment implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by the builder and injectFragmentArguments_; they must match exactly for a value
     * to be restored.
     */
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String URL_ARG = "url";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String THEME_ID_ARG = "themeId";

    /**
     * Null outside the span from onCreateView to onDestroyView, which internalFindViewById relies
     * on.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True until onCreateView and again after onDestroyView; volatile because it is read on any
     * thread before a task is posted.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration in init_ targets it, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookups return null while no view exists rather than failing.
     */
    @Override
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
        // The default layout is inflated only if the base class returned no view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_article_pager_image_item, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing image here means the base class sees null rather than a view from the destroyed
        // hierarchy.
        image = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration and argument injection both finish before super.onCreate, so their order
        // here does not affect the base class.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, so image is bound only after super.onViewCreated has
        // returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up R.id.image inside contentView_; if the layout lacks that id the field is null
        // when afterView runs.
        image = (ImageView) hasViews.internalFindViewById(R.id.image);
        afterView();
    }

    /**
     * Only keys that are present overwrite fields; a null Bundle or a missing key keeps the base
     * class default. For example, a builder given only url sets url and nothing else.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = this.getArguments();
        if (args_ != null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                this.sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                this.overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                this.topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                this.moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                this.isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                this.analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(OPEN_WITHOUT_ANIMATION_ARG)) {
                this.openWithoutAnimation = args_.getBoolean(OPEN_WITHOUT_ANIMATION_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                this.themeId = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                this.url = args_.getString(URL_ARG);
            }
        }
    }

    /**
     * Calls straight through on the main thread, otherwise posts with zero delay; either way
     * nothing happens after the view is destroyed.
     */
    @Override
    protected void setLoadingState(final boolean active) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // Rechecked when the task runs, since onDestroyView may run between posting
                    // and execution.
                    if (!viewDestroyed_) {
                        PagerImageItemFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same routing as setLoadingState.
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
                        PagerImageItemFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same routing; redirects requested once the view is gone are dropped.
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
                        PagerImageItemFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Builder over the library's args Bundle; build hands that Bundle to a new
     * PagerImageItemFragment_ so onCreate can inject it.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PagerImageItemFragment> {

        @Override
        public PagerImageItemFragment build() {
            PagerImageItemFragment_ fragment_ = new PagerImageItemFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns this for chaining; a repeated call keeps the last
         * value.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(PagerImageItemFragment_.SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(PagerImageItemFragment_.OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(PagerImageItemFragment_.TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(PagerImageItemFragment_.MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(PagerImageItemFragment_.IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(PagerImageItemFragment_.ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(PagerImageItemFragment_.OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(PagerImageItemFragment_.THEME_ID_ARG, themeId);
            return this;
        }

        /**
         * Stored as a plain string under URL_ARG; injectFragmentArguments_ reads it back into the
         * url field.
         */
        public FragmentBuilder_ url(String url) {
            args.putString(PagerImageItemFragment_.URL_ARG, url);
            return this;
        }
    }
}
