/*
 * Tests how the livephoto plugin finds the video paired with a photo. A stub media provider
 * answers name lookups, and registered streams stand in for each video's bytes. Permission answers
 * are queued on the main looper, so they run while the harness waits for the reply. The plugin is
 * expected to skip empty or oversized videos and to return the first fitting one in base64.
 */
package com.valvovik.app.livephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.valvovik.app.PageHarness;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LivePhotoPluginTest {

    /** The device's media provider: videos (id, name, size). */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] video : new Object[][] {{1L, "IMG_1.mp4", 0L}, {2L, "IMG_1.MP4", (80L << 20) + 1}, {3L, "IMG_1.mov", 6L}})
                if (video[1].equals(args[0])) cursor.addRow(video);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void findPairedVideoAsksForPermissionAndSendsTheFirstFittingVideo() {
        // Registered under the authority "media" so that MediaStore video URIs reach this stub.
        Robolectric.setupContentProvider(Media.class, "media");
        PageHarness page = PageHarness.start();
        // The device's storage: video N holds "videoN".
        for (int id = 1; id <= 3; id++) shadowOf(page.activity.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), new ByteArrayInputStream(("video" + id).getBytes()));
        // Queued before the call and run when the harness idles the looper, after the plugin has
        // made its request.
        answer(page, PackageManager.PERMISSION_DENIED);
        // A denial answers on the first call's error callback, 2.
        assertTrue(page.call("livephoto", "findPairedVideo", "{\"name\":\"IMG_1.jpg\"}").startsWith("window['_2']"));

        // The empty and the oversized video are passed over.
        answer(page, PackageManager.PERMISSION_GRANTED);
        // Videos 1 and 2 are skipped, so the reply holds the six bytes of video 3 in base64, under
        // its own name.
        assertEquals("window['_3']({\"video\":{\"b64\":\"dmlkZW8z\",\"name\":\"IMG_1.mov\"}})",
                page.call("livephoto", "findPairedVideo", "{\"name\":\"IMG_1.jpg\"}"));

        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // With the permission already held, no request is made; no video is named like IMG_2, so
        // the video is null.
        assertEquals("window['_5']({\"video\":null})", page.call("livephoto", "findPairedVideo", "{\"name\":\"IMG_2.jpg\"}"));
    }

    /** The user answers the video permission request; Android hands it to the activity. */
    private static void answer(PageHarness page, int result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ShadowActivity activity = shadowOf(page.activity);
            String[] asked = activity.getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.READ_MEDIA_VIDEO, asked[0]);
            // The permission request runs as an activity result, so the answer goes back to the
            // intent that was started for a result, with the names and results in extras.
            activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        });
    }
}
