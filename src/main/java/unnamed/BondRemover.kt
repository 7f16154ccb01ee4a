/*
 * Clears the system bond with a Bluetooth device by invoking the hidden removeBond call, then
 * polling the bond state until it clears or a deadline passes, logging each step through the
 * shared session.
 */
package unnamed

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import java.lang.reflect.Method
import kotlinx.coroutines.delay

class BondRemover(private val device: BluetoothDevice, private val session: BleSession) {

    suspend fun run(): Boolean {
        // A device that is already unbonded counts as success without any reflection.
        if (device.bondState == BluetoothDevice.BOND_NONE) {
            session.log("Kotlin: ${device.address} 本来就没有系统配对")
            return true
        }
        var success = false
        try {
            session.log("Kotlin: Attempting to unpair device ${device.address} via reflection.")
            // removeBond is a hidden API, so it is reached through reflection
            val method: Method = device.javaClass.getMethod("removeBond")
            // A null or non-Boolean return counts as failure.
            val result = method.invoke(device) as? Boolean ?: false
            success = result
        } catch (e: Exception) {
            session.log("Kotlin: Reflection failed for removeBond: ${e.message}")
            success = false
        }

        if (!success) {
            session.log("Kotlin: removeBond() invocation failed.")
        }

        // Polling runs even after a failed call, since the bond may still clear; at 100 ms per
        // wait, 2000 ms allows about 20 checks.
        val deadline = SystemClock.elapsedRealtime() + 2000
        while (SystemClock.elapsedRealtime() < deadline) {
            if (device.bondState == BluetoothDevice.BOND_NONE) {
                session.log("Kotlin: 系统配对已解除")
                return true
            }
            delay(100)
        }
        session.log("Kotlin: 等待解配对超时（bondState=${device.bondState}），继续尝试连接")
        return false
    }
}
