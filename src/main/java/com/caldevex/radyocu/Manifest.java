package com.caldevex.radyocu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated value: the package name followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE="com.caldevex.radyocu.permission.C2D_MESSAGE";
    }
}
