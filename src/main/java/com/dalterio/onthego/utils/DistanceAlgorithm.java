/*
 * Computes great-circle distances between two latitude/longitude points given in degrees, using
 * the haversine formula with a spherical Earth radius of 6378.16 km. The mile and meter variants
 * scale the kilometre result.
 */
package com.dalterio.onthego.utils;

public class DistanceAlgorithm {
    private static final double PIx = Math.PI;
    private static final double RADIUS_MILE = 3960.0;
    private static final double RADIUS_KM = 6378.16;

    public static double getDistanceKM(double lat1, double lon1, double lat2, double lon2) {
        double dlon, dlat, a, c, d;
        dlon = Radians(lon2 - lon1);
        dlat = Radians(lat2 - lat1);

        // Haversine term: the squared sine of half the chord's central angle, built from the
        // latitude and longitude differences.
        a = Math.sin(dlat / 2)* Math.sin(dlat / 2)+ Math.cos(Radians(lat1))* Math.cos(Radians(lat2))* Math.sin(dlon / 2) *Math.sin(dlon / 2);
        c = 2 * Math.atan2(Math.sqrt(a),Math.sqrt(1-a));
        // For two points one degree of latitude apart, c is about 0.017453 and d about 111.32 km.
        d = RADIUS_KM* c;

        return d;
    }

    public static double getDistanceMile(double lat1, double lon1, double lat2, double lon2) {
        // Converts with a factor rounded to three decimals, so 10 km gives 6.21 miles.
        return getDistanceKM(lat1, lon1, lat2, lon2) * 0.621;
    }

    public static double getDistanceMeter(double lat1, double lon1, double lat2, double lon2) {
        return getDistanceKM(lat1, lon1, lat2, lon2) * 1000.0;
    }

    private static double Radians(double degrees) {
        return (degrees *PIx/180.0);
    }
}
