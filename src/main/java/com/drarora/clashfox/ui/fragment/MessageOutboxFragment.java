/*
 * Lists the signed-in user's sent messages in a vertical RecyclerView, showing a grey message icon
 * when there are none. onCreateView stores the inflated layout, and onActivityCreated then runs
 * initViews, which builds the adapter, hooks recipient and delete clicks to the hosting
 * MessageActivity and loads the host's current account. Tapping a message's recipients opens a
 * QuickAction popup, anchored at the tapped view, that names each recipient found among the clan's
 * villages. updateList later refreshes the list from a new Account.
 */
package com.drarora.clashfox.ui.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;
import com.pelredex.quickaction.ActionItem;
import com.pelredex.quickaction.QuickAction;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.MessageOutboxRecyclerAdapter;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.activity.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageOutboxFragment extends Fragment {

    private static final String TAG = MessageOutboxFragment.class.getSimpleName();

    private RecyclerView rvInbox;
    private ImageView ivEmpty;
    private MessageOutboxRecyclerAdapter adapter;
    private List<Message> messageList = new ArrayList<>();
    private View view;

    /**
     * Runs after the layout exists. The first empty-state check happens before any messages load,
     * and the updateList call at the end checks again.
     */
    private void initViews() {
        rvInbox = view.findViewById(R.id.rv_fr_message_outbox);
        ivEmpty = view.findViewById(R.id.iv_empty);
        adapter = new MessageOutboxRecyclerAdapter(getActivity(), messageList);
        adapter.setListener(new MessageOutboxRecyclerAdapter.OnChildItemClickListener() {
            @Override
            public void onRecipientsClicked(View view, Message message) {
                MessageActivity mActivity = (MessageActivity) getActivity();
                if (mActivity != null) {
                    Clan clan = mActivity.getAccount().getClan();
                    if (clan != null) {
                        QuickAction quickAction = new QuickAction(getActivity(), 1);
                        List<String> recipients = message.getRecipients();
                        String vTag;
                        for (int i = 0; i < recipients.size(); i++) {
                            vTag = recipients.get(i);
                            // Every hash is removed before the village lookup, so "#2PP" is looked
                            // up as "2PP". Empty entries pass through unchanged.
                            if (!TextUtils.isEmpty(vTag) && vTag.contains("#"))
                                vTag = vTag.replace("#", "");
                            Village village = clan.getVillageByTag(vTag);
                            // Recipients with no matching village are skipped, and each item's id
                            // is its index in the recipient list, so ids can have gaps. For three
                            // recipients where only the second is unknown, the popup holds ids 0
                            // and 2.
                            if (village != null) {
                                ActionItem item = new ActionItem(i, village.getVillageName());
                                quickAction.addActionItem(item);
                            }
                        }
                        // Anchors the popup at the view the adapter passed into the callback.
                        quickAction.show(view);
                    }
                }
            }

            @Override
            public void onDeleteClicked(String msgId) {
                MessageActivity mActivity = (MessageActivity) getActivity();
                if (mActivity != null) {
                    mActivity.deleteMessageFromOutbox(msgId);
                }
            }
        });
        rvInbox.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvInbox.setLayoutManager(layoutManager);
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

    public static MessageOutboxFragment newInstance() {
        return new MessageOutboxFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_outbox, container, false);
        return view;
    }

    /**
     * Does nothing for a null account, when the user id is not in the clan, or when initViews has
     * not yet built the adapter. getClan() is dereferenced directly, so the account must carry a
     * clan. Otherwise the adapter is cleared, given the clan, filled with the user's outbox
     * messages and redrawn, and the placeholder follows the new count: shown at zero, INVISIBLE
     * otherwise.
     */
    public void updateList(Account mAccount) {
        Log.w(TAG, "updateList: called!");
        if (mAccount != null) {
            Log.i(TAG, "clan: not null!");
            User user = mAccount.getClan().getUserById(mAccount.getUserId());
            if (user != null && adapter != null) {
                adapter.clear();
                adapter.setClan(mAccount.getClan());
                adapter.addAll(user.getOutboxMessages());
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
        }
    }

}
