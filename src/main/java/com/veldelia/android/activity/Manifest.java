/*
 * Groups three permission-name string constants under a nested permission class, so code can name
 * each permission through a field instead of repeating the literal.
 */
package com.veldelia.android.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.videogo.open.permission.C2D_MESSAGE";
        public static final String EI_PUSH="android.permissions.EI_PUSH";
        public static final String SENDMAIL="oem.permission.SENDMAIL";
    }
}
