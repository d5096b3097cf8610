/*
 * Checks the Parcelable round trip of CurrencyModel: every field is set, written to a Parcel, read
 * back through CREATOR, and compared with what was set. Position and autoDetect come back as -1
 * and false rather than 3 and true, so the parcel does not carry them.
 */
package privaza.android.baselib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyModelTest {

    @Test
    public void parcelCarriesTheWrittenFieldsAndDropsPositionAndAutoDetect() {
        CurrencyModel model = new CurrencyModel();
        model.setCurrency_code("EUR");
        model.setName("Euro");
        model.setCurrency_format("€{{amount}}");
        model.setDecimal(",");
        model.setShow(true);
        model.setRate(0.92);
        model.setLastUpdatedTime(1700000000000L);
        model.setApiCalled(true);
        model.setCountryCode("DE");
        model.setPosition(3);
        model.setAutoDetect(true);

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // The write leaves the position at the end, so it must be rewound before createFromParcel
        // reads.
        parcel.setDataPosition(0);
        CurrencyModel copy = CurrencyModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("EUR", copy.getCurrency_code());
        assertEquals("Euro", copy.getName());
        assertEquals("€{{amount}}", copy.getCurrency_format());
        assertEquals(",", copy.getDecimal());
        assertTrue(copy.isShow());
        assertEquals(0.92, copy.getRate(), 0);
        assertEquals(1700000000000L, copy.getLastUpdatedTime());
        assertTrue(copy.isApiCalled());
        assertEquals("DE", copy.getCountryCode());
        // These two do not survive the parcel: the copy has -1 and false, not the 3 and true that
        // were set.
        assertEquals(-1, copy.getPosition());
        assertFalse(copy.isAutoDetect());
    }
}
