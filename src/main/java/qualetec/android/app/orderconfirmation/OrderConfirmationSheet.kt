/*
 * Shows a bottom sheet after a checkout completes, filling an order summary from the Checkout
 * stored in the fragment arguments and from values held by SDKUtility. onCreate gets the shared
 * helpers and onCreateView inflates the binding. onViewCreated then asks for the sheet to open
 * expanded and calls bindCheckout, which fills the price, discount, tax, payment, gift card,
 * shipping, contact and address rows, hides rows with no data, wires the buttons and loads
 * recommendations. The view-order button fetches the full order through the order repository and
 * opens the order details screen with it. The binding and the disposables are shared by all of
 * these methods and are released in onDestroyView, so code that touches the binding may run only
 * while the view exists.
 */
package qualetec.android.app.orderconfirmation

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.core.callback.ApiCallbacks
import ecommerce.plobalapps.shopify.core.config.ShopifyConfig as ShopConfig
import ecommerce.plobalapps.shopify.core.repository.OrderRepository as OrderDetailsHandler
import ecommerce.plobalapps.shopify.sdk.models.Checkout
import ecommerce.plobalapps.shopify.core.model.LineItem
import ecommerce.plobalapps.shopify.core.model.OrderModels.Order

import io.reactivex.disposables.CompositeDisposable

import java.math.BigDecimal
import java.util.ArrayList

import qualetec.android.app.MainMenuTypeSeven
import qualetec.android.app.MainMenuTypeThree
import qualetec.android.app.R
import qualetec.android.app.ViewIds
import qualetec.android.app.activities.ContactUsActivity
import qualetec.android.app.activities.MyOrdersDetailsActivity
import qualetec.android.app.adapters.LineItemAdapter as OrderItemsAdapter
import qualetec.android.app.databinding.FragmentOrderConfirmationBinding
import qualetec.android.app.helpers.OrderDetailsSection

import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.network.CheckNetworkStatus
import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.PlobalFunctions

/**
 * Bottom sheet that summarises a completed checkout. The constructor puts the checkout in the
 * fragment arguments, so a sheet that the fragment manager recreates has it too.
 */
class OrderConfirmationSheet() : BottomSheetDialogFragment() {

    /**
     * Used when the sheet is opened in code. The fragment manager calls the no-argument
     * constructor on recreation, so all state must travel in the arguments bundle under the key
     * that the checkout getter reads.
     */
    constructor(checkout: Checkout) : this() {
        arguments = Bundle().apply { putSerializable("checkout", checkout) }
    }

    /**
     * Read from the arguments on every access instead of being cached in a field. requireArguments
     * throws IllegalStateException if the sheet was built with the no-argument constructor and
     * never given arguments, and the cast fails if the stored value is not a Checkout.
     */
    private val checkout: Checkout
        get() = requireArguments().getSerializable("checkout") as Checkout

    /**
     * Non-null only from onCreateView until onDestroyView. Every method below dereferences it with
     * !!, so they may only run while the view exists.
     */
    private var binding: FragmentOrderConfirmationBinding? = null

    /**
     * Filled in onCreate. The !! uses in the binding methods depend on onCreate having run first,
     * which the fragment lifecycle ensures before onViewCreated.
     */
    private var plobalFunctions: PlobalFunctions? = null
    private var sdkUtility: SDKUtility? = null

    private var cardEnd: String? = null
    private var email: String? = null
    private var billingAddress: AddressModel? = null
    private var orderId: String? = null
    private var orderPlaced = false
    private var orderNumber: String? = null
    private var eventLogger: PAEventLogger? = null
    private var amount = 0f
    private var paymentOptions: PaymentOptionsModel? = null

    /**
     * Holds the disposables handed to the recommendations section, so they can be cleared together
     * with the view.
     */
    private var disposables: CompositeDisposable? = null

    private lateinit var preferences: SharedPreferences

    lateinit var orderItem: Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        plobalFunctions = PlobalFunctions.getInstance(requireActivity().applicationContext)
        sdkUtility = SDKUtility.getInstance(requireActivity())
        eventLogger = PAEventLogger.getInstance(requireActivity().applicationContext)
        disposables = CompositeDisposable()
        // The preferences file is named after the package and opened in private mode, so only this
        // app can read it.
        preferences = requireActivity().getSharedPreferences(
            requireActivity().packageName, Context.MODE_PRIVATE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment attaches the returned root itself.
        binding = FragmentOrderConfirmationBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered here, before onStart shows the dialog, so it runs on the first show and the
        // sheet opens fully expanded instead of at its collapsed peek height.
        dialog?.setOnShowListener {
            expandBottomSheet(it)
        }

        // bindCheckout reads from this one Checkout object. The view-order handler reads the
        // getter again later for the order id.
        bindCheckout(checkout)
        bindHistoryToggle()
    }

    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        // design_bottom_sheet is the container that dialog wraps the content in, and the !! below
        // throws if it is not found.
        val bottomSheet = (dialogInterface as BottomSheetDialog)
            .findViewById<View>(R.id.design_bottom_sheet)
        BottomSheetBehavior
            .from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Fills the summary in a fixed order in which later steps may overwrite earlier ones. The gift
     * card step replaces the total and card amount written by the payment step, and the last
     * order-total assignment replaces the subtotal written first. Rows with nothing to show are
     * set to GONE rather than left blank.
     */
    private fun bindCheckout(cObj: Checkout) {
        binding!!.layoutOrderSummary.visibility = View.VISIBLE

        // Used only by the contact step, to check whether a customer is logged in.
        val utility = Utility.getInstance(context)

        binding!!.txtSubtotal.text = plobalFunctions!!.getFormattedPrice(cObj.subtotalPrice.toString())

        // A locally stored discount wins over one from the web, and with neither the discount row
        // is hidden. The amount is shown after "- ", so a discount of 5.00 appears as "- "
        // followed by its formatted price.
        if (sdkUtility!!.getLocalDiscount() != null) {
            binding!!.txtDiscount.text =
                "- ${plobalFunctions!!.getFormattedPrice(sdkUtility!!.getLocalDiscount().amount.toString())}"
        } else if (sdkUtility!!.getDiscounfFromWeb() != null) {
            binding!!.txtDiscount.text =
                "- ${plobalFunctions!!.getFormattedPrice(sdkUtility!!.getDiscounfFromWeb().amount.toString())}"
        } else {
            binding!!.layoutDiscount.visibility = View.GONE
        }

        // Both fields get the subtotal here. txtOrderTotal is overwritten near the end of this
        // method with the currency and the total price.
        binding!!.txtOrderTotal.text = plobalFunctions!!.getFormattedPrice(cObj.subtotalPrice.toString())
        binding!!.txtItemsTotal.text = plobalFunctions!!.getFormattedPrice(cObj.subtotalPrice.toString())

        // Tax is shown only when it is not already included in prices and toInt of totalTax is
        // above zero. toInt drops the fraction, so a tax of 0.80 gives 0 and hides the row, while
        // 1.20 shows it.
        if (!cObj.taxesIncluded) {
            if (cObj.totalTax.toInt() > 0) {
                binding!!.txtTax.text = plobalFunctions!!.getFormattedPrice("${cObj.totalTax}")
            } else {
                binding!!.layoutTax.visibility = View.GONE
            }
        } else {
            binding!!.layoutTax.visibility = View.GONE
        }

        // This total is the gift card step's starting value, and that step replaces it when any
        // card is applied.
        binding!!.txtTotal.text = plobalFunctions!!.getFormattedPrice(cObj.totalPrice.toString())

        // The card source is chosen in order: the cardEnd field, then the value stored in
        // SDKUtility. With neither, the whole payment block is hidden.
        if (!cardEnd.isNullOrEmpty()) {
            if (cardEnd == "1") cardEnd = "111111111111111$cardEnd"
            binding!!.txtCardEnding.text = "ending with ${plobalFunctions!!.maskCardNumber(cardEnd)}"
            binding!!.txtCardAmount.text = "-${plobalFunctions!!.getFormattedPrice(cObj.totalPrice.toString())}"
        } else if (sdkUtility!!.getCardEnd() != null && sdkUtility!!.getCardEnd().isNotEmpty()) {
            cardEnd =
                "fdfdfdfdfdfd${sdkUtility!!.getCardEnd()}".let { plobalFunctions!!.maskCardNumber(it) }
            binding!!.txtCardEnding.text = "ending with ${plobalFunctions!!.maskCardNumber(cardEnd)}"
            binding!!.txtCardAmount.text = "-${plobalFunctions!!.getFormattedPrice("${cObj.totalPrice}")}"
        } else {
            binding!!.layoutPayment.visibility = View.GONE
            binding!!.txtCardEnding.visibility = View.GONE
            binding!!.txtPaymentTitle.visibility = View.GONE
            binding!!.txtCardAmount.visibility = View.GONE
        }

        // Each applied gift card with a non-zero amountUsed adds a row and lowers the running
        // balance, which then replaces both the total and the card amount. Example: a total of
        // 50.00 with cards using 20.00 and 10.00 leaves 20.00, shown as the total and as "-20.00"
        // against the card.
        if (cObj.appliedGiftCards.size > 0) {
            // BigDecimal subtraction keeps the amounts exact, with no floating-point rounding.
            var runningBalance = cObj.totalPrice
            for (i in 0..cObj.appliedGiftCards.size - 1) {
                val giftView = layoutInflater.inflate(R.layout.layout_gift_card, null)
                // Only an amountUsed whose string is exactly "0.0" is skipped. Its view is
                // inflated but never added to the layout.
                if (cObj.appliedGiftCards[i].amountUsed.toString() != "0.0") {
                    binding!!.layoutGiftCards.addView(giftView)
                    runningBalance = runningBalance.subtract(
                        BigDecimal(cObj.appliedGiftCards[i].amountUsed.toString())
                    )
                    giftView.findViewById<TextView>(ViewIds.ViewIdConstants.giftCardAmount).text =
                        "-${plobalFunctions!!.getFormattedPrice(cObj.appliedGiftCards[i].amountUsed.toString())}"
                }
            }
            binding!!.txtTotal.text = plobalFunctions!!.getFormattedPrice(runningBalance.toString())
            binding!!.txtCardAmount.text = "-${plobalFunctions!!.getFormattedPrice(runningBalance.toString())}"
        }

        // The checkout's own shipping line is preferred, and the rate stored in SDKUtility is used
        // only when the checkout has none. In both branches only the first shipping discount
        // allocation is subtracted.
        if (cObj.shippingLine != null) {
            binding!!.layoutShipping.visibility = View.VISIBLE
            binding!!.txtShippingMethod.text = cObj.shippingLine!!.title
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                val shipping = cObj.shippingLine!!.price
                    .subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))
                // Example: a price of 12.00 with a 12.00 allocation leaves 0, so this branch hides
                // the shipping row. The stored-rate branch below shows "Free" for the same result.
                if (shipping.toInt() > 0) {
                    binding!!.txtShippingPrice.text = plobalFunctions!!.getFormattedPrice("$shipping")
                } else {
                    binding!!.layoutShipping.visibility = View.GONE
                }
            } else {
                if (cObj.shippingLine!!.price.toInt() > 0) {
                    binding!!.txtShippingPrice.text =
                        plobalFunctions!!.getFormattedPrice("${cObj.shippingLine!!.price}")
                } else {
                    binding!!.layoutShipping.visibility = View.GONE
                }
            }
        } else if (sdkUtility!!.getShippingRate() != null && sdkUtility!!.getShippingRate() != "") {
            // The stored rate is a string parsed with BigDecimal, which throws
            // NumberFormatException for text that is not a number. The check above has already
            // excluded null and the empty string.
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                val shipping = BigDecimal(sdkUtility!!.getShippingRate())
                    .subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))
                if (shipping.toInt() > 0) {
                    binding!!.txtShippingPrice.text = plobalFunctions!!.getFormattedPrice("$shipping")
                } else {
                    binding!!.txtShippingPrice.text = "Free"
                }
            } else {
                // Without an allocation the stored rate is formatted and shown as it is, including
                // a zero rate.
                binding!!.txtShippingPrice.text =
                    plobalFunctions!!.getFormattedPrice(sdkUtility!!.getShippingRate().toString())
            }
            binding!!.txtShippingMethod.text = sdkUtility!!.getShippingMethod().toString()
        } else {
            binding!!.layoutShipping.visibility = View.GONE
        }

        // The contact source is chosen in order: the email field, then the logged-in customer,
        // then guest data. The email prompt is hidden when the email field or a guest email is
        // shown.
        if (!email.isNullOrEmpty()) {
            binding!!.txtEmail.text = email
            binding!!.layoutEmailPrompt.visibility = View.GONE
        } else if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            // The logged-in branch also greets the customer by first and last name.
            binding!!.txtEmail.text = SDKUtility.getCustomer().email
            binding!!.txtThankYou.text =
                "Thank you ${SDKUtility.getCustomer().firstName} ${SDKUtility.getCustomer().lastName}!"
        } else {
            // For guests the greeting uses the name on the checkout's shipping address, when there
            // is one.
            if (cObj.shippingAddress != null) binding!!.txtThankYou.text =
                "Thank you ${cObj.shippingAddress.firstName} ${cObj.shippingAddress.lastName}!"
            if (sdkUtility!!.getGuestEmail() != null && sdkUtility!!.getGuestEmail() != "") {
                binding!!.txtEmail.text = sdkUtility!!.getGuestEmail()
                // The stored guest email is cleared once shown, so a later confirmation does not
                // show this one.
                sdkUtility!!.setGuestEmail("")
                binding!!.layoutEmailPrompt.visibility = View.GONE
            }
        }

        // The address stored in SDKUtility wins over the checkout's. With neither, the text keeps
        // whatever the layout holds. The parts are joined with commas, giving a line such as
        // "First Last,1 Main St,Town,State, Country, 12345".
        if (sdkUtility!!.getShippingAddress() != null) {
            binding!!.txtShippingAddress.text = sdkUtility!!.getShippingAddress().firstName +
                    " " + sdkUtility!!.getShippingAddress().lastName +
                    "," + sdkUtility!!.getShippingAddress().address1 +
                    "," + sdkUtility!!.getShippingAddress().city +
                    "," + sdkUtility!!.getShippingAddress().province +
                    ", " + sdkUtility!!.getShippingAddress().country +
                    ", " + sdkUtility!!.getShippingAddress().zip
        } else if (cObj.shippingAddress != null) {
            binding!!.txtShippingAddress.text = cObj.shippingAddress.firstName +
                    " " + cObj.shippingAddress.lastName +
                    "," + cObj.shippingAddress.address1 +
                    "," + cObj.shippingAddress.city +
                    "," + cObj.shippingAddress.province +
                    ", " + cObj.shippingAddress.country +
                    ", " + cObj.shippingAddress.zip
        }

        // The summary is labelled with the order's name, not its id.
        binding!!.txtOrderNumber.text = "Order ${cObj.order.name}"

        // Billing comes from the billingAddress field first, then from SDKUtility. An address
        // whose address1 is empty counts as absent and hides both the title and the text.
        if (billingAddress != null) {
            if (billingAddress!!.getAddress1().isEmpty()) {
                binding!!.txtBillingTitle.visibility = View.GONE
                binding!!.txtBillingAddress.visibility = View.GONE
            } else {
                binding!!.txtBillingTitle.visibility = View.VISIBLE
                binding!!.txtBillingAddress.visibility = View.VISIBLE
                binding!!.txtBillingAddress.text =
                    billingAddress!!.first_name + " " +
                            billingAddress!!.last_name + ", " +
                            billingAddress!!.address1 + ", " +
                            billingAddress!!.city + ", " +
                            billingAddress!!.state + ", " +
                            billingAddress!!.country + ", " +
                            billingAddress!!.pincode
            }
        } else if (sdkUtility!!.getBillingAddress() != null &&
            sdkUtility!!.getBillingAddress().getAddress1().isNotEmpty()
        ) {
            binding!!.txtBillingTitle.visibility = View.VISIBLE
            binding!!.txtBillingAddress.visibility = View.VISIBLE
            binding!!.txtBillingAddress.text =
                sdkUtility!!.getBillingAddress().getFirstName().trim() +
                        " ${sdkUtility!!.getBillingAddress().getLastName()}" +
                        ", ${sdkUtility!!.getBillingAddress().getAddress1()}" +
                        ", ${sdkUtility!!.getBillingAddress().getCity()}" +
                        ", ${sdkUtility!!.getBillingAddress().getProvince()}" +
                        ", ${sdkUtility!!.getBillingAddress().getCountry()}" +
                        ", , ${sdkUtility!!.getBillingAddress().getZip()}"
        } else {
            binding!!.txtBillingTitle.visibility = View.GONE
            binding!!.txtBillingAddress.visibility = View.GONE
        }

        // The cast requires lineItems to be an ArrayList at runtime; any other list type throws
        // ClassCastException.
        val orderItems = (cObj.lineItems as ArrayList<LineItem>)
        showOrderItems(orderItems, cObj.currency)

        // The currency and the raw totalPrice are joined with no formatting, so "USD" and 42.50
        // give "USD42.50".
        binding!!.txtOrderTotal.text = cObj.currency + "" + cObj.totalPrice

        // Dismisses the sheet, then opens the main menu. MainMenuTypeSeven is used when the
        // configured menu type is "7", compared ignoring case; otherwise MainMenuTypeThree is
        // used.
        binding!!.btnContinueShopping.setOnClickListener {
            dismiss()

            val intent = Intent(requireActivity(), MainMenuTypeThree::class.java)
            startActivity(
                if (!TextUtils.isEmpty(AppConfig.appModel.getMenu_type()) &&
                    AppConfig.appModel.getMenu_type().equals("7", true)
                ) {
                    Intent(requireActivity(), MainMenuTypeSeven::class.java)
                } else {
                    intent
                }
            )

            // Applies the slide transition to the screen that was just started.
            requireActivity().overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        }

        // These three views are looked up by ViewIds ids on the whole fragment view, not through
        // the binding. requireView throws if the view no longer exists.
        requireView()
            .findViewById<TextView>(ViewIds.ViewIdConstants.contactUs)
            .setOnClickListener {
                val contactIntent = Intent(activity, ContactUsActivity::class.java)
                startActivity(contactIntent)
                requireActivity().overridePendingTransition(
                    R.anim.shopify_right_in,
                    R.anim.shopify_left_out
                )
            }

        // The empty listener makes the view clickable, so taps on it are consumed and do nothing.
        requireView()
            .findViewById<TextView>(ViewIds.ViewIdConstants.noActionText)
            .setOnClickListener { }

        requireView()
            .findViewById<Button>(ViewIds.ViewIdConstants.btnViewOrder)
            .setOnClickListener {
                // Fetching the order needs the network. Without it a toast asks the user to check
                // the connection and no request is made.
                val networkHelper =
                    CheckNetworkStatus.getInstanceCheckNetworkStatus(requireActivity().applicationContext)
                // The order id is copied into orderId here because loadOrderDetails reads it
                // with !!.
                if (networkHelper.isNetworkAvailable()) {
                    orderId = checkout.order.id.toString()
                    loadOrderDetails()
                } else {
                    showToast(getString(R.string.check_internet))
                }
            }

        // Runs last, after every row is bound.
        showRecommendations(cObj)
    }

    /**
     * Each tap flips the history section between shown and hidden, and keeps the label and arrow
     * icon in step with the new state.
     */
    private fun bindHistoryToggle() {
        binding!!.imgHistoryToggle.setOnClickListener {
            if (binding!!.layoutOrderHistory.visibility == View.VISIBLE) {
                binding!!.layoutOrderHistory.visibility = View.GONE
                binding!!.txtHistoryToggle.text = getString(R.string.show_oder_history)
                binding!!.imgHistoryToggle.setImageResource(R.drawable.ic_path_arrow_dwn)
            } else {
                binding!!.txtHistoryToggle.text = getString(R.string.hide_oder_history)
                binding!!.imgHistoryToggle.setImageResource(R.drawable.ic_patharr_up)
                binding!!.layoutOrderHistory.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the items in a horizontal list. Each call replaces both the layout manager and the
     * adapter, so only the list passed last is shown.
     */
    fun showOrderItems(
        orderItemList: ArrayList<LineItem>,
        currency: String
    ) {
        binding!!.rvOrderItems.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        val adapter = OrderItemsAdapter(
            orderItemList,
            requireContext(),
            currency
        )
        binding!!.rvOrderItems.adapter = adapter
    }

    /**
     * Needs orderId set first, as the view-order click does. On success the order opens in the
     * details screen. On failure only a payment-failure analytics event is sent, with amount and
     * paymentOptions, and no message is shown.
     */
    private fun loadOrderDetails() {
        val handler = OrderDetailsHandler(
            ShopConfig.getInstance(),
            SDKUtility.graphClient(),
            requireActivity(),
            getString(R.string.tag_analytics_checkout)
        )
        handler.getOrderDetails(orderId!!, object : ApiCallbacks.ResponseCallback<Any?> {
            override fun onResponse(response: Any?) {
                handleOrder(response as Order)
            }

            override fun onError(throwable: Throwable) {
                try {
                    // Any exception from the logger is caught and printed, so a failed analytics
                    // call does not crash the sheet.
                    eventLogger!!.sendPaymentFailAnalytics(
                        requireActivity().applicationContext,
                        amount.toString(),
                        paymentOptions
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // If the response arrives after the sheet is detached, requireActivity throws
            // IllegalStateException, and the catch below turns that into a printed stack trace
            // instead of a crash.
            private fun handleOrder(order: Order) {
                try {
                    orderPlaced = true
                    this@OrderConfirmationSheet.orderItem = order
                    orderNumber = order.orderNumber

                    val orderIntent = Intent(
                        requireActivity(),
                        MyOrdersDetailsActivity::class.java
                    )
                    // The order travels as an intent extra, so Order must be a type that putExtra
                    // accepts, such as Serializable or Parcelable.
                    orderIntent.putExtra("extra_details", this@OrderConfirmationSheet.orderItem)
                    orderIntent.putExtra(
                        "source_screen",
                        requireContext().getString(R.string.order_confirmation_screen)
                    )
                    startActivity(orderIntent)
                    requireActivity().overridePendingTransition(
                        R.anim.shopify_right_in,
                        R.anim.shopify_left_out
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
    }

    private fun showRecommendations(checkout: Checkout) {
        val productId = checkout.lineItems[0].productId.let {
            if (it.contains("gid://shopify/Product/")) {
                it.replace("gid://shopify/Product/", "")
            } else {
                it
            }
        }
        // The section renders into lnrRecommendation and receives the shared disposables, which
        // onDestroyView clears.
        OrderDetailsSection(
            requireContext(),
            "checkout_complete_page",
            plobalFunctions,
            binding!!.lnrRecommendation,
            layoutInflater,
            productId,
            disposables!!
        ).render()
    }

    private fun showToast(message: String) {
        // Builds the toast from toast_layout instead of Toast.makeText and puts the message in
        // tvMessage.
        val toast = Toast(requireActivity())
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.toast_layout, null)
        view.findViewById<TextView>(R.id.tvMessage).text = message
        toast.view = view
        toast.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the views. After this point, any binding!! throws until
        // onCreateView runs again. Subscriptions that would fill them stop too.
        binding = null
        // clear, unlike dispose, leaves the container usable, so a view created again for this
        // same instance can add new disposables.
        disposables?.clear()
    }
}
