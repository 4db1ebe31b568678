/*
 * Runs the sign-in screen, which offers guest (anonymous Firebase) sign-in and Google sign-in and
 * then registers the signed-in user with the app's backend. A button tap first passes a
 * live-status check and a connectivity check. It then starts either the Google account picker
 * (result handled in onActivityResult, then firebaseAuthWithGoogle) or signInAnonymously. Both
 * paths fetch a fresh Firebase ID token, store it in mAccount and post a registration request
 * whose query type picks the branch taken in onHttpTaskCompleted. There the response is parsed
 * into mAccount, role flags are set, presence and database listeners are set up through
 * clashService, the account is saved to preferences and the user moves to the home or find-clan
 * screen. mAccount is assigned from clashService in onBackendConnected, and both sign-in paths
 * write to it, so that callback must have run before either flow reaches it.
 */
package com.drarora.clashfox.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Presence;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.NetworkUtils;

/**
 * Receives HTTP results through OnHttpTaskCompleteListener and service events through
 * ClashService.OnAccountUpdate. Members such as mFirebaseAuth, mGoogleSignInClient, appStatus and
 * clashService are not declared here, so they come from ClashProActivity.
 */
public class AuthenticationActivity extends ClashProActivity
        implements OnHttpTaskCompleteListener, ClashService.OnAccountUpdate {
    private static final String TAG = AuthenticationActivity.class.getSimpleName();
    /**
     * Request code handed to startActivityForResult in signInWithGoogle and matched in
     * onActivityResult, which ignores any other request code.
     */
    private static final int GOOGLE_SIGN_IN = 9001;

    private ImageView ivAuthLogo;
    private Button btnGuestSignin, btnGoogleSignin;
    private TextView tvHelpNFAQs, tvPrivacyPolicy;
    /**
     * Account model filled in step by step across the async callbacks: name and email, Firebase
     * UID, ID token, then the parsed server response. It stays null until onBackendConnected
     * assigns it.
     */
    private Account mAccount;
    /**
     * proDialog covers the Google flow and proGuestDialog the guest flow. Both are built once in
     * initializeResources and reused. onHttpTaskCompleted hides both, since it does not track
     * which one is showing.
     */
    private MaterialDialog proDialog,proGuestDialog;
    private RelativeLayout middleContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        Log.e(TAG, "onCreate");
        // The layout must be set before this call, because initializeResources looks up views with
        // findViewById and would get null without it.
        initializeResources();

        //Record Screen View For Analytics
        recordScreenView(TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy : called");
    }

    /**
     * Left empty, so a silent sign-in triggers nothing on this screen.
     */
    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {
    }

    /*******************************************************************************
     *                           Class Specific Methods                            *
     *******************************************************************************/
    private void initializeResources() {
        // Kept as a field because onAccountUpdated and onBackendConnected pass it to
        // checkAppStatus.
        middleContainer = findViewById(R.id.auth_middle_container);
        ivAuthLogo = findViewById(R.id.iv_ac_auth_login_logo);
        // The logo is drawn from an icon font glyph in white, sized in dp from an integer
        // resource.
        ivAuthLogo.setImageDrawable(new IconicsDrawable(this)
                .icon(ClashFont.Icon.cff_door)
                .color(Color.WHITE)
                .sizeDp(getResources().getInteger(R.integer.intro_icon_size)));
        btnGuestSignin = findViewById(R.id.btn_anonymous_sign_in);
        btnGuestSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sign-in buttons use the same gate. If the app is not live, a maintenance
                // dialog is shown. If there is no connectivity, a network dialog is shown. Only
                // when both checks pass is the analytics event recorded and the sign-in started.
                if(appStatus.isLive()) {
                    // Check Internet Connection

                    if (NetworkUtils.hasConnectivity(AuthenticationActivity.this)) {
                        recordEvent("btn_guest_signin","Guest Signin");
                        signInAnonymously();
                    } else {
                        DialogUtils.showNetworkConnectivityDialog(AuthenticationActivity.this);
                    }
                }
                else DialogUtils.showAppMaintenanceBreakDialogCommon(AuthenticationActivity.this);
            }
        });

        btnGoogleSignin = findViewById(R.id.btn_google_sign_in);
        btnGoogleSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the guest button, but a pass launches the Google account picker
                // instead.
                if(appStatus.isLive()) {
                    // Check Internet Connection
                    if (NetworkUtils.hasConnectivity(AuthenticationActivity.this)) {
                        recordEvent("btn_google_signin", "Google Signin");
                        signInWithGoogle();
                    } else {
                        DialogUtils.showNetworkConnectivityDialog(AuthenticationActivity.this);
                    }
                }
                else DialogUtils.showAppMaintenanceBreakDialogCommon(AuthenticationActivity.this);
            }
        });

        tvHelpNFAQs = findViewById(R.id.tv_ac_auth_help_n_faqs);
        tvHelpNFAQs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help page in the in-app web view screen, with its toolbar title taken
                // from resources; the privacy link below works the same way.
                gotoWebViewScreen(getString(R.string.toolbar_title_help_activity),
                        "http://help.vendor.example/help-and-support");
            }
        });

        tvPrivacyPolicy = findViewById(R.id.tv_ac_auth_privacy_policy);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoWebViewScreen(getString(R.string.toolbar_title_privacy_policy_activity),
                        "http://help.vendor.example/privacy-policy");
            }
        });

        // The progress dialogs are created once here and are only shown or hidden later, so
        // repeated taps reuse the same instances.
        proDialog = DialogUtils.getProgressDialog(
                this,
                getResources().getString(R.string.pro_dialog_sign_in_title),
                getResources().getString(R.string.pro_dialog_sign_in_content)
        );
        proGuestDialog = DialogUtils.getProgressDialog(
                this,
                getResources().getString(R.string.pro_dialog_guest_sign_in_title),
                getResources().getString(R.string.pro_dialog_guest_sign_in_content)
        );
    }

    private void validateServerClientID() {
        String suffix = ".apps.googleusercontent.com";
        if (!getString(R.string.server_client_id).trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;
            Log.w(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First step of the Google path after the picker succeeds. Name and email are copied into
     * mAccount before the Firebase sign-in, and the Google ID token becomes a Firebase credential,
     * with the access token passed as null.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        DialogUtils.showDialog(proDialog);
        mAccount.setName(acct.getDisplayName());
        mAccount.setEmail(acct.getEmail());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is bound to this activity, so it is removed if the activity stops before
        // the task finishes. On failure the dialog is hidden and a toast is shown. On success the
        // Firebase user goes to signInOrRegister, and the dialog stays up until the HTTP result
        // arrives.
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            DialogUtils.hideDialog(proDialog);
                            Toast.makeText(AuthenticationActivity.this,
                                    getString(R.string.toast_google_signing_error_text),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            FirebaseUser user = task.getResult().getUser();
                            signInOrRegister(user);
                        }
                    }
                });
    }

    /**
     * Runs after the Google picker fails. It signs out of Firebase and revokes the app's Google
     * access. Each step is skipped if its client is null, and the revoke result is only logged.
     */
    private void revokeAccess() {
        // Firebase sign out
        if (mFirebaseAuth != null) {
            mFirebaseAuth.signOut();
        }

        if (mGoogleSignInClient != null) {
            // Google revoke access
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.w(TAG, "revokeAccess : DONE");
                        }
                    }
            );
        }
    }

    /**
     * Runs when the Google registration request gets no response, and does nothing unless both
     * clients are non-null. Once Google sign-out completes, the identity fields are blanked, the
     * Google-authorized option is cleared and the account is written back to preferences.
     */
    private void signoutFromGoogle() {
        if (mFirebaseAuth != null && mGoogleSignInClient != null) {
            mFirebaseAuth.signOut();
            mGoogleSignInClient.signOut().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            mAccount.setName("");
                            mAccount.setEmail("");
                            mAccount.setIdToken("");
                            mAccount.setFbUID("");
                            mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED, false);
                            PreferenceBackend.storeAccountInPrefs(
                                    AuthenticationActivity.this, mAccount);
                        }
                    }
            );
        }
    }

    /**
     * Second Google step: it records the Firebase UID, then requests an ID token. The token is
     * stored in mAccount before sendRegistrationRequest reads it for the request header. A null
     * user does nothing.
     */
    private void signInOrRegister(FirebaseUser fbUser) {
        if (fbUser != null) {
            mAccount.setFbUID(fbUser.getUid());

            // true forces a fresh token instead of a cached one. A failed task or a null result
            // hides the progress dialog, shows an error toast, and no request is sent.
            fbUser.getIdToken(true).
                    addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if ((task != null) && (task.isSuccessful())) {
                                GetTokenResult getTokenResult = task.getResult();
                                if (getTokenResult != null) {
                                    String token = task.getResult().getToken();
                                    Log.i(TAG, "fbToken received");
                                    mAccount.setIdToken(token);
                                    sendRegistrationRequest(fbUser);
                                    return;
                                }
                            }
                            DialogUtils.hideDialog(proDialog);
                            Toast.makeText(AuthenticationActivity.this,
                                    getString(R.string.toast_google_signing_error_text),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Guest counterpart of signInOrRegister. It uses the same fresh-token fetch but records no
     * UID. On failure it hides proGuestDialog and shows the guest error toast. On success it calls
     * sendGuestRegistrationRequest. A null user does nothing.
     */
    private void guestRegiter(FirebaseUser fbUser) {
        if (fbUser != null) {
            fbUser.getIdToken(true).
                    addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if ((task != null) && (task.isSuccessful())) {
                                GetTokenResult getTokenResult = task.getResult();
                                if (getTokenResult != null) {
                                    String token = task.getResult().getToken();
                                    mAccount.setIdToken(token);
                                    Log.i(TAG, "onAnonymousSignIn : getIdToken : received");
                                    sendGuestRegistrationRequest(fbUser);
                                    return;
                                }
                            }
                            DialogUtils.hideDialog(proGuestDialog);
                            Toast.makeText(AuthenticationActivity.this,
                                    getString(R.string.toast_guest_signing_error_text),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    /*******************************************************************************
     *                                 GOOGLE                                      *
     *******************************************************************************/
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Reports a Google API connection failure with a log line and a network error toast; no
        // retry is made.
        Log.e(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this,
                getString(R.string.toast_google_signing_network_error_text), Toast.LENGTH_SHORT)
                .show();
    }

    private void signInWithGoogle() {
        // Launches the Google account picker; the outcome comes back in onActivityResult under
        // GOOGLE_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent()
        if (requestCode == GOOGLE_SIGN_IN) {
            // getResult(ApiException.class) either returns the signed-in account or throws
            // ApiException, so a cancelled or failed picker lands in the catch block.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.e(TAG, "onActivityResult: GOOGLE_SIGN_IN FAILED 1");
                Toast.makeText(this,
                        getString(R.string.toast_google_signing_error_text),
                        Toast.LENGTH_SHORT).show();
                // Clears the Firebase and Google session state left by the failed attempt.
                revokeAccess();
            }
        }
    }
    /*************************************************************************************
     *                                    ANONYMOUS                                      *
     *************************************************************************************/
    public void signInAnonymously() {
        Log.w(TAG, "signInAnonymously : called");
        DialogUtils.showDialog(proGuestDialog);
        // getCurrentUser returns any signed-in user from an earlier session, including a Google
        // one. In that case no new anonymous account is created and that user is registered as a
        // guest.
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        if(user == null) {
            mFirebaseAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            Log.w(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());
                            // The dialog is hidden as soon as the anonymous sign-in completes,
                            // before the token fetch and registration that follow.
                            DialogUtils.hideDialog(proGuestDialog);
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "signInAnonymously", task.getException());
                                Toast.makeText(AuthenticationActivity.this,
                                        getString(R.string.toast_guest_signing_error_text),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                FirebaseUser user = task.getResult().getUser();
                                guestRegiter(user);
                            }
                        }
                    });
        }
        else {
            guestRegiter(user);
        }
    }

    /**************************************************************************************
     *                                     NETWORK                                        *
     **************************************************************************************/
    private void sendRegistrationRequest(FirebaseUser fbUser) {

        // Sends the FCM instance token as the JSON body and the Firebase ID token in the headers,
        // so mAccount must already hold the token set in signInOrRegister. The
        // QueryUserRegistration type is passed back to onHttpTaskCompleted to select the Google
        // branch.
        AsyncTaskManager.getInstance().performHttpRequest(
                this,
                AuthenticationActivity.this,
                HttpUtils.HttpQueryMethod.POST,
                HttpUtils.getUserRegistrationQuery(),
                JSONUtils.getUserRegistrationJsonEntity(FirebaseInstanceId.getInstance().getToken()),
                HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                HttpUtils.HttpQueryType.QueryUserRegistration,
                false
        );
    }

    private void sendGuestRegistrationRequest(FirebaseUser fbUser) {

        // Same endpoint, body and headers as sendRegistrationRequest. Only the query type differs,
        // and that type makes onHttpTaskCompleted take the guest branch.
        AsyncTaskManager.getInstance().performHttpRequest(
                this,
                AuthenticationActivity.this,
                HttpUtils.HttpQueryMethod.POST,
                HttpUtils.getUserRegistrationQuery(),
                JSONUtils.getUserRegistrationJsonEntity(FirebaseInstanceId.getInstance().getToken()),
                HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                HttpUtils.HttpQueryType.QueryGuestUserRegistration,
                false
        );
    }

    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType type, String httpResponse) {
        // Single callback for both registration requests: type says which one finished, and a null
        // httpResponse means there is no response to parse.
        DialogUtils.hideDialog(proDialog);
        DialogUtils.hideDialog(proGuestDialog);
        // With no response, the Google flow shows an error alert and undoes the Google sign-in,
        // while the guest flow only shows its alert.
        if (httpResponse == null) {
            switch (type) {
                case QueryUserRegistration:
                {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_signin_error_title),
                            getString(R.string.dialog_signin_error_content));
                    signoutFromGoogle();
                }
                return;
                case QueryGuestUserRegistration: {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_guest_signin_error_title),
                            getString(R.string.dialog_guest_signin_error_content));
                }
                return;
                default:
                    return;
            }
        }

        switch (type) {
            case QueryUserRegistration: {
                // Returns true when the response is accepted. mAccount is handed to the parser,
                // and the clan id, user id, role and tag read below are taken from it afterwards.
                boolean response = JSONUtils.parseSigninOrRegisterJsonResponse(
                        mAccount, httpResponse);
                if (response) {
                    // Marks the account online as a Google user, clears the guest flag and records
                    // the current FCM token.
                    mAccount.setStatus(Account.State.ONLINE);
                    mAccount.setOption(Account.OPTION_GUEST_AUTHORIZED,false);
                    mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED,true);
                    mAccount.setFcmToken(FirebaseInstanceId.getInstance().getToken());

                    // Both ids must be non-zero to reach the home screen. Otherwise the account is
                    // saved and the user is sent to find a clan. For example, clanId 0 with userId
                    // 7 goes to gotoFindClanScreen.
                    if ((mAccount.getClanId() != 0) && (mAccount.getUserId() != 0)) {

                        // Role level: spectator 0, member 1, elder 2, coleader 3, leader 4
                        int role = -1;

                        // Maps the role string to a level, and any unknown string leaves role at
                        // -1. A switch on a String throws NullPointerException if getUserRole
                        // returns null.
                        switch (mAccount.getUserRole()) {
                            case "spectator":
                                role = 0;
                                break;
                            case "member":
                                role = 1;
                                break;
                            case "elder":
                                role = 2;
                                break;
                            case "coleader":
                                role = 3;
                                break;
                            case "leader":
                                role = 4;
                                break;
                            default:
                                break;
                        }
                        // Level 0 marks a spectator and levels 1 to 4 a full member. For example,
                        // "elder" gives 2, so SPECTATOR is cleared and AUTHORIZED is set. For -1
                        // neither option is touched, and both keep their earlier values.
                        switch(role) {
                            case 0: {
                                mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, true);
                                mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
                            }
                            break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:{
                                mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
                                mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, true);
                            }
                            break;
                            default:
                        }

                        // References are set up from the filled-in account before the presence
                        // write and the listener registration that follow.
                        clashService.setupFirebaseDatabaseReferences(mAccount);
                        // Send user presence to Firebase
                        boolean isShowOnlineStatusEnabled = PreferenceBackend.getBooleanValueOf
                                (this,"share_online_status",true);
                        // Presence is sent as online. The share_online_status preference, which
                        // defaults to true when unset, supplies the last flag.
                        clashService.sendPresenceToFirebaseDatabase(
                                new Presence(mAccount.getUserId(),mAccount.getUserTag(),true,isShowOnlineStatusEnabled));

                        // Spectators get only the primary listeners, authorized members get
                        // primary and secondary, and any other case gets none. Every branch saves
                        // the account before opening the home screen.
                        if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
                            clashService.addPrimaryFDReferenceListeners();
                            PreferenceBackend.storeAccountInPrefs(this,mAccount);
                            gotoHomeScreen();
                        }
                        else if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
                            clashService.addPrimaryFDReferenceListeners();
                            clashService.addSecondaryFDReferenceListeners();
                            PreferenceBackend.storeAccountInPrefs(this,mAccount);
                            gotoHomeScreen();
                        }
                        else {
                            PreferenceBackend.storeAccountInPrefs(this,mAccount);
                            gotoHomeScreen();
                        }

                    } else {

                        PreferenceBackend.storeAccountInPrefs(this, mAccount);
                        gotoFindClanScreen();
                    }
                } else {

                    // A rejected response keeps the user on this screen with an error alert, and
                    // the account is not saved.
                    DialogUtils.showAlertDialog(this,
                            getString(R.string.dialog_signin_error_title),
                            getString(R.string.dialog_signin_error_content));

                }
            }
            return;

            case QueryGuestUserRegistration: {
                // The guest branch sets the flags the other way round, guest authorized and Google
                // not, and otherwise uses the same parsing step.
                boolean response = JSONUtils.parseSigninOrRegisterJsonResponse(
                        mAccount, httpResponse);

                if (response) {

                    mAccount.setStatus(Account.State.ONLINE);
                    mAccount.setOption(Account.OPTION_GUEST_AUTHORIZED,true);
                    mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED,false);
                    mAccount.setFcmToken(FirebaseInstanceId.getInstance().getToken());

                    // From here the id check, role mapping, presence, listeners, saving and
                    // navigation match the Google branch above step for step.
                    if ((mAccount.getClanId() != 0) && (mAccount.getUserId() != 0)) {

                        // Role level: spectator 0, member 1, elder 2, coleader 3, leader 4
                        int role = -1;

                        switch (mAccount.getUserRole()) {
                            case "spectator":
                                role = 0;
                                break;
                            case "member":
                                role = 1;
                                break;
                            case "elder":
                                role = 2;
                                break;
                            case "coleader":
                                role = 3;
                                break;
                            case "leader":
                                role = 4;
                                break;
                            default:
                                break;
                        }
                        switch(role) {
                            case 0: {
                                mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, true);
                                mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
                            }
                            break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:{
                                mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
                                mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, true);
                            }
                            break;
                            default:
                        }

                        clashService.setupFirebaseDatabaseReferences(mAccount);
                        // Send user presence to Firebase
                        boolean isShowOnlineStatusEnabled = PreferenceBackend.getBooleanValueOf
                                (this,"share_online_status",true);
                        clashService.sendPresenceToFirebaseDatabase(
                                new Presence(mAccount.getUserId(),mAccount.getUserTag(),true,isShowOnlineStatusEnabled));

                        if(mAccount.isOptionSet(Account.OPTION_CLASH_SPECTATOR)) {
                            clashService.addPrimaryFDReferenceListeners();
                            PreferenceBackend.storeAccountInPrefs(this,mAccount);
                            gotoHomeScreen();
                        }
                        else if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
                            clashService.addPrimaryFDReferenceListeners();
                            clashService.addSecondaryFDReferenceListeners();
                            PreferenceBackend.storeAccountInPrefs(this,mAccount);
                            gotoHomeScreen();
                        }
                        else {
                            PreferenceBackend.storeAccountInPrefs(this,mAccount);
                            gotoHomeScreen();
                        }
                    } else {

                        PreferenceBackend.storeAccountInPrefs(this, mAccount);
                        gotoFindClanScreen();
                    }
                }

            }
            return;
            default:
                return;
        }
    }

    @Override
    public void onAccountUpdated() {
        // Re-runs the app status check each time the service reports an account change.
        checkAppStatus(middleContainer);
    }

    @Override
    public void onAccountKicked() {}

    @Override
    public void onBackendConnected() {
        // Takes the shared account from clashService, marks the intro as visited and saves the
        // combined option value as an int under "options". It then checks app status. The sign-in
        // flows depend on this assignment of mAccount.
        mAccount = clashService.getAccount();
        mAccount.setOption(Account.OPTION_INTRO_VISITED, true);
        PreferenceBackend.storeIntValueTo(this,
                "options",
                mAccount.getOption());
        checkAppStatus(middleContainer);
    }
}
