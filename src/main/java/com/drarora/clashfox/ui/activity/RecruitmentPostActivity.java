/*
 * Shows a form for publishing a clan recruitment post and sends it to the server as an HTTP POST.
 * Each spinner's item listener writes the chosen value into a field, and the text boxes are read
 * only when Post is tapped. The Post button needs an account, which arrives through
 * onBackendConnected, and a live app status. It then goes through sendPostRecruitmentRequest,
 * which checks connectivity and validates the input before showing a progress dialog and starting
 * the async request. The reply comes back in onHttpTaskCompleted, which either finishes with an OK
 * result or shows the server's error message.
 */
package com.drarora.clashfox.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.OnDialogClickListener;
import com.drarora.clashfox.listener.OnHttpTaskCompleteListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.taskmanager.AsyncTaskManager;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.drarora.clashfox.utils.LogUtils;
import com.drarora.clashfox.utils.NetworkUtils;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class RecruitmentPostActivity extends ClashProActivity implements
        OnHttpTaskCompleteListener {
    private final static String TAG = RecruitmentPostActivity.class
            .getSimpleName();

    // -1 means nothing has been picked yet
    private int recruitmentSelectedTownhall = -1,
            recruitmentSelectedLeague = -1,
            recruitmentSelectedOpenPosition = -1;
    /**
     * An empty string means no language or location has been picked, and checkNewRecruitmentData
     * rejects it with TextUtils.isEmpty.
     */
    private String recruitmentSelectedLanguage = "",
            recruitmentSelectedLocation = "";

    /**
     * Stays null until the backend connects; while it is null the Post button does nothing, and
     * its ID token is needed for the request headers.
     */
    private Account mAccount;

    /**
     * Created just before the request is sent and hidden once any reply arrives, so it is only
     * non-null after a first submit.
     */
    private MaterialDialog proDialog;


    private MaterialBetterSpinner spnPositions, spnLocations, spnLanguage,
            spnTownhalls, spnLeagues;

    private MaterialEditText etWarStars, etGamePoints, etExpLevel,
            etDailyDonation, etInstructions;

    private Button btnCancel, btnPost;

    /**
     * Pressing back calls setCancelIntent, the same call the Cancel button and the home arrow
     * make.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setCancelIntent();
    }

    @Override
    public void onBackendConnected() {
        mAccount = clashService.getAccount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recruitment_post);
        setupToolbar(getString(R.string.toolbar_title_recruitment_post), true);
        incrementAdShowCounter();
        initResources();
    }

    /**
     * Runs when the async request ends; a null response means the request failed and gets a
     * generic error dialog, while any other response is parsed to decide between success and a
     * server-reported error.
     */
    @Override
    public void onHttpTaskCompleted(HttpUtils.HttpQueryType queryType, String responseStr) {
        LogUtils.LARGELOG(TAG, "response : " + responseStr);

        // The progress dialog is dismissed first, so it is gone on every path below, including the
        // null-response one.
        DialogUtils.hideDialog(proDialog);

        if (responseStr == null) {
            DialogUtils.showAlertDialog(this,
                    getString(R.string.dialog_error_title),
                    getString(R.string.dialog_error_content));
            return;
        }

        switch (queryType) {

            case QueryCreateRecruitment:
                // The parser returns true when the server accepted the post; the activity then
                // sets its OK result and closes.
                if (JSONUtils.parseRecruitmentPostResponse(this, responseStr)) {
                    setOkIntent();
                    finish();
                } else {
                    DialogUtils.hideDialog(proDialog);
                    // The error text comes from JSONUtils.RESPONSE_MSG, which the parse call just
                    // before this fills in; "learn more" opens a help page in the web view, and OK
                    // only closes the dialog.
                    DialogUtils
                            .showAlertDialog(
                                    this,
                                    getString(R.string.pro_dialog_recruitment_create_error_title),
                                    JSONUtils.RESPONSE_MSG,
                                    getString(R.string.btn_text_ok),
                                    getString(R.string.btn_text_learn_more),
                                    new OnDialogClickListener() {

                                        @Override
                                        public void onNegativeButtonClicked() {
                                            gotoWebViewScreen(
                                                    getString(R.string.toolbar_title_help_activity),
                                                    "http://help.recruit-app.example/how-to-find-your-clan");
                                        }

                                        @Override
                                        public void onPositiveButtonClicked() {

                                        }
                                    });
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow cancels like the Cancel button, then the call still goes on to
        // the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            setCancelIntent();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onSilentSignIn(FirebaseUser firebaseUser) {


    }

    /**
     * Nothing is shown or sent while offline, which gets the connectivity dialog instead; with a
     * connection, invalid input stops here after a toast, and only valid input leads to the
     * progress dialog and the POST.
     */
    public void sendPostRecruitmentRequest(int townhall, int league,
                                           String minExpLevel, String minWarStars,
                                           String minGamePoints, String minDonationAverage,
                                           String language, String location,
                                           int position, String info) {
        if (NetworkUtils.hasConnectivity(this)) {
            if (checkNewRecruitmentData(townhall, league, minExpLevel,
                    minWarStars, minGamePoints, minDonationAverage, language,
                    location, position, info)) {
                // The dialog is kept in a field so that onHttpTaskCompleted can hide it when the
                // reply arrives.
                proDialog = DialogUtils
                        .getProgressDialog(
                                this,
                                getResources()
                                        .getString(
                                                R.string.pro_dialog_recruitment_create_title),
                                getResources()
                                        .getString(
                                                R.string.pro_dialog_recruitment_create_content));
                DialogUtils.showDialog(proDialog);
                // This activity acts as both the context and the listener, so the reply comes back
                // to onHttpTaskCompleted tagged QueryCreateRecruitment; the body is built from the
                // same values that passed validation.
                AsyncTaskManager.getInstance().performHttpRequest(this,
                        this,
                        HttpUtils.HttpQueryMethod.POST,
                        HttpUtils.getCreateRecruitmentQuery(),
                        JSONUtils.getCreateRecruitmentJsonEntity(
                                townhall, league, minExpLevel,
                                minWarStars, minGamePoints, minDonationAverage,
                                language, location, position, info),
                        HttpUtils.getHeaders(new String[]{mAccount.getIdToken()}),
                        HttpUtils.HttpQueryType.QueryCreateRecruitment, false);
            }
        } else {
            DialogUtils.showNetworkConnectivityDialog(this);
        }
    }

    /**
     * Checks the fields in a fixed order and toasts only the first problem found; for example, a
     * town hall that was picked with the league still at -1 gives the league toast, even when all
     * text fields are empty too.
     */
    private boolean checkNewRecruitmentData(int townhall, int league,
                                            String minExpLevel, String minWarStars,
                                            String minGamePoints, String minDonationAverage,
                                            String language, String location,
                                            int position, String msgStr) {
        int toastMsgId;
        if (townhall == -1) {
            toastMsgId = R.string.toast_recruitment_th_level_error_text;
        } else if (league == -1) {
            toastMsgId = R.string.toast_recruitment_league_error_text;
        } else if (TextUtils.isEmpty(minExpLevel)) {
            toastMsgId = R.string.toast_recruitment_min_exp_level_error_text;
        } else if (TextUtils.isEmpty(minWarStars)) {
            toastMsgId = R.string.toast_recruitment_min_war_stars_error_text;
        } else if (TextUtils.isEmpty(minExpLevel)) {
            toastMsgId = R.string.toast_recruitment_min_exp_level_error_text;
        } else if (TextUtils.isEmpty(minGamePoints)) {
            toastMsgId = R.string.toast_recruitment_min_clan_games_points_error_text;
        } else if (TextUtils.isEmpty(minDonationAverage)) {
            toastMsgId = R.string.toast_recruitment_min_donation_average_error_text;
        } else if (TextUtils.isEmpty(language)) {
            toastMsgId = R.string.toast_recruitment_preferred_language_error_text;
        } else if (TextUtils.isEmpty(location)) {
            toastMsgId = R.string.toast_recruitment_preferred_location_error_text;
        } else if (position == -1) {
            toastMsgId = R.string.toast_recruitment_offered_position_error_text;
        } else {
            toastMsgId = -1;
        }
        // Only once every other check passes are the instructions checked, and a missing one gets
        // a long toast instead of a short one.
        if (toastMsgId == -1) {
            if (TextUtils.isEmpty(msgStr)) {
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.toast_recruitment_instructions_error_text),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        // The other failures show their chosen message for a short time and reject the input.
        Toast.makeText(this, getResources().getString(toastMsgId),
                Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Fills each spinner from a string-array resource and links up the fields and buttons; it must
     * run after setContentView because it looks up views by ID.
     */
    private void initResources() {
        String[] positionsArray = getResources().getStringArray(
                R.array.recruitment_position_values);
        String[] countriesArray = getResources().getStringArray(
                R.array.countries_array);
        String[] townhallsArray = getResources().getStringArray(
                R.array.recruitment_th_level_values);
        String[] leaguesArray = getResources().getStringArray(
                R.array.recruitment_league_values);
        String[] languagesArray = getResources().getStringArray(
                R.array.language_array);
        // Index-aligned with languagesArray, so the language shown at a position maps to the code
        // at that same position.
        final String[] languageCodesArray = getResources().getStringArray(
                R.array.language_code_array);


        spnPositions = findViewById(R.id.spn_ac_recruitment_open_position);
        spnPositions.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, positionsArray));
        spnPositions
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        recruitmentSelectedOpenPosition = position;
                    }

                });

        spnLocations = findViewById(R.id.spn_ac_recruitment_location);
        spnLocations.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, countriesArray));
        spnLocations
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Location keeps the shown country text itself, unlike language, which
                        // keeps a code.
                        recruitmentSelectedLocation = parent.getItemAtPosition(
                                position).toString();
                    }

                });

        spnLanguage = findViewById(R.id.spn_ac_recruitment_language);
        spnLanguage.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, languagesArray));
        spnLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the code rather than the shown name; tapping the third language stores
                // languageCodesArray[2].
                recruitmentSelectedLanguage = languageCodesArray[position];
            }
        });


        spnTownhalls = findViewById(R.id.spn_ac_recruitment_th_level);
        spnTownhalls.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, townhallsArray));
        spnTownhalls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Tapping the third row stores 3; until a row is tapped the value stays at -1, which
            // fails validation.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // town hall levels start at 1
                recruitmentSelectedTownhall = position + 1;
            }

        });

        spnLeagues = findViewById(R.id.spn_ac_recruitment_league);
        spnLeagues.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, leaguesArray));
        spnLeagues.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The league is stored as the raw row index, so the first row gives 0, which still
                // differs from the -1 "unset" marker.
                recruitmentSelectedLeague = position;
            }

        });

        etWarStars = findViewById(R.id.et_ac_recruitment_min_war_stars);

        etGamePoints = findViewById(R.id.et_ac_recruitment_min_clan_games_points);

        etExpLevel = findViewById(R.id.et_ac_recruitment_min_exp_level);

        etDailyDonation = findViewById(R.id.et_ac_recruitment_min_donation_average);

        etInstructions = findViewById(R.id.et_ac_recruitment_instructions);

        btnCancel = findViewById(R.id.btn_ac_recruitment_cancel);
        // Cancel closes the screen after setCancelIntent, in the same way as the back and home
        // paths.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCancelIntent();
                finish();
            }
        });

        btnPost = findViewById(R.id.btn_ac_recruitment_create);
        btnPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap is ignored until onBackendConnected has supplied an account.
                if (mAccount != null) {
                    // When the app status is not live, no request is attempted and a maintenance
                    // dialog shows instead.
                    if (appStatus.isLive()) {
                        sendPostRecruitmentRequest(
                                recruitmentSelectedTownhall,
                                recruitmentSelectedLeague,
                                etExpLevel.getText().toString(),
                                etWarStars.getText().toString(),
                                etGamePoints.getText().toString(),
                                etDailyDonation.getText().toString(),
                                recruitmentSelectedLanguage,
                                recruitmentSelectedLocation,
                                recruitmentSelectedOpenPosition,
                                etInstructions.getText().toString());
                    } else {
                        DialogUtils
                                .showAppMaintenanceBreakDialog(RecruitmentPostActivity.this);
                    }
                }
            }
        });
    }
}
