/*
 * Holds a permission name as a constant string for other code.
 */
package com.belravo.easterbunny;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.truiton.supportmapfragment.permission.MAPS_RECEIVE";
    }
}
