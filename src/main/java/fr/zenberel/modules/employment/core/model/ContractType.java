package fr.zenberel.modules.employment.core.model;

import java.io.Serializable;

/**
 * A contract type offered as a search filter; its id is what the search request carries.
 */
public class ContractType implements Serializable {

    private String id;
    private String title;
    private int order;

    /**
     * Several ids are joined with commas to form the contractTypeIds of a search.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Display rank in the contract-type chooser, lowest first.
     */
    public int getOrder() {
        return order;
    }
}
