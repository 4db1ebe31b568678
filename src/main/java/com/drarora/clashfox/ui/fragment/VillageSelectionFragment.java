/*
 * Lets a player pick one of their clan's villages and send a message with a join request.
 * onCreateView inflates the layout, and onViewCreated then calls initResources. initResources
 * binds the views, fills the clan header and the village spinner from the FindClanActivity
 * account, and wires the listeners. Choosing a village stores it in selectedVillage and adjusts
 * the message hint, and the join button checks both before handing them to
 * FindClanActivity.sendVillageSelectionRequest. Keyboard visibility changes hide or show the top
 * and bottom containers.
 */
package com.drarora.clashfox.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.drarora.clashfox.R;
import com.drarora.clashfox.adapter.VillageAdapter;
import com.drarora.clashfox.listener.KeyboardVisibilityEvent;
import com.drarora.clashfox.listener.KeyboardVisibilityEventListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Village;
import com.drarora.clashfox.ui.activity.FindClanActivity;
import com.drarora.clashfox.ui.widget.PaperButton;
import com.squareup.picasso.Picasso;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.List;

public class VillageSelectionFragment extends Fragment {

    private static final String TAG = "VillageSelectionFragment";
    private View view;
    private MaterialEditText etMessage;
    private PaperButton btnJoinAsSpectator;
    private MaterialBetterSpinner spnVillage;
    private VillageAdapter adapter;
    /**
     * Starts as an empty list, so the spinner still gets an adapter when there is no host activity
     * or account; otherwise it is replaced by the clan's village list.
     */
    private List<Village> villageList = new ArrayList<>();
    private Clan mClan;
    /**
     * Null until a spinner item is picked, and the join button refuses to send while it is null.
     */
    private Village selectedVillage;
    private String message;
    private Account mAccount;
    private LinearLayout llTopContainer;
    private ScrollView svMiddleContainer;
    private LinearLayout llBottomContainer;
    private ImageView ivClanLogo;
    private TextView tvClanName;
    private TextView tvClanTag;
    private TextView tvClanLocation;
    private TextView tvHelp;


    /**
     * Must run after onCreateView has set view, since every lookup goes through it, which is why
     * it is called from onViewCreated.
     */
    private void initResources() {
        llTopContainer = view.findViewById(R.id.ll_reg_container_top);
        svMiddleContainer = view.findViewById(R.id.sv_reg_container_middle);
        llBottomContainer = view.findViewById(R.id.ll_reg_container_bottom);
        ivClanLogo = view.findViewById(R.id.iv_fr_vs_clan_logo);
        tvClanName = view.findViewById(R.id.tv_fr_vs_clan_name);
        tvClanTag = view.findViewById(R.id.tv_fr_vs_clan_tag);
        tvClanLocation = view.findViewById(R.id.tv_fr_vs_clan_location);

        FindClanActivity activity = (FindClanActivity) getActivity();
        if (activity != null) {

            Log.d(TAG, "onAttach activity: FindClanActivity : NOT NULL from VillageSelectionFragment");

            mAccount = activity.getAccount();
            if (mAccount != null) {

                mClan = mAccount.getClan();
                villageList = mClan.getVillages();

                tvClanName.setText(mClan.getClanName());
                tvClanTag.setText("#" + mClan.getClanTag());
                tvClanLocation.setText(mClan.getClanLocation());
                // Loads the clan badge scaled to fit inside 200 by 200 pixels, showing the default
                // badge while loading and when loading fails.
                Picasso.get()
                        .load(mClan.getBadgeUrl())
                        .placeholder(R.drawable.badge_default)
                        .error(R.drawable.badge_default)
                        .resize(200, 200)
                        .centerInside()
                        .into(ivClanLogo);

                Log.d(TAG, "onAttach activity: villageList : " + villageList.size());

            }

        }

        spnVillage = view.findViewById(R.id.spn_fr_vs_village_selection);
        adapter = new VillageAdapter(getActivity(), villageList);
        spnVillage.setAdapter(adapter);
        spnVillage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedVillage = adapter.getItem(position);

                // A village whose role is exactly "Leader" gets the hint for a message to the
                // co-leader, and any other role gets the hint for a message to the leader.
                // etMessage is bound further down, which works because this only runs on a later
                // item click.
                if (selectedVillage.getRoleInCOC().equals("Leader")) {
                    etMessage.setHint(R.string.reg_label_message_to_coleader);
                } else {
                    etMessage.setHint(R.string.reg_label_message_to_leader);
                }

            }
        });

        etMessage = view.findViewById(R.id.et_fr_vs_message);

        btnJoinAsSpectator = view.findViewById(R.id.btn_reg_join_spectator);
        btnJoinAsSpectator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FindClanActivity activity = (FindClanActivity) getActivity();
                if (activity != null) {

                    // Both a loaded clan and a picked village are required; if either is missing,
                    // the village-selection error toast is shown instead.
                    if (mClan != null && selectedVillage != null) {
                        // The text is trimmed, so input of only spaces counts as empty and shows
                        // the message error toast rather than sending.
                        message = etMessage.getText().toString().trim();

                        if (!TextUtils.isEmpty(message)) {
                            activity.sendVillageSelectionRequest(selectedVillage, message);
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.toast_valid_message_to_leader_error_text),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }


                    } else {
                        Toast.makeText(
                                getActivity(),
                                getString(R.string.toast_valid_vill_select_error_text),
                                Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            }
        });

        tvHelp = view.findViewById(R.id.tv_fr_vill_selection_help);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindClanActivity activity = (FindClanActivity) getActivity();
                if (activity != null) {
                    // Opens the help page in the activity's web view screen under the help toolbar
                    // title; nothing happens when the fragment has no activity.
                    activity.gotoWebViewScreen(
                            getString(R.string.toolbar_title_help_activity),
                            "http://help.app.example/help-and-support");
                }
            }
        });

        KeyboardVisibilityEvent.setEventListener(
                getActivity(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        updateUI(isOpen);
                    }
                });

        // Show showcase view here
        FindClanActivity findClanActivity = (FindClanActivity) getActivity();
        if (findClanActivity != null) {
            // Points the intro showcase at the village spinner under the key
            // "intro_select_village" with minimum focus.
            findClanActivity.showIntroView(
                    spnVillage,
                    "intro_select_village",
                    getString(R.string.showcase_title_select_village),
                    Focus.MINIMUM,
                    true
            );
        }

    }

    public static VillageSelectionFragment newInstance() {
        return new VillageSelectionFragment();
    }

    /**
     * Uses GONE rather than INVISIBLE while the keyboard is open, so the two containers give up
     * their space, and sets them VISIBLE again when it closes.
     */
    private void updateUI(boolean isOpen) {
        int visibility = View.VISIBLE;
        if (isOpen) {
            visibility = View.GONE;
        }
        llTopContainer.setVisibility(visibility);
        llBottomContainer.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView : called!");
        view = inflater.inflate(R.layout.fragment_village_selection, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initResources();
    }
}
