/*
 * Extends ArticleFragment with the wiring the AndroidAnnotations library expects. In onCreate,
 * values from the fragment's argument Bundle are copied into inherited fields before the base
 * class runs. The layout is inflated if the base class supplies no view, and afterViews is invoked
 * once the view exists. The nested builder writes the same keys that injectFragmentArguments_
 * reads, so the two must stay in step. Callbacks that touch the UI (loading state, toasts,
 * redirects, data results) are moved onto the main thread and dropped once the view is destroyed,
 * tracked by viewDestroyed_, which several threads read.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticleFragment_ extends ArticleFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; a value is restored
     * only when both sides use the identical key.
     */
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String IMPORT_ID_ARG = "importId";
    public static final String PICKER_ARG = "picker";
    public static final String ARTICLE_ARG = "article";
    public static final String THEME_ID_ARG = "themeId";
    public static final String ID_ARG = "id";

    /**
     * Root view returned from onCreateView; it is null before that call and after onDestroyView,
     * and internalFindViewById relies on this.
     */
    private View contentView_;
    /**
     * Holds the listeners registered during init_; only this instance's onViewCreated notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so UI calls made before onCreateView are ignored; volatile because background
     * threads read it before posting to the main thread.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands on
        // it; the previous notifier is restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base class already sees the injected argument fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null rather than failing when no view exists yet, or no longer exists after
     * onDestroyView.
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
        // The base class may build its own view; only when it returns null is the default layout
        // inflated, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_article_fragment, container, false);
        }
        // From here until onDestroyView, the main-thread wrappers below let calls through.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is cleared only after super.onDestroyView, so the base class can still use its
        // views during its own teardown.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the registered listener, this fragment, so afterViews runs only
        // after super.onViewCreated has completed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Copies only the keys that are present; a missing key or a null Bundle leaves the field at
     * the value the base class gave it. For example, arguments holding just "id" set id and leave
     * picker and themeId untouched.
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
            if (args_.containsKey(ARTICLE_ARG)) {
                // The cast throws ClassCastException if the value stored under this key is not an
                // Article.
                this.article = (Article) args_.getSerializable(ARTICLE_ARG);
            }
            if (args_.containsKey(ID_ARG)) {
                this.id = args_.getString(ID_ARG);
            }
            if (args_.containsKey(IMPORT_ID_ARG)) {
                this.importId = args_.getString(IMPORT_ID_ARG);
            }
            if (args_.containsKey(PICKER_ARG)) {
                this.picker = args_.getBoolean(PICKER_ARG);
            }
        }
    }

    /**
     * Runs directly when already on the main thread, or posts to it with zero delay from any other
     * thread; in both paths the call is skipped once the view is destroyed.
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
                    // Checked again inside the posted task because the view may be destroyed
                    // between posting and running.
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same main-thread routing as setLoadingState.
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
                        ArticleFragment_.super.showToast(message, duration);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same routing; a redirect requested after the view is gone is dropped rather than queued.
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
                        ArticleFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same routing; a result from a background load that arrives after onDestroyView never reaches
     * the base class.
     */
    @Override
    protected void onDataLoaded(final Article data) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataLoaded(data);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.onDataLoaded(data);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Same routing for load failures; an error arriving after the view is destroyed is discarded.
     */
    @Override
    protected void onDataError(final Exception e) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataError(e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        ArticleFragment_.super.onDataError(e);
                    }
                }
            }, 0L);
        }
    }

    /**
     * Reached through the notifier from onViewCreated.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * Fluent builder around the library's args Bundle; build attaches that Bundle to a new
     * ArticleFragment_ so the values reach injectFragmentArguments_ in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ArticleFragment> {

        @Override
        public ArticleFragment build() {
            ArticleFragment_ fragment_ = new ArticleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its value under the matching key constant and returns this for
         * chaining; calling the same setter twice keeps the last value.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(ArticleFragment_.SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(ArticleFragment_.OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(ArticleFragment_.TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(ArticleFragment_.MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(ArticleFragment_.IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ArticleFragment_.ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(ArticleFragment_.OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(ArticleFragment_.THEME_ID_ARG, themeId);
            return this;
        }

        public FragmentBuilder_ article(Article article) {
            // Stored as Serializable, so injectFragmentArguments_ must read it back with
            // getSerializable.
            args.putSerializable(ArticleFragment_.ARTICLE_ARG, article);
            return this;
        }

        public FragmentBuilder_ id(String id) {
            args.putString(ArticleFragment_.ID_ARG, id);
            return this;
        }

        public FragmentBuilder_ importId(String importId) {
            args.putString(ArticleFragment_.IMPORT_ID_ARG, importId);
            return this;
        }

        public FragmentBuilder_ picker(boolean picker) {
            args.putBoolean(ArticleFragment_.PICKER_ARG, picker);
            return this;
        }
    }
}
