package fr.zenberel.modules.notifications.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST mobileuser/updatelocation: {"registrationId", "uid", "zoneIds": [ids of the zones the
 * device is in]}. No stored membership is sent as an empty list.
 */
public class LocalizePush implements Serializable {

    private final String registrationId;
    private final String uid;
    private final List<Long> zoneIds;

    public LocalizePush(String registrationId, String uid, List<Long> zoneIds) {
        this.registrationId = registrationId;
        this.uid = uid;
        // Null becomes an empty list, so zoneIds is sent as [] rather than null. A given list is
        // kept, not copied.
        this.zoneIds = zoneIds != null ? zoneIds : new ArrayList<>();
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getUid() {
        return uid;
    }

    public List<Long> getZoneIds() {
        return zoneIds;
    }
}
