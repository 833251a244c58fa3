/*
 * Checks that the app's statistics reach StatService and CLGPManager: the first-start record,
 * timed and tagged events from StatUtils, and ShowTimeTracker's show-time events. events collects
 * matches by id in recorded order, and the tests check the last one, the newest.
 */
package com.arcsoft.closeli.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.splash.SplashTestBase;
import com.arcsoft.closeli.thumbnail.ThumbnailLoader;
import com.tencent.stat.StatService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest extends SplashTestBase {

    private static List<StatService.Event> events(String id) {
        List<StatService.Event> found = new ArrayList<>();
        for (StatService.Event e : StatService.getEvents()) {
            if (id.equals(e.id)) {
                found.add(e);
            }
        }
        return found;
    }

    @Test
    public void appStartSendsTheFirstStartEvent() throws Exception {
        // The first-start flag turning false shows that the start work ran; the last 70000 record
        // is then the one that work wrote.
        waitFor(() -> !prefs().getBoolean(".APP_FIRST_START", true));
        JSONObject last = null;
        for (JSONObject r : CLGPManager.getInstance().getRecords()) {
            if ("70000".equals(r.optString("eventCode"))) {
                last = r;
            }
        }
        assertEquals(Build.MODEL, last.optString("deviceModel"));
    }

    @Test
    public void eventsAndDurationsReachTheStatService() throws Exception {
        StatUtils.onEventStart("0_LIVE_AP_duration");
        // The duration follows the looper clock, so 3 s of idleFor yields exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StatUtils.onEventEnd("0_LIVE_AP_duration");
        List<StatService.Event> live = events("0_LIVE_AP_duration");
        assertEquals(3000, live.get(live.size() - 1).durationMs);
        StatUtils.onEventFrom("36_mos_ads", "click");
        List<StatService.Event> mos = events("36_mos_ads");
        assertEquals("click", mos.get(mos.size() - 1).properties.getProperty("from"));

        // time to the first thumbnail: from the loader's start to the first picture, reported once
        new ThumbnailLoader(RuntimeEnvironment.getApplication()).start();
        // The real sleep and the looper advance each give the loader at least 60 ms, which the
        // duration check below relies on.
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        int before = events("thumbnail_showtime").size();
        ShowTimeTracker.trackShowTime(RuntimeEnvironment.getApplication(), ShowTimeTracker.ShowTimePoint.GetFirstThumbnail, true);
        // A second call for the same point must add no event, which the count against before
        // checks.
        ShowTimeTracker.trackShowTime(RuntimeEnvironment.getApplication(), ShowTimeTracker.ShowTimePoint.GetFirstThumbnail, true);
        List<StatService.Event> thumbs = events("thumbnail_showtime");
        assertEquals(before + 1, thumbs.size());
        StatService.Event shown = thumbs.get(thumbs.size() - 1);
        assertEquals("true", shown.properties.getProperty("result"));
        assertTrue(Integer.parseInt(shown.properties.getProperty("duration")) >= 60);

        // a point never started has no duration
        ShowTimeTracker.trackShowTime(RuntimeEnvironment.getApplication(), ShowTimeTracker.ShowTimePoint.RenderLiveStream, false);
        List<StatService.Event> live2 = events("livestream_showtime");
        assertEquals("false", live2.get(live2.size() - 1).properties.getProperty("result"));
        // Never started, so the event has result false and no duration property at all.
        assertNull(live2.get(live2.size() - 1).properties.getProperty("duration"));
    }
}
