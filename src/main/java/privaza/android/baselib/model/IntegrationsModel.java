/*
 * Pairs an id with its JSON details, both set only by the constructor; getDetailsObject returns
 * that same object, so edits to it show here.
 */
package privaza.android.baselib.model;

import org.json.JSONObject;

/**
 * One entry of the app's integrations, e.g. id "loginscreen" or "webview" with its details
 * object.
 */
public class IntegrationsModel {
    private String id;
    private JSONObject detailsObject;

    public IntegrationsModel(String id, JSONObject detailsObject) {
        this.id = id;
        this.detailsObject = detailsObject;
    }

    public String getId() {
        return id;
    }

    public JSONObject getDetailsObject() {
        return detailsObject;
    }
}
