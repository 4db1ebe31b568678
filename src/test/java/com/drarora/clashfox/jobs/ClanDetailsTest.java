/*
 * Opens clan details from the home menu on the seeded host, checks the rendered fields, then goes
 * back home.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.ClanDetailsActivity;
import com.drarora.clashfox.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clan details screen, opened from the clan home's menu, shows the clan's fields. */
@RunWith(RobolectricTestRunner.class)
public class ClanDetailsTest {

    @Test
    public void clanFieldsShown() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        Steps.menu(host, home, R.id.action_menu_details);
        assertTrue(host.front() instanceof ClanDetailsActivity);
        // The first argument prints the full description on failure; the fields must appear in
        // exactly this order and layout.
        assertTrue(host.describe(), host.describe().contains(
                "Red Foxes\n  #PQ8VLL2Y\n  Level 9\n  31250\n  120\n  3\n  inviteOnly\n  International\n  Friendly war clan"));

        assertTrue(Steps.back(host) instanceof HomeActivity);
    }
}
