/*
 * Mutable static fields, so every reader in the process shares the same objects and any writer
 * replaces them for all readers. They start as fresh defaults and exist only for the life of the
 * process.
 */
package privaza.android.baselib.utils;

import java.util.ArrayList;

import privaza.android.baselib.model.AppModel;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LimeSpotModel;

/**
 * The app's settings in memory, shared by every screen.
 */
public class AppConfig {
    public static AppModel appModel = new AppModel();
    /** Non-empty when the app is relaunched from scratch. */
    public static String relaunchData = "";
    public static LimeSpotModel limeSpot = new LimeSpotModel();
    public static ArrayList<IntegrationsModel> integrations = new ArrayList<>();
    public static ClientBasicInfo clientBasicInfo = new ClientBasicInfo();
}
