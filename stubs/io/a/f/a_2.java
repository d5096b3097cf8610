// Stands in for RxJava 2's io.reactivex.observers.DisposableObserver under the obfuscated name io.a.f.a_2.
package io.a.f;

import io.reactivex.observers.DisposableObserver;

public abstract class a_2<T> extends DisposableObserver<T> {
}
