/*
 * Sends one payload through a BLE GATT characteristic held by a shared BleSession, under the
 * session's mutex so writes never interleave. A payload larger than one MTU-derived chunk is
 * rejected before any write. Up to six attempts are made, first without response and then with
 * response. The session's pacing delay carries over between calls: it shrinks after each success,
 * grows after each failure, and is waited out before success returns.
 */
package unnamed

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothStatusCodes
import android.os.Build
import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

class BleWriter(private val connection: BleSession, private val payload: ByteArray) {
    suspend fun write(): ConnectResult {
        return connection.mutex.withLock {
            val gatt = connection.gatt ?: return@withLock ConnectResult(
                false,
                "BLE GATT not connected",
            )
            val characteristic = connection.characteristic ?: return@withLock ConnectResult(
                false,
                "BLE write characteristic not found",
            )
            // Three bytes of the MTU are taken off for the write header, with 20 as the floor: MTU
            // 185 gives 182, and MTU 23 or less gives 20.
            val maxChunkSize = (if (gatt != null && characteristic != null) {
                (connection.mtu - 3).takeIf { it >= 20 } ?: 20
            } else {
                null
            }) ?: 20
            if (payload.size > maxChunkSize) {
                return@withLock ConnectResult(
                    false,
                    "BLE packet too long: ${payload.size} > $maxChunkSize",
                )
            }
            var lastReason = "unknown"
            // Attempts 0 to 2 use write-without-response, and attempts 3 to 5 switch to
            // acknowledged writes. The first success returns at once.
            repeat(6) { attempt ->
                val preferNoResponse = attempt < 3
                val writeType =
                    if (preferNoResponse) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                // The pre-Tiramisu writeCharacteristic call takes its write type from the
                // characteristic, so it is set here for both paths.
                characteristic.writeType = writeType
                val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeCharacteristic(characteristic, payload, writeType)
                } else {
                    @Suppress("DEPRECATION")
                    run {
                        characteristic.value = payload
                        // A false return is mapped to ERROR_GATT_WRITE_REQUEST_BUSY so it is logged as
                        // "gatt write busy".
                        if (gatt.writeCharacteristic(characteristic)) BluetoothGatt.GATT_SUCCESS else BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY
                    }
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Each success trims the pacing delay by 1 ms, down to 3 ms, so 10 becomes 9.
                    // Each failure below adds 2 ms, up to 16.
                    connection.delay = (connection.delay - 1L).coerceAtLeast(3L)
                    connection.okCount += 1L
                    if (connection.okCount % 64L == 0L) {
                        Log.d(
                            "BTSpp",
                            "sendBle ok count=${connection.okCount} " +
                                "type=$writeType len=${payload.size} " +
                                "delay=${connection.delay}",
                        )
                    }
                    // Sleeping while the mutex is still held makes the next caller wait out the
                    // pacing delay.
                    delay(connection.delay)
                    return@withLock ConnectResult(true, null)
                }
                lastReason = when (status) {
                    BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED -> "write not allowed"
                    BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY -> "gatt write busy"
                    BluetoothStatusCodes.ERROR_DEVICE_NOT_BONDED -> "device not bonded"
                    BluetoothStatusCodes.ERROR_MISSING_BLUETOOTH_CONNECT_PERMISSION -> "missing CONNECT permission"
                    BluetoothStatusCodes.ERROR_PROFILE_SERVICE_NOT_BOUND -> "profile service not bound"
                    else -> "status=$status"
                }
                Log.w(
                    "BTSpp",
                    "sendBle attempt=${attempt} failed: $lastReason (type=${writeType})",
                )
                connection.delay = (connection.delay + 2L).coerceAtMost(16L)
                // This fixed 25 ms pause is separate from the pacing delay, so six failures take
                // at least 150 ms.
                delay(25L)
            }
            ConnectResult(false, "BLE write failed to start after retries: $lastReason")
        }
    }
}
