/*
 * Exposes two permission name strings as compile-time constants, grouped in a nested class.
 */
package com.torbezo.rexproperty;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DATA = "com.torbezo.agentplus.contentprovider.ACCESS_DATA";
        public static final String C2D_MESSAGE = "com.torbezo.rexproperty.permission.C2D_MESSAGE";
    }
}
