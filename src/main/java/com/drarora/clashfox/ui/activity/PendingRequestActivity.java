/*
 * Lists the join requests pending for the user's clan. A leader or co-leader can pick a role and
 * accept a request, and any request can be cancelled or deleted, each through an authenticated
 * HTTP POST. onBackendConnected takes the account from the backend service and starts a silent
 * Firebase sign-in, which refreshes the ID token sent in every request header. It then fills the
 * list through updateList, which runs again on each onPendingRequestUpdated. Row buttons hand over
 * their PendingRequest through the view tag, and each handler stores it in the shared request
 * field, which the role dialog and the confirmation callback read later. One progress dialog
 * serves all three calls and is hidden in onHttpTaskCompleted. The service is told the screen is
 * showing on connect, and not showing in onStop.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.drarora.clashfox.adapter.PendingRequestAdapter;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.PendingRequest;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;

public class PendingRequestActivity extends ClashProActivity
        implements PendingRequestAdapter.OnChildItemClickListener,
        OnHttpTaskCompleteListener, ClashService.OnAccountUpdate,
        ClashService.OnPendingRequestUpdate {

    private static final String TAG = PendingRequestActivity.class.getSimpleName();

    /**
     * Holds the request whose row was last tapped. Every click handler overwrites it, and
     * changeRole and the cancel confirmation act on whatever it holds when they run.
     */
    PendingRequest request;

    private Account mAccount;

    private ListView lvRequest;

    private MaterialDialog proDialog;

    private ImageView ivEmpty;

    /**
     * Backing list handed to the adapter when it is built; it starts empty.
     */
    private ArrayList<PendingRequest> pendingRequestList = new ArrayList<>();

    private PendingRequestAdapter mAdapter;

    private void initResources() {

        ivEmpty = findViewById(R.id.iv_empty);

        lvRequest = findViewById(R.id.lv_ac_pending_request);
        mAdapter = new PendingRequestAdapter(this, pendingRequestList);
        mAdapter.setListener(this);

        // mAccount is assigned only in onBackendConnected, so this fills the list only if that
        // callback has already run. Otherwise the list stays empty until it does.
        if (mAccount != null) {
            updateList(mAccount.getClan());
        }


        updateEmptyImage();

        lvRequest.setAdapter(mAdapter);


        // A single progress dialog serves accept, cancel and delete, and each handler resets its
        // title and content before showing it.
        proDialog = DialogUtils.getProgressDialog(this,
                getResources().getString(R.string.pro_dialog_pending_request_accept_title),
                getResources().getString(R.string.pro_dialog_pending_request_accept_content));
    }

    /**
     * Receives the choice from the role selection dialog. It applies it to the request stored by
     * onRoleSelectionClicked. The role saved here is the value sent when accepting; the position
     * preselects it when the dialog opens again.
     */
    public void changeRole(int position, String role) {

        request.setPosition(position);
        request.setSelectedRole(role);

        // Redraws the rows so the chosen role appears on the row it was applied to.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAcceptClicked(View view) {

        // The tapped button's tag holds its row's PendingRequest, which becomes the shared request
        // for the rest of this handler.
        request = (PendingRequest) view.getTag();

        // The checks run in a fixed order: a role must be chosen, then the app must be live, then
        // the device must be online, and only then is the caller's permission tested. Each failure
        // shows its own dialog or toast and sends nothing.
        if (!TextUtils.isEmpty(request.getSelectedRole())) {

            if (appStatus.isLive()) {

                if (NetworkUtils.hasConnectivity(this)) {

                    // Option 3 grants permission to approve pending requests
                    if (mAccount.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)
                            && (mAccount.getUserRole().equalsIgnoreCase("leader")
                            || mAccount.getUserRole().equalsIgnoreCase("coleader"))) {

                        // The title and content are reset here because a cancel or delete may have
                        // left its own text on the shared dialog.
                        proDialog.setTitle(getResources().getString(R.string.pro_dialog_pending_request_accept_title));
                        proDialog.setContent(getResources().getString(R.string.pro_dialog_pending_request_accept_content));

                        // Showing progress dialog
                        DialogUtils.showDialog(proDialog);

                        // Execute http request for accepting a pending request
                        AsyncTaskManager.getInstance().performHttpRequest(this, this,
                                HttpUtils.HttpQueryMethod.POST,
                                HttpUtils.getPendingRequestAcceptQuery(),
                                JSONUtils.getPendingRequestAcceptJsonEntity(request.getRequestId(), request.getSelectedRole()),
                                HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                                HttpUtils.HttpQueryType.QueryPendingRequestAccept, false);
                    } else {
                        Toast.makeText(this, getString(R.string.toast_permission_denied_text),
                                Toast.LENGTH_SHORT).show();
                    }

                } else
                    DialogUtils.showNetworkConnectivityDialog(this);

            } else
                DialogUtils.showAppMaintenanceBreakDialog(this);

        } else
            DialogUtils.showRoleSelectionErrorDialog(this);
    }

    @Override
    public void onAccountKicked() {
        // When the service reports the account was kicked, the screen closes without sending
        // anything further.
        Log.e(TAG, "onAccountKicked");
        finish();
    }

    @Override
    public void onAccountUpdated() {

    }

    @Override
    public void onBackendConnected() {

        Log.i(TAG, "onPendingRequestUpdated: called!");
        // Marks this screen as visible in the service. onStop clears the flag, so the two calls
        // must stay paired.
        clashService.updateRequestScreenStatus(true);

        // From here on the handlers rely on mAccount being set: the click handlers and
        // onPendingRequestUpdated dereference it without a check.
        mAccount = clashService.getAccount();

        // Silently signing in to the Firebase Server
        // For Firebase UID, ID Token
        silentSignIn();

        // Updating the list for displaying the pending requests.
        updateList(mAccount.getClan());
    }

    @Override
    public void onCancelClicked(View view) {

        request = (PendingRequest) view.getTag();

        // Unlike accept, cancel needs no chosen role and no leader permission. It asks for
        // confirmation first, and connectivity is checked only when Yes is pressed.
        if (appStatus.isLive()) {

            DialogUtils.showAlertDialog(this, getString(R.string.dialog_pending_request_cancel_title),
                    getString(R.string.dialog_pending_request_cancel_content),
                    getString(R.string.btn_text_yes), getString(R.string.btn_text_no),
                    new OnDialogClickListener() {
                        @Override
                        public void onNegativeButtonClicked() {
                        }

                        @Override
                        public void onPositiveButtonClicked() {

                            if (NetworkUtils.hasConnectivity(PendingRequestActivity.this)) {

                                proDialog.setTitle(getResources().getString(R.string.pro_dialog_pending_request_cancel_title));
                                proDialog.setContent(getResources().getString(R.string.pro_dialog_pending_request_cancel_content));

                                // Showing progress dialog
                                DialogUtils.showDialog(proDialog);

                                // Execute http request for cancelling a pending request
                                AsyncTaskManager.getInstance().performHttpRequest(PendingRequestActivity.this,
                                        PendingRequestActivity.this, HttpUtils.HttpQueryMethod.POST,
                                        HttpUtils.getPendingRequestCancelQuery(),
                                        JSONUtils.getPendingRequestCancelJsonEntity(request.getRequestId()),
                                        HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                                        HttpUtils.HttpQueryType.QueryPendingRequestCancel, false);

                            } else
                                DialogUtils.showNetworkConnectivityDialog(PendingRequestActivity.this);
                        }
                    });
        } else
            DialogUtils.showAppMaintenanceBreakDialog(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_request);

        setupToolbar(getString(R.string.toolbar_title_pending_request_activity), true);
        initResources();
        setupBannerAd();
    }

    @Override
    public void onDeleteClicked(View view) {

        // Delete skips both the confirmation step and the permission check, and posts at once when
        // the app is live and the device is online.
        request = (PendingRequest) view.getTag();

        if (appStatus.isLive()) {

            if (NetworkUtils.hasConnectivity(this)) {

                proDialog.setTitle(getResources().getString(R.string.pro_dialog_pending_request_delete_title));
                proDialog.setContent(getResources().getString(R.string.pro_dialog_pending_request_delete_content));

                // Showing progress dialog
                DialogUtils.showDialog(proDialog);

                // Execute http request for deleting a pending request
                AsyncTaskManager.getInstance().performHttpRequest(this, this, HttpUtils.HttpQueryMethod.POST,
                        HttpUtils.getPendingRequestDeleteQuery(),
                        JSONUtils.getPendingRequestDeleteJsonEntity(request.getRequestId()),
                        HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                        HttpUtils.HttpQueryType.QueryPendingRequestDelete, false);

            } else
                DialogUtils.showNetworkConnectivityDialog(this);

        } else
            DialogUtils.showAppMaintenanceBreakDialog(this);
    }

    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType type, String output) {

        // Dismiss the progress dialog
        DialogUtils.hideDialog(proDialog);

        if (output == null)
            return;

        switch (type) {

            case QueryPendingRequestAccept: {

                // The && evaluates checkResponse before the static RESPONSE_CODE is read. Only
                // when both hold is the conflict dialog shown; any other accept outcome shows
                // nothing here.
                if (JSONUtils.checkResponse(output) && JSONUtils.RESPONSE_CODE == 2) {

                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_pending_request_conflict_title),
                            getString(R.string.dialog_pending_request_conflict_content),
                            getString(R.string.btn_text_ok), getString(R.string.btn_text_learn_more),
                            new OnDialogClickListener() {
                                // Here the negative button is the "learn more" one, so it, and not
                                // the positive OK, opens the help page.
                                @Override
                                public void onNegativeButtonClicked() {
                                    gotoWebViewScreen(getString(R.string.toolbar_title_help_activity),
                                            "http://help.example/how-to-approve-a-request/");
                                }

                                @Override
                                public void onPositiveButtonClicked() {

                                }
                            });
                }

                break;
            }

            // A successful cancel only shows a toast, and this handler leaves the list alone.
            // Delete results match no case, so they only close the dialog.
            case QueryPendingRequestCancel: {

                if (JSONUtils.checkResponse(output)) {

                    Toast.makeText(this, getString(R.string.toast_join_req_cancelled_text),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up behaves like Back. Returning true for every item consumes all menu selections
                // without passing them to the base class.
                super.onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onPendingRequestUpdated() {

        Log.i(TAG, "onPendingRequestUpdated: called!");

        // Updating the list for displaying the pending requests.
        updateList(mAccount.getClan());
    }

    @Override
    public void onRoleSelectionClicked(View view) {

        // Updating the view holder's
        // information in the activity
        // for referencing the
        // corresponding view holder.
        request = (PendingRequest) view.getTag();

        // Show a dialog for role selection
        DialogUtils.showRoleSelectionDialog(this, request.getPosition(), this);
    }

    @Override
    public void onSilentSignIn(FirebaseUser user) {

        if (user != null) {

            if (mAccount != null) {
                // The UID is stored only when the account is already present, but the token
                // refresh below runs either way.
                mAccount.setFbUID(user.getUid());
            }

            // Passing true forces Firebase to issue a fresh ID token instead of a cached one. The
            // token arrives later on this listener; on failure only an error is logged and the
            // previous token stays in place.
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {

                            if (task.isSuccessful()) {

                                String idToken = task.getResult().getToken();

                                mAccount.setIdToken(idToken);

                                Log.i(TAG, "onSilentSignIn : getIdToken : successful");

                            } else
                                Log.e(TAG, "onSilentSignIn : getIdToken : unsuccessful");
                        }
                    });
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // clashService is null if the service never connected, so the visibility flag is cleared
        // only when there is a service to tell.
        if (clashService != null)
            clashService.updateRequestScreenStatus(false);
    }

    public void updateEmptyImage() {

        // An empty adapter shows the large grey ID-card icon. Otherwise the icon is hidden but
        // keeps its space, and the row count is logged.
        if (mAdapter.getCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setImageDrawable(new IconicsDrawable(this).icon(ClashFont.Icon.cff_id_card)
                    .color(getResources().getColor(R.color.grey300))
                    .sizeDp(200));

        } else {
            ivEmpty.setVisibility(View.INVISIBLE);

            Log.i(TAG, "updateList : count - " + mAdapter.getCount());
        }
    }

    public void updateList(Clan clan) {

        Log.i(TAG, "updateList: called!");

        // A null clan leaves the list and the placeholder exactly as they were.
        if (clan != null) {

            Log.i(TAG, "clan: not null!");

            // Setting the account for checking the user's options
            mAdapter.setAccount(mAccount);

            // Clearing then adding replaces every row with the requests the clan returns for this
            // account, so a request handled elsewhere drops out on the next update.
            mAdapter.clear();
            mAdapter.addAll(clan.getPendingRequests(mAccount));
            mAdapter.notifyDataSetChanged();

            updateEmptyImage();
        }
    }
}
