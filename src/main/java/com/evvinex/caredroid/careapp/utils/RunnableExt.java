/*
 * Like Runnable, except that run may throw any checked Exception.
 */
package com.evvinex.caredroid.careapp.utils;

public interface RunnableExt {
    void run() throws Exception;
}
