package fr.zenberel.modules.employment.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A job search: a job title text plus the contract type ids to keep (none means every type).
 * Ready-made searches come from the configuration; a search typed by the user has the id
 * {@link #USER_SEARCH_ID}.
 */
public class Offer implements Parcelable {

    /** Id of a search typed by the user; only such a search can be filtered by contract type. */
    public static final long USER_SEARCH_ID = -3;

    private long id;
    private String title;
    private String search;
    /**
     * Empty means no contract type filter. setContractTypes turns null into an empty list.
     */
    private ArrayList<String> contractTypes = new ArrayList<>();

    public Offer() {
    }

    public Offer(long id, String search, List<String> contractTypes) {
        this.id = id;
        this.search = search;
        setContractTypes(contractTypes);
    }

    protected Offer(Parcel in) {
        id = in.readLong();
        title = in.readString();
        search = in.readString();
        contractTypes = in.createStringArrayList();
    }

    public long getId() {
        return id;
    }

    /**
     * Name shown for a ready-made search; may be null.
     */
    public String getTitle() {
        return title;
    }

    public String getSearch() {
        return search;
    }

    public List<String> getContractTypes() {
        return contractTypes;
    }

    public void setContractTypes(List<String> contractTypes) {
        // The list is copied, so later changes to the caller's list do not reach this search.
        this.contractTypes = contractTypes == null ? new ArrayList<String>() : new ArrayList<>(contractTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads back; changing one side alone shifts
        // every field after it.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(search);
        dest.writeStringList(contractTypes);
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
