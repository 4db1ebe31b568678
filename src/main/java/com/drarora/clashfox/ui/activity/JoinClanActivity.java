/*
 * Lets the user send a join request to the clan stored on their account. The clan header is filled
 * once the backend connection delivers the account in onBackendConnected. The send button checks
 * app status and connectivity, then requestForJoinClan validates the message and posts it through
 * AsyncTaskManager. The reply arrives in onHttpTaskCompleted, which on success marks the account
 * as a spectator and returns RESULT_OK. mAccount and mClan are shared between the backend callback
 * and the request, so a tap before the backend connects sends nothing.
 */
package com.drarora.clashfox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.KeyboardVisibilityEvent;
import com.drarora.clashfox.listener.KeyboardVisibilityEventListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.ui.widget.PaperButton;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

public class JoinClanActivity extends ClashProActivity implements OnHttpTaskCompleteListener {
    private static final String TAG = JoinClanActivity.class.getSimpleName();

    private LinearLayout llTopContainer, llBottomContainer;
    private ScrollView svMiddleContainer;

    private ImageView ivClanLogo;
    private TextView tvClanName, tvClanTag, tvHelp;
    private EditText etRequestMessage;
    private PaperButton btnSendRequest;

    private Account mAccount;
    private Clan mClan;

    /**
     * Built once in initResources so the same instance is shown before the POST and hidden when
     * the reply comes back.
     */
    private MaterialDialog proDialog;

    // Load activity resources from Join-Clan Activity xml
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_clan);

        initResources();
    }

    // Load Clash Pro resources from activity XML and/or bind them
    private void initResources() {
        llTopContainer = findViewById(R.id.ll_join_clan_container_top);
        svMiddleContainer = findViewById(R.id.sv_join_clan_container_middle);
        llBottomContainer = findViewById(R.id.ll_join_clan_container_bottom);

        ivClanLogo = findViewById(R.id.iv_ac_join_clan_logo);
        tvClanName = findViewById(R.id.tv_ac_join_clan_name);
        tvClanTag = findViewById(R.id.tv_ac_join_clan_tag);

        etRequestMessage = findViewById(R.id.et_join_clan_msg);
        btnSendRequest = findViewById(R.id.btn_join_clan_send);
        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maintenance check comes before the connectivity check, so the maintenance
                // dialog wins even when the device is offline.
                if (!appStatus.isLive()) {
                    DialogUtils.showAppMaintenanceBreakDialog(JoinClanActivity.this);
                } else {
                    // Check for network connectivity
                    if (NetworkUtils.hasConnectivity(JoinClanActivity.this)) {
                        requestForJoinClan();
                    } else {
                        Toast.makeText(JoinClanActivity.this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        tvHelp = findViewById(R.id.tv_ac_join_clan_help);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the help page in a web-view
                gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.app.example/help-and-support");
            }
        });

        proDialog = DialogUtils.getProgressDialog(this, getResources().getString(R.string.pro_dialog_join_clan_title), getResources().getString(R.string.pro_dialog_join_clan_content));

        // Keyboard visibility event listener
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                updateUI(isOpen);
            }
        });
    }

    //Adjust the view, depending on the keyboard status
    private void updateUI(boolean mIsKeyboardOpen) {
        // GONE rather than INVISIBLE, so the top and bottom containers give up their layout space
        // while the keyboard is open and the middle scroll view keeps room for the message field.
        int visiblity = mIsKeyboardOpen ? View.GONE : View.VISIBLE;
        llTopContainer.setVisibility(visiblity);
        llBottomContainer.setVisibility(visiblity);
    }

    // Called when connection failed
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // Called when connection to the backend got established
    @Override
    public void onBackendConnected() {
        // mAccount and mClan are set only here. requestForJoinClan dereferences both, so it
        // returns without sending while either is still null.
        mAccount = clashService.getAccount();
        mClan = mAccount.getClan();

        // An account with no clan leaves the header at its layout defaults; requestForJoinClan
        // then returns at its null check without feedback.
        if (mClan != null) {
            updateClanInfoUI(mClan);
        }
    }

    // Destroy activity
    public void destroyActivity() {
        finish();
    }

    // Action of back button when pressed
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // RESULT_CANCELED lets the caller tell a back press apart from the RESULT_OK set after a
        // successful request.
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    // When user action on the Firebase backend login, such as sign in or sign out occurs
    @Override
    public void onSilentSignIn(FirebaseUser user) {

    }

    // When a async task is completed
    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String response) {
        // A null response is treated as a failure for any query type: the progress dialog is
        // closed and a generic error is shown before anything is logged or parsed.
        if (response == null) {
            DialogUtils.hideDialog(proDialog);
            DialogUtils.showAlertDialog(this, getString(R.string.dialog_error_title), getString(R.string.dialog_error_content));
            return;
        }
        LogUtils.LARGELOG(TAG, response);

        switch (queryType) {
            case QueryJoinClan:
                DialogUtils.hideDialog(proDialog);
                // On failure the alert text is read from JSONUtils.RESPONSE_MSG, not from the
                // response string passed in here.
                if (JSONUtils.checkResponse(response)) {
                    // The account switches from authorized to spectator. It then gets a
                    // pending-memberships listener and is saved to preferences before finishing,
                    // so the new state outlives this screen.
                    mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED, false);
                    mAccount.setOption(Account.OPTION_CLASH_SPECTATOR, true);
                    clashService.addPendingMembershipsListener();
                    PreferenceBackend.storeAccountInPrefs(this, mAccount);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.dialog_membership_error_title), JSONUtils.RESPONSE_MSG);
                }
                break;
            default:
                break;
        }
    }

    // Initiate "Join-Clan" with an async task
    public void requestForJoinClan() {
        // Trimming makes a whitespace-only message count as empty; for example "   " becomes ""
        // and only the toast is shown.
        String requestMessage = etRequestMessage.getText().toString().trim();
        if (TextUtils.isEmpty(requestMessage)) {
            Toast.makeText(this, getString(R.string.toast_valid_message_to_leader_error_text), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mAccount == null || mClan == null)
            return;

        // The user entry is looked up among the clan's members by the account's user id; its tag
        // and village name go into the request body, and a missing entry stops the request
        // silently.
        User mUser = mClan.getUserById(mAccount.getUserId());
        if (mUser == null)
            return;

        // The dialog is shown only after every check has passed, so the early returns above never
        // leave it open.
        DialogUtils.showDialog(proDialog);
        // Posts the clan id, clan tag, user tag, village name and message, with headers built from
        // the account's id token; this activity is the listener, so the reply arrives in
        // onHttpTaskCompleted tagged QueryJoinClan.
        AsyncTaskManager.getInstance().performHttpRequest(this, this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getJoinClanQuery(),
                JSONUtils.getJoinClanJsonEntity(mAccount.getClanId(), mAccount.getClanTag(), mUser.getUserTag(), mUser.getVillageName(), requestMessage),
                HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}), HttpUtils.HttpQueryType.QueryJoinClan, false);
    }

    // Update clan info UI, when new data gets loaded
    public void updateClanInfoUI(Clan mClan) {

        // The badge is scaled to fit within 200 by 200 pixels, and the default badge is shown
        // while loading and if the load fails.
        Picasso.get()
                .load(mClan.getBadgeUrl())
                .placeholder(R.drawable.badge_default)
                .error(R.drawable.badge_default)
                .resize(200, 200)
                .centerInside()
                .into(ivClanLogo);

        tvClanName.setText(mClan.getClanName());
        // The tag is shown with a leading "#", so a clan tag "ABC" displays as "#ABC".
        tvClanTag.setText("#" + mClan.getClanTag());
    }
}
