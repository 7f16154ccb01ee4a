/*
 * Robolectric tests of TaskRunnable in its UI roles. Each constructor takes the objects for one
 * job plus a kind number: 2 runs page script, 10 loads a URL with headers, 3 shows a message
 * dialog, and 4 loads the emoji font on an executor. Kinds 5, 7 and 6 set the system bars,
 * keep-screen-on and the back lock. Answers are gathered as strings, from a ResultCallback into
 * results and from an Invoke into sent, and then compared in order.
 */
package unnamed;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;

import app.tauri.dialog.*;
import app.tauri.plugin.Invoke;

import com.valvovik.app.*;

import java.util.*;
import java.util.concurrent.*;

import moe.astralsight.astrobox.plugin.inappbrowser.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableUiTest {
    /**
     * A concrete activity of the app's TauriActivity type, for Robolectric to build and set up.
     */
    public static class Host extends TauriActivity {}

    /** A system app's emoji font provider that lists a font but serves no file. */
    public static class FontProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. Each entry records the
         * first selection argument and the name of the querying thread.
         */
        static final List<String> queries = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String sort) {
            queries.add(args[0] + " on " + Thread.currentThread().getName());
            // Returns one row with result code 0, but the class has no openFile override, so the
            // listed file cannot be opened and the load fails.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "file_id", "result_code"});
            cursor.addRow(new Object[] {1, 1, 0});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String w, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
    }

    private final List<String> results = new ArrayList<>();
    private final ResultCallback callback = results::add;
    private final List<String> sent = new ArrayList<>();
    private final Invoke invoke = new Invoke("{}", (resolved, json) -> sent.add(resolved + " " + json));

    @Test
    public void pageScriptGoesToTheWebViewAndUrlsLoadWithHeaders() {
        RustWebView webView = new RustWebView(getApplication(), "main");
        ShadowWebView shadow = shadowOf((WebView) webView);
        WebScriptRunner runner = new WebScriptRunner();
        // No webView is set yet, so this run answers the callback with an empty string.
        new TaskRunnable(runner, callback, "1+1", 2).run();
        runner.webView = webView;
        new TaskRunnable(runner, callback, "6*7", 2).run();
        assertEquals("6*7", shadow.getLastEvaluatedJavascript());
        // The callback gets the script's value only when the WebView reports it, simulated here as
        // "42".
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        assertEquals(List.of("", "42"), results);

        // Kind 10 passes the headers to loadUrl together with the URL.
        new TaskRunnable(webView, "https://example.com/a", Map.of("X-Token", "t"), 10).run();
        assertEquals("https://example.com/a", shadow.getLastLoadedUrl());
        assertEquals(Map.of("X-Token", "t"), shadow.getLastAdditionalHttpHeaders());
    }

    /**
     * Runs kind 3 and returns the dialog it showed, taken as the shadow's latest dialog.
     */
    private AlertDialog showMessage(Activity activity, MessageOptions options) {
        new TaskRunnable(new DialogPlugin(activity), options, callback, 3).run();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the looper makes sure the work posted by the click has run before results are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogShowsItsButtonsAndAnswersOnce() {
        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        MessageOptions plain = new MessageOptions();
        plain.message = "Saved";
        AlertDialog dialog = showMessage(activity, plain);
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Dismissing a dialog without a click answers Cancel.
        showMessage(activity, plain).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        MessageOptions labelled = new MessageOptions();
        labelled.title = "Delete?";
        labelled.message = "For good";
        labelled.noButtonLabel = "Keep";
        labelled.cancelButtonLabel = "Later";
        dialog = showMessage(activity, labelled);
        assertEquals("Delete?", shadowOf(dialog).getTitle().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The negative and neutral buttons answer with their labels, Keep and Later. The first
        // dialog answered Ok only once, even though the click also closed it.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        click(showMessage(activity, labelled), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(List.of("Ok", "Cancel", "Keep", "Later"), results);
    }

    private List<Object> loadEmojiFont() throws InterruptedException {
        // The executor has no core threads and at most one thread, named emoji-loader so that the
        // provider's record shows where the query ran.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), task -> new Thread(task, "emoji-loader"));
        LinkedBlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
        new TaskRunnable(new EmojiInitTask(getApplication()), new EmojiLoadCallback() {
            public void onLoaded(Typeface typeface) { outcomes.add(typeface); }
            public void onFailed(Throwable error) { outcomes.add(error.getMessage()); }
        }, executor, 4).run();
        // awaitTermination returns true only after the executor has been shut down, so the load is
        // expected to shut it down when it finishes.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        return new ArrayList<>(outcomes);
    }

    @Test
    public void emojiFontLoadsThroughTheSystemProviderOnTheGivenExecutor() throws Exception {
        // No font provider is registered yet, so the load fails with this message.
        assertEquals(List.of("EmojiCompat font provider not available on this device."), loadEmojiFont());

        ProviderInfo provider = new ProviderInfo();
        provider.authority = provider.packageName = "com.example.fonts";
        provider.name = FontProvider.class.getName();
        provider.applicationInfo = new ApplicationInfo();
        // The provider is registered as a system app's provider and answers the LOAD_EMOJI_FONT
        // action.
        provider.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ShadowPackageManager packages = shadowOf(getApplication().getPackageManager());
        packages.addOrUpdateProvider(provider);
        packages.addIntentFilterForProvider(
                new ComponentName(provider.packageName, provider.name), new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        Robolectric.setupContentProvider(FontProvider.class, provider.authority);
        assertEquals(List.of("Unable to open file."), loadEmojiFont());
        // There is one query, for the emoji font, and it was made on the executor's thread rather
        // than the test thread.
        assertEquals(List.of("emojicompat-emoji-font on emoji-loader"), FontProvider.queries);
    }

    @Test
    public void inappBrowserSetsBarsBackLockAndKeepScreenOn() {
        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        InappbrowserPlugin plugin = new InappbrowserPlugin(activity);
        Window window = activity.getWindow();
        // Both light-bar bits are checked together and masked out of any other appearance flags.
        int light = APPEARANCE_LIGHT_STATUS_BARS | APPEARANCE_LIGHT_NAVIGATION_BARS;
        SetSystemBarsArgs bars = new SetSystemBarsArgs();
        bars.light = true;
        new TaskRunnable(plugin, bars, invoke, 5).run();
        assertEquals(light, window.getInsetsController().getSystemBarsAppearance() & light);
        bars.light = false;
        new TaskRunnable(plugin, bars, invoke, 5).run();
        assertEquals(0, window.getInsetsController().getSystemBarsAppearance() & light);
        Activity windowless = new Activity() {
            public Window getWindow() { throw new IllegalStateException("no window"); }
        };
        // getWindow throws here, so kind 5 rejects with the exception's message as the code.
        // Putting a null message into a JSONObject stores nothing, which leaves only code in the
        // reply.
        new TaskRunnable(new InappbrowserPlugin(windowless), bars, invoke, 5).run();

        SetKeepScreenOnArgs keep = new SetKeepScreenOnArgs();
        keep.on = true;
        // Kind 7 takes its arguments first, while kinds 5 and 6 take the plugin first. The flag
        // value 128 in the window attributes is set while on is true and cleared after on is set
        // to false.
        new TaskRunnable(keep, plugin, invoke, 7).run();
        assertTrue((window.getAttributes().flags & 128) != 0);
        keep.on = false;
        new TaskRunnable(keep, plugin, invoke, 7).run();
        assertEquals(0, window.getAttributes().flags & 128);

        SetBackLockArgs lock = new SetBackLockArgs();
        lock.locked = true;
        new TaskRunnable(plugin, lock, invoke, 6).run();
        // While the lock is on, a back press leaves the activity running. Once unlocked, the
        // activity finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        lock.locked = false;
        new TaskRunnable(plugin, lock, invoke, 6).run();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // There are seven replies: two for the bars, the windowless rejection, two for
        // keep-screen-on and two for the back lock. All but the rejection resolve without data.
        assertEquals(List.of("true null", "true null", "false {\"code\":\"no window\"}",
                "true null", "true null", "true null", "true null"), sent);
    }
}
