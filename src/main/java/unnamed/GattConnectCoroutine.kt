/*
 * Connects to a BLE device over GATT and confirms it offers VSCP characteristics. It first checks
 * that the adapter is enabled and finds the device, then drops any earlier GATT link while keeping
 * the pending callback. It opens the new link and waits up to 15 seconds for the session's GATT
 * callback to complete a deferred. It then tunes connection priority, PHY and MTU, discovers
 * services and checks for VSCP characteristics. Every failure after that point disconnects and
 * returns a ConnectResult with a message, while success records the device and posts the pending
 * callback with argument 1.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Build
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

@Suppress("MissingPermission")
suspend fun connectGatt(session: BleSession, address: String): ConnectResult {
    return try {
        if (!session.ensureEnabled(true)) return ConnectResult(false, session.describeState(true))
        val device = session.findDevice(address) ?: return ConnectResult(false, "BLE device not found: $address")
        session.bluetoothAdapter?.cancelDiscovery()
        // pendingCallback is saved around disconnectGatt and then restored, so the teardown cannot
        // lose the callback that this attempt will post on success.
        val savedCb = session.pendingCallback; session.disconnectGatt(); session.pendingCallback = savedCb; session.reconnecting = false

        val gattConnected = CompletableDeferred<Boolean>()
        // Stored before connectGatt so callbacks for this attempt find the new one.
        session.gattConnected = gattConnected
        val gatt = device.connectGatt(session.context, false, session.gattCallback, BluetoothDevice.TRANSPORT_LE) ?: return ConnectResult(false, "connectGatt returned null")
        session.gatt = gatt

        // Both a timeout (null) and a deferred completed with false fail this check, because only
        // true counts.
        val connected = withTimeoutOrNull(15_000) { gattConnected.await() }
        if (connected != true) { session.disconnectGatt(); return ConnectResult(false, "BLE GATT connection timed out or failed") }

        // Resets the send pacing for the new link, so the first packet can go out at once.
        session.packetIntervalMs = 8L; session.nextSendAtMs = 0L
        // The priority and PHY calls are wrapped in runCatching, so a device that rejects them
        // does not abort an otherwise good connection.
        runCatching { gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) runCatching { GattCompat.setPhyOptions(gatt) }

        // Ask for the largest MTU first, then fall back if only the default was granted.
        session.mtu = session.requestMtu(gatt, 517)
        // For example, if the 517 request gives back only the default 23, a second request for 247
        // is made.
        if (session.mtu <= 23) session.mtu = session.requestMtu(gatt, 247)

        if (!session.discoverServices(gatt)) { session.disconnectGatt(); return ConnectResult(false, "BLE service discovery failed") }

        val vscp = session.hasVscpCharacteristics(gatt.services)
        if (!vscp) { session.disconnectGatt(); return ConnectResult(false, "BLE VSCP characteristics not found") }
        session.connectedDevice = device
        // The callback is posted through the handler and then cleared, so it runs once per
        // successful connect.
        session.pendingCallback?.let { cb -> session.handler.post(PendingRunnable(cb, 1)); session.pendingCallback = null }
        return ConnectResult(true, null)
    } catch (e: Exception) {
        // The link is torn down on any exception, and the message falls back to toString when the
        // exception has no message.
        session.disconnectGatt()
        return ConnectResult(false, e.message ?: e.toString())
    }
}
