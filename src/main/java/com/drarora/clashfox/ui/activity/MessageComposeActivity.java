/*
 * Lets the user pick recipients from the clan's villages, type text with an optional emoticon
 * popup, and send it through the inherited clashService. Recipient picking runs in two stages.
 * Clicks in the member dialog toggle villages in selectedTempList, and processSelectedItem then
 * merges them into selectedMemberList based on each village's tagged flag, while clearTemporaryMap
 * flips those flags back instead. An optional intent extra preselects one village once the backend
 * connects. Sending can start from the button, the keyboard's send action, or Enter when the
 * enter_is_send preference is on. On destroy, the clan's village tags are reset.
 */
package com.drarora.clashfox.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.pelredex.emoticonskeyboard.EmoticonsKeyBoardPopWindow;
import com.pelredex.emoticonskeyboard.utils.EmoticonsUtils;
import com.pelredex.emoticonskeyboard.view.EmoticonsEditText;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.MemberChooseRecyclerAdapter;
import com.drarora.clashfox.adapter.SelectedMembersRecyclerAdapter;
import com.drarora.clashfox.listener.OnMessageSend;
import com.drarora.clashfox.listener.SwipeDismissRecyclerViewTouchListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.persistence.PreferenceBackend;
import com.drarora.clashfox.ui.widget.PaperButton;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageComposeActivity
        extends ClashProActivity {

    private static final String TAG = MessageComposeActivity.class.getSimpleName();
    /**
     * Intent extra key whose value is a village tag to preselect as a recipient.
     */
    private static final String MEMBER_TAG = "MEMBER_TAG";
    private Account mAccount;
    private RecyclerView rvSelectedMembers;
    private PaperButton btnSend;
    private ImageView ivChooseMember;
    private ImageView ivEmoticonFace;
    private EmoticonsEditText mEmoticonsEditText;
    private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;
    private MaterialDialog proDialog;
    private SelectedMembersRecyclerAdapter selectedMembersRecyclerAdapter;
    /**
     * Holds the extra until onBackendConnected can look it up in the clan. It is cleared only when
     * the village is actually added.
     */
    private String selectedMemberTag;

    private MemberChooseRecyclerAdapter.MemberChooseCallback memberChooseCallback = new MemberChooseRecyclerAdapter.MemberChooseCallback() {
        @Override
        public void onItemClicked(int pos, Village village) {
            Log.d(TAG, "onItemClicked : " + village.getRoleInCOC());
            addToTemporaryMap(village);
        }
    };

    EmoticonsEditText.KeyboardListener keyboardListener = new EmoticonsEditText.KeyboardListener() {
        @Override
        public boolean onEnterPressed() {
            // Enter sends only when the preference is on and the press is then consumed. Otherwise
            // false is returned and the key is not handled here.
            if (PreferenceBackend.getBooleanValueOf(MessageComposeActivity.this, "enter_is_send", false)) {
                Log.e(TAG, "onEnterPressed : called");
                sendMessage();
                return true;
            }

            return false;
        }

        @Override
        public boolean onTabPressed(boolean b) {
            return false;
        }

        @Override
        public void onTextDeleted() {

        }

        @Override
        public void onTypingStarted() {

        }

        @Override
        public void onTypingStopped() {

        }
    };
    /**
     * Empty until onBackendConnected loads the clan's villages, so until then the choose button
     * shows a not-found toast instead of the dialog.
     */
    private List<Village> mMemberList = new ArrayList<>();
    /**
     * The same list is handed to SelectedMembersRecyclerAdapter, which is why every change below
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<Village> selectedMemberList = new ArrayList<>();
    /**
     * Villages touched in the current dialog session. Toggling means each village appears at most
     * once.
     */
    private ArrayList<Village> selectedTempList = new ArrayList<>();
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEND) {
                Log.e(TAG, "onEditorAction : called");
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only in fullscreen input mode. Otherwise it stays open
                // after sending.
                if (imm.isFullscreenMode()) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sendMessage();
                return true;
            }
            return false;
        }
    };

    /**
     * Checks run in order: connectivity, then at least one recipient, then non-empty text. A
     * failed check picks its toast, except that no connectivity shows a dialog and returns with no
     * toast. On success each recipient tag gets a leading '#', so tags "ABC" and "XYZ" become
     * ["#ABC", "#XYZ"], and these are passed along with the villages and the text.
     */
    private void sendMessage() {
        int toastMessageId;
        if (NetworkUtils.hasConnectivity(this)) {
            if (selectedMemberList.size() > 0) {

                String message = mEmoticonsEditText.getText().toString();
                if (!TextUtils.isEmpty(message)) {
                    recordEvent("btn_send_message", "Send Message");
                    DialogUtils.showDialog(proDialog);
                    List<String> selectedMemberTags = new ArrayList<>();

                    for (int i = 0; i < selectedMemberList.size(); ++i) {
                        selectedMemberTags.add("#" + selectedMemberList.get(i).getUserTag());
                    }

                    clashService.sendMessage(selectedMemberList, message, selectedMemberTags, new OnMessageSend() {
                        @Override
                        public void onMessageSend() {
                            DialogUtils.hideDialog(proDialog);
                        }
                    });

                    // The field is cleared and the sent toast is shown right after the hand-off,
                    // not in onMessageSend, whose only job is to dismiss the progress dialog.
                    mEmoticonsEditText.setText("");
                    toastMessageId = R.string.toast_msg_compose_msg_sent_text;
                } else {
                    toastMessageId = R.string.toast_msg_compose_msg_empty_error_text;
                }
            } else {
                toastMessageId = R.string.toast_msg_compose_mmember_not_selected_error_text;
            }

        } else {
            DialogUtils.showNetworkConnectivityDialog(this);
            return;
        }

        Toast.makeText(this, getString(toastMessageId), Toast.LENGTH_SHORT).show();
    }

    private void setupViews() {
        mEmoticonsEditText = findViewById(R.id.eet_ac_message_compose);
        ivEmoticonFace = findViewById(R.id.iv_ac_message_compose_emoticon_face);
        ivChooseMember = findViewById(R.id.iv_ac_message_compose_choose_member);
        btnSend = findViewById(R.id.btn_ac_message_compose_send);

        ivEmoticonFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyBoardPopWindow();
            }
        });

        ivChooseMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMemberList.size() > 0) {
                    DialogUtils.showMemberChooseDialog(MessageComposeActivity.this, mMemberList, memberChooseCallback, MessageComposeActivity.this);
                } else {
                    Toast.makeText(MessageComposeActivity.this, getString(R.string.toast_msg_compose_member_not_found_error_text), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        rvSelectedMembers = findViewById(R.id.rv_ac_messsage_compose_selected_members);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedMembers.setLayoutManager(linearLayoutManager);

        selectedMembersRecyclerAdapter = new SelectedMembersRecyclerAdapter(this, selectedMemberList);
        rvSelectedMembers.setAdapter(selectedMembersRecyclerAdapter);

        // Swiping a chip away flips that village's tagged flag, which clears it since selected
        // villages are tagged, and removes it from selectedMemberList by adapter position. A plain
        // touch shows the village name.
        SwipeDismissRecyclerViewTouchListener swipeDismissRecyclerViewTouchListener = new SwipeDismissRecyclerViewTouchListener.Builder(
                rvSelectedMembers,
                new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view) {
                        int itemPosition = rvSelectedMembers.getChildAdapterPosition(view);
                        Village selectedMembers = selectedMembersRecyclerAdapter.getItem(itemPosition);
                        selectedMembers.setTagged(!selectedMembers.isTagged());
                        selectedMemberList.remove(itemPosition);
                        selectedMembersRecyclerAdapter.notifyDataSetChanged();
                    }
                }
        )
                .setIsVertical(true)
                .setItemTouchCallback(new SwipeDismissRecyclerViewTouchListener.OnItemTouchCallBack() {
                    @Override
                    public void onTouch(int index) {
                        Toast.makeText(MessageComposeActivity.this, "" + selectedMembersRecyclerAdapter.getItem(index).getVillageName(), Toast.LENGTH_SHORT).show();
                    }
                })
                .create();
        rvSelectedMembers.setOnTouchListener(swipeDismissRecyclerViewTouchListener);

        // Built once and reused for every send, shown and hidden through DialogUtils.
        proDialog = DialogUtils.getProgressDialog(
                this,
                getResources().getString(R.string.pro_dialog_send_msg_title),
                getResources().getString(R.string.pro_dialog_send_msg_content)
        );

        mEmoticonsEditText.setKeyboardListener(keyboardListener);
        mEmoticonsEditText.setOnEditorActionListener(mEditorActionListener);

        // The preference is read once here, so a change takes effect only when the activity is
        // created again.
        setupIme();
    }

    /**
     * Toggles the emoticon popup. The lazy creation covers a null popup, although onCreate already
     * builds one.
     */
    private void showKeyBoardPopWindow() {
        if (mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {
            mKeyBoardPopWindow.dismiss();
        } else {
            if (mKeyBoardPopWindow == null) {
                setupKeyBoardPopWindow();
            }
            mKeyBoardPopWindow.showPopupWindow();
        }
    }

    /**
     * contains and remove compare villages with equals. Clicking the same village twice leaves the
     * list as it was.
     */
    public void addToTemporaryMap(Village village) {
        if (!selectedTempList.contains(village)) {
            selectedTempList.add(village);
        } else {
            selectedTempList.remove(village);
        }
    }

    /**
     * Flips the tagged flag of each toggled village once and empties the list. With nothing
     * toggled it returns immediately.
     */
    public void clearTemporaryMap() {
        if (selectedTempList.isEmpty()) return;

        for (Village v : selectedTempList) {
            v.setTagged(!v.isTagged());
        }
        selectedTempList.clear();
    }

    @Override
    public void onBackendConnected() {
        Log.e(TAG, "onBackendConnected : called");
        mAccount = clashService.getAccount();
        // A preselected tag is matched against the clan. If found, the village is marked tagged
        // and added once. If it is already in the list, the tag is kept and resolving it again
        // later changes nothing.
        if (!TextUtils.isEmpty(selectedMemberTag)) {
            Village capturedMember = mAccount.getClan().getVillageByTag(selectedMemberTag);

            if (capturedMember != null) {
                capturedMember.setTagged(true);

                if (!selectedMemberList.contains(capturedMember)) {
                    selectedMemberList.add(capturedMember);
                    selectedMemberTag = null;
                }
            }
        }

        // Expects the account to have a clan. The member list is reloaded on every connect,
        // excluding the account's own tag. The adapter refresh is skipped if the views are not
        // built yet.
        mMemberList = mAccount.getClan().getValidVillagesExceptMe(mAccount.getUserTag());
        Log.e(TAG, "onBackendConnected : mMemberList : " + mMemberList.size());
        if (selectedMembersRecyclerAdapter != null) {
            selectedMembersRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_compose);

        // Read before setupViews so onBackendConnected can use it whenever the service connects.
        selectedMemberTag = getIntent().getStringExtra(MEMBER_TAG);
        setupToolbar(getString(R.string.toolbar_title_compose_message_activity), true);
        setupViews();
        setupKeyBoardPopWindow();
        setupBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The popup is dismissed so it does not outlive the activity's window.
        if (mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {
            mKeyBoardPopWindow.dismiss();
        }

        // resetVillagesTag runs only if an account was loaded, since the tags were set on that
        // account's clan villages.
        if (mAccount != null) {
            mAccount.getClan().resetVillagesTag();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the popup is showing, Back only dismisses it. Returning without calling super
        // keeps this press from reaching the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mKeyBoardPopWindow != null && mKeyBoardPopWindow.isShowing()) {
            mKeyBoardPopWindow.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home hides the keyboard and finishes, then still falls through to the superclass
        // handler.
        if (id == android.R.id.home) {
            hideKeyboard();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView(TAG);
    }

    @Override
    public void onSilentSignIn(FirebaseUser user) {

    }

    /**
     * Merges the dialog session into the recipients. A tagged village is added if absent and an
     * untagged one is removed. For example, with temp [A tagged, B untagged] and selected [B], the
     * result is [A]. The temp list is then emptied and the strip scrolls to the last chip.
     */
    public void processSelectedItem() {
        for (Village village : selectedTempList) {

            if (village.isTagged()) {
                if (!selectedMemberList.contains(village)) {
                    selectedMemberList.add(village);
                }
            } else {
                selectedMemberList.remove(village);
            }
        }

        selectedTempList.clear();
        Log.d(TAG, "selectedMemberList : " + selectedMemberList.size());
        selectedMembersRecyclerAdapter.notifyDataSetChanged();

        if (selectedMembersRecyclerAdapter.getItemCount() > 0) {
            rvSelectedMembers.smoothScrollToPosition(selectedMembersRecyclerAdapter.getItemCount() - 1);
        }
    }


    public void setupIme() {
        // When the preference is off, the input type is left unchanged.
        if (PreferenceBackend.getBooleanValueOf(this, "enter_is_send", false)) {
            // Enter sends the message, so drop multi-line and short-message input
            mEmoticonsEditText.setInputType(mEmoticonsEditText.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mEmoticonsEditText.setInputType(mEmoticonsEditText.getInputType() & ~InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        }
    }

    /**
     * Creates the popup with the library's simple emoticon set and ties it to mEmoticonsEditText.
     */
    public void setupKeyBoardPopWindow() {
        mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(this);
        mKeyBoardPopWindow.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
        mKeyBoardPopWindow.setEditText(mEmoticonsEditText);
    }
}
