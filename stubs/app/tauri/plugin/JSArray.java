// Stand-in for Tauri's Android library (not served): a JSON array handed back to the page.
package app.tauri.plugin;

import org.json.JSONArray;

public class JSArray extends JSONArray {
}
