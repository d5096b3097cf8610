/*
 * Keeps one lazily created LocalStore per process; getInstance is synchronized, so concurrent
 * first calls still build just one.
 */
package privaza.android.baselib.utils;

/**
 * The library's in-memory store, one per process.
 */
public class LocalStore {
    private static LocalStore instance;

    public static synchronized LocalStore getInstance() {
        if (instance == null) {
            instance = new LocalStore();
        }
        return instance;
    }
}
