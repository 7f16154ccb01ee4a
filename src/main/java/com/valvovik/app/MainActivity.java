/*
 * Sets up the main screen before and after the base activity's creation: it chooses an
 * edge-to-edge helper by SDK level, installs window-insets and back handlers, and records the
 * system WebView's User-Agent in a probe file. When the UA reports Chrome below 83, it runs a
 * throwaway WebView to test modern script syntax, and it can show a blocking dialog with the
 * detected version. The status-bar height and the created RustWebView are kept in fields, and
 * applyStatusBarHeight injects the height as a CSS variable once both are present.
 */
package com.valvovik.app;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvovik.app.livephoto.LivePhotoPermission;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import unnamed.ActionRunnable;
import unnamed.AlertDialogBuilder;
import unnamed.BackPressedCallback;
import unnamed.BarAppearance;
import unnamed.DialogParams;
import unnamed.EdgeToEdgeHelper;
import unnamed.EdgeToEdgeHelper26;
import unnamed.EdgeToEdgeHelper28;
import unnamed.EdgeToEdgeHelper29;
import unnamed.EdgeToEdgeHelper30;
import unnamed.EdgeToEdgeHelperLegacy;
import unnamed.EvalCallbackAdapter;
import unnamed.GroupValueList;
import unnamed.InsetsListener;
import unnamed.OverlayState;
import unnamed.RegexMatch;
import unnamed.ResultFailure;
import unnamed.ScriptRunnable;
import unnamed.SettingsDialogClickListener;
import unnamed.ViewInsetsCompat;
import unnamed.WebViewProbeHandler;

public final class MainActivity extends TauriActivity {
  public static final class Companion {}

  /**
   * 从 User-Agent 中取出 Chrome 主版本号，取不到或不是合法整数时返回 null。
   */
  public static Integer parseChromeMajorVersion(String ua)  {
    Pattern pattern = Pattern.compile("Chrome/(\\d+)");
    Matcher matcher = pattern.matcher(ua);
    RegexMatch result = !matcher.find(0) ? null : new RegexMatch(matcher, ua);
    if (result == null) return null;
    GroupValueList groups = result.groupValues;
    if (groups == null) {
      groups = new GroupValueList(result);
      result.groupValues = groups;
    }
    String major = groups.get(1);
    int radix = 10;
    int length = major.length();
    if (length == 0) return null;
    char firstChar = major.charAt(0);
    int index;
    boolean negative;
    int limit;
    // A leading character below '0' can only be a sign; a lone sign or any other character is
    // rejected.
    if (firstChar < '0') {
      if (length == 1) return null;
      if (firstChar == '+') {
        negative = false;
        limit = -Integer.MAX_VALUE;
      } else if (firstChar == '-') {
        negative = true;
        limit = Integer.MIN_VALUE;
      } else {
        return null;
      }
      index = 1;
    } else {
      negative = false;
      limit = -Integer.MAX_VALUE;
      index = 0;
    }

    // 以负数累加，避免溢出
    int limitForMaxRadix = -59652323;
    int limitTen = limitForMaxRadix;
    int total = 0;
    // Trace for "120": total goes 0, -1, -12, -120, and the method returns 120.
    for (; index < length; index++) {
      char ch = major.charAt(index);
      int digit = Character.digit((int) ch, radix);
      if (digit < 0) return null;
      if (total < limitTen) {
        if (limitTen != limitForMaxRadix) return null;
        limitTen = limit / radix;
        if (total < limitTen) return null;
      }
      total *= radix;
      // Rejects the digit when subtracting it would go past limit.
      if (total < limit + digit) return null;
      total -= digit;
    }

    return negative ? total : -total;
  }


  /**
   * Volatile so a write from another thread is seen by applyStatusBarHeight; zero means not yet
   * known, and nothing is injected.
   */
  public volatile float statusBarHeight = 0.0F;
  public RustWebView webView = null;

  /**
   * 系统 WebView 的默认 User-Agent。
   */
  public String userAgent = null;

  @Override
  public final void onBackPressed() {
    // While the overlay is showing, back posts an action to the overlay view instead of leaving
    // the activity; if the flag is set but no view is stored, the press is swallowed.
    if (OverlayState.showing) {
      View overlayView = OverlayState.view;
      if (overlayView == null) {
        return;
      }
      overlayView.post(new ActionRunnable(17, overlayView));
      return;
    }
    super.onBackPressed();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    BarAppearance statusBarAppearance = new BarAppearance();
    BarAppearance navigationBarAppearance = new BarAppearance();
    View decorView = getWindow().getDecorView();
    int sdk = Build.VERSION.SDK_INT;
    EdgeToEdgeHelper edgeToEdge;
    // Helpers are tried from the newest SDK level down, so each device gets the most specific one
    // it supports.
    if (sdk >= 30) {
      edgeToEdge = new EdgeToEdgeHelper30();
    } else if (sdk >= 29) {
      edgeToEdge = new EdgeToEdgeHelper29();
    } else if (sdk >= 28) {
      edgeToEdge = new EdgeToEdgeHelper28();
    } else if (sdk >= 26) {
      edgeToEdge = new EdgeToEdgeHelper26();
    } else {
      edgeToEdge = new EdgeToEdgeHelperLegacy();
    }
    Window window = getWindow();
    edgeToEdge.setUp(statusBarAppearance, navigationBarAppearance, window, decorView, false, false);
    edgeToEdge.adjustCutoutMode(getWindow());

    View rootView = getWindow().getDecorView();
    InsetsListener insetsListener = new InsetsListener(this);
    ViewInsetsCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);

    // Same overlay rule as onBackPressed, for the back dispatcher path.
    BackPressedCallback backPressedCallback = new BackPressedCallback(true) {
      @Override
      public final void handleBackPressed() {
        if (OverlayState.showing) {
          View overlayView = OverlayState.view;
          if (overlayView == null) {
            return;
          }
          overlayView.post(new ActionRunnable(17, overlayView));
          return;
        }
        // Disabling this callback during the dispatch makes the dispatcher hand the press to the
        // next handler instead of back to this one; it is re-enabled afterwards for later presses.
        setEnabled(false);
        MainActivity.this.getBackDispatcher().dispatchBackPressed();
        setEnabled(true);
      }
    };

    getBackDispatcher().addCallback(this, backPressedCallback);

    // 持久化 WebView User-Agent
    Object result;
    // Any failure becomes a ResultFailure, which is turned into a null User-Agent rather than
    // aborting creation.
    try {
      result = WebSettings.getDefaultUserAgent(this);
    } catch (Throwable t) {
      result = new ResultFailure(t);
    }
    this.userAgent = (String) (result instanceof ResultFailure ? null : result);
    String ua = this.userAgent;
    if (ua != null) {
      int major = -1;
      String webViewName = "";
      try {
        Integer chromeMajor = parseChromeMajorVersion(ua);
        major = chromeMajor != null ? chromeMajor.intValue() : -1;
        // getCurrentWebViewPackage exists only from API 26, so older devices record an empty
        // provider.
        if (Build.VERSION.SDK_INT >= 26) {
          Object objectResult;
          try {
            PackageInfo current = WebView.getCurrentWebViewPackage();
            String packageName = current != null ? current.packageName : null;
            String version = current != null ? current.versionName : null;
            objectResult = CollectionsKt.joinToString(ArraysKt.toList(new String[]{packageName, version}), " ", "", "", -1, "...", null);
          } catch (Throwable throwable2) {
            objectResult = new ResultFailure(throwable2);
          }
          String pkgResult = (String) (objectResult instanceof ResultFailure ? null : objectResult);
          if (pkgResult != null) {
            webViewName = pkgResult;
          }
        }
        // The probe file is overwritten on each launch with the version, provider, device model,
        // Android release and full UA, one key=value per line. Major is -1 when the UA has no
        // Chrome version.
        File probe = new File(getDataDir(), "webview_probe");
        FilesKt.writeText(probe, "major=" + major + "\nprovider=" + webViewName + "\nmodel=" + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")\nua=" + ua + "\n", Charsets.UTF_8);
      } catch (Exception ex) {
        // 写入失败时忽略，不影响启动
      }
    }

    super.onCreate(savedInstanceState);
    // Retries the lookup only if it failed before super.onCreate.
    String ua2 = this.userAgent;
    if (ua2 == null) {
      try {
        result = WebSettings.getDefaultUserAgent(this);
      } catch (Throwable throwable1) {
        result = new ResultFailure(throwable1);
      }
      ua2 = (String) (result instanceof ResultFailure ? null : result);
    }

    if (ua2 != null) {
      Integer major2 = parseChromeMajorVersion(ua2);
      // Chrome 83 以下时，用临时 WebView 试运行可选链语法，判断界面能否显示
      if (major2 != null && major2 < 83) {
        final int detectedMajor = major2;
        Object result2;
        try {
          result2 = new WebView(this);
        } catch (Throwable t) {
          result2 = new ResultFailure(t);
        }
        WebView testWebView = (WebView) (result2 instanceof ResultFailure ? null : result2);
        // If even a WebView cannot be created, the dialog is shown at once.
        if (testWebView == null) {
          showOldWebViewDialog(detectedMajor);
        } else {
          AtomicBoolean completed = new AtomicBoolean(false);
          Handler mainHandler = new Handler(getMainLooper());
          // The same probeAction and completed flag are given to both the 4-second delayed task
          // and the script result callback.
          final WebViewProbeHandler probeAction = new WebViewProbeHandler(completed, mainHandler, this, detectedMajor, testWebView);
          mainHandler.postDelayed(new ActionRunnable(18, probeAction), 4000L);

          WebSettings settings = testWebView.getSettings();
          settings.setJavaScriptEnabled(true);
          testWebView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
              if (view == null) return;
              // The syntax runs inside eval so an unsupported operator raises a catchable
              // SyntaxError and yields '0'; written directly, a parse failure would fail the whole
              // script instead of returning a value.
              String probeScript = "(function(){try{eval('var a={b:1};var c=a?.b??2;var d=[1]?.length;');return '1'}catch(e){return '0'}})()";
              view.evaluateJavascript(probeScript, new EvalCallbackAdapter(probeAction, 1));
            }
          });

          // Loading an empty page is what fires onPageFinished and so starts the probe.
          testWebView.loadDataWithBaseURL("about:blank", "<!DOCTYPE html><html><body></body></html>", "text/html", "utf-8", null);
        }
      }
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    LivePhotoPermission.INSTANCE.onResult(requestCode, grantResults);
  }

  @Override
  public final void onWebViewCreate(RustWebView webView) {
    // The height may already be known before the WebView exists, so it is applied as soon as the
    // view arrives.
    this.webView = webView;
    this.applyStatusBarHeight();
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplied on regaining focus so the value also reaches the page after it has changed while
    // the window was unfocused.
    if (hasFocus) {
      this.applyStatusBarHeight();
    }

  }

  /**
   * 把状态栏高度写入页面的 CSS 变量 --pf-status-bar-h。
   */
  public final void applyStatusBarHeight() {
    float height = this.statusBarHeight;
    if (!(height <= 0.0F)) {
      RustWebView webView = this.webView;
      if (webView != null) {
        // Locale.US keeps a dot as the decimal separator, so 24.5 becomes "24.5px" in every
        // locale.
        String formatted = String.format(Locale.US, "%.1fpx", height);
        // The documentElement guard makes the script do nothing if no document is loaded yet.
        formatted = "document.documentElement&&document.documentElement.style.setProperty('--pf-status-bar-h','" + formatted + "');";
        webView.post(new ScriptRunnable(this, webView, formatted));
      }

    }
  }

  public final void showOldWebViewDialog(int chrome_major) {
    AlertDialogBuilder builder = new AlertDialogBuilder(this);
    DialogParams params = builder.params;
    params.title = "系统组件版本过旧";
    params.message = "这台手机的系统 WebView 版本较低（Chrome " + chrome_major + "），示例应用的界面无法显示。请先更新手机系统；如果系统已经是最新的，把这张截图发给卖家。";
    SettingsDialogClickListener updateListener = new SettingsDialogClickListener(this, 0);
    params.positiveText = "系统更新";
    params.positiveListener = updateListener;
    SettingsDialogClickListener exitListener = new SettingsDialogClickListener(this, 1);
    params.negativeText = "退出";
    params.negativeListener = exitListener;
    // Not cancelable, so the dialog closes only through the system-update or exit button.
    params.cancelable = false;
    builder.create().show();
  }
}
