/*
 * With no seed the app starts at IntroActivity. The test waits for the emoticon database and
 * checks that emoticon_set has rows, then clicks Next until the button reads Done, and Done opens
 * the sign-in screen.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Button;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.AuthenticationActivity;
import com.drarora.clashfox.ui.activity.IntroActivity;
import com.pelredex.emoticonskeyboard.db.EmoticonDBHelper;
import com.pelredex.emoticonskeyboard.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first launch shows the six intro pages, seeds the emoticon database and ends on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void introPagesLeadToAuthentication() throws Exception {
        AppHost host = new AppHost(null);
        Activity intro = host.launch();
        assertTrue(intro instanceof IntroActivity);

        // Polls every 25 ms for at most 400 tries, about 10 seconds; the assertion below fails if
        // the database never becomes ready.
        for (int i = 0; i < 400 && !Utils.isInitDb(intro); i++) Thread.sleep(25);
        assertTrue(Utils.isInitDb(intro));
        Cursor sets = EmoticonDBHelper.getInstance(intro).getReadableDatabase().rawQuery("SELECT * FROM emoticon_set", null);
        assertTrue(sets.getCount() > 0);
        sets.close();

        Button next = intro.findViewById(R.id.btn_spl_next);
        // Five clicks move from page 1 to page 6, each staying on IntroActivity; only the sixth
        // page labels the button Done.
        for (int page = 1; page < 6; page++) {
            next.performClick();
            host.settle();
            assertTrue(host.front() instanceof IntroActivity);
        }
        assertEquals(intro.getString(R.string.btn_text_done), next.getText().toString());
        next.performClick();
        assertTrue(host.settle() instanceof AuthenticationActivity);
    }
}
