// Stands in for RxJava 2's io.reactivex.Observer under the obfuscated name io.a.h_2.
package io.a;

import io.a.b.b_2;

public interface h_2<T> {
    void onSubscribe(b_2 d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
