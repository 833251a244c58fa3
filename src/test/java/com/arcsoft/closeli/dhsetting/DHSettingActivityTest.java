package com.arcsoft.closeli.dhsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.CloudTestBase;
import com.arcsoft.closeli.event.AppEvent;
import com.arcsoft.closeli.hybirdbridge.Signed;
import com.link.core.model.JsonResponse;
import com.pixplus.aws.R;
import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.devicecomponents.DeviceManager;
import com.h.a.session.NotificationHub;
import com.link.core.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DHSettingActivityTest extends CloudTestBase {

    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(AppEvent event) {
        events.add(event.getType());
    }

    private static String message(String activity, String value) {
        return "{\"action\":\"message\",\"params\":{\"activity\":\"" + activity + "\",\"value\":\"" + value + "\"}}";
    }

    /** The live page's settings button on a DH camera: page parameters, rename, SD card state and format. */
    @Test
    public void settingsPageRenamesAndFormats() throws Exception {
        cloud.addAccount("dh@x.com", "secret1");
        cloud.addDevice("dh@x.com", "xxxxS_dh0000000001", "Door");
        Signed.in(cloud, "dh@x.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DHSettingActivity.class)
                .putExtra(".src", "xxxxS_dh0000000001").putExtra(".CHANNEL_ID", "2").putExtra(".PARENT_MAC", "hub01");
        DHSettingActivity page = Robolectric.buildActivity(DHSettingActivity.class, intent).setup().get();
        BridgeWebView web = page.findViewById(R.id.bw_doorbell_setting);

        Signed.post(web, message("getPageParams", ""), "c1");
        String params = Signed.lastJs(web);
        assertTrue(params, params.contains("c1") && params.contains("channelNo\\\":\\\"2")
                && params.contains("parentDeviceId\\\":\\\"hub01") && params.contains("productKey\\\":\\\"pixplus-aws\\\""));

        Signed.post(web, message("title", "Porch"), "");
        assertEquals("Porch", DeviceManager.getInstance().findDevice(null, "xxxxS_dh0000000001").getName());

        Signed.post(web, message("sdCardStatus", ""), "");
        Signed.waitFor(() -> Signed.lastJs(web).contains("sdCardStatus"));
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("totalSize"));

        EventBus.getDefault().register(this);
        try {
            Signed.post(web, message("sdCardFormat", ""), "");
            assertEquals("[7]", events.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        ConnectionManager.getInstance().dispatch(NotificationHub.EventType.Setting,
                new JsonResponse("r1", 0, "", 0x56, 87), null);
        assertTrue(Signed.lastJs(web), Signed.lastJs(web).contains("sdCardFormat"));

        Signed.post(web, message("timeZone", "GMT+08:00"), "");
        assertEquals("GMT+08:00", DeviceManager.getInstance().findDevice(null, "xxxxS_dh0000000001").getTimeZone());

        List<String> deleted = new ArrayList<>();
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent.getStringExtra(".src"));
            }
        }, new IntentFilter(".DeleteCamera"));
        Signed.post(web, message("deleteDevice", "xxxxS_dh0000000001"), "");
        assertEquals("[xxxxS_dh0000000001]", deleted.toString());
        assertNull(DeviceManager.getInstance().findDevice(null, "xxxxS_dh0000000001"));
    }
}
