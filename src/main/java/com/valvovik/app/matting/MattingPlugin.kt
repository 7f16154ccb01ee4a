/*
 * Runs on-device portrait matting for a Tauri app: a segment call decodes a photo file, scales it
 * to a square model input, runs an ONNX model to get an alpha mask, scales that mask back to the
 * decoded size and writes the photo with that alpha as a PNG. segment and release both hand their
 * work to one single-thread executor, and runSegment and release do their work inside
 * synchronized(lock). The session, its options and the model path it was built from are shared
 * state that only ensureSessionLocked and closeSessionLocked change. A session is kept between
 * calls until release runs or a different model path replaces it. Each intermediate bitmap is
 * recycled in nested finally blocks, in reverse order of creation.
 */
package com.valvovik.app.matting

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.tauri.annotation.Command
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin
import com.valvovik.app.Logger
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Collections
import java.util.concurrent.Executors
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.roundToInt
import unnamed.TaskRunnable

/**
 * Tauri 插件：本地 ONNX 人像抠图。
 *
 * 推理引擎：ONNX Runtime Android（CPU）。命令：
 *  - `deviceRamMb` 取设备总内存（MB）；
 *  - `segment`  读输入照 → 模型推理出 alpha → 自身像素 + 该 alpha 合成 PNG 写出；
 *  - `release`  释放 Session，归还内存。
 *
 * 整条推理链在设备本地完成。模型文件需事先下载，命令里只拿到其路径。
 *
 * 线程与内存：
 *  - segment / release 在独立工作线程执行；
 *  - 单实例锁串行化抠图与释放；
 *  - SessionOptions 禁 CPU arena、限线程数；
 *  - bitmap 全部显式 try/finally 回收。
 */
class MattingPlugin(private val activity: Activity) : Plugin(activity) {

    /**
     * One thread runs submitted tasks in submission order, so a release queued after a segment
     * task starts only once that task has finished.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Guards session, sessionOptions and sessionModelPath; every method named with the Locked
     * suffix expects the caller to hold it.
     */
    private val lock = Any()
    private var session: OrtSession? = null
    private var sessionOptions: OrtSession.SessionOptions? = null
    /**
     * The exact path string the current session was built from; a different string for the same
     * file still forces a rebuild.
     */
    private var sessionModelPath: String? = null

    /**
     * 解码封顶：长边超过该值时按 2 的幂降采样解码；输出按解码图尺寸上采样。
     */
    private companion object {
        const val MAX_DECODE_DIM = 4096
        // ImageNet 标准化参数
        val MEAN = floatArrayOf(0.485f, 0.456f, 0.406f)
        val STD = floatArrayOf(0.229f, 0.224f, 0.225f)

        /** The worker's step of segment: runs the model under the lock and replies. */
        @JvmStatic
        fun runSegment(plugin: MattingPlugin, invoke: Invoke, args: SegmentArgs) {
            try {
                // A null result from segmentLocked, returned after an early failure, is passed to
                // resolve as is, not rejected.
                val result = synchronized(plugin.lock) { plugin.segmentLocked(args) }
                invoke.resolve(result)
            } catch (e: Exception) {
                android.util.Log.e("WFMatting", "segment failed", e)
                // If the exception has no message, the reject text falls back to the exception's
                // simple class name.
                invoke.reject("抠图失败: ${e.message ?: e.javaClass.simpleName}", null)
            }
        }
    }

    /** 取设备总内存（MB）。 */
    @Command
    fun deviceRamMb(invoke: Invoke) {
        // This runs on the calling thread, not on the worker, and takes no lock.
        try {
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            // totalMem is in bytes, and integer division truncates it, e.g. 8,000,000,000 bytes
            // gives 7629.
            invoke.resolve(JSObject().apply { put("ramMb", mi.totalMem / (1024L * 1024L)) })
        } catch (e: Exception) {
            invoke.reject("读取设备内存失败: ${e.message}", null)
        }
    }

    /** 释放模型 Session，归还内存。 */
    @Command
    fun release(invoke: Invoke) {
        worker.execute {
            try {
                // Closing runs under the same lock as inference, so a session in use is never
                // closed mid-run.
                synchronized(lock) { closeSessionLocked() }
                invoke.resolve(JSObject())
            } catch (e: Exception) {
                invoke.reject("释放抠图模型失败: ${e.message}", null)
            }
        }
    }

    /** 推理一次出抠图 PNG（透明背景）。 */
    @Command
    fun segment(invoke: Invoke) {
        val args = invoke.parseArgs(SegmentArgs::class.java)
        // Only argument parsing happens on the calling thread; the rest is queued on the single
        // worker.
        worker.execute(TaskRunnable(this, invoke, args, 9))
    }

    // ---- 以下在 worker 锁内执行 ----

    private fun segmentLocked(args: SegmentArgs): JSObject? {
        val startedAt = System.currentTimeMillis()
        // Out-of-range values fall back rather than clamp: a res of 2048 or 100 both become 512.
        val res = if (args.res in 256..1024) args.res else 512

        val modelFile = File(args.modelPath)
        // A missing or empty model file fails the step before any decoding or session load.
        if (!modelFile.isFile || modelFile.length() <= 0) {
            Logger.error("景深模型不存在，请先下载模型")
            // Returns null after logging, so no bitmap is decoded and no session is loaded.
            return null
        }

        // 1) 两遍解码，封 MAX_DECODE_DIM：先 bounds 探尺寸，再按档位解码。
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds no pixels are allocated; only outWidth/outHeight are filled, and
        // they stay non-positive if the file cannot be read.
        BitmapFactory.decodeFile(args.inputPath, bounds)
        val srcW = bounds.outWidth
        val srcH = bounds.outHeight
        if (srcW <= 0 || srcH <= 0) {
            Logger.error("照片无法解码")
            return null
        }
        var sample = 1
        // Integer division per power of two: a 10000×6000 photo gives 10000 > 4096, then 5000 >
        // 4096, then 2500, so sample = 4.
        while (max(srcW, srcH) / sample > MAX_DECODE_DIM) sample *= 2
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val original = BitmapFactory.decodeFile(args.inputPath, opts)
            ?: run {
                Logger.error("照片无法解码")
                return null
            }
        try {
            // 模型输出 alpha 会被上采样回解码图尺寸。
            val originalW = original.width
            val originalH = original.height
            // Sizes here are after subsampling, so they can be smaller than srcW/srcH; these are
            // what the output PNG and the reply use.
            if (originalW <= 0 || originalH <= 0) {
                throw IllegalStateException("照片尺寸异常")
            }

            // 2) 预处理缩到 res²：模型按固定方图吃输入。
            val resized = if (originalW != res || originalH != res) {
                Bitmap.createScaledBitmap(original, res, res, true)
            } else {
                original
            }
            try {
                val inputBuffer = buildInputBuffer(resized, res)

                // 3) 推理，得到 alpha 掩码（模型输出尺寸）。
                val session = ensureSessionLocked(args.modelPath)
                val alpha = runInference(session, inputBuffer, res)

                // 4) alpha 缩到原图尺寸 → 合成前景 → 写 PNG（逐行，不建整图 int 数组）。
                val mask = Bitmap.createBitmap(alpha.width, alpha.height, Bitmap.Config.ARGB_8888)
                try {
                    mask.setPixels(alpha.pixels, 0, alpha.width, 0, 0, alpha.width, alpha.height)
                    // The mask is rescaled to the decoded photo's size, so composeForeground can
                    // read matching rows from both bitmaps.
                    val alphaScaled = if (alpha.width != originalW || alpha.height != originalH) {
                        Bitmap.createScaledBitmap(mask, originalW, originalH, true)
                    } else {
                        mask
                    }
                    try {
                        val composed = composeForeground(original, alphaScaled)
                        try {
                            writePng(composed, args.outputPath)
                        } finally {
                            composed.recycle()
                        }
                    } finally {
                        // The identity checks keep the same bitmap from being recycled twice when
                        // no scaling took place.
                        if (alphaScaled !== mask) alphaScaled.recycle()
                    }
                } finally {
                    mask.recycle()
                }
            } finally {
                if (resized !== original) resized.recycle()
            }

            return JSObject().apply {
                // Elapsed time covers the whole call, including session creation on the first call
                // or after a model change.
                put("elapsedMs", System.currentTimeMillis() - startedAt)
                put("width", originalW)
                put("height", originalH)
                put("res", res)
            }
        } finally {
            original.recycle()
        }
    }

    /**
     * res² 的 RGB → NCHW float32（1·3·H·W）输入缓冲，ImageNet 标准化。
     * 取像素直接写 FloatBuffer：res=512 时单张输入 ≈ 3 MB 直接内存。
     */
    private fun buildInputBuffer(bitmap: Bitmap, res: Int): FloatBuffer {
        val plane = res * res
        val pixels = IntArray(plane)
        bitmap.getPixels(pixels, 0, res, 0, 0, res, res)
        // 4 bytes per float times 3 channels: res=512 gives 262144 × 12 = 3,145,728 bytes.
        val buffer = ByteBuffer.allocateDirect(plane * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        for (i in 0 until plane) {
            val p = pixels[i]
            val r = ((p shr 16) and 0xFF) / 255f
            val g = ((p shr 8) and 0xFF) / 255f
            val b = (p and 0xFF) / 255f
            // Planar layout: all R values fill the first plane, G the second, B the third,
            // matching the 1·3·H·W shape given to the tensor.
            buffer.put(i, (r - MEAN[0]) / STD[0])
            buffer.put(plane + i, (g - MEAN[1]) / STD[1])
            buffer.put(2 * plane + i, (b - MEAN[2]) / STD[2])
        }
        buffer.position(0)
        return buffer
    }

    /** 跑一次推理，取首个输出，sigmoid 后转成仅含 alpha 通道的 ARGB 掩码。输入/输出张量在返回前释放。 */
    private fun runInference(session: OrtSession, input: FloatBuffer, res: Int): AlphaMask {
        val env = OrtEnvironment.getEnvironment()
        // The tensor shape must agree with the buffer's planar layout and res, or the model reads
        // the wrong values.
        val tensor = OnnxTensor.createTensor(env, input, longArrayOf(1, 3, res.toLong(), res.toLong()))
        try {
            val inputName = session.inputNames.firstOrNull()
                ?: throw IllegalStateException("模型没有输入节点")
            val results = session.run(Collections.singletonMap(inputName, tensor))
            try {
                val outputTensor = results[0] as? OnnxTensor
                    ?: throw IllegalStateException("模型输出不是张量")
                val outBuffer = outputTensor.floatBuffer ?: throw IllegalStateException("模型输出不是 float32 张量")
                val shape = outputTensor.info.shape
                // 取末两维为高宽；维数不足或非正时退回 res。
                var outH = res
                var outW = res
                if (shape.size >= 2) {
                    // E.g. an output shape of [1, 1, 320, 320] gives a 320×320 mask; a
                    // one-dimensional shape keeps res×res.
                    val h = shape[shape.size - 2].toInt()
                    val w = shape[shape.size - 1].toInt()
                    if (h > 0 && w > 0) {
                        outH = h
                        outW = w
                    }
                }
                val plane = outH * outW
                // Ensures the loop below never reads past the buffer for the height and width
                // taken from the shape.
                if (outBuffer.capacity() < plane) {
                    throw IllegalStateException("模型输出尺寸异常（${outW}×${outH}）")
                }
                val pixels = IntArray(plane)
                for (i in 0 until plane) {
                    // sigmoid → 0..255
                    val a = 255.0 / (exp(-outBuffer.get(i).toDouble()) + 1.0)
                    // Only the top byte is set, so the RGB bits of each mask pixel stay zero.
                    pixels[i] = a.roundToInt().coerceAtMost(255) shl 24
                }
                return AlphaMask(outW, outH, pixels)
            } finally {
                results.close()
            }
        } finally {
            tensor.close()
        }
    }

    /**
     * 原图 + alpha 合成透明前景位图，逐行处理（不建整图 int 数组）。
     * 每行取原图与 alpha 行、仅换掉 alpha 通道，RGB 原样保留。
     */
    private fun composeForeground(original: Bitmap, alphaMask: Bitmap): Bitmap {
        val w = original.width
        val h = original.height
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val srcRow = IntArray(w)
        val alphaRow = IntArray(w)
        for (y in 0 until h) {
            original.getPixels(srcRow, 0, w, 0, y, w, 1)
            alphaMask.getPixels(alphaRow, 0, w, 0, y, w, 1)
            for (x in 0 until w) {
                val rgb = srcRow[x] and 0x00FFFFFF
                // Masking with the inverse of 0x00FFFFFF keeps just the top byte, so the scaled
                // mask's alpha replaces the photo's alpha.
                val a = alphaRow[x] and 0x00FFFFFF.inv()
                srcRow[x] = a or rgb
            }
            // Working one row at a time keeps the temporary int arrays to one row's width instead
            // of the whole image.
            out.setPixels(srcRow, 0, w, 0, y, w, 1)
        }
        return out
    }

    /** 写 PNG（透明背景）到目标文件。 */
    private fun writePng(bitmap: Bitmap, outputPath: String) {
        val outFile = File(outputPath)
        // Parent directories are created only when they are missing; an existing parent is left
        // untouched.
        outFile.parentFile?.takeIf { !it.exists() }?.mkdirs()
        // PNG is lossless, so the quality argument of 100 is ignored; use closes the stream even
        // if compress throws.
        val ok = FileOutputStream(outFile).use { output ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        }
        // A failed compress fails the step, so segment rejects.
        if (!ok) Logger.error("透明前景 PNG 写入失败")
    }

    /** 取 Session（同模型复用，换模型/未建则重建）。线程：必须在 worker 锁内调用。 */
    private fun ensureSessionLocked(modelPath: String): OrtSession {
        // Returns the cached session only when the path matches; otherwise the old session and
        // options are closed before a new one is built.
        session?.let { if (sessionModelPath == modelPath) return it }
        closeSessionLocked()
        val options = OrtSession.SessionOptions()
        try {
            // 限线程、禁 CPU arena。
            options.setIntraOpNumThreads(4)
            options.setInterOpNumThreads(1)
            options.setCPUArenaAllocator(false)
            options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
            val env = OrtEnvironment.getEnvironment()
            // Fields are assigned only after createSession succeeds, so a failed load leaves them
            // null, as closeSessionLocked set them.
            val created = env.createSession(modelPath, options)
            session = created
            sessionOptions = options
            sessionModelPath = modelPath
            return created
        } catch (e: Throwable) {
            try {
                options.close()
            } catch (closeError: Exception) {
                // 关闭失败忽略，抛出原异常
            }
            // The original error is rethrown, so runSegment rejects with its message.
            throw e
        }
    }

    /**
     * Clears all three fields even when a close throws, so the next ensureSessionLocked always
     * builds a fresh session.
     */
    private fun closeSessionLocked() {
        // 关闭失败忽略，状态照常清空
        try {
            session?.close()
        } catch (e: Exception) {
        }
        try {
            sessionOptions?.close()
        } catch (e: Exception) {
        }
        session = null
        sessionOptions = null
        sessionModelPath = null
    }

    /** 推理出的 alpha 掩码（宽 × 高 × 逐像素 ARGB，alpha 通道为 0~255 掩码）。 */
    data class AlphaMask(val width: Int, val height: Int, val pixels: IntArray)
}
