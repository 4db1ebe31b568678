/*
 * Lists the signed-in user's inbox messages in a vertical RecyclerView, with a grey message icon
 * as a placeholder when there are none. onCreateView inflates and stores the layout.
 * onActivityCreated then runs initViews, which builds the adapter, wires read and delete clicks
 * back to the hosting MessageActivity and fills the list from the host's current account. The host
 * can later push a fresh Account through updateList, which looks the user up in the account's clan
 * and replaces the adapter contents.
 */
package com.drarora.clashfox.ui.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.MessageInboxRecyclerAdapter;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.activity.MessageActivity;
import com.drarora.clashfox.utils.DialogUtils;
import com.drarora.clashfox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageInboxFragment extends Fragment {

    private static final String TAG = MessageInboxFragment.class.getSimpleName();

    private RecyclerView rvInbox;
    private ImageView ivEmpty;
    private MessageInboxRecyclerAdapter adapter;
    private List<Message> messageList = new ArrayList<>();
    private View view;

    /**
     * Runs from onActivityCreated, so view is already inflated and the host activity is available.
     */
    private void initViews() {
        rvInbox = view.findViewById(R.id.rv_fr_message_inbox);
        ivEmpty = view.findViewById(R.id.iv_empty);
        adapter = new MessageInboxRecyclerAdapter(getActivity(), messageList);
        adapter.setListener(new MessageInboxRecyclerAdapter.OnChildItemClickListener() {
            @Override
            public void onStatusClicked(Message message) {
                MessageActivity mActivity = (MessageActivity) getActivity();
                if (mActivity != null) {
                    // Only unread messages react. With a network connection, the read flag is set
                    // locally and the host is told to update it. Offline, a connectivity dialog is
                    // shown and the message stays unread.
                    if (!message.isRead()) {
                        if (NetworkUtils.hasConnectivity(mActivity)) {
                            message.setRead(true);
                            mActivity.updateMessageUnreadStatus(message);
                        } else
                            DialogUtils.showNetworkConnectivityDialog(mActivity);
                    }
                }
            }

            @Override
            public void onDeleteClicked(String msgId) {
                MessageActivity mActivity = (MessageActivity) getActivity();
                if (mActivity != null) {
                    mActivity.deleteMessageFromInbox(msgId);
                }
            }
        });
        rvInbox.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvInbox.setLayoutManager(layoutManager);
        // This first empty-state check runs before any messages are loaded; the updateList call
        // below checks again.
        if (adapter.getItemCount() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            Drawable drawable = new IconicsDrawable(getActivity()).icon(ClashFont.Icon.cff_message).color(getActivity().getResources().getColor(R.color.grey300)).sizeDp(200);
            ivEmpty.setImageDrawable(drawable);
        } else
            ivEmpty.setVisibility(View.INVISIBLE);

        MessageActivity mActivity = (MessageActivity) getActivity();
        if (mActivity != null) {
            Log.d(TAG, "activity : NOT NULL");
            if (mActivity.getAccount() != null)
                updateList(mActivity.getAccount());
        }
    }

    public static MessageInboxFragment newInstance() {
        return new MessageInboxFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_inbox, container, false);
        return view;
    }

    /**
     * Does nothing for a null account, for calls that arrive before initViews has created the
     * adapter, or when the user id is not found in the clan. The account's clan must be non-null,
     * since getUserById is called on it directly. Otherwise the adapter is cleared, given the
     * clan, refilled with the user's inbox messages and redrawn. The placeholder is then shown for
     * zero items and set INVISIBLE otherwise.
     */
    public void updateList(Account mAccount) {
        Log.w(TAG, "updateList: called!");
        if (mAccount != null) {
            Log.i(TAG, "clan: not null!");
            User user = mAccount.getClan().getUserById(mAccount.getUserId());
            if (user != null && adapter != null) {
                adapter.clear();
                adapter.setClan(mAccount.getClan());
                adapter.addAll(user.getInboxMessages());
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() == 0) {
                    ivEmpty.setVisibility(View.VISIBLE);
                    Drawable drawable = new IconicsDrawable(getActivity()).icon(ClashFont.Icon.cff_message).color(getActivity().getResources().getColor(R.color.grey300)).sizeDp(200);
                    ivEmpty.setImageDrawable(drawable);
                } else {
                    ivEmpty.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "updateList : count - " + adapter.getItemCount());
                }
            }
            // Logs the size of the messageList field, which is the list handed to the adapter's
            // constructor.
            Log.i(TAG, "messageList : count - " + messageList.size());
        }
    }

}
