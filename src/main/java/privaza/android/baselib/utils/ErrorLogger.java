/*
 * The constructor logs at once. execute checks the URL and, when it qualifies, hands send to a new
 * thread, which builds the JSON body, posts it with OkHttp and logs the status code.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports an exception. Creating one logs it; execute() also POSTs it, off the main thread, to
 * the report URL as JSON: {"key": reportKey, "source": source, "package": package name,
 * "error": exception's toString, "stack_trace": its stack trace}. Nothing here throws.
 */
public class ErrorLogger {
    private final Context context;
    private final Throwable exception;
    private final String reportUrl;
    private final String reportKey;
    private final String source;

    public ErrorLogger(Context context, Throwable exception, String reportUrl, String reportKey, String source) {
        this.context = context;
        this.exception = exception;
        this.reportUrl = reportUrl;
        this.reportKey = reportKey;
        this.source = source;
        AppLog.log("ErrorLogger", source + ": " + Log.getStackTraceString(exception));
    }

    public void execute() {
        // Any URL not starting with "http", including "" and null, skips the POST and leaves only
        // the constructor's log entry.
        if (reportUrl == null || !reportUrl.startsWith("http")) {
            return;
        }
        // A separate thread keeps the blocking OkHttp call off the caller's thread, since Android
        // rejects network calls on the main thread.
        new Thread(this::send).start();
    }

    private void send() {
        try {
            JSONObject body = new JSONObject();
            body.put("key", reportKey);
            body.put("source", source);
            body.put("package", context == null ? "" : context.getPackageName());
            body.put("error", String.valueOf(exception));
            body.put("stack_trace", Log.getStackTraceString(exception));
            Request request = new Request.Builder().url(reportUrl)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                    .build();
            // try-with-resources closes the response and releases its connection, even though only
            // the status code is read.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                AppLog.debug("ErrorLogger", "report sent: " + response.code());
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any failure in building the body, in JSON or on the network
            // inside this thread; the failure is only logged at debug level.
            AppLog.debug("ErrorLogger", "report failed: " + t);
        }
    }
}
