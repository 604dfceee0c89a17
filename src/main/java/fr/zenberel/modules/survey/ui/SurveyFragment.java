/*
 * Shows one survey and posts its answers back through SurveyRepository. afterViews needs title,
 * questions and send to be bound first: it creates the state delegate, wires the send button and
 * starts the fetch with this fragment as the callback. onDataRetrieved builds the form from
 * question and choice views tagged with their models, sendAnswers reads those tags back into a
 * SurveyResultDTO, and the send callback ends in onAnswersSent or onAnswersNotSent.
 */
package fr.zenberel.modules.survey.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.rest.SurveyRepository;
import fr.zenberel.modules.survey.core.rest.dto.SurveyDTO;
import fr.zenberel.modules.survey.core.rest.dto.SurveyResultDTO;

import okhttp3.ResponseBody;

/**
 * One survey: its questions (a text field, or one choice to pick) and a send button. Once the
 * answers are sent the form gives way to a thank-you message; a failed send keeps the form and
 * says so.
 */
public class SurveyFragment extends AbstractModuleFragment implements ApiCache.Callback<SurveyDTO> {

    /**
     * Set from the fragment arguments; used both to fetch the survey and to send its answers.
     */
    long surveyId;

    /**
     * May stay null; afterViews passes an empty string in its place.
     */
    String surveyType;

    TextView title;

    ViewGroup questions;

    View send;

    private UIStateDelegate stateDelegate;

    /**
     * One repository per fragment, used for both the fetch and the send.
     */
    private final SurveyRepository repository = new SurveyRepository();

    void afterViews() {
        // Built on getView(), so afterViews can only run once the view exists.
        stateDelegate = new UIStateDelegate(getView(), R.id.data);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswers();
            }
        });
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // The answer comes back through onDataRetrieved or onDataNotRetrieved, which the subclass
        // moves onto the main thread.
        repository.getSurvey(surveyId, surveyType != null ? surveyType : "", CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    /**
     * Run on the main thread by the generated subclass.
     */
    @Override
    public void onDataRetrieved(SurveyDTO survey, boolean wasInCache, Exception e) {
        title.setText(survey.getTitle());
        // Cleared first, so a second delivery replaces the form instead of adding to it.
        questions.removeAllViews();
        Context context = questions.getContext();
        if (survey.getQuestions() != null) {
            for (SurveyDTO.Question question : survey.getQuestions()) {
                TextView label = new TextView(context);
                label.setText(question.getLabel());
                questions.addView(label);

                // The answer view carries its question, read back when sending.
                View answer;
                // Calling equals on the constant means a null type takes the radio branch rather
                // than throwing.
                if (SurveyDTO.Question.TYPE_TEXT.equals(question.getType())) {
                    answer = new EditText(context);
                } else {
                    RadioGroup group = new RadioGroup(context);
                    if (question.getChoices() != null) {
                        for (SurveyDTO.Choice choice : question.getChoices()) {
                            RadioButton button = new RadioButton(context);
                            // RadioGroup tracks the checked button by id, so each button needs its
                            // own unique id; otherwise checking one button could not be told apart
                            // from another.
                            button.setId(View.generateViewId());
                            button.setText(choice.getLabel());
                            // sendAnswers reads this tag to get the choice id.
                            button.setTag(choice);
                            group.addView(button);
                        }
                    }
                    answer = group;
                }
                // Only answer views get a Question tag; the label TextViews carry none, so
                // sendAnswers skips them.
                answer.setTag(question);
                questions.addView(answer);
            }
        }
        // The data view is shown even when the survey has no questions.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    void sendAnswers() {
        SurveyResultDTO result = new SurveyResultDTO();
        // Rows are picked out by their tags, not their positions, so the order of labels and
        // answers does not matter.
        for (int i = 0; i < questions.getChildCount(); i++) {
            View answer = questions.getChildAt(i);
            if (!(answer.getTag() instanceof SurveyDTO.Question)) {
                continue;
            }
            long questionId = ((SurveyDTO.Question) answer.getTag()).getId();
            if (answer instanceof EditText) {
                // Trimmed, so an answer of only spaces becomes "" and the question counts as
                // unanswered.
                String text = ((EditText) answer).getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    result.getAnswers().add(new SurveyResultDTO.Answer(questionId, null, text));
                }
            } else if (answer instanceof RadioGroup) {
                // With nothing checked the group reports -1, findViewById(-1) returns null, and
                // the question is skipped.
                View checked = answer.findViewById(((RadioGroup) answer).getCheckedRadioButtonId());
                if (checked != null && checked.getTag() instanceof SurveyDTO.Choice) {
                    result.getAnswers().add(new SurveyResultDTO.Answer(questionId, ((SurveyDTO.Choice) checked.getTag()).getId(), null));
                }
            }
        }

        // The request is still sent when no question was answered, with an empty list.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        repository.sendSurvey(surveyId, result, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody data, boolean wasInCache, Exception e) {
                // The response body is not read; success is reported only through the overridable
                // method, which the subclass moves onto the main thread.
                onAnswersSent();
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                onAnswersNotSent();
            }
        });
    }

    /**
     * Run on the main thread by the generated subclass. The "empty" view holds the thank-you
     * message.
     */
    void onAnswersSent() {
        stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
    }

    void onAnswersNotSent() {
        // Back to the data view, so the form keeps what the user entered and can be sent again.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
        Toast.makeText(getContext(), R.string.lp_survey_send_error, Toast.LENGTH_LONG).show();
    }
}
