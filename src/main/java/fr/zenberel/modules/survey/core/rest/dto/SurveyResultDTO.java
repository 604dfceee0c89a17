/*
 * Request body for sendSurvey. The answer list starts empty and grows only through
 * getAnswers().add, and each Answer is immutable once built.
 */
package fr.zenberel.modules.survey.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers sent for a survey: {"answers": [{"questionId", "choiceId"} or {"questionId", "text"}]}.
 * Unanswered questions are left out.
 */
public class SurveyResultDTO {

    private final List<Answer> answers = new ArrayList<>();

    public List<Answer> getAnswers() {
        return answers;
    }

    /**
     * NON_NULL leaves out null members, so a text answer is written without choiceId and a choice
     * answer without text.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Answer {

        private final long questionId;

        /**
         * Boxed so it can be null for text answers; a primitive long would be written as 0.
         */
        private final Long choiceId;

        private final String text;

        public Answer(long questionId, Long choiceId, String text) {
            this.questionId = questionId;
            this.choiceId = choiceId;
            this.text = text;
        }

        public long getQuestionId() {
            return questionId;
        }

        public Long getChoiceId() {
            return choiceId;
        }

        public String getText() {
            return text;
        }
    }
}
