/*
 * Only getters and setters over private fields. The strings start as "", so before loading they
 * read as empty rather than null, while selectedCurrency stays null until it is set.
 */
package privaza.android.baselib.model;

/**
 * The running app's settings (AppConfig.appModel): its identity (app id, key, preview flag, loaded
 * by PlobalFunctions.prepareSession), what the app settings give (menu type, platform, start
 * feature), the customer account setting and the selected currency.
 */
public class AppModel {
    private String app_id = "";
    private String app_key = "";
    /**
     * False until setIs_preview_app is called.
     */
    private boolean is_preview_app;
    /** "3" or "7": which main menu opens. */
    private String menu_type = "";
    /** "" marks the app as unusable (expired). */
    private String platform = "";
    private String start_feature = "";
    /** "" until known; R.string.disabled when customer accounts are disabled. */
    private String customer_account = "";
    /**
     * getSelectedCurrency returns null until setSelectedCurrency runs, so readers must allow for
     * that.
     */
    private CurrencyModel selectedCurrency;

    public String getApp_id() {
        return app_id;
    }

    /**
     * The setters store whatever they are given, null included, so the "" defaults hold only until
     * then.
     */
    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }

    /**
     * Returned as stored; values other than "3" and "7" are not rejected here.
     */
    public String getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public void setStart_feature(String start_feature) {
        this.start_feature = start_feature;
    }

    public String getCustomer_account() {
        return customer_account;
    }

    public void setCustomer_account(String customer_account) {
        this.customer_account = customer_account;
    }

    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }
}
