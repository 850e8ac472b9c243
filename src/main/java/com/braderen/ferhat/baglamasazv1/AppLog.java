/*
 * Writes an info-level message to the Android log under one fixed tag.
 */
package com.braderen.ferhat.baglamasazv1;

import android.util.Log;

public class AppLog {

    public static int info(String message)
    {
        return Log.i("BaglamaSazV1", message);
    }
}
