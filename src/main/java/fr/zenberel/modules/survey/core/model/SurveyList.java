package fr.zenberel.modules.survey.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The surveys of a source: {"surveys": [{"id", "type", "title"}]}.
 */
public class SurveyList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the response has no "surveys" field, so callers must check before iterating.
     */
    private List<Item> surveys;

    public List<Item> getSurveys() {
        return surveys;
    }

    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Passed as surveyId, together with type, to fetch one survey.
         */
        private long id;

        /** Sent back as is to fetch the survey. */
        private String type;

        private String title;

        public long getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }
}
