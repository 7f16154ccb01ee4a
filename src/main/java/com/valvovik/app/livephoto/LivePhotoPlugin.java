/*
 * Finds the video paired with a live photo and returns its bytes as Base64. findPairedVideo parses
 * the image name and passes LivePhotoPermission a VideoPermissionCallback built from the plugin,
 * the name and the invoke. onPermissionResultForVideo takes those same values plus the grant
 * result: on denial it rejects the invoke, otherwise it starts a thread running a TaskRunnable
 * over them. replyPairedVideo runs the MediaStore search and resolves with the video object or
 * null.
 */
package com.valvovik.app.livephoto;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import app.tauri.annotation.Command;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONObject;

import unnamed.StringHelper;
import unnamed.TaskRunnable;
import unnamed.VideoPermissionCallback;

public final class LivePhotoPlugin extends Plugin {
    private static final Companion Companion = new Companion(null);
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) { this(); }
        private Companion() {}
    }

    /** 配对视频最大体积（80MB），超出则跳过。 */
    @Deprecated
    public static final long MAX_BYTES = 80L * 1024L * 1024L;

    private final Activity activity;

    public LivePhotoPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * findPairedVideo：按图片名在相册中查找同名实况视频。
     *
     * 去掉图片扩展名后，在 MediaStore.Video 中按 DISPLAY_NAME 查找同名视频。
     * 返回 { video: { b64, name } } 或 { video: null }（找不到）。
     */
    @Command
    public final void findPairedVideo(Invoke invoke) {
        FindPairedVideoArgs args = invoke.parseArgs(FindPairedVideoArgs.class);
        // getName throws when the name is missing, before any permission prompt is shown.
        String name = args.getName();
        LivePhotoPermission.INSTANCE.ensure(activity, new VideoPermissionCallback(this, name, invoke));
    }

    public static final Unit onPermissionResultForVideo(Invoke invoke, LivePhotoPlugin self, String name, boolean granted) {
        if (!granted) {
            invoke.reject("没有相册视频权限，读不到实况照片的配对视频", null);
            return Unit.INSTANCE;
        }
        // Each granted request starts its own thread, so the query and the file read run off the
        // calling thread.
        new Thread(new TaskRunnable(self, name, invoke, 8)).start();
        return Unit.INSTANCE;
    }

    public static final void replyPairedVideo(LivePhotoPlugin self, String name, Invoke invoke) {
        try {
            JSObject video = self.queryPairedVideo(name);
            JSObject ret = new JSObject();
            // JSONObject.NULL keeps the video key present with a JSON null when nothing matches.
            ret.put("video", video == null ? JSONObject.NULL : video);
            invoke.resolve(ret);
        } catch (Exception e) {
            // Any exception from the search, including the declared IOException, becomes a reject
            // carrying its message.
            invoke.reject("查询配对视频失败: " + e.getMessage(), null);
        }
    }

    /** @return { b64, name } 或 null（没有配对视频）。 */
    private final JSObject queryPairedVideo(String imageName) throws IOException {
        // "IMG_4467.jpeg" → "IMG_4467"
        String base = imageName;
        // When lastDotIndex gives -1, the whole name is used as the base; an empty base returns
        // null before any query.
        int n = StringHelper.lastDotIndex(base);
        if (n != -1) { base = base.substring(0, n); }
        if (base.length() == 0) return null;

        ContentResolver resolver = this.activity.getContentResolver();
        // 按顺序找同名视频：小写 .mp4 / 大写 .MP4 / .mov / .MOV / .m4v
        java.util.List<String> candidates = Arrays.asList(new String[]{ base + ".mp4", base + ".MP4", base + ".mov", base + ".MOV", base + ".m4v" });
        // For base IMG_4467 the candidates run from IMG_4467.mp4 to IMG_4467.m4v, and the first
        // candidate with a usable row wins.
        for (String video : candidates) {
            Cursor cursor = null;
            try {
                // The name is bound as a selection argument, so characters in it are not read as
                // SQL.
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE },
                    MediaStore.Video.Media.DISPLAY_NAME + " = ?",
                    new String[]{ video }, null);
            } catch (Exception ignored) {
                // A query that throws moves on to the next candidate instead of failing the whole
                // search.
                continue;
            }
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        String nm = cursor.getString(1); if (nm == null) nm = video;
                        long size = cursor.getLong(2);
                        // With MAX_BYTES at 80 × 1024 × 1024 = 83,886,080, a row reporting 0 bytes
                        // or 90,000,000 bytes is skipped.
                        if (size <= 0 || size > MAX_BYTES) continue;
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        byte[] bytes = null;
                        try {
                            InputStream in = resolver.openInputStream(uri);
                            if (in != null) {
                                try {
                                    // The initial capacity is at least DEFAULT_BUFFER_SIZE (8192);
                                    // available() is only a size hint, and the whole file is held
                                    // in memory.
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(ConstantsKt.DEFAULT_BUFFER_SIZE, in.available()));
                                    ByteStreamsKt.copyTo(in, bos, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                    bytes = bos.toByteArray();
                                } catch (Throwable t) {
                                    // closeFinally closes the stream and attaches any close
                                    // failure to t; the rethrow then reaches the outer catch,
                                    // which sets bytes to null.
                                    CloseableKt.closeFinally(in, t);
                                    throw t;
                                }
                                in.close();
                            }
                        } catch (Exception ignored) {
                            bytes = null;
                        }
                        // An unreadable or empty file moves on to the next matching row.
                        if (bytes == null || bytes.length == 0) continue;
                        JSObject result = new JSObject();
                        // NO_WRAP gives one line with no newlines; a file at the 83,886,080-byte
                        // limit encodes to 111,848,108 characters.
                        result.put("b64", Base64.encodeToString(bytes, Base64.NO_WRAP));
                        result.put("name", nm);
                        return result;
                    }
                } finally {
                    // Runs even when a row is returned, so the cursor is closed on every path.
                    cursor.close();
                }
            }
        }
        // Reached only after all five candidate names yield no readable video.
        return null;
    }
}
