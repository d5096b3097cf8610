/*
 * A plain getter and setter holder. currency and myshopify_domain start as "", while
 * imageConfigModel is null until set, so readers of the image settings must allow for null.
 */
package privaza.android.baselib.model;

/**
 * The shop's basic details from the app settings (AppConfig.clientBasicInfo).
 */
public class ClientBasicInfo {
    private ImageConfigModel imageConfigModel;
    /** The shop's currency code, e.g. "USD". */
    private String currency = "";
    private String myshopify_domain = "";

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public void setImageConfigModel(ImageConfigModel imageConfigModel) {
        this.imageConfigModel = imageConfigModel;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Stored as given; nothing checks that it is a currency code.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public void setMyshopify_domain(String myshopify_domain) {
        this.myshopify_domain = myshopify_domain;
    }
}
