/*
 * Downloads images with one shared OkHttp client on a two-thread pool, then sets the decoded
 * bitmap from the view's own thread, optionally hiding a progress view. It also builds a plain
 * progress dialog that cannot be cancelled.
 */
package qualetec.android.app.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.utils.AppLog
import java.util.concurrent.Executors

/** Image loading (OkHttp download off the main thread, then set on the view) and the progress dialog. */
object UiHelper {

    private val client = OkHttpClient()
    /**
     * Two threads cap parallel downloads; further requests queue in order.
     */
    private val executor = Executors.newFixedThreadPool(2)

    fun loadImage(context: Context, imageView: ImageView, url: String) {
        download(imageView, url, null)
    }

    fun loadImageWithProgress(context: Context, imageView: ImageView, url: String, progressBar: DotProgressBar) {
        progressBar.visibility = View.VISIBLE
        download(imageView, url, progressBar)
    }

    fun createProgressDialog(activity: Activity, message: String, inflater: LayoutInflater): AlertDialog {
        val content = LinearLayout(activity)
        content.setPadding(40, 40, 40, 40)
        content.addView(ProgressBar(activity))
        val text = TextView(activity)
        text.text = message
        content.addView(text)
        // The dialog is created but not shown, and since back presses and outside taps cannot
        // cancel it, the caller must dismiss it.
        return AlertDialog.Builder(activity).setView(content).setCancelable(false).create()
    }

    private fun download(imageView: ImageView, url: String, progressBar: View?) {
        executor.execute {
            val bitmap = try {
                // use closes the response. A non-2xx status, or data BitmapFactory cannot decode,
                // yields null; exceptions are logged and also give null.
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) BitmapFactory.decodeStream(response.body!!.byteStream()) else null
                }
            } catch (e: Exception) {
                AppLog.log("UiHelper", "image not loaded: $url $e")
                null
            }
            // post returns to the view's UI thread. The progress view is hidden even on failure,
            // and a null bitmap leaves the current image in place.
            imageView.post {
                progressBar?.visibility = View.GONE
                if (bitmap != null) imageView.setImageBitmap(bitmap)
            }
        }
    }
}
