/*
 * Converts a value between the length units built in its constructor and formats the result with a
 * localized unit label. getInstance lazily creates one shared UnitUtils, whose constructor fills a
 * single Conversion with every distance unit. convertWithFormat resolves both unit ids through
 * that Conversion, scales the value through the metre base, and returns a rounded string.
 */
package co.lorlevan.skiplino.CodeHelper.utils.unit;

import android.annotation.SuppressLint;
import android.content.Context;

import co.lorlevan.skiplino.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("UseSparseArrays")
public final class UnitUtils {
    /**
     * Shared instance. It stays null until the first getInstance call and is reused afterwards.
     */
    public static UnitUtils mInstance;
    public Conversion mConversion = null;

    public UnitUtils() {
        // Each entry's two numbers are reciprocals around the metre, which has 1 and 1. For
        // example, the kilometre pairs 1000 with 0.001.
        List<Unit> distanceUnits = new ArrayList<>();

        // Distance units
        distanceUnits.add(new Unit(400, R.string.kilometre, 1000, 0.001));
        distanceUnits.add(new Unit(401, R.string.mile, 1609.344, 0.0006213711922373339));
        distanceUnits.add(new Unit(402, R.string.metre, 1, 1));
        distanceUnits.add(new Unit(403, R.string.centimetre, 0.01, 100));
        distanceUnits.add(new Unit(404, R.string.millimetre, 0.001, 1000));
        distanceUnits.add(new Unit(405, R.string.micrometre, 0.000001, 1000000));
        distanceUnits.add(new Unit(406, R.string.nanometre, 1e-9, 1000000000));

        distanceUnits.add(new Unit(407, R.string.yard, 0.9144, 1.0936132983377078));
        distanceUnits.add(new Unit(408, R.string.feet, 0.3048, 3.2808398950131235));
        distanceUnits.add(new Unit(409, R.string.inch, 0.0254, 39.37007874015748));
        distanceUnits.add(new Unit(410, R.string.nautical_mile, 1852, 0.0005399568034557236));
        distanceUnits.add(new Unit(412, R.string.light_year, 9.4607304725808E15, 1.0570008340246154E-16));

        mConversion = new Conversion(5, R.string.length, distanceUnits);
    }

    /**
     * Creates the instance only on the first call, so every later caller shares the same unit
     * table.
     */
    public static UnitUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UnitUtils();
        }
        return mInstance;
    }

    /**
     * Throws IllegalArgumentException when either id is not in the table. Conversion multiplies
     * the source unit's conversionToBase by the target unit's conversionFromBase. A source with
     * conversionToBase 1000 and a target with conversionFromBase 1 gives a factor of 1000, so 2.0
     * becomes 2000.
     */
    public String convertWithFormat(Context context, double valueToBeConverted, int fromUnit, int toUnit){
        Unit mFromUnit = mConversion.getUnitById(fromUnit);
        Unit mToUnit = mConversion.getUnitById(toUnit);
        // When both ids are the same, the arithmetic is skipped and the value is only formatted.
        if (mFromUnit.id != mToUnit.id) {
            // The product is formed in BigDecimal from the exact binary values of the doubles and
            // is rounded to a double only once, at doubleValue.
            BigDecimal fromBaseToToConversion = new BigDecimal(mFromUnit.conversionToBase).multiply(new BigDecimal(mToUnit.conversionFromBase));
            BigDecimal convertedValue = new BigDecimal(valueToBeConverted).multiply(fromBaseToToConversion);
            valueToBeConverted = convertedValue.doubleValue();
        }
        // %.0f rounds to a whole number in the default locale, so 0.6 is shown as "1" and 0.4 as
        // "0". The label comes from the target unit's string resource.
        String resultString = String.format(Locale.getDefault(), "%.0f %s", valueToBeConverted, context.getString(mConversion.getUnitById(toUnit).labelResource));
        return resultString;
    }
}
