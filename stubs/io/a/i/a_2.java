// Stands in for RxJava 2's io.reactivex.schedulers.Schedulers under the obfuscated name io.a.i.a_2.
package io.a.i;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    private a_2() {
    }

    /** Schedulers.io(). */
    public static Scheduler b() {
        return Schedulers.io();
    }

    /** Schedulers.newThread(): the callers run blocking requests on it, so each gets its own thread. */
    public static Scheduler c() {
        return Schedulers.newThread();
    }
}
