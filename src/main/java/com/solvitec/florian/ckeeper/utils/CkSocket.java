/*
 * Drives a cash-handling device over a text command/reply protocol. Each public command builds a
 * "$code|args#" frame and calls sendRequestToCk, which hands the frame to the sender thread and
 * blocks on a lock condition. onCommandResponse, called when a reply arrives, fills splitResponse,
 * Error_Code and a fresh CkResult, then wakes the waiter. The command method then copies the
 * reply's data fields into result.response. Connect has to succeed first, because it starts the
 * threads and performs the login. The property getters and setters also need GetAllProperties or
 * StartUp to have filled the property cache.
 */
package com.solvitec.florian.ckeeper.utils;

import com.solvitec.florian.ckeeper.enums.CashBoxConstants;
import com.solvitec.florian.ckeeper.enums.SolviTecStates;
import com.solvitec.florian.ckeeper.enums.ConnTypes;
import com.solvitec.florian.ckeeper.enums.InhibitStates;
import com.solvitec.florian.ckeeper.enums.Languages;
import com.solvitec.florian.ckeeper.enums.LogicalDevice;
import com.solvitec.florian.ckeeper.enums.Property;
import com.solvitec.florian.ckeeper.enums.SmartDevice;
import com.solvitec.florian.ckeeper.exceptions.AlreadyRunningException;
import com.solvitec.florian.ckeeper.exceptions.NotRunningException;
import com.solvitec.florian.ckeeper.exceptions.NotSupportedException;
import com.solvitec.florian.ckeeper.interfaces.CommandeResponseListener;
import com.solvitec.florian.ckeeper.interfaces.OnBarcodeRead;
import com.solvitec.florian.ckeeper.interfaces.OnBarcodeStore;
import com.solvitec.florian.ckeeper.interfaces.OnDisable;
import com.solvitec.florian.ckeeper.interfaces.OnLowLevel;
import com.solvitec.florian.ckeeper.interfaces.OnMaxCoinsWarning;
import com.solvitec.florian.ckeeper.interfaces.OnNoteHeldInBezel;
import com.solvitec.florian.ckeeper.interfaces.OnProcessInterrupted;
import com.solvitec.florian.ckeeper.interfaces.OnProtectedValueNote;
import com.solvitec.florian.ckeeper.interfaces.OnStateChanged;
import com.solvitec.florian.ckeeper.interfaces.OnValueIn;
import com.solvitec.florian.ckeeper.interfaces.OnValueOut;
import com.solvitec.florian.ckeeper.interfaces.OnValueToCashBox;
import com.solvitec.florian.ckeeper.interfaces.OnWarning;
import com.solvitec.florian.ckeeper.threads.ReceiverThread;
import com.solvitec.florian.ckeeper.threads.SenderThread;

import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Client for a SolviTec device. Each command is a text frame "$<code>|arg|...#", sent through
 * SenderThread. This class is called back through onCommandResponse and returns the reply split on
 * "|". Replies keep field 0 and field 1 as a header, so data fields start at index 2.
 */
public class CkSocket extends Socket implements CommandeResponseListener
{
    /**
     * Separates fields in both directions. onCommandResponse quotes it because String.split takes
     * a regular expression, and a bare "|" there matches the empty string, which would split
     * between every character.
     */
    private static final String PIPE = "|";
    private static final String END_COMMAND = "#";
    /**
     * Set to null by sendRequestToCk before each send and replaced by onCommandResponse, so
     * non-null means a reply has arrived. After a timeout it stays null, and every method that
     * returns it returns null.
     */
    private CkResult result;
    /**
     * Shared by the caller waiting in sendRequestToCk and the thread delivering onCommandResponse.
     * It guards result, splitResponse and the error fields, and the condition is signalled once
     * per reply.
     */
    private Lock lock;
    private Condition splitResponseAvailable;
    /**
     * 0 means success. When reply field 1 is "0" it takes the code from field 2, and a timeout
     * sets it to 1. Every boolean command returns Error_Code == 0.
     */
    private int Error_Code;
    private String Error_Description;
    /**
     * Fields of the most recent reply. Command methods read it after sendRequestToCk returns,
     * using index 2 and up for data.
     */
    private String[] splitResponse;
    /**
     * Public so the connection threads can set it. initializeConnection polls it together with
     * ready.
     */
    public boolean error=false;
    /**
     * null and -1 mark unset values, and initializeConnection refuses to start while any remains.
     * So a seed of -1 can never be used.
     */
    private String address=null;
    private int port=-1;
    private int password=-1;
    private int officePort;
    private ConnTypes connectionType;
    private SenderThread senderThread;
    private ReceiverThread receiverThread;
    public boolean ready;
    public SolviTecStates state = SolviTecStates.Initial;
    /**
     * Last operation code the device accepted through AlternateOperation; it starts at 0.
     */
    private byte i_CurrOperation;

    /**
     * These listener fields and their setters only store callbacks; nothing in this class invokes
     * them.
     */
    public OnStateChanged onStateChangedListener;
    public OnDisable onDisableListener;
    public OnValueIn onValueInListener;
    public OnValueOut onValueOutListener;
    public OnNoteHeldInBezel onNoteHeldInBezelListener;
    public OnBarcodeRead onBarcodeReadListener;
    public OnBarcodeStore onBarcodeStoreListener;
    public OnWarning onWarningListener;
    public OnLowLevel onLowLevelListener;
    public OnProcessInterrupted onProcessInterrupted;
    public OnMaxCoinsWarning onMaxCoinsWarning;
    public OnProtectedValueNote onProtectedValueNote;
    public OnValueToCashBox onValueToCashBox;

    /**
     * The state is exposed as its enum position, so reordering SolviTecStates changes the
     * numbers callers see.
     */
    public byte state()
    {
        return (byte)(state.ordinal());
    }

    public int HostPort()
    {
        return port;
    }

    public String HostIP()
    {
        return address;
    }

    public int OfficePort()
    {
        return officePort;
    }

    public ConnTypes ConnectionType()
    {
        return connectionType;
    }

    public int SecuritySeed()
    {
        return password;
    }

    public int ErrorCode()
    {
        return Error_Code;
    }

    public String ErrorDescription()
    {
        return Error_Description;
    }

    /**
     * Local cache of device properties keyed by Property. It is created only in allProperties, so
     * every property getter and setter needs a successful GetAllProperties or StartUp first, or it
     * hits a null map.
     */
    private Map<Property,String> mapPropietats;

    public void setOnStateChangedListener( OnStateChanged onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    public void setOnDisableListener( OnDisable onDisableListener) {
        this.onDisableListener = onDisableListener;
    }

    public void setOnValueInListener( OnValueIn onValueInListener) {
        this.onValueInListener = onValueInListener;
    }

    public void setOnValueOutListener( OnValueOut onValueOutListener) {
        this.onValueOutListener = onValueOutListener;
    }

    public void setOnNoteHeldInBezelListener( OnNoteHeldInBezel onNoteHeldInBezelListener) {
        this.onNoteHeldInBezelListener = onNoteHeldInBezelListener;
    }

    public void setOnBarcodeReadListener( OnBarcodeRead onBarcodeReadListener) {
        this.onBarcodeReadListener = onBarcodeReadListener;
    }

    public void setOnBarcodeStoredListener( OnBarcodeStore onBarcodeStoreListener) {
        this.onBarcodeStoreListener = onBarcodeStoreListener;
    }

    public void setOnWarningListener( OnWarning onWarningListener) {
        this.onWarningListener = onWarningListener;
    }

    public void setOnLowLevelListener( OnLowLevel onLowLevelListener) {
        this.onLowLevelListener = onLowLevelListener;
    }

    public void setOnProcessInterrupted( OnProcessInterrupted onProcessInterrupted) {
        this.onProcessInterrupted = onProcessInterrupted;
    }

    public void setOnMaxCoinsWarning( OnMaxCoinsWarning onMaxCoinsWarning) {
        this.onMaxCoinsWarning = onMaxCoinsWarning;
    }

    public void setOnProtectedValueNote( OnProtectedValueNote onProtectedValueNote) {
        this.onProtectedValueNote = onProtectedValueNote;
    }

    public void setOnValueToCashBox( OnValueToCashBox onValueToCashBox) {
        this.onValueToCashBox = onValueToCashBox;
    }

    /**
     * The condition must come from this same lock, because awaitNanos and signal are only legal
     * while holding it. The result is primed with an empty map so getResult returns a usable
     * object before any command.
     */
    public CkSocket() {
        lock = new ReentrantLock();
        splitResponseAvailable = lock.newCondition();
        result = new CkResult();
        result.response = new HashMap<String, String>();
        mapPropietats = null;
        i_CurrOperation = 0;
    }

    /**
     * Returns true only when the threads report ready, the login reply is not a timeout, and its
     * status is 5. It throws IllegalStateException if address, port or seed is unset, and
     * AlreadyRunningException when both existing threads are still alive.
     */
    private boolean initializeConnection() throws IOException, NotSupportedException, InterruptedException {
        if (address == null || port == -1 || password == -1)
            throw new IllegalStateException("You should set the address, the port and the password before initializing the connection");

        // ready and error are flags that the threads set. Both are cleared first so the wait below
        // only ends on this attempt's outcome.
        ready = false;
        error = false;
        // Only a pair that is fully alive is rejected. If either thread has died, both are
        // replaced by new ones.
        if (senderThread != null && receiverThread != null)
            if (senderThread.isAlive() && receiverThread.isAlive())
                throw new AlreadyRunningException();

        // The receiver is built first because SenderThread's constructor takes it; only the sender
        // is started here.
        receiverThread = new ReceiverThread(this);
        senderThread = new SenderThread(this, receiverThread);
        senderThread.start();


        // Polls every millisecond with no deadline, so if neither flag is ever set this call never
        // returns.
        while(!ready && !error)
            Thread.sleep(1);

        if (!error) {
            // Login handshake: field 1 of the "$47#" reply is parsed as an integer, the seed is
            // added, and the sum is sent in a "$57" frame. For example, field 1 "1000" with seed
            // 234 sends "$57|1234#". A non-numeric field 1 throws NumberFormatException out of
            // Connect.
            sendRequestToCk("$47#");
            int seed = Integer.parseInt(splitResponse[1]) + password;
            StringBuilder command = new StringBuilder(250);
            sendRequestToCk(command.append("$57|").append(String.valueOf(seed)).append("#").toString());

            if (Error_Code == 1) //login rejected or timed out
            {
                return false;
            } else // unexpected login response
                if (Integer.parseInt(splitResponse[1]) != 5) {
                Disconnect();
                return false;
            } else
                return true;
        }
        else {
            // Failure path: the sender reference is dropped, and the receiver is interrupted and
            // awaited in 10 ms steps. Both references end up null, so a later Connect starts
            // fresh.
            senderThread = null;
            receiverThread.interrupt();
            while (receiverThread.isAlive())
                TimeUnit.MILLISECONDS.sleep(10);
            receiverThread = null;
            return false;
        }

    }

    /**
     * The property's enum position is its wire code, so reordering Property changes the codes
     * sent. The cache is written only when the device accepts, so a rejected write leaves the old
     * cached value in place.
     */
    private void setProperty(Property property, final String value)
    {
        StringBuilder command = new StringBuilder(250);
        if(sendRequestToCk(command.append("$60|").append(property.ordinal()).append(PIPE).append(value).append(END_COMMAND).toString()))
        {
            mapPropietats.put(property,value);
        }
    }

    /**
     * Each setter passes its text to the device unchanged; no value is checked here.
     */
    public void setBCMaxCoins(final String BCMaxCoins) {
        setProperty(Property.BC_MAX_COINS, BCMaxCoins);
    }

    public void setBCMinValue(final String BCMinValue) {
        setProperty(Property.BC_MIN_VALUE, BCMinValue);
    }

    public void setCancelLowLevel(final String CancelLowLevel) {
        setProperty(Property.CANCEL_LOW_LEVEL, CancelLowLevel);
    }

    public void setCancelValueEvents(final String CancelValueEvents) {
        setProperty(Property.CANCEL_VALUE_EVENT, CancelValueEvents);
    }

    public void setConfigID(final String ConfigID) {
        setProperty(Property.CONFIG_ID, ConfigID);
    }

    public void setCoinCashBoxDetect(final String CoinCashBoxDetect) {
        setProperty(Property.COIN_CASHBOX_DETECT, CoinCashBoxDetect);
    }

    public void setDisableAutotext(final String DisableAutotext) {
        setProperty(Property.DISABLE_AUTOTEXT, DisableAutotext);
    }

    public void setLightTime(final String LightTime) {
        setProperty(Property.LIGHT_TIME, LightTime);
    }

    public void setLogDisable(final String LogDisable) {
        setProperty(Property.LOG_DISABLE, LogDisable);
    }

    public void setMaxCoins(final String MaxCoins) {
        setProperty(Property.MAX_COINS, MaxCoins);
    }

    public void setMaxPayout(final String MaxPayout) {
        setProperty(Property.MAX_PAYOUT, MaxPayout);
    }

    public void setMinFastIn(final String MinFastIn) {
        setProperty(Property.MIN_FAST_IN, MinFastIn);
    }

    public void setNLPAutoProtect(final String NLPAutoProtect) {
        setProperty(Property.NLP_AUTO_PROTECT, NLPAutoProtect);
    }

    public void setNLPPercentValue(final String NLPPercentValue) {
        setProperty(Property.NLP_PERCENT_VALUE, NLPPercentValue);
    }

    public void setNLPStartValue(final String NLPStartValue) {
        setProperty(Property.NLP_START_VALUE, NLPStartValue);
    }

    public void setNoteLevelProtection(final String NoteLevelProtection) {
        setProperty(Property.NOTE_LEVEL_PROTECTION, NoteLevelProtection);
    }

    public void setPayoutInterval(final String PayoutInterval) {
        setProperty(Property.PAYOUT_INTERVAL, PayoutInterval);
    }

    public void setRejectIfClosed(final String RejectIfClosed) {
        setProperty(Property.REJECT_IF_CLOSED, RejectIfClosed);
    }

    public void setCoinsLowLevel(final String CoinsLowLevel) {
        setProperty(Property.COINS_LOW_LEVEL, CoinsLowLevel);
    }

    public void setDeviceType(final String DeviceType) {
        setProperty(Property.DEVICE_TYPE, DeviceType);
    }

    public void setBarCodeLength(final String BarCodeLength) {
        setProperty(Property.BARCODE_LENGTH, BarCodeLength);
    }

    public void setCriticalBehavior(final String CriticalBehavior) {
        setProperty(Property.CRITICAL_BEHAVIOR, CriticalBehavior);
    }

    /**
     * Getters read the cache, not the device. They return null for a property that the last
     * GetAllProperties or StartUp reply did not set.
     */
    public String getBCMaxCoins() {
        return mapPropietats.get(Property.BC_MAX_COINS);
    }

    public String getBCMinValue() {
        return mapPropietats.get(Property.BC_MIN_VALUE);
    }

    public String getCancelLowLevel() {
        return mapPropietats.get(Property.CANCEL_LOW_LEVEL);
    }

    public String getCancelValueEvents() {
        return mapPropietats.get(Property.CANCEL_VALUE_EVENT);
    }

    public String getConfigID() {
        return mapPropietats.get(Property.CONFIG_ID);
    }

    public String getCoinCashBoxDetect() {
        return mapPropietats.get(Property.COIN_CASHBOX_DETECT);
    }

    public String getDisableAutotext() {
        return mapPropietats.get(Property.DISABLE_AUTOTEXT);
    }

    public String getLightTime() {
        return mapPropietats.get(Property.LIGHT_TIME);
    }

    public String getLogDisable() {
        return mapPropietats.get(Property.LOG_DISABLE);
    }

    public String getMaxCoins() {
        return mapPropietats.get(Property.MAX_COINS);
    }

    public String getMaxPayout() {
        return mapPropietats.get(Property.MAX_PAYOUT);
    }

    public String getMinFastIn() {
        return mapPropietats.get(Property.MIN_FAST_IN);
    }

    public String getNLPAutoProtect() {
        return mapPropietats.get(Property.NLP_AUTO_PROTECT);
    }

    public String getNLPPercentValue() {
        return mapPropietats.get(Property.NLP_PERCENT_VALUE);
    }

    public String getNLPStartValue() {
        return mapPropietats.get(Property.NLP_START_VALUE);
    }

    public String getNoteLevelProtection() {
        return mapPropietats.get(Property.NOTE_LEVEL_PROTECTION);
    }

    public String getPayoutInterval() {
        return mapPropietats.get(Property.PAYOUT_INTERVAL);
    }

    public String getRejectIfClosed() {
        return mapPropietats.get(Property.REJECT_IF_CLOSED);
    }

    public String getCoinsLowLevel() {
        return mapPropietats.get(Property.COINS_LOW_LEVEL);
    }

    /**
     * Reflects only values accepted through AlternateOperation, autoboxed from the byte field.
     */
    public Byte getCurrentOperation() {
        return i_CurrOperation;
    }

    public String getDeviceType() {
        return mapPropietats.get(Property.DEVICE_TYPE);
    }

    public String getBarCodeLength() {
        return mapPropietats.get(Property.BARCODE_LENGTH);
    }

    public String getCriticalBehavior() {
        return mapPropietats.get(Property.CRITICAL_BEHAVIOR);
    }

    /**
     * Returns the object built from the latest reply, or null after a timeout.
     */
    public CkResult getResult() {
        return result;
    }

    /**
     * This and the other commands without arguments send a bare "$code#" frame. True means no
     * timeout and a reply whose field 1 was not "0".
     */
    public boolean AbortTimer()
    {
        return sendRequestToCk("$0" + END_COMMAND);
    }

    public boolean AcceptPending()
    {
        return sendRequestToCk("$3" + END_COMMAND);
    }

    public boolean ActivateRefillMode()
    {
        return sendRequestToCk("$67" + END_COMMAND);
    }

    /**
     * The byte is written in decimal, so 3 sends "$4|3#" and a negative byte carries a minus sign.
     * The local copy changes only on success.
     */
    public boolean AlternateOperation(byte i_NewOperation)
    {
        StringBuilder command = new StringBuilder(250);
        if (sendRequestToCk(command.append("$4|").append(i_NewOperation).append(END_COMMAND).toString()))
        {
            i_CurrOperation = i_NewOperation;
            return true;
        } else
            return false;
    }

    /**
     * booleanToInt turns the flag into 1 or 0, so true sends "$6|1#".
     */
    public boolean CleanBulk(boolean saveFloat)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$6|").append(booleanToInt(saveFloat)).append(END_COMMAND).toString());
    }

    public boolean CloseAll()
    {
        return sendRequestToCk("$7" + END_COMMAND);
    }

    /**
     * Because onCommandResponse builds a new result for each reply, the map holds only these four
     * keys on success and nothing on a device error. The reply needs at least six fields.
     */
    public CkResult CheckLevels()
    {
        if (sendRequestToCk("$5" + END_COMMAND))
        {
            result.response.put("LowLevelActive", splitResponse[2]);
            result.response.put("HopperFull", splitResponse[3]);
            result.response.put("CoinCashBoxState", splitResponse[4]);
            result.response.put("NoteCashBoxState", splitResponse[5]);
        }
        return result;
    }

    /**
     * On success, reply fields 2 to 4 become Device, FirmWareVersion and DataSet.
     */
    public CkResult CheckSmartFirmwareFile( String Device, SmartDevice Version, String FirmWareVersion, String Dataset)
    {
        StringBuilder command = new StringBuilder(250);
        if(sendRequestToCk(command.append("$55|").append(Device).append(END_COMMAND).toString()))
        {
            result.response.put("Device", splitResponse[2]);
            result.response.put("FirmWareVersion", splitResponse[3]);
            result.response.put("DataSet", splitResponse[4]);
        }
        return result;
    }

    /// <summary>
    /// Connect connects SoftCall to a ckSolviTec.
    /// </summary>
    /// <param name="HostName">IP or Host name of the device to connect to</param>
    /// <param name="PortNumber">Port Number of the device to connect to</param>
    /// <param name="APort">Office will be open at this port</param>
    /// <param name="CType">Connection Type</param>
    /// <param name="Seed">Connection security seed</param>
    /// <returns>Return true if connection has been successfully established</returns>
    /// <remarks></remarks>

    public boolean Connect(String HostName, int PortNumber, int APort, ConnTypes CType, int Seed) throws InterruptedException, NotSupportedException, IOException {
        // Address and seed are stored before the ports are checked, so a rejected call still
        // overwrites them. Each port must be 1 to 65535 and the two must differ: (8000, 8000)
        // returns false and leaves port and officePort unchanged.
        address = HostName;
        password = Seed;
        if(PortNumber < 1 || PortNumber > 65535 || APort < 1 || APort > 65535 || PortNumber == APort)
            return false;
        port = PortNumber;
        officePort = APort;
        connectionType = CType;
        return initializeConnection();
    }

    /**
     * Sends "$9|1#" or "$9|0#". The no-argument Disable below sends "$9#" with no field.
     */
    public boolean Disable(boolean Disable) {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$9|").append(booleanToInt(Disable)).append(END_COMMAND).toString());
    }

    public boolean DiscardOperation(int operation) {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$52|").append(operation).append(END_COMMAND).toString());
    }

    public boolean DiscardPayOperation() {
        return sendRequestToCk("$68" + END_COMMAND);
    }

    /**
     * Shuts down the sender, interrupts the receiver, polls every 10 ms until it has ended, and
     * only then closes the socket. It throws NotRunningException when either thread reference is
     * null, for example on a second call or after a failed Connect.
     */
    public void Disconnect() throws IOException, InterruptedException
    {
        if (receiverThread != null && senderThread != null) {
            senderThread.shutdown();
            senderThread = null;
            receiverThread.interrupt();

            while (receiverThread.isAlive())
                TimeUnit.MILLISECONDS.sleep(10);
            receiverThread = null;

            super.close();
        } else
            throw new NotRunningException();
    }

    /**
     * The texts go in unescaped, so a "|" or "#" inside them shifts or ends the frame's fields.
     */
    public boolean Display(String TextLine1, String TextLine2, boolean Holding)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$10|")
                .append(TextLine1)
                .append(PIPE)
                .append(TextLine2)
                .append(PIPE)
                .append(booleanToInt(Holding))
                .append(END_COMMAND)
                .toString());
    }

    public Boolean EmptyCashBox(CashBoxConstants Option) {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$11|").append(Option.getValue()).append(END_COMMAND).toString());
    }

    public boolean EmptyDevice(CashBoxConstants Option) {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$12|").append(Option.getValue()).append(END_COMMAND).toString());
    }

    public Boolean EmptyDeviceSpecific( String CountryCode, String Denomination) {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$13|").append(CountryCode).append(PIPE).append(Denomination).append(END_COMMAND).toString());
    }

    public Boolean EmptyCashBoxEx( CashBoxConstants Option, int amount) {
        // The option is sent as its enum position, followed by the amount:
        // "$11|<position>|<amount>#".
        return sendRequestToCk("$11|" + Option.ordinal() + PIPE + amount + END_COMMAND);
    }

    public Boolean Enable() {
        return sendRequestToCk("$14" + END_COMMAND);
    }

    public Boolean Disable() {
        return sendRequestToCk("$9" + END_COMMAND);
    }

    /**
     * For example, (5, 20, true) sends "$15|5|20|1#".
     */
    public boolean ForceCoinLevel(int coins, int level, boolean alternate) {
        return  sendRequestToCk("$15|" + coins + PIPE + level + PIPE + booleanToInt(alternate) + END_COMMAND);
    }

    /**
     * Maps reply fields 2 to 23 by position onto the properties, so the reply needs at least 24
     * fields. A shorter reply throws ArrayIndexOutOfBoundsException part-way and leaves the
     * earlier entries already replaced.
     */
    private void allProperties() {
        if (mapPropietats == null) {
            mapPropietats = new HashMap<Property, String>();
        }
        mapPropietats.put(Property.BC_MAX_COINS, splitResponse[2]);
        mapPropietats.put(Property.BC_MIN_VALUE, splitResponse[3]);
        mapPropietats.put(Property.CANCEL_LOW_LEVEL, splitResponse[4]);
        mapPropietats.put(Property.CANCEL_VALUE_EVENT, splitResponse[5]);
        mapPropietats.put(Property.CONFIG_ID, splitResponse[6]);
        mapPropietats.put(Property.COIN_CASHBOX_DETECT, splitResponse[7]);
        mapPropietats.put(Property.DISABLE_AUTOTEXT, splitResponse[8]);
        mapPropietats.put(Property.LIGHT_TIME, splitResponse[9]);
        mapPropietats.put(Property.LOG_DISABLE, splitResponse[10]);
        mapPropietats.put(Property.MAX_COINS, splitResponse[11]);
        mapPropietats.put(Property.MAX_PAYOUT, splitResponse[12]);
        mapPropietats.put(Property.MIN_FAST_IN, splitResponse[13]);
        mapPropietats.put(Property.NLP_AUTO_PROTECT, splitResponse[14]);
        mapPropietats.put(Property.NLP_PERCENT_VALUE, splitResponse[15]);
        mapPropietats.put(Property.NLP_START_VALUE, splitResponse[16]);
        mapPropietats.put(Property.NOTE_LEVEL_PROTECTION, splitResponse[17]);
        mapPropietats.put(Property.PAYOUT_INTERVAL, splitResponse[18]);
        mapPropietats.put(Property.REJECT_IF_CLOSED, splitResponse[19]);
        mapPropietats.put(Property.COINS_LOW_LEVEL, splitResponse[20]);
        mapPropietats.put(Property.DEVICE_TYPE, splitResponse[21]);
        mapPropietats.put(Property.BARCODE_LENGTH, splitResponse[22]);
        mapPropietats.put(Property.CRITICAL_BEHAVIOR, splitResponse[23]);
    }

    /**
     * The properties go into the cache, not into the returned map, which is empty on success.
     */
    public CkResult GetAllProperties()
    {
        if (sendRequestToCk("$66" + END_COMMAND))
            allProperties();
        return result;
    }

    public CkResult GetBrokenCents(boolean Clear)
    {
        if(sendRequestToCk("$16|" + booleanToInt(Clear) + END_COMMAND))
        {
            result.response.put("Value", splitResponse[2]);
        }
        return result;
    }

    public CkResult GetCashBoxLevel()
    {
        // With only header fields the map stays empty; otherwise fields 2 to 4 are read.
        if (sendRequestToCk("$17" + END_COMMAND) && splitResponse.length > 2)
        {
            result.response.put("CountryCode",splitResponse[2]);
            result.response.put("Values", splitResponse[3]);
            result.response.put("Levels", splitResponse[4]);
        }
        return result;
    }

    public CkResult GetCCChange(String CountryCode)
    {
        if (sendRequestToCk("$77|" + CountryCode + END_COMMAND))
            result.response.put("Change", splitResponse[2]);
        return result;
    }

    public CkResult GetCCDetails( String CountryCode)
    {
        if (sendRequestToCk("$86|" + CountryCode + END_COMMAND))
        {
            result.response.put("Decimals", splitResponse[2]);
            result.response.put("Multiplier", splitResponse[3]);
        }
        return result;
    }

    public CkResult GetCCDenominations( String CountryCode)
    {
        if (sendRequestToCk("$78|" + CountryCode + END_COMMAND))
        {
            result.response.put("Coins", splitResponse[2]);
            result.response.put("Notes", splitResponse[3]);
        }
        return result;
    }

    public CkResult GetCounters()
    {
        if (sendRequestToCk("$24" + END_COMMAND))
        {
            result.response.put("CoinCounter", splitResponse[2]);
            result.response.put("NoteCounter", splitResponse[3]);
        }
        return result;
    }

    public CkResult GetCurrentLevel( String CountryCode)
    {
        if(sendRequestToCk("$19|" + CountryCode + END_COMMAND))
            result.response.put("Levels", splitResponse[2]);
        return result;
    }

    public CkResult GetDevices()
    {
        if(sendRequestToCk("$72" + END_COMMAND))
            result.response.put("DeviceList", splitResponse[2]);
        return result;
    }

    public CkResult GetFirmwareVersion( LogicalDevice Device)
    {
        // DataSet is added only when the reply carries a fourth field.
        if (sendRequestToCk("$54|" + Device.getIndex() + END_COMMAND))
        {
            result.response.put("FirmWareVersion", splitResponse[2]);
            if (splitResponse.length > 3)
                result.response.put("DataSet", splitResponse[3]);
        }
        return result;
    }

    public CkResult GetCountryCodes()
    {
        if(sendRequestToCk("$38" + END_COMMAND))
        {
            result.response.put("MainCC", splitResponse[2]);
            // OtherCC is always set, to "" when the reply has no fourth field, so callers can read
            // it without a null check.
            if (splitResponse.length > 3)
                result.response.put("OtherCC", splitResponse[3]);
            else
                result.response.put("OtherCC", "");
        }
        return result;
    }

    public CkResult GetInhibitState( String CountryCode, String Denomination)
    {
        if(sendRequestToCk("$21|" + CountryCode + PIPE + Denomination + END_COMMAND))
            result.response.put("Inhibits", splitResponse[2]);
        return result;
    }

    public CkResult GetLastIn( int Lines, boolean Fixed)
    {
        if(sendRequestToCk("$76|" + Lines + PIPE + booleanToInt(Fixed) + END_COMMAND))
        {
            result.response.put("Detail", splitResponse[2]);
            // CountryCode and AmountsOrDenom are added only when the reply goes past field 3, and
            // then field 4 must exist as well.
            if (splitResponse.length > 3)
            {
                result.response.put("CountryCode", splitResponse[3]);
                result.response.put("AmountsOrDenom", splitResponse[4]);
            }
        }
        return result;
    }

    public CkResult GetLastLevels( int Lines, boolean LastLines)
    {
        if(sendRequestToCk("$79|" + Lines + PIPE + booleanToInt(LastLines) + END_COMMAND))
        {
            result.response.put("Denoms", splitResponse[2]);
            result.response.put("Qtys", splitResponse[3]);
            result.response.put("CCs",splitResponse[4]);
        }
        return result;
    }

    public CkResult GetLowLevelNotes( String coins)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("$8|");
        builder.append(coins);
        builder.append(END_COMMAND);
        sendRequestToCk(builder.toString());
        if(sendRequestToCk(builder.toString()))
            result.response.put("Levels", splitResponse[2]);
        return result;
    }

    public CkResult GetNetworkParams()
    {
        // Reply fields 2 to 11 are read in the same order that SetNetworkParams writes its first
        // ten arguments.
        if (sendRequestToCk("$82" + END_COMMAND))
        {
            result.response.put("Hostname", splitResponse[2]);
            result.response.put("DHCPEnabled", splitResponse[3]);
            result.response.put("IP", splitResponse[4]);
            result.response.put("Gateway", splitResponse[5]);
            result.response.put("Mask", splitResponse[6]);
            result.response.put("DNS1", splitResponse[7]);
            result.response.put("DNS2", splitResponse[8]);
            result.response.put("MasterPort", splitResponse[9]);
            result.response.put("OfficePort", splitResponse[10]);
            result.response.put("Seed", splitResponse[11]);
        }
        return result;
    }

    public CkResult GetMaxLevel( String coins)
    {
        if(sendRequestToCk("$23|" + coins + END_COMMAND))
            result.response.put("Levels", splitResponse[2]);
        return result;
    }

    public CkResult GetUnikeId()
    {
        if (sendRequestToCk("$74" + END_COMMAND))
            result.response.put("ID", splitResponse[2]);
        return result;
    }

    public Boolean Pay( int Amount, boolean Fixed)
    {
        return sendRequestToCk("$29|" + Amount + PIPE + booleanToInt(Fixed) + END_COMMAND);
    }

    public Boolean PaySpecific( String CountryCode, String Denominations, boolean Fixed)
    {
        return sendRequestToCk("$30|" + CountryCode + PIPE + Denominations + PIPE + booleanToInt(Fixed) + END_COMMAND);
    }

    public Boolean PaySpecificEx( String CountryCode, String Denominations, boolean Fixed)
    {
        return sendRequestToCk("$87|" + CountryCode + PIPE + Denominations + PIPE + booleanToInt(Fixed) +END_COMMAND);
    }

    public Boolean RejectPending()
    {
        return sendRequestToCk("$32" + END_COMMAND);
    }

    public Boolean Reset()
    {
        return sendRequestToCk("$33" + END_COMMAND);
    }

    public Boolean ResetCounter(CashBoxConstants Option)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$26|").append(Option.ordinal()).append(END_COMMAND).toString());
    }

    public Boolean SetCCChange( String CountryCode, int Quantity)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$75|").append(CountryCode).append(PIPE).append(Quantity).append(END_COMMAND).toString());
    }

    /**
     * Calendar.MONTH counts from zero, so March is sent as 2. HOUR_OF_DAY gives 0 to 23.
     */
    public Boolean SetDateTime(Calendar time)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$81|")
                .append(time.get(Calendar.YEAR))
                .append(PIPE)
                .append(time.get(Calendar.MONTH))
                .append(PIPE)
                .append(time.get(Calendar.DAY_OF_MONTH))
                .append(PIPE)
                .append(time.get(Calendar.HOUR_OF_DAY))
                .append(PIPE)
                .append(time.get(Calendar.MINUTE))
                .append(PIPE)
                .append(time.get(Calendar.SECOND))
                .append(END_COMMAND)
                .toString());
    }

    public Boolean SetDisplayText( int RowNumber, String Text)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$71|").append(RowNumber).append(PIPE).append(Text).append(END_COMMAND).toString());
    }

    public Boolean SetInhibitState( String CountryCode, String Denominations, String State)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$36|").append(CountryCode).append(PIPE).append(Denominations).append(PIPE).append(State).append(END_COMMAND).toString());
    }

    public Boolean SetLanguage( Languages Language)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$70|").append(Language.getIndex()).append(END_COMMAND).toString());
    }

    public boolean SetLogPath( String Path)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$69|").append(Path).append(END_COMMAND).toString());
    }

    public Boolean SetLowLevelNotes( String Denominations, String Quantity)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$27|").append(Denominations).append(PIPE).append(Quantity).append(END_COMMAND).toString());
    }

    public Boolean SetMaxLevel( String Denominations, String Quantity)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$35|").append(Denominations).append(PIPE).append(Quantity).append(END_COMMAND).toString());
    }

    public boolean SetNetworkParams( String HostName, boolean DHCPEnabled, String IP, String Gateway, String Mask, String DNS1, String DNS2, int MasterPort, int OffPort, int Seed)
    {
        Calendar d = Calendar.getInstance();
        // Evaluated left to right in long arithmetic and appended as the last field. For example,
        // 1000 ms gives 1000*24 = 24000, then *3600 = 86,400,000, then /2 = 43,200,000.
        long time = d.getTime().getTime() * 24 * 3600 / 2;
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$83|")
                .append(HostName).append(PIPE)
                .append(booleanToInt(DHCPEnabled)).append(PIPE)
                .append(IP).append(PIPE)
                .append(Gateway).append(PIPE)
                .append(Mask).append(PIPE)
                .append(DNS1).append(PIPE)
                .append(DNS2).append(PIPE)
                .append(MasterPort).append(PIPE)
                .append(OffPort).append(PIPE)
                .append(Seed).append(PIPE)
                .append(time).append(END_COMMAND).toString());
    }

    public CkResult StartUp(int CheckLevel, int EventLevel)
    {
        // Success refreshes the property cache the same way GetAllProperties does, and the
        // returned map is empty.
        if (sendRequestToCk("$39|" + CheckLevel + PIPE + EventLevel + END_COMMAND))
            allProperties();
        return result;
    }

    public CkResult TargetValue( int Coins)
    {
        if(sendRequestToCk("$51|" + Coins + END_COMMAND))
            result.response.put("Value", splitResponse[2]);
        return result;
    }

    public Boolean Terminate()
    {
        return sendRequestToCk("$48" + END_COMMAND);
    }

    public Boolean Totalize( int MinValue, boolean AutoProtect)
    {
        StringBuilder command = new StringBuilder(250);
        return sendRequestToCk(command.append("$42|").append(MinValue).append(PIPE).append(booleanToInt(AutoProtect)).append(END_COMMAND).toString());

    }

    public Boolean UpdateSmartFirmware( String FileName, SmartDevice Device)
    {
        StringBuilder command = new StringBuilder(250);
        // The device enum is written through its toString.
        return sendRequestToCk(command.append("$56|").append(FileName).append(PIPE).append(Device).append(END_COMMAND).toString());

    }

    public CkResult ValueIn(int inputNumber) {
        // Checking Error_Code after the call is the same test sendRequestToCk returns.
        sendRequestToCk("$43|" + Integer.toString(inputNumber) + END_COMMAND);
        if (Error_Code == 0)
            result.response.put("Value", splitResponse[2]);
        return result;
    }

    public CkResult ValueOut()
    {
        if (sendRequestToCk("$44" + END_COMMAND))
            result.response.put("Value", splitResponse[2]);
        return result;
    }

    public CkResult ValueToCashBox()
    {
        if (sendRequestToCk("$45" + END_COMMAND))
            result.response.put("Value", splitResponse[2]);
        return result;
    }

    /**
     * Sends one frame and waits up to a minute for the matching reply. It returns true only when
     * the reply's field 1 is not "0". If the wait is interrupted, the stack trace is printed and
     * the return reflects whatever Error_Code holds at that moment.
     */
    private Boolean sendRequestToCk(String command)
    {
        lock.lock();
        try {
            // Clearing result and sending both happen while holding the lock. onCommandResponse
            // cannot run until awaitNanos releases the lock, so a fast reply is never lost or
            // overwritten.
            result = null;

            senderThread.sendRequestToCk(command);

            // wait up to one minute for onCommandResponse to fill the result
            long nanos = TimeUnit.MINUTES.toNanos(1);
            // Checking result before each wait covers spurious wakeups. awaitNanos returns the
            // remaining time, so the one-minute deadline is kept across repeated wakeups.
            while (true)
            {
                if (result != null)
                    break;

                if (nanos <= 0)
                    break;

                nanos = splitResponseAvailable.awaitNanos(nanos);

            }

            // The timeout uses code 1, which a device error reply with code 1 also produces, so
            // callers such as initializeConnection treat both the same way.
            if (result == null) {
                Error_Code = 1;
                Error_Description = "Timeout";
            }
        }catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        finally {
            lock.unlock();
        }
        return Error_Code == 0;
    }

    @Override
    public void onCommandResponse(String response) {
        lock.lock();
        try {
        splitResponse = response.split(Pattern.quote(PIPE));

        // sendRequestToCk nulls result before each command, so a new object is normally built
        // here. The clear branch applies only when a reply arrives while result is already set,
        // such as a second reply to the same command.
        if (result == null)
            result = new CkResult();
        if (result.response == null)
            result.response = new HashMap<String, String>();
        else
            result.response.clear();

        Error_Code = 0;
        Error_Description = "";
        if (splitResponse[1].equals("0")) {
            Error_Code = Integer.parseInt(splitResponse[2]);
            Error_Description = splitResponse[3];
        }
        } finally {
        // Signalling in finally wakes the waiting caller even if parsing throws. It then proceeds
        // with whatever result and Error_Code were set so far.
        splitResponseAvailable.signal();
        lock.unlock();
        }
    }

    public int getError_Code() {
        return Error_Code;
    }

    public String getError_Description() {
        return Error_Description;
    }

    /**
     * Builds "keys|values" with both lists in the same HashMap iteration order, so pairs stay
     * aligned even though that order is unspecified. {"50"=3, "100"=2} can give "50,100|3,2" or
     * "100,50|2,3", and an empty map gives "|".
     */
    private String prepareHashMapForCk(HashMap<String, Integer> denominations) {
        String Qtys = "";
        String Values = "";
        boolean first = true;
        for (Map.Entry<String,Integer> e : denominations.entrySet()) {
            if (!first) {
                Values += ",";
                Qtys += ",";
            } else
                first = false;
            Values += e.getKey();
            Qtys += e.getValue();
        }
        return Values + "|" + Qtys;
    }

    /**
     * Same layout as prepareHashMapForCk, with each state sent as its enum position, so reordering
     * InhibitStates changes the codes.
     */
    private String prepareInhibitForCk(HashMap<String, InhibitStates> coins) {
        String Qtys = "";
        String Values = "";
        boolean first = true;
        for (Map.Entry<String,InhibitStates> e : coins.entrySet()) {
            if (!first) {
                Values += ",";
                Qtys += ",";
            } else
                first = false;
            Values += e.getKey();
            Qtys += e.getValue().ordinal();
        }
        return Values + "|" + Qtys;
    }

    /**
     * The protocol carries flags as 1 and 0.
     */
    private int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }
}
