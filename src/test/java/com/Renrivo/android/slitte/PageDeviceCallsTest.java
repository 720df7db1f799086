package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The page calls of the NFC, location, Bluetooth, payment, network, device and audio factories,
 * sent by a page of the running app (a tapp page, or the site view where the answer comes by the
 * event bus), with the answer that the page gets once the device, the user or the server did
 * their part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PageDeviceCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the test's server was sent ("path body", then the Authorization header if one came); it answers {"stored":true}. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + (authorization != null ? " " + authorization : ""));
            byte[] body = "{\"stored\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void finish() {
        StartApp.finishAll();
        server.stop(0);
    }

    @Test
    public void sitePageGetsTheCardsThatTheActivityReadsItsUploadAndItsRadio() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        WebView page = StartApp.openSiteView(activity);

        // NFC: a MIFARE Ultralight card reaches the page (its person id first, then its RFID)
        call(page, "{\"action\":\"NFCCall\",\"value\":{\"callback\":\"person\",\"personId\":true}}");
        call(page, "{\"action\":\"NFCCall\",\"value\":{\"callback\":\"rfid\"}}");
        readCard(activity);
        assertEquals("javascript:rfid({\"retVal\":\"04A1B2C3\"});", awaitScript(page, "rfid"));
        // card recognition: the check service is started with the page's interval and vibrate flag
        call(page, "{\"action\":\"NFCRecognitionCall\",\"value\":{\"callback\":\"card\",\"interval\":300,\"vibrate\":true}}");
        readCard(activity);
        Intent check = StartApp.startedService(NFCRecognitionCheckService.class);
        assertEquals(300L, check.getBundleExtra("INTENT_EXTRA_INTERVAL").getLong("interval"));
        assertTrue(check.getBundleExtra("INTENT_EXTRA_VIBRATE").getBoolean("vibrate"));

        // Network: the chosen file is uploaded to the page's server, which answers the page; the
        // logged-in user's token stays with the app's own servers
        StartApp.logIn();
        call(page, "{\"action\":\"FileChooserCall\",\"value\":{\"callback\":\"uploaded\",\"uploadServerUrl\":\"" + address() + "/upload\"}}");
        File file = new File(app.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        returnResult(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("javascript:uploaded({\"retVal\":\"{\\\"stored\\\":true}\"});", awaitScript(page, "uploaded"));
        String upload = received.poll(5, TimeUnit.SECONDS);
        assertTrue(upload, upload.startsWith("/upload ") && upload.contains("filename=\"note.txt\"") && upload.contains("hello"));
        assertFalse(upload, upload.contains("Bearer"));

        // Audio: the page's stream plays as the app's radio, and the page hears its states
        String stream = address() + "/radio.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 100));
        call(page, "{\"action\":\"AudioStreamCall\",\"value\":{\"callback\":\"radio\",\"streamUrl\":\"" + stream + "\"}}");
        assertEquals(stream, Preferences.getPreference(app, Globals.PREF_PLAYBACK_CONTROL_STREAMURL, null));
        StartApp.runStartedService(AudioStreamService.class);
        assertEquals("javascript:radio({\"retVal\":{\"streamUrl\":\"" + stream + "\",\"status\":1}});", lastScript(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("javascript:radio({\"retVal\":{\"streamUrl\":\"" + stream + "\",\"status\":2}});", lastScript(page));

        // Media: the page asking for camera and microphone gets the camera once the user allows it to the app
        List<String> answer = new ArrayList<>();
        PermissionRequest media = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(address()); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { answer.addAll(Arrays.asList(resources)); }
            public void deny() { answer.add("denied"); }
        };
        shadowOf(page).getWebChromeClient().onPermissionRequest(media);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), answer);
    }

    @Test
    public void tappPageGetsLocationsSpeechAndPaymentAndTracksInTheBackground() throws Exception {
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        WebView page = StartApp.tappPage(activity, 100);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // GeoLocation: each new location of the device reaches the page
        call(page, "{\"action\":\"LiveGeoLocationCall\",\"value\":{\"callback\":\"located\"}}");
        shadowOf(locations).simulateLocation(location(51.5, 7.25));
        assertEquals("javascript:located({\"retVal\":{\"latitude\":51.5,\"longitude\":7.25,\"speed\":3.0}});", lastScript(page));
        // background tracking: kept for the next start, and each fix is posted to its address
        call(page, "{\"action\":\"LocationTrackingCall\",\"value\":{\"interval\":1000,\"trackingType\":0,\"postUrl\":\"" + address() + "/track\"}}");
        assertTrue(Preferences.getPreference(app, Globals.PREF_LOCATION_TRACKING_SETTINGS, "").contains("\"postUrl\":\"" + address() + "/track\""));
        ServiceController<LocationTrackingService> tracking = StartApp.runStartedService(LocationTrackingService.class);
        shadowOf(locations).simulateLocation(location(52.0, 8.0));
        ShadowLooper.idleMainLooper();
        String fix = received.poll(5, TimeUnit.SECONDS);
        assertTrue(fix, fix.startsWith("/track {\"latitude\":52.0,\"longitude\":8.0,"));
        call(page, "{\"action\":\"LocationTrackingCall\",\"value\":{\"enable\":false}}");
        assertEquals(LocationTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Preferences.exists(app, Globals.PREF_LOCATION_TRACKING_SETTINGS));
        tracking.destroy();
        // a post address that is not a full one: the fix isn't posted, the tracking runs on
        call(page, "{\"action\":\"LocationTrackingCall\",\"value\":{\"interval\":1000,\"trackingType\":0,\"postUrl\":\"/track\"}}");
        tracking = StartApp.runStartedService(LocationTrackingService.class);
        shadowOf(locations).simulateLocation(location(52.5, 8.5));
        ShadowLooper.idleMainLooper();
        assertTrue(LocationTrackingService.isRunning());
        tracking.destroy();

        // Device: speech input answers with what was recognised
        call(page, "{\"action\":\"SpeechToTextCall\",\"value\":{\"callback\":\"spoken\"}}");
        returnResult(activity, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("open the door"))));
        assertEquals("javascript:spoken({\"retVal\":[\"open the door\"]});", lastScript(page));

        // Payment: Google Pay (the wallet stand-in) takes no payment
        assertEquals("javascript:paid({\"retVal\":{\"paid\":false}});",
                call(page, "{\"action\":\"GooglePayCall\",\"value\":{\"callback\":\"paid\",\"request\":{\"apiVersion\":2}}}"));
        assertEquals("javascript:chaynsCallError({\"action\":\"GooglePayCall\",\"code\":3,\"message\":\"required field missing: request\"});",
                call(page, "{\"action\":\"GooglePayCall\",\"value\":{\"callback\":\"paid\"}}"));
    }

    @Test
    public void bleServerWithSetupKeyAdvertisesAndSetsUpTheWifiOfTheDeviceThatConnects() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SlitteActivity activity = (SlitteActivity) StartApp.launch();
        WebView page = StartApp.tappPage(activity, 100);
        BleServerService bleServer = Robolectric.buildService(BleServerService.class).create().get();
        bindable(activity, BleServerService.class, bleServer.onBind(null));
        bindable(activity, AutostartBleServerService.class, Robolectric.buildService(AutostartBleServerService.class).create().get().onBind(null));

        // the key's service is advertised and searched for; the page hears that it is scanning
        assertEquals("javascript:server({\"retVal\":{\"bleStatus\":0}});",
                call(page, "{\"action\":\"BleServerCall\",\"value\":{\"callback\":\"server\",\"enable\":true,\"setupKey\":\"ABC123\"}}"));
        UUID service = UUID.fromString(SlitteApp.bleServiceUuid());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertEquals(service, shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids().get(0).getUuid());

        // the device connects to the server's GATT service
        Field gattField = BleServerService.class.getDeclaredField("m_gattServer");
        gattField.setAccessible(true);
        BluetoothGattServer gatt = (BluetoothGattServer) gattField.get(bleServer);
        BluetoothGattCharacteristic characteristic = gatt.getService(service).getCharacteristics().get(0);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(gatt).notifyConnection(device);
        assertEquals("javascript:server({\"retVal\":{\"bleStatus\":1}});", lastScript(page));

        // Wi-Fi scan: the command reaches the device once it has paired with the phone, its answer the page
        String scan = "{\"action\":\"BleWifiScanCall\",\"value\":{\"callback\":\"networks\",\"id\":\"00:11:22:33:44:55\"}}";
        call(page, scan);
        assertNull(characteristic.getValue());
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        call(page, scan);
        assertEquals("\u0001{}", new String(characteristic.getValue(), StandardCharsets.UTF_8));
        shadowOf(gatt).notifyOnCharacteristicWriteRequest(device, 1, characteristic, false, true, 0, "\u0002[{\"ssid\":\"home\"}]".getBytes(StandardCharsets.UTF_8));
        assertEquals("javascript:networks({\"retVal\":[{\"ssid\":\"home\"}]});", lastScript(page));

        // Wi-Fi connect
        call(page, "{\"action\":\"BleConnectWifiCall\",\"value\":{\"callback\":\"joined\",\"ssid\":\"home\",\"password\":\"secret\"}}");
        assertEquals("\u0002{\"ssid\":\"home\",\"password\":\"secret\",\"type\":0,\"ip\":null,\"gateway\":null,\"dns\":null}", new String(characteristic.getValue(), StandardCharsets.UTF_8));
        shadowOf(gatt).notifyOnCharacteristicWriteRequest(device, 2, characteristic, false, true, 0, "\u0003{\"connected\":true}".getBytes(StandardCharsets.UTF_8));
        assertEquals("javascript:joined({\"retVal\":{\"connected\":true}});", lastScript(page));

        // BLE scan: each device found nearby reaches the page
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{5, 9, 'L', 'a', 'm', 'p'}), -60, 0));
        assertEquals("javascript:found({\"retVal\":{\"name\":\"Lamp\",\"macAddress\":\"00:11:22:33:44:55\",\"connected\":false,\"keepAlive\":false}});",
                call(page, "{\"action\":\"BleScanCall\",\"value\":{\"callback\":\"found\"}}"));
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the page's call as the page does (its JS object); returns the last script the page got. */
    private static String call(WebView page, String json) {
        StartApp.bridge(page).jsonCall(json);
        return lastScript(page);
    }

    private static String lastScript(WebView page) {
        ShadowLooper.idleMainLooper();
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Waits (up to 5 s; the activity reads cards and uploads on background threads, the clock runs on) for a script that calls the function. */
    private static String awaitScript(WebView page, String function) throws InterruptedException {
        for (int i = 0; i < 250 && !lastScript(page).startsWith("javascript:" + function + "("); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return lastScript(page);
    }

    /** The system hands a MIFARE Ultralight card to the activity, which reads NFC in the foreground. */
    private static void readCard(SlitteActivity activity) {
        byte[] id = {(byte) 0xC3, (byte) 0xB2, (byte) 0xA1, 0x04};
        Tag tag = Tag.createMockTag(id, new int[]{TagTechnology.MIFARE_ULTRALIGHT}, new Bundle[]{new Bundle()}, 0);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
        StartApp.controllerOf(activity).pause().newIntent(intent).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The activity that the app started for a result ends with this result. */
    private static void returnResult(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    /** The system binds the activity to this service's binder. */
    private static void bindable(Activity activity, Class<?> service, IBinder binder) {
        ComponentName name = new ComponentName(activity, service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, service), name, binder);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(3f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
