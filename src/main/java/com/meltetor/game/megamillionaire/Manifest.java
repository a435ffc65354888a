/*
 * String constants naming two package-scoped permissions, C2D_MESSAGE and JPUSH_MESSAGE, each
 * prefixed with this package name.
 */
package com.meltetor.game.megamillionaire;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.meltetor.game.megamillionaire.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.meltetor.game.megamillionaire.permission.JPUSH_MESSAGE";
    }
}
