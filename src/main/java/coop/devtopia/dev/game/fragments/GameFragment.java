/*
 * Plays a memory game one level at a time. Levels come from a raw JSON resource, and each level
 * rebuilds a square grid of cell buttons. Two sets of target cells are coloured during a
 * five-second countdown, then blanked, and up to three fingers paint them back. Each cell's tag
 * holds the pointer index it should get ("0", "1" or "-1"), its text holds the index that last
 * touched it, and checkResult compares the two. A win raises currentLevel, saves it per pack
 * outside hero mode and calls showCurrentLevel again; hero mode plays shuffled levels, ends on the
 * first failed release and submits heroScore.
 */
package coop.devtopia.dev.game.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import coop.devtopia.dev.game.R;
import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.tools.Gamification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends CustomFragment implements  View.OnTouchListener {
    /**
     * Cells of the current grid, refilled by createDynamicGrid for every level; the level JSON
     * picks cells by their position in this list.
     */
    ArrayList<View> allbuttons;
    private Gamification mGamification;
    /**
     * Resource colours indexed by pointer number: the target sets use entries 0 and 1, and touches
     * use entries 0 to 2.
     */
    int[] colors = new int[]{R.color.colorThumb1, R.color.colorThumb2, R.color.colorThumb3, R.color.colorThumb4};
    int pack;
    ViewGroup view;
    int currentLevel=0;
    boolean allowTouch=true;
    int correctBlockCount=0;
    TextView levelIndicator,countdownText;
    JSONArray levelsforpack=null;
    CountDownTimer ct;
    /**
     * num is the pack number in the saved progress key and is set by getLevelsForPack;
     * attemptsLeft counts level starts down to the next full-screen ad.
     */
    int num=0,attemptsLeft=10;
    boolean heromode=false;
    /**
     * Set when the pack runs out or a hero-mode attempt fails; the next showCurrentLevel then
     * leaves the screen instead of drawing a level.
     */
    boolean nolevelsleft=false;
    int heroScore=0;
    /**
     * Board size of the level on screen; both hero score formulas in onTouch use it.
     */
    int currentLevelGridSize=0;
    GoogleApiClient mGoogleApiClient;


    /**
     * Maps the pack argument to a raw resource and to num, reads the whole resource as UTF-8 text
     * and parses it as a JSON array. "hero" gives num 99, and "1" to "4" give num 2 to 5, so pack
     * "2" loads the 6x6 file and resumes from the key "pack3level". Any other string loads the 4x4
     * file with num 1.
     */
    public JSONArray getLevelsForPack(String chosenPack){
        InputStream is = null;
        if(chosenPack.equals("hero")){
            heromode=true;
            is= getResources().openRawResource(R.raw.herolevels);
            num=99;
        }
        else if(chosenPack.equals("1")) {
            is=getResources().openRawResource(R.raw.grid5x5levels);
            num=2;
        }
        else if(chosenPack.equals("2")) {
            is=getResources().openRawResource(R.raw.grid6x6levels);
            num=3;
        }
        else if(chosenPack.equals("3")) {
            is=getResources().openRawResource(R.raw.grid7x7levels);
            num=4;
        }
        else if(chosenPack.equals("4")) {
            is=getResources().openRawResource(R.raw.grid8x8levels);
            num=5;}
        else {
            is = getResources().openRawResource(R.raw.grid4x4levels);
            num=1;
        }
        // Hero mode always starts from the first level; other packs resume from the saved level,
        // or 0 when nothing is saved.
        if(!heromode){
            currentLevel=prefs.getInt("pack"+num+"level", 0);
        }
        if(heromode){
            currentLevel=0;
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            // Reads in 1024-character chunks until read returns -1; an IOException leaves whatever
            // was read so far in the writer.
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the raw stream on every path, including after a read error.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A parse failure is swallowed and leaves levels null.
        JSONArray levels=null;
        try {
            levels=new JSONArray(writer.toString());
        } catch (JSONException e) {
        }
        return levels;


    }
    /**
     * Starts the level at currentLevel, or leaves the screen when none is left. It loads the pack
     * on the first call, builds the grid, then colours and tags the two target sets. A preview
     * countdown follows, during which touches are ignored; the container's click handler ends the
     * preview early.
     */
    public void showCurrentLevel(){
        allowTouch=false;
        // Each call counts one level start: starting from 10, the tenth call reaches 0, shows an
        // ad and refills to 10.
        attemptsLeft--;
        if(attemptsLeft==0){
            AdBuddiz.showAd(getActivity());
            attemptsLeft=10;
        }
        correctBlockCount=0;
        try {
            // The pack is read once per fragment and later calls reuse the same array, so the hero
            // shuffle happens only once.
            if(levelsforpack==null) {
                if (getArguments().getString("heromode") != null) {
                    levelsforpack = shuffleJsonArray(getLevelsForPack("hero"));
                    heromode = true;
                    pack=99;
                } else {
                    // pack is the argument number itself, 2 for pack "2", while getLevelsForPack
                    // sets num to one more; pack goes to the gamification calls and num to the
                    // prefs key.
                    pack=Integer.parseInt(getArguments().getString("chosenPack"));
                    levelsforpack = getLevelsForPack(getArguments().getString("chosenPack"));

                }

            }
            // currentLevel at or past the array length means the pack is finished.
            if (levelsforpack.length() > currentLevel) {
                JSONObject thisLevel = levelsforpack.getJSONObject(currentLevel);
                // Each level object holds boardSize and a drawing of two arrays of cell indexes.
                // For example, boardSize 5 with drawing [[0,6],[12]] tags cells 0 and 6 as "0" and
                // cell 12 as "1", and leaves correctBlockCount at 3.
                JSONArray thisDrawing = thisLevel.getJSONArray("drawing");
                currentLevelGridSize =thisLevel.getInt("boardSize");
                // The grid has to exist before the indexes below are looked up in allbuttons.
                createDynamicGrid(currentLevelGridSize);
                JSONArray thumb1 = thisDrawing.getJSONArray(0);
                JSONArray thumb2 = thisDrawing.getJSONArray(1);



                for (int i = 0; i < thumb1.length(); i++) {

                    animateColorChange(allbuttons.get(thumb1.getInt(i)), colors[0]);
                    allbuttons.get(thumb1.getInt(i)).setTag("0");
                    correctBlockCount++;

                }
                for (int i = 0; i < thumb2.length(); i++) {
                    animateColorChange(allbuttons.get(thumb2.getInt(i)), colors[1]);
                    allbuttons.get(thumb2.getInt(i)).setTag("1");
                    correctBlockCount++;
                }
            }else{
                // Outside hero mode, reaching the end of the pack is reported to Gamification.
                nolevelsleft = true;
                if(!heromode){mGamification.unlockNoLevelsLeft();}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(nolevelsleft){

            // Pops the top back-stack entry to leave the game; in hero mode the run's heroScore is
            // submitted, otherwise a toast says no levels remain.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack();

            if(heromode){

                mGamification.submitHeroModeScore(heroScore);
                mGamification.showAd(getActivity());
            }else{
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.nolevels), Toast.LENGTH_SHORT).show();
            }


        }else {


            // Tapping the container skips the rest of the preview: it clears the colours but keeps
            // the tags.
            view.findViewById(R.id.hide).setVisibility(View.VISIBLE);
            countdownText = (TextView) view.findViewById(R.id.button);
            view.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ct.cancel();
                    allowTouch = true;
                    levelIndicator.setText(getString(R.string.level) + " " + (currentLevel+1));
                    if (heromode) {
                        levelIndicator.setText(getString(R.string.heroscore) + " " + (currentLevel+1));
                    }
                    view.findViewById(R.id.hide).setVisibility(View.GONE);
                    countdownText.setText("");
                    levelIndicator.clearAnimation();
                    resetBlocks(false);
                }
            });


            // A timer left from the last level must not end this level's preview.
            if (ct != null) {
                ct.cancel();
            }
            // Five-second preview with a tick each second; every tick beeps and hides
            // levelIndicator.
            ct = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    levelIndicator.setVisibility(View.GONE);

                    // left is the whole seconds remaining minus one, so with 1500 ms left it is 0:
                    // input opens and the cells blank on that tick, before onFinish.
                    int left = ((int) (millisUntilFinished / 1000)) - 1;
                    playSound(SOUND_BEEP);
                    if (left == 0) {
                        allowTouch = true;
                        levelIndicator.setText("0");
                        countdownText.setText("");
                        resetBlocks(false);
                    } else {
                        levelIndicator.setText("" + left);
                        countdownText.setText("" + left);
                    }
                }

                @Override
                public void onFinish() {
                    // getString throws IllegalStateException once the fragment is detached, so a
                    // timer firing after the user has left is ignored here.
                    try {

                        levelIndicator.setText(getString(R.string.level) + " " + (currentLevel+1));
                        levelIndicator.setVisibility(View.VISIBLE);
                        countdownText.setText("");
                        if (heromode) {
                            levelIndicator.setText(getString(R.string.heroscore) + " " + (currentLevel+1));
                        }
                        view.findViewById(R.id.hide).setVisibility(View.GONE);
                    } catch (IllegalStateException e) {
                    }
                    levelIndicator.clearAnimation();
                }
            }.start();
        }
    }

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        // The host activity must be FragmentContainerActivity; its shared API client is handed to
        // Gamification for score and achievement calls.
        mGoogleApiClient=((FragmentContainerActivity) getActivity()).getApiClient();
        mGamification=new Gamification(mGoogleApiClient,getActivity());
        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        // Ads are configured and cached when the fragment is created, ahead of the showAd calls in
        // showCurrentLevel.
        AdBuddiz.cacheAds(getActivity());
    }

    @Override
    public void onDestroyView() {
        // The preview timer works on this view, so it stops with it.
        if (ct != null) {
            ct.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dynamicgrid, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view=(ViewGroup) view;
        // Hero mode is read from the arguments before the demo check, so hero runs never show the
        // tutorial.
        if(getArguments().getString("heromode")!=null){
            heromode=true;
        }
        // The first regular game shows the tutorial and its dismissal starts the level, so
        // showCurrentLevel runs once on either path.
        if(!prefs.getBoolean("hasSeenDemo",false)&&!heromode){

            showDemoDialog();
        }else{
            showCurrentLevel();}

    }

    /**
     * Full-screen tutorial that cannot be cancelled with Back; only a tap on its image dismisses
     * it, and the dismiss listener records hasSeenDemo and starts the first level.
     */
    private void showDemoDialog(){
        final Dialog d= new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setCancelable(false);
        d.setContentView(R.layout.dialogtutorial);
        d.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface p1){
                prefs.edit().putBoolean("hasSeenDemo",true).commit();
                showCurrentLevel();
            }
        });
        d.show();
        d.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1){
                d.dismiss();
              }
            });

    }

/**
 * Replaces everything under the fragment's root with a fresh dynamicgrid layout, then adds
 * gridSize rows of gridSize cells, so 5 gives 25 cells. Old cells, listeners and levelIndicator go
 * away with the old layout, so allbuttons, the touch listener and levelIndicator are all taken
 * again from the new one.
 */
private void createDynamicGrid(final int gridSize){
        ViewGroup grid = (ViewGroup)getView();
        LayoutInflater li = LayoutInflater.from(getActivity());
        View newGrid = li.inflate(R.layout.dynamicgrid, null);

        grid.removeAllViews();
        grid.addView(newGrid);
        LinearLayout container = (LinearLayout) grid.findViewById(R.id.container);

        for (int x = 0; x < gridSize; x++) {
            LinearLayout row = (LinearLayout) li.inflate(R.layout.row, container, false);

            for (int y = 0; y < gridSize; y++) {

                row.addView(li.inflate(R.layout.cell, row, false));
            }
            container.addView(row);
        }

        // Cells are found by the default tag, so this lookup has to run before any tag is changed
        // to a pointer index.
        allbuttons = getViewsByTag((ViewGroup) grid.findViewById(R.id.container), getString(R.string.default_tag));
        grid.findViewById(R.id.container).setOnTouchListener(this);
        levelIndicator = (TextView) grid.findViewById(R.id.levelIndicator);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While the preview runs, allowTouch is false and every event is ignored.
        if(allowTouch) {
            // Touches come relative to the container; the cells are compared on screen.
            int[] origin = new int[2];
            view.getLocationOnScreen(origin);

            // For each cell and each of the first three pointers, a hit paints the cell in that
            // pointer's colour and writes the pointer index as its text; a win found mid-gesture
            // advances at once.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN || motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE ||
                    motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {

                for (View v : allbuttons) {

                    for (int motionEventCount = 0; motionEventCount < motionEvent.getPointerCount(); motionEventCount++) {

                        // Pointers beyond index 2 are skipped, so indexes into colors stay within
                        // its four entries.
                        if (motionEventCount < 3) {
                            float x = motionEvent.getX(motionEventCount) + origin[0];
                            float y = motionEvent.getY(motionEventCount) + origin[1];

                            if (doesViewContainCoords(v, (int) x, (int) y, getInteger(R.integer.config_tolerance))) {
                                animateColorChange(v, colors[motionEventCount]);
                                ((Button) v).setText("" + motionEventCount);
                                boolean win = checkResult();
                                if (win) {

                                    mGamification.done(win,pack,currentLevel,getActivity());
                                    currentLevel++;
                                    // A mid-gesture win scores boardSize / 4 with integer
                                    // division, e.g. 1 for a 5x5 or 7x7 board and 2 for 8x8.
                                    heroScore += (currentLevelGridSize / 4);
                                    if (!heromode) {
                                        prefs.edit().putInt("pack" + num + "level", currentLevel).commit();
                                    }
                                    playSound(SOUND_OK);
                                    resetBlocks(true);
                                    showCurrentLevel();
                                    // Returning false here stops work on this event once the next
                                    // level has been started.
                                    return false;

                                }
                            }
                        }
                    }

                }
            }

            // Lifting any finger ends the attempt: win or not, the result is reported, the tags
            // are wiped and showCurrentLevel runs again.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {

                boolean win = checkResult();
                mGamification.done(win,pack,currentLevel,getActivity());

                if (win) {
                    currentLevel++;
                    // A win on release scores (boardSize - 3) * 2, e.g. 4 for a 5x5 board.
                    heroScore += ((currentLevelGridSize - 3) * 2);
                    playSound(SOUND_OK);
                    if (!heromode) {
                        prefs.edit().putInt("pack" + num + "level", currentLevel).commit();
                    }


                } else {
                    // Outside hero mode a failed attempt leaves currentLevel unchanged, so the
                    // same level is shown again; in hero mode the next showCurrentLevel ends the
                    // run.
                    playSound(SOUND_KO);
                    if(heromode){
                        nolevelsleft=true;
                    }
                }

                resetBlocks(true);
                showCurrentLevel();

                return false;

            }
            // Consuming the event keeps the rest of the gesture coming to this listener.
            return true;
        }
        return false;
    }

    /**
     * Only cells whose text is "0" or "1" count, and any such cell whose tag differs fails at
     * once. Untouched cells ("-1") and cells painted by the third pointer ("2") are ignored. The
     * attempt wins when the matched count equals correctBlockCount, e.g. 5 target cells all
     * touched by the right finger give 5 == 5.
     */
    private boolean checkResult(){
        boolean win=false;

        int attemptedBlockCount=0;
        for(View v : allbuttons) {
            if(((Button)v).getText().toString().equals("0")) {
                if(!((Button) v).getText().toString().equals(v.getTag())){
                    return win;}
                attemptedBlockCount++;
            }if(((Button)v).getText().toString().equals("1")){
                if(!((Button) v).getText().toString().equals(v.getTag())){

                    return win;}
                attemptedBlockCount++;}
        }
        if(attemptedBlockCount==correctBlockCount) {
            win = true;
        }

        return win;}

    /**
     * Blanks every cell and sets its text to "-1". resetTags is false when only the preview ends,
     * keeping the targets for checkResult, and true after an attempt, before the next level is
     * tagged.
     */
    private void resetBlocks(boolean resetTags){
        levelIndicator.setVisibility(View.VISIBLE);
        for(View v : allbuttons) {
            animateColorChange(v,R.color.colorBackground);
            ((Button)v).setText("-1");
            if(resetTags){
            v.setTag("-1");}
        }
    }


    /**
     * Shuffles in place and returns the same array, since JSONArray.put with an index replaces the
     * element there. Each i, from the last index down to 0, swaps with a random j in [0, i].
     */
    public static JSONArray shuffleJsonArray (JSONArray array) throws JSONException {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();

        rnd.setSeed(System.currentTimeMillis());
        for (int i = array.length() - 1; i >= 0; i--)
        {
          int j = rnd.nextInt(i + 1);
          // Simple swap
          Object object = array.get(j);
          array.put(j, array.get(i));
          array.put(i, object);
        }
        return array;
        }
}
