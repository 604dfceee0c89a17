/*
 * Stand-in for com.snappydb.DB of snappydb-lib 0.5.2. The real SnappyDB aar loads a native
 * library built only for Android ABIs, so it cannot run on a JVM or under Robolectric. Only the
 * members the app calls (CacheManager) are declared; SnappyDB.Builder.build() gives the
 * implementation.
 */
package com.snappydb;

/**
 * Key/value store of objects.
 */
public interface DB {

    void put(String key, Object value) throws SnappydbException;

    /**
     * Throws SnappydbException when the key is absent or the value cannot be read as type.
     */
    <T> T getObject(String key, Class<T> type) throws SnappydbException;

    boolean exists(String key) throws SnappydbException;

    void del(String key) throws SnappydbException;

    void close() throws SnappydbException;

    /**
     * Deletes the whole store.
     */
    void destroy() throws SnappydbException;
}
