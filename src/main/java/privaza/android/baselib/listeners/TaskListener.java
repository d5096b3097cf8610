/*
 * A task's two outcomes; OrderTask passes a JSONObject to either.
 */
package privaza.android.baselib.listeners;

public interface TaskListener {
    void onTaskCompleted(Object response);

    void onTaskFailed(Object response);
}
