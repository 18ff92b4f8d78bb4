package com.alnolix.sdk.terminal;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;

/**
 * Class for obtaining terminal info
 */
public final class TerminalInfo extends ServiceConnector implements ITerminalInfo {

  /**
   * Lazily created shared instance; getInstance has no synchronization, so concurrent first calls
   * may each construct one.
   */
  private static ITerminalInfo instance;
  private TerminalInfoInterface binder;
  private static final String TAG = "TerminalInfo";

  private TerminalInfo(Context context) {
    super(context);
  }

  /**
   * To obtain a singleton instance of the class
   * @param context android {@link Context}
   * @return singleton instance of the class
   */
  public static ITerminalInfo getInstance(Context context) {
    // Only the context from the first call is kept; later contexts are ignored.
    if (instance == null) {
      instance = new TerminalInfo(context);
    }
    return instance;
  }

  /**
   * Method for getting information on current POS device
   * @return TerminalInfoResult object contains POS information
   * @throws IngenicoException
   */
  @Override
  public TerminalInfoResult getTerminalInfo() throws IngenicoException {
    // Must run before using binder, which stays null until onServiceReady and returns to null
    // after unbinding.
    ensureServiceIsReady();
    try {
      // The cast assumes the service result content is a TerminalInfoResult; a different type
      // throws ClassCastException.
      return (TerminalInfoResult) binder.getTerminalInfo().getContentOrException();
    } catch (RemoteException e) {
      Log.e(TAG, "getTerminalInfo error", e);
      // Remote failures are logged and rethrown as IngenicoException so callers handle one checked
      // type.
      throw new IngenicoException(e);
    }
  }

  @Override
  protected void onServiceReady(IBinder service) {
    binder = TerminalInfoInterface.Stub.asInterface(service);
  }

  @Override
  protected void onServiceUnbinded() {
    binder = null;
  }

  @Override
  protected String getServiceName() {
    return "TerminalInfoService";
  }
}
