/*
 * Two mutable static strings, "" by default, that any code in the process can read or write.
 */
package privaza.android.baselib.utils;

/**
 * Where error reports go. Loaded from the settings by PlobalFunctions.prepareSession
 * (keys "error_report_url" and "error_report_key"); empty means reports are only logged.
 */
public class ErrorLogConfig {
    public static String reportUrl = "";
    public static String reportKey = "";
}
