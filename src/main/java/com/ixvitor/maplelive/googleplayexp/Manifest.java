/*
 * Holds the permission name string for C2D messages, scoped to this package.
 */
package com.ixvitor.maplelive.googleplayexp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixvitor.maplelive.googleplayexp.permission.C2D_MESSAGE";
    }
}
