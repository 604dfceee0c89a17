package fr.zenberel.modules.common.cache;

/**
 * Cache strategies understood by ApiCache.makeCall. They are all zero or negative, because a
 * positive maxCache means a maximum cache age in seconds.
 */
public final class CacheStrategy {

    /** Network only; the response is not stored and no cached data is served. */
    public static final int NO_CACHE = 0;

    /** Network only; the response is stored, but no stale data is served on failure. */
    public static final int ASYNC_ONLY = -1;

    /** Cached data while it is fresh according to the server max-age, else the network. */
    public static final int ASYNC_IF_NEEDED = -2;

    /** Any cached data; the network only when there is none. */
    public static final int ASYNC_IF_NO_CACHE = -3;

    /** Cached data first, then the network as well (the callback may fire twice). */
    public static final int CACHE_THEN_ASYNC = -4;

    /**
     * This class is never instantiated; only its constants are used. A positive value such as 3600
     * passed in their place means a cache at most one hour old.
     */
    private CacheStrategy() {
    }
}
