/*
 * Drives the portrait flow end to end: UploadPhoto starts a gallery pick or a camera capture, and
 * the test answers it with a JPEG it writes. The activity then crops, compresses, saves and
 * uploads the image, reporting Success or Failure to the engine. A loopback HttpServer set as the
 * JVM http proxy receives the upload and records its request line and body in uploads. Permissions
 * are granted up front in most tests and withheld in the last one to reach the request path.
 */
package com.renritix.star;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The player portrait: pick or take, crop, compress and upload. The upload address's host is reached through
 * the JVM's http proxy settings, pointed at a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitTest {
    /**
     * Prefix of the engine event; the remaining text ends in Success or Failure.
     */
    private static final String PHOTO = "cc.find('Canvas').getComponent('main').node.dispatchEvent( new cc.Event.EventCustom('AndroidPhoto";
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Parallel to PERMISSIONS: one granted result per permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    private final List<String> uploads = new ArrayList<>();
    private HttpServer server;

    private void serveUploadsThroughProxy() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is decoded as ISO-8859-1 so every byte of the multipart JPEG maps to one
            // char and the text parts stay searchable.
            uploads.add(exchange.getRequestURI() + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // Length -1 answers 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        proxyTo(server.getAddress().getPort());
    }

    /**
     * Plain http connections made through the JDK's URL classes then go to this loopback port,
     * which receives the absolute upload URL as its request URI.
     */
    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void tearDown() {
        // Cleared after each test so later tests do not send traffic to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    private static AppActivity launchWithPermissions() {
        AppActivity activity = AppHost.launch().get();
        // Granting both permissions up front lets UploadPhoto go straight to the picker.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        return activity;
    }

    private static Uri writePhoto(File file) throws IOException {
        // A 400x300 uniform image saved as JPEG at quality 95 gives the crop and the compression a
        // real image to work on.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    private static void answerGalleryPick(AppActivity activity, File photo) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A null photo answers the pick as cancelled with no data; otherwise the chosen file comes
        // back as the result's data Uri.
        shadowOf(activity).receiveResult(pick.intent, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                photo == null ? null : new Intent().setData(writePhoto(photo)));
    }

    private static String awaitPhotoEvent() throws InterruptedException {
        AppHost.await(() -> AppHost.lastEngineLine().startsWith(PHOTO));
        // Returns only the part after the prefix, such as Success', true) );.
        return AppHost.lastEngineLine().substring(PHOTO.length());
    }

    @Test
    public void galleryPortraitIsCroppedCompressedAndUploaded() throws Exception {
        serveUploadsThroughProxy();
        AppActivity activity = launchWithPermissions();
        AppActivity.UploadPhoto(1, "10001");
        answerGalleryPick(activity, new File(activity.getCacheDir(), "picked.jpg"));

        assertEquals("Success', true) );", awaitPhotoEvent());
        File portrait = new File(activity.getExternalCacheDir(), "10001.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(portrait.getPath(), size);
        // The 400x300 pick ends up as a 120x120 square.
        assertEquals(120, size.outWidth);
        assertEquals(120, size.outHeight);
        // The upload copy stays at or under 50 KB, that is 51200 bytes.
        assertTrue(new File(activity.getExternalCacheDir(), "compress_10001.jpg").length() <= 50 * 1024);
        String upload = uploads.get(0);
        // The request line holds the absolute URL because the request came through the proxy.
        assertTrue(upload, upload.startsWith("http://www.pay-server.example//uploadPhoto.php\n"));
        assertTrue(upload.contains("name=\"file\"; filename=\"compress_10001.jpg\""));
        // Content-Length 5 is the length of the uid 10001, which is sent as its own part.
        assertTrue(upload.contains("name=\"uid\"\r\nContent-Length: 5\r\n\r\n10001"));
        assertEquals(portrait.getPath(), AppActivity.getPortraitPath("10001"));
        // A uid with no saved portrait gives an empty path.
        assertEquals("", AppActivity.getPortraitPath("10003"));
    }

    @Test
    public void cameraPortraitIsUploaded() throws Exception {
        serveUploadsThroughProxy();
        AppActivity activity = launchWithPermissions();
        AppActivity.UploadPhoto(0, "10002");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes to the Uri placed in EXTRA_OUTPUT, so the test writes the photo there
        // and returns OK with no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertEquals("Success', true) );", awaitPhotoEvent());
        assertTrue(new File(activity.getExternalCacheDir(), "10002.jpg").exists());
        assertTrue(uploads.get(0).contains("name=\"uid\"\r\nContent-Length: 5\r\n\r\n10002"));
    }

    @Test
    public void cancelledPickAndUnansweredUploadFail() throws Exception {
        AppActivity activity = launchWithPermissions();
        AppActivity.UploadPhoto(1, "10001");
        answerGalleryPick(activity, null);
        assertEquals("Failure', true) );", awaitPhotoEvent());

        activity = launchWithPermissions();
        // The socket is closed before the upload, so the proxy port has nothing listening and the
        // upload cannot be answered.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        AppActivity.UploadPhoto(1, "10001");
        answerGalleryPick(activity, new File(activity.getCacheDir(), "picked.jpg"));
        assertEquals("Failure', true) );", awaitPhotoEvent());
    }

    @Test
    public void pickWaitsForPermissionsThenRunsOrFails() throws Exception {
        AppActivity activity = AppHost.launch().get();
        AppActivity.UploadPhoto(0, "10001");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The only entry started for result carries the permission request's code, and nothing
        // else is started before the permissions are answered.
        assertEquals(request.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // the activity's own request code is not the picker's
        activity.onRequestPermissionsResult(1024, PERMISSIONS, GRANTED);
        // A result under code 1024 starts nothing for the picker.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The capture starts without any engine event being sent.
        assertTrue(AppHost.engine().isEmpty());

        shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
        AppActivity.UploadPhoto(1, "10001");
        request = shadowOf(activity).getLastRequestedPermission();
        // A denied answer ends the request with a Failure event.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Failure', true) );", awaitPhotoEvent());
    }
}
