package com.solralio.commerce.payment;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.solralio.commerce.CommerceListener;
import com.solralio.commerce.CommerceResponse;
import com.solralio.commerce.ICommerceListener;
import com.solralio.commerce.Status;
import com.solralio.commerce.entities.CardInformation;
import com.solralio.commerce.entities.OutputContent;
import com.solralio.commerce.entities.Payment;
import com.solralio.commerce.entities.StoredValueCardInformation;
import com.solralio.commerce.entities.Transaction;
import com.solralio.commerce.payment.reports.IReportManager;
import com.solralio.commerce.payment.reports.ReportManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Primary point of access for initiating and managing transactions and transaction activities.
 */

public class TransactionManager
    extends ProxyManager<ITransactionManager>
    implements ITransactionManager {
  private static final String TAG = "TransactionManager";

  /**
   * Held statically, so every TransactionManager that getTransactionManager returns shares one
   * binder proxy. linkToBinder and setProxy replace it for all instances at once.
   */
  private static ITransactionManager sProxy;

  /**
   * Key value for setting a device IP address using the setDeviceParams method
   */
  public static final String DEVICE_IP_ADDRESS_KEY = "DEVICE_IP_ADDRESS_KEY";

  /**
   * Key value for setting a device port using the setDeviceParams method
   */
  public static final String DEVICE_PORT_KEY = "DEVICE_PORT_KEY";

  /**
   * Key value for setting a device protocol using the setDeviceParams method
   */
  public static final String DEVICE_PROTOCOL_KEY = "DEVICE_PROTOCOL_KEY";

  /**
   * Value for setting the {@code DEVICE_PROTOCOL_KEY} value to EPAS using the setDeviceParams method
   */
  public static final String DEVICE_PROTOCOL_EPAS = "EPAS";

  /**
   * Value for setting the {@code DEVICE_PROTOCOL_KEY} value to SCI using the setDeviceParams method
   */
  public static final String DEVICE_PROTOCOL_SCI = "SCI";

  /**
   * Value for setting the {@code DEVICE_PROTOCOL_KEY} value to NEXO using the setDeviceParams method
   */
  public static final String DEVICE_PROTOCOL_NEXO = "NEXO";

  /**
   * Value for setting the {@code DEVICE_PROTOCOL_KEY} value to indicate local transactions using the setDeviceParams method
   */
  public static final String DEVICE_PROTOCOL_LOCAL = "LOCAL";

  /**
   * Value for setting the {@code DEVICE_PROTOCOL_KEY} value to indicate SCI IL transactions using the setDeviceParams method
   */
  public static final String DEVICE_PROTOCOL_IL = "SCI_IL";

  /**
   * Key value for setting the certification code of the device using the setDeviceParams method
   */
  public static final String DEVICE_APPLICATION_CERTIFICATION_CODE_KEY = "DEVICE_APPLICATION_CERTIFICATION_CODE_KEY";

  /**
   * Key value for setting the application version of the device using the setDeviceParams method
   */
  public static final String DEVICE_APPLICATION_VERSION_KEY = "DEVICE_APPLICATION_VERSION_KEY";

  /**
   * Key value for setting the name of the device using the setDeviceParams method
   */
  public static final String DEVICE_APPLICATION_NAME_KEY = "DEVICE_APPLICATION_NAME_KEY";

  /**
   * Key value for setting the manufacturer id of the device using the setDeviceParams method
   */
  public static final String DEVICE_APPLICATION_MANUFACTURER_ID_KEY = "DEVICE_APPLICATION_MANUFACTURER_ID_KEY";

  /**
   * Key value for setting the supported CP triggers. Ensure you know how to handle these triggers before setting.
   */
  public static final String DEVICE_SUPPORTED_CP_TRIGGERS_KEY = "DEVICE_SUPPORTED_CP_TRIGGERS_KEY";

  /**
   * Key value for setting a time (in ms) for the transaction service proxy to wait before
   * responding to an event. Should only be used for debugging purposes.
   */
  public static final String DEBUG_DELAY_IN_MS_KEY = "DEBUG_DELAY_IN_MS_KEY";

  /**
   * Key value for setting a list of events types which should produce a general error. Should only be used for debugging purposes.
   */
  public static final String DEBUG_FAIL_EVENT_TYPES_KEY = "DEBUG_FAIL_EVENT_TYPES_KEY";

  /**
   * Key value for setting whether the POI is in training mode
   */
  public static final String DEVICE_TRAINING_MODE_KEY = "DEVICE_TRAINING_MODE_KEY";

  // "keys" to be used for input types for the requestUserInput method in this service
  /**
   * Input type value for prompting via the requestUserInput method using a signature input device
   */
  public static final String INPUT_TYPE_SIGNATURE = "INPUT_TYPE_SIGNATURE";
  /**
   * Input type value for prompting via the requestUserInput method using a numerical keypad and text input device
   */
  public static final String INPUT_TYPE_TEXT = "INPUT_TYPE_TEXT";
  /**
   * Input type value for prompting via the requestUserInput method using a numerical keypad
   */
  public static final String INPUT_TYPE_NUMBER = "INPUT_TYPE_NUMBER";
  /**
   * Input type value for prompting via the requestUserInput method using a decimal keypad
   */
  public static final String INPUT_TYPE_DECIMAL = "INPUT_TYPE_DECIMAL";
  /**
   * Input type value for prompting via the requestUserInput method using an email keyboard
   */
  public static final String INPUT_TYPE_EMAIL = "INPUT_TYPE_EMAIL";

  /**
   * Value indicating that a device login is required to complete transactions. Use {@code isCapable} to check if a device is currently logged in.
   */
  public static final String LOGIN_CAPABILITY = "LOGIN_CAPABILITY";

  /**
   * Value indicating the state of the service is unknown. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_UNKNOWN = "STATE_UNKNOWN";
  /**
   * Value indicating the service is not logged in. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_NOT_LOGGED_IN = "STATE_NOT_LOGGED_IN";
  /**
   * Value indicating the service is in the process of logging in. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_LOGGING_IN = "STATE_LOGGING_IN";
  /**
   * Value indicating the service is logged in. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_LOGGED_IN = "STATE_LOGGED_IN";
  /**
   * Value indicating the service is in the process of opening a session. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_SESSION_OPENING = "STATE_SESSION_OPENING";
  /**
   * Value indicating the service is in the process of closing a session. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_SESSION_CLOSED = "STATE_SESSION_CLOSED";
  /**
   * Value indicating the service is in an open session. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_SESSION_OPEN = "STATE_SESSION_OPEN";
  /**
   * Value indicating the service currently processing a payment. Use {@code getState} to retrieve the current state of the service.
   */
  public static final String STATE_PAYMENT_PROCESSING = "STATE_PAYMENT_PROCESSING";



  /**
   * An error occurred while attempting to start the session.
   * This constant has been replaced by an explicit reason from the {@link TransactionErrorEvent} object  and should not be used.
   */
  @Deprecated
  public final static int SESSION_SERVICE_CONNECTING = -4;

  /**
   * Value indicating that the session with the service has successfully closed.
   * This constant has been replaced by an explicit reason from the {@link TransactionErrorEvent} object  and should not be used.
   */
  @Deprecated
  public final static int SESSION_CLOSED = 1;

  /**
   * Value indicating that the session with the service has successfully opened.
   * This constant has been replaced by an explicit reason from the {@link TransactionErrorEvent} object  and should not be used.
   */
  @Deprecated
  public final static int SESSION_OPEN = 3;

  /**
   * Value indicating that a payment is currently being processed. Is generally returned when processing a new payment when a payment is currently in process.
   * This constant has been replaced by an explicit reason from the {@link TransactionErrorEvent} object  and should not be used.
   */
  @Deprecated
  public final static int TRANSACTION_PROCESSING = 5;

  /**
   * Returns an instance of the {@link TransactionManager} that can be used to start and manage a transaction.
   * <p/>
   * Ensure that {@link #startSession} is called before attempting to initiate a payment.
   *
   * @param context The context to use when creating the service for communication.
   * @return An instance of {@link TransactionManager} that will provide access to the transaction activities.
   */
  public static TransactionManager getTransactionManager(Context context) {
    return getTransactionManager(context, (ServiceConnection) null);
  }

  /**
   * Returns an instance of the {@link TransactionManager} that can be used to start and manage a transaction.
   * <p/>
   * Ensure that {@code startSession} is called before attempting to initiate a payment.
   *
   * @param context           The context to use when creating the service for communication.
   * @param serviceConnection An instance of a {@link ServiceConnection} that will be attached/registered
   *                          to the underlying transaction service.
   * @return An instance of {@link TransactionManager} that will provide access to the transaction activities.
   */
  public static TransactionManager getTransactionManager(Context context, ServiceConnection serviceConnection) {
    return getTransactionManager(context, serviceConnection, null);
  }

  /**
   * Returns an instance of the {@link TransactionManager} that can be used to start and manage a transaction.
   * <p/>
   * Ensure that {@link #startSession} is called before attempting to initiate a payment.
   *
   * @param context           The context to use when creating the service for communication.
   * @param serviceConnection An instance of a {@link ServiceConnection} that will be attached/registered
   *                          to the underlying transaction service.
   * @param deviceParams      A map containing configuration parameters for the device the service will attempt to bind to.
   * @return An instance of {@link TransactionManager} that will provide access to the transaction activities.
   */
  public static TransactionManager getTransactionManager(Context context, ServiceConnection serviceConnection, Map deviceParams) {
    // The service connection is attached before the manager is constructed. The shorter overloads
    // pass null here unchanged.
    TransactionServiceConnector.attachServiceConnection(serviceConnection);
    return new TransactionManager(context, deviceParams);
  }

  /**
   * Links the transaction manager to the given binder if it is a valid connection.
   *
   * @param binder The instance of the {@code ITransactionManager} to link the transaction manager to.
   */
  public static void linkToBinder(ITransactionManager binder) {
    // An invalid binder leaves the current shared proxy unchanged, even when that proxy is still
    // null.
    if (TransactionServiceConnector.isConnectionValid(binder)) {
      sProxy = binder;
    }
  }

  /**
   * Checks the capabilities of the underlying transaction services. Supported capabilities can be found in
   * the constants of this manager.
   *
   * @param capability The name of the capability to check for.
   * @return True if the capability is supported, otherwise false.
   */
  @Override
  public boolean isCapable(String capability) {
    final String methodUse = "isCapable " + capability;
    logMethodUse(methodUse);
    if (getProxy() != null) {
      try {
        return getProxy().isCapable(capability);
      } catch (RemoteException re) {
        errorOccurred(methodUse, re);
      }
    } else {
      warnMissingProxy(methodUse);
    }
    // False covers an unsupported capability, a remote failure and a missing proxy alike.
    return false;
  }

  /**
   * Starts a transaction session. Must be done before any transaction operations.
   *
   * @param listener       Listener for general commerce events.
   * @param username       The username to login to the service with.
   * @param password       The password to the specified user to login to the service with.
   * @param initialMessage Message displayed on the service while the login is occurring.
   * @return True if the session has been started successfully, otherwise false.
   * @deprecated Please use {@link #login(CommerceListener, String, String, String)}
   */
  @Deprecated
  public boolean startSession(CommerceListener listener, String username, String password, int initialMessage) {
    // This deprecated overload performs a login, not a transaction session start. The int message
    // is sent as its decimal string, so 12 becomes "12".
    Status status = login(listener, username, password, Integer.toString(initialMessage));
    // Only a non-null status with code 0 counts as success. Any other code, or a null status,
    // gives false.
    if ((status != null) && (status.getStatus() == 0)) {
      return true;
    }
    return false;
  }

  /**
   * Performs a login with the given credentials and attaches the specified listener to the service.
   *
   * @param listener       Listener to register to receive binder related and other commerce events from the underlying service.
   * @param username       The device username to login with.
   * @param password       The password for the device login.
   * @param initialMessage Message to display on the device while it is logging in.
   */
  public Status login(CommerceListener listener, String username, String password, String initialMessage) {
    // The cast selects the ICommerceListener overload. Without it, overload resolution would pick
    // this same method again and recurse until the stack overflows.
    return login((ICommerceListener) listener, username, password, initialMessage);
  }

  @Override
  public Status login(ICommerceListener listener, String username, String password, String initialMessage) {
    final String methodUse = "login";
    logMethodUse(methodUse);
    if (getProxy() != null) {
      try {
        // A remote failure or a missing proxy becomes a general error Status rather than an
        // exception, as in every Status-returning method below.
        return getProxy().login(listener, username, password, initialMessage);
      } catch (RemoteException re) {
        return errorStatusForException(methodUse, re);
      }
    } else {
      return errorStatusMissingProxy(methodUse);
    }
  }

  /**
   * Attempts to log out the current user on the device.
   *
   * @return Status will indicate if the action was successful.
   */
  @Override
  public Status logout() {
    final String methodUse = "logout";
    logMethodUse(methodUse);
    if (getProxy() != null) {
      try {
        return getProxy().logout();
      } catch (RemoteException re) {
        return errorStatusForException(methodUse, re);
      }
    } else {
      return errorStatusMissingProxy(methodUse);
    }
  }

  public boolean addGeneralListener(CommerceListener listener) {
    // The cast is needed to reach the ICommerceListener overload; an uncast call would resolve
    // back to this method.
    return addGeneralListener((ICommerceListener) listener);
  }

  @Override
  public boolean addGeneralListener(ICommerceListener listener) {
    final String methodUse = "addGeneralListener";
    logMethodUse(methodUse);
    if (getProxy() != null) {
      try {
        return getProxy().addGeneralListener(listener);
      } catch (RemoteException re) {
        errorOccurred(methodUse, re);
      }
    } else {
      warnMissingProxy(methodUse);
    }
    return false;
  }

  public boolean removeGeneralListener(CommerceListener listener) {
    // The cast is needed to reach the ICommerceListener overload; an uncast call would resolve
    // back to this method.
    return removeGeneralListener((ICommerceListener) listener);
  }

  @Override
  public boolean removeGeneralListener(ICommerceListener listener) {
    final String methodUse = "removeGeneralListener";
    logMethodUse(methodUse);
    if (getProxy() != null) {
      try {
        return getProxy().removeGeneralListener(listener);
      } catch (RemoteException re) {
        errorOccurred(methodUse, re);
      }
    } else {
      warnMissingProxy(methodUse);
    }
    return false;
  }

  /**
   * Starts a new simple transaction session and returns true if successful. It sets transaction type to TRANSACTION_PAYMENT_TYPE.
   *
   * @param listener The listener to register to receive binder related events from the underlying transaction service.
   * @return True if the session has been started successfully, otherwise false.
   */
  public boolean startSession(CommerceListener listener) {
    return startSession(listener, (Transaction) null);
  }

  /**
   * Starts a new transaction session and returns true if successful.
   * Either a simple transaction session or a full transaction session can be started based on the transaction parameter.
   * When a simple transaction session needs to start the below two formats can be used:
   * i) startSession(listener)
   * ii) startSession(listener,new Transaction("TRANSACTION_<TRANSACTION_TYPE>")
   *
   * For all other full transaction session, below formats are followed
   * i) startSession(listener,new Transaction("TRANSACTION_<TRANSACTION_TYPE>"))
   * ii) startSession(listener,new Transaction("TRANSACTION_<TRANSACTION_TYPE>",SessionObject1, SessionObject2...))
   *
   * @param listener The listener to register to receive binder related events from the underlying transaction service.
   * @param transaction the transaction to be started.
   * @return True if the session has been started successfully, otherwise false.
   */
  public boolean startSession(CommerceListener listener, Transaction transaction) {
    // The cast is needed to reach the ICommerceListener overload; an uncast call would resolve
    // back to this method.
    return startSession((ICommerceListener) listener, transaction);
  }

  /**
   * Continue a suspended session explicitly specifying the session id to resume
   *
   * @param listener  The listener to register to receive binder related events from the underlying transaction service.
   * @param sessionId session id of the session to be continued
   * @return True if the session has been resumed successfully, otherwise false.
   */
  public boolean resumeSession(CommerceListener listener, String sessionId) {
    // The cast is needed to reach the ICommerceListener overload; an uncast call would resolve
    // back to this method.
    return resumeSession((ICommerceListener) listener, sessionId);
  }

  /**
   * Adds a CommerceListener to an existing session.
   *
   * @param listener Listener to be added.
   * @return True if the listener has been added successfully, else false.
   */
  public boolean addSessionListener(CommerceListener listener) {
    // The cast is needed to reach the ICommerceListener overload; an uncast call would resolve
    // back to this method.
    return addSessionListener((ICommerceListener) listener);
  }

  /**
   * Removes a CommerceListener from an existing session.
   *
   * @param listener Listener to be removed.
   * @return True if the listener has been removed successfully, else false.
   */
  public boolean removeSessionListener(CommerceListener listener) {
    // The cast is needed to reach the ICommerceListener overload; an uncast call would resolve
    // back to this method.
    return removeSessionListener((ICommerceListener) listener);
  }

  @Override
  public boolean startSession(ICommerceListener listener, Transaction transaction) {
    logMethodUse("startSession");

    if (getProxy() != null) {
      try {
        if (transaction == null) {
          // A null transaction becomes a TRANSACTION_PAYMENT_TYPE transaction, so the service
          // always receives one. It is created only when a proxy is bound.
          transaction = new Transaction("TRANSACTION_PAYMENT_TYPE");
        }

        return getProxy().startSession(listener, transaction);

      } catch (RemoteException re) {
        // The remote failure is only logged, so callers see the same false as for a refused start.
        Log.e(TAG, "Exception starting session. " + re.getMessage());
      }
    } else {
      warnMissingProxy("startSession");
    }
    return false;
  }

  @Override
  public boolean resumeSession(ICommerceListener listener, String sessionId) {
    logMethodUse("resumeSession");

    if (getProxy() != null) {
      try {
        return getProxy().resumeSession(listener, sessionId);

      } catch (RemoteException re) {
        Log.e(TAG, "Exception resuming session. " + re.getMessage());
      }
    } else {
      warnMissingProxy("resumeSession");
    }
    return false;
  }

  @Override
  public boolean addSessionListener(ICommerceListener listener) {
    logMethodUse("addSessionListener");

    if (getProxy() != null) {
      try {
        return getProxy().addSessionListener(listener);

      } catch (RemoteException re) {
        Log.e(TAG, "Exception adding session listener. " + re.getMessage());
      }
    } else {
      warnMissingProxy("addSessionListener");
    }
    return false;
  }

  @Override
  public boolean removeSessionListener(ICommerceListener listener) {
    logMethodUse("removeSessionListener");

    if (getProxy() != null) {
      try {
        return getProxy().removeSessionListener(listener);

      } catch (RemoteException re) {
        Log.e(TAG, "Exception removing session listener. " + re.getMessage());
      }
    } else {
      warnMissingProxy("removeSessionListener");
    }
    return false;
  }

  @Override
  public List getListeners() {
    logMethodUse("getListeners");

    if (getProxy() != null) {
      try {
        return getProxy().getListeners();

      } catch (RemoteException re) {
        // A remote failure returns null without logging. A missing proxy also yields null, after a
        // warning.
        return null;
      }
    } else {
      warnMissingProxy("getListeners");
    }
    return null;
  }

  /**
   * Ends a transaction session. This will disconnect the proxy/client events from the underlying commerce service.
   *
   * @return True if the session has been ended successfully, otherwise false.
   */
  @Override
  public boolean endSession() {
    logMethodUse("endSession");
    if (getProxy() != null) {
      try {
        // Remote failures are swallowed, so false covers both a refused end and a failed call.
        return getProxy().endSession();
      } catch (RemoteException re) {
        // Intended No-Op
      }
    } else {
      warnMissingProxy("endSession");
    }
    return false;
  }

  /**
   * Returns a transaction object representing the transaction.
   *
   * @return The transaction object, or null if it could not be retrieved.
   */
  @Override
  public Transaction getTransaction() {
    logMethodUse("getTransaction");
    if (getProxy() != null) {
      try {
        // Null covers a remote failure, a missing proxy and a service returning no transaction.
        return getProxy().getTransaction();
      } catch (RemoteException re) {
        // Intended No-Op
      }
    } else {
      warnMissingProxy("getTransaction");
    }
    return null;
  }

  /**
   * This method is to update the Session Object with the new values.
   *
   * @param transaction The transaction params to be updated with
   * @return The result of the update.
   */

  @Override
  public boolean updateTransaction(Transaction transaction) {
    // The transaction is dereferenced for the log text before any other check. A null transaction
    // therefore throws NullPointerException, even when no proxy is bound.
    logMethodUse("updateTransaction " + transaction.getInvoiceId());
    if (getProxy() != null) {
      try {
        return getProxy().updateTransaction(transaction);
      } catch (RemoteException re) {
        // Intended No-Op
      }
    } else {
      warnMissingProxy("updateTransaction");
    }
    return false;
  }

  /**
   * Returns a reference to the {@link BasketManager} to perform basket tasks.
   *
   * @return The basket manager which is used to manage basket related data.
   */
  @Override
  public BasketManager getBasketManager() {
    logMethodUse("getBasketManager");
    if (getProxy() != null) {
      try {
        // Each call wraps the remote basket manager in a new BasketManager. The result is null
        // when the service returns none or the call fails.
        IBasketManager basketManager = getProxy().getBasketManager();
        if (basketManager != null) {
          BasketManager manager = new BasketManager(basketManager);
          return manager;
        }
      } catch (RemoteException re) {
        Log.e(TAG, "Unable to retrieve basket manager. Please make sure the service is still properly bound and active.", re);
      }
    } else {
      warnMissingProxy("getBasketManager");
    }
    return null;
  }


  /**
   * Returns a reference to the {@link ReportManager} to perform report tasks.
   *
   * @return The report manager which is used to manage commerce reports.
   */
  @Override
  public ReportManager getReportManager() {
    logMethodUse("getReportManager");
    if (getProxy() != null) {
      try {
        // Each call wraps the remote report manager in a new ReportManager. The result is null
        // when the service returns none or the call fails.
        IReportManager reportManager = getProxy().getReportManager();
        if (reportManager != null) {
          ReportManager manager = new ReportManager(reportManager);
          return manager;
        }
      } catch (RemoteException re) {
        Log.e(TAG, "Unable to retrieve report manager. Please make sure the service is still properly bound and active.", re);
      }
    } else {
      warnMissingProxy("getReportManager");
    }
    return null;
  }

  /**
   * Starts a payment with the service.
   *
   * @param payment Payment containing information relevant for the payment.
   * @return Status of the request to start the payment.
   */
  @Override
  public Status startPayment(Payment payment) {
    // The payment is dereferenced for the log text first, so a null payment throws
    // NullPointerException before the proxy check.
    logMethodUse("startPayment " + payment.getLocalPaymentId());
    if (getProxy() != null) {
      try {
        return getProxy().startPayment(payment);
      } catch (RemoteException e) {
        return errorStatusForException("startPayment", e);
      }
    } else {
      return errorStatusMissingProxy("startPayment");
    }
  }

  /**
   * Starts a sale for the given amount. A non-empty invoice id or currency is written to the current transaction first.
   *
   * @param amount    The requested payment amount.
   * @param invoiceId Optional invoice id for the transaction.
   * @param currency  Optional currency for the transaction.
   * @return Status of the request to start the payment.
   */
  public Status startSale(BigDecimal amount, String invoiceId, String currency) {
    // The transaction is fetched and updated only when at least one of invoiceId or currency is
    // non-empty. TextUtils.isEmpty treats null and "" alike. For example, invoiceId "A1" with a
    // null currency sets only the invoice id and keeps the stored currency.
    if (!(TextUtils.isEmpty(invoiceId) && TextUtils.isEmpty(currency))) {
      Transaction transaction = getTransaction();
      // If no transaction can be fetched, the invoice id and currency are dropped and the payment
      // still starts.
      if (transaction != null) {
        if (!TextUtils.isEmpty(invoiceId)) {
          transaction.setInvoiceId(invoiceId);
        }
        if (!TextUtils.isEmpty(currency)) {
          transaction.setCurrency(currency);
        }
        // This runs before startPayment so the service already holds the new values when the
        // payment begins. Its boolean result is ignored.
        updateTransaction(transaction);
      }
    }
    Payment payment = new Payment();
    // startSale sets the requested amount, whereas the deprecated refund overload below sets the
    // plain payment amount.
    payment.setRequestedPaymentAmount(amount);
    return startPayment(payment);
  }

  /**
   * Requests the service to cancel the current transaction.
   *
   * @return Status of the cancel request.
   */
  @Override
  public Status cancelTransaction() {
    logMethodUse("cancelTransaction");
    if (getProxy() != null) {
      try {
        return getProxy().cancelTransaction();
      } catch (RemoteException e) {
        return errorStatusForException("cancelTransaction", e);
      }
    } else {
      return errorStatusMissingProxy("cancelTransaction");
    }
  }

  /**
   * Voids the given transaction.
   *
   * @param transaction The transaction to void.
   * @return Status of the void request.
   */
  @Override
  public Status processVoid(Transaction transaction) {
    // The transaction is dereferenced for the log text first, so a null transaction throws
    // NullPointerException before the proxy check.
    logMethodUse("processVoid " + transaction.getInvoiceId());
    if (getProxy() != null) {
      try {
        return getProxy().processVoid(transaction);
      } catch (RemoteException e) {
        return errorStatusForException("processVoid", e);
      }
    } else {
      return errorStatusMissingProxy("processVoid");
    }
  }

  /**
   * Performs a refund for the given payment.
   *
   * @param payment Payment containing information relevant for the refund.
   * @return Status of the refund request.
   */
  @Override
  public Status processRefund(Payment payment) {
    // The payment is dereferenced for the log text first, so a null payment throws
    // NullPointerException before the proxy check.
    logMethodUse("processRefund " + payment.getLocalPaymentId());
    if (getProxy() != null) {
      try {
        return getProxy().processRefund(payment);
      } catch (RemoteException e) {
        return errorStatusForException("processRefund", e);
      }
    } else {
      return errorStatusMissingProxy("processRefund");
    }
  }

  /**
   * Performs a refund for the given amount, setting the invoice id and currency on the current transaction.
   *
   * @param amount    The amount to refund.
   * @param invoiceId The invoice id for the transaction.
   * @param currency  The currency for the transaction.
   * @return Status of the refund request.
   * @deprecated Please use {@link #processRefund(Payment)}
   */
  @Deprecated
  public Status processRefund(BigDecimal amount, String invoiceId, String currency) {
    logMethodUse("processRefundOld " + invoiceId);
    Transaction transaction = getTransaction();
    if (transaction != null) {
      // Unlike startSale, these setters run unconditionally, so null or empty arguments overwrite
      // the stored invoice id and currency.
      transaction.setInvoiceId(invoiceId);
      transaction.setCurrency(currency);
      // The type is switched to refund before the update, so the service holds a refund
      // transaction by the time processRefund runs.
      transaction.setTransactionType("TRANSACTION_REFUND_TYPE");
      updateTransaction(transaction);
    }
    Payment payment = new Payment();
    payment.setPaymentAmount(amount);
    return processRefund(payment);
  }

  /**
   * Performs a gift card activation transaction for stored value cards.
   *
   * @param payment Payment containing information relevant for the activation payment.
   * @return Error if not connected to the service or was able to connect, otherwise the error event is relayed from the service via the general listener.
   */
  @Override
  public Status activateStoredValueCard(Payment payment) {
    logMethodUse("activateStoredValueCard");
    // A null payment gets a general error status without the service being contacted.
    // unloadStoredValueCard and getStoredValueCardBalance instead substitute empty objects.
    if (payment == null) {
      return TransactionEvent.getGeneralErrorEvent(null, "Unable to perform activateStoredValueCard with a null payment object.");
    }

    if (getProxy() != null) {
      try {
        return getProxy().activateStoredValueCard(payment);
      } catch (RemoteException e) {
        return errorStatusForException("activateStoredValueCard", e);
      }
    } else {
      return errorStatusMissingProxy("activateStoredValueCard");
    }
  }

  /**
   * Allocates a payment to pre-paid card.  This call should only be made when the payment and invoice ids are known.
   *
   * @param payment Payment object containing information necessary to perform a payment.  Payment Object fields correspond directly these fields:
   *                <p/>
   *                RequestedPaymentAmount - this is the value that will be applied   to paying the remaining amount  for this  transaction.
   *                LocalTransactionId - The transaction identifier to relate this request to a payment transaction.
   *                LocalPaymentId     - The payment identifier to relate this request to a single payment.
   *                StoredValueLoadAmount - If the StoredValueLoadAmount exceeds the RequestedTransactionAmount,
   *                the extra amount is loaded on the  card as a separate transaction inside the payment.
   *                The difference in amounts is evaluated on the acquirers/proccessors,
   *                Processor/host responds with an error, EMV service will handle this error with an usual message and respective sound.

   * @return Error if not connected to the service or was able to connect, otherwise the error event is relayed from the service via the general listener.
   */
  @Override
  public Status loadStoredValueCard(Payment payment) {
    logMethodUse("loadStoredValueCard");
    if (payment == null) {
      return TransactionEvent.getGeneralErrorEvent(null, "Unable to perform loadStoredValueCard with a null payment object.");
    }

    if (getProxy() != null) {
      try {
        return getProxy().loadStoredValueCard(payment);
      } catch (RemoteException e) {
        return errorStatusForException("loadStoredValueCard", e);
      }
    } else {
      return errorStatusMissingProxy("loadStoredValueCard");
    }
  }

  /**
   * Unloads a pre-paid card.  This call should only be made when the payment and invoice ids are known.
   *
   * @param payment Payment object containing information necessary to perform a payment.  Payment Object fields correspond directly these fields:
   *                <p/>
   *                RequestedPaymentAmount - this is the value that will be applied   to paying the remaining amount  for this  transaction.
   *                LocalTransactionId - The transaction identifier to relate this request to a payment transaction.
   *                LocalPaymentId     - The payment identifier to relate this request to a single payment.
   * @return Status containing the success or failure status of the unload request
   */
  @Override
  public Status unloadStoredValueCard(Payment payment) {
    logMethodUse("unloadStoredValueCard");
    if (payment == null) {
      // Null is replaced with an empty Payment, which is still sent, whereas load and activate
      // reject null.
      payment = new Payment();
    }

    if (getProxy() != null) {
      try {
        return getProxy().unloadStoredValueCard(payment);
      } catch (RemoteException e) {
        return errorStatusForException("unloadStoredValueCard", e);
      }
    } else {
      return errorStatusMissingProxy("unloadStoredValueCard");
    }
  }

  /**
   * Calls the service to read the card balance of a stored value card.
   * <p/>
   * Prior to calling this method you should call requestCardData method to get cardData.
   *
   * @param cardInformation cardInformation read from a stored value card.
   * @return the results of the balance inquiry, to get notification about further communication with utility service, the non-remote
   * listener should be notified.
   */
  @Override
  public Status getStoredValueCardBalance(StoredValueCardInformation cardInformation) {
    logMethodUse("getStoredValueCardBalance");
    if (cardInformation == null) {
      // Null is replaced with an empty StoredValueCardInformation, which is still sent to the
      // service.
      cardInformation = new StoredValueCardInformation();
    }

    if (getProxy() != null) {
      try {
        return getProxy().getStoredValueCardBalance(cardInformation);
      } catch (RemoteException e) {
        return errorStatusForException("getStoredValueCardBalance", e);
      }
    } else {
      return errorStatusMissingProxy("getStoredValueCardBalance");
    }
  }

  /**
   * Presents the receipt delivery options on the attached device.
   *
   * @param deliveryMethods Array of predefined strings and/or custom strings.
   * @param title           Optional title used for the list of options.
   * @param message         Optional message displayed with the list of options.
   * @return See {@link Status} for return code descriptions.
   * @deprecated Please use {@code presentReceiptDeliveryOptions}
   */
  @Deprecated
  public Status determineReceiptDeliveryMethod(int deliveryMethods[], String title, String message) {
    return presentReceiptDeliveryOptions(deliveryMethods, title, message);
  }

  /**
   * Presents a list of options on the attached device for the user to select. Generally used for receipt options.
   *
   * @param deliveryMethods Array of predefined strings and/or custom strings.
   * @param title           Optional title used for the list of options.
   * @param message         Optional message displayed with the list of options.
   * @return See {@link Status} for return code descriptions.
   */
  @Override
  public Status presentReceiptDeliveryOptions(int deliveryMethods[], String title, String message) {
    logMethodUse("presentReceiptDeliveryOptions");
    if (getProxy() != null) {
      try {
        return getProxy().presentReceiptDeliveryOptions(deliveryMethods, title, message);
      } catch (RemoteException e) {
        return errorStatusForException("presentReceiptDeliveryOptions", e);
      }
    } else {
      return errorStatusMissingProxy("presentReceiptDeliveryOptions");
    }
  }

  /**
   * Presents a list of options on the attached device for the user to select. One of the items can be selected or
   * canceled. The option list can contains a list from A to Z, on more list items can be configured bu
   * using the separator token "$%&". Default an "Cancel" option will be added automatically if not already in the
   * list.
   *
   * @param options optional string list of option entries, default is a list from A to Z. Pass String objects to
   *                presentUserOptions() to fully customize, or use custom token string "[A-Z]$%&[A-Z]" to
   *                specify a range from A to Z. Please note only a range of A to Z is supported. Apply single token in between of each item to create more complex list..
   * @param title   The text description to be presented as an title of the presented user option list
   * @return instanceof UserOptionEvent. Contains index position of the selected item within the list of options and the option string
   * itself. See {@link UserOptionEvent} for details.
   */
  @Override
  public Status presentUserOptions(String title, String[] options) {
    logMethodUse("presentUserOptions");
    if (getProxy() != null) {
      try {
        return getProxy().presentUserOptions(title, options);
      } catch (RemoteException e) {
        return errorStatusForException("presentUserOptions", e);
      }
    } else {
      return errorStatusMissingProxy("presentUserOptions");
    }
  }

  /**
   * Retrieves some basic input from the attached device. Uses the device prompt input device for gathering the data.
   *
   * @param prompt       Text to display while accepting input.
   * @param defaultValue A default value to display with the prompt.
   * @param inputName   The type of input to return from the device. See the ITransactionManager INPUT_TYPE constants.
   * @return Directly returns any errors resulting from the request for user input and then any further errors with replying to the request. The completion of this
   * method will not indicate the user has input the requested input.
   */
  @Override
  public Status requestUserInput(String prompt, String defaultValue, String inputName) {
    logMethodUse("requestUserInput(" + prompt + ")");
    if (getProxy() != null) {
      try {
        return getProxy().requestUserInput(prompt, defaultValue, inputName);
      } catch (RemoteException e) {
        return errorStatusForException("requestUserInput", e);
      }
    } else {
      return errorStatusMissingProxy("requestUserInput");
    }
  }

  /**
   * Generates a token for a principal account number. The token returned should match that of the token if the account number is processed in a live transaction.
   * This function is primarily used to verify public keys.
   *
   * @return Returns an instance of Status where the data property contains the token, or the event property can be further examined.
   */
  @Override
  public Status requestCardToken() {
    logMethodUse("requestCardToken");
    if (getProxy() != null) {
      try {
        return getProxy().requestCardToken();
      } catch (RemoteException e) {
        return errorStatusForException("requestCardToken", e);
      }
    } else {
      return errorStatusMissingProxy("requestCardToken");
    }
  }

  /**
   * Requests card data from the attached device. Accepts a prompt to show to be displayed to the user and optionally a string array of presentation methods.
   *
   * @param presentationMethods See {@link CardInformation.PresentationMethod} for the available presentation methods.
   * @return See {@link Status} for error codes. Retrieve card data from the returned CardInformation if status is success.
   */
  public Status requestCardData(String prompt, CardInformation.PresentationMethod[] presentationMethods) {
    // Enum constants are passed by their name() to the string overload. A null array stays null
    // and an empty array becomes an empty string array. A null element throws
    // NullPointerException.
    String[] presentationStrings = null;
    if (presentationMethods != null) {
      presentationStrings = new String[presentationMethods.length];
      for (int i = 0; i < presentationMethods.length; i++) {
        presentationStrings[i] = presentationMethods[i].name();
      }
    }
    return requestCardData(prompt, presentationStrings);
  }

  @Override
  public Status requestCardData(String prompt, String[] presentationMethods) {
    logMethodUse("requestCardData");
    if (getProxy() != null) {
      try {
        return getProxy().requestCardData(prompt, presentationMethods);
      } catch (RemoteException e) {
        return errorStatusForException("requestCardData", e);
      }
    } else {
      return errorStatusMissingProxy("requestCardData");
    }
  }

  /**
   * Sends a response back to the service in response to an event that requires additional input.
   *
   * @param response The instance CommerceResponse containing the data or status related to the response that will relate to the original event.
   * @return Information about the outcome/success of sending the response.
   */
  @Override
  public Status sendEventResponse(CommerceResponse response) {
    // This is checked before logging because the log text calls response.getType(), which would
    // throw on null.
    if (response == null) {
      return TransactionEvent.getGeneralErrorEvent(null, "Response parameter must not be null.");
    }

    // The response type becomes part of the method description, so it appears in the log and in
    // any error status built below.
    String methodDescription = "sendEventResponse(" + response.getType() + ")";
    logMethodUse(methodDescription);

    if (getProxy() != null) {
      try {
        return getProxy().sendEventResponse(response);
      } catch (RemoteException e) {
        return errorStatusForException(methodDescription, e);
      }
    } else {
      return errorStatusMissingProxy(methodDescription);
    }
  }

  /**
   * Sends input response bundle directly to the underlying transaction service.
   *
   * @param responseBundle A bundle containing the input data appropriate for the original event.
   * @return Status regarding the success of replying to a certain event.
   *
   * @deprecated The functionality for using this method has been replaced with {@link #sendEventResponse(CommerceResponse)}
   */
  @Override
  @Deprecated
  public Status sendInputResponse(Bundle responseBundle) {
    logMethodUse("sendInputResponse");
    if (getProxy() != null) {
      try {
        return getProxy().sendInputResponse(responseBundle);
      } catch (RemoteException e) {
        return errorStatusForException("sendInputResponse", e);
      }
    } else {
      return errorStatusMissingProxy("sendInputResponse");
    }
  }

  /**
   * Updates the visual display of the device with the data/information from the provided {@code OutputContent} object.
   *
   * @param content The content object which contains instructions for how the information should be updated on the screen.
   * @return Status of the update request.
   *
   * @deprecated The functionality for using this method has been replaced with {@link #sendEventResponse(CommerceResponse)}
   */
  @Override
  @Deprecated
  public Status updateDisplay(OutputContent content) {
    logMethodUse("updateDisplay");
    if (getProxy() != null) {
      try {
        return getProxy().updateDisplay(content);
      } catch (RemoteException e) {
        return errorStatusForException("updateDisplay", e);
      }
    } else {
      return errorStatusMissingProxy("updateDisplay");
    }
  }

  /**
   * @param printData Print data related to a print request.
   * @return The status of responding to the print event.
   *
   * @deprecated The functionality for using this method has been replaced with {@link #sendEventResponse(CommerceResponse)}
   */
  @Override
  @Deprecated
  public Status sendPrintResponse(String printData) {
    logMethodUse("sendPrintResponse");
    if (getProxy() != null) {
      try {
        return getProxy().sendPrintResponse(printData);
      } catch (RemoteException e) {
        return errorStatusForException("sendPrintResponse", e);
      }
    } else {
      return errorStatusMissingProxy("sendPrintResponse");
    }
  }

  /**
   * Retrieves the current state of the service.
   */
  @Override
  public Status getState() {
    logMethodUse("getState");
    if (getProxy() != null) {
      try {
        return getProxy().getState();
      } catch (RemoteException e) {
        return errorStatusForException("getState", e);
      }
    } else {
      return errorStatusMissingProxy("getState");
    }
  }


  /**
   * Request the Commerce service to abort the active transaction. In progress operations should receive appropriate cancel events and no new operations should be permitted until
   * the aborted operations have completed and an {@link TransactionEvent.TransactionServiceEventType#ABORT_EVENT_TYPE}
   * is triggered.
   *
   * @return The outcome of the request to send the abort.
   */
  @Override
  public Status abort() {
    logMethodUse("abort");
    if (getProxy() != null) {
      try {
        return getProxy().abort();
      } catch (RemoteException e) {
        return errorStatusForException("abort", e);
      }
    } else {
      return errorStatusMissingProxy("abort");
    }
  }

  /**
   * Request the Commerce service to abort the active transaction.
   * In progress operations should receive appropriate cancel events and no new operations should be permitted until the aborted operations have completed
   * and an TransactionServiceEventType#ABORT_EVENT_TYPE is triggered.
   *
   * @return The service response indicating the status of the abort request.
   * @deprecated Please use {@link #abort()}
   */
  @Deprecated
  public Status sendAbortRequest() {
    return abort();
  }

  /**
   * Sends XML to the device. The sendDirectMessage() method provides link tester the ability to bypass commerce and
   * interact directly with the device on a lower communication layer.
   *
   * @param request The xml message to be sent up to the device.
   * @return DirectResponse which contains original request message and device response
   */
  public DirectResponse sendDirectMessage(String request) {
    // Sends with no destination and port 0.
    return sendDirectMessage(request, null, 0);
  }

  /**
   * Send {@code request} to connected device. This method provides a mechanism to send arbitrary requests or data to the device. Uses the direct protocol channel for communication.
   * Intended for use with raw DirectChannel requests such as:
   * <p>
   * &lt;Request&gt;
   * &lt;LLUI&gt;
   * &lt;Message Type="Request"&gt;
   * &lt;Action ID="something"&gt;
   * &lt;LLUIActionData&gt;
   * &lt;LLUIButton Value="RandomName"&gt;
   * &lt;/LLUIActionData&gt;
   * &lt;/Action&gt;
   * &lt;/Application&gt;
   * &lt;/LLUI&gt;
   * &lt;/Request&gt;
   *
   * @param request     The data/request to send to the payment service.
   * @param destination The optional destination address required for direct mode.
   * @param port        The port to use when sending the data. Only applicable for network connections.
   * @return DirectResponse which contains original request message, device response and source device id
   */
  @Override
  public DirectResponse sendDirectMessage(String request, String destination, int port) {
    logMethodUse("sendDirectMessage");
    if (getProxy() != null) {
      try {
        return getProxy().sendDirectMessage(request, destination, port);
      } catch (RemoteException e) {
        // A remote failure returns a DirectResponse carrying a fixed message and the exception,
        // rather than throwing or returning null.
        DirectResponse response = new DirectResponse();
        response.setResponse("Unable to communicate with the service.");
        response.setException(e);
        return response;
      }
    } else {
      // When no proxy is bound, the response carries only the message, with no exception set.
      DirectResponse response = new DirectResponse();
      response.setResponse("Not bound to the service.");
      return response;
    }
  }

  /**
   * Retrieves information about the attached device. This includes Application Manufacturer ID, application version, name and certification code..
   *
   * @return See {@link Status} for error status codes.
   */
  @Override
  public Status getDeviceInformation() {
    logMethodUse("getDeviceInformation");
    if (getProxy() != null) {
      try {
        return getProxy().getDeviceInformation();
      } catch (RemoteException e) {
        return errorStatusForException("getDeviceInformation", e);
      }
    } else {
      return errorStatusMissingProxy("getDeviceInformation");
    }
  }

  /**
   * Developer should only use this method when they are certain that the app is capable of handling the CP triggers, as the applications ability to process the data
   * and determine the flow of the transaction may determine the success or failure of the transaction. Since this library does not connect to the device, {@link #setDeviceParams} is
   * required to indicate to the service access to handle CP triggers. Method is called to enable the service to interrupt a payment with a CP trigger, e.g.a simple employee discount.
   */
  public void enableCpTriggerHandling() {
    // Only the triggers key is sent; the three event type names travel together as one string
    // array.
    String[] triggerTypes = new String[3];
    triggerTypes[0] = "AMOUNT_ADJUSTMENT_EVENT";
    triggerTypes[1] = "BASKET_ADJUSTMENT_EVENT";
    triggerTypes[2] = "LOYALTY_RECEIVED_EVENT";
    Map<String, Object> params = new HashMap<>(1);
    params.put(DEVICE_SUPPORTED_CP_TRIGGERS_KEY, triggerTypes);
    setDeviceParams(params);
  }

  /**
   * Call method to disable trigger handling which has been enabled with a previous call to {@link #enableCpTriggerHandling}.
   */
  public void disableCpTriggerHandling() {
    Map<String, Object> params = new HashMap<>(1);
    // The key is sent with a null value rather than left out. HashMap accepts null values, and an
    // empty map would not mention the triggers at all.
    params.put(DEVICE_SUPPORTED_CP_TRIGGERS_KEY, null);
    setDeviceParams(params);
  }

  /**
   * Set/update device-specific parameters for the device.
   *
   * @param deviceParams A key-value map typically consisting of one of the keys indicated in this library.
   */
  @Override
  public void setDeviceParams(Map deviceParams) {
    logMethodUse("setDeviceParams");
    if (getProxy() != null) {
      try {
        // There is no return value, so a failure here is visible only in the log.
        getProxy().setDeviceParams(deviceParams);
      } catch (RemoteException e) {
        Log.e(TAG, "Unable to set device parameters. ", e);
      }
    } else {
      warnMissingProxy("setDeviceParams");
    }
  }

  /**
   * @param mode Debug mode to be set
   */
  @Override
  public void setDebugMode(int mode) {
    logMethodUse("setDebugMode");
    if (getProxy() != null) {
      try {
        getProxy().setDebugMode(mode);
      } catch (RemoteException e) {
        Log.w(TAG, "Unable to set debug mode. " + e.getMessage());
      }
    } else {
      warnMissingProxy("setDebugMode");
    }
  }

  /**
   * Configures debug parameters.
   *
   * @param params A Mapping of debug parameters to subsequently use in this session.
   */
  @Override
  public void setDebugParams(Map params) {
    logMethodUse("setDebugParams");
    if (getProxy() != null) {
      try {
        getProxy().setDebugParams(params);
      } catch (RemoteException e) {
        Log.w(TAG, "Unable to set debug parameters. " + e.getMessage());
      }
    } else {
      warnMissingProxy("setDebugParams");
    }
  }

  /**
   * Set/update device parameters for the device.
   *
   * @param ipAddress   The Ip address of the device.
   * @param port        The port for the service to use when connecting.
   * @param protocol    The device protocol, e.g. SCI, EPAS or SCI_IL.
   * @deprecated Please use {@link #setDeviceParams(Map)}
   */
  @Deprecated
  public void setDeviceParams(String ipAddress, int port, String protocol) {
    Map<String, Object> params = new HashMap<>(3);
    params.put(DEVICE_IP_ADDRESS_KEY, ipAddress);
    // The int port is boxed to an Integer in the map.
    params.put(DEVICE_PORT_KEY, port);
    params.put(DEVICE_PROTOCOL_KEY, protocol);
    setDeviceParams(params);
  }

  /**
   * Private, so instances come only from getTransactionManager.
   */
  private TransactionManager(Context context, Map deviceParams) {
    super("TransactionManager", context, deviceParams);
  }

  @Override
  ITransactionManager getExistingProxyInstance() {
    // Returns the static proxy shared by all instances.
    return sProxy;
  }

  @Override
  void setProxy(ITransactionManager proxy) {
    sProxy = proxy;
  }

  @Override
  ITransactionManager getProxy(Map deviceParams) {
    // Device params given here are pushed to the proxy as soon as it is obtained. A failure is
    // only logged, and the proxy is still returned.
    ITransactionManager proxy = super.getProxy(deviceParams);
    if ((deviceParams != null) && (proxy != null)) {
      try {
        proxy.setDeviceParams(deviceParams);
      } catch (RemoteException e) {
        Log.w(TAG, "Unable to set the device parameters. " + e.getMessage());
      }
    }
    return proxy;
  }

  @Override
  void establishBinderLink(Map params) {
    // The binder obtained here becomes the shared proxy only if linkToBinder finds the connection
    // valid.
    ITransactionManager attachedBinder = TransactionServiceConnector.getTransactionBinder(getContext(), params);
    linkToBinder(attachedBinder);
  }

  private Status errorStatusForException(String methodCompleting, Exception e) {
    errorOccurred(methodCompleting, e);
    // For example, this builds "Unable to perform startPayment with the service. " followed by the
    // exception message.
    return TransactionEvent.getGeneralErrorEvent(null, "Unable to perform " + methodCompleting + " with the service. " + e.getMessage());
  }

  private Status errorStatusMissingProxy(String methodCompleting) {
    // No exception exists in this case, so null is passed along with the suffixed method name.
    errorOccurred(methodCompleting + " missing proxy.", null);
    // For example, for abort this gives "Unable to perform abort. The service is not bound."
    return TransactionEvent.getGeneralErrorEvent(null, "Unable to perform " + methodCompleting + ". The service is not bound.");
  }
}
