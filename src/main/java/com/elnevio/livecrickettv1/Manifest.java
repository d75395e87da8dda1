/*
 * Defines the C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.elnevio.livecrickettv1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elnevio.livecrickettv1.permission.C2D_MESSAGE";
    }
	
}
