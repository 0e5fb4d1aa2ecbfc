package co.zalvevel.agruweather;

/**
 * Wrapper class for the AndroidManifest.xml file, containing some
 * meta declarations inside xml tags structured as classes.
 */
public final class Manifest {

    /**
     * The permission wrapper.
     */
    public static final class permission {
        /**
         * Maps receive permission declared by the app.
         */
        public static final String MAPS_RECEIVE = "co.zalvevel.agruweather.permission.MAPS_RECEIVE";
    }
}
