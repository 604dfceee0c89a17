package fr.zenberel.modules.common;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zenberel.modules.common.language.LanguageHelper;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text in several languages, keyed by ISO 639-1 language code ("fr", "en"...).
 * Not a Map itself: a Map would be parcelled as a plain HashMap and lose its type.
 */
public class LocalizedString implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so the fallback of get() is the first language put.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public LocalizedString() {
    }

    /**
     * This reads back exactly what writeToParcel wrote: a count, then key and value pairs in that
     * order.
     */
    protected LocalizedString(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching the write order.
            values.put(in.readString(), in.readString());
        }
    }

    /**
     * A null language is ignored (text nodes of the configuration have none).
     */
    public void put(String lang, String value) {
        if (lang != null) {
            values.put(lang, value);
        }
    }

    /**
     * @return the value for the current language, else the first non-null value, else null
     */
    public String get() {
        // With {fr: "Bonjour", en: "Hello"}, language en gives "Hello" and language de gives
        // "Bonjour", the first put.
        String value = values.get(LanguageHelper.getLanguageISO2Value());
        if (value != null) {
            return value;
        }
        // A language may be stored with a null value, so null entries are skipped.
        for (String other : values.values()) {
            if (other != null) {
                return other;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size is written first so the reading constructor knows how many pairs follow.
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<LocalizedString> CREATOR = new Creator<LocalizedString>() {
        @Override
        public LocalizedString createFromParcel(Parcel in) {
            return new LocalizedString(in);
        }

        @Override
        public LocalizedString[] newArray(int size) {
            return new LocalizedString[size];
        }
    };
}
