/*
 * Tests the screens that sit between the record list and recording, using Robolectric. The first
 * is the web form: its JavaScript bridge stores the user's JSON together with device model, device
 * id and GPS fix. Next comes the agreement screen, whose button works only after its checkbox is
 * ticked. Last is the help animation, whose skip button opens recording unless a recording screen
 * is already alive. Each test builds an activity with setup(), clicks views and reads the next
 * started intent through started. The form test sets up permissions, device id and location fix
 * before posting, because the stored JSON is checked for them.
 */
package com.zalletia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.data.client.ecloud.record.R;
import com.zalletia.html.HtmlUtils;
import com.zalletia.html.UserActivity;
import com.zalletia.lbs.LBS;
import com.zalletia.record.AgreementActivity;
import com.zalletia.record.GifViewActivity;
import com.zalletia.record.RecordingActivity;
import com.zalletia.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form, agreement and help animation: the screens between the record list and recording. */
public class FormTest extends AppTestBase {

    @Test
    public void formPostStoresContentWithDeviceDataAndOpensAgreement() throws Exception {
        // Task 12 must be downloaded first, since the form page is read from its config directory.
        downloadTask("12", "1");
        Application app = RuntimeEnvironment.getApplication();
        // The granted permissions, the fake device id and the enabled GPS provider supply the
        // device data the stored JSON is later checked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000003");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LBS.getInstance().locating(); // as LoadingActivity does at start
        // Location updates are started above before this fix is simulated, and idling the main
        // looper delivers it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.5);
        here.setLatitude(39.75);
        // Longitude 116.5 and latitude 39.75 come back in the gps field as "116.5,39.75":
        // longitude first, comma separated, with no space.
        shadowOf(lm).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        UserActivity form = Robolectric.buildActivity(UserActivity.class).setup().get();
        WebView web = (WebView) form.findViewById(R.id.webView1);
        File html = new File(configDir(12), "form.html");
        assertTrue(html.exists());
        // The WebView loads form.html straight from the downloaded task's config directory, as a
        // file URL.
        assertEquals("file://" + html.getPath(), shadowOf(web).getLastLoadedUrl());

        ((HtmlUtils) shadowOf(web).getJavascriptInterface("zkt")).post("{\"name\":\"张三\",\"sex\":1}");
        // post stores the JSON under index 0; the form's own keys are kept, and version,
        // MobileType, imei and gps are added beside them.
        JSONObject stored = new JSONObject(SharedPreferencesUtils.getHtml5Content(app, 0));
        assertEquals("张三", stored.getString("name"));
        assertEquals(1, stored.getInt("sex"));
        assertEquals("1.0", stored.getString("version"));
        assertEquals(Build.MODEL, stored.getString("MobileType"));
        assertEquals("860000000000003", stored.getString("imei"));
        assertEquals("116.5,39.75", stored.getString("gps"));
        // A successful post starts the agreement screen and finishes the form.
        assertEquals(AgreementActivity.class.getName(), started(form));
        assertTrue(form.isFinishing());
    }

    @Test
    public void agreementNeedsCheckboxThenOpensAnimationAndCancelCloses() {
        AgreementActivity screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // The agree button starts disabled, and only the checkbox click enables it.
        assertFalse(screen.findViewById(R.id.agreement_btn).isEnabled());
        ((CheckBox) screen.findViewById(R.id.agreement_checkBox)).performClick();
        assertTrue(screen.findViewById(R.id.agreement_btn).isEnabled());
        screen.findViewById(R.id.agreement_btn).performClick();
        assertEquals(GifViewActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());

        // A fresh screen is built because the first one has finished; cancel finishes it without
        // starting anything.
        AgreementActivity other = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        other.findViewById(R.id.agreement_cancel_btn).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void skipOpensRecordingUnlessOneIsOpen() throws Exception {
        downloadTask("12", "1");
        GifViewActivity help = Robolectric.buildActivity(GifViewActivity.class).setup().get();
        help.findViewById(R.id.gif_skip_btn).performClick();
        assertEquals(RecordingActivity.class.getName(), started(help));
        assertTrue(help.isFinishing());

        // While this RecordingActivity is alive, skip only finishes the help screen and starts
        // nothing; the controller is destroyed at the end so the screen does not stay open.
        ActivityController<RecordingActivity> recording = Robolectric.buildActivity(RecordingActivity.class).setup();
        GifViewActivity again = Robolectric.buildActivity(GifViewActivity.class).setup().get();
        again.findViewById(R.id.gif_skip_btn).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
        recording.destroy();
    }

    static String started(Activity screen) {
        // Pops the next started intent from the shadow's queue, so a second call sees the
        // following start; throws NullPointerException if nothing was started.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }
}
