/*
 * Drives HitLog end to end under Robolectric against a MockWebServer. Each test queues replies,
 * calls HitLog's static methods, then decodes each form body to check the JSON array that was
 * sent. setUp makes RxJava's io scheduler run work at once, so every upload and any cache write
 * have finished when the HitLog call returns, and requests arrive in call order. Fixed manifest
 * metadata, a fixed ANDROID_ID and an emptied cache file give every test the same inputs, and each
 * test starts from a fresh init.
 */
package com.bravero.common.hitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.bravero.common.hitlog.model.LocationEntity;
import com.bravero.common.hitlog.utils.SystemInfoUtil;

import java.io.File;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class HitLogTest {
    private MockWebServer server = new MockWebServer();
    private Application app;
    private Bundle metaData;

    @Before
    public void setUp() throws Exception {
        // Without this hook, uploads would run on a background thread, and the request counts and
        // cache-file checks made right after a post could race.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        app = RuntimeEnvironment.getApplication();
        metaData = new Bundle();
        metaData.putString("com.bravero.common.hitlog.ClientId", "demo-client");
        // SystemInfoUtil.isDebugMode reads this as false, and getBuildNumber returns "42", which
        // logs carry as debug_version.
        metaData.putString("DEBUG_MODE", "disabled");
        metaData.putString("BUILD_NUM", "42");
        // The shadow's package info is edited in place and keeps this Bundle, so later puts such
        // as DC_CHANNEL in manifestValues are seen without running setUp again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // Comes back in logs as dev_id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // A cache left over from an earlier test would be prepended to this test's first upload.
        new File(Constants.APP_ROOT_PATH, Constants.LOG_FILE_NAME).delete();
        server.start();
        HitLog.init(app, server.url("/log").toString(), true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Drops the immediate-scheduler hook so it cannot leak into other test classes.
        RxJavaHooks.reset();
    }

    /**
     * takeRequest blocks until a request arrives, so a test waiting for an upload that never
     * happens hangs rather than fails. The body is form encoded, and substring(8) drops the eight
     * characters of "content=", so content=%5B%22one%22%5D decodes to ["one"].
     */
    private JSONArray received() throws Exception {
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.startsWith("content="));
        return new JSONArray(URLDecoder.decode(body.substring(8), "UTF-8"));
    }

    /**
     * Expects exactly one element, which means no cached log was prepended, and that element is
     * itself JSON text that gets parsed as an object.
     */
    private JSONObject receivedLog() throws Exception {
        JSONArray logs = received();
        assertEquals(1, logs.length());
        return new JSONObject(logs.getString(0));
    }

    /**
     * MockWebServer serves queued replies in order, one per request, and a nonzero errno makes
     * HitLog treat the upload as refused.
     */
    private void reply(int errno) {
        server.enqueue(new MockResponse().setBody("{\"errno\":" + errno + "}"));
    }

    @Test
    public void initWithBuilderUsesItsTagForDebugLogs() throws Exception {
        HitLog.init(app, server.url("/log/").toString(), true, HitLog.getBuilder().tag("AppLog"));
        reply(0);
        HitLog.postLog("{\"a\":1}");
        // The path check shows that the URL passed to init is used as given, and the debug line
        // under the builder's tag carries the BaseEntity text.
        assertEquals("/log/", server.takeRequest().getPath());
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.contains("errno=0")));

        // With no meta-data at all, a freshly built builder falls back to the package name for
        // clientId.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        HitLogBuilder builder = ReflectionHelpers.callConstructor(HitLogBuilder.class);
        assertEquals(app.getPackageName(), builder.clientId);
    }

    @Test
    public void postLogSendsContentArrayAndNothingWhenEmptyOrDisabled() throws Exception {
        reply(0);
        HitLog.postLog("{\"a\":1}");
        // A single log goes out as a one-element array that holds it as a string, not as a nested
        // object.
        assertEquals("[\"{\\\"a\\\":1}\"]", received().toString());
        // Neither an empty log nor one posted while disabled reaches the server or the cache file,
        // as the count and file checks below show.
        HitLog.postLog("");
        HitLog.setBuilder(HitLog.getBuilder().isEnable(false));
        try {
            HitLog.postLog("{\"b\":2}");
        } finally {
            // Restored in finally because the builder is shared static state, so a failure here
            // would otherwise leave HitLog disabled for later tests.
            HitLog.getBuilder().isEnable(true);
        }
        assertEquals(1, server.getRequestCount());
        assertFalse(new File(Constants.APP_ROOT_PATH, Constants.LOG_FILE_NAME).exists());
    }

    @Test
    public void refusedOrFailedUploadsAreSentAgainWithTheNextLog() throws Exception {
        // errno 1 makes the first upload count as refused, so "one" is kept.
        reply(1);
        HitLog.postLog("one");
        assertEquals("[\"one\"]", received().toString());
        // With the server down, "two" fails on the connection and is kept too.
        server.shutdown();
        HitLog.postLog("two");

        // Reassigning the field lets tearDown shut down the new server.
        server = new MockWebServer();
        server.start();
        HitLog.init(app, server.url("/log").toString(), false);
        reply(0);
        reply(0);
        HitLog.postLog("three");
        HitLog.postLog("four");
        // The cached logs go out first, in order, ahead of the new log. The next upload carries
        // "four" alone, so a successful upload empties the cache.
        assertEquals("[\"one\",\"two\",\"three\"]", received().toString());
        assertEquals("[\"four\"]", received().toString());
    }

    @Test
    public void commonClickAddsCommonFieldsToCallerFields() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getActiveNetworkInfo();
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE"); // Robolectric leaves the name out
        reply(0);
        // One reply for each commonClick call below.
        reply(0);
        HitLog.commonClick("click", new JSONObject().put("btn", "ok"));
        JSONObject log = receivedLog();
        assertEquals("click", log.getString("action"));
        assertEquals("ok", log.getString("btn"));
        assertEquals("demo-client", log.getString("client_id"));
        assertEquals("dev-1", log.getString("dev_id"));
        assertEquals("Android", log.getString("os_type"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), log.getString("os_ver"));
        assertEquals("42", log.getString("debug_version"));
        assertEquals("MOBILE", log.getString("net"));
        // These vary by run and device, so only their presence is checked.
        assertTrue(log.has("ts") && log.has("version") && log.has("ip"));

        // Fields from the JSON text in the first argument are merged in, and the caller's object
        // wins on a clash, so btn is "new", not "old".
        HitLog.commonClick("{\"page\":\"home\",\"btn\":\"old\"}", "click", new JSONObject().put("btn", "new"));
        log = receivedLog();
        assertEquals("home", log.getString("page"));
        assertEquals("new", log.getString("btn"));
    }

    @Test
    public void appStartAndEndSendLocationAndEncryptedGps() throws Exception {
        LocationEntity location = new LocationEntity();
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setProvince("Beijing");
        location.setCity("Beijing");
        location.setDistrict("Dongcheng");
        location.setStreet("Wangfujing");
        location.setAddrStr("No. 1");
        // The location is taken from the builder, so it must be set before appStart.
        HitLog.setBuilder(HitLog.getBuilder().setLocationEntity(location));
        reply(0);
        reply(0);
        HitLog.appStart();
        JSONObject log = receivedLog();
        assertEquals("app_act", log.getString("action"));
        assertEquals("0", log.getString("app_action"));
        // Longitude comes first in pos.
        assertEquals("116.4,39.9", log.getString("pos"));
        assertEquals("Dongcheng", log.getString("district"));
        assertEquals("No. 1", log.getString("address"));
        // Decrypts gps the way it was made: the key text is run through toUnicode and its bytes
        // are used as the 3DES key, and the ciphertext is standard Base64.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(HitLog.toUnicode("PLACEHOLDER_3DES_KEY_24B").getBytes(), "DESede"));
        // The plain text is latitude_longitude, then province, city, district, street and addrStr,
        // all separated by commas.
        assertEquals("39.9_116.4,Beijing,Beijing,Dongcheng,Wangfujing,No. 1",
                new String(cipher.doFinal(Base64.decode(log.getString("gps"), Base64.DEFAULT)), "UTF-8"));

        // appEnd sends app_action "1" where appStart sent "0", and it sends its argument as
        // duration, as a string.
        HitLog.appEnd(5000);
        log = receivedLog();
        assertEquals("1", log.getString("app_action"));
        assertEquals("5000", log.getString("duration"));
    }

    @Test
    public void deviceInfoSendsDeviceScreenAndAppListDigest() throws Exception {
        reply(0);
        HitLog.deviceInfo();
        JSONObject log = receivedLog();
        assertEquals("app_device", log.getString("action"));
        assertEquals(Build.MODEL, log.getString("device"));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // screen is width,height in pixels, taken from the app's display metrics.
        assertEquals(metrics.widthPixels + "," + metrics.heightPixels, log.getString("screen"));
        // The digest is rebuilt the same way: TreeSet sorts the package names and drops
        // duplicates, and its toString gives text in the form "[a, b]". The MD5 of that text is
        // written as lower-case hex, two digits per byte.
        TreeSet<String> names = new TreeSet<>();
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(names.toString().getBytes("UTF-8"))) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), log.getString("applist_md5"));
    }

    @Test
    public void manifestValues() {
        // DEBUG_MODE "disabled" reads as false, and a missing DC_CHANNEL gives "UNKNOWN".
        assertFalse(SystemInfoUtil.isDebugMode());
        assertEquals("42", SystemInfoUtil.getBuildNumber());
        assertEquals("UNKNOWN", SystemInfoUtil.getDCChannel());
        // A value put after init is returned at once, so the channel is read from the manifest on
        // each call.
        metaData.putString("DC_CHANNEL", "store");
        assertEquals("store", SystemInfoUtil.getDCChannel());
    }

    @Test
    public void toUnicodeEscapesCharactersAbove128() {
        // ASCII characters stay as they are, and 中 (U+4E2D) becomes a backslash-u escape in
        // lower-case hex.
        assertEquals("a\\u4e2d1", HitLog.toUnicode("a中1"));
    }
}
