/*
 * Holds the permission string that senders to the activities' broadcast receiver must hold.
 */
package com.fenvirel.app.parking.g.operador;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenvirel.app.parking.g.operador.permission.C2D_MESSAGE";
    }
}
