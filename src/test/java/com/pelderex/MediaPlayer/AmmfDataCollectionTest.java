/*
 * Checks the phone-information report that AmmfDataCollection builds: it is posted to the
 * collection server when a live stream opens, and the same JSON is written to jsontext.txt. A
 * second test fills a collector directly and points the post at a missing path through the
 * pelderex.collect.url system property. It then checks that each item lands in its section, that
 * the kept file holds them, and what Post returns.
 */
package com.pelderex.MediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.arcsoft.closeli.dhlive.LiveTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.v2.cloud.standin.CloudStateAccess;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AmmfDataCollectionTest extends LiveTestBase {

    /**
     * Reads the whole report file from external storage as UTF-8.
     */
    private static String dumped() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "jsontext.txt");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void openingALiveStreamReportsThePhoneToTheCollectionServer() throws Exception {
        camera("xxxxS_00000000dd01", "Hall");
        openLive("Hall");
        waitFor(() -> !CloudStateAccess.dataCollections(cloud).isEmpty());
        JsonObject report = CloudStateAccess.dataCollections(cloud).get(0);
        JsonObject device = report.getAsJsonObject("deviceinfo");
        assertEquals(Build.MODEL, device.get("model").getAsString());
        assertEquals("Android", device.getAsJsonObject("OS").get("type").getAsString());
        assertTrue(device.getAsJsonObject("resolution").has("width"));
        // the same report is kept in the file
        assertEquals(report, new JsonParser().parse(dumped()).getAsJsonObject());
    }

    @Test
    public void itemsGoToTheirSectionByIdAndAFailedPostKeepsTheFile() throws Exception {
        AmmfDataCollection dc = new AmmfDataCollection();
        // The values set under the base id and the net-info type id must not appear in the file,
        // as checked below.
        dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_BASE, "ignored");
        dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_PROCESSOR_CORES, 4);
        dc.SetItems(AmmfDataCollection.DC_ID_APPINFO_APPNAME, "app");
        dc.SetItems(AmmfDataCollection.DC_ID_PLAYRECORD_NETINFOR_TYPE, "ignored");
        // The current URL is saved so it can be put back after the failing post.
        String was = System.getProperty("pelderex.collect.url");
        System.setProperty("pelderex.collect.url", cloud.getBaseUrl() + "/no/such/collector");
        try {
            // The post to a path the server does not have returns -1, and the file is left in
            // place.
            assertEquals(-1, dc.Post());
        } finally {
            System.setProperty("pelderex.collect.url", was);
        }
        JSONObject kept = new JSONObject(dumped());
        // The core count set as the number 4 is kept as the string "4".
        assertEquals("4", kept.getJSONObject("deviceinfo").getJSONObject("processor").getString("cores"));
        assertEquals("app", kept.getJSONObject("appinfo").getString("appname"));
        assertFalse(kept.toString().contains("ignored"));
        // With the URL put back, the same collector posts and returns 0.
        assertEquals(0, dc.Post());
    }
}
