package fr.zenberel.modules.employment.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Configuration of an employment source: the contract types used as filters and the ready-made
 * searches shown on the search screen.
 */
public class EmploymentConfiguration implements Serializable {

    /**
     * ArrayList is Serializable, unlike List, so the configuration can be serialized with its
     * lists.
     */
    private ArrayList<ContractType> contractTypes;
    private ArrayList<Offer> offers;

    public ArrayList<ContractType> getContractTypes() {
        return contractTypes;
    }

    /**
     * Ready-made searches; may be null.
     */
    public ArrayList<Offer> getOffers() {
        return offers;
    }
}
