/*
 * A base fragment for screens that share sound playback, hit-testing, tagged-view lookup and color
 * fading. playSound loads three clips into the host activity's SoundPool when first needed and
 * plays one unless the isSoundActive preference is off. onCreate loads the default preferences,
 * and until the hasResetedForUpdate flag is set it wipes them and every LevelStats record once.
 * getViewsByTag and animateColorChange share the keyed tag R.string.current_color, which holds
 * each view's current color resource.
 */
package coop.devtopia.dev.game.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import coop.devtopia.dev.game.R;
import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.models.LevelStats;

import java.util.ArrayList;

public class CustomFragment extends Fragment {
    public static final int SOUND_OK = 0;
    public static final int SOUND_KO = 1;
    public static final int SOUND_BEEP = 2;

    SharedPreferences prefs;
    /**
     * SoundPool sample ids. 0 means not loaded yet, because load returns nonzero ids.
     */
    int levelup = 0,beep = 0, dead = 0;

    public CustomFragment() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void playSound(int sound) {
        // The host must be a FragmentContainerActivity, since its sp is used.
        FragmentContainerActivity fc = (FragmentContainerActivity)getActivity();

        // If any id is still zero, all three clips are loaded again. Loading happens in the
        // background, so the first play may come before its sample is ready.
        if (levelup==0||beep==0||dead==0){
            levelup = fc.sp.load(getActivity(), R.raw.levelup, 1);
            beep = fc.sp.load(getActivity(), R.raw.brrp, 1);
            dead = fc.sp.load(getActivity(), R.raw.deadd, 1);
        }
        // prefs is set in onCreate. Any exception here is only logged, so a failed sound never
        // interrupts play.
        try {
            if (prefs.getBoolean("isSoundActive", true)) {
               switch (sound){
                   case SOUND_OK:{
                       fc.sp.play(levelup, 1, 1, 1, 0, 1);
                       break;
                   }
                   case SOUND_BEEP:{
                       fc.sp.play(beep, 1, 1, 1, 0, 1);
                       break;
                   }
                   // Unknown sound values play the same clip as SOUND_KO.
                   case SOUND_KO:
                   default:{
                       fc.sp.play(dead, 1, 1, 1, 0, 1);
                       break;
                   }
               }
            }
        } catch (Exception e) {
            Log.e("wadus", e.toString());
        }
    }

    /**
     * The tolerance shrinks the box on every side. Example: a 100x100 view at (10,20) with
     * tolerance 10 accepts x 20..100 and y 30..110, edges included. A negative tolerance enlarges
     * the box.
     */
    protected boolean doesViewContainCoords(View v, int rx, int ry,int tolerance) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        int x = l[0]+tolerance;
        int y = l[1]+tolerance;
        int w = v.getWidth()-(tolerance*2);
        int h = v.getHeight()-(tolerance*2);

        return !(rx < x || rx > x + w || ry < y || ry > y + h);
    }

    /**
     * Same depth-first walk as the editor's: descendants come before their parent, and each match
     * gets a background color tag.
     */
    protected static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                child.setTag(R.string.current_color,R.color.colorBackground);
                views.add(child);
            }

        }
        return views;
    }



    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void animateColorChange(final View targetView, int targetColor) {
        // getResources needs an attached fragment. When detached, neither the color nor the tag
        // changes.
        if(isAdded()) {
            targetView.clearAnimation();
            int originalColor = (int) targetView.getTag(R.string.current_color);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(originalColor),
                    getResources().getColor(targetColor));
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    targetView.setBackgroundColor((int) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();
            targetView.setTag(R.string.current_color, targetColor);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The wipe clears everything, and then the flag is written in a second commit so the clear
        // does not erase it. The saved level records go too, so every stored result restarts.
        if (!prefs.getBoolean("hasResetedForUpdate",false)){
            prefs.edit().clear().commit();
            prefs.edit().putBoolean("hasResetedForUpdate",true).commit();
            Toast.makeText(getActivity(), getActivity().getString(R.string.resetprogresssorry), Toast.LENGTH_SHORT).show();
            LevelStats.deleteAll(LevelStats.class);
        }
    }

    public int getInteger(int id) {
        return getResources().getInteger(id);
    }
}
