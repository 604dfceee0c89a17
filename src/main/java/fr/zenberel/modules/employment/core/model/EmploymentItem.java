package fr.zenberel.modules.employment.core.model;

import org.joda.time.DateTime;

import java.util.List;

/**
 * One job offer of a search result.
 */
public class EmploymentItem {

    private String title;
    private String company;
    private String city;
    private String link;
    /**
     * Display names, not ContractType ids, so they cannot be passed back as contractTypeIds of a
     * search.
     */
    private List<String> contractTypes;
    /**
     * A Joda DateTime, carrying its own time zone.
     */
    private DateTime publicationDate;

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getCity() {
        return city;
    }

    /**
     * Address of the offer's page.
     */
    public String getLink() {
        return link;
    }

    /**
     * Contract type names as they are displayed.
     */
    public List<String> getContractTypes() {
        return contractTypes;
    }

    /**
     * May be null.
     */
    public DateTime getPublicationDate() {
        return publicationDate;
    }
}
