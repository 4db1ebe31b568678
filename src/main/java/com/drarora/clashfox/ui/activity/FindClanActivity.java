/*
 * Hosts the find-clan flow: a fragment collects a clan tag, the activity posts it to the server,
 * and on success it swaps in a village-selection fragment whose choice is posted again to join the
 * clan as a spectator. Every server call goes through AsyncTaskManager with this activity as
 * listener, and onHttpTaskCompleted branches on the query type to parse the reply, update mAccount
 * and hide the progress dialog kept in proDialog. mAccount is filled only in onBackendConnected
 * from the bound service, so the request methods expect the backend to be connected first. The
 * activity also runs sign-out: a server logout request, then Firebase and Google sign-out that
 * blanks the stored account, and it reacts to silent sign-in results by refreshing the ID token or
 * signing out.
 */
package com.drarora.clashfox.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.ui.fragment.FindClanFragment;
import com.drarora.clashfox.ui.fragment.VillageSelectionFragment;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.NetworkUtils;

public class FindClanActivity extends ClashProActivity
        implements OnHttpTaskCompleteListener, ClashService.OnAccountUpdate {

    private static final String TAG = FindClanActivity.class.getSimpleName();

    // region: INSTANCES
    private MaterialDialog proDialog;
    /**
     * Account taken from the service in onBackendConnected; null until that callback has run.
     */
    private Account mAccount;
    // endregion

    // region: VIEWS
    private FrameLayout container;
    // endregion

    // region: PRIVATE_METHODS
    private void initResources() {

        // Kept so checkAppStatus can be given this view once the backend connects or the account
        // updates.
        container = findViewById(R.id.find_clan_fragment_container);
        // A recreated activity gets its fragments back from the fragment manager.
        if (getFragmentManager().findFragmentById(R.id.find_clan_fragment_container) != null)
            return;

        // Create an instance of FindClanFragment which will hold the required UI for getting
        // clan tag from user to find the clan.
        FindClanFragment findClanFragment = FindClanFragment.newInstance();

        // Add the fragment to the frame layout of the activity.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Added without a back-stack entry, so this stays the base fragment that later
        // replacements return to.
        transaction.add(R.id.find_clan_fragment_container, findClanFragment);
        transaction.commit();
    }

    /**
     * Signs out of Firebase and revokes Google access, skipping whichever client is null. The
     * completion only logs, and unlike signoutFromGoogle this leaves the stored account fields as
     * they are.
     */
    private void revokeGoogleAccount() {

        if (mFirebaseAuth != null) {
            mFirebaseAuth.signOut();
        }

        if (mGoogleSignInClient != null) {

            mGoogleSignInClient.revokeAccess()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.w(TAG, "revokeAccess : DONE");
                        }
                    });
        }
    }

    /**
     * Firebase sign-out runs at once. Only when the Google sign-out task completes are the three
     * auth options cleared, name, email, token and Firebase UID blanked and the account written to
     * preferences; isForced then opens the authentication screen. The listener runs whether or not
     * the Google task succeeded.
     */
    private void signoutFromGoogle(final boolean isForced) {

        mFirebaseAuth.signOut();

        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        mAccount.setOption(Account.OPTION_GOOGLE_AUTHORIZED, false);
                        mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, false);
                        mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
                        mAccount.setName("");
                        mAccount.setEmail("");
                        mAccount.setIdToken("");
                        mAccount.setFbUID("");
                        PreferenceBackend.storeAccountInPrefs(FindClanActivity.this, mAccount);

                        if (isForced) {
                            gotoAuthenticationScreen();
                        }
                    }
                });
    }
    // endregion

    // region: PUBLIC_METHODS

    /**
     * Replaces the currently active fragment with specified new fragment.
     *
     * @param fragment The new fragment to be shown
     */
    public void changeFragment(Fragment fragment) {

        // The replace is put on the back stack so Back returns to the previous fragment;
        // commitAllowingStateLoss lets it run from a network callback after state has been saved,
        // at the cost of losing the change if the activity is then recreated.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.find_clan_fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Send Find Clan request to the server.
     */
    public void sendFindClanRequest(String enteredClanTag) {

        // A non-live app status stops the request before any dialog or network work.
        if (!appStatus.isLive()) {
            DialogUtils.showAppMaintenanceBreakDialogCommon(this);
            return;
        }

        if (NetworkUtils.hasConnectivity(this)) {

            // proDialog is replaced for each request; onHttpTaskCompleted hides whichever dialog
            // was stored last.
            proDialog = DialogUtils.getProgressDialog(this,
                    getResources().getString(R.string.pro_dialog_find_clan_title),
                    getResources().getString(R.string.pro_dialog_find_clan_content));

            DialogUtils.showDialog(proDialog);

            // The header carries mAccount's ID token, which onSilentSignIn refreshes
            // asynchronously, so a request sent before that refresh finishes uses whatever token
            // the account already held.
            AsyncTaskManager.getInstance().performHttpRequest(this,
                    this, HttpUtils.HttpQueryMethod.POST,
                    HttpUtils.getFindClanQuery(),
                    JSONUtils.getFindClanJsonEntity(enteredClanTag),
                    HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                    HttpUtils.HttpQueryType.QueryFindClan,
                    false);

        } else {
            DialogUtils.showNetworkConnectivityDialog(this);
        }
    }

    /**
     * Send the village selected by the user to the server to join as spectator.
     *
     * @param selVillage selected village by the user.
     */
    public void sendVillageSelectionRequest(Village selVillage, String villageJoinCode) {

        if (!appStatus.isLive()) {
            DialogUtils.showAppMaintenanceBreakDialogCommon(this);
            return;
        }

        if (NetworkUtils.hasConnectivity(this)) {

            proDialog = DialogUtils.getProgressDialog(FindClanActivity.this,
                    getResources().getString(R.string.dialog_confirm_village_title),
                    getResources().getString(R.string.dialog_confirm_village_content));

            DialogUtils.showDialog(proDialog);

            // Reads the clan tag from mAccount.getClan(), so this belongs after a successful
            // find-clan reply, which is when the selection fragment is shown.
            AsyncTaskManager.getInstance().performHttpRequest(FindClanActivity.this,
                    this, HttpUtils.HttpQueryMethod.POST,
                    HttpUtils.getJoinAsSpectatorQuery(),
                    JSONUtils.getJoinAsSpectatorJsonEntity(mAccount.getClan().getClanTag(),
                            selVillage.getVillageName(), selVillage.getUserTag(), villageJoinCode),
                    HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                    HttpUtils.HttpQueryType.QueryJoinAsSpectator,
                    false);

        } else {
            DialogUtils.showNetworkConnectivityDialog(this);
        }
    }

    public void showIntroView(View targetView, String primaryTextMsg, String secondaryTextMsg,
                              Focus focusType, boolean removeDot) {
        showIntro(targetView, primaryTextMsg, secondaryTextMsg, focusType, removeDot, null);
    }

    public Account getAccount() {
        return mAccount;
    }

    // Start sign out of the account.
    public void signout() {

        if (!appStatus.isLive()) {
            DialogUtils.showAppMaintenanceBreakDialog(this);
            return;
        }

        // Only the positive button proceeds: it builds a progress dialog and hands it to
        // signoutFromServer, which shows it only when the network is up.
        DialogUtils.showSignoutDialog(this, new OnDialogClickListener() {
            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onPositiveButtonClicked() {
                proDialog = DialogUtils.getProgressDialog(FindClanActivity.this,
                        FindClanActivity.this.getResources().getString(R.string.pro_dialog_signout_title),
                        FindClanActivity.this.getResources().getString(R.string.pro_dialog_signout_content));
                signoutFromServer(proDialog);
            }
        });
    }

    // Sends the logout request to the server.
    public void signoutFromServer(MaterialDialog proDialog) {

        if (NetworkUtils.hasConnectivity(this)) {

            DialogUtils.showDialog(proDialog);

            // The Firebase instance token of this device is sent in the logout body.
            String instanceToken = FirebaseInstanceId.getInstance().getToken();
            AsyncTaskManager.getInstance().performHttpRequest(FindClanActivity.this,
                    this, HttpUtils.HttpQueryMethod.POST,
                    HttpUtils.getUserLogoutQuery(),
                    JSONUtils.getUserLogoutJsonEntity(instanceToken),
                    HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                    HttpUtils.HttpQueryType.QueryUserLogout,
                    false);

        } else {
            // Without connectivity only a short toast appears; the progress dialog built by
            // signout is never shown.
            Toast.makeText(this, FindClanActivity.this.getString(R.string.toast_network_disabled_text),
                    Toast.LENGTH_SHORT).show();
        }
    }
    // endregion

    // region: LIFECYCLE_EVENTS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_clan);

        initResources();
        recordScreenView(TAG);
    }
    // endregion

    // region: CALLBACKS

    @Override
    public void onAccountKicked() {
        // Ignore
    }

    @Override
    public void onAccountUpdated() {
        // Each account update re-runs the app status check against the container.
        checkAppStatus(container);
    }

    @Override
    public void onBackendConnected() {
        // The account first becomes available here; silentSignIn then reports through
        // onSilentSignIn, which writes the refreshed token into this account.
        mAccount = clashService.getAccount();
        silentSignIn();
        checkAppStatus(container);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String response) {

        // A null response means the request itself failed; every query type, join and logout
        // included, then gets the find-clan error dialog.
        if (response == null) {

            DialogUtils.hideDialog(proDialog);

            DialogUtils.showAlertDialog(FindClanActivity.this,
                    getString(R.string.dialog_find_clan_error_title),
                    getString(R.string.dialog_find_clan_error_content));
            return;
        }

        switch (queryType) {

            case QueryFindClan:

                // On false, the dialog text is JSONUtils.RESPONSE_MSG, a static field read right
                // after this parse.
                if (JSONUtils.parseClanJsonResponse(mAccount, response)) {

                    DialogUtils.hideDialog(proDialog);

                    VillageSelectionFragment villageSelectionFragment = VillageSelectionFragment.newInstance();
                    changeFragment(villageSelectionFragment);

                } else {

                    DialogUtils.hideDialog(proDialog);

                    DialogUtils.showAlertDialog(FindClanActivity.this,
                            getString(R.string.dialog_find_clan_error_title2),
                            JSONUtils.RESPONSE_MSG,
                            getString(R.string.btn_text_ok),
                            getString(R.string.btn_text_learn_more),
                            new OnDialogClickListener() {
                                @Override
                                public void onNegativeButtonClicked() {
                                    // The negative button, labelled by btn_text_learn_more, opens
                                    // the clan help page in the in-app web view.
                                    gotoWebViewScreen(FindClanActivity.this.getString(R.string.toolbar_title_help_activity),
                                            "http://help.example/how-to-find-your-clan");
                                }

                                @Override
                                public void onPositiveButtonClicked() {
                                }
                            });
                }

                break;

            case QueryJoinAsSpectator:

                if (JSONUtils.parseClanJsonResponse(mAccount, response)) {

                    // The spectator flag is set before the account ids are copied, and the
                    // preference save below stores both.
                    mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, true);

                    // Get current user
                    User currentUser = mAccount.getClan().getUserById(mAccount.getUserId());

                    // Clan id and tag come from the freshly parsed clan, and the user's id, tag
                    // and role from the clan member matching the account's current user id; these
                    // setters must run before the preference save and the database setup that read
                    // them.
                    mAccount.setClanId(mAccount.getClan().getClanId());
                    mAccount.setClanTag(mAccount.getClan().getClanTag());
                    mAccount.setUserId(currentUser.getUserId());
                    mAccount.setUserTag(currentUser.getUserTag());
                    mAccount.setUserRole(currentUser.getUserRole());

                    // Store account in prefs.
                    PreferenceBackend.storeAccountInPrefs(this, mAccount);

                    // References are built from the updated account, so the listeners attached
                    // next follow the joined clan.
                    clashService.setupFirebaseDatabaseReferences(mAccount);
                    clashService.addPrimaryFDReferenceListeners();

                    DialogUtils.hideDialog(proDialog);

                    Toast.makeText(this, getString(R.string.toast_vill_sel_join_success),
                            Toast.LENGTH_LONG).show();

                    gotoHomeScreen();

                } else {
                    DialogUtils.hideDialog(proDialog);

                    Toast.makeText(this, getString(R.string.toast_vill_sel_join_failed),
                            Toast.LENGTH_LONG).show();
                }

                break;

            case QueryUserLogout:

                // Parse the response of User logout query to know if the process was successful or not.
                if (JSONUtils.checkResponse(response)) {

                    // Only Google-authorized accounts go on to signoutFromGoogle, which forces the
                    // jump to the authentication screen; the progress dialog is hidden just in
                    // that branch.
                    if (mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {

                        // Start sign out of the account.
                        DialogUtils.hideDialog(proDialog);
                        signoutFromGoogle(true);
                    }

                } else {
                    // A failed logout reply still signs out of Firebase and revokes Google access,
                    // but keeps the stored account fields and stays on this screen.
                    DialogUtils.hideDialog(proDialog);
                    revokeGoogleAccount();
                }
        }
    }

    // Firebase : Result of the silent sign-in attempt.
    @Override
    public void onSilentSignIn(final FirebaseUser newUser) {

        // A non-null user refreshes the profile fields and token; a null user blanks the account
        // and forces a full sign-out.
        if (newUser != null) {

            if (mAccount != null) {
                mAccount.setName(newUser.getDisplayName());
                mAccount.setEmail(newUser.getEmail());
                mAccount.setFbUID(newUser.getUid());
            }

            // getIdToken(true) forces a fresh token from Firebase; it lands in mAccount
            // asynchronously and is not written to preferences here.
            newUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String idToken = task.getResult().getToken();
                                mAccount.setIdToken(idToken);
                                Log.i(TAG, "onSilentSignIn : getIdToken : successful");

                            } else {
                                Log.e(TAG, "onSilentSignIn : getIdToken : unsuccessful");
                            }
                        }
                    });

        } else {

            // If Firebase user is null, clear the account and go back to the authentication screen.
            if (mAccount != null) {
                mAccount.setName("");
                mAccount.setEmail("");
                mAccount.setFbUID("");
                mAccount.setIdToken("");
                // Guest authorization is dropped too, before the forced Google sign-out below
                // clears the remaining options and saves the account.
                mAccount.setOption(Account.OPTION_GUEST_AUTHORIZED, false);
            }

            // Start sign out of the account.
            signoutFromGoogle(true);
        }
    }
    // endregion
}
