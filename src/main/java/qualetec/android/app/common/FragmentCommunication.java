/*
 * MainActivityContainer implements this and keeps only the latest page and action reported.
 */
package qualetec.android.app.common;

/** Lets a fragment report a status (page, action) to its host activity. */
public interface FragmentCommunication {
    void notifyStatus(String page, String action);
}
