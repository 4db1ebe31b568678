/*
 * Shows a clan's pending join requests as list rows and forwards each row's button clicks to one
 * listener. getView inflates or recycles a row and caches its child views in a ViewHolder. It then
 * picks which controls are visible from the Account given through setAccount, fills the text and
 * avatar from the request at that position, and tags the buttons and role container with that
 * request. The adapter and its ArrayAdapter base share one list object, which add, addAll and
 * clear change directly. setAccount must be called before the first getView, because account is
 * read there without a null check.
 */
package com.drarora.clashfox.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.PendingRequest;
import com.drarora.clashfox.model.Profile;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.utils.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class PendingRequestAdapter extends ArrayAdapter<PendingRequest> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list passed to the superclass, so getCount and ArrayAdapter's getItem read
     * the same entries, and add, addAll and clear change the caller's list.
     */
    private List<PendingRequest> pendingRequests;
    /**
     * Optional; while it is null, clicks on the row buttons do nothing.
     */
    private OnChildItemClickListener listener;

    /**
     * Read on every getView for the permission check and the clan lookup; it stays null until
     * setAccount is called.
     */
    private Account account;

    public PendingRequestAdapter(Context context, List<PendingRequest> pendingRequests) {
        super(context, 0, pendingRequests);

        this.context = context;
        this.pendingRequests = pendingRequests;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike ArrayAdapter.add, this does not call notifyDataSetChanged, and neither do addAll and
     * clear, so the caller must notify for the list to redraw.
     */
    public synchronized void add(PendingRequest object) {
        pendingRequests.add(object);
    }

    public synchronized void addAll(Collection<? extends PendingRequest> collection) {
        pendingRequests.addAll(collection);
    }

    public synchronized void clear() {
        pendingRequests.clear();
    }

    @Override
    public int getCount() {
        return pendingRequests.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View row;

        // A fresh row has its child views looked up once and stored as the row's tag, so later
        // recycles of that row skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.list_item_pending_request, parent, false);

            holder.avatar = row.findViewById(R.id.iv_li_pr_avatar);
            holder.name = row.findViewById(R.id.tv_li_pr_name);
            holder.tag = row.findViewById(R.id.tv_li_pr_tag);
            holder.timestamp = row.findViewById(R.id.tv_li_pr_timestamp);
            holder.expMessage = row.findViewById(R.id.exp_tv_li_pr_message);
            holder.selectRoleIcon = row.findViewById(R.id.iv_li_pr_select_role_icon);
            holder.selectedRole = row.findViewById(R.id.tv_li_pr_select_role);
            holder.roleSelectionContainer = row.findViewById(R.id.ll_li_pr_role_selection_container);
            holder.btnAccept = row.findViewById(R.id.btn_li_pr_accept);
            holder.btnCancel = row.findViewById(R.id.btn_li_pr_cancel);
            holder.btnDelete = row.findViewById(R.id.btn_li_pr_delete);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            row = convertView;
        }

        // with option 3 set, leaders and co-leaders get the accept/delete controls
        if (account.isOptionSet(Account.OPTION_CLASH_AUTHORIZED)) {
            if (account.getUserRole().equals("leader") || account.getUserRole().equals("coleader")) {
                holder.roleSelectionContainer.setVisibility(View.VISIBLE);
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.btnCancel.setVisibility(View.GONE);
            }
        } else {
            // Without that option, the role picker, accept and delete are hidden and only cancel
            // is shown, whatever the user's role.
            holder.roleSelectionContainer.setVisibility(View.GONE);
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnCancel.setVisibility(View.VISIBLE);
        }

        PendingRequest request = pendingRequests.get(position);

        holder.name.setText(request.getVillageName() + "");
        holder.timestamp.setText(DisplayUtils.readableTimeDifference(context, request.getTimestamp(), true) + "");
        holder.expMessage.setText(request.getMessage() + "");

        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the localized
        // prompt instead of a role.
        if (TextUtils.isEmpty(request.getSelectedRole())) {
            holder.selectedRole.setText(context.getString(R.string.member_select_role_text));
        } else {
            holder.selectedRole.setText(request.getSelectedRole());
        }

        // Each clickable view carries its request as its tag, so the listener gets the clicked
        // request from view.getTag() rather than from a position. Re-tagging on every bind keeps
        // recycled rows pointing at the current request.
        holder.roleSelectionContainer.setTag(request);

        Drawable drawableRole = new IconicsDrawable(context)
                .icon(ClashFont.Icon.cff_user)
                .color(context.getResources().getColor(R.color.grey600))
                .sizeDp(16);
        holder.selectRoleIcon.setImageDrawable(drawableRole);

        holder.btnDelete.setTag(request);
        holder.btnCancel.setTag(request);
        holder.btnAccept.setTag(request);

        // Tag text and avatar are only updated when the account has a clan. The clan member whose
        // id matches the request's user id supplies the "#"-prefixed tag and the profile avatar,
        // and an unknown user gets a fixed placeholder tag and the default avatar.
        if (account.getClan() != null) {
            User currentUser = account.getClan().getUserById(request.getUserId());
            Uri uri;
            if (currentUser != null) {
                holder.tag.setText("#" + currentUser.getUserTag());

                Profile profile = currentUser.getProfile();
                uri = DisplayUtils.getAvatarUri(context, profile);
            } else {
                holder.tag.setText("########");
                uri = DisplayUtils.getDefaultAvatarUri(context);
            }

            Picasso.get().load(uri).fit().centerCrop().into(holder.avatar);
        }


        // Listeners are reattached on each bind and read the listener field at click time, so a
        // listener set after the rows are drawn still receives clicks.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAcceptClicked(v);
                }
            }
        });

        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClicked(v);
                }
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClicked(v);
                }
            }
        });

        holder.roleSelectionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRoleSelectionClicked(v);
                }
            }
        });

        return row;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setListener(OnChildItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's child views so that recycled rows avoid repeated lookups.
     */
    class ViewHolder {
        BezelImageView avatar;
        TextView name;
        TextView tag;
        TextView timestamp;
        ExpandableTextView expMessage;
        ImageView selectRoleIcon;
        TextView selectedRole;
        LinearLayout roleSelectionContainer;
        Button btnCancel;
        Button btnDelete;
        Button btnAccept;
    }

    /**
     * Each callback receives the clicked view, whose tag is that row's PendingRequest.
     */
    public interface OnChildItemClickListener {
        void onAcceptClicked(View view);
        void onCancelClicked(View view);
        void onDeleteClicked(View view);
        void onRoleSelectionClicked(View view);
    }
}
