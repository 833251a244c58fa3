package com.arcsoft.closeli;

import static com.h.a.p2p.SessionRouterTest.login;
import static com.h.a.p2p.SessionRouterTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.cloud.standin.CloudStateAccess;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud APIs behind AdvertService as their callers use them: the gateway, advert and device
 * proxies hand each call to the API that owns it, and the cloud stand-in answers from its state.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertServiceTest extends CloudTestBase {
    /**
     * One camera id shared by the device, event, trial and follow seeds and by the calls that read
     * them back.
     */
    static final String CAM = "camrS_00aa11bb2400";

    /** Typed like the callers' callbacks: the result class is read from the subclass. */
    abstract static class Got<T> implements ResultCallback<T> {
        /**
         * Written on whichever thread runs the callback, so it is volatile; it is set before done,
         * so a reader that sees done as true also sees the value.
         */
        volatile T value;
        /**
         * Polled by await through waitUntil; it is volatile so the test thread sees the write made
         * by the callback thread.
         */
        volatile boolean done;

        @Override
        public void onResult(T result) {
            value = result;
            done = true;
        }

        /**
         * Fails the test if waitUntil reports false, and otherwise returns whatever onResult
         * stored, which may be null.
         */
        T await() throws InterruptedException {
            assertTrue(waitUntil(() -> done));
            return value;
        }
    }

    @Test
    public void gatewayAndAdvertProxiesReachTheirApis() throws Exception {
        cloud.addCountry("Freedonia", 999, "FD");
        cloud.setMallUrl("com.pixplus.aws", "https://mall.test/shop");
        cloud.setAppRelease("99.0.0", "https://apps.test/app.apk", 1, "newer");
        cloud.setSplashAd("Spring", "https://ads.test/a.png", "https://ads.test/go");
        AdvertService ads = AdvertService.getInstance();

        // The trailing {} makes an anonymous subclass, so the type argument stays in its generic
        // superclass where it can be read.
        Got<SupportMobileCountryResult> countries = new Got<SupportMobileCountryResult>() {};
        ads.getSupportMobileCountry(countries);
        assertEquals("Freedonia", countries.await().getCountryConf().get(0).getName());

        Got<GetBundleIdInfoResult> bundle = new Got<GetBundleIdInfoResult>() {};
        ads.queryBundleInfo("com.pixplus.aws", bundle);
        assertEquals("https://mall.test/shop", bundle.await().getMallUrl());
        Got<GetBundleIdInfoResult> unknown = new Got<GetBundleIdInfoResult>() {};
        ads.queryBundleInfo("com.nobody", unknown);
        // An unseeded bundle id still delivers a result object; only its code changes, here to
        // 404.
        assertEquals(404, unknown.await().getCode());

        Got<EsdCheckCompatibilityRet> update = new Got<EsdCheckCompatibilityRet>() {};
        // The app reports version 1.0.0 with one camera, and the answer carries the seeded release
        // 99.0.0.
        ads.checkCompatibility("1.0.0", new String[]{CAM}, update);
        assertEquals("99.0.0", update.await().getVersion());

        Got<GetBootStrapAdvertResult> splash = new Got<GetBootStrapAdvertResult>() {};
        ads.getBootStrapAdvert("", "com.pixplus.aws", new JSONObject(), splash);
        assertEquals("Spring", splash.await().getBootstrapPage().getName());
    }

    @Test
    public void deviceTrialStoreAndPushApisActForTheSignedInAccount() throws Exception {
        // These APIs act for the signed-in account, so login comes before any seeding that depends
        // on it.
        login("apis@example.com");
        cloud.addDevice("apis@example.com", CAM, "Desk");
        // One event that started 60 s ago and ended 50 s ago; it comes back as the missed count
        // "1", a string and not a number.
        cloud.addEvent(CAM, 1, System.currentTimeMillis() - 60000, System.currentTimeMillis() - 50000);
        // Marks the camera as allowed a trial, with "30 days" as the trial text.
        CloudStateAccess.setTrialAllowed(cloud, CAM, true, "30 days");
        AdvertService ads = AdvertService.getInstance();

        Got<GetMissedEventCountResult> missed = new Got<GetMissedEventCountResult>() {};
        ads.getMissedEventCount(CAM, missed);
        assertEquals("1", missed.await().getData0());

        Got<CheckTrialAllowResult> trial = new Got<CheckTrialAllowResult>() {};
        ads.checkTrialAllow(new String[]{CAM}, trial);
        // The failflag is compared as the string "0".
        assertEquals("0", trial.await().getFailflag());
        // Reads the field directly, because await above has already waited for the result.
        assertEquals(CAM, trial.value.getData().getDeviceList().get(0).getDeviceId());

        Got<UpnsRegisterResult> push = new Got<UpnsRegisterResult>() {};
        ads.registerDevice("push-token", 1, "35", "phone-1", "com.pixplus.aws", true, "Pixel", 1, "Android", null,
                "client", "3.1", "Pixel", "fcm", push);
        assertEquals(0, push.await().getCode());
        Got<UpnsRequestResult> subscribe = new Got<UpnsRequestResult>() {};
        ads.requestUpns("phone-1", 2, "com.pixplus.aws", true, subscribe);
        assertEquals(0, subscribe.await().getCode());

        Got<SMBAddFollowResult> follow = new Got<SMBAddFollowResult>() {};
        ads.addFollow(CAM, "store-1", follow);
        assertEquals(0, follow.await().getCode());
        assertTrue(cloud.getAccount("apis@example.com").followedCameras.contains(CAM));
        Got<SMBRequestResult> unfollow = new Got<SMBRequestResult>() {};
        ads.removeFollow(CAM, unfollow);
        assertEquals(0, unfollow.await().getCode());
        assertTrue(cloud.getAccount("apis@example.com").followedCameras.isEmpty());

        // after the store logout the session no longer acts
        Got<SMBRequestResult> logout = new Got<SMBRequestResult>() {};
        // Logs out of the store with the app's current token; afterwards the same addFollow as
        // before is refused with code 205 instead of 0.
        ads.smbLogout(AppContext.getInstance().getToken(), logout);
        assertEquals(0, logout.await().getCode());
        Got<SMBAddFollowResult> refused = new Got<SMBAddFollowResult>() {};
        ads.addFollow(CAM, "store-1", refused);
        assertEquals(205, refused.await().getCode());
    }
}
