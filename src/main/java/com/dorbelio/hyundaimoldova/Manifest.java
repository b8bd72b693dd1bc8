/*
 * Holds the custom maps-receive permission name as a compile-time string constant.
 */
package com.dorbelio.hyundaimoldova;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.dorbelio.hyundai.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
