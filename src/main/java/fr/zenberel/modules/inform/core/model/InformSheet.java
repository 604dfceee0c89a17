package fr.zenberel.modules.inform.core.model;

import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One report: the local draft or a report read back from the server. It goes into fragment
 * arguments (Serializable) and into Hawk (Gson), so the position and the date are kept as plain
 * numbers and their objects are built by the getters.
 */
public class InformSheet implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    /**
     * Id of the chosen category, 0 when none.
     */
    private long category;
    /**
     * Creation time in milliseconds, null for a draft.
     */
    private Long date;
    private String description;
    /**
     * hasLatLng tells no position apart from a real 0,0 position, which latitude and longitude
     * alone cannot.
     */
    private boolean hasLatLng;
    private double latitude;
    private double longitude;
    private Status status;
    /**
     * Local file paths (draft) or URLs (sent reports).
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * False when the address was filled from the device location, true when the user chose it.
     */
    private boolean addressSetByUser;

    public InformSheet() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public DateTime getDate() {
        // Built from the milliseconds on each call, in the default time zone.
        return date == null ? null : new DateTime(date.longValue());
    }

    public void setDate(DateTime date) {
        this.date = date == null ? null : date.getMillis();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LatLng getLatLng() {
        return hasLatLng ? new LatLng(latitude, longitude) : null;
    }

    public void setLatLng(LatLng latLng) {
        hasLatLng = latLng != null;
        // Clearing zeroes the coordinates, so a stale position cannot come back.
        latitude = latLng != null ? latLng.latitude : 0;
        longitude = latLng != null ? latLng.longitude : 0;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<String> getPhotos() {
        // Never returns null. A null field is replaced by an empty list that is kept, so adding to
        // the result changes the sheet.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }

    public boolean isAddressSetByUser() {
        return addressSetByUser;
    }

    public void setAddressSetByUser(boolean addressSetByUser) {
        this.addressSetByUser = addressSetByUser;
    }
}
