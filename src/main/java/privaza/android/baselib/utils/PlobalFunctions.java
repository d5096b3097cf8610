/*
 * Stores the app session in the package-named SharedPreferences and provides the shared display
 * helpers. prepareSession and resetAppSettings move values between those preferences and the
 * static AppConfig and ErrorLogConfig state. Choosing a currency runs from parseSelectedCurrency
 * (stored selection to code) through resolveCurrency and matchCurrency (code to a configured
 * CurrencyModel). formatPrice reads the selected currency from AppConfig.appModel and passes the
 * amount to applyFormat. An instance holds only a preferences handle, so a new one per call sees
 * the same data.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Map;

import privaza.android.baselib.model.CurrencyModel;

/**
 * The session and the app's shared helpers (price formatting, card masking, analytics to the log).
 * BaseActivity holds one as sessionManager and as plobalFunctions.
 *
 * Preference keys read from the package-named SharedPreferences:
 * - "base_url"               the app's back-end base URL, ending in "/" (getBaseUrl); no default
 * - "push_token"             this install's push token (getPushToken; PushTokenStore writes it too)
 * - "mac_id"                 the id the back end gave this device (setMacId writes it)
 * - "app_id", "app_key"      the app's identity (getAppKey; prepareSession loads both into
 *                            AppConfig.appModel)
 * - "is_preview_app"         boolean, true for the preview app (prepareSession)
 * - "error_report_url", "error_report_key"  where ErrorLogger reports go (prepareSession loads them
 *                            into ErrorLogConfig)
 * - "device_registered"      boolean, set once the device registration succeeded
 * - "money_format"           the shop's money format, e.g. "${{amount}}", used by formatPrice when
 *                            no currency is selected; default: the symbol of
 *                            AppConfig.clientBasicInfo's currency before the amount
 * From the app settings (written when they are applied, removed by resetAppSettings):
 * - "show_payment_status"    boolean, default true
 * - "show_fulfillment_status" boolean, default true
 * - "product_title_fetch"    boolean, default false: fetch product titles for order items
 * - "config_name_" + key     the feature name of a config key (getConfigName); default the key
 *
 * A configured currency (multi_currency.currencies in the app settings) is a JSON object:
 * {"code":"EUR","name":"Euro","format":"€{{amount}}","decimal":","}
 * format holds {{amount}}, {{amount_no_decimals}} or {{amount_with_comma_separator}};
 * decimal is the decimal separator ("." when absent).
 */
public class PlobalFunctions {
    private final SharedPreferences prefs;

    private PlobalFunctions(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Everything lives in the preferences, so any instance sees the same session. */
    public static PlobalFunctions getInstance(Context context) {
        // Passes the application context, so an instance never holds an activity. The preferences
        // are looked up by name, so every instance reads and writes the same file.
        return new PlobalFunctions(context.getApplicationContext());
    }

    public static PlobalFunctions getInstanceOfPlobalFunctions(Context context) {
        return getInstance(context);
    }

    // ---- session ----

    /** Loads the stored app identity and error-report settings into memory. */
    public void prepareSession() {
        // Absent keys load as "" and false, so on a fresh install the model gets empty values
        // rather than nulls.
        AppConfig.appModel.setApp_id(prefs.getString("app_id", ""));
        AppConfig.appModel.setApp_key(prefs.getString("app_key", ""));
        AppConfig.appModel.setIs_preview_app(prefs.getBoolean("is_preview_app", false));
        ErrorLogConfig.reportUrl = prefs.getString("error_report_url", "");
        ErrorLogConfig.reportKey = prefs.getString("error_report_key", "");
    }

    public String getPushToken() {
        return prefs.getString("push_token", "");
    }

    /**
     * apply saves in the background but updates the in-memory preferences at once, so getPushToken
     * right after returns the new token.
     */
    public void setPushToken(String token) {
        prefs.edit().putString("push_token", token).apply();
    }

    public String getBaseUrl(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("base_url", "");
    }

    public void setMacId(String macId) {
        prefs.edit().putString("mac_id", macId).apply();
    }

    public String getAppKey() {
        return prefs.getString("app_key", "");
    }

    public boolean isDeviceRegistered() {
        return prefs.getBoolean("device_registered", false);
    }

    public void setDeviceRegistered(boolean registered) {
        prefs.edit().putBoolean("device_registered", registered).apply();
    }

    /**
     * Forgets what the last app settings set, before new ones are applied: menu type, start
     * feature, integrations, LimeSpot enabled and the settings flags kept in the preferences.
     */
    public void resetAppSettings() {
        // Clearing both the in-memory values and the stored flags stops a setting that the new
        // settings leave out from carrying over.
        AppConfig.appModel.setMenu_type("");
        AppConfig.appModel.setStart_feature("");
        AppConfig.integrations.clear();
        AppConfig.limeSpot.enabled = false;
        SharedPreferences.Editor editor = prefs.edit()
                .remove("show_payment_status").remove("show_fulfillment_status").remove("product_title_fetch");
        // The editor only records removals until commit, so calling remove inside this loop does
        // not change the key set being iterated. For example config_name_cart is removed, and
        // getConfigName("cart") then gives "cart".
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("config_name_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * The stored currency selection is a currency code or a currency as JSON (CurrencyModel's
     * toString() form, {currency_code:'EUR',...}); returns its code, "" for none.
     */
    public String parseSelectedCurrency(String selected) {
        if (TextUtils.isEmpty(selected)) {
            return "";
        }
        selected = selected.trim();
        // A leading brace marks the JSON form; any other text is taken as the code after trimming,
        // e.g. " EUR " gives "EUR".
        if (selected.startsWith("{")) {
            try {
                // JSONObject accepts unquoted keys and single-quoted values, so
                // {currency_code:'EUR'} gives "EUR"; a missing key gives "".
                return new JSONObject(selected).optString("currency_code", "");
            } catch (Exception e) {
                return "";
            }
        }
        return selected;
    }

    /**
     * Picks the currency: the stored selection, then the auto-detected one (when autoDetect is
     * marked as detected), then the default, each only if the configured currencies hold it. A
     * default that is not configured still gives a currency with just its code and name. Null
     * when there is no default either.
     */
    public CurrencyModel resolveCurrency(JSONArray currencies, CurrencyModel autoDetect, String selected, String defaultCurrency) {
        // byCode with an empty selection gives a model that matchCurrency rejects, so the search
        // falls through to the next step.
        CurrencyModel match = matchCurrency(currencies, byCode(selected));
        // The detected currency is tried only when its flag is set; with the flag off it is
        // skipped even if its code is configured.
        if (match == null && autoDetect != null && autoDetect.isAutoDetect()) {
            match = matchCurrency(currencies, autoDetect);
        }
        if (match == null) {
            // E.g. selection "GBP", currencies [USD, EUR], no autoDetect and default "USD": GBP
            // matches nothing, so USD is found at position 0.
            match = matchCurrency(currencies, byCode(defaultCurrency));
        }
        // Reached only when the default is not configured. The result then has a code and a name,
        // but no format, decimal or rate is set here.
        if (match == null && !TextUtils.isEmpty(defaultCurrency)) {
            match = byCode(defaultCurrency);
            try {
                // An unknown code makes getInstance throw and keeps the code as the name. A known
                // code gets its display name in the default locale.
                match.setName(Currency.getInstance(defaultCurrency).getDisplayName());
            } catch (Exception e) {
                match.setName(defaultCurrency);
            }
        }
        return match;
    }

    /**
     * The configured currency with the model's code (case-insensitive), as a new model keeping
     * the given one's auto-detect flag and country; null when none has it.
     */
    public CurrencyModel matchCurrency(JSONArray currencies, CurrencyModel model) {
        // A null list, a null model or an empty code all mean no match, which is how
        // resolveCurrency's empty selection and default steps fall through.
        if (currencies == null || model == null || TextUtils.isEmpty(model.getCurrency_code())) {
            return null;
        }
        for (int i = 0; i < currencies.length(); i++) {
            JSONObject entry = currencies.optJSONObject(i);
            // Entries that are not objects read as null and are skipped. A missing code reads as
            // "" and never equals the non-empty code checked above.
            if (entry != null && model.getCurrency_code().equalsIgnoreCase(entry.optString("code"))) {
                CurrencyModel currency = new CurrencyModel();
                currency.setCurrency_code(entry.optString("code"));
                // Missing fields fall back: the name to the given model's name, the format to a
                // bare {{amount}}, and the decimal separator to ".".
                currency.setName(entry.optString("name", model.getName()));
                currency.setCurrency_format(entry.optString("format", "{{amount}}"));
                currency.setDecimal(entry.optString("decimal", "."));
                currency.setShow(true);
                currency.setPosition(i);
                currency.setAutoDetect(model.isAutoDetect());
                currency.setCountryCode(model.getCountryCode());
                return currency;
            }
        }
        return null;
    }

    private static CurrencyModel byCode(String code) {
        CurrencyModel model = new CurrencyModel();
        model.setCurrency_code(code);
        return model;
    }

    /**
     * The main menu's "feature_json" for the start feature: the feature as given when it is a JSON
     * object, else {"feature_name": startFeature}; "" when there is none.
     */
    public String getFeatureJson(String startFeature) {
        if (TextUtils.isEmpty(startFeature)) {
            return "";
        }
        try {
            // Text that starts with a brace but is not valid JSON ends in the catch and gives "",
            // not a feature name.
            if (startFeature.trim().startsWith("{")) {
                return new JSONObject(startFeature).toString();
            }
            return new JSONObject().put("feature_name", startFeature).toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- settings ----

    public boolean showPaymentStatus() {
        return prefs.getBoolean("show_payment_status", true);
    }

    public boolean showFulfillmentStatus() {
        return prefs.getBoolean("show_fulfillment_status", true);
    }

    public boolean isProductTitleFetchEnabled() {
        return prefs.getBoolean("product_title_fetch", false);
    }

    /**
     * E.g. with config_name_cart stored as "Basket", getConfigName("cart") gives "Basket"; a key
     * with nothing stored comes back as itself.
     */
    public String getConfigName(String key) {
        return prefs.getString("config_name_" + key, key);
    }

    // ---- formatting ----

    /**
     * Formats a price in the shop's currency for display. With a selected currency that has a
     * rate, the price is converted by the rate and shown in that currency's format; otherwise in
     * the shop's money format. A price that is not a number comes back unchanged.
     */
    public String formatPrice(String price) {
        BigDecimal amount;
        try {
            // Trimmed first. Null, "" and text such as "12 USD" all throw here and are returned as
            // given, so null stays null.
            amount = new BigDecimal(price.trim());
        } catch (Exception e) {
            return price;
        }
        CurrencyModel selected = AppConfig.appModel.getSelectedCurrency();
        // A rate of 0 means no conversion is set, so such a selection falls back to the shop's
        // money format.
        if (selected != null && selected.getRate() != 0) {
            String format = TextUtils.isEmpty(selected.getCurrency_format())
                    ? symbol(selected.getCurrency_code()) + "{{amount}}" : selected.getCurrency_format();
            // E.g. price "10", rate 0.9, format "€{{amount}}" and decimal ",": 10 × 0.9 = 9.0,
            // rounded to "9.00", shown as "€9,00".
            return applyFormat(format, amount.multiply(BigDecimal.valueOf(selected.getRate())), selected.getDecimal());
        }
        String format = prefs.getString("money_format", "");
        if (TextUtils.isEmpty(format)) {
            format = symbol(AppConfig.clientBasicInfo.getCurrency()) + "{{amount}}";
        }
        return applyFormat(format, amount, ".");
    }

    public String formatCurrency(String price) {
        return formatPrice(price);
    }

    public String getFormattedPrice(String price) {
        return formatPrice(price);
    }

    /** A price in the given currency (no conversion), e.g. ("USD", "12.5") gives "$12.50". */
    public String formatPriceWithCurrency(String currencyCode, String price) {
        // Unlike formatPrice, no rate is applied and the selected currency is ignored; a null or
        // non-numeric price comes back unchanged.
        try {
            return applyFormat(symbol(currencyCode) + "{{amount}}", new BigDecimal(price.trim()), ".");
        } catch (Exception e) {
            return price;
        }
    }

    /**
     * Rounds half up, to two places for {{amount}} and to whole units for {{amount_no_decimals}}.
     * For example 1234.565 gives "1234.57" and "1235", and {{amount_with_comma_separator}} gives
     * "1234,57". No thousands grouping is added.
     */
    private static String applyFormat(String format, BigDecimal amount, String decimal) {
        String plain = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        if (",".equals(decimal)) {
            plain = plain.replace('.', ',');
        }
        return format.replace("{{amount_no_decimals}}", amount.setScale(0, RoundingMode.HALF_UP).toPlainString())
                .replace("{{amount_with_comma_separator}}", plain.replace('.', ','))
                .replace("{{amount}}", plain);
    }

    /**
     * getSymbol uses the default locale and can return the code itself where that locale has no
     * symbol. An unknown code falls to the catch and shows as the code plus a space.
     */
    private static String symbol(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            return "";
        }
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
            return currencyCode + " ";
        }
    }

    /**
     * Masks a card number to its last four digits: "4242424242424242" gives
     * "**** **** **** 4242". Four characters or fewer come back as they are; masking a masked
     * number changes nothing.
     */
    public String cardStringStarts(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        // Spaces are dropped before counting, so "4242 4242 4242 4242" gives the same mask; other
        // separators such as dashes count as characters.
        String digits = cardNumber.replace(" ", "");
        if (digits.length() <= 4) {
            return cardNumber;
        }
        return "**** **** **** " + digits.substring(digits.length() - 4);
    }

    public String maskCardNumber(String cardNumber) {
        return cardStringStarts(cardNumber);
    }

    /** "partially_paid" gives "Partially Paid". */
    public String toTitleCase(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Underscores become spaces and whitespace runs collapse, so "  partially__paid " gives
        // "Partially Paid". Only first letters change, so "USA_orders" gives "USA Orders".
        for (String word : text.replace('_', ' ').trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    // ---- analytics (written to the log) ----

    public void trackEvent(String event, Map<String, ?> properties) {
        // Properties print through the map's toString, e.g. purchase {total=12.00}; a null map
        // prints as "null".
        AppLog.log("Analytics", event + " " + properties);
    }

    public void trackScreen(String screen, Context context) {
        AppLog.log("Analytics", "screen " + screen);
    }
}
