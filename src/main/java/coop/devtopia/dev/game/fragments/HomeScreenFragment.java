/*
 * Shows the main menu and sends each of its six buttons through one click handler that dispatches
 * on the view id. The leaderboard and achievement buttons open the Play Games screens when the
 * host's API client is connected, and otherwise ask the host to sign in. GooglePlayFragment calls
 * the two visibility methods to swap the sign-in box with the leaderboard and achievement boxes.
 */
package coop.devtopia.dev.game.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import coop.devtopia.dev.game.R;
import coop.devtopia.dev.game.activities.CreateLevelsActivity;
import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.tools.AppRater;

public class HomeScreenFragment extends CustomFragment implements View.OnClickListener {
    ViewGroup view;



    @Override
    public void onCreate(Bundle b){
        // Loads the default shared preferences into the inherited prefs field.
        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        super.onCreate(b);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view=(ViewGroup) view;
        view.findViewById(R.id.startgame).setOnClickListener(this);
        view.findViewById(R.id.creategame).setOnClickListener(this);
        view.findViewById(R.id.leaderboards).setOnClickListener(this);
        view.findViewById(R.id.achievements).setOnClickListener(this);
        view.findViewById(R.id.signin).setOnClickListener(this);
        view.findViewById(R.id.rateushome).setOnClickListener(this);


    }

    /**
     * view is null until onViewCreated; GooglePlayFragment catches the NullPointerException that a
     * call made before then would raise.
     */
    public void makeGamificationButtonsVisible(){
        view.findViewById(R.id.leaderboards_box).setVisibility(View.VISIBLE);
        view.findViewById(R.id.achievements_box).setVisibility(View.VISIBLE);
        view.findViewById(R.id.signin_box).setVisibility(View.GONE);
    }

    public void makeGamificationButtonsInvisible(){
        view.findViewById(R.id.signin_box).setVisibility(View.VISIBLE);
        view.findViewById(R.id.achievements_box).setVisibility(View.GONE);
        view.findViewById(R.id.leaderboards_box).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The host must be FragmentContainerActivity; a null client and a disconnected client both
        // lead to a sign-in request below.
        FragmentContainerActivity fc=(FragmentContainerActivity) getActivity();
        GoogleApiClient mGoogleApiClient=fc.getApiClient();
        switch (v.getId()) {
            case R.id.startgame:
                fc.replaceFragment(FragmentContainerActivity.LEVELSELECTFRAGMENT);
                break;

            case R.id.achievements:
                if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
                    // Both Play Games screens are started with request code 1.
                    startActivityForResult(Games.Achievements.getAchievementsIntent(
                            mGoogleApiClient), 1);
                } else {
                    fc.callSignin();
                }
                break;

            case R.id.leaderboards:
                if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(
                            mGoogleApiClient), 1);
                } else {
                    fc.callSignin();
                }
                break;

            case R.id.signin:
            fc.callSignin();
                break;

            case R.id.creategame:
                // Level creation runs in its own activity rather than as a fragment of this host.
                Intent i = new Intent(getActivity(), CreateLevelsActivity.class);
                startActivity(i);
                break;

            case R.id.rateushome:
                AppRater.rate(getActivity());
                break;



        }
    }
}
