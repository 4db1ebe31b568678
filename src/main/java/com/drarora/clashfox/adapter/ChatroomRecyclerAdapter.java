/*
 * Holds the state that chat room lists share: the message list, a section list read at the same
 * positions, the signed-in account and the click callback. List changes go through synchronized
 * methods; addItem and addSection notify the RecyclerView, while clearing and removing do not.
 * Stable ids are turned on, and each id is taken from the chat's hash code.
 */
package com.drarora.clashfox.adapter;

import android.support.v7.widget.RecyclerView;

import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Chat;

import java.util.ArrayList;

public abstract class ChatroomRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = ChatroomRecyclerAdapter.class.getSimpleName();

    /**
     * Must be set before any item is laid out, since getItemViewType reads its user id without a
     * null check.
     */
    public Account account;
    public ChatCallback callback;

    private ArrayList<Chat> items = new ArrayList<>();
    private ArrayList<String> sections = new ArrayList<>();

    public ChatroomRecyclerAdapter() {
        super();
        // Stable ids let RecyclerView match views to chats across notifyDataSetChanged; because
        // getItemId uses hashCode, chats with equal hash codes share an id.
        this.setHasStableIds(true);
    }

    public ChatroomRecyclerAdapter(ArrayList<Chat> items, ArrayList<String> sections) {
        this();
        // The given lists are stored by reference, so changes made to them elsewhere show up in
        // this adapter.
        this.items = items;
        this.sections = sections;
    }

    public synchronized void addItem(Chat chat) {
        items.add(chat);
        notifyDataSetChanged();
    }

    public synchronized void addSection(String headerSection) {
        sections.add(headerSection);
        notifyDataSetChanged();
    }

    public synchronized void clearItems() {
        // After clearing or removing, the caller must call notifyDataSetChanged, because these
        // methods don't tell the RecyclerView of the change.
        items.clear();
    }

    public synchronized void clearSections() {
        sections.clear();
    }

    public Account getAccount() {
        return account;
    }

    public synchronized Chat getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        Chat chat = getItem(i);
        return chat.hashCode();
    }

    // 1 = outgoing, 2 = incoming
    @Override
    public int getItemViewType(int i) {
        Chat chat = getItem(i);
        // Sender ids are compared with ==, so the message counts as outgoing only when the ids are
        // equal.
        if (chat.getSenderId() == account.getUserId())
            return 1;
        else
            return 2;
    }

    public synchronized String getSection(int i) {
        return sections.get(i);
    }

    public synchronized void remove(Chat chat) {
        items.remove(chat);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setCallbackListener(ChatCallback callback) {
        this.callback = callback;
    }

    public interface ChatCallback {
        void onAvatarClicked(Chat chat);
        void onPhotoClicked(Chat chat);
    }

}
