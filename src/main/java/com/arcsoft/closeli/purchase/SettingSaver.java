/*
 * Turns a numeric setting id and a value into a cloud profile request and saves it through
 * AdvertService. buildSettingRequest maps each id to a "profile/general/..." path and a request
 * bean filled from the value, returning both in a two-element array. sendSetting sends them with
 * the connect policy read from the app context. isSaved reports whether an id has a path. Listed
 * ids without a path, and unknown ids, give a null path and a null request; unknown ids are also
 * logged.
 */
package com.arcsoft.closeli.purchase;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.peer.sdk.policy.ConnectPolicy;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.settings.bean.AcoustoOptic;
import com.v2.settings.bean.AlarmBuzz;
import com.v2.settings.bean.AntiFlicker;
import com.v2.settings.bean.AutoTracking;
import com.v2.settings.bean.BellRing;
import com.v2.settings.bean.CameraFocus;
import com.v2.settings.bean.CameraImageRotate;
import com.v2.settings.bean.CloudRecord;
import com.v2.settings.bean.EmailNotification;
import com.v2.settings.bean.FaceDetection;
import com.v2.settings.bean.FisheyeInstallPos;
import com.v2.settings.bean.HDVideo;
import com.v2.settings.bean.LightControl;
import com.v2.settings.bean.LightIntensity;
import com.v2.settings.bean.MotionDetection;
import com.v2.settings.bean.MotionSensitivity;
import com.v2.settings.bean.NightVision;
import com.v2.settings.bean.NotificationInterval;
import com.v2.settings.bean.OpticalZoom;
import com.v2.settings.bean.PeopleDetectionNotify;
import com.v2.settings.bean.PhoneNotification;
import com.v2.settings.bean.RecordTime;
import com.v2.settings.bean.SoundDetection;
import com.v2.settings.bean.SoundSensitivity;
import com.v2.settings.bean.Status;
import com.v2.settings.bean.StatusLight;
import com.v2.settings.bean.TimeZone;
import com.v2.settings.bean.Title;
import com.v2.settings.bean.VideoQuality;
import com.v2.settings.bean.VolumeMute;

public class SettingSaver {
    public static void sendSetting(String deviceId, int channelNo, int settingId, Object value, ResultCallback<EsdRequestResult> callback) {
        // Channel 0 is sent as -1; any other channel number is passed through unchanged, e.g. 2
        // stays 2.
        if (channelNo == 0) {
            channelNo = -1;
        }
        // For ids without a mapping, path and request are both null here and are still passed to
        // saveSetting.
        Object[] temp = buildSettingRequest(settingId, value);
        String path = (String) temp[0];
        Object request = temp[1];
        // The connect policy is read fresh on each call, so a policy change applies to the next
        // save.
        int myPolicy = ConnectPolicy.getPolicy(IPCamApplication.getAppContext());
        AdvertService.getInstance().saveSetting(deviceId, myPolicy, channelNo, path, request, callback);
    }

    /** Whether the cloud keeps the setting: it has a profile path for it. */
    public static boolean isSaved(int settingId, Object value) {
        return buildSettingRequest(settingId, value)[0] != null;
    }

    /**
     * The value must have the type its id expects: Boolean for the on/off ids, Integer for the
     * numeric ones, String where cast. A wrong type throws ClassCastException, and a null where a
     * Boolean or int is unboxed throws NullPointerException. For example, settingId 2 with "On"
     * throws rather than saving, and isSaved throws the same way.
     */
    private static Object[] buildSettingRequest(final int settingId, Object renderVO) {
        String path = null;
        Object request = null;
        switch (settingId) {
            case 1:
                path = "profile/general/title";
                request = new Title();
                ((Title) request).setValue((String) renderVO);
                break;
            case 2:
                path = "profile/general/motionDetection";
                request = new MotionDetection();
                ((MotionDetection) request).setValue(((Boolean) renderVO).booleanValue() ? "On" : "Off");
                break;
            // settings without a request body, nothing is sent for these
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 20:
            case 22:
            case 24:
            case 25:
            case 27:
            case 31:
            case 32:
            case 33:
            case 34:
                // These ids leave both path and request null, so isSaved returns false for them.
                break;
            case 15:
                path = "profile/general/motionSensitivity";
                request = new MotionSensitivity();
                ((MotionSensitivity) request).setValue((Integer) renderVO);
                break;
            case 17:
                // Sets a path but no request, so isSaved returns true while a null body would be
                // sent.
                path = "profile/general/wifiNetWork";
                break;
            case 18:
                path = "profile/general/timeZone";
                request = new TimeZone();
                ((TimeZone) request).setValue((String) renderVO);
                break;
            case 19:
                path = "profile/general/statusLight";
                request = new StatusLight();
                ((StatusLight) request).setValue(((Boolean) renderVO).booleanValue() ? "On" : "Off");
                break;
            case 21:
                path = "profile/general/nightVision";
                request = new NightVision();
                ((NightVision) request).setValue((String) renderVO);
                break;
            case 23:
                path = "profile/general/cameraImageRotate";
                request = new CameraImageRotate();
                ((CameraImageRotate) request).setValue(((Integer) renderVO).intValue());
                break;
            case 28:
                path = "profile/general/soundDetection";
                request = new SoundDetection();
                ((SoundDetection) request).setValue(((Boolean) renderVO).booleanValue() ? "On" : "Off");
                break;
            case 29:
                path = "profile/general/soundSensitivity";
                request = new SoundSensitivity();
                ((SoundSensitivity) request).setValue((Integer) renderVO);
                break;
            case 30:
                path = "profile/general/HDVideo";
                request = new HDVideo();
                ((HDVideo) request).setValue(((Integer) renderVO).intValue() == 0 ? "Off" : "On");
                break;
            case 36:
                path = "profile/general/antiFlicker";
                request = new AntiFlicker();
                ((AntiFlicker) request).setValue(Integer.parseInt(String.valueOf(renderVO)));
                break;
            case 37:
                path = "profile/general/volumeMute";
                request = new VolumeMute();
                ((VolumeMute) request).setValue((String) renderVO);
                break;
            case 38:
                path = "profile/general/lightIntensity";
                request = new LightIntensity();
                ((LightIntensity) request).setValue((Integer) renderVO);
                break;
            case 39:
                path = "profile/general/recordTime";
                request = new RecordTime();
                ((RecordTime) request).setValue((Integer) renderVO);
                break;
            case 40:
                path = "profile/general/bellRing";
                request = new BellRing();
                ((BellRing) request).setValue((String) renderVO);
                break;
            case 57:
                path = "profile/general/videoQuality";
                request = new VideoQuality();
                ((VideoQuality) request).setValue(String.valueOf(renderVO));
                break;
            case 64:
                path = "profile/general/cloudRecord";
                request = new CloudRecord();
                ((CloudRecord) request).setValue("On".equalsIgnoreCase(String.valueOf(renderVO)) ? "On" : "Off");
                break;
            case 66:
                path = "profile/general/faceDetection";
                request = new FaceDetection();
                ((FaceDetection) request).setValue(((Boolean) renderVO).booleanValue() ? "On" : "Off");
                break;
            case 67:
                path = "profile/general/notificationInterval";
                request = new NotificationInterval();
                ((NotificationInterval) request).setValue(((Integer) renderVO).intValue());
                break;
            case 68:
                path = "profile/general/magicZoom";
                // The caller's value is sent as the request body itself, with no bean or
                // conversion; ids 96 and 97 work the same way.
                request = renderVO;
                break;
            case 89:
                path = "profile/general/alarmBuzz";
                request = new AlarmBuzz();
                ((AlarmBuzz) request).setStatus((String) renderVO);
                ((AlarmBuzz) request).setBuzzTime(30);
                break;
            case 96:
                path = "profile/general/deviceLensPTZ";
                request = renderVO;
                break;
            case 97:
                path = "profile/general/sdCard";
                request = renderVO;
                break;
            case 98:
                path = "profile/general/opticalZoom";
                request = new OpticalZoom();
                ((OpticalZoom) request).setValue((Integer) renderVO);
                break;
            case 99:
                path = "profile/general/light";
                request = new LightControl();
                ((LightControl) request).setValue(String.valueOf(renderVO));
                break;
            case 100:
                path = "profile/general/acoustoOptic";
                request = new AcoustoOptic();
                ((AcoustoOptic) request).setValue(String.valueOf(renderVO));
                break;
            case 101:
                path = "profile/general/autoTracking";
                request = new AutoTracking();
                ((AutoTracking) request).setValue((String) renderVO);
                break;
            case 102:
                path = "profile/general/peopleDetectionNotify";
                request = new PeopleDetectionNotify();
                ((PeopleDetectionNotify) request).setValue((String) renderVO);
                break;
            case 166:
                path = "profile/general/cameraFocus";
                request = new CameraFocus();
                ((CameraFocus) request).setValue((Integer) renderVO);
                break;
            case 167:
                path = "profile/general/fisheyeInstallPos";
                request = new FisheyeInstallPos();
                ((FisheyeInstallPos) request).setValue((Integer) renderVO);
                break;
            case 1815:
                path = "profile/general/status";
                request = new Status();
                ((Status) request).setValue(String.valueOf(renderVO));
                break;
            // Negative ids are valid keys here alongside the positive ones.
            case -4095:
                path = "profile/general/phoneNotification";
                request = new PhoneNotification();
                ((PhoneNotification) request).setValue((String) renderVO);
                break;
            case -4094:
                path = "profile/general/emailNotification";
                request = new EmailNotification();
                ((EmailNotification) request).setValue(((Boolean) renderVO).booleanValue() ? "On" : "Off");
                break;
            default:
                // Unknown ids are only logged; they return nulls like the listed ids without a
                // body.
                Logger.info("SaveSettingTask", String.format("Have not parse params for request: %s", new Object[]{Integer.valueOf(settingId)}));
                break;
        }
        // Callers read the path at index 0 and the request at index 1.
        return new Object[]{path, request};
    }
}
