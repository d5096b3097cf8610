/*
 * Shows one order's details screen: a header with order name, date, total and payment and
 * fulfillment status, the line items grouped by fulfillment, and rows of configurable action
 * buttons. onCreate reads the Order from the launching intent and loads the order-page config on
 * an IO thread; when the config arrives, or fails, bindOrderViews rebuilds every view from
 * orderItem, and it runs again whenever reloadOrderDetails fetches a fresh order. Buttons are
 * filtered by conditions evaluated against the current order. A click opens a web view through
 * MainActivityContainer with placeholders filled in, copies the order's items into the cart, or
 * starts a chained cancel, calculate-refund and create-refund sequence that shares one
 * progressDialog. HiddenItemIndexes is shared state: addLineItemViews fills it while drawing
 * fulfilled items, and the remaining-items section and reorderItems use it to skip fully fulfilled
 * entries.
 */
package qualetec.android.app.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.core.callback.ApiCallbacks
import ecommerce.plobalapps.shopify.core.config.ShopifyConfig
import ecommerce.plobalapps.shopify.core.model.Fulfillment
import ecommerce.plobalapps.shopify.core.model.LineItem
import ecommerce.plobalapps.shopify.core.model.OrderModels.Order
import ecommerce.plobalapps.shopify.core.repository.OrderRepository
import ecommerce.plobalapps.shopify.network.orders.CalculateRefundRequest
import ecommerce.plobalapps.shopify.network.orders.CancelOrderRequest
import ecommerce.plobalapps.shopify.network.orders.CreateRefundRequest
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import qualetec.android.app.ViewIds
import qualetec.android.app.R
import qualetec.android.app.helpers.AppConfigHelper
import qualetec.android.app.helpers.OrderDetailsSection
import qualetec.android.app.helpers.UiHelper
import qualetec.android.app.orderconfirmation.AppPreferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.listeners.ResultListener
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.utils.AppConfig
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat

/**
 * Holds the order being shown, flags switched on by the remote order config, and the button
 * definitions that bindOrderViews and OrderButtonsAdapter read on each rebind.
 */
@Suppress("NAME_SHADOWING", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
class MyOrdersDetailsActivity : BaseActivity() {

    /**
     * Set from the "extra_details" extra and replaced by reloadOrderDetails. Nearly every method
     * dereferences it with !!, so the screen expects the launching intent to carry that extra.
     */
    var orderItem: Order? = null
    /**
     * lateinit and assigned only when the intent has "source_screen"; reading it when that extra
     * was absent throws.
     */
    lateinit var sourceScreen : String
    /**
     * Read from preferences at the start of bindOrderViews. It chooses between
     * formatPriceWithCurrency and formatPrice for the header total and for every row price, so
     * rows drawn by addLineItemViews rely on bindOrderViews having set it first.
     */
    private var shopifyCurrency: Boolean = false
    /**
     * Created on the first reorder or cancel click and reused after that. Every terminal path of
     * reorderItems and of the cancel/refund chain dismisses it.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Switched to true when the config JSON contains a "reorder" key.
     */
    private var order_link_repeat_order = false
    /**
     * Set by a button click from the button's "requires_refresh_after_action" value. onResume
     * consumes it, so returning from the launched screen triggers exactly one reload.
     */
    private var order_link_needs_refresh : Boolean = false
    /**
     * True when the config has a "cancel_order" key. bindOrderViews forces it back to false for
     * refunded or voided orders, and the cancel_order button does nothing while it is false.
     */
    private var order_link_cancel_allowed : Boolean = false
    /**
     * Grid of order-level buttons. onCreate gives it a 3-column layout, and bindOrderViews swaps
     * in a manager sized to the number of visible buttons.
     */
    private var recyclerOptionButtons: RecyclerView? = null

    // Indexes of unfulfilled line items that are hidden because they are fully fulfilled
    private var HiddenItemIndexes: ArrayList<Int>? = null
    /**
     * Copied from AppConfig in onCreate. In layout type "2" its image view type ("square" or
     * "vertical") sets the height of each row's product image.
     */
    private var imageConfig_: ImageConfigModel? = null
    /**
     * Order-level button definitions taken from the config's object4. The array stays empty until
     * the config arrives, so the first bind before that shows no buttons.
     */
    private var jsonOrderButtons: JSONArray = JSONArray()
    /**
     * Per-fulfillment button definitions from the config's "fulfillment_actions" array. When it is
     * empty, fulfillment containers get no button row.
     */
    private var jsonFulfillmentActions: JSONArray = JSONArray()
    /**
     * List position supplied by the caller in "Position". It is sent back unchanged in
     * onBackPressed so the caller can update that row, and it stays -1 when the extra is absent.
     */
    private var position: Int = -1
    /**
     * One helper instance serves address loading, product title fetches and button condition
     * checks.
     */
    private var appConfigHelper: AppConfigHelper = AppConfigHelper()

    /**
     * Order matters here: the order must be read from the intent before the OrderDetailsSection
     * call below, which dereferences it. The config subscription only renders later, on the main
     * thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders_details_layout)
        if (intent != null) {

            // When the screen is opened from order confirmation, layout type "2" is stored through
            // ThemeSettings before any view is bound.
            if (intent.hasExtra("source_screen")) {
                sourceScreen = intent.getStringExtra("source_screen").toString()
                if(sourceScreen==getString(R.string.order_confirmation_screen)){
                    AppPreferences.ThemeSettings.setOrederlayoutType("2")
                }
            }

            // The order-viewed analytics event fires as soon as the order is parsed, before any
            // config or rendering.
            if (intent.hasExtra("extra_details")) {
                orderItem = intent.getParcelableExtra<Order>("extra_details")
                trackOrderViewed(orderItem!!)
            }
            if (intent.hasExtra("Position")) {
                position = intent.getIntExtra("Position", -1)
            }

        }

        // imageConfig_ stays null when the app config has no image settings, and addLineItemViews
        // then keeps the default image height.
        if (AppConfig.clientBasicInfo.imageConfigModel != null) {
            imageConfig_ = AppConfig.clientBasicInfo.imageConfigModel
        }

        // Starts empty. bindOrderViews clears it again on each pass, so indexes never carry over
        // from an earlier bind.
        this.HiddenItemIndexes = ArrayList<Int>()

        // Subscribes on IO and observes on the main thread, so onNext can touch views. Both onNext
        // and onError call bindOrderViews, so the details still render when the config fails, just
        // without links or buttons.
        GetConfigHandlerNew.getMyOrderConfig(applicationContext)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<ConfigModel> {
            override fun onNext(result: ConfigModel) {
                // Only the presence of a key matters, not its value. For example, a config of
                // {"cancel_order": false} still sets order_link_cancel_allowed to true.
                if (result.object2 != null && result.object2 is JSONObject) {
                    val jsonOrderLinks = result.object2 as JSONObject
                    if (jsonOrderLinks.has("reorder")) {
                        order_link_repeat_order = true
                    }
                    if (jsonOrderLinks.has("cancel_order")) order_link_cancel_allowed = true

                    if (jsonOrderLinks.has("fulfillment_actions")) {
                        jsonFulfillmentActions = jsonOrderLinks.getJSONArray("fulfillment_actions")
                    }
                }
                // object4 holds the order-level button array. Any other type leaves
                // jsonOrderButtons as the empty array.
                if (result.object4 != null && result.object4 is JSONArray) {
                    jsonOrderButtons = result.object4 as JSONArray

                }

                // Screen analytics are sent only on a successful config load, never on the error
                // path.
                plobalFunctions.trackScreen(getString(R.string.tag_analytics_my_order_details), this@MyOrdersDetailsActivity)
                bindOrderViews()
            }

            override fun onError(e: Throwable) {
                bindOrderViews()
            }

            override fun onComplete() {

            }

            // The subscription is added to compositeDisposable so it is tracked together with the
            // screen's other requests.
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }
        })

        // In layout "2" the separate payment-status view is hidden, because bindOrderViews writes
        // payment and fulfillment into the single fulfillment view instead.
        if((findViewById<TextView>(ViewIds.orderDetailsPaymentStatusView) != null) && plobalFunctions.showPaymentStatus()) {
            if (AppPreferences.ThemeSettings.getOrederDetailsLayoutType() != "2") {
                (findViewById(ViewIds.orderDetailsPaymentStatusView) as TextView).visibility = View.VISIBLE
            } else {
                (findViewById(ViewIds.orderDetailsPaymentStatusView) as TextView).visibility = View.GONE
            }
        }
        // Shown only when the view exists and the fulfillment-status flag is on; otherwise its
        // layout visibility is left unchanged.
        if (findViewById<TextView>(ViewIds.orderDetailsFulfillmentStatusView) != null && plobalFunctions.showFulfillmentStatus()) {
            (findViewById(ViewIds.orderDetailsFulfillmentStatusView)as TextView).visibility = View.VISIBLE
        }

        // This 3-column grid is temporary. bindOrderViews replaces the layout manager once the
        // visible buttons are known.
        recyclerOptionButtons = findViewById(R.id.option_listview)
        val mLayoutManager = GridLayoutManager(this@MyOrdersDetailsActivity, 3)
        recyclerOptionButtons!!.setLayoutManager(mLayoutManager)
        recyclerOptionButtons!!.setHasFixedSize(true)

        // Renders an extra section keyed on the first line item's product id. It requires the
        // order to have at least one line item and runs before the config has arrived.
        OrderDetailsSection(this@MyOrdersDetailsActivity, "order_details_page",
            plobalFunctions,
            findViewById(ViewIds.OrderlineitemsRecyclerView) as LinearLayout,
            layoutInflater,
            orderItem!!.lineItems.get(0).productId.toString(),
            compositeDisposable).render()


    }
    /**
     * Rebuilds the header, statuses, button grid and line items from orderItem and the current
     * config fields. It can run several times, so it first clears HiddenItemIndexes and, further
     * down, the line-items container.
     */
    private fun bindOrderViews() {
        HiddenItemIndexes!!.clear()
        var textViewOrderName = (findViewById(ViewIds.orderDetailsOrderNumberView)as TextView)
        textViewOrderName.setText(java.lang.String.format(getString(R.string.myorders_tab_order_no), orderItem!!.name))

        // Uses the device's default locale, so month abbreviations follow the system language.
        val formatter = SimpleDateFormat("dd MMM yyyy")
        val orderDate = orderItem!!.getCreatedAt()
        val dateAsString = formatter.format(orderDate)
        var textViewCreatedAt = (findViewById(ViewIds.orderDetailsDateView)as TextView)
        textViewCreatedAt.setText(" | " + dateAsString)

        // The order's unfulfilled line items. Their count gives the "Item N" label, and for
        // partially fulfilled orders addLineItemViews later rewrites their quantities and prices
        // in place.
        val items = orderItem!!.getUnfulfilledLineItems()
        val itemquantity = (findViewById(ViewIds.orderDetailsItemQuantity) as TextView)
        itemquantity.setText(getString(R.string.item) + " " + items!!.size)

        shopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)

        // Overwrites the text set a few lines above with wider separator spacing; layout "2" then
        // replaces it again with HTML.
        textViewCreatedAt.setText("   |   "+dateAsString)
        // Layout "2" shows the total next to the item list instead of in the header, labels the
        // order with the order-ID string in bold black, and renders the date after a grey
        // separator.
        if(AppPreferences.ThemeSettings.getOrederDetailsLayoutType() == "2"){
            var htmlString = " <font color='#BEBEBE'><light>   |   </light></font><font color='#000000'> "+dateAsString+"</font>"
            (findViewById(ViewIds.orderDetailsDateView) as TextView).setText(Html.fromHtml(htmlString))
            (findViewById(ViewIds.orderDetailsOrderNumberView)as TextView).setTextColor(ContextCompat.getColor(this, R.color.black))
            (findViewById(ViewIds.orderDetailsOrderNumberView)as TextView).setText(getString(R.string.order_ID) + ": " + orderItem!!.name)
            (findViewById(ViewIds.orderDetailsOrderNumberView)as TextView).setTypeface((findViewById(ViewIds.orderDetailsOrderNumberView)as TextView).getTypeface(), Typeface.BOLD)
            (findViewById(ViewIds.orderDetailsHeaderPriceView)as TextView).setVisibility(View.GONE)
            (findViewById(ViewIds.orderDetailsItemPriceView)as TextView).setVisibility(View.VISIBLE)



            (findViewById(ViewIds.orderDetailsListTitleView) as TextView).text  = getString(R.string.item_details)
            // The same currency flag also decides how each row's price is formatted in
            // addLineItemViews.
            if (shopifyCurrency){
                (findViewById(ViewIds.orderDetailsItemPriceView)as TextView).setText(plobalFunctions.formatPriceWithCurrency(orderItem!!.getCurrencyCode(), orderItem!!.getPrice().toString()))}else{
                (findViewById(ViewIds.orderDetailsItemPriceView)as TextView).text = plobalFunctions.formatPrice(orderItem!!.getPrice().toString())
            }


        }else{
            (findViewById(ViewIds.orderDetailsHeaderPriceView)as TextView).setVisibility(View.VISIBLE)
            (findViewById(ViewIds.orderDetailsItemPriceView)as TextView).setVisibility(View.GONE)

            // The non-"2" layout shows the total in the header price view and hides the item-list
            // price view.
            shopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)

            if (shopifyCurrency){
                (findViewById(ViewIds.orderDetailsHeaderPriceView)as TextView).setText(plobalFunctions.formatPriceWithCurrency(orderItem!!.getCurrencyCode(), orderItem!!.getPrice().toString()))
            }else{
                (findViewById(ViewIds.orderDetailsHeaderPriceView)as TextView).text = plobalFunctions.formatPrice(orderItem!!.getPrice().toString())
            }
            (findViewById(ViewIds.orderDetailsOrderNumberView)as TextView).setText(java.lang.String.format(getString(R.string.myorders_tab_order_no), orderItem!!.name))

        }

        // A null financial status skips the payment line entirely, and the cancel flag is left as
        // the config set it.
        var financialStatus: String?

        if (orderItem!!.getFinancialStatus() != null) {
            financialStatus = orderItem!!.financialStatus

            // Refunded or voided orders lose the cancel action. The flag is set back to true only
            // in the config callback, so a later rebind does not re-enable it.
            if (financialStatus == "REFUNDED"
                || financialStatus == "VOIDED") {
                order_link_cancel_allowed = false
            }

            // The status is lowercased and title-cased, and then underscores anywhere in the HTML
            // become spaces. A value such as PARTIALLY_PAID therefore appears with a space between
            // its words.
            val rawPaymentStatusHtml =
                getString(R.string.payment_status) + " : <font color='#000000'><strong> " + plobalFunctions.toTitleCase(orderItem!!.getFinancialStatus().toLowerCase()) + "</strong></font>"
            val paymentStatusHtml = rawPaymentStatusHtml.replace("_", " ")

            if(findViewById<TextView>(ViewIds.orderDetailsPaymentStatusView) != null) {
                (findViewById(ViewIds.orderDetailsPaymentStatusView) as TextView).setText(Html.fromHtml(paymentStatusHtml))
            }
        }
        // Layout "2" puts payment and fulfillment on one line. A null fulfillment status becomes
        // an empty string here, but the financial status is not null-checked in this branch.
        if(AppPreferences.ThemeSettings.getOrederDetailsLayoutType() == "2"){
            var statusHtml: String?
            var fulfillmentStatusText :String

            var fulfillmentStatus = orderItem!!.getFulfillmentStatus()?.toLowerCase() ?: ""
            fulfillmentStatusText = fulfillmentStatus.replace("_", " ")
            statusHtml =
                getString(R.string.payment) + ":<font color='#000000'><strong> " + plobalFunctions.toTitleCase(
                    orderItem!!.getFinancialStatus().toLowerCase()
                ) + "</strong></font><font color='#BEBEBE'><light> | </light></font>" +getString(R.string.fullfillment) +"<font color='#000000'><strong> " + plobalFunctions.toTitleCase(
                    fulfillmentStatusText
                ) + "</strong></font>"

            (findViewById(ViewIds.orderDetailsFulfillmentStatusView) as TextView).setText(Html.fromHtml(statusHtml))
            (findViewById(ViewIds.orderDetailsFulfillmentStatusView) as TextView).setTextColor(
                resources.getColor(
                    R.color.black
                )
            )
        }else{

            // Outside layout "2", the fulfillment line is written only when the status is
            // non-null, and underscores are turned into spaces as for the payment line.
            if (orderItem!!.getFulfillmentStatus() != null) {
                var fulfillmentStatus = orderItem!!.getFulfillmentStatus().toLowerCase()
                val rawFulfillmentStatusHtml =
                    getString(R.string.fulfillment_status) + " : <font color='#000000'><strong> " + plobalFunctions.toTitleCase(
                        fulfillmentStatus
                    ) + "</strong></font>"
                val fulfillmentStatusHtml = rawFulfillmentStatusHtml.replace("_", " ")

                (findViewById(ViewIds.orderDetailsFulfillmentStatusView) as TextView).setText(Html.fromHtml(fulfillmentStatusHtml))
            }
        }
        // Clear list items if added previously
        if(findViewById<LinearLayout>(ViewIds.orderDetailsLineitemsView) != null) {
            (findViewById(ViewIds.orderDetailsLineitemsView) as LinearLayout).removeAllViews()
        }

        // The options container is made visible on every bind, even when filtering leaves no
        // buttons.
        if(findViewById<RelativeLayout>(
                ViewIds.orderDetailsOptionsContainer) != null)
            (findViewById(ViewIds.orderDetailsOptionsContainer) as RelativeLayout).setVisibility(View.VISIBLE)

        // The span count equals the number of visible buttons, so they all share one row. For
        // example, three configured buttons with one failing its conditions give a 2-column grid.
        if(recyclerOptionButtons!=null) {
                val filteredButtons = filterVisibleButtons(jsonOrderButtons)
                // GridLayoutManager needs a span count of at least 1
                val mLayoutManager = GridLayoutManager(this@MyOrdersDetailsActivity, maxOf(1, filteredButtons.length()))
                recyclerOptionButtons!!.setLayoutManager(mLayoutManager)
                recyclerOptionButtons!!.setHasFixedSize(true)
            // Order-level adapter: isFulfillment is false, the URL is empty and there is no
            // fulfillment, so clicks follow the order-level link types.
            val orderButtonsAdapter = OrderButtonsAdapter(
                filteredButtons,
                false,
                "",
                null,
                orderItem!!
            )
                recyclerOptionButtons!!.adapter = orderButtonsAdapter
        }


        // Line items are drawn only when the order has a fulfillment status; with a null status
        // the list stays empty.
        if (orderItem!!.getFulfillmentStatus() != null) {

            //If orderItem has List of fulfilled Items
            val fulfillmentStatus = orderItem!!.fulfillmentStatus
            // Fulfilled and partially fulfilled orders are drawn per fulfillment; every other
            // status falls to the single-container branch below.
            if (fulfillmentStatus == "FULFILLED"
                || fulfillmentStatus == "PARTIALLY_FULFILLED"
            ) {
                // With no fulfillment list, addFulfillmentRows only clears the container, so the
                // section stays empty, and the early return skips the loader handling below.
                if (orderItem!!.fulfillmentItemList == null || orderItem!!.fulfillmentItemList.size == 0) {
                    addFulfillmentRows(
                        orderItem!!,
                        findViewById(ViewIds.orderDetailsLineitemsView) as LinearLayout
                    )
                    return
                }
                // A loader replaces the item list while the rows are rebuilt below; both the
                // success path and the catch block restore it.
                if (findViewById<RelativeLayout>(ViewIds.orderDetailsProgressContainer) != null) {
                    (findViewById(ViewIds.orderDetailsProgressContainer) as RelativeLayout).setVisibility(
                        View.VISIBLE
                    )
                }
                if (findViewById<LinearLayout>(ViewIds.orderDetailsLineitemsView) != null) {
                    (findViewById(ViewIds.orderDetailsLineitemsView) as LinearLayout).setVisibility(
                        View.GONE
                    )
                }

                appConfigHelper.loadAddress(applicationContext, null)
                try {
                    // For fully fulfilled orders, each fulfillment line item takes the price of
                    // the order line item with the same variantId. Rows therefore show the order's
                    // price rather than the fulfillment's own value.
                    if (orderItem!!.fulfillmentStatus == "FULFILLED") {
                        val fullFilledLineItems = orderItem!!.fulfillmentItemList
                        val list = orderItem!!.lineItems
                        // Copy the order's line item prices onto the fulfilled line items
                        for (lineItem in list) {
                            for (iFulfillment in fullFilledLineItems) {
                                var found = false
                                for (lineItemF in iFulfillment.lineItems) {
                                    if (lineItemF.variantId.equals(lineItem.variantId)) {
                                        lineItemF.price = lineItem.price
                                        found = true
                                        break
                                    }
                                    if (found) break
                                }
                            }
                        }
                    }
                    (findViewById(ViewIds.orderDetailsProgressContainer) as RelativeLayout).setVisibility(
                        View.GONE
                    )
                    (findViewById(ViewIds.orderDetailsLineitemsView) as LinearLayout).setVisibility(
                        View.VISIBLE
                    )

                    // Draws one container per fulfillment and, for partial orders, a trailing
                    // container of remaining items.
                    addFulfillmentRows(
                        orderItem!!,
                        findViewById(ViewIds.orderDetailsLineitemsView) as LinearLayout
                    )
                } catch (e: Exception) {
                    findViewById<View>(ViewIds.orderDetailsProgressContainer)?.visibility = View.GONE
                    findViewById<View>(ViewIds.orderDetailsLineitemsView)?.visibility = View.VISIBLE
                }

            } else {// when order is not fulfilled

                // Statuses other than fulfilled or partially fulfilled get one container with its
                // own button row hidden. All unfulfilled items are listed with no match list and
                // no hiding.
                val orderItems = layoutInflater.inflate(R.layout.order_items_container, null)!!
                val itemLayout = orderItems.findViewById(R.id.linearLayout_order_list) as LinearLayout
                val orderButtonLayout = orderItems.findViewById(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout
                orderButtonLayout.setVisibility(View.GONE)

                val fullfillment_status = orderItem!!.fulfillmentStatus

                addLineItemViews(items, itemLayout, fullfillment_status, null, false)

                (findViewById(ViewIds.orderDetailsLineitemsView) as LinearLayout).addView(orderItems)

            }
        }

    }


    /**
     * The flag is reset before the reload so that a single refresh-marked action causes only one
     * fetch.
     */
    override fun onResume() {
        super.onResume()
        if (order_link_needs_refresh) {
            order_link_needs_refresh = false
            reloadOrderDetails()
        }

    }

    /**
     * In layout "2" the toolbar shows a fixed title; otherwise it shows the order name, which
     * needs orderItem to be set.
     */
    override fun onStart() {
        super.onStart()
        if(AppPreferences.ThemeSettings.getOrederDetailsLayoutType() == "2") {
            setToolbarTitle(Html.fromHtml(getString(R.string.order_details)))
        }else{
            setToolbarTitle(Html.fromHtml(orderItem!!.name))
        }


    }

    /**
     * The result must be set before super.onBackPressed finishes the activity. It returns the
     * original position and the current orderItem, which may have been replaced by a reload.
     */
    override fun onBackPressed() {

        val intent = Intent()
        intent.putExtra("Position", position)
        intent.putExtra("extra_details", orderItem)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out)

    }

    // Handle Fulfillment status
    fun addFulfillmentRows(orderItem: Order, linearLayout_order_list: LinearLayout) {

        // Clears the container, then adds one inflated container per fulfillment in list order.
        // Each has an optional action-button row and that fulfillment's line items, and a
        // remaining-items container follows for partially fulfilled orders.
        linearLayout_order_list.removeAllViews()

        if (orderItem.fulfillmentItemList != null && orderItem.fulfillmentItemList.size != 0) {

            // The unfulfilled items are the match list. addLineItemViews borrows their images and,
            // for partial orders, subtracts fulfilled quantities from them and records which ones
            // are used up.
            val allItems = orderItem.getUnfulfilledLineItems()

            for (i in 0 until orderItem.fulfillmentItemList.size) {

                val fulfillment = orderItem.fulfillmentItemList[i]

                // Inflate fulfilled e-Items
                val orderItems = layoutInflater.inflate(R.layout.order_items_container, null)
                val itemLayout = orderItems.findViewById(R.id.linearLayout_order_list) as LinearLayout

                // An empty tracking URL, or the literal string "null", falls back to the order's
                // customer URL.
                var trackingUrl = fulfillment.trackingUrl

                if (TextUtils.isEmpty(trackingUrl) || trackingUrl == "null") {
                    trackingUrl = orderItem.customerUrl
                }

                // The button row is built only when some URL survived the fallback and fulfillment
                // actions are configured; otherwise the container keeps its layout's default row.
                if (!TextUtils.isEmpty(trackingUrl) && trackingUrl != "null" && jsonFulfillmentActions.length() > 0) {
                    var optionRecyclerView = orderItems.findViewById(R.id.option_listview) as RecyclerView
                    optionRecyclerView.layoutManager = LinearLayoutManager(this@MyOrdersDetailsActivity, LinearLayoutManager.HORIZONTAL, false)
                    // The outer margins are zeroed so the horizontal row lines up with the item
                    // rows.
                    val params = optionRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0,0,0,0)

                    optionRecyclerView.setHasFixedSize(true)

                    val filteredButtons = filterVisibleButtons(jsonFulfillmentActions)
                    // The fulfillment adapter carries this fulfillment and its tracking URL, which
                    // the tracking and webview clicks pass on.
                    var orderItemButtonsAdapter = OrderButtonsAdapter(filteredButtons, true, trackingUrl, fulfillment, orderItem)
                    optionRecyclerView.setAdapter(orderItemButtonsAdapter)

                }

                val fullFilledLineItem = fulfillment.lineItems
                val fullfillment_status = orderItem.fulfillmentStatus

                addLineItemViews(
                    fullFilledLineItem,
                    itemLayout,
                    fullfillment_status,
                    allItems,
                    false
                )

                linearLayout_order_list.addView(orderItems)
            }


            //Inflate remaining e-Items
            if (orderItem.fulfillmentStatus == "PARTIALLY_FULFILLED") {
                if(allItems.size>0) {
                    val orderItems = layoutInflater.inflate(R.layout.order_items_container, null)
                    val itemLayout = orderItems.findViewById(R.id.linearLayout_order_list) as LinearLayout
                    val orderButtonLayout = orderItems.findViewById(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout
                    orderButtonLayout.setVisibility(View.GONE)
                    val fullfillment_status = orderItem.fulfillmentStatus

                    // hideIfFulfilled is true only here, so index-based hiding applies only to
                    // this remaining-items list.
                    addLineItemViews(allItems, itemLayout, fullfillment_status, null,true)
                    linearLayout_order_list.addView(orderItems)
                }
            }
        }


    }


    // Handle LineItem List separately for realtime updation
    fun addLineItemViews(
        lineItems: ArrayList<LineItem>,
        linearLayout_order_list: LinearLayout,
        fulfillmentStatus: String,
        unfullFilledLineItem: ArrayList<LineItem>?,
        hideIfFulfilled: Boolean
    ) {

        // Inflates one row per line item into the given layout; an empty list adds nothing. The
        // row shows image, name, variant, quantity and price, and for partial orders it updates
        // the unfulfilled list and HiddenItemIndexes.
        if (lineItems.size == 0) return

        for (index in 0 until lineItems.size) {
            val orderItemView = layoutInflater.inflate(R.layout.order_new_item, null)

            val image_product = orderItemView.findViewById(R.id.imageView_product) as ImageView
            val itemProgressBar = orderItemView.findViewById(R.id.product_grid_item_image_progressBar) as DotProgressBar
            val productname = orderItemView.findViewById(R.id.textview_product_name) as TextView
            val quantity = orderItemView.findViewById(R.id.textview_quantity) as TextView
            val productVariantView = orderItemView.findViewById(R.id.textview_product_variant) as TextView
            val productprice = orderItemView.findViewById(R.id.textView_product_price) as TextView

            // The image height depends on the image view type only in layout "2"; other types or
            // layouts keep the row's default height.
            if(AppPreferences.ThemeSettings.getOrederDetailsLayoutType() == "2"&&imageConfig_!=null) {
                val imageViewType = imageConfig_!!.getImage_view_type()

                if(imageViewType=="square") {
                    image_product.layoutParams.height = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                } else if(imageViewType=="vertical"){
                    image_product.layoutParams.height = resources.getDimension(R.dimen.product_listitem_height).toInt()
                }
            }

            // The hidden indexes are positions in the unfulfilled list. The check only lines up
            // when lineItems is that same list, which is the case for the remaining-items call.
            if (hideIfFulfilled) {
                if (HiddenItemIndexes!!.contains(index)) {
                    orderItemView.setVisibility(View.GONE)
                }
            }

            productname.setText(lineItems[index].title)
            // When titles are fetched remotely, the name is INVISIBLE, so it keeps its space,
            // until fetchProductDetails writes the fetched title.
            if(plobalFunctions.isProductTitleFetchEnabled()){
                productname.setVisibility(View.INVISIBLE)
                val productList = ArrayList<ProductModel>()
                val productModel = ProductModel()
                productModel.setProduct_id(lineItems[index].productId)
                productList.add(productModel)
                if (productList.size > 0) {
                    fetchProductDetails(productList, productname)
                }
            }
            image_product.setVisibility(View.VISIBLE)


            // Product Image
            val imageInfo = lineItems[index].image
            var productImgUrl = ""
            val variantId = lineItems[index].variantId
            val fullFilledItemQuantity = lineItems[index].quantity

            // Image priority: the item's own image; then the image of the unfulfilled item with
            // the same variantId; otherwise the no-image placeholder.
            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                productImgUrl = imageInfo.getSrc()

                UiHelper.loadImage(
                    this@MyOrdersDetailsActivity,
                    image_product,
                    productImgUrl
                )

            } else if (unfullFilledLineItem != null) {
                // Non-matching entries set the placeholder as the loop passes them. A later match
                // overwrites it with the loaded image, and the loop stops at the first match.
                var variantImgUrl = ""
                for (i in 0 until unfullFilledLineItem.size) {

                    val identifier = unfullFilledLineItem[i].variantId
                    if (identifier == variantId) {
                        val allItemImg = unfullFilledLineItem[i].image
                        if (allItemImg != null && !TextUtils.isEmpty(allItemImg.getSrc())) {
                            variantImgUrl = allItemImg.getSrc()
                            UiHelper.loadImageWithProgress(
                                applicationContext,
                                image_product,
                                variantImgUrl,
                                itemProgressBar
                            )
                        } else {
                            image_product.setVisibility(View.VISIBLE)
                            image_product.setImageResource(R.drawable.icon_product_no_image)
                        }
                        break

                    } else {
                        image_product.setVisibility(View.VISIBLE)
                        image_product.setImageResource(R.drawable.icon_product_no_image)
                    }
                }
            } else {
                image_product.setVisibility(View.VISIBLE)
                image_product.setImageResource(R.drawable.icon_product_no_image)
            }

            // Product variation
            var product_variant = ""
            // The variant line is hidden when the variant title is empty or equals the
            // default-title string.
            if (!TextUtils.isEmpty(lineItems[index].variantTitle)
                && resources.getString(R.string.default_title_value) != lineItems[index].variantTitle
            ) {
                productVariantView.setVisibility(View.VISIBLE)
                product_variant = (lineItems[index].variantTitle)
                productVariantView.setText(lineItems[index].variantTitle)

            } else {
                productVariantView.setVisibility(View.GONE)
            }
            productVariantView.setText(product_variant)
            productVariantView.setText(product_variant)
            // Quantity and price
            quantity.setText(java.lang.String.format(getString(R.string.msg_quantity), lineItems[index].quantity.toString()))
            // The price comes from the line item itself. For fully fulfilled orders it was copied
            // from the matching order line in bindOrderViews.
            if (shopifyCurrency){
                productprice.setText(plobalFunctions.formatPriceWithCurrency(orderItem!!.getCurrencyCode(), lineItems[index].price.toString()))
            }else{
                productprice.setText(plobalFunctions.formatPrice(lineItems[index].price.toString()))
            }

            // Layout "2" hides the variant view and folds the variant into the quantity line, for
            // example "Blue   |   " followed by the quantity text.
            if(AppPreferences.ThemeSettings.getOrederDetailsLayoutType() == "2"){
                productname.setTextColor(ContextCompat.getColor(this, R.color.black))
                productVariantView.setVisibility(View.GONE)
                if(product_variant!="")
                quantity.setText(product_variant+"   |   "+java.lang.String.format(getString(R.string.msg_quantity), lineItems[index].quantity.toString()))
                else
                    quantity.setText(java.lang.String.format(getString(R.string.msg_quantity), lineItems[index].quantity.toString()))
            }

            // The row is added even when it is marked GONE, so view positions keep following list
            // indexes.
            linearLayout_order_list.addView(orderItemView)

            // For a partial order, each fulfilled row is matched to the unfulfilled item with the
            // same variantId so the remaining quantity can be worked out.
            if (fulfillmentStatus == "PARTIALLY_FULFILLED" && unfullFilledLineItem != null) {

                var allItemsQuantity: Int
                var matchIndex = -1

                allItemsQuantity = -1
                for (k in 0 until unfullFilledLineItem.size) {
                    val identifier = unfullFilledLineItem[k].variantId
                    if (identifier == variantId) {
                        allItemsQuantity = unfullFilledLineItem[k].quantity
                        matchIndex = k
                        break
                    }
                }

                // Equal quantities mean the item is fully shipped, so its index is recorded and
                // the remaining-items list hides it.
                if (allItemsQuantity == fullFilledItemQuantity) {
                    if (matchIndex != -1)
                        HiddenItemIndexes!!.add(matchIndex)
                } else if (matchIndex != -1 && allItemsQuantity != -1) {
                    // The unfulfilled entry is changed in place. With price 30.00 and quantity 3,
                    // per-item cost is 10.0; after 1 is fulfilled the quantity becomes 2 and the
                    // price 20.0. These values stay on orderItem, so reorderItems and the
                    // onBackPressed result see them.
                    val allItemsData = unfullFilledLineItem[matchIndex]
                    val perItemCost = allItemsData.price.toDouble() / allItemsData.quantity
                    allItemsData.quantity = allItemsQuantity - fullFilledItemQuantity
                    allItemsData.price = BigDecimal(perItemCost * allItemsData.quantity)
                }

            }


        }
    }


    /**
     * Asks the helper for the product and writes the result's toString into the name view, then
     * shows it. If the call throws, the name stays invisible.
     */
    private fun fetchProductDetails(productModelList : ArrayList<ProductModel>, productname: TextView) {
        try {
            appConfigHelper.fetchProducts(this@MyOrdersDetailsActivity, productModelList, compositeDisposable, false,true, object : ResultListener {
                override fun onResult(result: Any?) {
                    productname.text = result.toString()
                    productname.visibility = View.VISIBLE
                }
            })
        }catch (e:Exception) {
        }
    }

    /**
     * Rebuilds a cart from the order. It adds the unfulfilled items that are not hidden, then, for
     * partial orders, every fulfillment's items, and finally opens the cart screen if anything was
     * added.
     */
    private fun reorderItems(order:Order) {

        var hasProductForOrder = false
        // For a partial order, these entries already carry the reduced quantities that
        // addLineItemViews wrote.
        val allItemsList: List<LineItem>? = order.getUnfulfilledLineItems()

        if (allItemsList != null && allItemsList.size != 0) {
            hasProductForOrder = true
            addItemsToCart(allItemsList.filterIndexed { i, _ -> !HiddenItemIndexes!!.contains(i) }) // hidden: fully fulfilled, added below
        }


        // Also add the line items of the partial fulfillments
        if (!TextUtils.isEmpty(order.fulfillmentStatus) && order.fulfillmentStatus == "PARTIALLY_FULFILLED"
            && order.fulfillmentItemList != null && order.fulfillmentItemList.size > 0
        ) {

            // Each fulfillment's items are added with their own quantities, so shipped units are
            // added back alongside the remaining ones.
            for (i in 0 until order.fulfillmentItemList.size) {

                //Adding items to cart
                val fulfilledItemsList = order.fulfillmentItemList[i].lineItems
                if (fulfilledItemsList.size > 0) {
                    addItemsToCart(fulfilledItemsList)
                    hasProductForOrder = true
                }
            }
        }


        try {
            // Opens the cart screen only when some items were queued. The progress dialog is
            // dismissed in both cases, and the click handler always creates it before calling
            // here.
            if (hasProductForOrder) {
                orderAnalytics.sendReOrderAnalytics(this@MyOrdersDetailsActivity, order.name)
                // Container id "2" opens the cart feature, named by the cart config name, in
                // MainActivityContainer.
                val deepLinkJson = JSONObject()
                deepLinkJson.put("feature_name", plobalFunctions.getConfigName(getString(R.string.config_shop_cart)))
                deepLinkJson.put("container_id", "2")
                val intent = Intent(applicationContext, MainActivityContainer::class.java)
                intent.putExtra("feature_details", deepLinkJson.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
            progressDialog!!.dismiss()


        } catch (e: Exception) {
        }

    }


    /**
     * Turns each line item with a variantId into a ShoppingCartItem with a single variant and the
     * line's quantity. Items without a variantId are skipped.
     */
    private fun addItemsToCart(lineItems: List<LineItem>) {
        val gson = Gson()
        for (index in 0 until lineItems.size) {
            val lineItem = lineItems[index]
            if (!TextUtils.isEmpty(lineItem.variantId)) {


                val productModel = ProductModel()
                productModel.setProduct_id(lineItem.productId)
                productModel.setPublished_at("PublishedAt")
                productModel.setTitle(lineItem.title)

                val variant = Variant()
                variant.setVariants_Id(lineItem.variantId)
                variant.setTitle(lineItem.variantTitle)
                variant.setQuantityCheck(false)
                variant.setPrice(lineItem.price.toFloat())

                val listVariants = ArrayList<Variant>()
                listVariants.add(variant)
                productModel.setVariantList(listVariants)
                // The JSON snapshot is taken after the variant list is attached, so the serialized
                // product includes its variant.
                productModel.setJsonObject(gson.toJson(productModel))

                val cartItem = ShoppingCartItem()
                cartItem.setProduct(productModel)
                cartItem.setQuantity(lineItem.quantity)
                // Index 0 refers to the single variant placed in the list above.
                cartItem.setVariantIndex(0)
                cartItem.setVariant_id(lineItem.variantId)

                // Custom attributes are copied into a LinkedHashMap, keeping their order, and only
                // when present.
                if (lineItem.customAttributes != null && lineItem.customAttributes.size > 0) {
                    cartItem.setCustomAttributes(LinkedHashMap(lineItem.customAttributes))
                }

                // Each item is handed to sendToCart through a Bundle carrying the add tag, the
                // source page and the cart item parcel.
                val bundle = Bundle()
                bundle.putString("TAG", getString(R.string.add))
                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder))
                bundle.putBoolean("is_added_to_cart", false)
                bundle.putParcelable(getString(R.string.cart_item), cartItem)

                sendToCart(9, bundle)

            }
        }

    }

    /**
     * First step of the cancel chain. It posts the cancel request, and its response feeds
     * calculateRefund, whose result feeds refundOrder; each step dismisses the dialog the click
     * handler showed.
     */
    private fun cancelOrder(order:Order) {


        try {
            val cancelEndpoint = "https://" + Utility.getInstance(this).shop_url + "/admin/api/2022-04/orders/{order_id}/cancel.json"


            // The order's id is substituted into the path to build the cancel URL.
            val url = cancelEndpoint.replace("{order_id}", order.id)

            if (!TextUtils.isEmpty(url)) {

                CancelOrderRequest(this@MyOrdersDetailsActivity, url,getString(R.string.source_screen_search))
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onError(e: Throwable) {
                            progressDialog!!.dismiss()
                        }

                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        // Parse failures of the response are swallowed, and the chain stops here.
                        override fun onNext(cancel: String) {
                            progressDialog!!.dismiss()
                            try {
                                val mCancelOrder = JSONObject(cancel)
                                calculateRefund(mCancelOrder,order)
                            } catch (e: Exception) {
                            }
                        }
                    })
            } else {
                progressDialog!!.dismiss()
            }


        } catch (e: Exception) {
            progressDialog!!.dismiss()
        }

    }

//  Calculate refund
    private fun calculateRefund(cancelResponse:JSONObject,order: Order) {
        try {

            // Builds {"refund": {...}} from the cancel response. For example, line_items [{"id":
            // 11, "quantity": 2}] becomes refund_line_items [{"line_item_id": "11", "quantity": 2,
            // "restock_type": "no_restock"}], plus shipping full_refund true. Without an "order"
            // key the body is an empty object.
            val calculateRefundEndpoint = "https://" + Utility.getInstance(this).shop_url + "/admin/api/2022-04/orders/{order_id}/refunds/calculate.json"
            val url = calculateRefundEndpoint.replace("{order_id}", order.id)

            if (!TextUtils.isEmpty(url)) {
                val refund = JSONObject()

                val orderObject = JSONObject()

                if (cancelResponse.has("order")) {
                    // getJSONArray throws when "line_items" is missing; the outer catch then
                    // dismisses the dialog and the chain ends.
                    val line_items = cancelResponse.getJSONObject("order").getJSONArray("line_items")
                    val refundLineItems = JSONArray()
                    if (line_items.length() > 0) {
                        run {
                            var index = 0
                            val length = line_items.length()
                            while (index < length) {
                                val lineItem = line_items.getJSONObject(index)
                                val refundLineItem = JSONObject()

                                if (lineItem.has("id"))
                                    refundLineItem.put("line_item_id", lineItem.getString("id"))
                                if (lineItem.has("quantity"))
                                    refundLineItem.put("quantity", lineItem.getInt("quantity"))

                                // Every refunded line is marked no_restock, whatever its original
                                // fulfillment.
                                refundLineItem.put("restock_type","no_restock")

                                refundLineItems.put(refundLineItem)
                                index++
                            }
                        }

                    }

                    refund.put("refund_line_items", refundLineItems)

                    val refundShipping = JSONObject()
                    refundShipping.put("full_refund",true)

                    refund.put("shipping",refundShipping)

                    orderObject.put("refund",refund)
                }


                // The calculated refund in the response is passed to refundOrder; errors only
                // dismiss the dialog.
                CalculateRefundRequest(this@MyOrdersDetailsActivity, url,getString(R.string.tag_source_screen_my_orders), orderObject)
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onError(e: Throwable) {
                            progressDialog!!.dismiss()
                        }

                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(refundsCalculate: String) {
                            try {
                                progressDialog!!.dismiss()
                                val refundCalculation = JSONObject(refundsCalculate)
                                refundOrder(refundCalculation,order)
                            } catch (e: Exception) {
                            }
                        }
                    })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            progressDialog!!.dismiss()
        }

    }

//  perform refund
    private fun refundOrder(refundCalculation: JSONObject,order: Order) {
        try {
            // Last step of the chain. It builds the create-refund body from the calculation's
            // "refund" object and posts it.
            val refundEndpoint = "https://" + Utility.getInstance(this).shop_url + "/admin/api/2022-04/orders/{order_id}/refunds.json"
            val url = refundEndpoint.replace("{order_id}", order.id)

            if (!TextUtils.isEmpty(url)) {
                val refund = JSONObject()
                val orderObject = JSONObject()
                val refundShipping = JSONObject()
                // A calculation without a "refund" object throws here and ends in the catch, which
                // only dismisses the dialog.
                val mRefundItems = refundCalculation.getJSONObject("refund")

                if (mRefundItems.has("refund_line_items")) {
                    refund.put("refund_line_items", mRefundItems.getJSONArray("refund_line_items"))
                }
                val refundTrans : JSONArray

                if (mRefundItems.has("transactions")) {
                    refundTrans = mRefundItems.getJSONArray("transactions")
                    if(refundTrans.length()>0) {
                        run {
                            var index = 0
                            val length = refundTrans.length()
                            while (index < length) {
                                val refundTran = refundTrans.getJSONObject(index)
                                // Each calculated transaction is changed in place to kind "refund"
                                // before the array is attached to the body.
                                refundTran.put("kind", "refund")

                                index++
                            }
                        }
                    }
                    refund.put("transactions",refundTrans)
                }

                // Shipping is always refunded in full and the customer notified, whatever the
                // calculation contained.
                refundShipping.put("full_refund",true)

                refund.put("shipping",refundShipping)

                refund.put("notify",true)
                refund.put("note","wrong size")

                // The currency is copied only when the calculation supplies one.
                if (mRefundItems.has("currency"))
                    refund.put("currency",mRefundItems.getString("currency"))

                orderObject.put("refund",refund)


                CreateRefundRequest(this@MyOrdersDetailsActivity, url,getString(R.string.tag_source_screen_my_orders), orderObject)
                    .execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onError(e: Throwable) {
                            progressDialog!!.dismiss()
                        }

                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(value: String) {
                            progressDialog!!.dismiss()
                        }
                    })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            progressDialog!!.dismiss()
        }

    }

    /**
     * Fetches the order again by its GraphQL id. On success it replaces orderItem and rebinds
     * every view; errors in either callback are swallowed, so the old details stay on screen.
     */
    private fun reloadOrderDetails() {
        OrderRepository(ShopifyConfig.getInstance(),
            SDKUtility.graphClient(), applicationContext, getString(R.string.tag_analytics_checkout)).getOrderById(
            ID(orderItem!!.graphQlId),
            object :
                ApiCallbacks.ResponseCallback<Order>{
                override fun onResponse(order: Order) {
                    try {
                        orderItem = order
                        bindOrderViews()
                    } catch (e: Exception) {
                    }
                }

                override fun onError(throwable: Throwable) {
                    try {
                        throwable.localizedMessage
                    } catch (e: Exception) {

                    }

                }

            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onMessengerConnected(name: ComponentName, service: IBinder) {

    }

    /**
     * Serves both the order-level grid (isFulfillment false) and each fulfillment's horizontal row
     * (isFulfillment true). For fulfillment rows, orderStatusUrl holds that fulfillment's tracking
     * URL and is replaced by its resolved form on click.
     */
    inner class OrderButtonsAdapter(private val jsonOrderButtons: JSONArray, private val isFulfillment:Boolean, private var orderStatusUrl:String, private var fulfillmentItems: Fulfillment?, private var order: Order): RecyclerView.Adapter<OrderButtonsAdapter.ButtonViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            return createButtonHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
            bindButton(holder, position)
        }

        /**
         * All buttons share the single view type 0.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun getItemCount(): Int {
            return jsonOrderButtons.length()
        }

        fun createButtonHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            var view = layoutInflater.inflate(R.layout.item_order_details_button, null)

            return ButtonViewHolder(view)
        }

        /**
         * Sets the label, applies styling for the row type and layout, and attaches a click
         * handler that reads the same JSON object.
         */
        fun bindButton(viewHolder: ButtonViewHolder, position: Int) {

            val jsonLink = jsonOrderButtons.getJSONObject(position)

            if(jsonLink.has("label")) {
                // Only order-level buttons in layout "2" get a bold black HTML label; fulfillment
                // buttons keep plain text.
                if(!isFulfillment &&AppPreferences.ThemeSettings.getOrederDetailsLayoutType() == "2") {
                    var labelHtml = "<font color='#000000'><strong> " + jsonLink.getString("label") + "</strong></font>"
                    viewHolder.repeatOrderText.setText(Html.fromHtml(labelHtml))
                } else {
                    viewHolder.repeatOrderText.setText(jsonLink.getString("label"))
                }
            } else {
                viewHolder.repeatOrderText.setText("")
            }

            // Fulfillment buttons get horizontal padding, a left margin on the first button and a
            // divider after every button except the last. With three buttons, dividers follow
            // positions 0 and 1.
            if(isFulfillment) {
                viewHolder.repeatOrderText.setPadding(30,0,30,0)
                if(position == 0) {
                    val mLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    mLayoutParams.setMargins(resources.getDimension(R.dimen.top_margin_50).toInt(),0,0,0)

                    viewHolder.relativeLay.setLayoutParams(mLayoutParams)
                }
                viewHolder.relativeLay.setBackgroundResource(R.color.white)
                if(position<jsonOrderButtons.length()-1) {
                    viewHolder.vw.setVisibility(View.VISIBLE)
                } else {
                    viewHolder.vw.setVisibility(View.GONE)
                }
            } else if(AppPreferences.ThemeSettings.getOrederDetailsLayoutType() == "2"){
                if(position == 0){
                    viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_right)
                }else if(position == jsonOrderButtons.length()-1){
                    viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border)
                }else{
                    viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_square)
                }
            }
            // The refresh flag is stored before the action starts, so onResume reloads the order
            // when the user comes back.
            viewHolder.itemView.setOnClickListener({ _ ->
                if(jsonLink.has("requires_refresh_after_action")) {
                    order_link_needs_refresh = jsonLink.getBoolean("requires_refresh_after_action")
                }
                // Fulfillment rows handle "tracking" and "webview" link types; "reorder" and
                // unknown types do nothing.
                if(isFulfillment) {
                    if(jsonLink.has("link_type")
                        && !TextUtils.isEmpty(jsonLink.getString("link_type"))) {
                        when(jsonLink.getString("link_type")) {

                            "tracking" -> {
                        // Passes order id, both statuses and, per fulfillment, its line items as a
                        // Gson JSON string to the opened screen through data_json.
                        val detailJson = JSONObject()
                        detailJson.put("order_id",order.id)
                        detailJson.put("financial_status",order.financialStatus)
                        detailJson.put("fulfilment_status",order.fulfillmentStatus)
                        val fulfillmentKeyValue = JSONArray()
                        for(fulfillment in order.fulfillmentItemList) {
                            val objFulfillmentValue = JSONObject()
                                var lineItemsJson = Gson().toJson(fulfillment.lineItems)
                                objFulfillmentValue.put("fulfiled_lineitem",lineItemsJson)
                                fulfillmentKeyValue.put(objFulfillmentValue)
                        }
                        detailJson.put("fulfilment_List",fulfillmentKeyValue)
                        val deepLinkJson = JSONObject()
                        val jsonDetailsObj = JSONObject()

                        // Nothing opens unless the button has a "script" object. request_method is
                        // copied only when that script has both a url and a method.
                        if (!jsonLink.isNull("script")) {
                            val jsonScript = jsonLink.getJSONObject("script")

                            if (!jsonScript.isNull("url") && jsonScript.has("request_method"))
                                jsonDetailsObj.put("request_method", jsonScript.getString("request_method"))


                            // The opened URL is this fulfillment's tracking URL with placeholders
                            // resolved, not the script's url.
                            orderStatusUrl = resolveUrlPlaceholders(orderStatusUrl)
                            try {
                                if (jsonLink.has("label"))
                                    deepLinkJson.put("feature_name", jsonLink.getString("label"))

                                deepLinkJson.put("container_id", "4")
                                jsonDetailsObj.put("webview_url", orderStatusUrl)
                                deepLinkJson.put("elements_json", jsonDetailsObj)
                                deepLinkJson.put("data_json",detailJson)
                                deepLinkJson.put("SOURCE PAGE",getString(R.string.tag_analytics_my_order_details))
                                val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                intent.putExtra("feature_details", deepLinkJson.toString())

                                // Container id "4" shows webview_url in MainActivityContainer,
                                // started with request code 301.
                                startActivityForResult(intent, 301)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                            "webview" -> {
                        val deepLinkJson = JSONObject()
                        val jsonDetailsObj = JSONObject()

                        if (!jsonLink.isNull("script")) {
                            val jsonScript = jsonLink.getJSONObject("script")

                            if (!jsonScript.isNull("url") && jsonScript.has("request_method"))
                                jsonDetailsObj.put("request_method", jsonScript.getString("request_method"))


                            orderStatusUrl = resolveUrlPlaceholders(orderStatusUrl)
                            try {
                                if (jsonLink.has("label"))
                                    deepLinkJson.put("feature_name", jsonLink.getString("label"))

                                deepLinkJson.put("container_id", "4")
                                jsonDetailsObj.put("webview_url", orderStatusUrl)
                                deepLinkJson.put("elements_json", jsonDetailsObj)
                                deepLinkJson.put("SOURCE PAGE",getString(R.string.tag_analytics_my_order_details))
                                val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                intent.putExtra("feature_details", deepLinkJson.toString())

                                startActivityForResult(intent, 301)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                            "reorder" -> {
                            }
                        }
                    }


                } else if(jsonLink.has("link_type")
                    &&!TextUtils.isEmpty(jsonLink.getString("link_type")))
                {


                val linkType = jsonLink.getString("link_type")
                jsonLink.getString("label")

                // Order-level link types: reorder, cancel_order, tracking, and the two webview
                // types named by string resources.
                when(linkType) {
                    "reorder" -> {
                        // The shared dialog is created on first use and shown before the action,
                        // which then dismisses it when it finishes.
                        if (progressDialog == null)
                            progressDialog = UiHelper.createProgressDialog(this@MyOrdersDetailsActivity, getString(R.string.please_wait), layoutInflater)

                        progressDialog!!.show()
                        reorderItems(orderItem!!)
                    }
                    "cancel_order" -> {
                        // Clicks do nothing while cancelling is not allowed for this order.
                        if(order_link_cancel_allowed) {
                            if (progressDialog == null)
                                progressDialog = UiHelper.createProgressDialog(this@MyOrdersDetailsActivity, getString(R.string.please_wait), layoutInflater)

                            progressDialog!!.show()
                            cancelOrder(orderItem!!)
                        }
                    }
                    "tracking" -> {
                        try {
                            run {
                                // Tracking starts from the customer URL. "statusUrl" swaps in the
                                // order status URL, and "customUrl" takes the script's url;
                                // placeholders are resolved only in the customUrl case.
                                var order_track_url = orderItem!!.customerUrl
                                val tracking_type: String = jsonLink.getString("tracking_type")
                                val deepLinkJson = JSONObject()
                                val jsonDetailsObj = JSONObject()
                                when (tracking_type) {
                                    "statusUrl" -> order_track_url = orderItem!!.orderStatusUrl
                                    "customerUrl" -> {
                                    }
                                    "customUrl" -> {
                                        if (!jsonLink.isNull("script")) {
                                            val jsonScript = jsonLink.getJSONObject("script")
                                            if (!jsonScript.isNull("url")) {
                                                order_track_url = jsonScript.getString("url")

                                                if (jsonScript.has("request_method"))
                                                    jsonDetailsObj.put("request_method", jsonScript.getString("request_method"))
                                            }
                                            order_track_url = resolveUrlPlaceholders(order_track_url)
                                        }

                                    }
                                }

                                try {
                                    if (jsonLink.has("label"))
                                        deepLinkJson.put("feature_name", jsonLink.getString("label"))

                                    deepLinkJson.put("container_id", "4")
                                    jsonDetailsObj.put("webview_url", order_track_url)
                                    deepLinkJson.put("elements_json", jsonDetailsObj)
                                    val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                    intent.putExtra("feature_details", deepLinkJson.toString())
                                    startActivity(intent)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    getString(R.string.external_webview) -> { //external

                    }
                    // Opens the script's url with placeholders resolved, titled with the order
                    // name. A missing script or url does nothing.
                    getString(R.string.webview) -> {
                        val deepLinkJson = JSONObject()
                        val jsonDetailsObj = JSONObject()

                        if (!jsonLink.isNull("script")) {
                            val jsonScript = jsonLink.getJSONObject("script")
                            if (!jsonScript.isNull("url")) {
                                val url = jsonScript.getString("url")
                                val webviewUrl = resolveUrlPlaceholders(url)
                                try {
                                    deepLinkJson.put("feature_name", orderItem!!.name)
                                    deepLinkJson.put("container_id", "4")
                                    jsonDetailsObj.put("webview_url", webviewUrl)
                                    deepLinkJson.put("elements_json", jsonDetailsObj)
                                    val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                    intent.putExtra("feature_details", deepLinkJson.toString())
                                    startActivity(intent)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        })

        }

        /**
         * Looks up the label, the background container and the divider view of one inflated
         * button.
         */
        inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            lateinit var relativeLay : RelativeLayout
            lateinit var vw : View
            val repeatOrderText = view.findViewById(R.id.textview_repeat_order) as TextView

            init {
                relativeLay = view.findViewById(R.id.relative_order_repeat_order) as RelativeLayout
                vw = view.findViewById(R.id.vw) as View
            }
        }
    }

    /**
     * Builds a new array of only the visible buttons, keeping their order.
     */
    private fun filterVisibleButtons(inputArray: JSONArray): JSONArray {
        val outputArray = JSONArray()
        for (i in 0 until inputArray.length()) {
            val buttonObj = inputArray.getJSONObject(i)
            if (isButtonVisible(buttonObj)) {
                outputArray.put(buttonObj)
            }
        }
        return outputArray
    }

    /**
     * Buttons without conditions, or with a null value, are shown. Otherwise the conditions are
     * evaluated with the current order in object3, and a JSON error also counts as visible.
     */
    private fun isButtonVisible(buttonObj: JSONObject): Boolean {
        if (buttonObj.isNull("conditions")) {
            return true
        }
        try {
            val conditionsJsonArray = buttonObj.optJSONArray("conditions")
            val mConfig = ConfigModel()
            mConfig.object3 = orderItem!!
            return appConfigHelper.evaluateConditions(conditionsJsonArray, mConfig)
        } catch (e: JSONException) {
            return true
        }
    }

    /**
     * Hides search and shows the cart item with its badge; tapping the cart opens the cart feature
     * in container "2".
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val searchMenuItem: MenuItem? = menu.findItem(R.id.action_search)
            searchMenuItem?.let {
                it.setVisible(false)
            }
        }
        menu?.let {
            val cartMenuItem = menu.findItem(R.id.action_cart)
            cartMenuItem?.let {
                it.setVisible(true)
                val mView = cartMenuItem.actionView
                val textView = mView!!.findViewById(R.id.cart_custom_menu_textView) as TextView
                // The badge view is kept in cartTextView so updateCartBadge can write the count.
                cartTextView = textView
                updateCartBadge()
                mView.setOnClickListener({ _ ->
                    try {
                        val deepLinkJson = JSONObject()
                        deepLinkJson.put("feature_name", plobalFunctions.getConfigName(getString(R.string.config_shop_cart)))
                        deepLinkJson.put("container_id", "2")
                        val intent = Intent(applicationContext, MainActivityContainer::class.java)
                        intent.putExtra("feature_details", deepLinkJson.toString())
                        startActivity(intent)
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                    } catch (e: Exception) {
                    }
                })

            }
        }

        return true
    }

    /**
     * Writes the cart count only when the cart has items; an empty cart leaves the badge text as
     * it was.
     */
    private fun updateCartBadge() {
        if (cartTextView != null) {
            val cartItems = getCartItems()
            if (cartItems != null && cartItems.size > 0) {
                cartTextView!!.text = cartItems.size.toString()
            }
        }
    }

    /**
     * Replaces REPLACE_* tokens in a URL with customer, order and shop values. Customer tokens are
     * filled only for a logged-in user with a known customer. Only the order name is URL-encoded;
     * for example, "#1001" becomes "%231001". The other values are inserted as they are.
     */
    @Throws(UnsupportedEncodingException::class)
    fun resolveUrlPlaceholders(urlParam:String) : String {
        var orderTrackUrl = urlParam
        if (Utility.getInstance(this@MyOrdersDetailsActivity).IsUserLoggedIn()) {
            val currentCustomer = SDKUtility.getCustomer()
            if (currentCustomer != null) {
                if (orderTrackUrl.contains("REPLACE_CUSTOMER_EMAIL")) {
                    val customerEmail = SDKUtility.getCustomer().email
                    orderTrackUrl = orderTrackUrl.replace("REPLACE_CUSTOMER_EMAIL", customerEmail)
                }

                if (orderTrackUrl.contains("REPLACE_CUSTOMER_ID")) {
                    val customerId = SDKUtility.getCustomer().id
                    orderTrackUrl = orderTrackUrl.replace("REPLACE_CUSTOMER_ID", customerId)
                }
            }
        }

        if (orderTrackUrl.contains("REPLACE_STATUS_URL")) {
            val status_url = orderItem!!.orderStatusUrl
            orderTrackUrl = orderTrackUrl.replace("REPLACE_STATUS_URL", status_url)
        }

        if (orderTrackUrl.contains("REPLACE_ORDER_ID")) {
            orderTrackUrl = orderTrackUrl.replace("REPLACE_ORDER_ID", orderItem!!.id.toString())
        }

        if (orderTrackUrl.contains("REPLACE_ORDER_NAME")) {
            val encode_order_name = URLEncoder.encode(orderItem!!.name, "utf-8")
            orderTrackUrl = orderTrackUrl.replace("REPLACE_ORDER_NAME", encode_order_name)

        }

        if (orderTrackUrl.contains("REPLACE_CUSTOMER_URL")) {
            val customer_url = orderItem!!.customerUrl
            orderTrackUrl = orderTrackUrl.replace("REPLACE_CUSTOMER_URL", customer_url)
        }

        if (orderTrackUrl.contains("REPLACE_SHOP_DOMAIN")) {
            val shop_domain = AppConfig.clientBasicInfo.getMyshopify_domain()
            orderTrackUrl = orderTrackUrl.replace("REPLACE_SHOP_DOMAIN", shop_domain)
        }

        if (orderTrackUrl.contains("REPLACE_SHOP_URL")) {
            orderTrackUrl = orderTrackUrl.replace("REPLACE_SHOP_URL",
                ("https://" + Utility.getInstance(
                    this@MyOrdersDetailsActivity
                ).shop_url)
            )
        }
        if (orderTrackUrl.contains("REPLACE_TRACKING_URL")) {
            val tracking_url = AppConfig.clientBasicInfo.getMyshopify_domain()
            orderTrackUrl = orderTrackUrl.replace("REPLACE_TRACKING_URL", tracking_url)
        }
        return orderTrackUrl
    }

    /**
     * Sends an "Order Viewed" event with order name, total, source screen and currency; any
     * failure is ignored.
     */
    private fun trackOrderViewed(order: Order){
        try {
            val properties = LinkedHashMap<String, Any>()
            properties[getString(R.string.tag_analytics_macro_order_id)] = order.name.toString()
            properties["Amount"] = order.getPrice().toString()
            properties[getString(R.string.tag_analytics_macro_source_screen)] = getString(R.string.tag_source_screen_my_orders)
            properties["Currency"] = AppConfig.clientBasicInfo.currency
            plobalFunctions.trackEvent("Order Viewed", properties)


        } catch (e: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
