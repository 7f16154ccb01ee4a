/*
 * Robolectric tests that run the Bluetooth code against shadowed Android objects and check its
 * replies, socket bytes, bond state and session fields. Each test gets a fresh fake device at a
 * fixed address, a BleSession over a WebView, and an Invoke that records each reply as "<resolved>
 * <json>". The timeout cases run the code on an IO thread while withClockRunning moves the main
 * looper's clock forward, so no test waits in real time.
 */
package unnamed

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic as Characteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.os.Looper
import android.webkit.WebView
import app.tauri.plugin.Invoke
import com.astralsight.astrobox.plugin.btclassic_spp.BtClassicSPPPlugin
import com.astralsight.astrobox.plugin.btclassic_spp.ConnectArg
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    private val mac = "00:11:22:33:44:55"
    /**
     * Granted up front so that Bluetooth calls which need this permission are allowed.
     */
    private val app = RuntimeEnvironment.getApplication().also { shadowOf(it).grantPermissions("android.permission.BLUETOOTH_CONNECT") }
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter.also { shadowOf(it).setEnabled(true) }
    private val device = adapter.getRemoteDevice(mac)
    private val session = BleSession(WebView(app))
    private val replies = mutableListOf<String>()
    /**
     * With the Invoke shown, resolve() with no data is recorded as "true null" and a rejection as
     * "false {"code":...}".
     */
    private val invoke = Invoke("{}") { ok, json -> replies += "$ok $json" }
    private val plugin = BtClassicSPPPlugin(Robolectric.buildActivity(Activity::class.java).get())

    /**
     * Pops the reply so that each call returns only its own answer. A connect that sent no reply
     * would make removeLast throw.
     */
    private fun connect(addr: String) = runBlocking {
        val arg = ConnectArg().apply { this.addr = addr; remove_bond = true }
        ConnectTask(session, plugin, arg, invoke).run()
        replies.removeLast()
    }

    /**
     * idle(0) runs only work that is already posted and does not move the clock.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Runs the block off the main thread while the Android clock moves on a second every 100 ms. */
    private fun <T> withClockRunning(block: () -> T) = runBlocking {
        // Running the block elsewhere keeps this thread free to move the clock. Each 100 ms of
        // real time adds one second, so a 1500 ms timeout falls due on the second tick.
        val result = async(Dispatchers.IO) { block() }
        while (!result.isCompleted) { delay(100); idle(1) }
        result.await()
    }

    @Test
    fun sppConnectRemovesBondFlushesQueueAndResolves() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(device).setCreatedBond(true)
        session.packetQueue += byteArrayOf(1)
        session.packetQueue += byteArrayOf(2, 3)
        var notified = false
        session.pendingCallback = { notified = true }
        assertEquals("true {\"ret\":true}", connect(mac))
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
        val sent = ByteArray(3)
        // The sink holds the bytes written to the socket: both queued packets, joined as 1, 2, 3.
        shadowOf(session.socket).outputStreamSink.read(sent)
        assertArrayEquals(byteArrayOf(1, 2, 3), sent)
        // The callback is expected on the main looper, so notified is read only after the looper's
        // posted work has run.
        idle(0)
        assertTrue(notified)
    }

    @Test
    fun sppFailuresAndFallbackChannel() {
        // The SPP socket hangs past the one deadline: no channel is tried.
        session.connectTimeoutMs = 1500
        // The test relies on the shadow giving the code this same socket for SPP_UUID, so blocking
        // it here stalls the connect.
        val spp = device.createRfcommSocketToServiceRecord(BleSession.SPP_UUID)
        shadowOf(spp).blockConnect()
        val timedOut = withClockRunning { connect(mac) }
        assertTrue(timedOut, timedOut.startsWith("false {\"code\":\"CONNECT_ERROR\",\"message\":\"连接超时（1 秒内"))
        // The SPP socket is now closed, so channel 5 is tried next and connects.
        assertEquals("true {\"ret\":true}", connect(mac))
        // mPort is private in BluetoothSocket, so it is read by reflection to show that the
        // fallback socket used channel 5.
        val port = BluetoothSocket::class.java.getDeclaredField("mPort").apply { isAccessible = true }
        assertEquals(5, port.get(session.socket))
        assertTrue(connect("nope").contains("Invalid MAC address"))
        shadowOf(adapter).setEnabled(false)
        assertTrue(connect(mac).startsWith("false {\"code\":\"CONNECT_ERROR\""))
    }

    @Test
    fun bondRemoverGivesUpAfterTwoSeconds() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // The inner runBlocking is needed because the block is not a suspend function. Two seconds
        // pass after about two 100 ms ticks.
        assertFalse(withClockRunning { runBlocking { BondRemover(device, session).run() } })
    }

    @Test
    fun gattConnectSubscribeAndWrite() = runBlocking {
        // notify is built here but is added to the service only later, so the first connect finds
        // the write characteristic alone.
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = Characteristic(UUID.randomUUID(), Characteristic.PROPERTY_WRITE, Characteristic.PERMISSION_WRITE)
        val notify = Characteristic(UUID.randomUUID(), Characteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(BleSession.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        // Runs on each connectGatt. It marks the link connected, offers the service for discovery
        // and allows notifications on notify.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).notifyConnection(mac)
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(notify)
        }
        // No notify characteristic: the link is closed.
        assertEquals(false to "BLE VSCP characteristics not found", connectGatt(session, mac))
        assertTrue(shadowOf(shadowOf(device).bluetoothGatts.last()).isClosed)
        // With no usable link, subscribe rejects through the Invoke.
        subscribe(session, invoke)
        assertTrue(replies.removeLast().startsWith("false {\"code\":\"BLE_SUBSCRIBE_ERROR\""))

        // The interceptor holds this same service object, so the next connect discovers notify as
        // well.
        service.addCharacteristic(notify)
        assertEquals(true to null, connectGatt(session, mac))
        // The writer's limit follows from this value: 517 - 3 = 514 bytes per packet.
        assertEquals(517, session.mtu)
        assertEquals(write, session.characteristic)
        subscribe(session, invoke)
        assertEquals("true null", replies.removeLast())

        // BLE write: a packet that fits mtu - 3 goes out without response; a longer one is not written.
        val fits = ByteArray(514) { 1 }
        assertEquals(true to null, BleWriter(session, fits).write())
        assertEquals(Characteristic.WRITE_TYPE_NO_RESPONSE, write.writeType)
        assertEquals(false to "BLE packet too long: 515 > 514", BleWriter(session, ByteArray(515)).write())
        // These are still the 514 bytes, because the 515-byte packet never reached the GATT.
        assertArrayEquals(fits, shadowOf(session.gatt).latestWrittenBytes)
        // Busy writes raise the pacing to its top; a new connect brings it back to 8.
        shadowOf(session.gatt).setWriteCharacteristicResult(201)
        // The shadow answers 201 to every write start, so all of the writer's retries fail.
        assertEquals(false to "BLE write failed to start after retries: gatt write busy", BleWriter(session, fits).write())
        assertEquals(16L, session.delay)
        assertEquals(true to null, connectGatt(session, mac))
        assertEquals(8L, session.delay)

        // This interceptor reports only a disconnection, so connectGatt fails instead of
        // connecting.
        shadowOf(device).setGattConnectionInterceptor { shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED) }
        assertEquals(false to "BLE GATT connection timed out or failed", connectGatt(session, mac))
    }

    @Test
    fun taskRunnableLogsAdvertAndDeliversWorkerPackets() {
        // Kind 0 logs the advertisement to the page, with raw holding the device address.
        TaskRunnable(session, device, VivoAdvert("AA", 1, 2, 3), 0).run()
        assertEquals("console.log('Kotlin BLE: vivo advertisement raw=$mac mac=AA product=1 mask=2 protocol=3')",
            shadowOf(session.webView).lastEvaluatedJavascript)
        val got = mutableListOf<Byte>()
        // Kind 1 delivers a packet only when the thread passed in is session.workerThread. Packet
        // 7, passed with this thread, arrives; packet 8, passed with a new Thread, is dropped.
        session.workerThread = Thread.currentThread()
        session.packetHandler = PacketHandler { got += it.toList() }
        TaskRunnable(session, Thread.currentThread(), byteArrayOf(7), 1).run()
        TaskRunnable(session, Thread(), byteArrayOf(8), 1).run()
        assertEquals(listOf<Byte>(7), got)
    }
}
