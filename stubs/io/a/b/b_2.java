// Stands in for RxJava 2's io.reactivex.disposables.Disposable under the obfuscated name io.a.b.b_2;
// hands on to the real Disposable it wraps.
package io.a.b;

import io.reactivex.disposables.Disposable;

public final class b_2 implements Disposable {
    private final Disposable disposable;

    public b_2(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}
