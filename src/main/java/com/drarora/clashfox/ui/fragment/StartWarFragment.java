/*
 * Shows the start-war screen inside a WarFieldsActivity: a background image, a start area that
 * asks the activity to send a start-war request, and a help entry that opens the activity's web
 * view screen. onCreateView stores the inflated layout, and initResources runs afterwards from
 * onViewCreated and looks up every view there. It then reads the activity's Account; for a role
 * other than leader or coleader, it hides both containers and shows a grey shield placeholder
 * instead.
 */
package com.drarora.clashfox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.activity.WarFieldsActivity;
import com.squareup.picasso.Picasso;

public class StartWarFragment extends Fragment {

    private static final String TAG = StartWarFragment.class.getSimpleName();
    private View view;
    private RelativeLayout rlMainContainer;
    private LinearLayout llContainerTop;
    private LinearLayout llContainerBottom;
    private ImageView ivWarStart;
    private FrameLayout frameWarStart;
    private TextView tvHelp;
    private ImageView ivEmpty;

    /**
     * view must already hold the inflated layout. onCreateView sets it before onViewCreated calls
     * this method, so the field and the parameter of onViewCreated refer to the same view.
     */
    private void initResources() {
        ivEmpty = view.findViewById(R.id.iv_empty);

        llContainerTop = view.findViewById(R.id.ll_fr_start_war_container_top);
        llContainerBottom = view.findViewById(R.id.ll_fr_start_war_container_bottom);
        rlMainContainer = view.findViewById(R.id.rl_fr_start_war_main_container);
        ivWarStart = view.findViewById(R.id.iv_fr_war_start);
        // fit() waits until the ImageView has been measured and scales the drawable to that size,
        // and centerCrop() fills the view while cropping the overflow.
        Picasso.get()
                .load(R.drawable.bg_war_start)
                .fit()
                .centerCrop()
                .into(ivWarStart);

        frameWarStart = view.findViewById(R.id.fl_fr_war_start);
        frameWarStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is looked up and cast to WarFieldsActivity at click time, so a detached
                // fragment ignores the tap.
                WarFieldsActivity activity = (WarFieldsActivity) getActivity();
                if (activity != null) {
                    activity.sendStartWarRequest();
                }
            }
        });

        tvHelp = view.findViewById(R.id.tv_fr_start_war_help);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WarFieldsActivity activity = (WarFieldsActivity) getActivity();
                if (activity != null) {
                    final String url = "http://help.appmaker.example/help-and-support";
                    final String title = getString(R.string.toolbar_title_help_activity);

                    activity.gotoWebViewScreen(title, url);
                }
            }
        });

        WarFieldsActivity warFieldsActivity = (WarFieldsActivity) getActivity();
        if (warFieldsActivity != null) {
            Log.e(TAG, "WarFieldsActivity : NOT NULL ");

            final Account account = warFieldsActivity.getAccount();


            // Becomes true when the role matches neither "leader" nor "coleader", ignoring case.
            // "Member" gives true and hides the controls, "CoLeader" gives false, and "co-leader"
            // gives true because of the hyphen. getUserRole must not return null.
            boolean checkClanRole = false;

            if (account != null) {
                //Only leaders and co-leaders may start a war
                if (!account.getUserRole().equalsIgnoreCase("leader") &&
                        !account.getUserRole().equalsIgnoreCase("coleader")) {
                    checkClanRole = true;
                }

                // When the controls are hidden, the background turns grey50 and the placeholder
                // becomes visible. With no activity or no account, this block is skipped and the
                // containers keep the visibility the layout gives them.
                if (checkClanRole) {
                    rlMainContainer.setBackgroundColor(getResources().getColor(R.color.grey50));

                    llContainerTop.setVisibility(View.GONE);
                    llContainerBottom.setVisibility(View.GONE);

                    ivEmpty.setVisibility(View.VISIBLE);
                    ivEmpty.setImageDrawable(new IconicsDrawable(getActivity())
                            .icon(ClashFont.Icon.cff_shield)
                            .color(getActivity().getResources().getColor(R.color.grey300))
                            .sizeDp(200));
                }
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment StartWarFragment.
     */
    public static StartWarFragment newInstance() {
        return new StartWarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_start_war, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initResources();
    }

}
