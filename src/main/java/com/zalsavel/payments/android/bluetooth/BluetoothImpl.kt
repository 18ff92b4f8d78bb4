/*
 * Keeps a single Bluetooth state machine and serves peripherals and scanners on top of it.
 * Broadcast callbacks, start/stop and scanner events become Actions; action() runs them through
 * the reduce overloads to get a new Bluetooth.State. The state's change hook, mutate, registers
 * the broadcast receiver when the machine leaves Stopped and unregisters it when it returns.
 * Peripherals are cached per MAC address under a lock, and one address can hold only a BLE or only
 * a classic peripheral. Between start() and stop() on Android 12 and later, a 250 ms poll on the
 * events loop feeds permission changes into the same machine.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.util.info
import com.zalsavel.android.commons.util.bluetooth
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.AndroidVersion.Android10
import com.zalsavel.android.commons.util.AndroidVersion.Android12
import com.zalsavel.android.commons.util.AndroidVersion.Marshmallow
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.bluetooth.ble.BlePeripheral
import com.zalsavel.payments.android.bluetooth.ble.BleScannerImpl
import com.zalsavel.payments.android.bluetooth.ble.createScanSettings
import com.zalsavel.payments.android.bluetooth.classic.CharacteristicsFactoryImpl
import com.zalsavel.payments.android.bluetooth.classic.ClassicBluetoothScannerHelperImpl
import com.zalsavel.payments.android.bluetooth.classic.ClassicPeripheral
import com.zalsavel.payments.android.bluetooth.classic.ServiceFactoryImpl
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Acts as both the controller handed to peripherals and scanners and the callback target of the
 * broadcast receiver, so every outside event goes through action().
 */
internal class BluetoothImpl(
  private val context: Context,
  private val platform: Platform,
  private val receiver: BluetoothBroadcastsReceiver,
  private val eventsLoop: EventsLoop = Bluetooth.eventsLoop,
  private val scanSettings: ScanSettings = createScanSettings(platform.info)
): BluetoothController, BluetoothBroadcastsCallbacks {
  /**
   * Each update runs the reducer, and the change hook gets the old and new state so mutate can tie
   * the receiver's registration to leaving or entering Stopped.
   */
  override val state: MutableState<Bluetooth.State> =
    MutableState.create(Bluetooth.State.Stopped) { old, state -> mutate(old, state) }

  /**
   * Guards only the peripherals map; peripheral callbacks and type checks run after the lock is
   * released.
   */
  private val lock = ReentrantLock()
  /**
   * Keyed by MAC address; an entry is created once and then reused, so repeated lookups for one
   * address return the same object.
   */
  private val peripherals: MutableMap<String, Peripheral> = mutableMapOf()
  /**
   * Both scanner helpers get this controller, so their scan start and stop actions reach the
   * reducer below.
   */
  private val bleScanner: BluetoothScannerHelper = BleScannerImpl(this, eventsLoop, platform = platform, settings = scanSettings)
  private val classicScanner: BluetoothScannerHelper = ClassicBluetoothScannerHelperImpl(this, eventsLoop)

  /**
   * Uses the same tag as schedulePermissionCheck, so it stops the pending poll and, with it, the
   * self-rescheduling chain.
   */
  private fun cancelPermissionCheck() {
    eventsLoop.cancel(BLUETOOTH_PERMISSION_CHECK_TAG)
  }

  // Reports a permission change when the granted state differs from the last check, then re-schedules itself
  private fun doCheckPermission() {
    // Only a flip against the cached value sends PermissionChange, so an unchanged grant costs no
    // state update.
    if (cachedAllowed != isAllowed()) {
      cachedAllowed = isAllowed()
      action(BluetoothController.Action.PermissionChange)
    }

    // Re-armed on every run whether or not anything changed; only cancelPermissionCheck ends the
    // chain.
    schedulePermissionCheck()
  }
  /**
   * Parsed as !atLeast12 || (scan && connect): below Android 12 the result is always true, and on
   * 12 or later both runtime permissions must be granted; one missing gives false.
   */
  @SuppressLint("InlinedApi")
  private fun isAllowed() =
    !platform.info.isVersionAtLeast(Android12) ||
      context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) ==
        PackageManager.PERMISSION_GRANTED &&
      context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) ==
        PackageManager.PERMISSION_GRANTED

  /**
   * Builds the BLE peripheral inside getOrPut, so the device lookup and creation run only for an
   * unknown address; a null device from the platform adapter throws AssertionError and caches
   * nothing.
   */
  private fun peripheralBle(address: String): Peripheral = lock.withLock {
    peripherals.getOrPut(address, {
      val device = platform.bluetooth.device(address)
        ?: throw AssertionError("Device is null. Is bluetooth disabled?")
      BlePeripheral.create(
          context,
          this,
          bleScanner,
          ConnectionLock.create(device.address, this),
          device
      )
    })
  }.also {
    // Runs on whatever the cache returned, so asking for BLE on an address already cached as
    // classic throws instead of handing back the wrong kind.
    if (it is ClassicPeripheral) throw IllegalStateException("Classic peripheral with the same MAC address was already created")
  }

  /**
   * Same as the address overload, except that the caller's device object is used directly and no
   * adapter lookup can fail.
   */
  private fun peripheralBle(device: BluetoothDevice): Peripheral = lock.withLock {
    peripherals.getOrPut(device.address, {
      BlePeripheral.create(
          context,
          this,
          bleScanner,
          ConnectionLock.create(device.address, this),
          device
      )
    })
  }.also {
    if (it is ClassicPeripheral) throw IllegalStateException("Classic peripheral with the same MAC address was already created")
  }

  /**
   * Classic counterpart of peripheralBle; it fails the same way on a null device and shares the
   * same cache, so the kind created first for an address wins.
   */
  private fun peripheralClassic(address: String): Peripheral = lock.withLock {
    peripherals.getOrPut(address, {
      val device = platform.bluetooth.device(address)
        ?: throw AssertionError("Device is null. Is bluetooth disabled?")
      // The connection lock goes into the characteristics factory, whereas the BLE path hands it
      // straight to the peripheral.
      val characteristicsFactory = CharacteristicsFactoryImpl(device, ConnectionLock.create(device.address, this))
      ClassicPeripheral.create(
        this,
        Platform.bluetooth,
        device,
        ServiceFactoryImpl(characteristicsFactory)
      )
    })
  }.also {
    // Mirrors the BLE check: a cached BLE entry for this address makes every classic request for
    // it throw.
    if (it is BlePeripheral) throw IllegalStateException("BLE with the same MAC address was already created")
  }

  /**
   * Device-object variant of peripheralClassic with no adapter lookup.
   */
  private fun peripheralClassic(device: BluetoothDevice): Peripheral = lock.withLock {
    peripherals.getOrPut(device.address, {
      val characteristicsFactory = CharacteristicsFactoryImpl(device, ConnectionLock.create(device.address, this))
      ClassicPeripheral.create(
        this,
        Platform.bluetooth,
        device,
        ServiceFactoryImpl(characteristicsFactory)
      )
    })
  }.also {
    if (it is BlePeripheral) throw IllegalStateException("BLE peripheral with the same MAC address was already created")
  }

  /**
   * A 250 ms delay under a fixed tag, which lets stop() cancel the poll by tag.
   */
  private fun schedulePermissionCheck() {
    eventsLoop.schedule(BLUETOOTH_PERMISSION_CHECK_TAG, 250L, TimeUnit.MILLISECONDS) { doCheckPermission() }
  }

  /**
   * Reduces and logs inside the state update, so the logged old and new states are the ones the
   * update applied.
   */
  override fun action(action: BluetoothController.Action) {
    state.update { state ->
      reduce(state, action).also { Log.bluetooth.d("State: $state -> $it. Action: $action") }
    }
  }

  /**
   * Only a ClassicPeripheral can bond; for any other peripheral the result is Failed and the
   * timeout is not used.
   */
  override fun bondWith(peripheral: Peripheral, timeout: Long, timeUnit: TimeUnit) =
    when (peripheral) {
      is ClassicPeripheral -> peripheral.bond(timeout, timeUnit)
      else -> BondResult.Failed
    }

  override fun onBluetoothTurningOff() {
    action(BluetoothController.Action.TurnOff)
  }

  override fun onBluetoothTurningOn() {
    action(BluetoothController.Action.TurnOn)
  }

  override fun onBondStateChanged(address: String, bondState: Int) {
    action(BluetoothController.Action.BondState(address, bondState))
  }

  /**
   * A missing RSSI is passed on as 0 to the classic scanner helper.
   */
  override fun onDeviceFound(device: BluetoothDevice, name: String, rssi: Short?) {
    classicScanner.onDeviceFound(device, rssi ?: 0)
  }

  /**
   * Looks the peripheral up under the lock but calls it after release; an unknown address or a BLE
   * entry is ignored.
   */
  override fun onLinkStateChanged(address: String, state: Int) {
    lock.withLock  {
      peripherals[address]
    }.let {
      it as? ClassicPeripheral
    }?.onLinkStateChanged(state)
  }

  override fun onScanFinished() {
    classicScanner.onScanStopped()
  }

  override fun onServicesDiscovered(address: String) {
    lock.withLock  {
      peripherals[address]
    }.let {
      it as? ClassicPeripheral
    }?.onServicesDiscovered()
  }

  /**
   * Type 1 takes the classic path and type 2 the BLE path; any other value throws before the cache
   * is touched.
   */
  override fun peripheral(address: String, type: Int): Peripheral =
    when (type) {
      1 -> peripheralClassic(address)
      2 -> peripheralBle(address)
      else -> throw RuntimeException("Unsupported device type: $type")
    }

  /**
   * Uses the device's own reported type with the same 1/2 mapping as the address overload.
   */
  override fun peripheral(device: BluetoothDevice): Peripheral =
    when (device.type) {
      1 -> peripheralClassic(device)
      2 -> peripheralBle(device)
      else -> throw RuntimeException("Unsupported device type: ${device.type}")
    }

  @SuppressLint("InlinedApi")
  override fun scan(settings: ScannerSettings): BluetoothScanner {
    when {
      // The branches are tried top-down, so Android 10 and later need fine location alone, and
      // coarse location cannot satisfy it there.
      platform.info.isVersionAtLeast(Android10) -> if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        throw SecurityException("Need ${android.Manifest.permission.ACCESS_FINE_LOCATION} permission for this action")
      }
      // From Marshmallow up to below Android 10, either location permission is enough; older
      // versions skip the location checks.
      platform.info.isVersionAtLeast(Marshmallow) -> if (context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
        context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        throw SecurityException("Need ${android.Manifest.permission.ACCESS_COARSE_LOCATION} or ${android.Manifest.permission.ACCESS_FINE_LOCATION} permission for this action")
      }
    }

    // Comes after the location checks, so on Android 12 and later both location and the
    // scan/connect grants must pass before a scanner is made.
    if (platform.info.isVersionAtLeast(Android12) && !isAllowed()) {
      throw SecurityException("Need ${android.Manifest.permission.BLUETOOTH_SCAN} and ${android.Manifest.permission.BLUETOOTH_CONNECT} permission for this action")
    }

    // Exhaustive over ScannerType; a classic request gets a scanner from the classic helper, and a
    // low-energy request gets one from the BLE helper.
    return when (settings.type) {
      ScannerType.Classic -> classicScanner.newScanner(settings)
      ScannerType.LowEnergy -> bleScanner.newScanner(settings)
    }
  }

  /**
   * Resume leaves Stopped; from other states it either keeps the state or re-checks permission.
   */
  override fun start() {
    action(BluetoothController.Action.Resume)

    // Polling is only needed where isAllowed can change at run time; below Android 12 it is
    // constant true.
    if (platform.info.isVersionAtLeast(Android12)) {
      schedulePermissionCheck()
    }
  }

  /**
   * Cancels the poll first so that no PermissionChange is queued from a check that was still
   * pending when Pause arrives.
   */
  override fun stop() {
    cancelPermissionCheck()
    action(BluetoothController.Action.Pause)
  }

  /**
   * Compares only whether each side is Stopped, so moves between non-Stopped states leave the
   * receiver alone and register and unregister stay paired. Example: Stopped to Working registers,
   * Working to ClassicScanning does nothing, and Pause from ClassicScanning yields
   * StoppingClassicScan(Stopped), which still keeps the receiver until StopClassicScan resolves to
   * Stopped.
   */
  internal fun mutate(old: Bluetooth.State, state: Bluetooth.State) {
    if (old is Bluetooth.State.Stopped && state !is Bluetooth.State.Stopped) {
      receiver.register(context, this)
    }

    if (old !is Bluetooth.State.Stopped && state is Bluetooth.State.Stopped) {
      receiver.unregister(context)
    }
  }

  /**
   * Baseline for doCheckPermission, taken at construction, so the first poll reports only a change
   * since the controller was built.
   */
  private var cachedAllowed = isAllowed()

  /**
   * Smart casts in each branch pick the typed overload below, and the when over the sealed state
   * must stay exhaustive as states are added.
   */
  internal fun reduce(current: Bluetooth.State, action: BluetoothController.Action): Bluetooth.State =
    when (current) {
      is Bluetooth.State.Denied -> reduce(current, action)
      is Bluetooth.State.Disabled -> reduce(current, action)
      is Bluetooth.State.Stopped -> reduce(current, action)
      is Bluetooth.State.Working -> reduce(current, action)
      is Bluetooth.State.Bonding -> reduce(current, action)
      is Bluetooth.State.LowEnergyScanning -> reduce(current, action)
      is Bluetooth.State.ClassicScanning -> reduce(current, action)
      is Bluetooth.State.StoppingLowEnergyScan -> reduce(current, action)
      is Bluetooth.State.StoppingClassicScan -> reduce(current, action)
      is Bluetooth.State.Connecting -> reduce(current, action)
    }

  /**
   * Denied is left only by Pause or by a PermissionChange that now finds the permissions granted.
   */
  private fun reduce(
    current: Bluetooth.State.Denied,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      // While denied, Pause moves to Stopped and every other action except PermissionChange is
      // ignored.
      BluetoothController.Action.Pause -> Bluetooth.State.Stopped
      BluetoothController.Action.TurnOff,
      BluetoothController.Action.TurnOn,
      BluetoothController.Action.Resume,
      is BluetoothController.Action.StartClassicScan,
      is BluetoothController.Action.StartLowEnergyScan,
      BluetoothController.Action.StopClassicScan,
      BluetoothController.Action.StopLowEnergyScan,
      is BluetoothController.Action.Bonded,
      is BluetoothController.Action.BondState,
      is BluetoothController.Action.Bond,
      is BluetoothController.Action.Connect,
      is BluetoothController.Action.Connected -> current
      // Once allowed, the adapter's enabled flag chooses between Working and Disabled, the same
      // rule Resume uses in Stopped.
      BluetoothController.Action.PermissionChange -> {
        val allowed = isAllowed()
        when {
          allowed -> when (platform.bluetooth.isEnabled()) {
            true -> Bluetooth.State.Working
            false -> Bluetooth.State.Disabled
          }
          !allowed -> current
          else -> throw NoWhenBranchMatchedException()
        }
      }
    }

  /**
   * While Disabled, PermissionChange and Resume are ignored; permission is checked again only when
   * the adapter turns on.
   */
  private fun reduce(
    current: Bluetooth.State.Disabled,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      // TurnOn with permissions missing goes to Denied, not Working, so a scan cannot start
      // without the grants.
      BluetoothController.Action.TurnOn -> if (isAllowed()) Bluetooth.State.Working else Bluetooth.State.Denied
      BluetoothController.Action.Pause -> Bluetooth.State.Stopped

      BluetoothController.Action.TurnOff,
      BluetoothController.Action.Resume,
      is BluetoothController.Action.Connect,
      is BluetoothController.Action.Connected,
      is BluetoothController.Action.Bond,
      is BluetoothController.Action.Bonded,
      is BluetoothController.Action.BondState,
      BluetoothController.Action.PermissionChange,
      is BluetoothController.Action.StartClassicScan,
      is BluetoothController.Action.StartLowEnergyScan,
      BluetoothController.Action.StopClassicScan,
      BluetoothController.Action.StopLowEnergyScan -> current
    }

  /**
   * Stopped ignores every action except Resume, so events that arrive before start() or after
   * stop() cannot change the state.
   */
  private fun reduce(
    current: Bluetooth.State.Stopped,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.Pause,
      BluetoothController.Action.TurnOff,
      BluetoothController.Action.TurnOn,
      is BluetoothController.Action.Connect,
      is BluetoothController.Action.Connected,
      is BluetoothController.Action.Bond,
      is BluetoothController.Action.Bonded,
      is BluetoothController.Action.BondState,
      is BluetoothController.Action.StartClassicScan,
      is BluetoothController.Action.StartLowEnergyScan,
      BluetoothController.Action.StopClassicScan,
      BluetoothController.Action.StopLowEnergyScan -> current
      // Example: granted and adapter on gives Working; granted and adapter off gives Disabled; not
      // granted gives Denied.
      BluetoothController.Action.Resume -> {
        val allowed = isAllowed()
        when {
          allowed -> when (platform.bluetooth.isEnabled()) {
            true -> Bluetooth.State.Working
            false -> Bluetooth.State.Disabled
          }
          !allowed -> Bluetooth.State.Denied
          else -> throw NoWhenBranchMatchedException()
        }
      }
      BluetoothController.Action.PermissionChange -> current
    }

  /**
   * Working is the idle hub: bonds, connects and scans start here, each carrying Working as the
   * state to return to.
   */
  private fun reduce(
    current: Bluetooth.State.Working,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.Pause -> Bluetooth.State.Stopped
      BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
      BluetoothController.Action.TurnOn -> current
      is BluetoothController.Action.Bond -> Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working)
      // Loss of permission noticed by the poll or on Resume drops straight to Denied.
      BluetoothController.Action.PermissionChange -> if (isAllowed()) current else Bluetooth.State.Denied
      is BluetoothController.Action.Bonded,
      is BluetoothController.Action.BondState,
      is BluetoothController.Action.Connected,
      BluetoothController.Action.StopClassicScan,
      BluetoothController.Action.StopLowEnergyScan -> current
      BluetoothController.Action.Resume -> if (isAllowed()) current else Bluetooth.State.Denied
      is BluetoothController.Action.StartClassicScan -> Bluetooth.State.ClassicScanning
      is BluetoothController.Action.StartLowEnergyScan -> Bluetooth.State.LowEnergyScanning
      is BluetoothController.Action.Connect -> Bluetooth.State.Connecting(action.address, Bluetooth.State.Working)
    }

  /**
   * Bonding holds the state to enter once the bond completes; scan start and stop actions only
   * change that target, and the current state stays Bonding.
   */
  private fun reduce(
    current: Bluetooth.State.Bonding,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
      BluetoothController.Action.PermissionChange -> if (isAllowed()) current else Bluetooth.State.Denied
      BluetoothController.Action.Pause -> Bluetooth.State.Stopped
      is BluetoothController.Action.Bonded -> if (action.address == current.address) current.nextState else current
      is BluetoothController.Action.BondState -> current.also {
        // Bond-state broadcasts for this address go to the bond's lock while the state object
        // itself stays the same; other addresses are dropped.
        if (action.address == current.address) {
          current.lock.onBondStateChanged(action.state)
        }
      }
      is BluetoothController.Action.StartLowEnergyScan -> Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.LowEnergyScanning)
      // Example: Bonding(A, lock, LowEnergyScanning) plus StopLowEnergyScan gives Bonding(A, lock,
      // Working); if the target is ClassicScanning, nothing changes.
      BluetoothController.Action.StopLowEnergyScan -> if (current.nextState is Bluetooth.State.LowEnergyScanning) Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.Working) else current
      is BluetoothController.Action.StartClassicScan -> Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.ClassicScanning)
      BluetoothController.Action.StopClassicScan -> if (current.nextState is Bluetooth.State.ClassicScanning) Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.Working) else current

      is BluetoothController.Action.Bond,
      is BluetoothController.Action.Connect,
      is BluetoothController.Action.Connected,
      BluetoothController.Action.Resume,
      BluetoothController.Action.TurnOn -> current
    }

  /**
   * Connecting waits for Connected on its own address and then moves to its stored next state; a
   * Bond meanwhile becomes a Bonding target that returns to Working.
   */
  private fun reduce(
    current: Bluetooth.State.Connecting,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
      BluetoothController.Action.Pause -> Bluetooth.State.Stopped
      BluetoothController.Action.PermissionChange -> if (isAllowed()) current else Bluetooth.State.Denied
      BluetoothController.Action.TurnOn,
      BluetoothController.Action.Resume -> current
      is BluetoothController.Action.Bond -> Bluetooth.State.Connecting(current.address, Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))
      is BluetoothController.Action.Bonded,
      is BluetoothController.Action.BondState -> current
      is BluetoothController.Action.StartLowEnergyScan -> Bluetooth.State.Connecting(current.address, Bluetooth.State.LowEnergyScanning)
      is BluetoothController.Action.StartClassicScan -> Bluetooth.State.Connecting(current.address, Bluetooth.State.ClassicScanning)
      // Only undoes a target set by a low-energy scan start; a Bonding or Working target is kept.
      BluetoothController.Action.StopLowEnergyScan -> if (current.nextState is Bluetooth.State.LowEnergyScanning) Bluetooth.State.Connecting(current.address, Bluetooth.State.Working) else current
      BluetoothController.Action.StopClassicScan -> if (current.nextState is Bluetooth.State.ClassicScanning) Bluetooth.State.Connecting(current.address, Bluetooth.State.Working) else current
      is BluetoothController.Action.Connect -> current
      is BluetoothController.Action.Connected -> if (action.address == current.address) current.nextState else current
    }

  /**
   * While a low-energy scan runs, connect requests and new scan starts are ignored; leaving for
   * Stopped or Bonding first goes through StoppingLowEnergyScan.
   */
  private fun reduce(
    current: Bluetooth.State.LowEnergyScanning,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
      BluetoothController.Action.PermissionChange -> if (isAllowed()) current else Bluetooth.State.Denied
      // Pause does not go to Stopped directly: the machine waits for the scan to report it has
      // stopped, which keeps the receiver registered until then.
      BluetoothController.Action.Pause -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Stopped)
      is BluetoothController.Action.StartLowEnergyScan,
      is BluetoothController.Action.StartClassicScan,
      is BluetoothController.Action.Connect,
      is BluetoothController.Action.Connected,
      BluetoothController.Action.TurnOn,
      BluetoothController.Action.Resume -> current
      is BluetoothController.Action.Bond -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))
      // The scan-stopped action is the only way from scanning back to Working without going
      // through a stopping state.
      BluetoothController.Action.StopLowEnergyScan -> Bluetooth.State.Working
      BluetoothController.Action.StopClassicScan,
      is BluetoothController.Action.Bonded,
      is BluetoothController.Action.BondState -> current
    }

  /**
   * Classic counterpart of LowEnergyScanning, with the same routing through a stopping state for
   * Pause and Bond.
   */
  private fun reduce(
    current: Bluetooth.State.ClassicScanning,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.TurnOn -> current
      BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
      BluetoothController.Action.PermissionChange -> if (isAllowed()) current else Bluetooth.State.Denied
      // Example: ClassicScanning plus Pause gives StoppingClassicScan(Stopped), and a later
      // StopClassicScan gives Stopped.
      BluetoothController.Action.Pause -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.Stopped)
      is BluetoothController.Action.Bond -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))
      is BluetoothController.Action.StartClassicScan,
      is BluetoothController.Action.StartLowEnergyScan,
      BluetoothController.Action.StopLowEnergyScan -> current
      BluetoothController.Action.StopClassicScan -> Bluetooth.State.Working
      BluetoothController.Action.Resume,
      is BluetoothController.Action.Bonded,
      is BluetoothController.Action.BondState,
      is BluetoothController.Action.Connect,
      is BluetoothController.Action.Connected -> current
    }

  /**
   * The state waits for StopLowEnergyScan and then becomes nextState; every other action can only
   * change that target, following the priority below.
   */
  private fun reduce(
    current: Bluetooth.State.StoppingLowEnergyScan,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
      BluetoothController.Action.TurnOn -> current
      BluetoothController.Action.PermissionChange -> if (isAllowed()) current else Bluetooth.State.Denied
      // A Stopped target is kept, and any other target is replaced by Stopped, so a Pause during
      // the stop wins over a queued bond, connect or scan.
      BluetoothController.Action.Pause -> if (current.nextState is Bluetooth.State.Stopped) current else Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Stopped)
      // Resume cancels only a pending Pause by setting the target to Working; a queued bond,
      // connect or scan target is kept.
      BluetoothController.Action.Resume -> if (current.nextState is Bluetooth.State.Stopped) Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Working) else current
      is BluetoothController.Action.Bond -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.Bonding -> current
        else -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))
      }
      is BluetoothController.Action.StartLowEnergyScan -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.Bonding,
        is Bluetooth.State.Connecting,
        is Bluetooth.State.LowEnergyScanning,
        is Bluetooth.State.ClassicScanning -> current
        else -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.LowEnergyScanning)
      }
      is BluetoothController.Action.StartClassicScan -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.LowEnergyScanning,
        is Bluetooth.State.ClassicScanning,
        is Bluetooth.State.Bonding,
        is Bluetooth.State.Connecting -> current
        else -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.ClassicScanning)
      }
      is BluetoothController.Action.Connect -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.LowEnergyScanning,
        is Bluetooth.State.ClassicScanning,
        is Bluetooth.State.Bonding -> current
        else -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Connecting(action.address, Bluetooth.State.Working))
      }
      is BluetoothController.Action.Connected -> current
      // Completion of the stop applies the queued target; with StoppingLowEnergyScan(Stopped) this
      // is where mutate unregisters the receiver.
      BluetoothController.Action.StopLowEnergyScan -> current.nextState
      // A classic scan queued behind this stop is dropped back to a Working target by a classic
      // stop; other targets are unaffected.
      BluetoothController.Action.StopClassicScan -> if (current.nextState is Bluetooth.State.ClassicScanning) Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Working) else current
      is BluetoothController.Action.Bonded -> current
      is BluetoothController.Action.BondState -> current
    }

  /**
   * Mirrors StoppingLowEnergyScan with the scan kinds swapped; it resolves to nextState on
   * StopClassicScan.
   */
  private fun reduce(
    current: Bluetooth.State.StoppingClassicScan,
    action: BluetoothController.Action
  ): Bluetooth.State =
    when (action) {
      BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
      BluetoothController.Action.TurnOn -> current
      BluetoothController.Action.PermissionChange -> if (isAllowed()) current else Bluetooth.State.Denied
      // Example: StoppingClassicScan(Bonding(A, lock, Working)) plus Pause gives
      // StoppingClassicScan(Stopped), and the queued bond is discarded.
      BluetoothController.Action.Pause -> if (current.nextState is Bluetooth.State.Stopped) current else Bluetooth.State.StoppingClassicScan(Bluetooth.State.Stopped)
      BluetoothController.Action.Resume -> if (current.nextState is Bluetooth.State.Stopped) Bluetooth.State.StoppingClassicScan(Bluetooth.State.Working) else current
      is BluetoothController.Action.Bond -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.Bonding -> current
        else -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working))
      }
      is BluetoothController.Action.StartLowEnergyScan -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.Bonding,
        is Bluetooth.State.Connecting,
        is Bluetooth.State.LowEnergyScanning,
        is Bluetooth.State.ClassicScanning -> current
        else -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.LowEnergyScanning)
      }
      is BluetoothController.Action.StartClassicScan -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.LowEnergyScanning,
        is Bluetooth.State.ClassicScanning,
        is Bluetooth.State.Bonding,
        is Bluetooth.State.Connecting -> current
        else -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.ClassicScanning)
      }
      is BluetoothController.Action.Connect -> when (current.nextState) {
        is Bluetooth.State.Stopped,
        is Bluetooth.State.LowEnergyScanning,
        is Bluetooth.State.ClassicScanning,
        is Bluetooth.State.Bonding -> current
        else -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.Connecting(action.address, Bluetooth.State.Working))
      }
      // Clears only a low-energy scan queued behind this classic stop.
      BluetoothController.Action.StopLowEnergyScan -> if (current.nextState is Bluetooth.State.LowEnergyScanning) Bluetooth.State.StoppingClassicScan(Bluetooth.State.Working) else current
      // Finishing the classic stop moves to the queued target, such as Stopped after a Pause or
      // Bonding after a Bond.
      BluetoothController.Action.StopClassicScan -> current.nextState
      is BluetoothController.Action.Bonded -> current
      is BluetoothController.Action.BondState -> current
      is BluetoothController.Action.Connected -> current
    }

  companion object {
    /**
     * A single tag for the whole controller, so there is at most one chain of scheduled checks to
     * cancel.
     */
    private const val BLUETOOTH_PERMISSION_CHECK_TAG = "BLUETOOTH_PERMISSION_CHECK_TAG"
  }
}
