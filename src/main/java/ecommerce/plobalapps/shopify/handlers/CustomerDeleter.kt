/*
 * Asks the backend to delete the current customer and reports the outcome to a Messenger. start
 * posts the customer id to the "customer-delete" endpoint through CustomerDeleteRequest,
 * subscribing on a new thread and observing on the main thread. Every outcome ends in a Message
 * with code what, whose bundle carries a text under the message_key resource: success, an error
 * flag, a non-200 status, a stream error or a thrown exception. On success a CustomerEventHandler
 * is also started with the same messenger and source screen.
 */
package ecommerce.plobalapps.shopify.handlers

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger

import ecommerce.plobalapps.shopify.R.StringIds
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.handlers.requests.CustomerDeleteRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.ErrorLogger
import privaza.android.baselib.utils.PlobalFunctions

/**
 * A null messenger drops every result silently, because sends go through ?.
 */
class CustomerDeleter(private val what: Int, private var messenger: Messenger?, private val context: Context?, private val sourceScreen: String, private val versionCode: String) {
    private val utility = SDKUtility.getInstance(context)

    fun start() {
        deleteCustomer()
    }

    private fun deleteCustomer() {
        try {
            val baseUrl = PlobalFunctions.getInstanceOfPlobalFunctions(context).getBaseUrl(context)
            val deleteUrl = baseUrl + "customer-delete"
            val params = JSONObject()
            // The customer from SDKUtility.getCustomer() must be present. Any exception here is
            // caught below and reported through sendError.
            params.put("customer_id", SDKUtility.getCustomer().id)

            val request = CustomerDeleteRequest(context, deleteUrl, params,versionCode)
            // The Disposable is not kept, so the request cannot be cancelled from this class.
            request.send().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe({ response ->
                        val error= response.optInt("error")
                        // optInt returns 0 for a missing key. A reply without "error" therefore
                        // counts as no error, while a reply without "status" counts as failure.
                        if(error!=1){
                            if(response.optInt("status")==200){
                                val resultMsg = Message.obtain(null, what)
                                val dataResult = Bundle()
                                // A null context throws here inside the subscriber. The error
                                // callback does not catch that.
                                dataResult.putString(context!!.resources.getString(StringIds.message_key), response.optString("message"))

                                resultMsg.data = dataResult
                                messenger?.send(resultMsg)

                                // Started only after the success message has been sent.
                                val customerEvents = CustomerEventHandler(23, messenger, context, sourceScreen)
                                customerEvents.start()

                            }else{
                                val errorMsg = response.optString("message")
                                sendError(errorMsg)
                            }

                        }else {
                            val errorMsg = response.optString("message")
                            sendError(errorMsg)
                        }

                    }, { error ->
                        val errorMsg = error.message.toString()
                        sendError(errorMsg)
                    })
        }catch (ex:Exception){
            ErrorLogger(context, ex, AppConfig.appModel.app_id, "", CustomerDeleter::class.java.simpleName)
            sendError(ex.message.toString())

        }

    }

    /**
     * Uses the same what code and bundle key as the success path, so only the message text
     * differs. Failures while sending, such as a null context, are logged rather than thrown.
     */
    fun sendError(errorMessage:String){
        try{

            val resultMsg = Message.obtain(null, what)
            val dataResult = Bundle()
            dataResult.putString(context!!.resources.getString(StringIds.message_key), errorMessage)

            resultMsg.data = dataResult
            messenger?.send(resultMsg)


        }catch (exception: Exception){
            ErrorLogger(context, exception, AppConfig.appModel.app_id, "", CustomerDeleter::class.java.simpleName)

        }

    }

}
