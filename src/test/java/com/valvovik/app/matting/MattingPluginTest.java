package com.valvovik.app.matting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.valvovik.app.PageHarness;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

// Legacy graphics read and write real PNGs (through ImageIO) and run on every platform.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MattingPluginTest {

    @Test
    public void deviceRamMbGivesTheTotalMemory() {
        PageHarness page = PageHarness.start();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 8L << 30;
        shadowOf(page.activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        assertEquals("window['_1']({\"ramMb\":8192})", page.call("matting", "deviceRamMb", "{}"));
    }

    @Test
    public void segmentWritesThePhotoWithTheMaskAndReleaseClosesTheSession() throws Exception {
        PageHarness page = PageHarness.start();
        String dir = page.activity.getCacheDir() + "/";
        String args = String.format("{\"inputPath\":\"%1$sphoto.png\",\"outputPath\":\"%1$sout/cut.png\",\"modelPath\":\"%1$smodel.onnx\",\"res\":256}", dir);
        // A 40x30 photo: left half white, right half black.
        int[] pixels = new int[40 * 30];
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % 40 < 20 ? Color.WHITE : Color.BLACK;
        try (FileOutputStream out = new FileOutputStream(dir + "photo.png")) {
            Bitmap.createBitmap(pixels, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(page.call("matting", "segment", args).startsWith("window['_2']({\"code\":\"抠图失败: 景深模型不存在"));
        // The mask is the mean of the three normalized channels: ReduceMean over axis 1.
        byte[] floats = pb(1, pb(1, 1));
        Files.write(Path.of(dir + "model.onnx"), pb(1, 7, 8, pb(2, 13), 7, pb(
                1, pb(1, "x", 2, "y", 4, "ReduceMean", 5, pb(1, "axes", 8, 1, 20, 7)),
                2, "g", 11, pb(1, "x", 2, floats), 12, pb(1, "y", 2, floats))));

        String reply = page.call("matting", "segment", args);
        assertTrue(reply, reply.matches("window\\['_3'\\]\\(\\{\"elapsedMs\":\\d+,\"width\":40,\"height\":30,\"res\":256\\}\\)"));
        Bitmap cut = BitmapFactory.decodeFile(dir + "out/cut.png");
        // 255 * sigmoid(mean): 235 for white, 31 for black.
        assertEquals(Color.argb(235, 255, 255, 255), cut.getPixel(2, 15));
        assertEquals(Color.argb(31, 0, 0, 0), cut.getPixel(37, 15));

        // After release the next segment loads the model again, which now fails.
        assertEquals("window['_5']({})", page.call("matting", "release", "{}"));
        Files.writeString(Path.of(dir + "model.onnx"), "not a model");
        assertTrue(page.call("matting", "segment", args).startsWith("window['_8']"));
        // An undecodable photo (null, as on Android) stops before the model.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.writeString(Path.of(dir + "photo.png"), "not a photo");
        assertTrue(page.call("matting", "segment", args).startsWith("window['_10']({\"code\":\"抠图失败: 照片无法解码"));
        // Logged: the missing model, the failed model, the undecodable photo.
        assertEquals(3, ShadowLog.getLogsForTag("WFMatting").size());
    }

    /** Protobuf message of field numbers and values: Integer varint, String or byte[] bytes. */
    private static byte[] pb(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            Object value = fields[i + 1];
            byte[] bytes = value instanceof String ? ((String) value).getBytes() : value instanceof byte[] ? (byte[]) value : null;
            varint(out, (Integer) fields[i] << 3 | (bytes == null ? 0 : 2));
            varint(out, bytes == null ? (Integer) value : bytes.length);
            if (bytes != null) out.writeBytes(bytes);
        }
        return out.toByteArray();
    }

    private static void varint(ByteArrayOutputStream out, int value) {
        for (; value > 127; value >>>= 7) out.write(value & 127 | 128);
        out.write(value);
    }
}
