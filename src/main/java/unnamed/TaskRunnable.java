/*
 * Packs one of eleven deferred jobs into a Runnable. taskType, fixed at construction, picks the
 * job, and run casts the three slots receiver, payload and extra to that job's types. Some jobs
 * log a Bluetooth advertisement or evaluate script in a web view, hand a packet to a session's
 * handler, show a message dialog, start emoji font loading or load a URL with headers. Others
 * answer a plugin Invoke by resolving or rejecting it, directly or through a static helper. The
 * meaning of each slot differs per job, so an instance must be built with exactly the types its
 * case casts to, or run throws ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import app.tauri.dialog.DialogPlugin;
import app.tauri.dialog.MessageOptions;
import app.tauri.plugin.Invoke;

import com.valvovik.app.RustWebView;
import com.valvovik.app.livephoto.LivePhotoPlugin;
import com.valvovik.app.matting.MattingPlugin;
import com.valvovik.app.matting.SegmentArgs;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import moe.astralsight.astrobox.plugin.inappbrowser.InappbrowserPlugin;
import moe.astralsight.astrobox.plugin.inappbrowser.SetBackLockArgs;
import moe.astralsight.astrobox.plugin.inappbrowser.SetKeepScreenOnArgs;
import moe.astralsight.astrobox.plugin.inappbrowser.SetSystemBarsArgs;

public final class TaskRunnable implements Runnable {
    /**
     * Values 0 to 9 pick explicit cases, and any other value loads a URL.
     */
    public final int taskType;
    public final Object receiver;
    public final Object payload;
    public final Object extra;

    /**
     * taskType comes last here, unlike the field order.
     */
    public TaskRunnable(Object receiver, Object payload, Object extra, int taskType) {
        this.taskType = taskType;
        this.receiver = receiver;
        this.payload = payload;
        this.extra = extra;
    }



    @Override

    public final void run() {

        switch (taskType) {

            case 0: {

                BleSession sessionObject = (BleSession) receiver;

                VivoAdvert advertRecordObject = (VivoAdvert) extra;

                BluetoothDevice deviceObject = (BluetoothDevice) payload;

                // The device address and advertisement fields are joined into a console.log call,
                // so the data shows up in the page's console.
                String script = "console.log('Kotlin BLE: vivo advertisement raw=" + deviceObject.getAddress() + " mac=" + advertRecordObject.mac + " product=" + advertRecordObject.product + " mask=" + advertRecordObject.mask + " protocol=" + advertRecordObject.protocol + "')";

                sessionObject.webView.evaluateJavascript(script, null);

                break;

            }

            case 1: {

                // payload is the thread that produced the packet, compared by identity with the
                // session's worker below.
                Thread callbackOwnerThread = (Thread) payload;

                BleSession sessionObject = (BleSession) receiver;

                byte[] packet = (byte[]) extra;

                // Only deliver packets that come from the session's current worker thread
                if (sessionObject.workerThread == callbackOwnerThread) {

                    PacketHandler listener = sessionObject.packetHandler;

                    // A session without a handler drops the packet.
                    if (listener != null) {

                        listener.onPacket(packet);

                    }

                }

                break;

            }

            case 2: {

                String script = (String) extra;

                WebScriptRunner runner = (WebScriptRunner) receiver;

                ResultCallback resolvedCallback = (ResultCallback) payload;

                WebView wv = runner.webView;

                // Without a web view the callback still gets an empty string, so a waiting caller
                // is answered either way.
                if (wv == null) {

                    resolvedCallback.onResult("");

                } else {

                    // The adapter passes the evaluation result on to the callback.
                    wv.evaluateJavascript(script, new EvalCallbackAdapter(resolvedCallback, 0));

                }

                break;

            }

            case 3: {

                MessageOptions options = (MessageOptions) payload;

                ResultCallback invoker = (ResultCallback) extra;

                DialogPlugin instance = (DialogPlugin) receiver;

                Activity activity = instance.activity;

                // Builds a dialog from the options. The title is set only when given and the ok
                // label falls back to "Ok". No and cancel buttons are added only when their labels
                // are set, and every listener reports to the same invoker.
                DialogBuilder builder = new DialogBuilder(activity);

                DialogParams params = builder.params;

                if (options.getTitle() != null) {

                    params.title = options.getTitle();

                }

                String okButtonLabel = options.getOkButtonLabel();

                if (okButtonLabel == null) {

                    okButtonLabel = "Ok";

                }

                CharSequence messageText = options.getMessage();

                params.message = messageText;

                OkClickListener okListener = new OkClickListener(invoker, okButtonLabel, 0);

                params.okText = okButtonLabel;

                params.okListener = okListener;

                DismissListener dismissListener = new DismissListener(invoker, options);

                params.dismissListener = dismissListener;

                if (options.getNoButtonLabel() != null) {

                    String noLabel = options.getNoButtonLabel();

                    ButtonClickListener noListener = new ButtonClickListener(invoker, options, 0);

                    params.noText = noLabel;

                    params.noListener = noListener;

                }

                if (options.getCancelButtonLabel() != null) {

                    String cancelLabel = options.getCancelButtonLabel();

                    ButtonClickListener cancelListener = new ButtonClickListener(invoker, options, 1);

                    params.cancelText = cancelLabel;

                    params.cancelListener = cancelListener;

                }

                // The dialog is shown only after every parameter is set on the builder.
                builder.build().show();

                break;

            }

            case 4: {

                ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;

                EmojiLoadCallback callback = (EmojiLoadCallback) payload;

                EmojiInitTask task = (EmojiInitTask) receiver;

                // Any failure, including a missing font provider, goes to callback.onFailed and
                // shuts the executor down, so no pool is left running after a failed start.
                try {

                    FontRequestEmojiCompatConfig config = EmojiFontLoader.createConfig(task.context);

                    if (config == null) {

                        throw new RuntimeException("EmojiCompat font provider not available on this device.");

                    }

                    FontMetadataLoader metadataLoader = config.metadataLoader;

                    // The executor is assigned under the loader's lock before load is called with
                    // a listener that holds the same executor.
                    synchronized (metadataLoader.lock) {

                        metadataLoader.executor = executor;

                    }

                    metadataLoader.load(new EmojiLoadListener(callback, executor));

                } catch (Throwable error) {

                    callback.onFailed(error);

                    executor.shutdown();

                }

                break;

            }

            case 5: {

                SetSystemBarsArgs args = (SetSystemBarsArgs) payload;

                Invoke invoke = (Invoke) extra;

                Activity activity = ((InappbrowserPlugin) receiver).activity;

                try {

                    Window window = activity.getWindow();

                    activity.getWindow().getDecorView();

                    SystemBars controller;

                    // Picks a system bar controller by API level: 35 and up, 30 to 34, 26 to 29,
                    // or older.
                    if (Build.VERSION.SDK_INT >= 35) {

                        controller = new Api35SystemBars(window);

                    } else if (Build.VERSION.SDK_INT >= 30) {

                        controller = new Api30SystemBars(window);

                    } else if (Build.VERSION.SDK_INT >= 26) {

                        controller = new Api26SystemBars(window);

                    } else {

                        controller = new LegacySystemBars(window);

                    }

                    // One light flag drives both the status bar and the navigation bar.
                    controller.setAppearanceLightStatusBars(args.getLight());

                    controller.setAppearanceLightNavigationBars(args.getLight());

                    invoke.resolve();

                } catch (Exception error) {

                    String message = error.getMessage();

                    // Rejects with the exception's message, or with fixed text when the message is
                    // null.
                    invoke.reject(message != null ? message : "failed to set system bars appearance", null);

                }

                break;

            }

            case 6: {

                final Invoke invoke = (Invoke) extra;

                final InappbrowserPlugin plugin = (InappbrowserPlugin) receiver;

                final SetBackLockArgs lockArgs = (SetBackLockArgs) payload;

                // This job has no rejection path; it always resolves after setting the lock.
                plugin.backLockCallback.setLocked(lockArgs.getLocked());

                invoke.resolve();

                break;

            }

            case 7: {

                // Unlike the other plugin jobs, receiver holds the arguments and payload holds the
                // plugin.
                InappbrowserPlugin plugin = (InappbrowserPlugin) payload;

                SetKeepScreenOnArgs args = (SetKeepScreenOnArgs) receiver;

                Invoke invoke = (Invoke) extra;

                boolean value;

                try {

                    value = args.getOn();

                } catch (Exception error) {

                    String message = error.getMessage();

                    invoke.reject(message != null ? message : "failed to set keep screen on", null);

                    // The break skips the window change once the invoke has been rejected.
                    break;

                }

                Activity activity = plugin.activity;

                try {

                    // Adds or clears the keep-screen-on flag on the activity's window.
                    if (value) {

                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    } else {

                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    }

                    invoke.resolve();

                } catch (Exception error) {

                    String message = error.getMessage();

                    invoke.reject(message != null ? message : "failed to set keep screen on", null);

                }

                break;

            }

            case 8: {

                LivePhotoPlugin plugin = (LivePhotoPlugin) receiver;

                String id = (String) payload;

                Invoke invoke = (Invoke) extra;

                // Hands the id and the invoke to the plugin's static reply.
                LivePhotoPlugin.replyPairedVideo(plugin, id, invoke);

                break;

            }

            case 9: {

                MattingPlugin mattingPluginInstance = (MattingPlugin) receiver;

                // Here payload is the Invoke and extra the arguments, the reverse of case 8.
                Invoke invokeInstance = (Invoke) payload;

                SegmentArgs argsInstance = (SegmentArgs) extra;

                MattingPlugin.runSegment(mattingPluginInstance, invokeInstance, argsInstance);

                break;

            }

            default: {

                final RustWebView self = (RustWebView) receiver;

                final String url = (String) payload;

                // Headers are cast without a check to a map of strings.
                final Map<String, String> headers = (Map<String, String>) extra;

                self.loadUrl(url, headers);

                break;

            }

        }

    }

}
