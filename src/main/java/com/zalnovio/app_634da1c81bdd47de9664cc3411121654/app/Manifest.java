/*
 * Holds one constant, the C2D_MESSAGE permission name string scoped to this app package.
 */
package com.zalnovio.app_634da1c81bdd47de9664cc3411121654.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalnovio.app_634da1c81bdd47de9664cc3411121654.app.permission.C2D_MESSAGE";
    }
}
