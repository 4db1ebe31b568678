package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnDialogClickListener;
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

/**
 * This is clan verification activity. It is responsible for communicating to server to verify clan ownership.
 * It shows the verification code together with the clan description.
 */
public class ClanVerificationActivity extends ClashProActivity implements OnHttpTaskCompleteListener {
	private static final String TAG = ClanVerificationActivity.class.getSimpleName();
	/**
	 * Intent extra that picks between clan verification and claimed-leadership verification.
	 */
	private static final String IS_IT_FOR_CLAN_VERIFICATION = "IS_IT_FOR_CLAN_VERIFICATION";
	private boolean isitForClanVerification;
	private ImageView ivClanLogo;
	private TextView tvClanName;
	private TextView tvClanTag;
	private TextView tvClanLocation;
	private ExpandableTextView expandableTextView;
	private TextView tvClanVerificationCode;
	private PaperButton btnVerify;
	private TextView tvHelp;
	private Account mAccount;
	private MaterialDialog proDialog;
	private LinearLayout llTopContainer;
	private ScrollView svMiddleContainer;
	private LinearLayout llBottomContainer;

	@Override
	public void onBackendConnected() {
		//get the latest Account object
		mAccount = clashService.getAccount();
		//get the clan object from account.
		Clan mClan = mAccount.getClan();
		if(mClan != null) {
			//clan has data update ui
			updateClanInfoUI(mClan);
		}

		//check if this is the first time
		//if first time, then let's show target for verification code
		showVerificationIntro();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clan_verification);
		// A missing extra defaults to true, so the screen runs clan verification.
		isitForClanVerification = getIntent().getBooleanExtra(IS_IT_FOR_CLAN_VERIFICATION, true);
		initResources(); //init resources for reducing clutter in onCreate
	}

	@Override
	public void onHttpTaskCompleted(HttpUtils.HttpQueryType type, String response) {
		// The progress dialog is hidden on every path before any message is shown.
		if(response==null) {
			DialogUtils.hideDialog(proDialog);
			//response is null. Show error. Something went wrong
			DialogUtils.showAlertDialog(this, getString(R.string.dialog_error_title), getString(R.string.dialog_error_content));
		}
		else {
			//response is not null.
			//record the response in logcat.
			LogUtils.LARGELOG(TAG, response);
			switch(type) {
				// Both verification types share the same result handling.
				case QueryClanVerification:
				case QueryClaimedLeadershipVerification : {
					boolean success = JSONUtils.checkResponse(response);
					if(success) {
						//get user from user list
						User user = mAccount.getClan().getUserById(mAccount.getUserId());
						if(user != null) {
							//update user role
							mAccount.setUserRole(user.getUserRole());
							// The role is compared case-insensitively. Options 3 and 4 are always
							// set to opposite values. Only leader and coleader roles get the
							// secondary listeners.
							if(user.getUserRole().equalsIgnoreCase("leader") || user.getUserRole().equalsIgnoreCase("coleader")) {
								//change verification status
								mAccount.setOption(Account.OPTION_CLASH_SPECTATOR,false);
								mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED,true);
								clashService.addSecondaryFDReferenceListeners();
							}
							else {
								//change verification status
								mAccount.setOption(Account.OPTION_CLASH_SPECTATOR,true);
								mAccount.setOption(Account.OPTION_CLASH_AUTHORIZED,false);
							}

						}

						//account is verified store the account
						PreferenceBackend.storeAccountInPrefs(this, mAccount);
						//hide progress dialog
						DialogUtils.hideDialog(proDialog);
						//show a toast that verification is completed
						Toast.makeText(this, getString(R.string.toast_clan_verification_success), Toast.LENGTH_LONG).show();
						//finish
						finish();

					}
					else {
						//error hid progress dialog
						DialogUtils.hideDialog(proDialog);
						//i am still not verified show dialog
						DialogUtils.showClanVerificationErrorDialog(this, JSONUtils.RESPONSE_MSG, new OnDialogClickListener() {
							@Override
							public void onNegativeButtonClicked() {
								gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.gamehelp.example/understanding-user-verification");
							}

							@Override
							public void onPositiveButtonClicked() {

							}
						});
					}
					break;
				}
			}
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recorded on every resume, not only on creation.
		recordScreenView(TAG);
	}

	@Override
	public void onSilentSignIn(FirebaseUser user) {

	}

	/**
	 * This method will initialize resources for this activity.
	 * It will help to reduce clutter in onCreate.
	 */
	private void initResources() {
		ivClanLogo = findViewById(R.id.iv_ac_clan_ver_logo);
		tvClanName = findViewById(R.id.tv_ac_clan_ver_name);
		tvClanTag = findViewById(R.id.tv_ac_clan_ver_tag);
		tvClanLocation = findViewById(R.id.tv_ac_clan_ver_location);
		expandableTextView = findViewById(R.id.expand_text_view);
		tvClanVerificationCode = findViewById(R.id.tv_ac_clan_ver_code);
		btnVerify = findViewById(R.id.btn_clan_ver_verify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(appStatus.isLive()) {
					// One button serves both flows, chosen by the intent extra.
					if(isitForClanVerification) {
						requestForVerifyClan();
					}
					else {
						requestForVerifyClaimedLeadership();
					}
				}
				else {
					DialogUtils.showAppMaintenanceBreakDialog(ClanVerificationActivity.this);
				}

			}
		});
		tvHelp = findViewById(R.id.tv_ac_verify_clan_help);
		tvHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.gamehelp.example/help-and-support");
			}
		});
		proDialog = DialogUtils.getProgressDialog(this, getResources().getString(R.string.pro_dialog_verify_clan_title), getResources().getString(R.string.pro_dialog_verify_clan_content));
	}

	private void showVerificationIntro() {
		// The intro is shown only when option 1 is set on the account. It is attached to the
		// verification code view.
		if(mAccount != null && mAccount.isOptionSet(Account.OPTION_GOOGLE_AUTHORIZED)) {
			showIntro(tvClanVerificationCode, "intro_clan_verification", getResources().getString(R.string.showcase_title_clan_verification), Focus.MINIMUM, false, null);
		}
	}

	/**
	 * This method will send verification request to the server in background.
	 */
	public void requestForVerifyClaimedLeadership() {
		if(NetworkUtils.hasConnectivity(this)) {
			recordEvent("btn_claim_leadership", "Claim Leadership");
			//send to server in background thread
			proDialog.setTitle(getResources().getString(R.string.pro_dialog_claim_leadership_verify_title));
			proDialog.setContent(getResources().getString(R.string.pro_dialog_claim_leadership_verify_content));
			DialogUtils.showDialog(proDialog);
			// The body is an empty JSON entity. Only the id token in the headers identifies the
			// account.
			AsyncTaskManager.getInstance().performHttpRequest(this, this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getClaimedLeadershipVerificationQuery(), JSONUtils.getEmptyJsonEntity(), HttpUtils.getHeaders(mAccount.getIdToken()), HttpUtils.HttpQueryType.QueryClaimedLeadershipVerification, false);
		}
		else {
			//network is not available show user, network disabled msg
			Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}

	}

	public void requestForVerifyClan() {
		if(NetworkUtils.hasConnectivity(this)) {
			recordEvent("btn_verify", "Verify");
			//send to server in background thread
			DialogUtils.showDialog(proDialog);
			AsyncTaskManager.getInstance().performHttpRequest(this, this, HttpUtils.HttpQueryMethod.POST, HttpUtils.getClanVerificationQuery(), JSONUtils.getEmptyJsonEntity(), HttpUtils.getHeaders(mAccount.getIdToken()), HttpUtils.HttpQueryType.QueryClanVerification, false);
		}
		else {
			//network is not available show user, network disabled msg
			Toast.makeText(this, getString(R.string.toast_network_disabled_text), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * This function updates all the clan info views in the UI.
	 *
	 * @param mClan clan to be displayed.
	 */
	public void updateClanInfoUI(Clan mClan) {
		//load remaining info
		Picasso.get().load(mClan.getBadgeUrl()).placeholder(R.drawable.badge_default).error(R.drawable.badge_default).resize(200, 200).centerInside().into(ivClanLogo);
		tvClanName.setText(mClan.getClanName());
		tvClanTag.setText("#" + mClan.getClanTag());
		tvClanLocation.setText(mClan.getClanLocation());
		// If no code is stored, an empty string is used. The code is put in front of the
		// description and shown in its own view.
		String verificationCode = PreferenceBackend.getStringValueOf(this, "verification_code", "");
		expandableTextView.setText(verificationCode + " " + mClan.getDescription());
		tvClanVerificationCode.setText(" " + verificationCode);
		// A code notification is sent every time this method runs, which is on each backend
		// connection while the account has a clan.
		clashService.getNotificationService().sendCodeNotification(this, verificationCode);
	}

}
