package fr.zenberel.modules.municipalstaff.core.rest.dto;

/**
 * A staff member as the API sends it.
 */
public class StaffDTO {

    private long id;
    private String firstName;
    private String lastName;
    private String function;
    /**
     * May be null or empty. Person.getService maps null to empty, so both land under one header.
     */
    private String service;
    private String email;
    private String phone;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The person's job, e.g. "Mayor".
     */
    public String getFunction() {
        return function;
    }

    /**
     * The department the person belongs to; the list is grouped by it.
     */
    public String getService() {
        return service;
    }

    /**
     * Null or empty values are left out of the contact line.
     */
    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
