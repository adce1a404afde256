/*
 * Exposes one custom permission name as a string constant for lookup by code.
 */
package dk.alririo.weathernews.portapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.weathernews.PortCaller.permission.C2D_MESSAGE";
    }
}
