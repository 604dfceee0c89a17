package fr.zenberel.modules.employment.core.model;

import java.util.List;

/**
 * Job title suggestions for a typed text.
 */
public class JobTitles {

    private List<JobTitle> jobTitles;

    public List<JobTitle> getJobTitles() {
        // Not initialised here, so null until something sets it.
        return jobTitles;
    }
}
