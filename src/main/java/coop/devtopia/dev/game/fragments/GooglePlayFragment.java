/*
 * Holds the GoogleApiClient for Plus and Games sign-in in a fragment whose view is an empty View,
 * connecting in onStart and disconnecting in onStop. Connection results update the
 * HomeScreenFragment in R.id.fragment: the leaderboard and achievement buttons show when
 * connected, and the sign-in button otherwise. A resolvable failure is stored, and mResolveOnFail
 * decides whether it opens the resolution flow right away. The flag is false after onCreate, so
 * the automatic connect only stores the result, and true after signin or onViewCreated, which also
 * show the progress dialog.
 */
package coop.devtopia.dev.game.fragments;

import android.app.ProgressDialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import coop.devtopia.dev.game.R;

public class GooglePlayFragment extends Fragment {
    public GoogleApiClient mGoogleApiClient;
    private static final String DIALOG_ERROR = "dialog_error";
    public static final String TAG = "SignInTestActivity";
    /**
     * Request code given to startResolutionForResult; the outcome comes back to the host
     * activity's onActivityResult under this code.
     */
    public static final int OUR_REQUEST_CODE = 49404;
    public ProgressDialog mConnectionProgressDialog;

    private ConnectionResult mConnectionResult;
    public static final int REQUEST_RESOLVE_ERROR = 1001;
    public boolean mResolveOnFail;
    public boolean mResolvingError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating this view starts a sign-in attempt at once, resolving a stored failure if there
        // is one.
        mConnectionProgressDialog.show();
        mResolveOnFail=true;
        if(mConnectionResult!=null){
startResolution();
        }else{
        mGoogleApiClient.connect();}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The client, the progress dialog and the initial mResolveOnFail are set up only when no
        // client exists yet.
        if(mGoogleApiClient==null) {
            // Create the Google API Client with access to Plus and Games
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            mConnectionResult = null;
                            mConnectionProgressDialog.dismiss();
                            try {
                                // The cast fails or the fragment is null when another screen
                                // occupies R.id.fragment; the catch then skips the button update.
                                HomeScreenFragment h =(HomeScreenFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
                                h.makeGamificationButtonsVisible();
                            }catch(ClassCastException | NullPointerException e){
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            connectionKO();

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.v(TAG, "ConnectionFailed");
                            // Only resolvable failures are kept. The stored result is replayed
                            // later by signin or onViewCreated until a connection succeeds. Any
                            // other failure closes the progress dialog and reports failure.
                            if (result.hasResolution()) {
                                mConnectionResult = result;
                                if (mResolveOnFail) {
                                    startResolution();
                                }
                            } else {
                                mConnectionProgressDialog.dismiss();
                                connectionKO();
                            }
                        }
                    })
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();
            mResolveOnFail=false;
        mConnectionProgressDialog = new ProgressDialog(getActivity());
        mConnectionProgressDialog.setMessage(getString(R.string.signing_in));}
        super.onCreate(savedInstanceState);
    }

    /**
     * mResolveOnFail is cleared first, so later failures are stored without reopening the flow; if
     * the resolution intent cannot be sent, a plain connect is tried again.
     */
    private void startResolution(){
        try{
            mResolveOnFail = false;
            mConnectionResult.startResolutionForResult(getActivity(),OUR_REQUEST_CODE);
        }catch(IntentSender.SendIntentException e){
            mGoogleApiClient.connect();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        try{
        // Brings the home buttons in line with the connection on every resume, for example after
        // returning from the resolution screen.
        if(mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            HomeScreenFragment h = (HomeScreenFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
            h.makeGamificationButtonsVisible();
        }else{
            HomeScreenFragment h = (HomeScreenFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
            h.makeGamificationButtonsInvisible();
        }
        }catch(ClassCastException | NullPointerException e){

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }
    /**
     * Does nothing when already connected.
     */
    public void signin(){

        if (!mGoogleApiClient.isConnected()) {
            mConnectionProgressDialog.show();
            mResolveOnFail = true;
            if (mConnectionResult != null) {
                startResolution();
            } else {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Hides the leaderboard and achievement buttons and shows sign-in; hosts without a
     * HomeScreenFragment in R.id.fragment are ignored.
     */
    public void connectionKO(){
        try {
            HomeScreenFragment h = (HomeScreenFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
            h.makeGamificationButtonsInvisible();
        }catch(ClassCastException | NullPointerException e){
        }
    }
}
