/*
 * Shows the order confirmation screen after checkout. It reads the arguments from the checkout
 * flow and then starts two lookups. The first finds the placed order, by order id through the
 * repository or otherwise through an OrderTask, then sends payment analytics and refreshes config.
 * The second, another OrderTask, decides whether payment succeeded and fills the summary views
 * from the SDK checkout. paymentSuccess, orderNumber and orderId are written by several of these
 * callbacks, so each callback sees whatever the earlier ones left. The summary reads many values
 * held on the SDKUtility singleton and in the companion gift card and discount lists, and
 * onDestroy disposes subscriptions and clears those shared caches.
 */
package qualetec.android.app.orderconfirmation

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.config.ConfigRequest
import ecommerce.plobalapps.shopify.core.config.ShopifyConfig as ApiProvider
import ecommerce.plobalapps.shopify.core.callback.ApiCallbacks
import ecommerce.plobalapps.shopify.core.repository.OrderRepository as OrderFetcher
import ecommerce.plobalapps.shopify.sdk.models.CartUtils
import ecommerce.plobalapps.shopify.sdk.models.Checkout
import ecommerce.plobalapps.shopify.core.model.OrderModels.Order
import ecommerce.plobalapps.shopify.core.model.LineItem
import ecommerce.plobalapps.shopify.tasks.OrderTask
import java.math.BigDecimal
import qualetec.android.app.MainMenuTypeSeven
import qualetec.android.app.MainMenuTypeThree
import qualetec.android.app.R
import qualetec.android.app.ViewIds
import qualetec.android.app.activities.ContactUsActivity
import qualetec.android.app.activities.MyOrdersDetailsActivity
import qualetec.android.app.adapters.LineItemAdapter
import qualetec.android.app.helpers.AppConfigHelper
import privaza.android.baselib.utils.AppLog
import qualetec.android.app.common.FragmentCommunication
import qualetec.android.app.helpers.OrderDetailsSection
import qualetec.android.app.databinding.FragmentOrderConfirmationBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.listeners.TaskListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.CartHelper
import privaza.android.baselib.utils.LocalStore

/**
 * Every summary value comes from arguments, preferences, the SDKUtility singleton or the companion
 * lists; nothing is restored from savedInstanceState.
 */
class OrderConfirmationFragment : BaseFragment() {

    /**
     * Prepended to the AppLog messages written when the OrderTask title is matched.
     */
    private val tagPrefix = "SuccessFailPg-"
    /**
     * Set to true by the failure callbacks of the order lookups.
     */
    private var hasError: Boolean = false
    /**
     * Created in onCreateView, handed to OrderDetailsSection for the recommendation block and
     * disposed in onDestroy.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Shared by every instance of this fragment. bindOrderSummary reads giftCards for the gift
     * card rows and discountAllocations for the discount total, and clearCheckoutCache empties
     * both when the screen is destroyed.
     */
    companion object {
        var giftCards = ArrayList<GiftCard>()
        val discountAllocations = ArrayList<Checkout.DiscountAllocation>()
    }


    /**
     * These flags are read from the arguments in onCreateView and keep their false defaults when a
     * key is absent.
     */
    private var isWebCheckout: Boolean = false
    private var isFromNativeCheckout: Boolean = false
    private var isShopifyCurrency: Boolean = false
    private var communication: FragmentCommunication? = null
    private var binding: FragmentOrderConfirmationBinding? = null
    /**
     * Assigned in onCreateView. Every later use dereferences it with !!, so the lookups and the
     * summary binding depend on onCreateView having run first.
     */
    var sdkUtility: SDKUtility? = null
        private set

    /**
     * Decides whether success or failure analytics are sent and whether the summary is shown.
     * sendCompletionStatus reads it at call time, so a failure callback reports whatever an
     * earlier callback left, and false if none has set it.
     */
    private var paymentSuccess: Boolean = false
    /**
     * The last fallback for the order number text, after the checkout's order name and
     * sdkUtility.orderName.
     */
    private var orderNumber: String? = null
    /**
     * Starts as the "orderId" argument. fetchCheckoutSummary may replace it from checkoutNew, and
     * fetchOrderAndOpenDetails fills it when it is still null.
     */
    private var orderId: String? = null
    /**
     * Used only as a string in the payment failure analytics; it stays 0 when "payment_amount" is
     * missing.
     */
    private var totalAmount: Float = 0F
    /**
     * When non-empty, bindOrderSummary shows this email and hides the View Order button.
     */
    private var guestEmail: String? = null
    private var isFromBuyNow: Boolean = false
    /**
     * readPaymentOptionPrefs dereferences this with !!, so the success paths need the payment
     * model passed in the arguments.
     */
    private var paymentOption: PaymentOptionsModel? = null
    private var billingAddress: AddressModel? = null
    private var mHelper: AppConfigHelper? = null
    private var mLocalStore: LocalStore? = null
    /**
     * Assigned only inside the arguments block of onCreateView. bindOrderSummary reads it, so it
     * must have been set by then.
     */
    lateinit var cardNo: String
    /**
     * Set only when the View Order fetch returns, and then passed to MyOrdersDetailsActivity.
     */
    lateinit var orderItem: Order

    /**
     * Reads each optional argument, obtains the helper singletons and creates the disposable
     * container. Only then does it start the order lookup and the checkout summary lookup and wire
     * the toggle and buttons, because the callbacks depend on those fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_order_confirmation, container, false)
        // The hosting activity must implement FragmentCommunication; otherwise this cast throws
        // before any view is built.
        communication = fragmentActivity as FragmentCommunication
        val bundle = arguments
        if (bundle != null) {
            // Each key is read only when present, so a missing key leaves the field at its default
            // instead of overwriting it.
            if (bundle.containsKey(getString(R.string.tag_is_from_buy_now)))
                isFromBuyNow = bundle.getBoolean(getString(R.string.tag_is_from_buy_now))
            if (bundle.containsKey(getString(R.string.guest_email))) guestEmail = bundle.getString(getString(R.string.guest_email))
            if (bundle.containsKey("orderId")) orderId = bundle.getString("orderId")
            if (bundle.containsKey("payment_amount")) totalAmount = bundle.getFloat("payment_amount", 0.0F)
            if (bundle.containsKey(getString(R.string.billing_address))) billingAddress = bundle.getParcelable(getString(R.string.billing_address))
            if (bundle.containsKey("isWebCheckout")) isWebCheckout = bundle.getBoolean("isWebCheckout", false)
            if (bundle.containsKey("fromNativeCheckout")) isFromNativeCheckout = bundle.getBoolean("fromNativeCheckout")
            // The card ending is passed through cardStringStarts once here. Without the key,
            // cardNo is set to an empty string so the lateinit field is always initialised when
            // arguments exist.
            if (bundle.containsKey(getString(R.string.card_end))) {
                cardNo = bundle.getString(getString(R.string.card_end), "")
                cardNo = plobalFunctions.cardStringStarts(cardNo)
            } else {
                cardNo = ""
            }
            if (bundle.containsKey(getString(R.string.billing_address))) billingAddress = bundle.getParcelable(getString(R.string.billing_address))
            if (bundle.containsKey(getString(R.string.tag_payment_model))) paymentOption = bundle.getParcelable(getString(R.string.tag_payment_model))
            // Read from preferences, and only when arguments were supplied.
            isShopifyCurrency = prefs.getBoolean(getString(R.string.tag_shopify_currency), false)
        }
        // Created before the lookups start because the summary success path passes it on with !!.
        compositeDisposable = CompositeDisposable()
        mHelper = AppConfigHelper.getInstance()
        mLocalStore = LocalStore.getInstance()
        sdkUtility = SDKUtility.getInstance(fragmentActivity)

        fetchOrderDetails()
        fetchCheckoutSummary()
        setupHistoryToggle()
        setupClickListeners()
        return binding!!.root
    }

    /**
     * With an order id, the order is fetched through the repository. Without one, an OrderTask
     * response is classified by its title. Both success paths send the same two analytics events,
     * clear the saved payment model and request fresh config.
     */
    private fun fetchOrderDetails() {
        if (!TextUtils.isEmpty(orderId)) {
            // Built from the API provider, the graph client and the checkout analytics tag.
            val mOrderFetcher = OrderFetcher(ApiProvider.getApi(), SDKUtility.graphClient(), fragmentActivity, getString(R.string.tag_analytics_checkout))
            mOrderFetcher.fetch(orderId!!, object : ApiCallbacks.ResponseCallback<Order?> {
                override fun onResponse(order: Order?) {
                    try {
                        paymentSuccess = true
                        // Collects the order name, total price, success message and thank-you
                        // title in one JSON object. The analytics helper receives it the same way
                        // it receives the OrderTask response in the else branch.
                        val result = JSONObject()
                        orderNumber = order!!.name
                        result.put(getString(R.string.order_id), order.name)
                        result.put(getString(R.string.tag_analytics_macro_cart_amount), order.totalPrice().toFloat())
                        result.put(getString(R.string.message), getString(R.string.payment_success))
                        result.put(getString(R.string.title), getString(R.string.title_thank_you))
                        val payment = readPaymentOptionPrefs()
                        Log.d("##_fetch_order", payment.name + "," + payment.id)
                        // Sent twice with the same data and payment model: once under the payment
                        // success action and once under the order-id action name.
                        analyticsHelper.sendPaymentSuccessAnalytics(fragmentActivity.applicationContext, result,
                                payment, getString(R.string.action_payment_success),
                                buildLineItemAnalytics())
                        analyticsHelper.sendPaymentSuccessAnalytics(fragmentActivity.applicationContext, result,
                                payment, getString(R.string.payment_success_order_id),
                                buildLineItemAnalytics())
                        // Runs after both analytics calls have read the saved payment model.
                        // Emptying the key here leaves later reads with the values already copied
                        // into paymentOption.
                        clearPaymentPrefs()
                        // The config work is subscribed on the io scheduler and observed on the
                        // main thread, so onNext can touch the cart singletons safely.
                        val configRequest = ConfigRequest(fragmentActivity.applicationContext, isFromBuyNow)
                                .create()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                        configRequest.subscribeWith(object : DisposableObserver<ConfigModel>() {
                            override fun onNext(configModel: ConfigModel) {
                                val cartItems = CartHelper.getInstance(fragmentActivity).cartItems
                                // The cart and the local discount are cleared only when CartHelper
                                // reports no items, for example size 0 or null; a cart that still
                                // holds items is left as is.
                                if (cartItems == null || cartItems.size == 0) {
                                    CartUtils.clearCart()
                                    SDKUtility.getInstance(fragmentActivity).localDiscount = null
                                }
                            }

                            // Config errors and completion are ignored, so the confirmation screen
                            // is not affected by them.
                            override fun onError(e: Throwable) {

                            }

                            override fun onComplete() {

                            }
                        })
                    } catch (e: Exception) {
                    }
                }

                // Reports the completion status first, then marks the error and sends failure
                // analytics with the amount taken from the arguments.
                override fun onError(throwable: Throwable) {
                    try {
                        sendCompletionStatus()
                        hasError = true
                        analyticsHelper.sendPaymentFailAnalytics(fragmentActivity.applicationContext,
                                totalAmount.toString(), paymentOption)
                    } catch (e: Exception) {
                    }
                }
            })
        } else {
            // Handles the OrderTask result when no order id was passed in the arguments.
            val taskListener = object : TaskListener {
                override fun onTaskCompleted(response: Any) {
                    if (response is JSONObject) {
                        try {
                            // The title decides the outcome. A title containing the thank-you text
                            // means success and one containing the failure tag means failure; any
                            // other title leaves paymentSuccess unchanged, and a missing title
                            // counts as success.
                            if (response.has(getString(R.string.title))) {
                                val title = response.getString(getString(R.string.title))
                                if (title.contains(getString(R.string.title_thank_you))) {
                                    AppLog.log(tagPrefix + "title_thank_you")
                                    paymentSuccess = true
                                } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                    AppLog.log(tagPrefix + "title_payment_failure")
                                    paymentSuccess = false
                                }
                            } else {
                                paymentSuccess = true
                            }
                            if (paymentSuccess) {
                                // The order number is taken from the response only when the order
                                // id key exists, so an earlier value survives otherwise.
                                if (response.has(getString(R.string.order_id)))
                                    orderNumber = response.getString(getString(R.string.order_id))
                                val payment = readPaymentOptionPrefs()
                                Log.d("##_task_completed", payment.name + "," + payment.id)
                                analyticsHelper.sendPaymentSuccessAnalytics(fragmentActivity.applicationContext, response,
                                        payment, getString(R.string.action_payment_success),
                                        buildLineItemAnalytics())
                                analyticsHelper.sendPaymentSuccessAnalytics(fragmentActivity.applicationContext, response,
                                        payment, getString(R.string.payment_success_order_id),
                                        buildLineItemAnalytics())
                                clearPaymentPrefs()
                                val configRequest = ConfigRequest(fragmentActivity.applicationContext, isFromBuyNow).create()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                configRequest.subscribeWith(object : DisposableObserver<ConfigModel>() {
                                    override fun onNext(configModel: ConfigModel) {
                                        val cartItems = CartHelper.getInstance(fragmentActivity).cartItems
                                        if (cartItems == null || cartItems.size == 0) {
                                            CartUtils.clearCart()
                                            SDKUtility.getInstance(fragmentActivity).localDiscount = null
                                        }
                                    }

                                    override fun onError(e: Throwable) {

                                    }

                                    override fun onComplete() {

                                    }
                                })
                            }
                        } catch (e: Exception) {

                        }

                    }
                    // This check also runs when the response is not a JSONObject. In that case
                    // paymentSuccess keeps its earlier value, and failure analytics are sent if
                    // that value is false.
                    if (!paymentSuccess) {
                        analyticsHelper.sendPaymentFailAnalytics(fragmentActivity.applicationContext, totalAmount.toString(),
                                paymentOption)
                    }
                }

                // Only JSONObject responses are treated as failures; any other failure response is
                // ignored.
                override fun onTaskFailed(response: Any) {
                    if (response is JSONObject) {
                        sendCompletionStatus()
                        hasError = true
                        analyticsHelper.sendPaymentFailAnalytics(fragmentActivity.applicationContext, totalAmount.toString(),
                                paymentOption)
                    }
                }
            }
            // This call differs from the one in fetchCheckoutSummary only in the context object,
            // the empty JSONObject passed instead of null, and the true flag.
            val orderTask = OrderTask(-1, null, fragmentActivity.applicationContext, JSONObject(), true, "", taskListener)
            orderTask.execute()
        }
    }

    /**
     * Public so the toggle can be wired again; it attaches the arrow's click handler only.
     */
    fun setupHistoryToggle() {
        binding!!.imgOrderHistoryArrow.setOnClickListener { toggleOrderHistory(it) }
    }

    /**
     * Updates visibility, label and arrow together. Only VISIBLE counts as open, so an INVISIBLE
     * or GONE list is opened with the hide label and up arrow, and an open list is collapsed with
     * the show label and down arrow.
     */
    private fun toggleOrderHistory(view: View) {
        if (binding!!.lnrOrderHistory.visibility == View.VISIBLE) {
            binding!!.lnrOrderHistory.visibility = View.GONE
            binding!!.tvOrderHistoryToggle.text = requireContext().getString(R.string.show_oder_history)
            binding!!.imgOrderHistoryArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
        } else {
            binding!!.tvOrderHistoryToggle.text = requireContext().getString(R.string.hide_oder_history)
            binding!!.imgOrderHistoryArrow.setImageResource(R.drawable.ic_patharr_up)
            binding!!.lnrOrderHistory.visibility = View.VISIBLE
        }
    }

    /**
     * Runs an OrderTask whose result decides success. On success it shows the summary from the
     * current checkout and renders recommendations for the first line item's product; on failure
     * it sends failure analytics.
     */
    private fun fetchCheckoutSummary() {

        val taskListener = object : TaskListener {
            override fun onTaskCompleted(response: Any) {
                try {
                    // An empty response string counts as success. A non-empty response is cast to
                    // JSONObject, and if the cast fails the catch block below handles it.
                    if (response.toString().isNotEmpty()) {
                        val result = response as JSONObject
                        // The title is matched with the same rules as in fetchOrderDetails, except
                        // that an unmatched title leaves paymentSuccess unchanged.
                        if (result.has(getString(R.string.title))) {
                            val title = result.getString(getString(R.string.title))
                            if (title.contains(getString(R.string.title_thank_you))) {
                                paymentSuccess = true
                            } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                paymentSuccess = false
                            }
                            if (result.has(getString(R.string.order_id)))
                                orderNumber = result.getString(getString(R.string.order_id))
                            // orderId is taken from checkoutNew's order here, replacing any value
                            // from the arguments; without checkoutNew or its order it stays.
                            orderId = sdkUtility!!.checkoutNew?.order?.orderId?.toString() ?: orderId
                            // Runs for any response that has a title, before paymentSuccess is
                            // checked below.
                            trackPaymentSuccess(result)
                        } else {
                            paymentSuccess = true
                        }
                    } else {
                        paymentSuccess = true
                    }
                    if (paymentSuccess) {
                        // The new checkout is preferred; the old one is used only when checkoutNew
                        // is null.
                        val mCheckout: Checkout = if (sdkUtility!!.checkoutNew != null) sdkUtility!!.checkoutNew else sdkUtility!!.checkoutOld
                        binding!!.lnrOrderSummary.visibility = View.VISIBLE
                        bindOrderSummary(mCheckout)

                        var id = mCheckout.lineItems[0].productId
                        if (id.contains("gid://shopify/Product/")) {
                            id = id.replace("gid://shopify/Product/", "")
                        }

                        // Renders recommendations into lnrRecommendation under the
                        // "checkout_complete_page" key and shares this fragment's disposable
                        // container.
                        val orderSection = OrderDetailsSection(requireContext(), "checkout_complete_page", plobalFunctions, binding!!.lnrRecommendation!!, layoutInflater, id, compositeDisposable!!)
                        orderSection.render()
                    } else {
                        analyticsHelper.sendPaymentFailAnalytics(fragmentActivity.applicationContext,
                                totalAmount.toString(), paymentOption)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Same failure handling as fetchOrderDetails: status, error flag, then failure
            // analytics, and only for JSONObject responses.
            override fun onTaskFailed(response: Any) {
                if (response is JSONObject) {
                    sendCompletionStatus()
                    hasError = true
                    analyticsHelper.sendPaymentFailAnalytics(fragmentActivity.applicationContext, totalAmount.toString(),
                            paymentOption)
                }
            }
        }

        // Uses the fragment's context rather than the application context used in
        // fetchOrderDetails.
        val orderTask = OrderTask(-1, null, context, null, false, "", taskListener)
        orderTask.execute()
    }

    /** Fetches the order and opens My Orders Details screen with this order. */
    private fun fetchOrderAndOpenDetails() {
        // Only a null id is replaced. The checkout's order id is used when it is present and
        // non-empty, otherwise sdkUtility.orderId; an empty string already in orderId is kept.
        if (orderId == null) {
            orderId = if (sdkUtility!!.checkoutNew?.order?.orderId != null && sdkUtility!!.checkoutNew.order.orderId.toString().isNotEmpty())
                sdkUtility!!.checkoutNew.order.orderId.toString() else sdkUtility!!.orderId

        }

        val mOrderFetcher = OrderFetcher(ApiProvider.getApi(), SDKUtility.graphClient(), fragmentActivity, getString(R.string.tag_analytics_checkout))
        // The id is dereferenced with !!, so one of the sources above must have supplied it.
        mOrderFetcher.fetch(orderId!!, object : ApiCallbacks.ResponseCallback<Order> {
            override fun onResponse(order: Order) {
                try {
                    paymentSuccess = true
                    // The fetched order is stored and sent to the details screen as
                    // "extra_details", together with this screen's name as "source_screen".
                    orderItem = order
                    orderNumber = order.name

                    if (orderItem != null) {

                        val intent = Intent(fragmentActivity, MyOrdersDetailsActivity::class.java)
                        intent.putExtra("extra_details", orderItem)
                        intent.putExtra("source_screen", requireContext().getString(R.string.order_confirmation_screen))
                        startActivity(intent)
                        // Uses the same slide transition as the other navigations on this screen.
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Failure follows the same sequence as the other order lookups.
            override fun onError(throwable: Throwable) {
                try {
                    sendCompletionStatus()
                    hasError = true
                    analyticsHelper.sendPaymentFailAnalytics(fragmentActivity.applicationContext,
                            totalAmount.toString(), paymentOption)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Sends the same two success events as fetchOrderDetails and clears the saved payment model.
     * It then requests config, but its observer ignores every result, so unlike the other success
     * paths it does not clear the cart.
     */
    private fun trackPaymentSuccess(result: JSONObject) {
        val payment = readPaymentOptionPrefs()
        analyticsHelper.sendPaymentSuccessAnalytics(fragmentActivity.applicationContext, result,
                payment, getString(R.string.action_payment_success),
                buildLineItemAnalytics())
        analyticsHelper.sendPaymentSuccessAnalytics(fragmentActivity.applicationContext, result,
                payment, getString(R.string.payment_success_order_id),
                buildLineItemAnalytics())
        clearPaymentPrefs()
        val configRequest = ConfigRequest(fragmentActivity.applicationContext, isFromBuyNow).create()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
        configRequest.subscribeWith(object : DisposableObserver<ConfigModel>() {
            override fun onNext(configModel: ConfigModel) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }

    /**
     * Copies "name" and "id" from the saved checkout_payment_model JSON onto paymentOption, which
     * must be non-null. An empty preference or unparsable JSON leaves paymentOption unchanged, and
     * the same object is returned in every case.
     */
    private fun readPaymentOptionPrefs(): PaymentOptionsModel {
        var paymentModel = prefs.getString("checkout_payment_model", "")
        if (!TextUtils.isEmpty(paymentModel)) {
            try {
                val jsonPayment = JSONObject(paymentModel)
                if (jsonPayment.has("name"))
                    paymentOption!!.name = jsonPayment.getString("name")
                if (jsonPayment.has("id"))
                    paymentOption!!.id = jsonPayment.getString("id")
            } catch (e: Exception) {
            }

        }
        return paymentOption!!
    }

    /**
     * Stores an empty string rather than removing the key, which readPaymentOptionPrefs treats as
     * nothing to read.
     */
    private fun clearPaymentPrefs() {
        prefs.edit().putString("checkout_payment_model", "").apply()
    }

    /**
     * Fills the summary views from the given checkout and from SDKUtility. It sets line items,
     * discount, tax, total, card and gift card deductions, shipping, order number, email, greeting
     * and addresses, each with its own fallback order.
     */
    fun bindOrderSummary(cObj: Checkout) {
        binding!!.lnrOrderSummary.visibility = View.VISIBLE
        // Line items scroll horizontally and are priced in the checkout's currency.
        binding!!.rvLineItems.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding!!.rvLineItems.adapter = LineItemAdapter(cObj.lineItems as ArrayList<LineItem>, requireContext(), cObj.currency)

        binding!!.tvOrderPrice.text = cObj.currency + cObj.totalPrice
        // Used further down to check whether a customer is logged in.
        val utility = Utility.getInstance(context)
        binding!!.tvItemsTotal.text = plobalFunctions.formatCurrency(cObj.subtotalPrice.toString())

        // The discount comes from the first available source: the local discount, then the web
        // discount, then the sum of discountAllocations. With none of them the discount row is
        // hidden.
        if (sdkUtility!!.localDiscount != null) {
            binding!!.tvDiscount!!.text = "-" + plobalFunctions.formatCurrency("" + sdkUtility!!.localDiscount.amount)

        } else if (sdkUtility!!.discounfFromWeb != null) {
            binding!!.tvDiscount!!.text = "-" + plobalFunctions.formatCurrency("" + sdkUtility!!.discounfFromWeb.amount)

        } else if (discountAllocations.isNotEmpty()) {

            // Allocations are summed as floats; for example 2.50 and 1.00 give 3.5, which is shown
            // as "-" plus the formatted amount.
            var explicitTotalDiscount = 0.0
            for (discount in discountAllocations) {
                explicitTotalDiscount += discount.amount.toFloat()
            }


            // A sum of zero or less hides the discount row instead of showing "-0".
            if (explicitTotalDiscount > 0) {
                binding!!.tvDiscount.text = "-" + plobalFunctions.formatCurrency("" + explicitTotalDiscount)
            } else {
                binding!!.lnrDiscount.visibility = View.GONE
            }

        } else {
            binding!!.lnrDiscount.visibility = View.GONE
        }
        binding!!.tvOrderPrice.text = plobalFunctions.formatCurrency(cObj.subtotalPrice.toString())
        binding!!.tvSubtotal.text = plobalFunctions.formatCurrency(cObj.subtotalPrice.toString())
        // When taxes are not included, the checkout's totalTax is shown if it is above zero. When
        // they are included, the tax from sdkUtility is shown only if its taxIncluded flag is set
        // and its totalTax is above zero. Every other case hides the tax row.
        if (!cObj.taxesIncluded) {
            if (cObj.totalTax.toDouble() > 0) {
                binding!!.lnrTax.visibility = View.VISIBLE
                binding!!.tvTax.text = plobalFunctions.formatCurrency("" + cObj.totalTax)
            } else {
                binding!!.lnrTax.visibility = View.GONE
            }
        } else {
            if (sdkUtility!!.taxIncluded) {
                val shopifyTax = sdkUtility!!.totalTax.toFloat()
                if (shopifyTax > 0f) {
                    binding!!.lnrTax.visibility = View.VISIBLE
                    binding!!.tvTax.text = plobalFunctions.formatCurrency("" + sdkUtility!!.totalTax)
                } else {
                    binding!!.lnrTax.visibility = View.GONE
                }
            } else {
                binding!!.lnrTax.visibility = View.GONE
            }
        }
        // This total is replaced further down when gift cards were applied.
        binding!!.tvTotal.text = plobalFunctions.formatCurrency(cObj.totalPrice.toString())
        // An ending passed in the arguments wins. Otherwise sdkUtility.cardEnd is given a fixed
        // prefix and formatted. With neither, all four payment rows are hidden.
        if (cardNo.isNotEmpty()) {
            // A card ending of exactly "1" gets a fixed prefix before it is formatted.
            if (cardNo == "1") {
                cardNo = "111111111111111$cardNo"
            }
            binding!!.tvCardEnding.text = getString(R.string.txt_ending_with) + " " + plobalFunctions.cardStringStarts(cardNo)
            binding!!.tvCardAmount.text = "-" + plobalFunctions.formatCurrency(cObj.totalPrice.toString())
        } else {
            if (sdkUtility!!.cardEnd != null && sdkUtility!!.cardEnd.isNotEmpty()) {
                cardNo = "fdfdfdfdfdfd" + sdkUtility!!.cardEnd
                // The padded value is formatted here and formatted again when it is placed into
                // the text.
                cardNo = plobalFunctions.cardStringStarts(cardNo)
                binding!!.tvCardEnding.text = getString(R.string.txt_ending_with) + " " + plobalFunctions.cardStringStarts(cardNo)
                binding!!.tvCardAmount.text = "-" + plobalFunctions.formatCurrency("" + cObj.totalPrice)
            } else {
                binding!!.tvPaymentLabel.visibility = View.GONE
                binding!!.tvCardEnding.visibility = View.GONE
                binding!!.tvPaidWith.visibility = View.GONE
                binding!!.tvCardAmount.visibility = View.GONE
            }
        }

        // for gift cards, adding PAID BY GIFT CARD FRAGMENT
        if (cObj.appliedGiftCards.size > 0) {
            // Each applied gift card adds a row, and its amount_used from giftCards is subtracted
            // from the total. For example, a total of 50 with cards using 20 and 10 shows 20 as
            // both the total and the card amount. When giftCards is empty no rows are added and
            // the full total is kept.
            var finalAmount = cObj.totalPrice
            if (giftCards.size > 0) {
                for (i in 0 until cObj.appliedGiftCards.size) {
                    val view = layoutInflater.inflate(R.layout.layout_gift_card, null)
                    binding!!.lnrGiftCards.addView(view)
                    val amount = giftCards[i].amount_used
                    finalAmount = finalAmount.subtract(BigDecimal(amount))
                    val giftCardAmount = view.findViewById<TextView>(ViewIds.ViewIdConstants.giftCardAmount)
                    giftCardAmount.text = "-" + plobalFunctions.formatCurrency(giftCards[i].amount_used.toString())
                }
            }

            // Both texts are set whenever gift cards were applied, even if the card rows were
            // hidden above.
            binding!!.tvTotal.text = plobalFunctions.formatCurrency(finalAmount.toString())
            binding!!.tvCardAmount.text = "-" + plobalFunctions.formatCurrency(finalAmount.toString())
        }

        // The checkout's shipping line is used first, then the shipping rate string held on
        // sdkUtility. With neither, the whole shipping block is hidden.
        if (cObj.shippingLine != null) {
            binding!!.lnrShipping.visibility = View.VISIBLE
            if (cObj.shippingLine!!.title.isNotEmpty()) {
                binding!!.tvShippingMethodLabel.visibility = View.VISIBLE
                binding!!.tvShippingMethod.visibility = View.VISIBLE
                binding!!.tvShippingMethod.text = cObj.shippingLine!!.title
            } else {
                binding!!.tvShippingMethodLabel.visibility = View.GONE
                binding!!.tvShippingMethod.visibility = View.GONE
            }


            // Only the first shipping discount allocation is subtracted. For example, a price of
            // 5.00 with a 5.00 allocation gives 0, which is shown as the Free text.
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                // handle the shipping discount
                val shippingWithDiscount = cObj.shippingLine!!.price.subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))


                if (shippingWithDiscount.toDouble() > 0) {
                    binding!!.tvShippingPrice.text = plobalFunctions.formatCurrency("" + shippingWithDiscount)
                } else {
                    binding!!.tvShippingPrice.text = getString(R.string.txt_free)
                }

            } else {
                // Without a discount, a price of zero or less is also shown as Free.
                if (cObj.shippingLine!!.price.toDouble() > 0) {
                    val amount = cObj.shippingLine!!.price.toString()
                    binding!!.tvShippingPrice.text = plobalFunctions.formatCurrency("" + amount)
                } else {
                    binding!!.tvShippingPrice.text = getString(R.string.txt_free)
                }
            }


        } else if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate != "") {
            // The rate string is parsed as a BigDecimal here and as a Float in the branch without
            // a discount.
            if (cObj.discountAllocationShipping != null && cObj.discountAllocationShipping.size > 0) {
                binding!!.lnrShipping.visibility = View.VISIBLE
                // handle the shipping discount
                val shipping = BigDecimal(sdkUtility!!.shippingRate)
                val shippingWithDiscount = shipping.subtract(BigDecimal(cObj.discountAllocationShipping[0].amount))

                if (shippingWithDiscount.toDouble() > 0) {
                    binding!!.tvShippingPrice.text = plobalFunctions.formatCurrency("" + shippingWithDiscount)
                } else {
                    binding!!.tvShippingPrice.text = getString(R.string.txt_free)
                }

            } else {
                if (sdkUtility!!.shippingRate.toFloat() > 0) {
                    binding!!.tvShippingPrice.text = plobalFunctions.formatCurrency(sdkUtility!!.shippingRate.toString())
                } else {
                    binding!!.tvShippingPrice.text = getString(R.string.txt_free)
                }
            }

            // The method label and text are shown only when sdkUtility's shipping method is
            // non-empty; otherwise their visibility is left untouched.
            if (sdkUtility!!.shippingMethod.toString().isNotEmpty()) {
                binding!!.tvShippingMethodLabel.visibility = View.VISIBLE
                binding!!.tvShippingMethod.visibility = View.VISIBLE
                binding!!.tvShippingMethod.text = sdkUtility!!.shippingMethod.toString()
            }

        } else {
            // Hides the block and both method views together so no empty label remains.
            binding!!.lnrShipping.visibility = View.GONE

            binding!!.tvShippingMethodLabel.visibility = View.GONE
            binding!!.tvShippingMethod.visibility = View.GONE
        }


        // The checkout's order name comes first, then sdkUtility.orderName, then the orderNumber
        // field. With none of them the text is left as it is.
        if (cObj.order?.name != null) {
            binding!!.tvOrderNumber.text = getString(R.string.txt_order_number) + " " + cObj.order.name
        } else if (sdkUtility!!.orderName != null) {
            binding!!.tvOrderNumber.text = getString(R.string.txt_order_number) + " " + sdkUtility!!.orderName
        } else if (!orderNumber.isNullOrEmpty()) {
            binding!!.tvOrderNumber.text = getString(R.string.txt_order_number) + " " + orderNumber
        }

        // A guest email argument wins and hides View Order. Next, a logged-in customer supplies
        // the email and the thank-you name. Otherwise the greeting uses the checkout's shipping
        // name and the email comes from sdkUtility.
        if (!TextUtils.isEmpty(guestEmail)) {
            binding!!.tvEmail.text = guestEmail
            binding!!.btnViewOrder.visibility = View.GONE
        } else if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            val customer = SDKUtility.getCustomer()
            binding!!.tvEmail.text = customer.email
            binding!!.tvThankYou.text = getString(R.string.title_thank_you) + " " + customer.firstName + " " + customer.lastName + "!"
        } else {
            if (cObj.shippingAddress != null) binding!!.tvThankYou.text = getString(R.string.title_thank_you) + " " + cObj.shippingAddress.firstName + " " + cObj.shippingAddress.lastName + "!"
            if (sdkUtility!!.guestEmail != null && sdkUtility!!.guestEmail != "") {
                binding!!.tvEmail.text = sdkUtility!!.guestEmail
                // The SDK guest email is emptied once it is shown, so a later bind will not find
                // it.
                sdkUtility!!.guestEmail = ""
                binding!!.btnViewOrder.visibility = View.GONE
            }
        }

        // Uses sdkUtility's address first, then the checkout's, then the old checkout's. With none
        // of them the address label and text are hidden.
        if (sdkUtility!!.shippingAddress != null) {
            binding!!.tvShippingAddress.text = sdkUtility!!.shippingAddress.firstName + " " + sdkUtility!!.shippingAddress.lastName + "," + sdkUtility!!.shippingAddress.address1 + "," + sdkUtility!!.shippingAddress.city + "," + sdkUtility!!.shippingAddress.zip + ", " + sdkUtility!!.shippingAddress.province + ", " + sdkUtility!!.shippingAddress.country
        } else if (cObj.shippingAddress != null) {

            binding!!.tvShippingAddress.text = cObj.shippingAddress.firstName + " " + cObj.shippingAddress.lastName + "," + cObj.shippingAddress.address1 + "," + cObj.shippingAddress.city + "," + cObj.shippingAddress.zip + ", " + cObj.shippingAddress.province + ", " + cObj.shippingAddress.country
        } else if (sdkUtility!!.checkoutOld != null && sdkUtility!!.checkoutOld.shippingAddress != null) {
            binding!!.tvShippingAddress.text = sdkUtility!!.checkoutOld.shippingAddress.firstName + " " + sdkUtility!!.checkoutOld.shippingAddress.lastName + "," + sdkUtility!!.checkoutOld.shippingAddress.address1 + "," + sdkUtility!!.checkoutOld.shippingAddress.city + "," + sdkUtility!!.checkoutOld.shippingAddress.zip + ", " + sdkUtility!!.checkoutOld.shippingAddress.province + ", " + sdkUtility!!.checkoutOld.shippingAddress.country
        } else {
            binding!!.tvShippingAddressLabel.visibility = View.GONE
            binding!!.tvShippingAddress.visibility = View.GONE
        }

        // The billing address from the arguments comes first, then the one on sdkUtility; with
        // neither, the text is left unchanged.
        if (billingAddress != null) {
            binding!!.tvBillingAddress.text = billingAddress!!.first_name + " " + billingAddress!!.last_name + ", " + billingAddress!!.address1 + ", " + billingAddress!!.city + ", " + billingAddress!!.state + ", " + billingAddress!!.country + ", " + billingAddress!!.pincode
        } else if (sdkUtility!!.billingAddress != null) {
            binding!!.tvBillingAddress.text = sdkUtility!!.billingAddress.firstName().trim() + " " + sdkUtility!!.billingAddress.lastName() + ", " + sdkUtility!!.billingAddress.address1() + ", " + sdkUtility!!.billingAddress.city() + ", " + sdkUtility!!.billingAddress.province() + ", " + sdkUtility!!.billingAddress.country() + ", , " + sdkUtility!!.billingAddress.zip()
        }
    }

    /**
     * Wires the four click targets; each handler receives the tapped view, which none of them
     * uses.
     */
    private fun setupClickListeners() {
        binding!!.btnContinueShopping.setOnClickListener { navigateToMainMenu(it) }
        binding!!.tvContactUs.setOnClickListener { openContactUs(it) }
        // Giving the blocker a listener that does nothing makes it consume taps instead of passing
        // them through.
        binding!!.viewClickBlocker.setOnClickListener { onIgnoredClick(it) }
        binding!!.btnViewOrder.setOnClickListener { fetchOrderIfOnline(it) }
    }

    /**
     * finishAffinity closes every activity in the task before the main menu starts. Menu type "7",
     * compared without regard to case, opens MainMenuTypeSeven; any other value, including an
     * empty one, opens MainMenuTypeThree.
     */
    private fun navigateToMainMenu(view: View) {
        fragmentActivity.finishAffinity()
        var intent = Intent(fragmentActivity, MainMenuTypeThree::class.java)

        val menuType = AppConfig.appModel.menu_type
        if (!TextUtils.isEmpty(menuType) && menuType.equals("7", ignoreCase = true)) {
            intent = Intent(fragmentActivity, MainMenuTypeSeven::class.java)
        }

        startActivity(intent)
        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    private fun openContactUs(view: View) {
        startActivity(Intent(activity, ContactUsActivity::class.java))
        requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    private fun onIgnoredClick(view: View) {

    }

    /**
     * Checks the network first, so without a connection only the check-internet message is shown
     * and no fetch starts.
     */
    private fun fetchOrderIfOnline(view: View) {
        if (networkHelper.isConnected) {
            fetchOrderAndOpenDetails()
        } else {
            showMessage(getString(R.string.check_internet))
        }
    }

    /**
     * Sends the success or failure action depending on paymentSuccess at the moment of the call,
     * tagged with "checkout_complete_page".
     */
    private fun sendCompletionStatus() {
        val analyticAction = if (paymentSuccess)
            getString(R.string.action_payment_success)
        else
            getString(R.string.action_payment_fail)
        communication!!.notifyStatus("checkout_complete_page", analyticAction)
    }

    /**
     * Builds one analytics bundle per line item of checkoutNew, keyed by position from 0, with the
     * global-id prefixes stripped from product and variant ids. It returns null when there is no
     * new checkout, it has no items, or an exception occurs.
     */
    private fun buildLineItemAnalytics(): LinkedHashMap<Int, Bundle>? {
        try {
            val sdkUtility = SDKUtility.getInstance(fragmentActivity.applicationContext)
            val lineItemsMap = LinkedHashMap<Int, Bundle>()
            if (sdkUtility.checkoutNew != null && sdkUtility.checkoutNew.lineItems.size > 0) {
                val items = sdkUtility.checkoutNew.lineItems
                val totalLineItems = items.size
                for (i in 0 until totalLineItems) {
                    val lineItem = items[i]
                    val bundle = Bundle()
                    var id = lineItem.productId
                    if (id.contains("gid://shopify/Product/")) {
                        id = id.replace("gid://shopify/Product/", "")
                    }
                    bundle.putString(getString(R.string.tag_analytics_macro_product_id), id)
                    bundle.putString(getString(R.string.tag_analytics_macro_product_title), lineItem.title)
                    bundle.putFloat(getString(R.string.tag_analytics_macro_product_price), lineItem.price.toFloat())
                    var variantsId = lineItem.variantId
                    if (variantsId.contains("gid://shopify/ProductVariant/")) {
                        variantsId = variantsId.replace("gid://shopify/ProductVariant/", "")
                    }

                    bundle.putString(getString(R.string.tag_analytics_macro_variant_id), variantsId)
                    bundle.putString(getString(R.string.tag_analytics_macro_variant_name), lineItem.variantTitle)
                    // The quantity is sent as text with ".0" appended, so a quantity of 2 becomes
                    // "2.0".
                    bundle.putString(getString(R.string.tag_analytics_macro_quantity), lineItem.quantity.toString() + ".0")

                    lineItemsMap[i] = bundle
                }
                return lineItemsMap
            }
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * Leaving this screen stops its subscriptions and clears the SDK checkout, the web checkout
     * data and the shared gift card and discount lists.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Disposal comes before the cache is cleared, so recommendation work stops before the
        // checkout data it may use is removed.
        compositeDisposable?.dispose()
        clearCheckoutCache()
    }

    /**
     * Clears both checkout stores on sdkUtility, which must have been assigned in onCreateView,
     * and then empties the shared companion lists.
     */
    private fun clearCheckoutCache() {
        sdkUtility!!.clearCheckOut()
        sdkUtility!!.clearWebCheckoutdata()
        try {
            giftCards.clear()
            discountAllocations.clear()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
