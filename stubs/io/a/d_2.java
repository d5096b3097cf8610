// Stands in for RxJava 2's io.reactivex.Observable under its obfuscated name io.a.d_2; hands on to the real RxJava 2.
package io.a;

import io.a.b.b_2;
import io.a.d.e_2;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public final class d_2<T> {
    private final Observable<T> source;

    private d_2(Observable<T> source) {
        this.source = source;
    }

    /** Observable.create: the source gets an emitter when subscribed. */
    public static <T> d_2<T> a(final f_2<T> source) {
        return new d_2<T>(Observable.create(emitter -> source.a(new f_2.Emitter<T>(emitter))));
    }

    /** observeOn. */
    public d_2<T> a(Scheduler scheduler) {
        return new d_2<T>(source.observeOn(scheduler));
    }

    /** subscribeOn. */
    public d_2<T> b(Scheduler scheduler) {
        return new d_2<T>(source.subscribeOn(scheduler));
    }

    /** doOnNext. */
    public d_2<T> b(final e_2<T> onNext) {
        return new d_2<T>(source.doOnNext(onNext::a));
    }

    /** doOnError. */
    public d_2<T> a(final e_2<Throwable> onError) {
        return new d_2<T>(source.doOnError(onError::a));
    }

    /** subscribe() after b(e_2)/a(e_2): items and errors have been handed to those consumers already. */
    public b_2 b() {
        return new b_2(source.subscribe(item -> { }, error -> { }));
    }

    /** subscribe(Observer). */
    public void a(final h_2<T> observer) {
        source.subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                observer.onSubscribe(new b_2(d));
            }

            @Override
            public void onNext(T t) {
                observer.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }

    /** subscribeWith(DisposableObserver). */
    public io.a.f.a_2<T> a(io.a.f.a_2<T> observer) {
        return source.subscribeWith(observer);
    }
}
