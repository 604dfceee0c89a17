/*
 * Immutable holder: the constructor takes all five values and the getters hand them back as given,
 * with no checks, so a null string or any id passes straight through.
 */
package fr.zenberel.modules.inform.core.rest.dto;

/**
 * Body of POST signalements/secure: the reports of one email address for an application.
 */
public class GetSheetsDTO {

    private final int applicationId;
    private final String uid;
    private final String email;
    private final String os;
    private final String platform;

    /**
     * The three middle parameters are all Strings in a row, so swapping uid, email or os at a call
     * site still compiles and goes unnoticed.
     */
    public GetSheetsDTO(int applicationId, String uid, String email, String os, String platform) {
        this.applicationId = applicationId;
        this.uid = uid;
        this.email = email;
        this.os = os;
        this.platform = platform;
    }

    public int getApplicationId() {
        return applicationId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getOs() {
        return os;
    }

    public String getPlatform() {
        return platform;
    }
}
