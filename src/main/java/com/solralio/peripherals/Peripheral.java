package com.solralio.peripherals;

/**
 * Base type for devices handed out by PeripheralManager. Being Parcelable, subclasses can be sent
 * across binder calls such as getCashDrawer.
 */
public abstract class Peripheral implements android.os.Parcelable
{
    /**
     * Constant for peripheral connection type indicating a Bluetooth connection.
     */
	public static final String BLUETOOTH_CONNECTION = "com.solralio.peripherals.BLUETOOTH_CONNECTION_TYPE";
	
	/**
     * Constant for peripheral connection type indicating a built-in peripheral.
     */
	public static final String BUILTIN_CONNECTION = "com.solralio.peripherals.BUILTIN_CONNECTION_TYPE";

    /**
     * Constant for peripheral connection type indicating a network connection.
     */
	public static final String NETWORK_CONNECTION = "com.solralio.peripherals.NETWORK_CONNECTION_TYPE";
	
	/**
     * Constant for peripheral connection type indicating a serial connection.
     */
	public static final String SERIAL_CONNECTION = "com.solralio.peripherals.SERIAL_CONNECTION_TYPE";

    /**
     * Constant for peripheral connection type indicating an unknown connection.
     */
	public static final String UNKNOWN_CONNECTION = "com.solralio.peripherals.UNKNOWN_CONNECTION_TYPE";
	
	/**
     * Constant for peripheral connection type indicating a USB connection.
     */
	public static final String USB_CONNECTION = "com.solralio.peripherals.USB_CONNECTION_TYPE";
	
	/**
     * Constant for peripheral connection type indicating a Wi-Fi connection.
     */
	public static final String WIFI_CONNECTION = "com.solralio.peripherals.WIFI_CONNECTION_TYPE";
    
	
	
    /**
     * Constant for peripheral status indicating that the peripheral is currently
     * marked as in an error state.
     */
    public static final String STATUS_ERROR = "com.solralio.peripherals.STATUS_ERROR";
    
	/**
     * Constant for peripheral status indicating that the peripheral is currently
     * disconnected.
     */
    public static final String STATUS_DISCONNECTED = "com.solralio.peripherals.STATUS_DISCONNECTED";
    
    /**
     * Constant for peripheral status indicating that the peripheral was disconnected as part of the
     * device being undocked.
     */
    public static final String STATUS_DISCONNECTED_BY_UNDOCK =
        "com.solralio.peripherals.STATUS_DISCONNECTED_BY_UNDOCK";
    
    /**
     * Constant for peripheral status indicating that the peripheral is currently
     * connected.
     */
    public static final String STATUS_CONNECTED = "com.solralio.peripherals.STATUS_CONNECTED";
    
    /**
     * Constant for peripheral status indicating that the peripheral is currently
     * Connected and is ready.
     */
    public static final String STATUS_READY = "com.solralio.peripherals.STATUS_READY";
    
    /**
     * Constant for peripheral status indicating that the peripheral state is unknown.
     */
    public static final String STATUS_UNKNOWN = "com.solralio.peripherals.STATUS_UNKNOWN";

    
    /**
     * Constant for peripheral status indicating that the peripheral is currently
     * busy.
     */
    public static final String STATUS_BUSY = "com.solralio.peripherals.STATUS_BUSY";

    /**
     * Returns a string for uniquely identify this peripheral in the Android system.
     * 
     * @return A string to identify this peripheral.
     */
    public abstract String getId();
    
    /**
     * Returns the hardware identification for this peripheral.
     * <p>
     * This value identifies the hardware type/model and is not meant to be unique.
     * 
     * @return The hardware ID for the peripheral type.
     */
    public abstract String getHardwareId();

    /**
     * Returns the friendly name of the peripheral device.
     * @return The friendly name of the peripheral device.
     */
    public abstract String getName();
    
    /**
     * Returns the current peripheral status.
     * 
     * @return The peripheral status. One of STATUS_DISCONNECTED, STATUS_CONNECTED, STATUS_READY,
     *         STATUS_ERROR, STATUS_BUSY, or STATUS_UNKNOWN.
     */
    public abstract String getStatus();


    /**
     * Returns the model number as known by the manufacturer.
     * 
     * @return Model as known by the manufacturer.
     */
    public abstract String getModel();


    /**
     * Indicates if peripheral supports a specified capability.
     * 
     * @param name Name of the feature.
     * @return {@code true} if peripheral supports the specified feature, otherwise {@code false}.
     */
    public abstract boolean isCapable(String name);

    /**
     * Returns the peripheral type of the peripheral.
     * 
     * @return The peripheral type.
     */
    public abstract String getPeripheralType();

    /**
     * Returns a type (USB, serial etc.) of the peripheral connection.
     * 
     * @return A string indicating the connection type.
     * @see #BLUETOOTH_CONNECTION
     * @see #BUILTIN_CONNECTION
     * @see #NETWORK_CONNECTION
     * @see #SERIAL_CONNECTION
     * @see #UNKNOWN_CONNECTION
     * @see #USB_CONNECTION
     * @see #WIFI_CONNECTION
     */
    public abstract String getConnectionType();
    
    /**
     * Starts a peripheral session.
     * @return True on success, false otherwise.
     */
    public abstract boolean startSession();
    
    /**
     * Ends a peripheral session, releasing the peripheral.
     * @return True on success, false otherwise.
     */
    public abstract boolean endSession();
    
    /**
     * Returns Peripheral attribute data that would not be common among all peripherals.
     * @return The Peripheral attribute data.
     */
    public abstract java.util.HashMap<java.lang.String,java.lang.Object> getAttributes();
}
