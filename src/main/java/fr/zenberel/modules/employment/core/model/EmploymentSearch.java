package fr.zenberel.modules.employment.core.model;

import java.util.List;

/**
 * One page of a job search, with the number of offers matching the whole search.
 */
public class EmploymentSearch {

    private List<EmploymentItem> employments;
    /**
     * Count across all pages of the search, so it can be larger than the size of employments.
     */
    private long totalResults;

    public List<EmploymentItem> getEmployments() {
        return employments;
    }

    public long getTotalResults() {
        return totalResults;
    }
}
