/*
 * Lets a user enter a clan tag and hands the lookup, browsing without a clan, help and sign-out to
 * the hosting FindClanActivity. onCreateView inflates the layout and keeps it in the view field.
 * onViewCreated then runs initResources, which needs that field to find its children and attach
 * click handlers. While the soft keyboard is open, the top and bottom containers are hidden so
 * only the middle scroll area with the input remains. Each handler re-reads the host and does
 * nothing if the fragment is no longer attached.
 */
package com.drarora.clashfox.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.materialintro.shape.Focus;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.drarora.clashfox.R;
import com.drarora.clashfox.listener.KeyboardVisibilityEvent;
import com.drarora.clashfox.listener.KeyboardVisibilityEventListener;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.ui.activity.FindClanActivity;
import com.drarora.clashfox.ui.widget.PaperButton;

public class FindClanFragment extends Fragment {

    private static final String TAG = FindClanFragment.class.getSimpleName();
    private MaterialEditText etClanTag;
    private PaperButton btnFindClan, btnNoClan;
    private TextView tvHelp;
    private Button btnSignout;
    private RelativeLayout rlTopContainer;
    private ScrollView svMiddleContainer;
    private LinearLayout llBottomContainer;

    private Account mAccount;

    private View view;

    /**
     * Every lookup here depends on view having been set by onCreateView. showIntroView is called
     * last, once etClanTag has been found, because that field is passed to it.
     */
    private void initResources() {
        rlTopContainer = view.findViewById(R.id.rl_reg_container_top);
        svMiddleContainer = view.findViewById(R.id.sv_reg_container_middle);
        llBottomContainer = view.findViewById(R.id.ll_reg_container_bottom);

        etClanTag = view.findViewById(R.id.et_fca_clan_tag);

        btnFindClan = view.findViewById(R.id.btn_reg_find_clan);
        btnFindClan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindClanActivity mActivity = (FindClanActivity) getActivity();
                if (mActivity != null) {
                    // Surrounding spaces are trimmed, so input that is blank or only whitespace
                    // goes to the error toast instead of sending a request.
                    String clanTag = etClanTag.getText().toString().trim();
                    if (!TextUtils.isEmpty(clanTag)) {
                        mActivity.recordEvent("btn_find_clan", "Find Clan");
                        // A hash is added when the tag has none: "2PP" is sent as "#2PP". "#2PP",
                        // or any text that already contains a hash, is sent unchanged.
                        mActivity.sendFindClanRequest(clanTag.contains("#")?clanTag:"#" + clanTag);
                    } else {
                        String msgNoClanTag = getString(R.string.toast_valid_clan_tag_error_text);
                        Toast.makeText(mActivity, msgNoClanTag, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnNoClan = view.findViewById(R.id.btn_reg_no_clan);
        btnNoClan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindClanActivity mActivity = (FindClanActivity) getActivity();
                if (mActivity != null) {
                    mActivity.gotoBrowseClanScreen(false);
                }
            }
        });

        tvHelp = view.findViewById(R.id.tv_fr_find_clan_help);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindClanActivity mActivity = (FindClanActivity) getActivity();
                if (mActivity != null) {
                    mActivity.gotoWebViewScreen(getString(R.string.toolbar_title_help_activity), "http://help.appsite.example/help-and-support");
                }
            }
        });

        btnSignout = view.findViewById(R.id.img_btn_find_clan_signout);
        btnSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindClanActivity mActivity = (FindClanActivity) getActivity();
                if (mActivity != null) {
                    // The event is recorded before sign-out starts.
                    mActivity.recordEvent("btn_signout_find_clan", "Singout");
                    mActivity.signout();
                }
            }
        });

        // The listener is registered against the host activity and forwards each reported keyboard
        // state straight to updateUI.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                updateUI(isOpen);
            }
        });

        FindClanActivity mActivity = (FindClanActivity) getActivity();
        if (mActivity != null) {
            mActivity.showIntroView(etClanTag, "intro_find_clan", getString(R.string.showcase_title_find_clan), Focus.MINIMUM, false);
        }
    }

    public static FindClanFragment newInstance() {
        return new FindClanFragment();
    }

    /**
     * GONE takes the top and bottom containers out of layout entirely rather than just hiding
     * them. A false state restores both to VISIBLE.
     */
    private void updateUI(boolean isOpen) {
        int visibility = View.VISIBLE;
        if (isOpen) {
            visibility = View.GONE;
        }
        rlTopContainer.setVisibility(visibility);
        llBottomContainer.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_find_clan, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initResources();
    }
}
