/*
 * Runs the clan war screen. Once the backend service connects, it takes the account from the
 * service and shows the war fields fragment if the clan has a war, or the war start fragment if it
 * has none; the toolbar menu is built from that same account, clan and war chain. Fragments and
 * menu actions call the public send methods, which gate on authorization or leader/coleader role
 * where they require it, then app maintenance status and connectivity, then input checks, before
 * showing a progress dialog and posting an HTTP request with the account's ID token. Responses
 * return to onHttpTaskCompleted as toasts or alerts, while ClashService war callbacks, registered
 * on connection and removed in onDestroy, swap or refresh the fragment.
 */
package com.drarora.clashfox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Booking;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Hint;
import com.drarora.clashfox.model.Participant;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.model.War;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.ui.fragment.StartWarFragment;
import com.drarora.clashfox.ui.fragment.WarFieldsFragment;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives three kinds of callbacks: completions of the HTTP requests started by the send methods
 * below, account events, and war field events from ClashService. The war field listeners are
 * registered in onBackendConnected and removed in onDestroy.
 */
public class WarFieldsActivity extends ClashProActivity implements OnHttpTaskCompleteListener, ClashService.OnAccountUpdate, ClashService.OnWarFieldUpdate {
    /**
     * Serves as both the log tag and the screen name passed to recordScreenView.
     */
    private static final String TAG = WarFieldsActivity.class.getSimpleName();

    /**
     * Assigned only in onBackendConnected, so it is null until the backend connects.
     * onCreateOptionsMenu, onOptionsItemSelected and showWarRules check it for null, while the
     * send methods, response callbacks and war callbacks read it directly and so assume the
     * connection has already happened.
     */
    private Account mAccount;
    /**
     * Holds only the most recently created progress dialog. Each send method overwrites it once
     * its checks pass, and onHttpTaskCompleted hides whatever it holds when a response of any
     * query type arrives.
     */
    private MaterialDialog proDialog;
    private int attackHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout, toolbar and analytics are set up here; the account and the fragments
        // wait for onBackendConnected, because mAccount is assigned nowhere else.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_war_fields);
        incrementAdShowCounter();
        setupToolbar(getString(R.string.toolbar_title_war_fields_activity), true);
        recordScreenView(TAG);
    }

    /**
     * Visibility is decided in two layers: the rules and refresh items need a non-null account,
     * clan and war, and the edit and stop items additionally need a leader or coleader role. This
     * method only ever switches items on, so any item it does not reach keeps the visibility given
     * by the menu resource, and it runs again each time invalidateOptionsMenu is called.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_war_field, menu);
        MenuItem warRuleMenuItem = menu.findItem(R.id.action_menu_war_rules);
        MenuItem warEditMenuItem = menu.findItem(R.id.action_menu_edit_war);
        MenuItem warDeleteMenuItem = menu.findItem(R.id.action_menu_stop_war);
        MenuItem warRefreshMenuItem = menu.findItem(R.id.action_menu_refresh);

        // Becomes true only when the whole account, clan and war chain is present, so the role
        // check below never runs with mAccount null.
        boolean isProperMenu = false;

        if(mAccount != null) {
            Clan clan = mAccount.getClan();
            if(clan != null) {
                War war = clan.getWar();
                if(war != null) {
                    warRuleMenuItem.setVisible(true);
                    warRefreshMenuItem.setVisible(true);
                    isProperMenu = true;
                }
            }
        }

        if(isProperMenu) {
            // The comparison ignores case: a role of "CoLeader" matches "coleader" and shows both
            // items, while "member" leaves them as the resource defines them.
            if(mAccount.getUserRole().equalsIgnoreCase("leader") || mAccount.getUserRole().equalsIgnoreCase("coleader")) {
                warEditMenuItem.setVisible(true);
                warDeleteMenuItem.setVisible(true);
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addWarFieldListeners call made in onBackendConnected.
        clashService.removeWarFieldListeners();
    }

    /**
     * Returns true for any item id, including ids not matched by the switch, so every selection is
     * reported as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home arrow behaves the same as the system back button.
                super.onBackPressed();
                break;
            case R.id.action_menu_refresh:
                sendWarRefreshRequest();
                break;
            case R.id.action_menu_edit_war:
                // The edit dialog is offered only when a war exists and is handed that war; with
                // no account, clan or war, the tap does nothing.
                if(mAccount != null) {
                    Clan clan = mAccount.getClan();
                    if(clan != null) {
                        War war = clan.getWar();
                        if(war != null) {
                            DialogUtils.showWarEditDialog(this, this, mAccount.getClan().getWar());
                        }
                    }
                }
                break;
            case R.id.action_menu_stop_war:
                // No role check happens here; the item only becomes visible for leader and
                // coleader roles in onCreateOptionsMenu.
                DialogUtils.showStopWarDialog(this, this);
                break;
            case R.id.action_menu_war_rules:
                showWarRules();
                break;
            case R.id.action_menu_war_archive:
                // onCreateOptionsMenu never touches the archive item, so this case is handled
                // whatever the war state.
                gotoWarArchiveScreen();
                break;
        }

        return true;
    }

    /**
     * mAccount is assigned first because onSilentSignIn writes the Firebase UID and token into it
     * and the fragment choice below reads its clan. If the clan is null, no fragment is added, but
     * listeners are still registered and the menu is still rebuilt.
     */
    @Override
    public void onBackendConnected() {
        mAccount = clashService.getAccount();
        silentSignIn();

        Clan clan = mAccount.getClan();
        if(clan != null) {
            War war = clan.getWar();
            if(war != null) {
                // Add the proper fragment base on War state
                addFragment(WarFieldsFragment.newInstance());
            } else {
                addFragment(StartWarFragment.newInstance());
                // With no active war the notification flag is cleared, the same reset that follows
                // a successful deactivate or archive response, so the next war starts with it
                // false.
                PreferenceBackend.storeBooleanValueTo(WarFieldsActivity.this, "is_participant_notified", false);
            }
        }
        // Registered only after the first fragment transaction has been queued, so later war
        // callbacks act on a container that already has a fragment assigned.
        clashService.addWarFieldListeners();
        // onCreateOptionsMenu may already have run while mAccount was null and switched nothing
        // on; invalidating makes Android call it again now that the account is set.
        invalidateOptionsMenu();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {

    }

    /**
     * A null result shows an error alert and returns. War declare and war refresh branch on the
     * numeric code from JSONUtils.getResponseCode, and all other query types branch on the pass or
     * fail result of JSONUtils.checkResponse.
     */
    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String result) {
        LogUtils.LARGELOG(TAG , "Result : " + result);
        // Hidden before any branching so that the early returns on a null result below still close
        // the dialog.
        DialogUtils.hideDialog(proDialog);

        switch(queryType) {
            case QueryWarDeclare:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_start_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                // Codes other than 0 through 4 match no case and produce no message; only the
                // progress dialog is hidden.
                switch(JSONUtils.getResponseCode(result)) {
                    case 0:
                        DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_start_error_title), JSONUtils.RESPONSE_MSG);
                        break;
                    // Case 1 has no break, so after its toast it falls into case 2: both codes
                    // replace the current fragment with WarFieldsFragment, and only code 1 shows
                    // the success toast.
                    case 1:
                        Toast.makeText(this, getString(R.string.toast_war_start_success), Toast.LENGTH_SHORT).show();
                    case 2:
                       changeFragment(WarFieldsFragment.newInstance());
                        break;
                    // Codes 3 and 4 share an alert with OK and learn more buttons; OK does nothing
                    // in this listener, and learn more opens the activation help page in the app's
                    // web view screen.
                    case 3:
                    case 4:
                        DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_start_title), JSONUtils.RESPONSE_MSG, getString(R.string.btn_text_ok), getString(R.string.btn_text_learn_more), new OnDialogClickListener() {
                            @Override
                            public void onPositiveButtonClicked() {

                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.clanapp.example/war-activation/");
                            }
                        });
                        break;
                }

                break;

            // A successful refresh only shows a toast; no fragment is changed here. Codes 2, 3 and
            // 4 share one informational alert, and any other code shows nothing.
            case QueryWarRefresh:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_refresh_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                switch(JSONUtils.getResponseCode(result)) {
                    case 0:
                        DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_refresh_error_title), JSONUtils.RESPONSE_MSG);
                        break;
                    case 1:
                        Toast.makeText(this, getString(R.string.toast_war_refresh_success), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_refresh_title), JSONUtils.RESPONSE_MSG);
                        break;
                }

                break;
            case QueryWarBook:
                // Unlike the other branches, a null result here shows a fixed error string rather
                // than JSONUtils.RESPONSE_MSG.
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_error_title), getString(R.string.dialog_war_error_content));
                    return;
                }

                // checkResponse reduces the response to pass or fail; on failure the alert shows
                // JSONUtils.RESPONSE_MSG under the booking error title.
                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_book_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            // This branch and the booking delete and review, hint, war update and base update
            // branches below follow the same null, pass and fail pattern, differing only in their
            // strings. None of them changes fragments; in this file, the fragment is refreshed
            // only by the war field callbacks.
            case QueryWarBookUpdate:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_update_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_book_update_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_update_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarBookDelete:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_delete_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_book_delete_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_delete_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarBookReview:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_approve_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_book_approve_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_book_approve_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarHint:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_hint_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_hint_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_hint_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarHintUpdate:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_hint_update_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_hint_update_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_hint_update_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarHintDelete:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_hint_delete_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_hint_delete_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_hint_delete_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarUpdate:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_update_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_edit_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_update_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarDeactivate:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_delete_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                // A successful deactivate clears is_participant_notified, matching the reset in
                // onBackendConnected when no war exists; the swap to StartWarFragment happens only
                // in onWarStopped.
                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_delete_success), Toast.LENGTH_SHORT).show();
                    PreferenceBackend.storeBooleanValueTo(WarFieldsActivity.this, "is_participant_notified", false);
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_delete_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarArchive:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_archive_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                // Archive posts to the same stop endpoint as deactivate but with a separate query
                // type, which lets this branch show archive messages while applying the same flag
                // reset.
                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_archive_success), Toast.LENGTH_SHORT).show();
                    PreferenceBackend.storeBooleanValueTo(WarFieldsActivity.this, "is_participant_notified", false);
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_archive_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            case QueryWarBaseUpdate:
                if(result == null) {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_base_update_error_title), JSONUtils.RESPONSE_MSG);
                    return;
                }

                if(JSONUtils.checkResponse(result)) {
                    Toast.makeText(this, getString(R.string.toast_war_base_update_success), Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_war_base_update_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
        }
    }

    @Override
    public void onAccountUpdated() {

    }

    @Override
    public void onAccountKicked() {
        // Closing the screen also triggers onDestroy, which removes the war field listeners.
        finish();
    }

    /**
     * Reads the clan and war from mAccount, the object obtained from clashService.getAccount(),
     * and swaps to WarFieldsFragment only if a war is present there; the menu is rebuilt either
     * way.
     */
    @Override
    public void onWarStarted() {
        Log.e(TAG, "onWarStarted : called!!" );
        Clan clan = mAccount.getClan();
        if(clan != null) {
            War war = clan.getWar();
            if(war != null) {
                // Add the proper fragment base on War state
                changeFragment(WarFieldsFragment.newInstance());
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onWarStopped() {
        Log.e(TAG, "onWarStopped : called!!" );
        changeFragment(StartWarFragment.newInstance());
        invalidateOptionsMenu();
    }

    /**
     * If a WarFieldsFragment is found by its tag it is refreshed in place. Otherwise one is
     * created, which covers a war appearing through an info update while StartWarFragment is still
     * showing.
     */
    @Override
    public void onWarInfoUpdated() {
        Log.e(TAG, "onWarInfoUpdated : called!!" );
        Clan clan = mAccount.getClan();
        if(clan != null) {
            War war = clan.getWar();
            if (war != null) {
                // Update WarFields fragment for state change
                WarFieldsFragment fragment = (WarFieldsFragment) getSupportFragmentManager().findFragmentByTag(WarFieldsFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.updateFragmentUI();
                } else {
                    // If WarFields Fragment isn't showing yet then create the fragment
                    changeFragment(WarFieldsFragment.newInstance());
                }
            }
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onWarRulesUpdated() {
        // Only logged; showWarRules reads the rules fresh from the war each time it runs, so
        // nothing on screen is refreshed here.
        Log.e(TAG, "onWarRulesUpdated : called!!" );
    }

    @Override
    public void onWarLogsUpdated() {
        Log.e(TAG, "onWarLogsUpdated : called!!" );
    }

    /**
     * Refreshes only when a WarFieldsFragment is currently tagged in the manager. If
     * StartWarFragment is showing, the lookup returns null and the update is dropped; unlike
     * onWarInfoUpdated, no fragment is created.
     */
    @Override
    public void onWarHintUpdated() {
        Log.e(TAG, "onWarHintsUpdated : called!!" );
        // Update WarFields fragment for updated hints
        WarFieldsFragment fragment = (WarFieldsFragment) getSupportFragmentManager().findFragmentByTag(WarFieldsFragment.class.getSimpleName());
        if(fragment != null) {
            Log.e(TAG, "WarFieldsFragment : NOT NULL" );
            fragment.updateFragmentUI();
        }
    }

    /**
     * Same lookup as for hints: bookings are redrawn only when the war fields fragment is present.
     */
    @Override
    public void onWarBookingUpdated() {
        Log.e(TAG, "onWarBookingsUpdated : called!!" );
        // Update WarFields fragment for updated bookings
        WarFieldsFragment fragment = (WarFieldsFragment) getSupportFragmentManager().findFragmentByTag(WarFieldsFragment.class.getSimpleName());
        if(fragment != null) {
            Log.e(TAG, "WarFieldsFragment : NOT NULL" );
            fragment.updateFragmentUI();
        }
    }

    /**
     * Deleted hints use the same refresh path as updated ones, so the fragment redraws from the
     * current account state.
     */
    @Override
    public void onWarHintDeleted() {
        Log.e(TAG, "onWarHintDeleted : called!!" );
        // Update WarFields fragment for deleted hints
        WarFieldsFragment fragment = (WarFieldsFragment) getSupportFragmentManager().findFragmentByTag(WarFieldsFragment.class.getSimpleName());
        if(fragment != null) {
            Log.e(TAG, "WarFieldsFragment : NOT NULL" );
            fragment.updateFragmentUI();
        }
    }

    /**
     * Deleted bookings are redrawn through the same updateFragmentUI call; nothing happens without
     * a tagged WarFieldsFragment.
     */
    @Override
    public void onWarBookingDeleted() {
        Log.e(TAG, "onWarBookingDeleted : called!!" );
        // Update WarFields fragment for updated bookings
        WarFieldsFragment fragment = (WarFieldsFragment) getSupportFragmentManager().findFragmentByTag(WarFieldsFragment.class.getSimpleName());
        if(fragment != null) {
            Log.e(TAG, "WarFieldsFragment : NOT NULL" );
            fragment.updateFragmentUI();
        }
    }

    /**
     * Unlike the hint and booking callbacks, this one also requires a war on the clan, so a base
     * update with no war leaves the screen untouched.
     */
    @Override
    public void onWarBaseUpdated() {
        Log.e(TAG, "onWarBasesUpdated : called!!" );
        Clan clan = mAccount.getClan();
        if(clan != null) {
            War war = clan.getWar();
            if(war != null) {
                // Update WarFields fragment for updated bases
                WarFieldsFragment fragment = (WarFieldsFragment) getSupportFragmentManager().findFragmentByTag(WarFieldsFragment.class.getSimpleName());
                if(fragment != null) {
                    fragment.updateFragmentUI();
                }
            }
        }
    }

    /**
     * A null user does nothing. The UID is stored only when mAccount is set, and the token is
     * requested with forceRefresh true, so Firebase fetches a fresh token instead of returning its
     * cached one.
     */
    @Override
    public void onSilentSignIn(FirebaseUser user) {
        if (user != null) {
            if(mAccount != null) {
                mAccount.setFbUID(user.getUid());
            }

            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    // The send methods read mAccount.getIdToken() when they build their headers,
                    // so any request sent before this completes carries whatever token the account
                    // already held.
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        mAccount.setIdToken(idToken);
                        Log.i(TAG, "onSilentSignIn : getIdToken : successful");
                    } else {
                        // On failure only a log entry is written, and the account keeps its
                        // previous token.
                        Log.e(TAG, "onSilentSignIn : getIdToken : unsuccessful");
                    }
                }
            });
        }
    }

    /**
     * Gives callers outside the activity the same maintenance check that each send method performs
     * before making a request.
     */
    public boolean isServiceLive() {
        return appStatus.isLive();
    }

    /**
     * Called only from onBackendConnected. Plain commit() throws IllegalStateException if the
     * activity state has already been saved.
     */
    private void addFragment(Fragment newFrag) {
        String tag = newFrag.getClass().getSimpleName();
        Log.w(TAG, "CURRENT FRAG: " + tag);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // onBackendConnected runs again on every onStart, so replace keeps one fragment in the
        // container instead of stacking a new one on each return to this screen.
        transaction.replace(R.id.war_field_main_container, newFrag, tag);
        transaction.commit();
    }

    /**
     * Runs from service callbacks and response handling, whose timing this activity does not
     * control. commitAllowingStateLoss avoids the IllegalStateException that commit would throw
     * after state is saved, at the cost that the change can be lost if the activity is restored
     * from that state.
     */
    public void changeFragment(Fragment newFrag) {
        String tag = newFrag.getClass().getSimpleName();
        Log.w(TAG, "changeFragment CURRENT FRAG: " + tag);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag is the simple class name, the same key the war callbacks pass to
        // findFragmentByTag.
        transaction.replace(R.id.war_field_main_container, newFrag, tag);
        transaction.commitAllowingStateLoss();

        // Rebuild the options menu for the new fragment
        invalidateOptionsMenu();
    }

    public HashMap<String,Participant> getCurrentWarParticipantMap() {
        HashMap<String,Participant> participantHashMap = new HashMap<>();

        Clan clan = mAccount.getClan();
        if(clan != null) {
            clan.getWar();
        }

        return participantHashMap;
    }

    public List<Participant> getCurrentWarParticipants() {
        List<Participant> participants = new ArrayList<>();

        Clan clan = mAccount.getClan();
        if(clan != null) {
            clan.getWar();
        }

        return participants;
    }

    /**
     * Returns a new empty list when the account has no clan; otherwise returns whatever the clan
     * returns.
     */
    public List<Participant> getLastWarParticipants() {
        List<Participant> participants = new ArrayList<>();

        Clan clan = mAccount.getClan();
        if(clan != null) {
            participants = clan.getLastWarParticipants();
        }

        return participants;
    }

    /**
     * Same shape as getLastWarParticipants: an empty list without a clan, otherwise the clan's
     * result.
     */
    public List<Village> getVillages() {
        List<Village> villages = new ArrayList<>();

        Clan clan = mAccount.getClan();
        if(clan != null) {
            villages = clan.getVillages();
        }

        return villages;
    }

    /**
     * setFlags leaves CLEAR_TOP as the only flag. If WarArchivesActivity is already in the task,
     * the activities above it are closed and it comes to the front instead of a second copy being
     * stacked.
     */
    public void gotoWarArchiveScreen() {
        // Goto War Archives Screen
        Intent warArchivesScreenIntent = new Intent(WarFieldsActivity.this, WarArchivesActivity.class);
        warArchivesScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(warArchivesScreenIntent);
    }

    /**
     * addFlags on a fresh Intent has the same effect as setFlags in gotoWarArchiveScreen:
     * CLEAR_TOP ends up as the only flag.
     */
    public void gotoBookingsScreen() {
        // Goto Bookings Screen
        Intent bookingScreenIntent = new Intent(WarFieldsActivity.this, BookingsActivity.class);
        bookingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(bookingScreenIntent);
    }

    /**
     * Reads the rules from the current war each time it is called, so it reflects the latest state
     * in mAccount; without an account, clan or war it does nothing.
     */
    private void showWarRules() {
        if(mAccount != null) {
            Clan clan = mAccount.getClan();
            if(clan != null) {
                War war = clan.getWar();
                if(war != null) {
                    List<String> warRules = war.getWarRules();
                    Log.d(TAG, "ivRules clicked : List size " + warRules.size());

                    if(warRules.size() > 0) {
                        StringBuilder rulesBuilder = new StringBuilder();
                        // The separator is added only while cnt < size - 1, so there is none after
                        // the last rule. For example, ["Attack mirror", "Use all attacks"] gives
                        // "* Attack mirror", a newline, then "* Use all attacks".
                        for (int cnt = 0; cnt < warRules.size(); cnt++) {
                            rulesBuilder.append("* " + warRules.get(cnt));
                            if (cnt < warRules.size() - 1) {
                                // Uses the platform line separator, which is "\n" on Android.
                                rulesBuilder.append(System.getProperty("line.separator"));
                            }
                        }

                        DialogUtils.showAlertDialog(this, getString(R.string.dialog_all_war_rules_title), rulesBuilder.toString());
                    } else {
                        // An empty rule list shows a toast instead of an empty dialog.
                        Toast.makeText(this, getString(R.string.toast_war_rules_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Requires both the authorized option and a leader or coleader role, compared ignoring case;
     * only then is deactivation sent, and otherwise a permission denied alert is shown.
     */
    public void checkPermissionToRequest() {
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED) && (mAccount.getUserRole().equalsIgnoreCase("leader") || mAccount.getUserRole().equalsIgnoreCase("coleader"))) {
            sendDeactivateWarRequest();
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * -1 marks an attack hour or target star that has not been chosen. The checks run in order and
     * stop at the first failure, so with an empty type and hour -1, only the attack type toast
     * appears.
     */
    private boolean checkBaseBookingData(String attackType, int attackHour, int targetStar) {
        if (TextUtils.isEmpty(attackType)) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_attack_type_error_text), Toast.LENGTH_SHORT).show();
            return false;
        } else if (attackHour == -1) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_attack_hour_error_text), Toast.LENGTH_SHORT).show();
            return false;
        } else if (targetStar == -1) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_target_star_error_text), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Same checks as checkBaseBookingData, plus rejection of a resultCode of -2. Any other
     * resultCode passes, including -1: type "x", hour 3, star 2 and resultCode -1 returns true.
     */
    private boolean checkBookingEditData(String attackType, int attackHour, int targetStar, int resultCode) {
        if (TextUtils.isEmpty(attackType)) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_attack_type_error_text), Toast.LENGTH_SHORT).show();
            return false;
        } else if (attackHour == -1) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_attack_hour_error_text), Toast.LENGTH_SHORT).show();
            return false;
        } else if (targetStar == -1) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_target_star_error_text), Toast.LENGTH_SHORT).show();
            return false;
        } else if (resultCode == -2) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_target_star_error_text), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * -1 means no approval status was chosen. A status of 2 also requires a non-empty message,
     * while any other status passes without one: (2, "") returns false and (1, "") returns true.
     */
    private boolean checkBookingApproveData(int approved, String approveRequestMessage) {
        if (approved == -1) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_approval_status_error_text), Toast.LENGTH_SHORT).show();
            return false;
        } else if (approved == 2) {
            if(TextUtils.isEmpty(approveRequestMessage)) {
                Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_approval_comment_error_text), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
            return true;
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string, so a message made only of spaces
     * passes this check.
     */
    private boolean checkHintMakeData(String hintText) {
        if (TextUtils.isEmpty(hintText)) {
            Toast.makeText(WarFieldsActivity.this, getResources().getString(R.string.toast_valid_hint_msg_error_text), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The checks run in order: authorization, maintenance, connectivity, then field validation. An
     * offline user therefore sees the connectivity dialog before any field error toast.
     */
    public void sendBookBaseRequest(int baseId, String attackType, int attackHour, int targetStar) {
        this.attackHour = attackHour;
        // Check that the currently logged in account is authorized for this request
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                if (checkBaseBookingData(attackType, attackHour, targetStar)) {
                    recordEvent("menu_book_base", "Book Base");
                    // Show progress dialog while the request runs
                    proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_base_book_title), getResources().getString(R.string.pro_dialog_base_book_content));
                    DialogUtils.showDialog(proDialog);
                    // The response is routed to the QueryWarBook branch of onHttpTaskCompleted,
                    // which hides the dialog shown just above.
                    AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarBookQuery(), JSONUtils.getWarBookJsonEntity(baseId, attackType, attackHour, targetStar), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarBook, false);
                }
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * Same check order as sendBookBaseRequest; the booking id and resultCode are added to the
     * body, and resultCode is validated by checkBookingEditData.
     */
    public void sendBookBaseUpdateRequest(long bookingId, int baseId, String attackType, int attackHour, int targetStar, int resultCode) {
        this.attackHour = attackHour;
        // Check that the currently logged in account is authorized for this request
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                if (checkBookingEditData(attackType, attackHour, targetStar, resultCode)) {
                    recordEvent("menu_edit_book", "Edit Book");

                    // Show progress dialog while the request runs
                    proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_base_book_edit_title), getResources().getString(R.string.pro_dialog_base_book_edit_content));
                    DialogUtils.showDialog(proDialog);
                    AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarBookUpdateQuery(), JSONUtils.getWarBookUpdateJsonEntity(bookingId, baseId, attackType, attackHour, targetStar, resultCode), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarBookUpdate,false);
                }
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * Authorization and connectivity are checked before checkBookingApproveData. A status of 2
     * with no message stops here with a toast and sends nothing.
     */
    public void sendBookApproveRequest(long bookingId, int approved, String approveRequestMessage) {
        // Check that the currently logged in account is authorized for this request
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                if (checkBookingApproveData(approved, approveRequestMessage)) {
                    recordEvent("menu_book_review", "Book Review");
                    // Show progress dialog while the request runs
                    proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_base_book_approve_title), getResources().getString(R.string.pro_dialog_base_book_approve_content));
                    DialogUtils.showDialog(proDialog);
                    AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarBookReviewQuery(), JSONUtils.getWarBookApproveJsonEntity(bookingId, approved, approveRequestMessage), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarBookReview, false);
                }
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * No field validation runs here; only the booking id goes into the body, so booking must be
     * non-null.
     */
    public void sendBookBaseDeleteRequest(Booking booking) {
        // Check that the currently logged in account is authorized for this request
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                recordEvent("menu_delete_book", "Delete Book");
                // Show progress dialog while the request runs
                proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_base_book_delete_title), getResources().getString(R.string.pro_dialog_base_book_delete_content));
                DialogUtils.showDialog(proDialog);
                AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarBookDeleteQuery(), JSONUtils.getWarBookDeleteJsonEntity(booking.getBookingId()), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarBookDelete, false);
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * The hint text is checked with checkHintMakeData only after authorization, maintenance and
     * connectivity pass; the base number is sent unchecked.
     */
    public void sendHintCreateRequest(int baseNumber, String hintMessage) {
        // Check that the currently logged in account is authorized for this request
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                if (checkHintMakeData(hintMessage)) {
                    recordEvent("menu_make_hint", "Make Hint");
                    // Show progress dialog while the request runs
                    proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_base_hint_create_title), getResources().getString(R.string.pro_dialog_base_hint_create_content));
                    DialogUtils.showDialog(proDialog);
                    AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarHintQuery(), JSONUtils.getWarHintCreateJsonEntity(baseNumber, hintMessage), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarHint, false);
                }
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * No text validation runs here; the hint's id, base number and message go into the body as the
     * Hint holds them.
     */
    public void sendHintUpdateRequest(Hint hint) {
        // Check that the currently logged in account is authorized for this request
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                recordEvent("menu_edit_hint", "Edit Hint");
                // Show progress dialog while the request runs
                proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_base_hint_update_title), getResources().getString(R.string.pro_dialog_base_hint_update_content));
                DialogUtils.showDialog(proDialog);
                AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarHintUpdateQuery(), JSONUtils.getWarHintUpdateJsonEntity(hint.getHintId(), hint.getBaseNumber(), hint.getHintMessage()), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarHintUpdate, false);
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * Only the hint id is sent, and the result lands in the QueryWarHintDelete branch.
     */
    public void sendHintDeleteRequest(Hint hint) {
        // Check that the currently logged in account is authorized for this request
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                recordEvent("menu_delete_hint", "Delete Hint");
                // Show progress dialog while the request runs
                proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_base_hint_delete_title), getResources().getString(R.string.pro_dialog_base_hint_delete_content));
                DialogUtils.showDialog(proDialog);
                AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarHintDeleteQuery(), JSONUtils.getWarHintDeleteJsonEntity(hint.getHintId()), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarHintDelete, false);
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * Has no authorization or role check, only maintenance and connectivity, and sends an empty
     * JSON body; codes in the response are handled by the QueryWarRefresh branch.
     */
    public void sendWarRefreshRequest() {
        if(!appStatus.isLive()) {
            DialogUtils.showAppMaintenanceBreakDialog(this);
            return;
        }

        if(NetworkUtils.hasConnectivity(this)) {
            recordEvent("menu_refresh_war", "Refresh War");
            // Show progress dialog while the request runs
            proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_war_refresh_title), getResources().getString(R.string.pro_dialog_war_refresh_content));
            DialogUtils.showDialog(proDialog);
            AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarRefreshQuery(), JSONUtils.getEmptyJsonEntity(), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarRefresh, false);
        } else {
            DialogUtils.showNetworkConnectivityDialog(this);
        }
    }

    /**
     * Requires both authorization and a leader or coleader role. The response goes to the
     * QueryWarDeclare branch, where codes 1 and 2 swap in WarFieldsFragment.
     */
    public void sendStartWarRequest() {
        // Check that the currently logged in account is authorized to Start War
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED) && (mAccount.getUserRole().equalsIgnoreCase("leader") || mAccount.getUserRole().equalsIgnoreCase("coleader"))) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                recordEvent("btn_start_war", "Activate War");
                // Show progress dialog while the request runs
                proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_war_start_title), getResources().getString(R.string.pro_dialog_war_start_content));
                DialogUtils.showDialog(proDialog);
                AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarDeclareQuery(), JSONUtils.getEmptyJsonEntity(), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarDeclare, false);
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * Checks only maintenance and connectivity, then posts "Archive" to the stop endpoint; a
     * successful response resets is_participant_notified.
     */
    public void sendArchiveWarRequest() {
        if(!appStatus.isLive()) {
            DialogUtils.showAppMaintenanceBreakDialog(this);
            return;
        }

        if(NetworkUtils.hasConnectivity(this)) {
            recordEvent("menu_archive_war", "Archive War");
            // Show progress dialog while the request runs
            proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_war_archive_title), getResources().getString(R.string.pro_dialog_war_archive_content));
            DialogUtils.showDialog(proDialog);
            AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarStopQuery(), JSONUtils.getWarStopJsonEntity("Archive"), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarArchive, false);
        } else {
            DialogUtils.showNetworkConnectivityDialog(this);
        }
    }

    /**
     * The role check is applied by checkPermissionToRequest before it calls this method; the
     * method itself checks only maintenance and connectivity, then posts "deactivated" to the stop
     * endpoint.
     */
    public void sendDeactivateWarRequest() {
        if(!appStatus.isLive()) {
            DialogUtils.showAppMaintenanceBreakDialog(this);
            return;
        }

        if(NetworkUtils.hasConnectivity(this)) {
            recordEvent("menu_delete_war", "Delete War");
            // Show progress dialog while the request runs
            proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_war_delete_title), getResources().getString(R.string.pro_dialog_war_delete_content));
            DialogUtils.showDialog(proDialog);
            AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarStopQuery(), JSONUtils.getWarStopJsonEntity("deactivated"), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarDeactivate, false);
        } else {
            DialogUtils.showNetworkConnectivityDialog(this);
        }
    }

    /**
     * The whole rule list is serialized into the body by JSONUtils. A successful response only
     * shows a toast, and showWarRules picks up the new rules from mAccount the next time it runs.
     */
    public void sendEditWarRequest(List<String> warRules) {
        // Check that the currently logged in account is authorized to Edit War
        if(mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED) && (mAccount.getUserRole().equalsIgnoreCase("leader") || mAccount.getUserRole().equalsIgnoreCase("coleader"))) {
            if(!appStatus.isLive()) {
                DialogUtils.showAppMaintenanceBreakDialog(this);
                return;
            }

            if(NetworkUtils.hasConnectivity(this)) {
                recordEvent("menu_edit_war", "Edit War");
                // Show progress dialog while the request runs
                proDialog = DialogUtils.getProgressDialog(WarFieldsActivity.this, getResources().getString(R.string.pro_dialog_war_edit_title), getResources().getString(R.string.pro_dialog_war_edit_content));
                DialogUtils.showDialog(proDialog);
                AsyncTaskManager.getInstance().performHttpRequest(WarFieldsActivity.this, WarFieldsActivity.this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getWarUpdateQuery(), JSONUtils.getWarUpdateJsonEntity(warRules), HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryWarUpdate, false);
            } else {
                DialogUtils.showNetworkConnectivityDialog(this);
            }
        } else {
            DialogUtils.showAlertDialog(this, getResources().getString(R.string.dialog_permission_denied_title), getResources().getString(R.string.dialog_permission_denied_content));
        }
    }

    /**
     * Returns null before onBackendConnected, the only place mAccount is assigned.
     */
    public Account getAccount() {
        return mAccount;
    }
}
