package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

/**
 * Firebase SDK controller
 * 
 * Provides a singleton for Firebase SDK calls.
 * 
 */
public class FirebaseSdkController {

private static String tag = FirebaseSdkController.class.getSimpleName();

/**
 * Singleton that holds only the application context; it exposes no SDK calls.
 */
private static FirebaseSdkController instance;
private static boolean initialized = false;
private final Context appContext;

/**
 * Both factory and getter synchronize on the class, so they exclude each other.
 */
public static synchronized FirebaseSdkController createInstance(Context context) {
    if (instance == null) {
        instance = new FirebaseSdkController(context);
    }
    return instance;
}

public static synchronized FirebaseSdkController getInstance() {
    if (instance == null) {
        throw new IllegalStateException("You must call createInstance() first");
    }
    return instance;
}

/**
 * Note: The constructor is private because we use the singleton implementation.
 */
private FirebaseSdkController(Context appContext) {
    this.appContext = appContext.getApplicationContext();
}
}
