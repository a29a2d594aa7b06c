/*
 * A level editor for square boards of 4 to 8 cells per side, where up to four fingers paint cells
 * in their own colors and the layout is saved as JSON. createDynamicGrid inflates the board,
 * collects the tagged cell buttons into allbuttons and wires the touch and click listeners.
 * onTouch finds the cells under each pointer and writes that pointer's id as the button text. On
 * save, onClick reads those texts back and stores cells marked "0" and "1" in a preferences file
 * for the board size. Each cell keeps its current color resource in a keyed tag, which
 * animateColorChange reads as the start of each fade and then overwrites.
 */
package coop.devtopia.dev.game.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import coop.devtopia.dev.game.R;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateLevelsActivity extends ActionBarActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Bounds for currentGrid: the increase and decrease buttons keep it within 4..8 cells per
     * side.
     */
    private static final int SMALLESTGRID = 4,BIGGESTGRID = 8;
    /**
     * Indexed by pointer id in onTouch, so pointer 0 paints colorThumb1 and pointer 3 paints
     * colorThumb4.
     */
    int colors[]={R.color.colorThumb1,R.color.colorThumb2,R.color.colorThumb3,R.color.colorThumb4};
    ArrayList<View> allbuttons;
    /**
     * Searches depth first and adds a child's matching descendants before the child itself, so for
     * the board the list runs row by row, left to right. Save uses that order as cell positions.
     * Each match also gets its keyed color tag set to the background color, so animateColorChange
     * has a starting color.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                // the stored value is a color resource id, resolved later in animateColorChange
                child.setTag(R.string.current_color,R.color.colorBackground);
                views.add(child);
            }

        }
        return views;
    }
    TextView levelIndicator;
    /**
     * Supplies the random suffix that keeps saved level keys distinct.
     */
    SecureRandom random = new SecureRandom();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        createDynamicGrid(currentGrid);
    }
/**
 * The first board built in onCreate is therefore 4x4.
 */
int currentGrid = SMALLESTGRID;
    private void createDynamicGrid(int grid) {

        // setContentView replaces the whole layout, so a rebuild drops the old cells and listeners
        // and everything below must wire them again.
        setContentView(R.layout.dynamicgrid);
        LayoutInflater li = LayoutInflater.from(this);
        LinearLayout tipBar = (LinearLayout) findViewById(R.id.tip);
        tipBar.addView(li.inflate(R.layout.debug, tipBar, false));
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        LinearLayout row;
        View cell;
        // x counts rows and y counts cells in a row, so a grid of 5 gives 25 cells.
        for (int x =0;x<grid;x++) {
            row = (LinearLayout) li.inflate(R.layout.row, container, false);
            for (int y = 0; y < grid; y++) {
                cell = li.inflate(R.layout.cell, row, false);
                row.addView(cell);
            }
            container.addView(row);
        }
        // Only views tagged "button" are collected, and later code casts them to Button. A cell's
        // place in this list is row*grid+column, e.g. row 1, column 2 on a 4x4 board is 6.
        allbuttons = getViewsByTag((ViewGroup) findViewById(R.id.container), "button");
        findViewById(R.id.container).setOnTouchListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.reset).setOnClickListener(this);
        findViewById(R.id.increasegrid).setOnClickListener(this);
        findViewById(R.id.decreasegrid).setOnClickListener(this);
        levelIndicator = (TextView) findViewById(R.id.levelIndicator);
    }

    /**
     * Fades every cell back to the background and writes "-1", which save treats as unpainted.
     * With delete set, the plain tag becomes "-1", so later getViewsByTag calls for "button" would
     * skip that cell. Every caller here passes true.
     */
    private void resetBlocks(boolean delete){
        for (View v:allbuttons){
            animateColorChange(v, R.color.colorBackground);
            ((Button)v).setText("-1");
            if (delete) {
                v.setTag("-1");
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateColorChange(final View targetView, int targetColor) {
        targetView.clearAnimation();
        // The keyed tag must already hold a color resource id, as getViewsByTag sets it.
        int originalColor = (int)targetView.getTag(R.string.current_color);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),getResources().getColor(originalColor),
                getResources().getColor(targetColor));
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                targetView.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
        // The target is stored at once, so a later change fades from this color even if this
        // animation is still running.
        targetView.setTag(R.string.current_color,targetColor);
    }
    boolean allowTouch=true;




    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Move events are included so cells are painted while a finger drags. Returning true
        // consumes every event so the container keeps getting the rest of the gesture.
        // Touches come relative to the container and cells are placed on screen, so the
        // container's place on screen is added. Each finger keeps its pointer id while others lift.
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        if (allowTouch&&(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN||motionEvent.getActionMasked()==MotionEvent.ACTION_POINTER_DOWN||motionEvent.getActionMasked()==MotionEvent.ACTION_MOVE||motionEvent.getActionMasked()==MotionEvent.ACTION_UP)) {
            for (View v : allbuttons){
                // Every pointer is checked against every cell. A cell under several fingers ends
                // with the color and text of the last pointer index checked.
                for (int motionEventCount=0;motionEventCount<motionEvent.getPointerCount();motionEventCount++) {
                    int pointerId = motionEvent.getPointerId(motionEventCount);
                    // colors has four entries, so pointer ids above 3 would overflow it.
                    if (pointerId<4){
                        float x = motionEvent.getX(motionEventCount) + origin[0];
                        float y = motionEvent.getY(motionEventCount) + origin[1];
                        // Example: a container at screen (0,200) touched at (50,30) gives screen
                        // point (50,230), which is tested against each cell's screen box.
                        if (isViewContains(v,(int)x,(int)y)){
                            animateColorChange(v,colors[pointerId]);
                            ((Button)v).setText(""+pointerId);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Both edges count as inside, so a point exactly on the border between two cells matches both.
     */
    private boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        return !(rx < x || rx > x + w || ry < y || ry > y + h);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.save:
                // Example output for a 4x4 board with pointer 0 on cells 0 and 1 and pointer 1 on
                // cell 5: {"boardSize":4,"drawing":[[0,1],[5]]}.
                JSONObject level = new JSONObject();

                try {
                    level.put("boardSize", currentGrid);
                    JSONArray thumb1 = new JSONArray();
                    JSONArray thumb2 = new JSONArray();
                    int buttonPos = 0;
                    // Only texts "0" and "1" are stored. Cells painted by pointers 2 and 3 are
                    // shown but left out of the drawing.
                    for (View cell : allbuttons){
                        if (((Button)cell).getText().toString().equals("0")){
                            thumb1.put(buttonPos);
                        }else if(((Button)cell).getText().toString().equals("1")){
                            thumb2.put(buttonPos);
                        }
                        buttonPos++;
                    }
                    JSONArray drawing = new JSONArray();
                    drawing.put(thumb1);
                    drawing.put(thumb2);
                    level.put("drawing",drawing);
                    String levelname = ((EditText)findViewById(R.id.levelname)).getText().toString();
                    // Each board size has its own preferences file, e.g. "grid_6".
                    SharedPreferences prefs = getSharedPreferences("grid_"+currentGrid, 0);
                    // 130 random bits in base 32 give a suffix of up to 26 characters, so two
                    // levels with the same name don't overwrite each other. commit writes
                    // synchronously before the board is cleared.
                    prefs.edit().putString(levelname + " - " + new BigInteger(130, random).toString(32), level.toString()).commit();
                    Log.e("Current level output is:", level.toString());
                    resetBlocks(true);
                    ((EditText)findViewById(R.id.levelname)).setText("");
                    Toast.makeText(this,level.toString(),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.reset:
                resetBlocks(true);
                break;

            case R.id.decreasegrid:

                // At the bounds the click does nothing and the board keeps its painting.
                if (currentGrid>SMALLESTGRID) {
                    currentGrid--;
                    // The rebuilt cells start with background tags, and resetBlocks then sets
                    // their texts to "-1".
                    createDynamicGrid(currentGrid);
                    resetBlocks(true);
                }

                break;
            case R.id.increasegrid:
                if (currentGrid<BIGGESTGRID) {
                    currentGrid++;
                    createDynamicGrid(currentGrid);
                    resetBlocks(true);
                }
                break;
        }
    }


}
