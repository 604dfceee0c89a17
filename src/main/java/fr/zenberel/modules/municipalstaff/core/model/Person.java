/*
 * Immutable staff member whose fields are set once by the constructor. getFullName and getService
 * return text that can be shown without a null check; the other getters return fields as given,
 * which may be null.
 */
package fr.zenberel.modules.municipalstaff.core.model;

import fr.zenberel.modules.common.utils.StringUtils;

/**
 * A member of the municipal staff, listed under their service.
 */
public class Person {

    private final long id;
    private final String firstName;
    private final String lastName;
    private final String function;
    private final String service;
    private final String email;
    private final String phone;

    public Person(long id, String firstName, String lastName, String function, String service, String email, String phone) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.function = function;
        this.service = service;
        this.email = email;
        this.phone = phone;
    }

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
     * First and last name, whichever are known, separated by a space.
     */
    public String getFullName() {
        // Trimming first makes a blank part count as missing, e.g. " Anne " and "Martin" give
        // "Anne Martin", while " Anne " and "  " give "Anne".
        String first = StringUtils.stringOrEmpty(firstName).trim();
        String last = StringUtils.stringOrEmpty(lastName).trim();
        return first.isEmpty() ? last : last.isEmpty() ? first : first + " " + last;
    }

    public String getFunction() {
        return function;
    }

    /**
     * The header the person is listed under; never null.
     */
    public String getService() {
        // The adapter groups rows by this value, so persons with a null service all get the same
        // key and share one header.
        return StringUtils.stringOrEmpty(service);
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
