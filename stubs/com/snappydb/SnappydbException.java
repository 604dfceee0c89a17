/*
 * Stand-in for com.snappydb.SnappydbException of snappydb-lib 0.5.2. The real SnappyDB aar loads
 * a native library built only for Android ABIs, so it cannot run on a JVM or under Robolectric.
 * See SnappyDB.java.
 */
package com.snappydb;

/**
 * Checked failure of a DB operation.
 */
public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
