package fr.zenberel.modules.employment.core;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recent job searches, newest first, kept in Hawk. Obtain it through
 * EmploymentUserPreferenceManager_.getInstance_(context).
 */
@EBean(scope = EBean.Scope.Singleton)
public class EmploymentUserPreferenceManager {

    private static final String SEARCH_HISTORIC_KEY = "employment.searchHistoric";
    private static final int MAX_SEARCHES = 10;

    /**
     * Puts the search first. An earlier search with the same text (ignoring case) is replaced, so
     * its latest contract types win. Searches with no text are not kept.
     */
    public synchronized void addToSearchHistoric(JobSearchHistoric search) {
        // Null or blank text, after trimming, is ignored, so nothing is written.
        if (search == null || !StringUtils.hasLength(search.getSearch() == null ? null : search.getSearch().trim())) {
            return;
        }
        List<JobSearchHistoric> searches = new ArrayList<>();
        searches.add(search);
        // At most MAX_SEARCHES kept, the new one included; with ten stored, adding a new text
        // drops the oldest, while repeating a stored text keeps all ten.
        for (JobSearchHistoric previous : getSearchHistoric()) {
            if (searches.size() >= MAX_SEARCHES) {
                break;
            }
            // Stored entries with null text are dropped while copying.
            if (previous.getSearch() != null && !previous.getSearch().trim().equalsIgnoreCase(search.getSearch().trim())) {
                searches.add(previous);
            }
        }
        Hawk.put(SEARCH_HISTORIC_KEY, searches);
    }

    /**
     * Never null; newest first.
     */
    public synchronized List<JobSearchHistoric> getSearchHistoric() {
        List<JobSearchHistoric> searches = Hawk.get(SEARCH_HISTORIC_KEY);
        // A copy, so callers can change the list without touching what is stored.
        return searches == null ? new ArrayList<JobSearchHistoric>() : new ArrayList<>(searches);
    }

    /**
     * A past search: its text and the contract type ids it was filtered on (empty for every type).
     */
    public static class JobSearchHistoric {

        private String search;
        private List<String> contractTypes;

        /**
         * No-arg constructor kept for reading stored entries back.
         */
        public JobSearchHistoric() {
        }

        public JobSearchHistoric(String search, List<String> contractTypes) {
            this.search = search;
            // Copied, so later changes to the caller's list do not reach the stored entry.
            this.contractTypes = contractTypes == null ? new ArrayList<String>() : new ArrayList<>(contractTypes);
        }

        public String getSearch() {
            return search;
        }

        public List<String> getContractTypes() {
            return contractTypes == null ? new ArrayList<String>() : contractTypes;
        }
    }
}
