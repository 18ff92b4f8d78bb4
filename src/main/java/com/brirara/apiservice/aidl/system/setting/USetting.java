/*
 * Defines a binder contract for reading and changing device settings: time zone, clock, screen and
 * lock timeouts, language, input method, boot animation, screen lock, USB debugging and several
 * passwords. Each call returns an int status, and any value a caller asks for comes back through
 * an out-parameter. A client gets an instance from Stub.asInterface, which returns the local
 * object in the same process or a Proxy that packs each call into a Parcel under a transaction
 * code. On the service side Stub.onTransact reads the same values in the same order, calls the
 * concrete implementation, and writes the status followed by any out-values. A process-wide
 * fallback set through setDefaultImpl is used only when a transaction is not handled remotely.
 */
package com.brirara.apiservice.aidl.system.setting;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brirara.apiservice.aidl.data.BooleanValue;
import com.brirara.apiservice.aidl.data.IntValue;
import com.brirara.apiservice.aidl.data.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method returns the implementation's int status. A requested value is written into the
 * object or list the caller passes in, so that argument must be non-null and, for lists,
 * modifiable, because the proxy fills it in place after the reply arrives.
 */
public interface USetting extends IInterface {
    /**
     * Across processes the list ends up holding the entries the service wrote, in their order. In
     * the same process the implementation receives the caller's own list, so anything already in
     * it stays unless the implementation removes it.
     */
    int getAvailableTimeZones(List<TimeZone> outTimeZones) throws RemoteException;

    /**
     * Nothing the caller has set in outCurrentTimeZone reaches the service. The stub hands the
     * implementation a fresh instance, and the proxy copies that instance's parceled fields back
     * into this object.
     */
    int getTimeZone(TimeZone outCurrentTimeZone) throws RemoteException;

    /**
     * Only the identifier string travels. Any check that it names a real zone happens on the
     * service side, with the outcome reported through the returned status.
     */
    int setTimeZone(String timeZoneId) throws RemoteException;

    int setAutoTimeZoneEnabled(boolean isEnabled) throws RemoteException;

    /**
     * Sent as three separate ints in the order hour, minute, second, with no range check on the
     * client side. A value such as 25 for hour reaches the implementation unchanged.
     */
    int setSelfExamTime(int hour, int minute, int second) throws RemoteException;

    /**
     * The stored time comes back as text inside the StringValue, not as the three ints that
     * setSelfExamTime takes, so callers have to parse it themselves.
     */
    int getSelfExamTime(StringValue selfExamTime) throws RemoteException;

    /**
     * The timeout travels as a plain int of milliseconds. The largest value it can carry is
     * Integer.MAX_VALUE, about 24.8 days.
     */
    int setScreenTimeout(int ms) throws RemoteException;

    int getScreenTimeout(IntValue outScreenTimeout) throws RemoteException;

    /**
     * Each available timeout arrives as its own IntValue element, in the order the service wrote
     * them.
     */
    int getAvailableScreenTimeouts(List<IntValue> outScreenTimeouts) throws RemoteException;

    /**
     * Language and country are two separate strings written in that order. Swapping the arguments
     * would be read the wrong way round on the service side.
     */
    int setSystemLanguage(String language, String country) throws RemoteException;

    int getLanguageList(List<LanguageInfo> outLanguageList) throws RemoteException;

    /**
     * The caller's IMEInfo is overwritten from the reply only when the reply carries the non-null
     * marker; otherwise it keeps its previous contents.
     */
    int getCurrentIME(IMEInfo outIME) throws RemoteException;

    /**
     * The input method id is written before the subtype, and the stub reads them back in that same
     * order.
     */
    int setCurrentIME(String id, String subtype) throws RemoteException;

    int getInstalledIMEList(List<IMEInfo> outIMEList) throws RemoteException;

    int setAutomaticTimeEnabled(boolean isEnabled) throws RemoteException;

    int setCustomBootAnimation(String pathFile) throws RemoteException;

    int resetBootAnimation() throws RemoteException;

    int clearScreenLock() throws RemoteException;

    /**
     * The boolean crosses the binder as the int 1 or 0 and is turned back into a boolean on the
     * receiving side.
     */
    int setLockScreenDisabled(boolean hasScreenLockEnabled) throws RemoteException;

    int setPinLockScreenPassword(String password) throws RemoteException;

    /**
     * The current timeout is returned in outTimeout; the int result is only the status of the
     * call.
     */
    int getCurrentLockTimeout(IntValue outTimeout) throws RemoteException;

    int setLockTimeout(int timeout) throws RemoteException;

    /**
     * Fills outLockTimeoutList with IntValue entries; the list order is whatever the service
     * wrote.
     */
    int getLockTimeoutList(List<IntValue> outLockTimeoutList) throws RemoteException;

    int setUSBDebugEnabled(boolean hasUSBDebugEnabled) throws RemoteException;

    /**
     * The flag's state is delivered in the BooleanValue argument, not in the return value, which
     * is the call status.
     */
    int isUSBDebugEnabled(BooleanValue hasUSBDebugEnabled) throws RemoteException;

    /**
     * The full 64-bit millisecond value is written with writeLong, so no precision is lost on the
     * way to the service.
     */
    int setSystemTime(long ms) throws RemoteException;

    /**
     * authType is the only input sent; the service's answer comes back as text in authTag.
     */
    int getEMVAuthInfo(int authType, StringValue authTag) throws RemoteException;

    int setGeneralPwd(String generalPwd) throws RemoteException;

    int setRestrictedAppPwd(String password) throws RemoteException;

    abstract class Stub extends Binder implements com.brirara.apiservice.aidl.system.setting.USetting {
        /**
         * Descriptor under which the stub registers itself and which every parcel is stamped with.
         * The string literals passed to attachInterface, queryLocalInterface, writeInterfaceToken,
         * enforceInterface and the INTERFACE_TRANSACTION reply must all match it, or calls are
         * rejected.
         */
        private static final String DESCRIPTOR = "com.brirara.apiservice.aidl.system.setting.USetting";
        /**
         * Transaction codes number the methods from 1, which is Binder.FIRST_CALL_TRANSACTION. The
         * proxy sends these values and onTransact switches on them, so renumbering or reusing a
         * code makes a peer built against the other numbering run a different method.
         */
        static final int TRANSACTION_getAvailableTimeZones = 1;
        static final int TRANSACTION_getTimeZone = 2;
        static final int TRANSACTION_setTimeZone = 3;
        static final int TRANSACTION_setAutoTimeZoneEnabled = 4;
        static final int TRANSACTION_setSelfExamTime = 5;
        static final int TRANSACTION_getSelfExamTime = 6;
        static final int TRANSACTION_setScreenTimeout = 7;
        static final int TRANSACTION_getScreenTimeout = 8;
        static final int TRANSACTION_getAvailableScreenTimeouts = 9;
        static final int TRANSACTION_setSystemLanguage = 10;
        static final int TRANSACTION_getLanguageList = 11;
        static final int TRANSACTION_getCurrentIME = 12;
        static final int TRANSACTION_setCurrentIME = 13;
        static final int TRANSACTION_getInstalledIMEList = 14;
        static final int TRANSACTION_setAutomaticTimeEnabled = 15;

        /**
         * Codes continue without a gap from 16 to 29, so a new method would take the next unused
         * value rather than shifting existing ones.
         */
        static final int TRANSACTION_setCustomBootAnimation = 16;
        static final int TRANSACTION_resetBootAnimation = 17;
        static final int TRANSACTION_clearScreenLock = 18;
        static final int TRANSACTION_setLockScreenDisabled = 19;
        static final int TRANSACTION_setPinLockScreenPassword = 20;
        static final int TRANSACTION_getCurrentLockTimeout = 21;
        static final int TRANSACTION_setLockTimeout = 22;
        static final int TRANSACTION_getLockTimeoutList = 23;
        static final int TRANSACTION_setUSBDebugEnabled = 24;
        static final int TRANSACTION_isUSBDebugEnabled = 25;
        /**
         * The only transaction whose argument is a long; both sides use writeLong and readLong for
         * it.
         */
        static final int TRANSACTION_setSystemTime = 26;
        static final int TRANSACTION_getEMVAuthInfo = 27;
        static final int TRANSACTION_setGeneralPwd = 28;
        static final int TRANSACTION_setRestrictedAppPwd = 29;


        /**
         * Registering this object under the descriptor makes queryLocalInterface return it to
         * callers in the same process, so asInterface can skip the proxy entirely.
         */
        public Stub() {
            this.attachInterface(this, "com.brirara.apiservice.aidl.system.setting.USetting");
        }

        /**
         * Returns null for a null binder. For a binder whose owning Stub lives in this process it
         * returns that Stub, so calls become plain Java calls with no parceling. Otherwise it
         * wraps the binder in a new Proxy on each call.
         */
        public static com.brirara.apiservice.aidl.system.setting.USetting asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                // The instanceof test guards against a local object registered under this
                // descriptor that does not implement the interface; in that case a proxy is used
                // instead of a bad cast.
                return (iin != null && iin instanceof com.brirara.apiservice.aidl.system.setting.USetting) ? (com.brirara.apiservice.aidl.system.setting.USetting) iin : new Proxy(obj);
            }
        }

        /**
         * The Stub is itself the Binder that gets published, so it returns itself.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query without checking a token, because this query
                // carries none.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.brirara.apiservice.aidl.system.setting.USetting");
                    return true;
                case TRANSACTION_getAvailableTimeZones: {
                    // enforceInterface throws a SecurityException when the token the proxy wrote
                    // does not match this descriptor, so the implementation never runs for a
                    // mismatched caller.
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // A fresh list is created on this side; the caller's list is never read from
                    // the incoming parcel.
                    List<TimeZone> _arg0 = new ArrayList<>();
                    int _result = getAvailableTimeZones(_arg0);
                    reply.writeNoException();
                    // The status must precede the list, because the proxy reads the int first and
                    // then the typed list.
                    reply.writeInt(_result);
                    // writeTypedList writes the element count followed by each element, the layout
                    // the proxy's readTypedList expects.
                    reply.writeTypedList(_arg0);
                    return true;
                }
                case TRANSACTION_getTimeZone: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // A fresh object stands in for the caller's out-argument, because the proxy
                    // sends no data for it.
                    TimeZone _arg = new TimeZone();
                    int _result = getTimeZone(_arg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The 1 is a non-null marker that the proxy tests before calling
                    // readFromParcel. The flag 1 passed to writeToParcel is
                    // PARCELABLE_WRITE_RETURN_VALUE, since the object is a result.
                    reply.writeInt(1);
                    _arg.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_setTimeZone: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // readString yields null when the proxy wrote a null id, and the
                    // implementation receives that null as-is.
                    int _result = setTimeZone(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setAutoTimeZoneEnabled: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Any nonzero int counts as true. For example, setAutoTimeZoneEnabled(true) is
                    // written as 1 and read back as 1 != 0, which is true.
                    int _result = setAutoTimeZoneEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setSelfExamTime: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Java evaluates arguments left to right, so the three reads take hour, minute
                    // and second in the order the proxy wrote them. For example,
                    // setSelfExamTime(8, 30, 0) arrives as 8, 30, 0.
                    int _result = setSelfExamTime(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSelfExamTime: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The implementation fills this StringValue; it is then written back with a
                    // non-null marker.
                    StringValue _arg = new StringValue();
                    int _result = getSelfExamTime(_arg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    _arg.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_setScreenTimeout: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The millisecond value is passed through unchanged; any range check belongs
                    // to the implementation.
                    int _result = setScreenTimeout(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getScreenTimeout: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Same out-object pattern as getTimeZone, with an IntValue holding the current
                    // screen timeout.
                    IntValue _arg = new IntValue();
                    int _result = getScreenTimeout(_arg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    _arg.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_getAvailableScreenTimeouts: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The implementation appends the available timeouts to this empty list, and
                    // all of them are returned after the status.
                    List<IntValue> _arg0 = new ArrayList<>();
                    int _result = getAvailableScreenTimeouts(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeTypedList(_arg0);
                    return true;
                }
                case TRANSACTION_setSystemLanguage: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Left-to-right evaluation reads language first and country second, matching
                    // the proxy's write order.
                    int _result = setSystemLanguage(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLanguageList: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The language list is built here and returned element by element with
                    // LanguageInfo's own parceling.
                    List<LanguageInfo> _arg0 = new ArrayList<>();
                    int _result = getLanguageList(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeTypedList(_arg0);
                    return true;
                }
                case TRANSACTION_getCurrentIME: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // A fresh IMEInfo is filled by the implementation and returned behind the
                    // non-null marker.
                    IMEInfo _arg = new IMEInfo();
                    int _result = getCurrentIME(_arg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    _arg.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_setCurrentIME: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The id is read before the subtype, in the order the proxy wrote them.
                    int _result = setCurrentIME(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getInstalledIMEList: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Installed input methods are gathered into this list and written after the
                    // status.
                    List<IMEInfo> _arg0 = new ArrayList<>();
                    int _result = getInstalledIMEList(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeTypedList(_arg0);
                    return true;
                }
                case TRANSACTION_setAutomaticTimeEnabled: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Converts the wire int to a boolean in the same way as the other boolean
                    // setters.
                    int _result = setAutomaticTimeEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setCustomBootAnimation: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The path string is handed to the implementation without any processing here.
                    int _result = setCustomBootAnimation(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_resetBootAnimation: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The only data in the incoming parcel is the interface token, so nothing else
                    // is read before the call.
                    int _result = resetBootAnimation();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_clearScreenLock: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Takes no arguments; the reply carries only the exception header and the
                    // status.
                    int _result = clearScreenLock();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setLockScreenDisabled: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // A nonzero int becomes true before reaching setLockScreenDisabled.
                    int _result = setLockScreenDisabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPinLockScreenPassword: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The PIN string is passed straight to the implementation; this side does no
                    // length or format check.
                    int _result = setPinLockScreenPassword(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentLockTimeout: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The current lock timeout is written into this fresh IntValue and returned
                    // behind the marker.
                    IntValue _arg = new IntValue();
                    int _result = getCurrentLockTimeout(_arg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    _arg.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_setLockTimeout: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The timeout int is read and passed on unchanged.
                    int _result = setLockTimeout(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLockTimeoutList: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Each supported lock timeout is returned as an IntValue element after the
                    // status.
                    List<IntValue> _arg0 = new ArrayList<>();
                    int _result = getLockTimeoutList(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeTypedList(_arg0);
                    return true;
                }
                case TRANSACTION_setUSBDebugEnabled: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Nonzero means true, matching the proxy's encoding of 1 for true.
                    int _result = setUSBDebugEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isUSBDebugEnabled: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The debugging state is returned in a BooleanValue written after the status
                    // and the non-null marker.
                    BooleanValue _arg = new BooleanValue();
                    int _result = isUSBDebugEnabled(_arg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    _arg.writeToParcel(reply, 1);
                    return true;
                }

                case TRANSACTION_setSystemTime: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // readLong must match the proxy's writeLong. Reading an int here would take
                    // only half of the value and misalign the parcel.
                    int _result = setSystemTime(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getEMVAuthInfo: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // authType is read from the request before the out-object is created. It is
                    // the only input this transaction carries.
                    int _arg0 = data.readInt();
                    StringValue _arg = new StringValue();
                    int _result = getEMVAuthInfo(_arg0, _arg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    _arg.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_setGeneralPwd: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The password string is passed to the implementation as received.
                    int _result = setGeneralPwd(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setRestrictedAppPwd: {
                    data.enforceInterface("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The last code in the table; only the status is written back.
                    int _result = setRestrictedAppPwd(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Codes not listed above go to Binder's own handling, which returns false for
                    // codes it does not recognise. That makes the proxy's transact report false
                    // and can route the call to the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Stores impl only when none is set yet and impl is non-null; it returns false in every
         * other case. The slot lives in a static field of Proxy, so one implementation serves
         * every proxy in the process.
         */
        public static boolean setDefaultImpl(com.brirara.apiservice.aidl.system.setting.USetting impl) {
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the stored fallback, or null while setDefaultImpl has not succeeded.
         */
        public static com.brirara.apiservice.aidl.system.setting.USetting getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Client-side implementation that turns each method call into a synchronous transaction on
         * the remote binder and decodes the reply into the return value and the caller's
         * out-arguments.
         */
        private static class Proxy implements com.brirara.apiservice.aidl.system.setting.USetting {
            /**
             * Binder of the remote stub; every method sends its transaction through it.
             */
            private IBinder mRemote;
            /**
             * Fallback consulted by each proxy method when transact returns false; it is assigned
             * through Stub.setDefaultImpl.
             */
            public static com.brirara.apiservice.aidl.system.setting.USetting sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than the proxy, so callers can link to the
                // remote side's death or pass the binder on.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Returns the same descriptor the stub registers under.
                return "com.brirara.apiservice.aidl.system.setting.USetting";
            }

            @Override
            public int getAvailableTimeZones(List<TimeZone> outTimeZones) throws RemoteException {
                // Parcels come from a shared pool and go back to it in the finally block below.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it before any argument.
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Flags 0 makes this a two-way call, so the thread blocks until the stub has
                    // written its reply.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getAvailableTimeZones, _data, _reply, 0);
                    // The reply is parsed when the remote handled the code, and also when it did
                    // not but no fallback exists. A fallback is used only when transact returned
                    // false and one was set.
                    if (_status || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the service side wrote into the reply header
                        // before the result is read.
                        _reply.readException();
                        _result = _reply.readInt();
                        // readTypedList leaves the caller's list holding the entries the service
                        // wrote, in the same order, built with TimeZone.CREATOR.
                        _reply.readTypedList(outTimeZones, TimeZone.CREATOR);
                        return _result;
                    } else {
                        // The fallback receives the caller's own list, so whatever it adds lands
                        // there directly.
                        return Stub.getDefaultImpl().getAvailableTimeZones(outTimeZones);
                    }
                } finally {
                    // Runs on every exit, including the return inside try and any thrown
                    // exception; neither parcel may be touched after recycle.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTimeZone(TimeZone outCurrentTimeZone) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getTimeZone, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // Reads the marker the stub wrote. Only a nonzero marker copies fields
                        // into the caller's object; a zero leaves it as it was.
                        if (_reply.readInt() != 0) {
                            outCurrentTimeZone.readFromParcel(_reply);
                        }
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getTimeZone(outCurrentTimeZone);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setTimeZone(String timeZoneId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // A null id is written as a null string and arrives as null on the stub side.
                    _data.writeString(timeZoneId);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setTimeZone, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setTimeZone(timeZoneId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAutoTimeZoneEnabled(boolean isEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Encodes the boolean as 1 or 0, the form the stub decodes with != 0.
                    _data.writeInt(isEnabled ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setAutoTimeZoneEnabled, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setAutoTimeZoneEnabled(isEnabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSelfExamTime(int hour, int minute, int second) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Hour, minute and second are written in this order, the same order the stub
                    // reads them back.
                    _data.writeInt(hour);
                    _data.writeInt(minute);
                    _data.writeInt(second);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setSelfExamTime, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setSelfExamTime(hour, minute, second);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSelfExamTime(StringValue selfExamTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getSelfExamTime, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // The StringValue is filled only when the reply carries the non-null
                        // marker.
                        if (_reply.readInt() != 0) {
                            selfExamTime.readFromParcel(_reply);
                        }

                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getSelfExamTime(selfExamTime);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setScreenTimeout(int ms) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The millisecond value is written as a 32-bit int.
                    _data.writeInt(ms);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setScreenTimeout, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setScreenTimeout(ms);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getScreenTimeout(IntValue outScreenTimeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getScreenTimeout, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // The caller's IntValue is updated only after the status has been read and
                        // the marker is nonzero.
                        if (_reply.readInt() != 0) {
                            outScreenTimeout.readFromParcel(_reply);
                        }

                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getScreenTimeout(outScreenTimeout);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAvailableScreenTimeouts(List<IntValue> outScreenTimeouts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getAvailableScreenTimeouts, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // The element count comes first, then each IntValue is rebuilt with
                        // IntValue.CREATOR.
                        _reply.readTypedList(outScreenTimeouts, IntValue.CREATOR);
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getAvailableScreenTimeouts(outScreenTimeouts);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemLanguage(String language, String country) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // language is written before country; reversing these two lines would break
                    // agreement with the stub.
                    _data.writeString(language);
                    _data.writeString(country);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setSystemLanguage, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setSystemLanguage(language, country);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLanguageList(List<LanguageInfo> outLanguageList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getLanguageList, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // LanguageInfo.CREATOR rebuilds each entry; it must read fields in the
                        // order LanguageInfo writes them.
                        _reply.readTypedList(outLanguageList, LanguageInfo.CREATOR);
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getLanguageList(outLanguageList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentIME(IMEInfo outIME) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getCurrentIME, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // The marker check keeps the caller's IMEInfo unchanged if the service
                        // sent no object.
                        if (_reply.readInt() != 0) {
                            outIME.readFromParcel(_reply);
                        }

                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getCurrentIME(outIME);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setCurrentIME(String id, String subtype) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // id then subtype, matching the stub's read order.
                    _data.writeString(id);
                    _data.writeString(subtype);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setCurrentIME, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setCurrentIME(id, subtype);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getInstalledIMEList(List<IMEInfo> outIMEList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getInstalledIMEList, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // Entries are rebuilt with IMEInfo.CREATOR into the caller's list.
                        _reply.readTypedList(outIMEList, IMEInfo.CREATOR);
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getInstalledIMEList(outIMEList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setAutomaticTimeEnabled(boolean isEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Same 1 or 0 encoding as the other boolean setters.
                    _data.writeInt(isEnabled ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setAutomaticTimeEnabled, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setAutomaticTimeEnabled(isEnabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setCustomBootAnimation(String pathFile) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Only the path string is sent; no file content crosses the binder here.
                    _data.writeString(pathFile);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setCustomBootAnimation, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setCustomBootAnimation(pathFile);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int resetBootAnimation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // No arguments follow the token, so the request carries only the interface
                    // check.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_resetBootAnimation, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().resetBootAnimation();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int clearScreenLock() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // As with resetBootAnimation, only the token is sent before the transaction.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_clearScreenLock, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().clearScreenLock();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLockScreenDisabled(boolean hasScreenLockEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The argument is sent as 1 when true and 0 when false.
                    _data.writeInt(hasScreenLockEnabled ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setLockScreenDisabled, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setLockScreenDisabled(hasScreenLockEnabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setPinLockScreenPassword(String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The PIN is sent as an ordinary parcel string.
                    _data.writeString(password);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setPinLockScreenPassword, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setPinLockScreenPassword(password);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getCurrentLockTimeout(IntValue outTimeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getCurrentLockTimeout, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // The lock timeout is copied into outTimeout only behind a nonzero marker.
                        if (_reply.readInt() != 0) {
                            outTimeout.readFromParcel(_reply);
                        }

                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getCurrentLockTimeout(outTimeout);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setLockTimeout(int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The timeout is written as a single int.
                    _data.writeInt(timeout);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setLockTimeout, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setLockTimeout(timeout);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getLockTimeoutList(List<IntValue> outLockTimeoutList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getLockTimeoutList, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // Fills the caller's list with the service's lock timeouts as IntValue
                        // entries.
                        _reply.readTypedList(outLockTimeoutList, IntValue.CREATOR);
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getLockTimeoutList(outLockTimeoutList);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setUSBDebugEnabled(boolean hasUSBDebugEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Encodes the debugging flag as 1 or 0.
                    _data.writeInt(hasUSBDebugEnabled ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setUSBDebugEnabled, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setUSBDebugEnabled(hasUSBDebugEnabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int isUSBDebugEnabled(BooleanValue hasUSBDebugEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_isUSBDebugEnabled, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // The caller's BooleanValue is updated only when the marker is nonzero.
                        if (_reply.readInt() != 0) {
                            hasUSBDebugEnabled.readFromParcel(_reply);
                        }

                        return _result;
                    } else {
                        return Stub.getDefaultImpl().isUSBDebugEnabled(hasUSBDebugEnabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setSystemTime(long ms) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // writeLong keeps the full 64-bit millisecond value.
                    _data.writeLong(ms);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setSystemTime, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setSystemTime(ms);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getEMVAuthInfo(int authType, StringValue authTag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // authType is the only value written after the token; authTag is filled from
                    // the reply.
                    _data.writeInt(authType);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getEMVAuthInfo, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        // authTag is overwritten only when the service returned a StringValue.
                        if (_reply.readInt() != 0) {
                            authTag.readFromParcel(_reply);
                        }

                        return _result;
                    } else {
                        return Stub.getDefaultImpl().getEMVAuthInfo(authType, authTag);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setGeneralPwd(String generalPwd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // The password string is written unchanged into the request.
                    _data.writeString(generalPwd);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setGeneralPwd, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return Stub.getDefaultImpl().setGeneralPwd(generalPwd);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setRestrictedAppPwd(String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.brirara.apiservice.aidl.system.setting.USetting");
                    // Follows the same single-string request layout as setGeneralPwd.
                    _data.writeString(password);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setRestrictedAppPwd, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        // When transact returns false and a fallback is set, the password goes to
                        // that fallback instead of the remote service.
                        return Stub.getDefaultImpl().setRestrictedAppPwd(password);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public static class Default implements com.brirara.apiservice.aidl.system.setting.USetting {
        @Override
        public int getAvailableTimeZones(List<TimeZone> outTimeZones) throws RemoteException {
            // The caller's list is neither cleared nor filled, so after a fallback call it still
            // holds whatever it held before.
            return 0;
        }

        @Override
        public int getTimeZone(TimeZone outCurrentTimeZone) throws RemoteException {
            // outCurrentTimeZone keeps its existing contents, because nothing is copied into it
            // here.
            return 0;
        }

        @Override
        public int setTimeZone(String timeZoneId) throws RemoteException {
            return 0;
        }

        @Override
        public int setAutoTimeZoneEnabled(boolean isEnabled) throws RemoteException {
            return 0;
        }

        @Override
        public int setSelfExamTime(int hour, int minute, int second) throws RemoteException {
            return 0;
        }

        @Override
        public int getSelfExamTime(StringValue selfExamTime) throws RemoteException {
            // The StringValue is left as the caller created it.
            return 0;
        }

        @Override
        public int setScreenTimeout(int ms) throws RemoteException {
            return 0;
        }

        @Override
        public int getScreenTimeout(IntValue outScreenTimeout) throws RemoteException {
            // The IntValue keeps whatever value it held before the call.
            return 0;
        }

        @Override
        public int getAvailableScreenTimeouts(List<IntValue> outScreenTimeouts) throws RemoteException {
            return 0;
        }

        @Override
        public int setSystemLanguage(String language, String country) throws RemoteException {
            return 0;
        }

        @Override
        public int getLanguageList(List<LanguageInfo> outLanguageList) throws RemoteException {
            return 0;
        }

        @Override
        public int getCurrentIME(IMEInfo outIME) throws RemoteException {
            return 0;
        }

        @Override
        public int setCurrentIME(String id, String subtype) throws RemoteException {
            return 0;
        }

        @Override
        public int getInstalledIMEList(List<IMEInfo> outIMEList) throws RemoteException {
            return 0;
        }

        @Override
        public int setAutomaticTimeEnabled(boolean isEnabled) throws RemoteException {
            return 0;
        }

        @Override
        public int setCustomBootAnimation(String pathFile) throws RemoteException {
            return 0;
        }

        @Override
        public int resetBootAnimation() throws RemoteException {
            return 0;
        }

        @Override
        public int clearScreenLock() throws RemoteException {
            return 0;
        }

        @Override
        public int setLockScreenDisabled(boolean hasScreenLockEnabled) throws RemoteException {
            return 0;
        }

        @Override
        public int setPinLockScreenPassword(String password) throws RemoteException {
            return 0;
        }

        @Override
        public int getCurrentLockTimeout(IntValue outTimeout) throws RemoteException {
            return 0;
        }

        @Override
        public int setLockTimeout(int timeout) throws RemoteException {
            return 0;
        }

        @Override
        public int getLockTimeoutList(List<IntValue> outLockTimeoutList) throws RemoteException {
            return 0;
        }

        @Override
        public int setUSBDebugEnabled(boolean hasUSBDebugEnabled) throws RemoteException {
            return 0;
        }

        @Override
        public int isUSBDebugEnabled(BooleanValue hasUSBDebugEnabled) throws RemoteException {
            // The BooleanValue is not updated, so callers see its previous state together with a
            // status of 0.
            return 0;
        }

        @Override
        public int setSystemTime(long ms) throws RemoteException {
            return 0;
        }

        @Override
        public int getEMVAuthInfo(int authType, StringValue authTag) throws RemoteException {
            // authType is ignored and authTag is left unchanged.
            return 0;
        }

        @Override
        public int setGeneralPwd(String generalPwd) throws RemoteException {
            return 0;
        }

        @Override
        public int setRestrictedAppPwd(String password) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Returns null because this class is not backed by any binder; it cannot be sent to
            // another process.
            return null;
        }
    }
}
