/*
 * Stores values in an on-disk SnappyDB key-value store under the app files directory, wrapping
 * each value with the time it was cached. init must be called before getInstance, which otherwise
 * throws. Reads and writes are synchronized on the single instance. Most failures are logged
 * rather than thrown, and an entry that cannot be read back is deleted so it is not read again.
 */
package fr.zenberel.modules.common.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;

import de.javakaffee.kryoserializers.jodatime.JodaDateTimeSerializer;

import fr.zenberel.modules.common.cache.serializer.JodaLocalDateSerializer;
import fr.zenberel.modules.common.cache.serializer.JodaPeriodTypeSerializer;
import fr.zenberel.modules.common.cache.serializer.NoOpTypeSerializer;
import fr.zenberel.modules.common.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.PeriodType;

/**
 * Manages the Cache
 */
public class CacheManager {

    private static CacheManager instance;

    private DB db;

    private CacheManager(Context context) {
        try {
            File dbDirectory = new File(context.getFilesDir(), "snappydb");
            // Serializers are registered for Joda DateTime, LocalDate and PeriodType and for
            // Bitmap so that values holding them can be stored. If the build throws, db stays null
            // and the failure is only logged; put and del then log a warning, and get returns
            // null.
            this.db = new SnappyDB.Builder(context)
                    .directory(dbDirectory.getPath())
                    .registerSerializers(DateTime.class, new JodaDateTimeSerializer())
                    .registerSerializers(LocalDate.class, new JodaLocalDateSerializer())
                    .registerSerializers(PeriodType.class, new JodaPeriodTypeSerializer())
                    .registerSerializers(Bitmap.class, new NoOpTypeSerializer())
                    .build();
            Logger.info("Database opened");
        } catch (Exception e) {
            Logger.warn("Can't open cache database. No data will be cached", e);
        }
    }

    /**
     * Each call builds a new instance and replaces any earlier one.
     */
    public static void init(Context context) {
        instance = new CacheManager(context);
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CacheManager should be initialized with init(Context context)");
        }
        return instance;
    }

    /**
     * This class is a simple wrapper for the cache
     * @param <E>
     */
    public static class CacheObject<E> implements Serializable {
        /**
         * Holds the value as stored, plus the Date at which put stored it; getCachedDate exposes
         * that timestamp.
         */
        private E data;
        private Date cachedDate;

        public CacheObject() {
        }

        CacheObject(E data, Date cachedDate) {
            this.data = data;
            this.cachedDate = cachedDate;
        }

        Date getCachedDate() {
            return cachedDate;
        }

        E getData() {
            return data;
        }
    }

    public synchronized void closeDb() {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                Logger.warn("Can't close cache database", e);
            }
        }
    }

    public synchronized <T> void put(final String dataKey, T data) {
        try {
            // The stored value is a CacheObject stamped with the current time, so reads must ask
            // for CacheObject rather than T, and putting an existing key overwrites it.
            db.put(dataKey, new CacheObject(data, new Date()));
        } catch (Exception e) {
            Logger.warn("Data with key %s couldn't be put in cache", e, dataKey);
        }
    }

    public synchronized void del(final String dataKey) {
        try {
            db.del(dataKey);
        } catch (Exception e) {
            Logger.warn("Data with key %s couldn't be deleted from cache", e, dataKey);
        }
    }

    private synchronized <T> CacheObject<T> internalGet(final String dataKey) {
        try {
            return (CacheObject<T>) db.getObject(dataKey, CacheObject.class);
        } catch (Throwable e) {
            Logger.warn("Data with key %s couldn't be retrieved from cache. Deleting it", e, dataKey);
            del(dataKey);
            return null;
        }
    }

    /**
     * Returns null both for a missing key and for an entry that fails to load; in the failing case
     * the key is also deleted. The cast to T is unchecked, so a caller that asks for the wrong
     * type fails only where it uses the result.
     */
    public synchronized <T> T get(final String dataKey) {
        try {
            if (db.exists(dataKey)) {
                return (T) db.getObject(dataKey, CacheObject.class).data;
            }
        } catch (Throwable exc) {
            del(dataKey);
        }

        return null;
    }

    public boolean exists(String dataKey) {
        try {
            return db.exists(dataKey);
        } catch (SnappydbException e) {
            Logger.warn("Can't check if there is data for with key %s", e, dataKey);
            return false;
        }
    }

    public void clear() {
        try {
            db.destroy();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }
}
