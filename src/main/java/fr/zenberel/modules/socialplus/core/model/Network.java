package fr.zenberel.modules.socialplus.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zenberel.modules.common.LocalizedString;

import java.util.Locale;

/**
 * One social network of a socialplus source, as configured in the source's "networks" array.
 * Identity equality is kept: the widget finds back the very instances it was given.
 */
public class Network implements Parcelable {

    public enum Type {
        FACEBOOK,
        TWITTER,
        INSTAGRAM,
        OTHER;

        /**
         * Case-insensitive; null for a null or unknown name.
         */
        public static Type fromName(String name) {
            if (name == null) {
                return null;
            }
            try {
                // Trimming and Locale.ROOT make " facebook " match, and keep the uppercasing right
                // under locales with special case rules, such as Turkish dotless i.
                return valueOf(name.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // An unknown name gives null, not OTHER.
                return null;
            }
        }
    }

    private final Type type;
    /** Facebook page id, Twitter screen name or Instagram account. */
    private final LocalizedString key;
    /** The configured id, used for the tile picture. */
    private final Long id;
    private final LocalizedString name;
    /** When set, the network is shown as this web page whatever its type. */
    private final LocalizedString url;
    private final int textColor;
    private final int tileBackgroundColor;
    private final String tileIcon;
    private final String icon;
    /** Likes or followers, filled by the widget. */
    private long number;

    public Network(Type type, LocalizedString key, Long id, LocalizedString name, LocalizedString url,
                   int textColor, int tileBackgroundColor, String tileIcon, String icon) {
        this.type = type;
        this.key = key;
        this.id = id;
        this.name = name;
        this.url = url;
        this.textColor = textColor;
        this.tileBackgroundColor = tileBackgroundColor;
        this.tileIcon = tileIcon;
        this.icon = icon;
    }

    /**
     * Reads must follow writeToParcel's order exactly. Add any new field to both, at the same
     * place.
     */
    protected Network(Parcel in) {
        String typeName = in.readString();
        // valueOf, not fromName: writeToParcel wrote type.name(), so the name matches exactly.
        // Null was written for a null type.
        type = typeName != null ? Type.valueOf(typeName) : null;
        key = in.readParcelable(LocalizedString.class.getClassLoader());
        // A presence byte comes before the long, so a null id survives the round trip.
        id = in.readByte() != 0 ? in.readLong() : null;
        name = in.readParcelable(LocalizedString.class.getClassLoader());
        url = in.readParcelable(LocalizedString.class.getClassLoader());
        textColor = in.readInt();
        tileBackgroundColor = in.readInt();
        tileIcon = in.readString();
        icon = in.readString();
        // The count filled by the widget is parcelled too, so it survives recreation.
        number = in.readLong();
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        // Null when no key is configured.
        return key != null ? key.get() : null;
    }

    public Long getUserId() {
        return id;
    }

    public LocalizedString getTitle() {
        return name;
    }

    public LocalizedString getUrl() {
        return url;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTileBackgroundColor() {
        return tileBackgroundColor;
    }

    public String getTileIcon() {
        return tileIcon;
    }

    /**
     * A drawable name or an image URL.
     */
    public String getIcon() {
        return icon;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type != null ? type.name() : null);
        dest.writeParcelable(key, flags);
        // 1 means a long follows and 0 means none. The constructor reads the same flag.
        dest.writeByte((byte) (id != null ? 1 : 0));
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeParcelable(name, flags);
        dest.writeParcelable(url, flags);
        dest.writeInt(textColor);
        dest.writeInt(tileBackgroundColor);
        dest.writeString(tileIcon);
        dest.writeString(icon);
        // Last field. A field added after it must also be read last in the constructor.
        dest.writeLong(number);
    }

    public static final Creator<Network> CREATOR = new Creator<Network>() {
        @Override
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };
}
