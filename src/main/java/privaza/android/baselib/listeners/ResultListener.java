/*
 * One callback that receives a result typed only as Object.
 */
package privaza.android.baselib.listeners;

public interface ResultListener {
    void onResult(Object result);
}
