/*
 * Plain public flags and a token; both flags start false and the token starts as "", and all are
 * changed directly.
 */
package privaza.android.baselib.model;

/**
 * LimeSpot state (AppConfig.limeSpot). isFetching keeps at most one config fetch in flight.
 */
public class LimeSpotModel {
    public boolean enabled;
    public String accessToken = "";
    public boolean isFetching;
}
