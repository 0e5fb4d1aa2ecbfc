/*
 * Checks UnitsConverter's temperature and speed conversions and its decimal truncation against
 * fixed values, each compared with zero tolerance.
 */
package co.zalvevel.agruweather.controllers.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitsConverterTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Robolectric supplies the application context that each conversion call receives.
     */
    private final UnitsConverter mConverter = UnitsConverter.getInstance();

    @Test
    public void celsiusConvertsToFahrenheitInWholeDegreesAndStaysForAnyOtherUnit() {
        // The expected values match integer arithmetic: 21 × 9 / 5 = 37 (37.8 cut toward zero),
        // and 37 + 32 = 69.
        assertEquals(69, mConverter.fromCelsiusToUnit(21, "°F", mContext));
        // -7 × 9 = -63, and / 5 gives -12 when cut toward zero, so -12 + 32 = 20, where exact
        // conversion would give 19.4.
        assertEquals(20, mConverter.fromCelsiusToUnit(-7, "°F", mContext));
        assertEquals(212, mConverter.fromCelsiusToUnit(100, "°F", mContext));
        assertEquals(21, mConverter.fromCelsiusToUnit(21, "°C", mContext));
    }

    @Test
    public void speedConvertsToMphAndMetersPerSecondTruncatedToOneDecimal() {
        assertEquals(62.5, mConverter.fromKmPerHourToUnit(100, "mph", mContext), 0);
        // The expected mph values match a factor of 0.625: 11 × 0.625 = 6.875, cut to 6.8.
        assertEquals(6.8, mConverter.fromKmPerHourToUnit(11, "mph", mContext), 0);
        // 50 / 3.6 = 13.88…, cut to one decimal gives 13.8, not the rounded 13.9.
        assertEquals(13.8, mConverter.fromKmPerHourToUnit(50, "m/s", mContext), 0);
        // km/h returns the input unchanged, with its second decimal kept.
        assertEquals(50.55, mConverter.fromKmPerHourToUnit(50.55, "km/h", mContext), 0);
    }

    @Test
    public void truncationDropsDecimalsTowardZero() {
        assertEquals(12.9, mConverter.truncateDecimals(12.96, 1), 0);
        // Truncation works toward zero for negatives too: -3.27 gives -3.2, not -3.3.
        assertEquals(-3.2, mConverter.truncateDecimals(-3.27, 1), 0);
        assertEquals(7.12, mConverter.truncateDecimals(7.129, 2), 0);
        // Zero decimals still returns a double, so 7.9 becomes 7.0.
        assertEquals(7.0, mConverter.truncateDecimals(7.9, 0), 0);
    }
}
