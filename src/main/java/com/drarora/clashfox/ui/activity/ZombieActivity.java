/*
 * Lists the clan's zombie users and lets the user kick one out through a confirm dialog and an
 * HTTP POST. onCreate builds the list, the empty-state image and a reusable progress dialog. When
 * the backend connects, the account is loaded, a silent sign-in starts, and the list is filled
 * from the clan; onUserUpdated refills it the same way. Silent sign-in stores the Firebase uid and
 * a freshly fetched id token on the account, and the kick request sends that token as its header.
 * The progress dialog is shown when a request starts and hidden in onHttpTaskCompleted, which
 * reports the result with a dialog or a toast.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.ZombieAdapter;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity Class extends from {@link ClashProActivity}
 * Use to show zombie members
 */
public class ZombieActivity extends ClashProActivity implements ZombieAdapter.OnChildItemClickListener, OnHttpTaskCompleteListener, ClashService.OnUserUpdate {

    // TAG
    private static final String TAG = "ZombieActivity";

    //
    //*********************************************************************************************
    //      Models
    //*********************************************************************************************
    //
    private Account mAccount;

    //
    //*********************************************************************************************
    //      UI/UX
    //*********************************************************************************************
    //
    private ListView lvZombie;
    /**
     * Placeholder icon that is visible only while the adapter has no rows.
     */
    private ImageView ivEmpty;
    private ZombieAdapter mAdapter;
    /**
     * Empty backing list handed to the adapter; updateList refills the adapter through
     * clear/addAll, not by replacing this field.
     */
    private ArrayList<User> zombieList = new ArrayList<>();

    //
    //*********************************************************************************************
    //      Dialogs
    //*********************************************************************************************
    //
    private MaterialDialog proDialog;

    //
    //*********************************************************************************************
    //      Member Functions
    //*********************************************************************************************
    //
    private void initResources() {

        // Setup Zombie List
        ivEmpty = findViewById(R.id.iv_empty);
        lvZombie = findViewById(R.id.lv_ac_zombie);
        mAdapter = new ZombieAdapter(this, zombieList);
        mAdapter.setListener(this);

        // The adapter is still empty here, so the placeholder shows until the backend connects and
        // updateList runs.
        updateEmptyImage();
        lvZombie.setAdapter(mAdapter);

        // init dialog
        proDialog = DialogUtils.getProgressDialog(this,
                getResources().getString(R.string.pro_dialog_kickout_title),
                getResources().getString(R.string.pro_dialog_kickout_content));
    }


    //
    //*********************************************************************************************
    //      Inherent Functions
    //*********************************************************************************************
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zombie);

        setupToolbar(getString(R.string.toolbar_title_zombie_activity), true);
        initResources();
        // Sets up the banner ad after the list is ready.
        setupBannerAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, and the method returns true for every item, so other
        // items are treated as handled without reaching super.
        if (item.getItemId() == android.R.id.home) { // Home/up clicked
            super.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackendConnected() {
        mAccount = clashService.getAccount();
        // Sign-in runs asynchronously; its uid and token arrive later in onSilentSignIn, while the
        // list is filled right away.
        silentSignIn();
        updateList(mAccount.getClan());
    }

    @Override
    public void onSilentSignIn(FirebaseUser user) {
        // A null user leaves the account's uid and token unchanged; the uid is stored only if the
        // account is already loaded.
        if (user != null) {
            if (mAccount != null) {
                mAccount.setFbUID(user.getUid());
            }

            // fetch firebase auth id_token
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {

                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    // Passing true to getIdToken forces a token refresh; on success the token is
                    // saved on the account for request headers, and on failure it is only logged,
                    // so the account keeps whatever token it had.
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        mAccount.setIdToken(idToken);
                        Log.i(TAG, "onSilentSignIn : getIdToken : received");
                    } else {
                        Log.e(TAG, "onSilentSignIn : getIdToken : unsuccessful");
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onUserUpdated() {
        // Rebuilds the list from the account's current clan each time the service reports a user
        // update.
        updateList(mAccount.getClan());
    }

    //
    //*********************************************************************************************
    //      Listeners/Callbacks
    //*********************************************************************************************
    //

    @Override
    public void onKickoutClicked(User zombie) {
        // The request is sent only from the positive button; the negative button just dismisses.
        DialogUtils.showKickoutDialog(this, new OnDialogClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                sendUserKickoutRequest(zombie);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    /**
     * Sending a user kickout request to server
     * @param user
     */
    public void sendUserKickoutRequest(User user) {

        // Without connectivity only a toast appears; no dialog is shown and no request is made.
        if (NetworkUtils.hasConnectivity(this)) {

            if (user != null) {
                // The progress dialog opens before the request and is closed in
                // onHttpTaskCompleted, whatever the outcome.
                DialogUtils.showDialog(proDialog);
                // POSTs the zombie's user id as a JSON body, with the account's id token in the
                // headers; the result comes back to this activity tagged QueryUserKickout.
                AsyncTaskManager.getInstance().performHttpRequest(this,
                        this,
                        HttpUtils.HttpQueryMethod.POST,
                        HttpUtils.getKickUserQuery(),
                        JSONUtils.getKickUserJsonEntity(user.getUserId()),
                        HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                        HttpUtils.HttpQueryType.QueryUserKickout, false);
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType type, String response) {

        // Hiding comes first, so the dialog closes even when the response is null or the type is
        // not handled.
        DialogUtils.hideDialog(proDialog);

        // A null response is treated as a failed request and shows a generic error dialog,
        // skipping the type switch.
        if (response == null) {
            DialogUtils.showAlertDialog(this, getString(R.string.dialog_error_title),
                    getString(R.string.dialog_error_content));
            return;
        }

        LogUtils.LARGELOG(TAG, response);

        // Handle response according to query type
        switch (type) {
            // JSONUtils.checkResponse decides between the success and error toast; the list itself
            // is not changed here.
            case QueryUserKickout:
                // Success or Error Toast
                Toast.makeText(this, getString(JSONUtils.checkResponse(response) ? R.string.toast_member_kickout_success : R.string.toast_member_kickout_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    //
    //*********************************************************************************************
    //      Update Functions
    //*********************************************************************************************
    //

    /**
     * Update empty imageview
     */
    public void updateEmptyImage() {

        // Reads the adapter's count, so it must run after every refill for the placeholder to
        // match the rows.
        if (mAdapter.getCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setImageDrawable(new IconicsDrawable(this)
                    .icon(ClashFont.Icon.cff_person_full)
                    .color(getResources().getColor(R.color.grey300))
                    .sizeDp(200));
        } else {
            // INVISIBLE hides the placeholder but keeps its space in the layout.
            ivEmpty.setVisibility(View.INVISIBLE);
            Log.i(TAG, "updateList : count - " + mAdapter.getCount());
        }
    }

    /**
     * Populate zombie ListView with the clan's zombie users
     */
    public void updateList(Clan clan) {
        Log.i(TAG, "updateList: called!");
        // A null clan leaves the current rows and the placeholder as they are.
        if (clan != null) {
            List<User> listOfRequest = clan.getZombieUsers();
            Log.i(TAG, "clan: not null! size: " + listOfRequest.size());
            // Clears, adds the whole list and notifies so the rows are replaced rather than
            // appended, then the placeholder state is refreshed to match.
            mAdapter.clear();
            mAdapter.addAll(listOfRequest);
            mAdapter.notifyDataSetChanged();
            updateEmptyImage();
        }
    }
}
