/*
 * Pairs a user id and a registration id with an int app id in three final fields, set once by the
 * constructor and read back through getters with no checks.
 */
package fr.zenberel.modules.notifications.core.model;

import java.io.Serializable;

/**
 * Body of POST mobileuser/info: {"uid", "registrationId", "appId"}.
 */
public class UserInformation implements Serializable {

    private final String uid;
    private final String registrationId;
    private final int appId;

    public UserInformation(String uid, String registrationId, int appId) {
        this.uid = uid;
        this.registrationId = registrationId;
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getAppId() {
        return appId;
    }
}
