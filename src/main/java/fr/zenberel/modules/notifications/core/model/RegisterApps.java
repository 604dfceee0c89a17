/*
 * Serializable value holding a uid and a list of app ids, sent by PushManager through registerApps
 * after a successful registration.
 */
package fr.zenberel.modules.notifications.core.model;

import java.io.Serializable;
import java.util.List;

public class RegisterApps implements Serializable {

    private String uid;
    private List<Integer> apps;

    public RegisterApps(String uid, List<Integer> apps) {
        this.uid = uid;
        this.apps = apps;
    }

    public String getUid() {
        return uid;
    }

    public List<Integer> getApps() {
        return apps;
    }
}
