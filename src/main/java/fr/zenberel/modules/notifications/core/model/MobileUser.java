package fr.zenberel.modules.notifications.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Answer of POST mobileuser/info ({"data": {...}}); no field is read yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileUser implements Serializable {

    /**
     * Jackson needs this constructor; ignoreUnknown lets every field of the answer be skipped.
     */
    public MobileUser() {
    }
}
