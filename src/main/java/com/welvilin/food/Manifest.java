/*
 * Holds the app's custom permission names as string constants, each one prefixed with the package
 * name.
 */
package com.welvilin.food;

public final class Manifest {
public static final class permission {
public static final java.lang.String JPUSH_MESSAGE="com.welvilin.food.permission.JPUSH_MESSAGE";
public static final java.lang.String MIPUSH_RECEIVE="com.welvilin.food.permission.MIPUSH_RECEIVE";
}
}
