// Stands in for RxJava 2's io.reactivex.functions.Consumer under the obfuscated name io.a.d.e_2.
package io.a.d;

public interface e_2<T> {
    void a(T t) throws Exception;
}
