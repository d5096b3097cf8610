package privaza.android.baselib.handlers;

/**
 * Base of the library's request handlers (CountryLoader extends it).
 */
public class BaseApiHandler {
}
