// Stands in for RxJava 2's io.reactivex.ObservableOnSubscribe (and its ObservableEmitter) under the obfuscated name io.a.f_2.
package io.a;

import io.reactivex.ObservableEmitter;

public interface f_2<T> {
    void a(Emitter<T> emitter) throws Exception;

    /** The emitter handed to the source: a(item) is onNext, a(error) is onError. */
    final class Emitter<T> {
        private final ObservableEmitter<T> emitter;

        Emitter(ObservableEmitter<T> emitter) {
            this.emitter = emitter;
        }

        public void a(T item) {
            emitter.onNext(item);
        }

        public void a(Throwable error) {
            emitter.onError(error);
        }
    }
}
