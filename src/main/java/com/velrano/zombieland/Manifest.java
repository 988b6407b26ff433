/*
 * Exposes one constant: the package-scoped C2D_MESSAGE permission name.
 */
package com.velrano.zombieland;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velrano.zombieland.permission.C2D_MESSAGE";
    }
}
