/*
 * Checks the chart screen reached from a member's details. With activity cached on the village,
 * the screen lists one bar chart per resource without asking the server. Refresh then sends a
 * user-activity query that, unanswered, shows the error text and keeps the charts. Without a
 * cache, the query goes out on open and the empty image shows. The cached data is built from a
 * reply string by the app's own parser, so the expected bars follow its grouping.
 */
package com.drarora.clashfox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.drarora.clashfox.AppHost;
import com.drarora.clashfox.R;
import com.drarora.clashfox.ui.activity.ChartActivity;
import com.drarora.clashfox.utils.HttpUtils;
import com.drarora.clashfox.utils.JSONUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Instant;

/** Member details' chart button shows the member's cached activity as bar charts; refresh asks the server. */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityChartsTest {

    @Test
    public void cachedActivityIsDrawnAndRefreshSendsUserActivityQuery() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        Activity home = host.launch();
        // A reply of the user-activity query, cached on the village the way ChartActivity caches it.
        String reply = "{\"code\":1,\"message\":\"ok\",\"activities\":["
                + "{\"timestamp\":\"2025-12-06 05:00:00\",\"updates\":{\"resources\":{\"cc_donation\":40,\"gold_loot\":1000}}},"
                + "{\"timestamp\":\"2025-12-06 18:00:00\",\"updates\":{\"resources\":{\"cc_donation\":\"25\"}}}]}";
        // setChartData runs before the member row is tapped, so the chart screen finds the cache
        // when it opens.
        host.service().getAccount().getClan().getVillageByTag("8LQ2PJRV")
                .setChartData(JSONUtils.parseUserActivityJsonResponse(reply));

        MemberDetailsTest.tapMemberRow(home, "Borin");
        host.settle().findViewById(R.id.fab_ac_village_details_chart).performClick();
        Activity charts = host.settle();
        assertTrue(charts instanceof ChartActivity);

        ListView list = charts.findViewById(R.id.lv_ac_chart);
        // Two resources appear in the reply, so the list has two items, with the donation chart
        // first.
        assertEquals(2, list.getAdapter().getCount());
        BarData donations = (BarData) list.getAdapter().getItem(0);
        IBarDataSet set = donations.getDataSets().get(0);
        assertEquals(charts.getString(R.string.chart_name_cc_donation), set.getLabel());
        // Both entries fall on the same day and share one bar: 40 + 25 = 65. The second value is
        // read from a string.
        assertEquals(65f, set.getEntryForIndex(0).getY(), 0f);
        // x is the hour of the day the entries fell on (UTC), y their sum.
        assertEquals(Instant.parse("2025-12-06T00:00:00Z").toEpochMilli() / DateUtils.HOUR_IN_MILLIS, set.getEntryForIndex(0).getX(), 0f);
        assertEquals(charts.getString(R.string.chart_name_gold_loot), ((BarData) list.getAdapter().getItem(1)).getDataSets().get(0).getLabel());
        BarChart chart = list.getChildAt(0).findViewById(R.id.chart);
        // BarChart keeps its data in a field named data. Reflection reads it to prove the first
        // row's chart holds the very adapter object, not a copy.
        Field data = BarChart.class.getDeclaredField("data");
        data.setAccessible(true);
        assertSame(donations, data.get(chart));
        // The cache must have spared the query when the screen opened.
        for (AppHost.Request request : host.requests()) assertTrue(request.type != HttpUtils.HttpQueryType.QueryUserActivity);

        Steps.menu(host, charts, R.id.action_menu_refresh);
        AppHost.Request request = Steps.lastRequest(host, HttpUtils.HttpQueryType.QueryUserActivity);
        assertEquals("8LQ2PJRV", request.json.getString("user_tag"));
        // With no answer the generic error text shows, and the two cached charts stay in the list.
        assertTrue(host.describe().contains(charts.getString(R.string.dialog_error_content)));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void uncachedActivityIsAskedForOnOpen() throws Exception {
        AppHost host = new AppHost("stubs/seed.json");
        MemberDetailsTest.tapMemberRow(host.launch(), "Borin");
        host.settle().findViewById(R.id.fab_ac_village_details_chart).performClick();
        Activity charts = host.settle();
        // The latest request must be the user-activity query, sent on open because the village had
        // no cache.
        AppHost.Request request = host.requests().get(host.requests().size() - 1);
        assertEquals(HttpUtils.HttpQueryType.QueryUserActivity, request.type);
        assertEquals("8LQ2PJRV", request.json.getString("user_tag"));
        assertTrue(host.describe().contains(charts.getString(R.string.dialog_error_content)));
        assertEquals(View.VISIBLE, charts.findViewById(R.id.iv_empty).getVisibility());
    }
}
