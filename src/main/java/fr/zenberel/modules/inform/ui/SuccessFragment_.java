/*
 * Wraps SuccessFragment so its arguments and views work: onCreate copies the bundle into fields,
 * onCreateView supplies the layout, and onViewCreated binds message and consult, wires the button
 * and calls afterViews. viewDestroyed_ follows the view's life, and setLoadingState, showToast and
 * redirectDataModel check it on the main thread so that calls made after the view is gone are
 * dropped. The builder writes the arguments under the keys read back here.
 */
package fr.zenberel.modules.inform.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.inform.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the arguments and views into SuccessFragment. Create it through builder().
 */
public final class SuccessFragment_
    extends SuccessFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Argument keys; each builder method writes under one and injectFragmentArguments_ reads the
     * same one.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String SUCCESS_MESSAGE_ARG = "successMessage";
    public static final String SHOW_USER_ISSUES_ARG = "showUserIssues";
    /**
     * The view from onCreateView, kept for lookups and cleared in onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True until onCreateView and again after onDestroyView, so UI calls made outside that window
     * do nothing; volatile because posted runnables read it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in so that the registration in init_ lands on it,
        // then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup gives null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply a view; only when it returns null is the success layout
        // inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.lp_inform_success, container, false);
        }
        // From here on, UI calls reach the base class.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are nulled after the base teardown so no destroyed view stays
        // referenced, and the flag makes later UI calls no-ops.
        super.onDestroyView();
        contentView_ = null;
        message = null;
        consult = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers before the arguments are read; both happen in onCreate, before any view
        // exists.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after the base onViewCreated, so afterViews sees a fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SuccessFragment_.FragmentBuilder_ builder() {
        return new SuccessFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound by id from the fragment's view; an id missing from the layout leaves the
        // field null.
        message = (TextView) hasViews.internalFindViewById(R.id.message);
        consult = (TextView) hasViews.internalFindViewById(R.id.consult);
        // The button is wired only if the layout has it; afterViews still sets its visibility.
        if (consult != null) {
            consult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SuccessFragment_.this.consult();
                }
            });
        }
        // Runs on each new view, so a fragment back from the back stack sets its texts again.
        afterViews();
    }

    /**
     * Only keys present in the bundle overwrite a field.
     */
    private void injectFragmentArguments_() {
        // With no bundle or a missing key the field keeps its default: successMessage stays null,
        // so afterViews shows the default text, and showUserIssues stays false, so the consult
        // button is hidden.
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
            if (args.containsKey(SUCCESS_MESSAGE_ARG)) {
                successMessage = args.getString(SUCCESS_MESSAGE_ARG);
            }
            if (args.containsKey(SHOW_USER_ISSUES_ARG)) {
                showUserIssues = args.getBoolean(SHOW_USER_ISSUES_ARG);
            }
        }
    }

    /**
     * Checked twice: at once on the main thread, and again inside the posted task, because the
     * view may be destroyed between posting and running.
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
                    if (!viewDestroyed_) {
                        SuccessFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Same guard: a toast requested after the view is destroyed is dropped.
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
                        SuccessFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Same guard: a redirect asked for after the view is gone is skipped instead of running
     * against a dead view.
     */
    @Override
    public void redirectDataModel(final BaseItem modelItem, final int removeFragmentCount, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(modelItem, removeFragmentCount, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SuccessFragment_.super.redirectDataModel(modelItem, removeFragmentCount, action);
                    }
                }

            }, 0L);
        }
    }

    /**
     * Collects arguments in a bundle; build creates the subclass, so injection and binding happen.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SuccessFragment> {

        @Override
        public SuccessFragment build() {
            SuccessFragment_ fragment_ = new SuccessFragment_();
            // The bundle is attached before the fragment is used, so onCreate finds the arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores under the key injectFragmentArguments_ reads, so the value lands in
         * the field of the same name.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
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

        public FragmentBuilder_ successMessage(String successMessage) {
            args.putString(SUCCESS_MESSAGE_ARG, successMessage);
            return this;
        }

        /**
         * Controls whether afterViews shows the consult button; leaving it unset hides the button.
         */
        public FragmentBuilder_ showUserIssues(boolean showUserIssues) {
            args.putBoolean(SHOW_USER_ISSUES_ARG, showUserIssues);
            return this;
        }

    }

}
