package fr.zenberel.modules.inform.core.model;

import fr.zenberel.modules.common.utils.StringUtils;

/**
 * Contact details given with a report; kept in Hawk by InformManager.
 */
public class UserProfile {

    private String lastName;
    private String firstName;
    private String email;
    private String phone;

    public UserProfile() {
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Last name, first name and email are required; the phone is optional.
     */
    public boolean isValid() {
        // The phone is never checked, so it may stay null. Each required field goes through
        // StringUtils.hasLength on its own, so one failing field is enough to make the whole
        // profile invalid.
        return StringUtils.hasLength(lastName) && StringUtils.hasLength(firstName) && StringUtils.hasLength(email);
    }
}
