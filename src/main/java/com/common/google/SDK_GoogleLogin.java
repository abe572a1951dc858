/*
 * Wraps Google Sign-In for the game: lifecycle events arrive through onEvent, and results go back
 * through SDK_Helper.notifyGame as "onLoginResult". onCreate must run before login, logout or
 * revokeAccess, because it builds the shared client that requests an ID token for the client ID
 * from SDK_Config. login checks Play services, marks a result as pending and starts the sign-in
 * activity. onActivityResult turns the returned intent into an account. updateUI stores each
 * account and reports success only while a result is pending, so the cached-account lookup in
 * onStart stays silent otherwise.
 */
package com.common.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.common.base.SDK_Helper;
import com.common.config.SDK_Config;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SDK_GoogleLogin {

    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Matched in onActivityResult to pick sign-in results out of all the activity results
     * forwarded through onEvent.
     */
    private static final int RC_SIGN_IN = 9001;
    private static GoogleSignInAccount mAccountInfo;
    /**
     * Set by login and cleared only after a success notification, so it gates which updateUI calls
     * reach the game.
     */
    private static boolean mWaitPullLoginResult = false;

    /**
     * Unknown events are ignored. For "onActivityResult", args must hold Integer, Integer, Intent
     * in that order; other types throw ClassCastException out of this method.
     */
    public static void onEvent(final String event,final Object [] args) throws Exception {
        if (event.equals("onCreate")) {
            onCreate();
        } else if (event.equals("onStart")) {
            onStart();
        } else if (event.equals("onActivityResult")) {
            Integer requestCode = (Integer) args[0];
            Integer resultCode = (Integer) args[1];
            Intent data = (Intent) args[2];
            onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onCreate() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(SDK_Config.getGoogleLoginID())
		                .requestProfile()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(SDK_Helper.getActivity(), gso);
    }

    public static void onStart() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(SDK_Helper.getActivity());
        updateUI(account);
    }

    public static void login() {
        Log.e("cocos","call sign in..........");

        // Set before the availability check, so it stays true when login returns early without
        // starting sign-in.
        mWaitPullLoginResult = true;
        boolean canSignIn = true;
           final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
           int error = api.isGooglePlayServicesAvailable(SDK_Helper.getActivity());
           if (error != ConnectionResult.SUCCESS) {
               if (api.isUserResolvableError(error)) {
                   // Request code 2404 is not RC_SIGN_IN, so the dialog's result is ignored by
                   // onActivityResult, and no onLoginResult is sent on this path.
                   api.getErrorDialog(SDK_Helper.getActivity(), error, 2404).show();
               }
               canSignIn = false;
           }

           if(!canSignIn)
               return;


           Intent signInIntent = mGoogleSignInClient.getSignInIntent();
           SDK_Helper.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("cocos", "signInResult:failed code=" + e.getStatusCode());
            Log.w("cocos", "signInResult:failed msg=" + e.toString());
            updateUI(null);
            // A user cancel produces no onLoginResult at all; every other status code is forwarded
            // with its message.
            if(e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                notifyLoginFail(e.getStatusCode(), e.toString());
            }
        }
    }

    public static void logout() {
        final Activity activity = SDK_Helper.getActivity();
        // Binding the listener to the activity ties it to that activity's lifecycle. On
        // completion, updateUI(null) clears the stored account without notifying the game.
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    public static void revokeAccess() {
        final Activity activity = SDK_Helper.getActivity();
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    private static void updateUI(GoogleSignInAccount account) {
        mAccountInfo = account;
        if(account == null) {
            Log.e("cocos", "updateUI account == null ");
        } else {
            Log.e("cocos", "updateUI email: " + account.getEmail());
            if(mWaitPullLoginResult) {
                //向游戏层返回登录结果
                notifyLoginSuccess(account);
            }

        }
    }

    private static void notifyLoginSuccess(GoogleSignInAccount account)
    {
        Log.e("cocos","notifyLuaLogin email: " + account.getEmail());
        Map<String,Object> retParams = new HashMap<String, Object>();
        retParams.put("isSuccess",1);
        retParams.put("authCode",account.getServerAuthCode());
        retParams.put("id",account.getId());
        // This is the ID token requested in onCreate with the configured client ID.
        retParams.put("token",account.getIdToken());
        retParams.put("email",account.getEmail());
        retParams.put("errorCode",0);
        retParams.put("msg","success");
        SDK_Helper.notifyGame("onLoginResult",retParams);
        // Cleared after notifying, so a later onStart that finds the cached account does not
        // report a second login.
        mWaitPullLoginResult = false;
    }

    private static void notifyLoginFail(int code, String msg)
    {
        // The failure map carries the same keys as the success map, with empty strings in place of
        // account data, so the game can read one shape for both outcomes.
        Map<String,Object> retParams = new HashMap<String, Object>();
        retParams.put("isSuccess",0);
        retParams.put("authCode","");
        retParams.put("id","");
        retParams.put("token","");
        retParams.put("email","");
        retParams.put("errorCode",code);
        retParams.put("msg",msg);
        SDK_Helper.notifyGame("onLoginResult",retParams);
    }
}
