// Stands in for RxAndroid's io.reactivex.android.schedulers.AndroidSchedulers under the obfuscated name io.a.a.b.a_2.
package io.a.a.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a_2 {
    private a_2() {
    }

    /** AndroidSchedulers.mainThread(). */
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
