/*
 * Holds the package-specific C2D_MESSAGE permission name as a constant.
 */
package com.evlatec.wematchap;

public final class Manifest {
    public static final class permission {
        /**
         * 
         * Type: STRING
         */
        public static final String C2D_MESSAGE="com.evlatec.wematchap.permission.C2D_MESSAGE";
    }
}
