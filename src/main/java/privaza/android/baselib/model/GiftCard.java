/*
 * Holds only the amount used, set by the constructor yet still writable through the public field.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A gift card applied to a checkout.
 */
public class GiftCard implements Serializable {
    public double amount_used;

    public GiftCard(double amount_used) {
        this.amount_used = amount_used;
    }

    public double getAmountUsed() {
        return amount_used;
    }
}
