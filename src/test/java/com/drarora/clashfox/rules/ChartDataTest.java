package com.drarora.clashfox.rules;

import static org.junit.Assert.assertEquals;

import com.drarora.clashfox.model.CData;
import com.drarora.clashfox.model.ChartData;

import org.junit.Test;

import java.util.List;

/** The per-day maps behind the member activity charts. */
public class ChartDataTest {

    @Test
    public void seriesComeOutOldestFirstAndMissingDaysReadZero() {
        ChartData data = new ChartData();
        long far = 3_000_000_000L; // apart from 0 by more than an int holds
        data.addTownhallDesToMap(far, 2);
        data.addTownhallDesToMap(0L, 1);
        data.addTownhallDesToMap(1_500_000_000L, 3);
        data.addTownhallDesToMap(0L, 5); // a day's value is replaced, not added to

        List<CData> points = data.getTownhallDestroyedData();
        assertEquals(3, points.size());
        assertEquals(0L, points.get(0).getTime());
        assertEquals(5, points.get(0).getAmount());
        assertEquals(far, points.get(2).getTime());
        assertEquals(2, data.getTownhallDesFromMap(far));
        assertEquals(0, data.getTownhallDesFromMap(1L));
        assertEquals(0, data.getTowerDesFromMap(far));
        assertEquals(0, data.getWarStarData().size());
    }
}
