/*
 * Counts calls to show() in the preferences file and, from the fifth call on, shows a three-button
 * dialog. Rating or choosing never sets a flag that ends all later prompts, while later resets the
 * count to zero. rate() is static, so it can also be called without an AppRater.
 */
package coop.devtopia.dev.game.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import coop.devtopia.dev.game.R;

/**
 * Asks the player to rate the app on every LAUNCHES_UNTIL_PROMPT-th call of show(), until the
 * player rates it or chooses never. Its own preferences file keeps the choice through a progress
 * reset.
 */
public class AppRater {
    /**
     * Calls one to four return early, and the fifth shows the dialog. A dialog dismissed without a
     * button leaves the count at five or more, so every later call prompts again.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private final Context mContext;
    private final SharedPreferences prefs;

    public AppRater(Context context) {
        mContext = context;
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    public void show() {
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        int launches = prefs.getInt("launchcount", 0) + 1;
        // commit() writes the count before the dialog can appear, so it survives even if the app
        // stops right after.
        prefs.edit().putInt("launchcount", launches).commit();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before rate() runs, so prompts stop even if opening
                        // the store fails.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        rate(mContext);
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Zero means five more calls pass before the next prompt.
                        prefs.edit().putInt("launchcount", 0).commit();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }

    public static void rate(Context context) {
        Uri uri = Uri.parse("market://details?id=coop.devtopia.dev.crossed");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=coop.devtopia.dev.crossed")));
        }
    }
}
