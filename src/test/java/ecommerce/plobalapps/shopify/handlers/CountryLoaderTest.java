/*
 * Robolectric tests that run CountryLoader against a local backend, started fresh for each test.
 * load subscribes as the app does and waits for either the list or the error. The tests cover shop
 * countries with provinces and taxes, the shipping filter with its all-countries cache and "*"
 * entry, translated extra details, and failures, including another host's credential challenge and
 * a wrong app token.
 */
package ecommerce.plobalapps.shopify.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import backend.StandInBackend;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import ecommerce.plobalapps.shopify.common.Utility;
import host.Host;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import privaza.android.baselib.model.CountryModel;

@RunWith(RobolectricTestRunner.class)
public class CountryLoaderTest {
    /**
     * The loader reads shipping_countries and app_token from this package-named preferences file,
     * so the tests write to it directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, stopped afterwards, so additions such as the "*" country never
        // reach another test.
        backend = Host.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Subscribes as the app does and gives the list, or the error. */
    private Object load(Bundle bundle) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        // Either callback fills out, so for the wait a list and an error look alike; callers tell
        // them apart with instanceof.
        new CountryLoader(app, bundle).getCountries().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<CountryModel>>() {
                    @Override public void onNext(ArrayList<CountryModel> list) { out.set(list); }
                    @Override public void onError(Throwable e) { out.set(e); }
                    @Override public void onComplete() { }
                });
        // Fails the test when runUntil returns false, meaning neither callback fired within its
        // 10000 limit.
        assertTrue(Host.runUntil(() -> out.get() != null, 10000));
        return out.get();
    }

    @SuppressWarnings("unchecked")
    private List<String> names(Object list) {
        return ((List<CountryModel>) list).stream().map(CountryModel::getName).collect(Collectors.toList());
    }

    @Test
    public void countriesComeFromTheShopWithProvincesAndTaxes() throws Exception {
        @SuppressWarnings("unchecked")
        List<CountryModel> countries = (List<CountryModel>) load(null);
        // The list comes back in exactly this order, and each country carries its code, tax and
        // provinces.
        assertEquals(Arrays.asList("Canada", "United Kingdom", "United States"), names(countries));
        CountryModel canada = countries.get(0);
        assertEquals("CA", canada.getCode());
        assertEquals(0.05, canada.getTax(), 1e-9);
        assertEquals(Arrays.asList("Ontario", "Quebec"), names(canada.getProvinces()));
        CountryModel quebec = canada.getProvinces().get(1);
        // Provinces carry a country_id and their own tax name and type.
        assertEquals(1, quebec.getCountry_id());
        assertEquals("QC", quebec.getCode());
        assertEquals("QST", quebec.getTax_name());
        assertEquals("compounded", quebec.getTax_type());
    }

    @Test
    public void shippingFilterAndAllCountriesFallback() throws Exception {
        // With the filter on, only countries that are both in the shipping map and offered by the
        // shop are kept: Japan is in the map but not offered, so only Canada remains.
        prefs.edit().putBoolean("shipping_countries_enabled", true)
                .putString("shipping_countries", "{\"Canada\":[\"CA\",\"Canada\"],\"Japan\":[\"JP\",\"Japan\"]}").commit();
        assertEquals(Arrays.asList("Canada"), names(load(null)));

        // The all-countries request returns none and caches the list for the "*" code.
        Bundle all = new Bundle();
        all.putBoolean("all_countries", true);
        assertEquals(0, names(load(all)).size());
        assertTrue(Utility.getInstance(app).getAllCountriesResponse().contains("\"Japan\""));

        // Once the shop offers a "*" entry, Japan appears, taken from the all-countries list
        // cached above, while the "*" entry itself is not listed.
        backend.countries().add(JsonParser.parseString(
                "{\"id\":9,\"name\":\"Rest of World\",\"code\":\"*\",\"tax\":0,\"tax_name\":\"Tax\",\"provinces\":[]}"));
        assertEquals(Arrays.asList("Canada", "Japan"), names(load(null)));
        prefs.edit().putBoolean("shipping_countries_enabled", false).commit();
        // With the filter off, the list is no longer cut to the shipping map.
        assertEquals(8, names(load(null)).size());
    }

    @Test
    public void extraDetailsGiveTranslationsAndFailuresReachTheObserver() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("extra_details", backend.baseUrl() + "extra-details/countries.json");
        @SuppressWarnings("unchecked")
        List<CountryModel> countries = (List<CountryModel>) load(extra);
        // The order follows the extra details file, not the alphabet, and translations are
        // attached to both countries and provinces.
        assertEquals(Arrays.asList("Saudi Arabia", "United Arab Emirates", "Bahrain"), names(countries));
        assertEquals("السعودية", countries.get(0).getTranslations().get("ar"));
        assertEquals(Arrays.asList("Riyadh", "Makkah"), names(countries.get(0).getProvinces()));
        assertEquals("الرياض", countries.get(0).getProvinces().get(0).getTranslations().get("ar"));
        // A country without translations gets an empty map, not null.
        assertTrue(countries.get(2).getTranslations().isEmpty());

        extra.putString("extra_details", backend.baseUrl() + "extra-details/none.json");
        // A missing file is an error.
        assertTrue(load(extra) instanceof Throwable);
        // An answer that is not the expected object is an error, not an empty list.
        extra.putString("extra_details", backend.baseUrl() + "all-countries");
        assertTrue(load(extra) instanceof Throwable);
        // Another host that asks for credentials gets none of the app's.
        List<String> authorizations = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS choose a free port, which is read back below. The handler records the
        // Authorization header and always answers 401 with a Basic challenge and no body.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"other\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        other.start();
        extra.putString("extra_details", "http://127.0.0.1:" + other.getAddress().getPort() + "/countries.json");
        assertTrue(load(extra) instanceof Throwable);
        other.stop(0);
        // Exactly one request arrived, and it had no Authorization header (String.valueOf turns
        // the absent value into "null"), so the challenge was answered with no credentials at all.
        assertEquals(Arrays.asList("null"), authorizations);
        // Wrong credentials: the shop answers 401, the authenticator gives up.
        prefs.edit().putString("app_token", "wrong").commit();
        // A rejected app token ends in an error on the observer rather than a repeated retry.
        assertTrue(load(null) instanceof Throwable);
    }
}
