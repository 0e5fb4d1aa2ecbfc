package co.zalvevel.agruweather.controllers.Utils;

import android.content.Context;

import co.zalvevel.agruweather.R;

/**
 * UnitsConverter class. Contains all the lines for convert the temperature and speed units.
 */
public class UnitsConverter {

    /* Instance for keep just one object */
    private static UnitsConverter instance = null;

    /**
     * Empty private constructor, for the singleton design pattern.
     */
    private UnitsConverter(){
    }

    /**
     * getInstance method. Used to get the single instance of the units converter.
     * @return the object instance requested.
     */
    public static UnitsConverter getInstance(){
        // The first call creates the converter; every later call returns that same object.
        if( instance == null ){
            instance = new UnitsConverter();
        }
        return instance;
    }

    /**
     * Method response of convert celsius degrees to the given degrees unit.
     * @param celsiusDegrees the celsius degrees to be converted to the new unit.
     * @param unit the unit desired.
     * @param context the context of the app.
     * @return the celsius degrees converted to the new unit.
     */
    public int fromCelsiusToUnit(int celsiusDegrees, String unit, Context context){
        // Units are matched against localized string resources, so unit must be non-null and must
        // match the resource text exactly. Any other value falls through unconverted.
        if( unit.equals(context.getString(R.string.fahrenheit_degrees)) ){
            /* Convert to fahrenheit degrees */
            return (celsiusDegrees * 9/5 + 32);
        /* Default case, no conversion required */
        } else {
            // Evaluated left to right in int arithmetic, so the division truncates toward zero: 21
            // gives 189/5 = 37, then 69; -7 gives -63/5 = -12, then 20.
            return celsiusDegrees;
        }
    }

    /**
     * Method response of convert a given speed in km/h into a speed in the requested unit.
     * @param kmPerHour the speed to be converted.
     * @param unit the unit to converted to.
     * @param context the app's context.
     * @return the converted speed or the given speed if there is no need of conversion.
     */
    public double fromKmPerHourToUnit(double kmPerHour, String unit, Context context){
        /* Convert to miles per hour */
        if( unit.equals(context.getString(R.string.miles_per_hour)) ){
            // Divides by 1.6 rather than the exact mile, then truncates: 100 km/h gives 62.5.
            kmPerHour = (kmPerHour / 1.6) ;
            /* Truncate speed to 1 decimal place */
            return truncateDecimals(kmPerHour, 1);
        /* Convert to meters per second */
        } else if( unit.equals(context.getString(R.string.meters_per_second)) ){
            // 3.6 is 3600 s / 1000 m: 50 km/h gives 13.888…, which is truncated to 13.8.
            kmPerHour = (kmPerHour / 3.6) ;
            /* Truncate speed to 1 decimal place */
            return truncateDecimals(kmPerHour, 1);
        /* Default case, no conversion required */
        } else {
            // The default unit is returned untouched and is not truncated.
            return kmPerHour;
        }
    }

    /**
     * Method response of truncate a given double value to the desired number of decimal places.
     * It doesn't round the number to the decimal position given, only truncates with a simple
     * operation the decimals.
     * @param d the double value to truncate.
     * @param decimalPositions the number of decimals to keep.
     * @return the truncated double value.
     */
    public double truncateDecimals(double d, int decimalPositions){
        // factor is 10 to the power decimalPositions; zero or negative positions leave it at 1,
        // which keeps only the integer part.
        int factor = 1;
        /* Get the adequate factor */
        for(int i = 0; i < decimalPositions; i++){
            factor *= 10;
        }
        // The int cast drops the fraction toward zero: 12.96 with 1 decimal gives 129.6, then 129,
        // then 12.9; -3.27 gives -3.2. Values beyond the int range saturate at Integer.MAX_VALUE
        // or MIN_VALUE, and NaN becomes 0.
        return ((double)(int)(d * factor)) / factor;
    }
}
