/*
 * Client for a remote settlement service, kept as one process-wide instance and reached over a
 * binder that ServiceConnector hands to onServiceReady. Requests accepted by the service mark a
 * settlement as ongoing. The service later reports the outcome through an internal callback stub,
 * which passes it to the single listener held here and clears the mark. If the connection drops
 * first, onServiceUnbinded sends the listener a result of its own.
 */
package com.alnolix.sdk.financialservices;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;
import com.alnolix.sdk.financialservices.data.SettlementInputData;
import com.alnolix.sdk.financialservices.data.SettlementRequest;
import com.alnolix.sdk.financialservices.data.SettlementResult;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FinancialServices extends ServiceConnector implements IFinancialServices {

  private static IFinancialServices instance = null;
  private static final String TAG = "FinancialService";

  private FinancialServicesInterface binder;
  /**
   * Set only when the service accepts a request, and cleared when a result is delivered by the
   * callback or on unbind. onServiceUnbinded reads it to tell whether a listener still awaits a
   * result.
   */
  private final AtomicBoolean settlementOngoing = new AtomicBoolean(false);

  private FinancialServices(final Context appContext) {super(appContext);}

  @Override
  protected String getServiceName() {
    return "FinancialServices";
  }

  public static IFinancialServices getInstance(final Context appContext) {
    // Only the first call's context is used; later calls return the same object whatever context
    // they pass.
    if (instance == null) {
      instance = new FinancialServices(appContext);
    }
    return instance;
  }

  @Override
  public SettlementRequest settlementSendRequest(final SettlementInputData settlementInputData) throws
      IngenicoException {
    ensureServiceIsReady();
    try {
      // getContentOrException turns the service reply into a SettlementRequest; a RemoteException
      // from the Binder call is wrapped in IngenicoException.
      final SettlementRequest response =
          (SettlementRequest) binder.settlementSendRequest(settlementInputData).getContentOrException();
      if (response.isRequestAccepted()) {
        settlementOngoing.set(true);
      }
      return response;
    } catch (RemoteException e) {
      throw new IngenicoException(e);
    }
  }

  /**
   * Holds one listener; registering replaces any earlier one.
   */
  private ISettlementDoneListener settlementListener;
  private final SettlementDoneListener.Stub settlementDoneListener = new SettlementDoneListener.Stub() {
    @Override
    public void onSettlementDone(SettlementResult result) throws RemoteException {
      Log.d(TAG, "onSettlementDone: " + result);
      // The result is dropped if no listener is registered. The flag clears only after the
      // listener returns without throwing.
      final ISettlementDoneListener listener = settlementListener;
      if (listener != null) {
        listener.onSettlementDone(result);
      }
      settlementOngoing.set(false);
    }
  };

  @Override
  public void registerSettlementDoneListener(ISettlementDoneListener listener) {
    Log.e(TAG, "registerSettlementDoneListener");
    this.settlementListener = listener;
  }

  @Override
  public void unregisterSettlementDoneListener(ISettlementDoneListener listener) {
    Log.e(TAG, "unregisterSettlementDoneListener");
    // Clears the held listener whatever argument is passed.
    this.settlementListener = null;
  }

  @Override
  protected void onServiceReady(IBinder service) {
    binder = FinancialServicesInterface.Stub.asInterface(service);
    Log.e(TAG, "onServiceReady " + settlementListener);
    try {
      // Hands this process's stub to the service so it can call back with the settlement result; a
      // failure is only logged.
      binder.registerSettlementDoneListener(settlementDoneListener);
    } catch (RemoteException e) {
      Log.e(TAG, "Error registering listener for onSettlementDone", e);
    }
  }

  @Override
  protected void onServiceUnbinded() {
    try {
      binder.unregisterSettlementDoneListener(settlementDoneListener);
    } catch (RemoteException e) {
      Log.e(TAG, "Error unregistering listeners for Transaction", e);
    }

    // A settlement still running when the service goes away is reported with result code 1
    if (settlementOngoing.get()) {
      // The result is dropped if no listener is registered.
      final ISettlementDoneListener listener = settlementListener;
      if (listener != null) {
        listener.onSettlementDone(SettlementResult.create(1L));
      }
      settlementOngoing.set(false);
    }
    // Cleared last so that the unregister call above can still use the old binder.
    binder = null;
  }
}
