/*
 * Checks the cloud-storage ring on the main screen's second tab by opening that tab with one
 * device whose plan is nearly used up, drawing the ring frame by frame on an off-screen canvas,
 * and reading the percentage label it drives.
 */
package com.arcsoft.privarex.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.pixplus.aws.R;
import com.v2.cloud.standin.CloudStateAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressViewTest extends MainScreenTestBase {

    @Test
    public void aiTabRingCountsUpToTheStorageLeftInItsWarningColour() throws Exception {
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        String dev = "xxxxS_00000000ee01";
        cloud.addDevice(USER, dev, "Porch");
        // The plan length is 36,000 seconds, which is 10 h, so the 32,400,000 ms clip below uses 9
        // of them.
        CloudStateAccess.setCloudPlan(cloud, dev, 1, "30 days", 30, 36_000);
        long now = System.currentTimeMillis();
        cloud.addClip(dev, now - 32_400_000L, now); // 9 h of 10 used: 10 % left
        NewMainActivity main = openMain().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        TextView left = main.findViewById(R.id.txtCloudTime);
        // The ring is only read once the storage text ends in "left", so the plan and clips have
        // reached the screen.
        waitFor(() -> left.getText().toString().endsWith("left"));

        CircleProgressView ring = main.findViewById(R.id.cloudProgressView);
        TextView percent = main.findViewById(R.id.txtPercent);
        // The view is given a 200 by 200 size before drawing, since it has no layout pass of its
        // own here.
        ring.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        assertEquals("0%", percent.getText().toString()); // the first frame: one step of 3 degrees
        // Ten per cent of 360 degrees is 36 degrees, which is 12 steps of 3. The 21 frames drawn
        // in all are enough to reach it.
        for (int frame = 0; frame < 20; frame++) {
            ring.draw(canvas);
        }
        assertEquals("10%", percent.getText().toString());
        assertEquals(0xFFFF4646, percent.getCurrentTextColor()); // under 11 %: red
    }
}
