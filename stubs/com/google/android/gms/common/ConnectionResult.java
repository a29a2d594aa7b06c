/*
 * Stand-in for Play Games services' ConnectionResult, which no registry here serves: the only
 * failure it stands for is "nobody has signed in yet", which a sign-in resolves.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;

public class ConnectionResult {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";

    public boolean hasResolution() {
        return true;
    }

    /**
     * Starts the sign-in screen for a result. Starting it stands for the player picking an
     * account, so later connections succeed.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        signedIn(activity).edit().putBoolean("signedIn", true).commit();
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }

    /** The player's sign-in state, kept on the device. */
    public static SharedPreferences signedIn(Context context) {
        return context.getSharedPreferences("games_sign_in", Context.MODE_PRIVATE);
    }
}
