package com.solralio.peripherals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.solralio.utilities.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Class that will be used to find and reference peripherals.
  * <br>
  * As well as establish callbacks (listeners) for changes to any peripherals in the system.
  */
public class PeripheralManager 
{
	private static final String TAG = "PeripheralManager";
	/**
	 * Only one manager per process. Later getManager calls reuse it and ignore their context.
	 */
	private static PeripheralManager _instance;
	
    /**
     * Intent action for a change of a peripheral's status.
     */
    public final static String ACTION_PERIPHERAL_STATUS_CHANGED = "com.solralio.peripherals.intent.action.PERIPHERAL_STATUS_CHANGED";

    /**
     * Intent category that identifies a peripheral event.
     */
    public final static String CATEGORY_PERIPHERAL_EVENT = "com.solralio.peripherals.intent.category.EVENT";

    /**
     * Extra identifying the peripheral.
     */
    public final static String EXTRA_PERIPHERAL_ID = "com.solralio.peripherals.intent.extra.PERIPHERAL_ID";

    /**
     * Extra describing the new device's status.
     *
     * @see Peripheral#STATUS_CONNECTED
     * @see Peripheral#STATUS_DISCONNECTED
     * @see Peripheral#STATUS_READY
     * @see Peripheral#STATUS_ERROR
     * @see Peripheral#STATUS_BUSY
     */
    public final static String EXTRA_PERIPHERAL_STATUS = "com.solralio.peripherals.intent.extra.PERIPHERAL_STATUS";

    /**
     * Extra describing the type of peripheral (e.g. Scanner, Cash Drawer).
     */
    public final static String EXTRA_PERIPHERAL_TYPE = "com.solralio.peripherals.intent.extra.PERIPHERAL_TYPE";

    boolean mServiceBound = false;
    IPeripheralService mService;
    
    /**
     * Static and overwritten on every getManager call, so only the most recent caller's connection
     * listener gets notified.
     */
    private static ServiceConnection mServiceConnectionCallback = null;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
          Log.d(TAG, "SDK VFITS onServiceConnected");
          // This is called when the connection with the service has been
          // established, giving us the service object we can use to
          // interact with the service.  We are communicating with our
          // service through an IDL interface, so get a client-side
          // representation of that from the raw service object.
          mService = IPeripheralService.Stub.asInterface(service);
          // mServiceBound is set only after mService is assigned, so a true flag implies a usable
          // proxy.
          mServiceBound = true;

          // The caller is told about the connection before the cash drawer init runs, so its
          // callback may see the drawer not yet initialized.
          if (mServiceConnectionCallback != null) {
            mServiceConnectionCallback.onServiceConnected(className, service);
          }

          try
          {
              // Make sure cash drawer init is fired off
              mService.initializeCashDrawer();
          }
          catch(RemoteException e)
          {
              // A failed init is only logged. The binding stays up and the other calls remain
              // usable.
              Log.e(TAG, "Exception in initializeCashDrawer", e);
          }
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
          Log.d(TAG, "SDK VFITS onServiceDisconnected");
          // This is called when the connection with the service has been
          // unexpectedly disconnected -- that is, its process crashed.
          mServiceBound = false;
          // mService is cleared so later calls see no service instead of a dead proxy.
          mService = null;
          if (mServiceConnectionCallback != null) {
            mServiceConnectionCallback.onServiceDisconnected(className);
          }
          // Binding again means a crashed service gets reconnected without the app having to call
          // getManager again.
          startService();  // try to restart it
      }
    };

    private final Context mContext;
    private final HashMap<String, ArrayList<PeripheralStatusListener>> mListeners =
        new HashMap<String, ArrayList<PeripheralStatusListener>>(4);
    private final HashMap<String, ArrayList<Peripheral> > mPeripherals =
        new HashMap<String, ArrayList<Peripheral> >(4);
    
    /** 
     * Returns the singleton PeripheralManager, creating it and binding to the
     * peripheral service on the first call.
     * 
     * @param context The context for which the PeripheralManager info is being gathered.
     *                The context must have a non-null value, especially if being called for the first time! 
     * @param listener The service connection to be notified of service connection changes.
     * @return The instance of the PeripheralManager
     */
    public static PeripheralManager getManager(Context context, ServiceConnection listener) {
      // This throws if context is null, so the first caller must supply a real context.
      Log.initialize((Application) context.getApplicationContext());
      Log.i(TAG, "SDK VFITS getManager " + context.getPackageName());
      mServiceConnectionCallback = listener;
      if (_instance == null) {
        _instance = new PeripheralManager(context);
      }
      return _instance;
    }
    
    static PeripheralManager getLocalManager() {
    	if (_instance == null) {
    		// Built with no context and no binding. startService would fail on this instance,
    		// since mContext is null.
    		_instance = new PeripheralManager((Context) null, false);
        }
        return _instance;
    }
    
    /** Creates the manager.
     *
     * @param serviceContext The context for which the method is being called.
     * @param startService True indicates that the user wants the peripheral service started.
     */
    private PeripheralManager(Context serviceContext, boolean startService) {
        if(serviceContext != null)
        {
            // The application context is kept so the binding is not tied to the lifetime of one
            // Activity.
            mContext = serviceContext.getApplicationContext();
            if (startService) {
                startService();
            }
        }
        else
        {
            mContext = null;
        }
    }
    
    /** Creates the manager and starts the peripheral service.
     *
     * @param serviceContext The context for which the method is being called.
     */
    private PeripheralManager(Context serviceContext) {
      this(serviceContext, true);
    }

    private void startService() {
      Intent intent = new Intent();
      intent.setAction("com.solralio.peripherals.service.IPeripheralService");

      // A null result means no unique service matched. Binding is then skipped silently, apart
      // from the log.
      Intent explicitIntent = createExplicitFromImplicitIntent(mContext, intent);

      // bind it
      if (explicitIntent != null) {
        try {
          // BIND_AUTO_CREATE starts the service if it is not running, and the connection callbacks
          // then arrive asynchronously.
          mContext.bindService(explicitIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalStateException e) {
          Log.e(TAG, "Unable to bind to peripheral service.", e);
        }
      }
    }

    private static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {

     // This throws if context is null. It is reached only from startService, which requires a
     // context.
     List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);

     // Make sure only one match was found
     if (resolveInfo == null || resolveInfo.size() != 1) {
         // Zero matches or several matches both abort binding, so there is no ambiguity about
         // which package serves the action.
         Log.e(TAG, "createExplicitFromImplicitIntent Query intent service failed.");
         return null;
     }

     // Get component info and create ComponentName
     ResolveInfo serviceInfo = resolveInfo.get(0);
     String packageName = serviceInfo.serviceInfo.packageName;
     String className = serviceInfo.serviceInfo.name;
     ComponentName component = new ComponentName(packageName, className);

     // Create a new intent. Use the old one for extras and such reuse
     Intent explicitIntent = new Intent(implicitIntent);

     // Set the component to be explicit
     explicitIntent.setComponent(component);

     return explicitIntent;
   }
    
    /** Add a listener to a specific type of peripheral.
     * 
     * @param listener The listener to add. 
     * @param peripheralType The type of peripheral to listen to.
     * @return True if successful, else false.
     */
    public boolean addListener(PeripheralStatusListener listener, String peripheralType) {
    	Log.d(TAG, "SDK VFITS addListener for " + peripheralType + ".");
    	// Duplicates are not filtered, so adding the same listener twice stores it twice.
    	return getListeners(peripheralType).add(listener);
    }

    /** Remove a listener from a specific type of peripheral.
     * 
     * @param listener The listener to remove. 
     * @param peripheralType The type of peripheral the listener was added for.
     * @return True if successful, else false.
     */
    public boolean removeListener(PeripheralStatusListener listener, String peripheralType) {
    	Log.d(TAG, "SDK VFITS removeListener for " + peripheralType + ".");
        // This removes only one occurrence, so a listener added twice needs two removals.
        return getListeners(peripheralType).remove(listener);
    }

    /** Get the peripherals of a type.
     * 
     * @param peripheralType The type of peripheral retrieved.
     * @return The list of peripherals of that type.
     */
    public java.util.List<Peripheral> getPeripheralsByType(String peripheralType) {
    	Log.d(TAG, "SDK VFITS getPeripheralsByType for " + peripheralType + ".");
        ArrayList<Peripheral> peripherals = getPeripherals().get(peripheralType);
        if (peripherals == null) {
          peripherals = new ArrayList<Peripheral>();
          getPeripherals().put(peripheralType, peripherals);
        }

        // For the two known types, one device with id 1 is created on the first request and
        // cached. Later calls return the same list and the same object.
        switch (peripheralType) {
          case "SCANNER":
            if (peripherals.size() == 0) {
              Scanner s = new Scanner(1);
              s.setPeripheralManager(this, mContext);
              peripherals.add(s);
            }
            break;
          case "CASH_DRAWER":
        	if (peripherals.size() == 0) {
        	CashDrawer drawer = new CashDrawer(1);
            drawer.setPeripheralManager(this);
              peripherals.add(drawer);
        	}
        	 break;
          default:
            break;
        }
        // The caller gets the live cached list, so changes to it alter what later calls return.
        return peripherals;
    }

    /**
     * Creates and stores an empty list on first access, so the result is never null. Callers
     * mutate the stored list directly.
     */
    List<PeripheralStatusListener> getListeners(String peripheralType) {
        ArrayList<PeripheralStatusListener> listeners =
            getListeners().get(peripheralType);
        if (listeners == null) {
            listeners = new ArrayList<PeripheralStatusListener>();
            getListeners().put(peripheralType, listeners);
        }

        return listeners;
    }


    private HashMap<String, ArrayList<PeripheralStatusListener> > getListeners() {
        return mListeners;
    }
    
    private HashMap<String, ArrayList<Peripheral> > getPeripherals() {
        return mPeripherals;
    }
    
}
