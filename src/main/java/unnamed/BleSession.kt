package unnamed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.webkit.WebView
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

/** A connect or write outcome: the success flag, then the reason when it failed. */
typealias ConnectResult = Pair<Boolean, String?>

/** Receives the packets that the band sends. */
fun interface PacketHandler {
    fun onPacket(packet: ByteArray)
}

/** A vivo advertisement's fields, as logged to the page. */
class VivoAdvert(@JvmField val mac: String, @JvmField val product: Int, @JvmField val mask: Int, @JvmField val protocol: Int)

/** Runs a connect's pending callback on the main thread; kind tells which connect posted it (0 SPP, 1 GATT). */
class PendingRunnable(private val callback: () -> kotlin.Unit, val kind: Int) : Runnable {
    override fun run() {
        callback()
    }
}

object GattCompat {
    fun setPhyOptions(gatt: BluetoothGatt) =
        gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED)
}

/** Sends one queued packet over the SPP socket. */
fun handlePacket(session: BleSession, packet: ByteArray) {
    try {
        session.outputStream?.run { write(packet); flush() }
    } catch (e: IOException) {
        session.reportFailure("SPP write failed: ${e.message}")
    }
}

/** The session's steps by kind; kind 1 enables the notifications of the VSCP notify characteristic. */
@Suppress("DEPRECATION", "MissingPermission")
suspend fun runGattTask(session: BleSession, kind: Int): ConnectResult {
    if (kind != 1) return ConnectResult(false, "Unknown task $kind")
    val gatt = session.gatt ?: return ConnectResult(false, "BLE GATT not connected")
    val notify = session.notifyCharacteristic ?: return ConnectResult(false, "BLE notify characteristic not found")
    if (!gatt.setCharacteristicNotification(notify, true)) return ConnectResult(false, "BLE notification refused")
    val descriptor = notify.getDescriptor(BleSession.CLIENT_CONFIG) ?: return ConnectResult(false, "BLE notify descriptor not found")
    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
    val status = session.awaitStep { gatt.writeDescriptor(descriptor) }
    return if (status == BluetoothGatt.GATT_SUCCESS) ConnectResult(true, null) else ConnectResult(false, "BLE subscribe failed: status=$status")
}

/** One band connection, over SPP or BLE GATT, and the page it reports to. */
@Suppress("MissingPermission")
class BleSession(@JvmField val webView: WebView) {
    val context: Context get() = webView.context
    val bluetoothAdapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    /** The thread that reads the band; packets from any other thread are dropped. */
    @JvmField var workerThread: Thread? = null
    @JvmField var packetHandler: PacketHandler? = null

    var connectTimeoutMs = 15_000L
    var channelTimeoutMs = 8_000L

    var socket: BluetoothSocket? = null
    var device: BluetoothDevice? = null
    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null
    val packetQueue = ConcurrentLinkedQueue<ByteArray>()
    var packetSink: SendChannel<ByteArray>? = null
    var pendingCallback: (() -> kotlin.Unit)? = null

    var gatt: BluetoothGatt? = null
    var connectedDevice: BluetoothDevice? = null
    var characteristic: BluetoothGattCharacteristic? = null
    var notifyCharacteristic: BluetoothGattCharacteristic? = null
    /** What connectGatt awaits: the GATT callback completes it with true once connected, false once disconnected. */
    var gattConnected: CompletableDeferred<Boolean>? = null
    var reconnecting = false
    var mtu = 23
    var packetIntervalMs = 8L
    var nextSendAtMs = 0L
    /** BleWriter's pacing, stored once as packetIntervalMs, which each new connect resets. */
    var delay by this::packetIntervalMs
    var okCount = 0L

    val handler = Handler(Looper.getMainLooper())
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val mutex = Mutex()
    private var step: CompletableDeferred<Int>? = null

    val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) gattConnected?.complete(true)
            else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) gattConnected?.complete(false)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            step?.complete(if (status == BluetoothGatt.GATT_SUCCESS) mtu else 23)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            step?.complete(status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            step?.complete(status)
        }
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun reportFailure(message: String) {
        Log.e(TAG, message)
    }

    fun ensureEnabled(ble: Boolean): Boolean {
        val enabled = bluetoothAdapter?.isEnabled == true
        if (!enabled) log(describeState(ble))
        return enabled
    }

    fun describeState(ble: Boolean): String {
        val transport = if (ble) "BLE" else "SPP"
        return if (bluetoothAdapter == null) "$transport: Bluetooth is not supported" else "$transport: Bluetooth is off"
    }

    fun findDevice(address: String): BluetoothDevice? = runCatching { bluetoothAdapter?.getRemoteDevice(address) }.getOrNull()

    fun disconnectSocket() {
        packetSink?.close()
        packetSink = null
        runCatching { socket?.close() }
        socket = null
        inputStream = null
        outputStream = null
        device = null
        pendingCallback = null
    }

    fun disconnectGatt() {
        gatt?.run { disconnect(); close() }
        gatt = null
        connectedDevice = null
        characteristic = null
        notifyCharacteristic = null
        gattConnected = null
        mtu = 23
        pendingCallback = null
    }

    /** Starts a GATT step and waits for its callback's value; null when it did not start or timed out. */
    suspend fun awaitStep(start: () -> Boolean): Int? {
        val pending = CompletableDeferred<Int>().also { step = it }
        if (!start()) return null
        return withTimeoutOrNull(5_000) { pending.await() }
    }

    /** The MTU granted, or the default 23 when the request failed. */
    suspend fun requestMtu(gatt: BluetoothGatt, mtu: Int): Int = awaitStep { gatt.requestMtu(mtu) } ?: 23

    suspend fun discoverServices(gatt: BluetoothGatt): Boolean = awaitStep { gatt.discoverServices() } == BluetoothGatt.GATT_SUCCESS

    /** Finds the service with a writable and a notifying characteristic and keeps both. */
    fun hasVscpCharacteristics(services: List<BluetoothGattService>): Boolean {
        for (service in services) {
            val write = service.characteristics.firstOrNull {
                it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
            }
            val notify = service.characteristics.firstOrNull { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }
            if (write != null && notify != null) {
                characteristic = write
                notifyCharacteristic = notify
                return true
            }
        }
        return false
    }

    suspend fun openSocket(device: BluetoothDevice, deadline: Long): BluetoothSocket? =
        connectBy(runCatching { device.createRfcommSocketToServiceRecord(SPP_UUID) }.getOrNull(), deadline)

    /** Connects straight to an RFCOMM channel; createRfcommSocket is hidden, so it is reached through reflection. */
    suspend fun tryChannel(device: BluetoothDevice, channel: Int, timeoutMs: Long, deadline: Long): BluetoothSocket? {
        val socket = runCatching {
            device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType).invoke(device, channel) as BluetoothSocket
        }.getOrNull()
        return connectBy(socket, minOf(SystemClock.elapsedRealtime() + timeoutMs, deadline))
    }

    private suspend fun connectBy(socket: BluetoothSocket?, until: Long): BluetoothSocket? {
        if (socket == null) return null
        val connecting = scope.async { runCatching { socket.connect() }.isSuccess }
        if (withTimeoutOrNull(until - SystemClock.elapsedRealtime()) { connecting.await() } == true) return socket
        // Closing the socket also ends a connect that is still waiting.
        runCatching { socket.close() }
        return null
    }

    companion object {
        const val TAG = "BTSpp"
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
