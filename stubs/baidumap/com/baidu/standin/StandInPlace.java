// Part of the stand-in for the Baidu map and location SDKs (hosts that can't run here).
// The one place every fix and reverse geocode reports, read from system properties:
// "jzfw.location" = "lat,lng" and "jzfw.location.address" = "province|city|district|street address".
package com.baidu.standin;

public final class StandInPlace {

    private static final double DEFAULT_LATITUDE = 39.915;
    private static final double DEFAULT_LONGITUDE = 116.404;
    private static final String DEFAULT_ADDRESS = "北京市|北京市|东城区|东长安街";

    private StandInPlace() {
    }

    public static double latitude() {
        return coordinate(0, DEFAULT_LATITUDE);
    }

    public static double longitude() {
        return coordinate(1, DEFAULT_LONGITUDE);
    }

    public static String province() {
        return addressPart(0);
    }

    public static String city() {
        return addressPart(1);
    }

    public static String district() {
        return addressPart(2);
    }

    public static String street() {
        return addressPart(3);
    }

    /** The full address: province, city (left out when it repeats the province), district and street. */
    public static String address() {
        String city = city().equals(province()) ? "" : city();
        return province() + city + district() + street();
    }

    private static double coordinate(int index, double fallback) {
        String[] parts = System.getProperty("jzfw.location", "").split(",");
        if (parts.length != 2) {
            return fallback;
        }
        try {
            return Double.parseDouble(parts[index].trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String addressPart(int index) {
        String[] parts = System.getProperty("jzfw.location.address", DEFAULT_ADDRESS).split("\\|", -1);
        if (parts.length != 4) {
            parts = DEFAULT_ADDRESS.split("\\|", -1);
        }
        return parts[index].trim();
    }
}
