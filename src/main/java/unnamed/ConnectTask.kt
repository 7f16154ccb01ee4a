/*
 * Runs one SPP connect request on the IO dispatcher and settles the Tauri invoke with its outcome.
 */
package unnamed

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject
import com.astralsight.astrobox.plugin.btclassic_spp.BtClassicSPPPlugin
import com.astralsight.astrobox.plugin.btclassic_spp.ConnectArg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConnectTask(
    private val session: BleSession,
    private val plugin: BtClassicSPPPlugin,
    private val arg: ConnectArg,
    private val invoke: Invoke
) {

    suspend fun run() {
        // The result is a pair: a success flag first, then an optional error message.
        val result = withContext(Dispatchers.IO) {
            connectSpp(
                session = session,
                context = plugin.activity,
                macAddress = arg.addr,
                autoBondRemove = arg.remove_bond,
                channelPriority = arg.fallback_channels.toList()
            )
        }
        // Each run calls exactly one of resolve or reject, and a missing message becomes "Unknown
        // error".
        if (result.first) invoke.resolve(JSObject().put("ret", true))
        else invoke.reject("CONNECT_ERROR", result.second ?: "Unknown error")
    }
}
