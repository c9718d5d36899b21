/*
 * Shows a message as a short toast; ShowVideoProgressActivity uses it to report a failed join.
 */
package com.dorletec.videojoiner;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

public class AppApplication extends Application {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
