/*
 * Seeds a war through WarTest, opens the archive from the war screen's toolbar menu and checks the
 * summary row of the single archived war. It then opens that war's details and checks the last
 * base row's name, booking and hint counts, its hint and booking dialogs, the war rules dialog and
 * the switch to the other side's bases. Each step ends in settle or in a press helper that
 * settles, so the next screen or dialog is in front before it is read.
 */
package com.drarora.clashfox.jobs;

import static com.drarora.clashfox.jobs.Steps.dialog;
import static com.drarora.clashfox.jobs.Steps.press;
import static com.drarora.clashfox.jobs.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.WarArchivesActivity;
import com.drarora.clashfox.ui.activity.WarDetailsActivity;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The war archive lists the clan's archived wars; one opens with its bases, bookings, hints and rules. */
@RunWith(RobolectricTestRunner.class)
public class WarArchiveTest {

    @Test
    public void archivedWarOpensWithBasesAndRules() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        WarTest.seedWar();
        Activity war = WarTest.openWarFields(host);

        Steps.menu(host, war, R.id.action_menu_war_archive);
        Activity archives = host.front();
        assertTrue(archives instanceof WarArchivesActivity);
        ListView wars = archives.findViewById(R.id.lv_ac_war_archives);
        // With one archived war, the single list row holds the texts read below by view id.
        assertEquals(1, wars.getCount());
        assertEquals("Grey Wolves", text(archives, R.id.tv_li_war_archive_enemy_name));
        assertEquals("#9VQ2YL8C", text(archives, R.id.tv_li_war_archive_enemy_tag));
        assertEquals("01 VS 01", text(archives, R.id.tv_li_war_archive_size));
        assertEquals("3 ★ 100% vs 2 ★ 66%", text(archives, R.id.tv_li_war_archive_result));

        Steps.tapRow(wars, 0);
        Activity details = host.settle();
        assertTrue(details instanceof WarDetailsActivity);
        assertEquals("Grey Wolves", text(details, R.id.tv_fr_war_fields_enemy_clan_name));
        assertEquals("Red Foxes", text(details, R.id.tv_fr_war_fields_your_clan_name));
        ListView bases = ((PullToZoomListViewEx) details.findViewById(R.id.pullzoom_lv_war_details)).getPullRootView();
        // The base checked is the last laid-out row of the pull-to-zoom view's inner list.
        View fang = bases.getChildAt(bases.getChildCount() - 1);
        assertEquals("Fang", text(fang, R.id.tv_li_base_name));
        assertEquals("1 bookings", text(fang, R.id.tv_li_base_booking));
        assertEquals("1 hints", text(fang, R.id.tv_li_base_hint));

        fang.findViewById(R.id.ll_li_base_hint).performClick();
        host.settle();
        assertTrue(host.describe().contains("Pull the king first"));
        // Each dialog is closed with its positive button before the next control is tapped, so
        // dialog() reads the right one.
        press(host, DialogAction.POSITIVE);
        fang.findViewById(R.id.ll_li_base_book).performClick();
        host.settle();
        assertTrue(host.describe().contains("Attack type: Lava loon"));
        press(host, DialogAction.POSITIVE);

        Steps.menu(host, details, R.id.action_menu_war_rules);
        // The rules dialog shows the seeded rule text as its content.
        assertEquals("* Three stars or bust", dialog().getContentView().getText().toString());
        press(host, DialogAction.POSITIVE);

        View segments = details.findViewById(R.id.base_segment);
        ((android.view.ViewGroup) segments).getChildAt(1).performClick();
        host.settle();
        assertEquals("Aria", text(bases.getChildAt(bases.getChildCount() - 1), R.id.tv_li_base_name));
    }
}
