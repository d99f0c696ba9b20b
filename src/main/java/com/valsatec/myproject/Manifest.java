/*
 * Declares the app's own C2D_MESSAGE permission name, nested as Manifest.permission.
 */
package com.valsatec.myproject;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valsatec.myproject.permission.C2D_MESSAGE";
    }
}
