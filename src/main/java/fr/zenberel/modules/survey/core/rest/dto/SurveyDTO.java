/*
 * Read-only model of one survey as returned by getSurvey; it has no setters, so its fields are
 * filled only when it is deserialized. SurveyFragment builds one form row per Question and tags
 * the views with the Question and Choice objects, so their ids can be read back into the answers.
 */
package fr.zenberel.modules.survey.core.rest.dto;

import java.io.Serializable;
import java.util.List;

/**
 * One survey: its title and questions. A question of type "TEXT" takes a free text; any other
 * type offers its choices, one to pick.
 */
public class SurveyDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private List<Question> questions;

    public String getTitle() {
        return title;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public static class Question implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Matched with equals, so the comparison is case-sensitive: a type of "text" or a null
         * type gets a radio group.
         */
        public static final String TYPE_TEXT = "TEXT";

        /**
         * Sent back as questionId in SurveyResultDTO.Answer.
         */
        private long id;

        private String label;

        private String type;

        /**
         * May be null; SurveyFragment then shows a radio group with no buttons.
         */
        private List<Choice> choices;

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public List<Choice> getChoices() {
            return choices;
        }
    }

    public static class Choice implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Sent back as choiceId when this choice is checked.
         */
        private long id;

        private String label;

        public long getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }
}
