/*
 * Opens a classic Bluetooth RFCOMM (SPP) socket to a MAC address within one overall deadline of
 * connectTimeoutMs. It tries session.openSocket first, then tries the listed RFCOMM channels one
 * after another, with each try capped at channelTimeoutMs and at the time left. On success it
 * stores the socket, streams and device in the session. It then starts an actor that passes each
 * packet to handlePacket in order, moves any queued packets into that actor and posts the pending
 * callback with argument 0. Cancellation is rethrown, and other exceptions are reported through
 * reportFailure and returned as a failed result.
 */
package unnamed

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.SystemClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext

suspend fun connectSpp(
    session: BleSession,
    context: Context,
    macAddress: String,
    autoBondRemove: Boolean,
    channelPriority: List<Int>
): ConnectResult {
    val timeoutMs = session.connectTimeoutMs
    try {
        if (!session.ensureEnabled(false)) return ConnectResult(false, session.describeState(false))
        // An existing socket or device is torn down first, and pendingCallback is kept across
        // disconnectSocket.
        if (session.socket != null || session.device != null) { val saved = session.pendingCallback; session.disconnectSocket(); session.pendingCallback = saved }

        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            ?: return ConnectResult(false, "BluetoothAdapter == null")
        val device = try { adapter.getRemoteDevice(macAddress) }
        catch (e: IllegalArgumentException) { return ConnectResult(false, "Invalid MAC address: ${e.message}") }
        if (adapter.isDiscovering) adapter.cancelDiscovery()
        // Bond removal runs on the IO dispatcher before the deadline is computed, so its time does
        // not count against timeoutMs.
        if (autoBondRemove) withContext(Dispatchers.IO) { BondRemover(device, session).run() }

        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        var socket = session.openSocket(device, deadline)
        if (socket == null && SystemClock.elapsedRealtime() < deadline) {
            // Try each distinct RFCOMM channel in order until one connects or the deadline passes.
            val channels = channelPriority.ifEmpty { listOf(5, 1) }
            // LinkedHashSet drops repeated channels and keeps the order of their first appearance,
            // so [1, 5, 1] becomes [1, 5].
            for (ch in LinkedHashSet(channels).toList()) {
                val remaining = deadline - SystemClock.elapsedRealtime()
                if (remaining <= 0) break
                // For example, with channelTimeoutMs 5000 and 3000 ms left, this try gets 3000 ms.
                val perChannel = minOf(session.channelTimeoutMs, remaining)
                socket = session.tryChannel(device, ch, perChannel, deadline)
                if (socket != null) break
            }
        }

        if (socket == null) {
            // The message gives the timeout in whole seconds using integer division, so 15500 ms
            // shows as 15.
            return ConnectResult(false, "连接超时（${timeoutMs / 1000L} 秒内手机没有和手环建立 SPP 通道）。请确认手环仍停在「连接新手机」界面，且没有别的手机或小米运动健康占着它。")
        }

        session.socket = socket
        session.inputStream = socket.inputStream
        session.outputStream = socket.outputStream
        session.device = device
        // The unlimited capacity means trySend is never refused for lack of space while the actor
        // runs, and packets are handled one at a time in order.
        session.packetSink = session.scope.actor(capacity = Channel.UNLIMITED) { for (pkt in channel) handlePacket(session, pkt) }
        // Flush packets queued while no connection was available.
        while (true) { val pkt = session.packetQueue.poll() ?: break; session.packetSink?.trySend(pkt) }
        session.pendingCallback?.let { cb -> session.handler.post(PendingRunnable(cb, 0)); session.pendingCallback = null }
        return ConnectResult(true, null)
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation from being turned into a failed ConnectResult.
        throw e
    } catch (e: Exception) {
        session.reportFailure("Connect failed: ${e.message}")
        return ConnectResult(false, e.message)
    }
}
