/*
 * Subclass of SurveyFragment that builds its view, binds title, questions and send, and fills
 * surveyId, surveyType and the common fields from the fragment arguments. FragmentBuilder_ puts
 * values into a Bundle under the key constants, and injectFragmentArguments_ reads them back
 * during onCreate. After view creation the notifier calls onViewChanged, which binds the views and
 * then calls afterViews to start the fetch. Every UI callback, including the fetch result and the
 * send outcome, is moved onto the main thread and dropped once viewDestroyed_ is true.
 */
package fr.zenberel.modules.survey.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.rest.dto.SurveyDTO;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates the layout, binds views, injects arguments and routes UI calls (the
 * survey answer and the outcome of sending) onto the main thread.
 */
public final class SurveyFragment_
        extends SurveyFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Each key is shared by a builder setter and injectFragmentArguments_; a key changed on only
     * one side leaves that field at its default.
     */
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String SURVEY_ID_ARG = "surveyId";
    public static final String SURVEY_TYPE_ARG = "surveyType";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * True before onCreateView and after onDestroyView, so callbacks arriving then are ignored.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers on it, then restores the
        // previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so surveyId and surveyType are already set when the
        // superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null whenever no view exists; the cast is unchecked, so a view of the wrong type
        // fails at the cast in onViewChanged.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the survey layout when the superclass supplies no view; attachToRoot is
        // false because the framework attaches the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lp_survey_fragment, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first, then the bound views are cleared so the fragment stops holding the
        // destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        title = null;
        questions = null;
        send = null;
        // Set last: callbacks posted before this point find it true when they run and skip the
        // superclass body.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged therefore runs after super.onViewCreated, when getView() is already set
        // for afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SurveyFragment_.FragmentBuilder_ builder() {
        return new SurveyFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null here, and afterViews would then fail when it uses send.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        questions = ((ViewGroup) hasViews.internalFindViewById(R.id.questions));
        send = ((View) hasViews.internalFindViewById(R.id.send));
        // Called only after all three fields are bound, because afterViews uses send and
        // getView().
        afterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments, surveyId stays 0 and surveyType stays null.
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
            if (args_.containsKey(SURVEY_ID_ARG)) {
                // The containsKey check keeps an absent key from resetting the field; for example,
                // a Bundle with only SURVEY_ID_ARG set to 42 gives surveyId 42 and leaves
                // surveyType null.
                surveyId = args_.getLong(SURVEY_ID_ARG);
            }
            if (args_.containsKey(SURVEY_TYPE_ARG)) {
                // Even a null written by surveyType(null) counts as present, so the field is set
                // to null.
                surveyType = args_.getString(SURVEY_TYPE_ARG);
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // Shared by every wrapper below: on the main thread the superclass runs at once while the
        // view is alive; from any other thread the call is posted with zero delay and the flag is
        // checked again when it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // The qualified super reaches SurveyFragment's body directly, not this
                        // override, so the thread check is not repeated.
                        SurveyFragment_.super.setLoadingState(active);
                    }
                }
            }, 0L);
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
                        // A toast requested after the view is gone is dropped.
                        SurveyFragment_.super.showToast(message, duration);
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
                        // A redirect arriving after onDestroyView is ignored, even if it was
                        // posted earlier.
                        SurveyFragment_.super.redirectDataModel(item, removeFragmentCount, action);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void onDataRetrieved(final SurveyDTO survey, final boolean wasInCache, final Exception e) {
        // Whatever thread the repository calls back on, the form is built on the main thread,
        // because it creates and adds views.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataRetrieved(survey, wasInCache, e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // If the view was destroyed while the fetch was in flight, the survey is
                        // dropped and no form is built.
                        SurveyFragment_.super.onDataRetrieved(survey, wasInCache, e);
                    }
                }
            }, 0L);
        }
    }

    @Override
    public void onDataNotRetrieved(final Exception e) {
        // The error state is shown on the main thread and only while the view exists.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onDataNotRetrieved(e);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SurveyFragment_.super.onDataNotRetrieved(e);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void onAnswersSent() {
        // Reached from sendAnswers' callback, so the thank-you state can be shown from a
        // background reply.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onAnswersSent();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        // If the view has gone, the answers have still been sent, but no thank-you
                        // state is shown.
                        SurveyFragment_.super.onAnswersSent();
                    }
                }
            }, 0L);
        }
    }

    @Override
    void onAnswersNotSent() {
        // The form state and the error toast both need the main thread; they are skipped when the
        // view has gone.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.onAnswersNotSent();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        SurveyFragment_.super.onAnswersNotSent();
                    }
                }
            }, 0L);
        }
    }

    /**
     * Fills the inherited args Bundle; build gives that Bundle to a new SurveyFragment_, where
     * onCreate reads it back.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<SurveyFragment_.FragmentBuilder_, SurveyFragment> {

        @Override
        public SurveyFragment build() {
            // The declared return type is SurveyFragment, but the instance is this subclass, so
            // injection, binding and the main-thread routing all apply.
            SurveyFragment_ fragment_ = new SurveyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SurveyFragment_.FragmentBuilder_ surveyId(long surveyId) {
            // Read back into surveyId, which both the fetch and the send use.
            args.putLong(SURVEY_ID_ARG, surveyId);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ surveyType(String surveyType) {
            // May be given null; SurveyFragment then fetches with an empty type.
            args.putString(SURVEY_TYPE_ARG, surveyType);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public SurveyFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }
    }
}
