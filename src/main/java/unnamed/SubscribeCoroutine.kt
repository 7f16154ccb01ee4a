/*
 * Runs GATT task 1 on the IO dispatcher, then resolves the invoke on success or rejects it with
 * the task's error or "Unknown error".
 */
package unnamed

import app.tauri.plugin.Invoke
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun subscribe(session: BleSession, invokeCallback: Invoke) {
    val result = withContext(Dispatchers.IO) { runGattTask(session, 1) }
    val error = result.second
    if (result.first) invokeCallback.resolve() else invokeCallback.reject("BLE_SUBSCRIBE_ERROR", error ?: "Unknown error")
}
