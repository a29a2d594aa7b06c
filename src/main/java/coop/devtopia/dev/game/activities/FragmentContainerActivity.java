/*
 * Hosts the game's screens as fragments swapped into R.id.fragment and owns the SoundPool the
 * fragments play through. The static me holds the most recently created instance. replaceFragment
 * turns one of three int constants into a new fragment, and any other value opens the game screen.
 * A GooglePlayFragment in R.id.google holds the Google API client. The activity passes sign-in
 * results to it and hands out its client and sign-in call, so that fragment must be present before
 * those are used.
 */
package coop.devtopia.dev.game.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.purplebrain.giftiz.sdk.GiftizSDK;

import coop.devtopia.dev.game.R;
import coop.devtopia.dev.game.fragments.GameFragment;
import coop.devtopia.dev.game.fragments.GooglePlayFragment;
import coop.devtopia.dev.game.fragments.HomeScreenFragment;
import coop.devtopia.dev.game.fragments.LevelSelectFragment;

public class FragmentContainerActivity extends FragmentActivity {
    public static final int HOMESCREENFRAGMENT = 0;
    public static final int LEVELSELECTFRAGMENT= 1;
    public static final int GAMEFRAGMENT= 2;
    public SoundPool sp;
    public static FragmentContainerActivity me;
    @Override
    protected void onCreate(Bundle extras) {
        me=this;
        // The window feature is requested before content is set, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(extras);
        // Up to 5 streams can play at once on the music stream.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        setContentView(R.layout.fragmentcontainer);
        // A fresh start opens the home screen; a restored one gets its fragments back.
        if (extras == null) {
            // Not added to the back stack, so pressing back on the home screen leaves the
            // activity.
            replaceFragment(HOMESCREENFRAGMENT, null, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GiftizSDK.onResumeMainActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GiftizSDK.onPauseMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Sounds loaded by fragments into sp are freed here with the pool.
        sp.release();
        super.onDestroy();
    }

    public void replaceFragment(int fragmentClass){
        replaceFragment(fragmentClass,null);
    }
    public void replaceFragment(int fragmentClass,Bundle extras){
        replaceFragment(fragmentClass,extras,true);
    }
    /**
     * With addtostack true, back returns to the previous screen. The two shorter overloads pass
     * null extras and true.
     */
    public void replaceFragment(int fragmentClass,Bundle extras,boolean addtostack){
        Fragment fragment = null;
        switch (fragmentClass) {
            case HOMESCREENFRAGMENT: {
                fragment = new HomeScreenFragment();
                break;
            }

            case LEVELSELECTFRAGMENT: {
                fragment = new LevelSelectFragment();
                break;
            }
            // Covers GAMEFRAGMENT and any value not matched above.
            default:
                fragment = new GameFragment();
                break;
        }
        // Extras may be null, which leaves the fragment without arguments.
        fragment.setArguments(extras);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Every screen uses the same tag "tag", so only the container id tells them apart.
        transaction.replace(R.id.fragment, fragment, "tag");
        if (addtostack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Requires the GooglePlayFragment to be present in R.id.google. Only OUR_REQUEST_CODE is
        // handled. Success retries the connection, and anything else closes the progress dialog
        // and reports failure.
        GooglePlayFragment googlePlayFragment = (GooglePlayFragment) getSupportFragmentManager().
                findFragmentById(R.id.google);
        Log.v("SignInTestActivity", "ActivityResult: " + requestCode);

        if (requestCode == GooglePlayFragment.OUR_REQUEST_CODE && responseCode == RESULT_OK) {
            googlePlayFragment.mResolveOnFail = true;
            googlePlayFragment.mGoogleApiClient.connect();
        } else if (requestCode == GooglePlayFragment.OUR_REQUEST_CODE && responseCode != RESULT_OK) {
            googlePlayFragment.mConnectionProgressDialog.dismiss();
            googlePlayFragment.connectionKO();
        }
    }

    public GoogleApiClient getApiClient(){
        GooglePlayFragment googlePlayFragment = (GooglePlayFragment) getSupportFragmentManager().
                findFragmentById(R.id.google);
        return googlePlayFragment.mGoogleApiClient;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void callSignin(){
        GooglePlayFragment googlePlayFragment = (GooglePlayFragment) getSupportFragmentManager().
                findFragmentById(R.id.google);
        googlePlayFragment.signin();
    }
}
