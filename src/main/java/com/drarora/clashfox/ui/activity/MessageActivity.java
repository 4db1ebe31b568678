/*
 * Shows the account user's message inbox and outbox as two swipeable tabs, and passes list changes
 * and delete requests to the inherited clashService. When the backend connects, the account is
 * cached in mAccount and pushed into whichever tab fragments the pager adapter currently holds.
 * After that, the service's inbox and outbox callbacks refresh only the matching tab. Selecting a
 * tab, connecting and pausing each call updateMessageScreenStatus, with true only while the inbox
 * is the active page. A floating button opens the compose screen.
 */
package com.drarora.clashfox.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.clashfox.R;
import com.drarora.clashfox.model.Account;
import com.drarora.clashfox.model.Clan;
import com.drarora.clashfox.model.Message;
import com.drarora.clashfox.model.User;
import com.drarora.clashfox.service.ClashService;
import com.drarora.clashfox.typeface.ClashFont;
import com.drarora.clashfox.ui.fragment.MessageInboxFragment;
import com.drarora.clashfox.ui.fragment.MessageOutboxFragment;
import com.drarora.clashfox.ui.widget.SlidingTabLayout;
import com.drarora.clashfox.utils.DialogUtils;

import java.util.List;

public class MessageActivity
        extends ClashProActivity
        implements
        ClashService.OnAccountUpdate,
        ClashService.OnMessageBoxUpdate {

    private static final String TAG = MessageActivity.class.getSimpleName();
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private FloatingActionButton fab;
    /**
     * Stays null until onBackendConnected assigns it, so the clear methods do nothing before then
     * and fragments get a null account if refreshed early.
     */
    private Account mAccount;
    private SlidingTabLayout mTabLayout;
    private MessagePagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Runs on every page selection, so the button reappears at full size and opacity even after
     * something else hid or shrank it. Passing null to setListener clears any listener an earlier
     * animation left on the view's shared animator.
     */
    private void animateIn(FloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);
        ViewCompat.animate(fab)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .setListener(null)
                .start();
    }

    private void gotoMessageComposeScreen() {
        Intent intent = new Intent(MessageActivity.this, MessageComposeActivity.class);
        // CLEAR_TOP makes an existing compose activity in the task come forward, with anything
        // above it removed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void setupTabLayout() {
        mViewPager = findViewById(R.id.vp_ac_message);
        mViewPagerAdapter = new MessagePagerAdapter(this, getFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout = findViewById(R.id.stl_ac_message);
        mTabLayout.setCustomTabView(R.layout.tab_indicator, 0, R.id.tab_title);
        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the inbox and 1 the outbox, matching getItem. The service check is
                // needed because a page can be selected before the backend has connected.
                animateIn(fab);
                switch (position) {
                    case 0:
                        recordScreenView(MessageInboxFragment.class.getSimpleName());
                        if (clashService != null) {
                            clashService.updateMessageScreenStatus(true);
                        }
                        break;
                    case 1:
                        recordScreenView(MessageOutboxFragment.class.getSimpleName());
                        if (clashService != null) {
                            clashService.updateMessageScreenStatus(false);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        fab = findViewById(R.id.fab_ac_message);
        fab.setImageDrawable(new IconicsDrawable(this).icon(ClashFont.Icon.cff_message_plus)
                .color(getResources().getColor(R.color.app_white))
                .sizeDp(18));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMessageComposeScreen();
            }
        });
    }

    /**
     * Each helper fetches the fragment the adapter registered for its position. A page that is not
     * instantiated, or was destroyed, returns null and is skipped without error.
     */
    private void updateFragment() {
        updateInboxFragment();
        updateOutboxFragment();
    }

    private void updateInboxFragment() {
        MessageInboxFragment inboxFragment = (MessageInboxFragment) mViewPagerAdapter.getRegisteredFragment(0);
        if (inboxFragment != null) {
            inboxFragment.updateList(mAccount);
        }
    }

    private void updateOutboxFragment() {
        MessageOutboxFragment outboxFragment = (MessageOutboxFragment) mViewPagerAdapter.getRegisteredFragment(1);
        if (outboxFragment != null) {
            outboxFragment.updateList(mAccount);
        }
    }

    /**
     * Walks account, clan and the user matching the account's id, returning quietly at any null
     * link, then issues one deleteInboxMessage per message id. A non-null mAccount implies
     * onBackendConnected already ran, so clashService is present for the loop.
     */
    public void clearInboxMessages() {
        if (mAccount != null) {
            Clan clan = mAccount.getClan();
            if ( clan != null) {
                User me = clan.getUserById(mAccount.getUserId());
                if (me != null) {
                    List<Message> inboxMessages = me.getInboxMessages();
                    for (Message inboxMessage : inboxMessages) {
                        clashService.deleteInboxMessage(inboxMessage.getMessageId());
                    }
                }
            }
        }
    }

    public void clearOutboxMessages() {
        if (mAccount != null) {
            Clan clan = mAccount.getClan();
            if (clan != null) {
                User me = clan.getUserById(mAccount.getUserId());
                if (me != null) {
                    List<Message> outboxMessages = me.getOutboxMessages();
                    for (Message outboxMessage : outboxMessages) {
                        clashService.deleteOutboxMessage(outboxMessage.getMessageId());
                    }
                }
            }
        }
    }

    /**
     * These three forwarders call clashService with no null check, so they expect to be used only
     * once the backend is connected.
     */
    public void updateMessageUnreadStatus(Message message) {
        clashService.updateInboxMessage(message);
    }

    public void deleteMessageFromInbox(String msgKey) {
        clashService.deleteInboxMessage(msgKey);
    }

    public void deleteMessageFromOutbox(String msgKey) {
        clashService.deleteOutboxMessage(msgKey);
    }

    public Account getAccount() {
        return mAccount;
    }

    @Override
    public void onAccountKicked() {
        finish();
    }

    @Override
    public void onAccountUpdated() {
    }

    @Override
    public void onBackPressed() {
        // The OK result is set before super.onBackPressed finishes the activity, so the caller
        // receives it. The toolbar home item is routed here for the same reason.
        setOkIntent();
        super.onBackPressed();
    }

    @Override
    public void onBackendConnected() {
        // Caches the account, marks the inbox as visible because the pager opens on position 0,
        // and then fills both tab fragments.
        mAccount = clashService.getAccount();

        clashService.updateMessageScreenStatus(true);
        updateFragment();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        incrementAdShowCounter();
        setupToolbar(getString(R.string.toolbar_title_message_activity), true);
        setupTabLayout();
        setupBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ac_message, menu);
        return true;
    }

    @Override
    public void onMessageInboxUpdated() {
        updateInboxFragment();
    }

    @Override
    public void onMessageOutboxUpdated() {
        updateOutboxFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_menu_clear_inbox:
                DialogUtils.showClearInboxDialog(this, this);
                break;
            case R.id.action_menu_clear_outbox:
                DialogUtils.showClearOutboxDialog(this, this);
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids not handled above, so no menu item reaches
        // the superclass.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the inbox-visible status whenever the screen leaves the foreground.
        if (clashService != null) {
            clashService.updateMessageScreenStatus(false);
        }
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
     * Tracks live fragments by position so the activity can reach them later. instantiateItem
     * records whatever the superclass returns, including a fragment the FragmentManager kept from
     * before, and destroyItem drops the entry before the page is torn down.
     */
    public class MessagePagerAdapter extends FragmentPagerAdapter {

        private SparseArray<Fragment> registeredFragments = new SparseArray<>();
        private String[] pageTitles;

        public MessagePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            pageTitles = context.getResources().getStringArray(R.array.tab_title_message);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Must stay equal to the getItem cases and to the length of the tab_title_message
            // array, which getPageTitle indexes without bounds checks.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MessageInboxFragment.newInstance();

                case 1:
                    return MessageOutboxFragment.newInstance();

            }
            // Reached only for positions outside 0 and 1, which the count of 2 keeps the pager
            // from requesting.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }
    }
}
