/* Stand-in for the Giftiz rewards SDK, which no registry here serves: each call logs. */
package com.purplebrain.giftiz.sdk;

import android.app.Activity;
import android.util.Log;

public final class GiftizSDK {
    public static final String TAG = "Giftiz";

    public static void onResumeMainActivity(Activity activity) {
        Log.i(TAG, "onResumeMainActivity");
    }

    public static void onPauseMainActivity(Activity activity) {
        Log.i(TAG, "onPauseMainActivity");
    }

    public static void missionComplete(Activity activity) {
        Log.i(TAG, "missionComplete");
    }
}
