/*
 * Holds direct references to the order-confirmation layout's views so code can reach them without
 * repeated lookups. inflate builds the tree from fragment_order_confirmation, can add it to the
 * given parent, and hands it to bind, which runs the constructor. There each field is looked up
 * once by its id under the root. All fields are final and set only in the constructor, so a
 * binding always describes the one view tree it was built from.
 */
package qualetec.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import qualetec.android.app.R;

/**
 * Binding for layout/fragment_order_confirmation.xml, as the data-binding tool writes it: one field
 * for every view with an id.
 */
public class FragmentOrderConfirmationBinding extends ViewDataBinding {
    /**
     * Each field's type is the class the constructor's findViewById result is cast to, so an id
     * whose view has another class fails when the binding is built.
     */
    @NonNull
    public final TextView viewClickBlocker;
    @NonNull
    public final LinearLayout lnrOrderSummary;
    @NonNull
    public final TextView tvThankYou;
    @NonNull
    public final TextView tvOrderNumber;
    @NonNull
    public final TextView tvEmail;
    @NonNull
    public final TextView tvOrderPrice;
    @NonNull
    public final TextView tvOrderHistoryToggle;
    @NonNull
    public final ImageView imgOrderHistoryArrow;
    @NonNull
    public final LinearLayout lnrOrderHistory;
    /**
     * Nothing here attaches an adapter or layout manager to this RecyclerView or to rvOrderItems;
     * they show no rows until a caller does.
     */
    @NonNull
    public final RecyclerView rvLineItems;
    @NonNull
    public final TextView tvItemsTotal;
    @NonNull
    public final LinearLayout lnrDiscount;
    @NonNull
    public final TextView tvDiscount;
    @NonNull
    public final TextView tvSubtotal;
    @NonNull
    public final LinearLayout lnrTax;
    @NonNull
    public final TextView tvTax;
    @NonNull
    public final LinearLayout lnrShipping;
    @NonNull
    public final TextView tvShippingMethodLabel;
    @NonNull
    public final TextView tvShippingMethod;
    @NonNull
    public final TextView tvShippingPrice;
    @NonNull
    public final TextView tvTotal;
    @NonNull
    public final TextView tvPaymentLabel;
    @NonNull
    public final TextView tvPaidWith;
    /**
     * tvCardEnding and tvCardAmount are plain TextViews; any masking, e.g. with
     * PlobalFunctions.cardStringStarts, is up to the code that fills them.
     */
    @NonNull
    public final TextView tvCardEnding;
    @NonNull
    public final TextView tvCardAmount;
    @NonNull
    public final LinearLayout lnrGiftCards;
    @NonNull
    public final TextView tvShippingAddressLabel;
    @NonNull
    public final TextView tvShippingAddress;
    @NonNull
    public final TextView tvBillingAddress;
    @NonNull
    public final LinearLayout layoutOrderSummary;
    @NonNull
    public final TextView txtThankYou;
    @NonNull
    public final TextView txtOrderNumber;
    @NonNull
    public final TextView txtEmail;
    @NonNull
    public final TextView txtOrderTotal;
    @NonNull
    public final TextView txtHistoryToggle;
    @NonNull
    public final ImageView imgHistoryToggle;
    @NonNull
    public final LinearLayout layoutOrderHistory;
    @NonNull
    public final RecyclerView rvOrderItems;
    @NonNull
    public final TextView txtItemsTotal;
    @NonNull
    public final LinearLayout layoutDiscount;
    @NonNull
    public final TextView txtDiscount;
    @NonNull
    public final TextView txtSubtotal;
    @NonNull
    public final LinearLayout layoutTax;
    @NonNull
    public final TextView txtTax;
    @NonNull
    public final LinearLayout layoutShipping;
    @NonNull
    public final TextView txtShippingMethod;
    @NonNull
    public final TextView txtShippingPrice;
    @NonNull
    public final TextView txtTotal;
    @NonNull
    public final LinearLayout layoutPayment;
    @NonNull
    public final TextView txtPaymentTitle;
    @NonNull
    public final TextView txtCardEnding;
    @NonNull
    public final TextView txtCardAmount;
    @NonNull
    public final LinearLayout layoutGiftCards;
    @NonNull
    public final TextView txtShippingAddress;
    @NonNull
    public final TextView txtBillingTitle;
    @NonNull
    public final TextView txtBillingAddress;
    /**
     * layoutEmailPrompt is the last layout_ field; the two buttons, tvContactUs and
     * lnrRecommendation below it have no counterpart in that group.
     */
    @NonNull
    public final LinearLayout layoutEmailPrompt;
    /**
     * Buttons are exposed without listeners; click handling is set by whoever holds the binding.
     */
    @NonNull
    public final Button btnViewOrder;
    @NonNull
    public final Button btnContinueShopping;
    @NonNull
    public final TextView tvContactUs;
    @NonNull
    public final LinearLayout lnrRecommendation;

    /**
     * Protected, so callers outside the class and its subclasses get a binding through inflate or
     * bind.
     */
    protected FragmentOrderConfirmationBinding(@NonNull View root) {
        // Hands the root to ViewDataBinding. Every lookup below searches only this view and its
        // descendants.
        super(root);
        // Each field is found once here; later reads are plain field accesses with no further tree
        // search.
        this.viewClickBlocker = root.findViewById(R.id.view_click_blocker);
        this.lnrOrderSummary = root.findViewById(R.id.lnr_order_summary);
        this.tvThankYou = root.findViewById(R.id.tv_thank_you);
        this.tvOrderNumber = root.findViewById(R.id.tv_order_number);
        this.tvEmail = root.findViewById(R.id.tv_email);
        this.tvOrderPrice = root.findViewById(R.id.tv_order_price);
        this.tvOrderHistoryToggle = root.findViewById(R.id.tv_order_history_toggle);
        this.imgOrderHistoryArrow = root.findViewById(R.id.img_order_history_arrow);
        this.lnrOrderHistory = root.findViewById(R.id.lnr_order_history);
        this.rvLineItems = root.findViewById(R.id.rv_line_items);
        this.tvItemsTotal = root.findViewById(R.id.tv_items_total);
        this.lnrDiscount = root.findViewById(R.id.lnr_discount);
        this.tvDiscount = root.findViewById(R.id.tv_discount);
        this.tvSubtotal = root.findViewById(R.id.tv_subtotal);
        this.lnrTax = root.findViewById(R.id.lnr_tax);
        this.tvTax = root.findViewById(R.id.tv_tax);
        this.lnrShipping = root.findViewById(R.id.lnr_shipping);
        this.tvShippingMethodLabel = root.findViewById(R.id.tv_shipping_method_label);
        this.tvShippingMethod = root.findViewById(R.id.tv_shipping_method);
        this.tvShippingPrice = root.findViewById(R.id.tv_shipping_price);
        this.tvTotal = root.findViewById(R.id.tv_total);
        this.tvPaymentLabel = root.findViewById(R.id.tv_payment_label);
        this.tvPaidWith = root.findViewById(R.id.tv_paid_with);
        this.tvCardEnding = root.findViewById(R.id.tv_card_ending);
        this.tvCardAmount = root.findViewById(R.id.tv_card_amount);
        this.lnrGiftCards = root.findViewById(R.id.lnr_gift_cards);
        this.tvShippingAddressLabel = root.findViewById(R.id.tv_shipping_address_label);
        this.tvShippingAddress = root.findViewById(R.id.tv_shipping_address);
        this.tvBillingAddress = root.findViewById(R.id.tv_billing_address);
        // From here a second group of fields reads a separate set of ids (layout_, txt_, img_ and
        // rv_order_items) from the same root, next to the lnr_ and tv_ group above.
        this.layoutOrderSummary = root.findViewById(R.id.layout_order_summary);
        this.txtThankYou = root.findViewById(R.id.txt_thank_you);
        this.txtOrderNumber = root.findViewById(R.id.txt_order_number);
        this.txtEmail = root.findViewById(R.id.txt_email);
        this.txtOrderTotal = root.findViewById(R.id.txt_order_total);
        this.txtHistoryToggle = root.findViewById(R.id.txt_history_toggle);
        this.imgHistoryToggle = root.findViewById(R.id.img_history_toggle);
        this.layoutOrderHistory = root.findViewById(R.id.layout_order_history);
        this.rvOrderItems = root.findViewById(R.id.rv_order_items);
        this.txtItemsTotal = root.findViewById(R.id.txt_items_total);
        this.layoutDiscount = root.findViewById(R.id.layout_discount);
        this.txtDiscount = root.findViewById(R.id.txt_discount);
        this.txtSubtotal = root.findViewById(R.id.txt_subtotal);
        this.layoutTax = root.findViewById(R.id.layout_tax);
        this.txtTax = root.findViewById(R.id.txt_tax);
        this.layoutShipping = root.findViewById(R.id.layout_shipping);
        this.txtShippingMethod = root.findViewById(R.id.txt_shipping_method);
        this.txtShippingPrice = root.findViewById(R.id.txt_shipping_price);
        this.txtTotal = root.findViewById(R.id.txt_total);
        this.layoutPayment = root.findViewById(R.id.layout_payment);
        this.txtPaymentTitle = root.findViewById(R.id.txt_payment_title);
        this.txtCardEnding = root.findViewById(R.id.txt_card_ending);
        this.txtCardAmount = root.findViewById(R.id.txt_card_amount);
        this.layoutGiftCards = root.findViewById(R.id.layout_gift_cards);
        this.txtShippingAddress = root.findViewById(R.id.txt_shipping_address);
        this.txtBillingTitle = root.findViewById(R.id.txt_billing_title);
        this.txtBillingAddress = root.findViewById(R.id.txt_billing_address);
        this.layoutEmailPrompt = root.findViewById(R.id.layout_email_prompt);
        // btn_view_order and tv_contact_us are also the ids that ViewIds.ViewIdConstants names
        // btnViewOrder and contactUs.
        this.btnViewOrder = root.findViewById(R.id.btn_view_order);
        this.btnContinueShopping = root.findViewById(R.id.btn_continue_shopping);
        this.tvContactUs = root.findViewById(R.id.tv_contact_us);
        this.lnrRecommendation = root.findViewById(R.id.lnr_recommendation);
    }

    /**
     * Always returns a new binding, built from a freshly inflated view.
     */
    @NonNull
    public static FragmentOrderConfirmationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates with attachToRoot false even when attaching, so the layout's own root view is
        // what comes back and gets bound, while root still supplies its layout params.
        View view = inflater.inflate(R.layout.fragment_order_confirmation, root, false);
        if (attachToRoot) {
            // Adding the view by hand has the same effect as inflating attached, but view still
            // points at the inflated layout rather than at the parent.
            root.addView(view);
        }
        // Both entry points end in bind, so a binding from inflate and one from an existing view
        // are built the same way.
        return bind(view);
    }

    @NonNull
    public static FragmentOrderConfirmationBinding bind(@NonNull View view) {
        // A new binding per call: binding the same view twice gives two objects that hold the same
        // views.
        return new FragmentOrderConfirmationBinding(view);
    }
}
