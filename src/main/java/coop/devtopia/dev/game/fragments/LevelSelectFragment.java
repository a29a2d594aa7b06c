/*
 * Runs the level select screen, with buttons for the four packs plus sound, reset, hero mode and
 * share. onCreate caches the Google API client and default preferences, onViewCreated wires every
 * button to the single onClick dispatcher, and enablePacks fills in pack labels. Packs 2–4 unlock
 * only when the Gamification class has set their preference flags. Pack buttons start the game
 * fragment, image buttons open a dialog of level thumbnails, and reset wipes every preference and
 * LevelStats row. Pack numbers are 0-based in tags and rows but 1-based in labels.
 */
package coop.devtopia.dev.game.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;

import coop.devtopia.dev.game.R;
import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.models.LevelStats;
import coop.devtopia.dev.game.tools.AppRater;
import coop.devtopia.dev.game.tools.LevelThumbnailViewAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LevelSelectFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Default preferences, shared with Gamification, which writes the pack unlock flags and
     * "maxheroscore" read here.
     */
    SharedPreferences prefs;
    /**
     * Root view kept from onViewCreated so onClick and shareFlare can find buttons; it stays null
     * until the view exists.
     */
    ViewGroup view;
    Activity activity;

    // Client used to interact with Google APIs
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //fetch Google API client
        mGoogleApiClient = ((FragmentContainerActivity)getActivity()).getApiClient();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelselect, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = (ViewGroup) view;

        view.findViewById(R.id.pack1).setOnClickListener(this);
        view.findViewById(R.id.pack2).setOnClickListener(this);
        view.findViewById(R.id.pack3).setOnClickListener(this);
        view.findViewById(R.id.pack4).setOnClickListener(this);
        view.findViewById(R.id.pack1list).setOnClickListener(this);
        view.findViewById(R.id.togglesound).setOnClickListener(this);
        view.findViewById(R.id.resetpacks).setOnClickListener(this);
        view.findViewById(R.id.heromode).setOnClickListener(this);
        view.findViewById(R.id.shareflare).setOnClickListener(this);

        ((Button) view.findViewById(R.id.togglesound)).setText(prefs.getBoolean("isSoundActive", true) ? R.string.sound : R.string.nosound);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        enablePacks();

        ((Button) view.findViewById(R.id.heromode)).setText(String.format(getString(R.string.heromode), prefs.getInt("maxheroscore", 0)));

        AppRater ar = new AppRater(getActivity());
        ar.show();
    }

    public void enablePacks() {
        ViewGroup view = (ViewGroup)getView();

        // LevelStats gets a row on a level's first attempt, won or lost, so this counts levels
        // never played; for example, a count of 20 with 3 rows for pack "0" shows "Pack 1 [+17]".
        int count = getInteger(R.integer.pack1count) - LevelStats.find(LevelStats.class, "pack = ?", "0").size();
        ((Button) view.findViewById(R.id.pack1)).setText(getString(R.string.pack) + " 1 [+" + count + "]");

        // The flag for pack N+2 is set when level 19 of pack index N is won; while it is false,
        // the pack2list image button gets no click listener.
        if (prefs.getBoolean("isPack2Unlocked", false)) {
            count = getInteger(R.integer.pack2count) - LevelStats.find(LevelStats.class, "pack = ?", "1").size();
            ((Button)view.findViewById(R.id.pack2)).setText(getString(R.string.pack) + " 2 [+" + count + "]");
            view.findViewById(R.id.pack2list).setOnClickListener(this);
        }

        if (prefs.getBoolean("isPack3Unlocked", false)) {
            view.findViewById(R.id.pack3).setEnabled(true);
            count = getInteger(R.integer.pack3count) - LevelStats.find(LevelStats.class, "pack = ?", "2").size();
            ((Button)view.findViewById(R.id.pack3)).setText(getString(R.string.pack) + " 3 [+" + count + "]");
            view.findViewById(R.id.pack3list).setOnClickListener(this);
        }

        if (prefs.getBoolean("isPack4Unlocked", false)) {
            view.findViewById(R.id.pack4).setEnabled(true);
            count = getInteger(R.integer.pack4count) - LevelStats.find(LevelStats.class, "pack = ?", "3").size();
            ((Button)view.findViewById(R.id.pack4)).setText(getString(R.string.pack) + " 4 [+" + count + "]");
            view.findViewById(R.id.pack4list).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.togglesound) {
            // Inverts the stored flag, then reads it again to pick the label; a missing key counts
            // as sound on.
            prefs.edit().putBoolean("isSoundActive", !prefs.getBoolean("isSoundActive", true)).commit();
            ((Button) this.view.findViewById(R.id.togglesound)).setText(prefs.getBoolean("isSoundActive", true) ? R.string.sound : R.string.nosound);
        } else if (view.getId() == R.id.shareflare) {
            shareFlare();
        } else if (view.getId() == R.id.resetpacks) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.reset)
                    .setMessage(R.string.reset_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // Clearing removes every key, so sound goes back on, packs 2–4 lock
                            // again and the hero best score reads as 0.
                            prefs.edit().clear().commit();
                            LevelStats.deleteAll(LevelStats.class);
                            // Leaves this screen instead of relabeling its buttons in place.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else if (view.getId() == R.id.heromode) {
            Bundle data = new Bundle();
            // Both launches open the same game fragment; the bundle key picks the mode, "heromode"
            // here or "chosenPack" with the button's pack tag below.
            data.putString("heromode", "heromode");
            FragmentContainerActivity fc = ((FragmentContainerActivity) getActivity());
            fc.replaceFragment(FragmentContainerActivity.GAMEFRAGMENT, data);
        } else if (view instanceof ImageButton) {
            // The tag must parse as an integer from 0 to 4, because it indexes the five level
            // resources in showSolvedLevelsForPack.
            showSolvedLevelsForPack(Integer.valueOf(view.getTag().toString()));
        } else if (view instanceof Button) {
            Bundle data = new Bundle();
            data.putString("chosenPack", view.getTag().toString());
            FragmentContainerActivity fc = ((FragmentContainerActivity) getActivity());
            fc.replaceFragment(FragmentContainerActivity.GAMEFRAGMENT, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showSolvedLevelsForPack(int pack) {
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.thumbnail_listview);
        ListView lv = (ListView) d.findViewById(R.id.listview);
        // One raw level file per pack index, with grid size growing with the index: pack 0 is 4x4
        // and pack 4 is 8x8.
        int[] res = {R.raw.grid4x4levels, R.raw.grid5x5levels, R.raw.grid6x6levels, R.raw.grid7x7levels, R.raw.grid8x8levels};
        lv.setAdapter(new LevelThumbnailViewAdapter(getActivity(), res[pack], pack));
        d.show();
        // Runs after show(), once the dialog window exists, so the layout's own background shows
        // through.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void shareFlare() {
        // Captures the hero mode button, whose label shows the best hero score.
        View v = view.findViewById(R.id.heromode);
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        // The drawing cache is released when caching is turned off on the next line, so its pixels
        // are copied into a new bitmap first.
        Bitmap imageData = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        String iconsStoragePath = Environment.getExternalStorageDirectory() + "/gumba/flare/";
        File sdIconStorageDir = new File(iconsStoragePath);

        //create storage directories, if they don't exist
        sdIconStorageDir.mkdirs();

        try {
            // The millisecond timestamp gives each share its own file instead of overwriting the
            // last one.
            String filePath = sdIconStorageDir.toString() + "/flare" + System.currentTimeMillis() + ".png";

            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

            // Closed before the intent is sent, so the receiver reads a complete file, and closed
            // as well when writing fails.
            try {
                imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }

            // share photo
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getActivity().getApplicationContext().getString(R.string.beatme), prefs.getInt("maxheroscore", 0)));
            sendIntent.setType("image/png");
            // This line is reached only when the PNG was written and closed; any I/O failure above
            // is logged and no share is started.
            startActivity(sendIntent);

        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        }
    }
}
