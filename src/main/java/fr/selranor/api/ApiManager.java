/*
 * Keeps one WebSocket link to a server and turns its asynchronous replies into blocking request
 * calls, while mirroring server signals into a control panel widget. execute writes a request as
 * JSON, adds it to a shared pending list and spins until the reply is handled. onMessage or
 * onError matches the reply by job id, stores a RequestStatus and removes the request, and execute
 * then picks that status up. Messages whose function contains ".signal" are dispatched instead,
 * each on its own thread, to the widget, the listeners and the dialog and transaction delegates;
 * sendClientSignal and sendMessageSignal push locally built JSON through the same path. Flags
 * shared between threads (connecting, authenticated, offline, busy, reconnecting) decide which
 * requests are let through. connect, retryConnect, manageDisconnection and disconnect drive the
 * connection life cycle, and re-authentication while started triggers a StartDelegate reboot.
 */
package fr.selranor.api;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketExtension;
import com.neovisionaries.ws.client.WebSocketFactory;

import fr.renvovex.android.libraries.event.ActivityObserver;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.dialogs.StockDialog;
import fr.renvovex.widgets.layouts.IconPanel;
import fr.renvovex.widgets.library.ControlPanel;
import fr.renvovex.widgets.model.IconButton;
import fr.renvovex.widgets.shared.IconCm;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.delegates.administration.AdministrationManager;
import fr.selranor.api.delegates.dialog.DialogDelegate;
import fr.selranor.api.delegates.history.HistoryManager;
import fr.selranor.api.delegates.initialization.PingPongDelegate;
import fr.selranor.api.delegates.initialization.StartDelegate;
import fr.selranor.api.delegates.transaction.Transaction;
import fr.selranor.api.delegates.transaction.TransactionDelegate;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.MessageResult;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.api.signal.ClientEventType;
import fr.selranor.api.signal.ClientState;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.api.signal.SignalListener;
import fr.selranor.api.signal.SignalParam;
import fr.selranor.api.signal.SignalType;
import fr.selranor.api.websocket.EndpointAdapter;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.api.websocket.handshake.HandShakeSteps;
import fr.selranor.generated.API;
import fr.selranor.generated.enumeration.ClaimState;
import fr.selranor.generated.enumeration.ControlledFunctions;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.enumeration.EventType;
import fr.selranor.generated.enumeration.MessageType;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.Level;
import fr.selranor.generated.structure.Message;
import fr.selranor.generated.structure.Threshold;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements ActivityObserver so that AndroidBuilder can call doOnActivityChanged on it; all state
 * lives in the single object handed out by getInstance.
 */
public class ApiManager implements ActivityObserver {

  /**
   * Assigned only by getInstance, on its first call; every other method reaches shared state
   * through this one object.
   */
  private static ApiManager instance;
  /**
   * Client ws
   */
  private WebSocket client;
  /**
   * Delegate handling transactions
   */
  private Transaction transactionDelegate;
  /**
   * Server hostname
   */
  private String hostname = "localhost";
  /**
   * Server port
   */
  private int port = 8080;
  /**
   * Mark as true when authenticated
   */
  private boolean authenticated = false;
  /**
   * Mark auto connect is required
   */
  private boolean autoConnect = true;
  /**
   * List of current requests
   */
  private final CopyOnWriteArrayList<MessageRequest> currentRequest = new CopyOnWriteArrayList<>();
  /**
   * List of last status
   */
  private final CopyOnWriteArrayList<RequestStatus> statuses = new CopyOnWriteArrayList<>();
  /**
   * Plain ArrayList read by a new thread for each signal in manageSignal; withSignalListener adds
   * entries only when they are not already present by equals.
   */
  private final ArrayList<SignalListener> signalListeners = new ArrayList<>();
  /**
   * Mark the reconnection attempt
   */
  private int currentAttempt = 0;
  /**
   * Read and written only through isPongTimeout and setPongTimeout in this class.
   */
  private boolean isPongTimeout = false;
  /**
   * The same adapter object is added as listener to every socket that connect creates, so
   * reconnections reuse it.
   */
  private final EndpointAdapter endpoint = new EndpointAdapter();
  /**
   * Receives updateLastPongReceived when authentication succeeds and stopControl when
   * manageDisconnection runs.
   */
  private final PingPongDelegate pingPongDelegate = new PingPongDelegate();
  /**
   * Every call to setAuthenticated resets this to false, so manageDisconnection must set it to
   * true after calling setAuthenticated(false); disconnect keeps autoConnect and the
   * connected-once flag only while it is true.
   */
  private boolean shouldReconnect = false;
  /**
   * Starts true and is cleared only by setAuthenticated(true); once a first connection has
   * happened, execute rejects every request with OFFLINE_REQUEST while it is true.
   */
  private boolean isOffline = true;
  /**
   * Delegate to manage the start process
   */
  private final StartDelegate startDelegate = new StartDelegate();
  /**
   * Mark true if at least one connection has been done
   */
  private boolean hasBeenConnectedAtLeastOnce = false;
  /**
   * True while connect runs; execute polls it so that a second caller waits for the running
   * attempt instead of opening another socket.
   */
  private boolean isConnecting = false;
  /**
   * Mirrors the last IS_BUSY state given to sendClientSignal, except that a NO during post-start
   * or reboot leaves it true; execute then rejects most external requests.
   */
  private boolean isBusy = false;
  /**
   * Set from CLIENT_STATE CONNECTED signals and setHasActiveConnection; before the first
   * connection, a true value makes execute treat the link as already open and skip connect.
   */
  private boolean hasActiveConnection = false;
  /**
   * Also used as the monitor in initializeWidget, so two widget builds cannot both pass the
   * isCheckingAccess check.
   */
  private final AdministrationManager administrationManager = new AdministrationManager();
  private final ControlPanel controlPanel = new ControlPanel();
  /**
   * While true, execute only lets through stop requests and the start, terminal and user requests
   * remembered by StartDelegate during a reboot.
   */
  private boolean isReconnecting = false;
  private boolean isWidgetRequest = false;
  /**
   * Starts true and only ever changes to false, after a valid license check; once false,
   * initializeLicence does nothing.
   */
  private boolean hasNoLicense = true;
  /**
   * Keeps the error message of the last invalid license check; it stays empty until a check fails.
   */
  private String licenseMessage = "";

  /**
   * Manager API : Implements all the functions required to manage API connection
   */
  private ApiManager() {
    // Set once, when getInstance builds the singleton.
    System.setProperty("file.encoding", "UTF-8");
  }

  /**
   * Send status exchange about what is supported on the current library
   */
  public void sendInitSignal() {
    // Each sendClientSignal call sleeps 200 ms, so this takes at least 400 ms; the IS_BUSY NO
    // clears isBusy unless a post-start or reboot is in progress.
    sendClientSignal(ClientEventType.STARTED, ClientState.NO);
    sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
  }

  /**
   * @return instance of the Api
   */
  public static ApiManager getInstance() {
    boolean newInstance = false;
    // Lazy creation; nothing here guards two threads that make their first call at the same time.
    if (instance == null) {
      instance = new ApiManager();
      newInstance = true;
    }
    if (newInstance) {
      // instance is assigned before sendInitSignal runs, so the nested getInstance calls inside
      // sendClientSignal get this object back instead of building another and recursing.
      instance.sendInitSignal();
    }
    return instance;
  }

  /**
   * Method to allow execution thread to await the receiving of the handshake
   */
  private void waitUntilConnected() {
    // No timeout: this returns only after another thread calls setAuthenticated(true); an
    // interrupt is logged and polling continues every 500 ms.
    while (!this.isAuthenticated()) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        Log.warn("", e);
      }
    }
  }


  public void waitUntilDisconnected() {
    // Returns at once when no socket was ever created, since isClientConnected checks client for
    // null first.
    while (this.isClientConnected()) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        Log.warn("", e);
      }
    }
  }

  /**
   * Set the hostname value
   *
   * @param hostname server hostname
   * @return current instance
   */
  public ApiManager withHostname(String hostname) {
    this.hostname = hostname;
    return this;
  }

  /**
   * Set the port value
   *
   * @param port server port
   * @return current instance
   */
  public ApiManager withPort(int port) {
    this.port = port;
    return this;
  }

  /**
   * Add a signal listener to the API
   *
   * @param signalListener implementation
   * @return current instance
   */
  public ApiManager withSignalListener(SignalListener signalListener) {
    // Duplicates are found with equals, so adding the same listener twice still delivers each
    // signal to it once.
    if (!signalListeners.contains(signalListener)) {
      signalListeners.add(signalListener);
    }
    return this;
  }

  /**
   * Add a transaction delegate to the API
   *
   * @param transactionDelegate implementation
   */
  public void withTransactionDelegate(Transaction transactionDelegate) {
    // Replaces any earlier delegate; connect installs a default TransactionDelegate when none has
    // been set.
    this.transactionDelegate = transactionDelegate;
  }


  /**
   * Set the current Android Activity and bind the API to listen when Activity change
   * @param activity Android Activity instance
   * @return current instance
   */
  public ApiManager withAndroidActivity(Object activity) {
    // Registers this manager as an observer before the activity is set, so doOnActivityChanged can
    // react to activity changes from then on.
    AndroidBuilder.subscribeForActivity(this);
    AndroidBuilder.setActivity(activity);
    return this;
  }

  /**
   * Check client connection value
   */
  private boolean isClientConnected() {
    // True only when a socket exists and reports itself open; authentication is tracked
    // separately.
    return client != null && client.isOpen();
  }

  /**
   * Connect the API with the server and the WebSocket Endpoint
   */
  private void connect() throws ServerException {
    // Marks the client busy first; the flag is cleared on each failure path and by the final
    // isConnecting reset.
    sendClientSignal(ClientEventType.IS_BUSY, ClientState.YES);
    this.isConnecting = true;
    try {
      WebSocketFactory wsf = new WebSocketFactory().setConnectionTimeout(5000);
      client = wsf.createSocket("ws://" + hostname + ":" + port + "/");

      client.addExtension(WebSocketExtension.parse("permessage-deflate"));
      client.setPingInterval(5000L);
      client.setPingSenderName(ApiManager.class.getName());
      // Each ping sent every 5000 ms carries the current handshake session id as its payload.
      client.setPingPayloadGenerator(() -> HandShakeDelegate.getSessionId().getBytes());
      client.addListener(endpoint);
      if (transactionDelegate == null) {
        // Ensures a transaction delegate exists before any reply arrives, because onMessage and
        // abortCurrentRequests call it.
        ApiManager.getInstance().withTransactionDelegate(new TransactionDelegate());
      }
      client.connect();
      // Blocks until the handshake sets authenticated; only then are the success fields below
      // updated.
      waitUntilConnected();
      autoConnect = true;
      hasBeenConnectedAtLeastOnce = true;
      // A successful connection resets the retry counter, so a later disconnection gets the full
      // retry budget again.
      currentAttempt = 0;
    } catch (IOException ioe) {
      // An IOException only prints a stack trace: no retry is scheduled and no exception reaches
      // the caller.
      ioe.printStackTrace();
    } catch (WebSocketException e) {
      Log.error(e.getMessage(), e);
      // A refused connection fails hard only before the first successful connection; after one,
      // every WebSocketException takes the retry path below.
      if ((e.getMessage().contains("Connection refused") || e.getMessage().contains("Failed to connect")) && !hasBeenConnectedAtLeastOnce) {
        isOffline = true;
        // disconnect finds the socket closed here and only resets the reconnection state if
        // isReconnecting is set.
        disconnect();
        isConnecting = false;
        sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
        getControlPanel().getStatus().getDevice().setStarting(false);
        getControlPanel().setRefreshRequired(true);
        ApiManager.getInstance().sendMessageSignal(MessageType.SERIOUS_ERROR, MessageApp.MSG_NO_SERVER_RUNS.toString() + " host:[" + hostname + "] port:[" + port + "]");
        // The caller gets INVALID_CONNECTION_SETTINGS with host and port, after the widget has
        // been told that starting stopped.
        throw new ServerException(RenvoVexError.INVALID_CONNECTION_SETTINGS.withExtraMessage(" host:[" + hostname + "] port:[" + port + "] no server running "));
      }
      isConnecting = false;
      sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
      // Each failed attempt starts a new daemon thread that calls retryConnect, which calls
      // connect again, so retries chain through fresh threads rather than a loop.
      Thread retryConnexion = new Thread(() -> {
        try {
          ApiManager.getInstance().retryConnect();
        } catch (ServerException serverException) {
          serverException.handle();
        }
      });
      retryConnexion.setDaemon(true);
      retryConnexion.start();
    } catch (Exception e) {
      Log.error(e.getMessage(), e);
    }
    // Reached on every path except the hard-fail throw, which clears the flag itself.
    isConnecting = false;
  }

  /**
   * Disconnect the API from the server
   */
  public void disconnect() {
    // Releases any administration hold before the socket state is looked at; getClient must not be
    // null here, so connect must have run at least once.
    administrationManager.releaseIfRequired();
    if (getInstance().getClient().isOpen()) {
      // Tells the server the session is ending before the socket is closed.
      client.sendText(HandshakeMessage.getJson(HandShakeSteps.GOODBYE.toString()));
      // Unless a reconnect is expected, auto-connect and the connected-once flag are cleared, so
      // the next execute goes through the full first-connection path.
      if (!shouldReconnect()) {
        this.autoConnect = false;
        this.hasBeenConnectedAtLeastOnce = false;
        getControlPanel().getStatus().getDevice().setStarting(false);
        getControlPanel().setRefreshRequired(true);
      }
      try {
        // Pauses 250 ms between queuing the GOODBYE text and closing the socket.
        Thread.sleep(250);
      } catch (InterruptedException e) {
        Log.warn(e.getMessage());
      }
      client.disconnect();
      hasActiveConnection = false;
      HandShakeDelegate.clearSession();
      sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
      resetWidgetOnStop();
    } else if (isReconnecting()) {
      this.autoConnect = false;
      this.hasBeenConnectedAtLeastOnce = false;
      getControlPanel().getStatus().getDevice().setStarting(false);
      getControlPanel().setRefreshRequired(true);
      isReconnecting = false;
      hasActiveConnection = false;
      HandShakeDelegate.clearSession();
      sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
      startDelegate.sendStopDeviceSignals();
      resetWidgetOnStop();
    }
  }


  /**
   * Runs the license check on a daemon thread but joins it, so the caller blocks until the result
   * is known; the control panel flag is updated even when the check throws.
   */
  private void initializeLicence() {
    if (this.hasNoLicense) {
      Thread checkLicense = new Thread(() -> {
        try {
          RequestStatus rqs = new API().licenseStatus();
          if (rqs.isValid()) {
            this.hasNoLicense = false;
          } else {
            licenseMessage = rqs.getErrorMessage();
          }
        } catch (ServerException e) {
          e.handle();
        } catch (InterruptedException e) {
          Log.warn("Interruption on license check thread");
        }
        getControlPanel().setHasValidLicense(!this.hasNoLicense);
      });
      checkLicense.setDaemon(true);
      checkLicense.start();
      try {
        // If the joining thread is interrupted, the check thread keeps running and may still
        // update hasNoLicense afterward.
        checkLicense.join();
      } catch (InterruptedException e) {
        Log.fatal("", e);
      }
    }
  }

  /**
   * Execute a new request through the connection to the server and return the status received
   *
   * @param messageRequest client request
   * @return status built with server response
   * @throws ServerException Throw an exception when API can't get the server response
   */
  public RequestStatus execute(MessageRequest messageRequest) throws ServerException, InterruptedException {

    // First gate: during a reconnection a ".stop" request disconnects and then goes on, and
    // anything else is rejected unless a reboot is running and it equals one of the three requests
    // StartDelegate remembered.
    if (isReconnecting()) {
      if (messageRequest.getFunction().contains(".stop")) {
        disconnect();
      } else if (!startDelegate.isRebooting() || !(messageRequest.equals(startDelegate.getRequestStart())
              || messageRequest.equals(startDelegate.getRequestTerminal()) || messageRequest.equals(startDelegate.getRequestUser()))) {
        throw new ServerException(RenvoVexError.API_IS_BUSY.withExtraMessage(messageRequest.getFunction() + " can't be executed. Client is reconnecting please wait ..."));
      }
    }

    boolean alreadyConnected = false;
    // Second gate, only while busy: during post-start, external requests are refused while a
    // widget exists, and with no widget the post-start flag is cleared instead.
    if (this.isBusy) {
      if (startDelegate.isDoingPostStart()) {
        if (administrationManager.isExternalRequest(messageRequest) && controlPanel.getWidget() != null) {
          throw new ServerException(RenvoVexError.API_IS_BUSY.withExtraMessage(messageRequest.getFunction() + " can't be executed. finishing initialization"));
        } else if (controlPanel.getWidget() == null) {
          startDelegate.setDoingPostStart(false);
        }
      } else if (!messageRequest.isDialogRequest() && administrationManager.isExternalRequest(messageRequest)) {
        if (!startDelegate.isRebooting()) {
          throw new ServerException(RenvoVexError.API_IS_BUSY.withExtraMessage(messageRequest.getFunction() + " can't be executed. Another request is already processing"));
        } else if (startDelegate.getRequestStart() != null && !startDelegate.getRequestStart().equals(messageRequest)
                && startDelegate.getRequestTerminal() != null && !startDelegate.getRequestTerminal().equals(messageRequest)
                && startDelegate.getRequestUser() != null && !startDelegate.getRequestUser().equals(messageRequest)) {
          throw new ServerException(RenvoVexError.API_IS_BUSY.withExtraMessage(messageRequest.getFunction() + " can't be executed. Client is rebooting"));
        }
      }
    }

    // Duplicates are found by function name, ignoring case, not by job id, so two calls to the
    // same function with different parameters count as one in flight.
    if (isRequestOnGoing(messageRequest)) {
      currentRequest.remove(messageRequest);
      // Only non-dialog external duplicates return early; other requests go on and are added to
      // the pending list again below.
      if (!messageRequest.isDialogRequest() && administrationManager.isExternalRequest(messageRequest)) {
        sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
        return new RequestStatus(new MessageResult()).withMessage(messageRequest.getFunction() + " : DUPLICATED !");
      }
    }

    // When another thread is already connecting, this spins in 1 ms steps until the socket is open
    // or that attempt ends, rather than opening a second one.
    if (isConnecting) {
      while (isConnecting && !isClientConnected()) {
        Thread.sleep(1);
      }
    }
    // Before any successful connection, an inactive link triggers connect on this thread, unless a
    // reconnection owns the socket; the starting indicator is shown unless an access check is
    // running.
    if (!hasBeenConnectedAtLeastOnce) {
      if (!hasActiveConnection) {
        if (!administrationManager.isCheckingAccess()) {
          getControlPanel().setRefreshRequired(true);
          getControlPanel().getStatus().getDevice().setStarting(true);
        }
        if (!isReconnecting()) {
          connect();
        }
      } else {
        alreadyConnected = true;
      }
    } else {
      // After at least one connection this method never reconnects by itself; offline requests
      // fail and reconnection is left to manageDisconnection.
      if (isOffline()) {
        throw new ServerException(RenvoVexError.OFFLINE_REQUEST.withExtraMessage(messageRequest.getFunction() + " "));
      }
      alreadyConnected = true;
    }

    // Warning if client is not connected return fake status
    if (isClientConnected() && isAuthenticated()) {
      // Marks the client busy for the whole request; each return path below sends IS_BUSY NO
      // again.
      sendClientSignal(ClientEventType.IS_BUSY, ClientState.YES);

      // Starting an already started server is refused, except for the remembered start request
      // during a reboot, which resets StartDelegate and goes through.
      if (messageRequest.getFunction().contains(".start") && startDelegate.isStarted()) {
        if (!startDelegate.isRebooting() || !messageRequest.equals(startDelegate.getRequestStart())) {
          sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
          throw new ServerException(RenvoVexError.STARTED_SERVER);
        } else {
          startDelegate.reset();
        }
      }

      // Shows the starting indicator only when no connect happened in this call, because the
      // first-connection branch above already set it.
      if (messageRequest.getFunction().contains(".start") && !startDelegate.isStarted() && alreadyConnected) {
        getControlPanel().setRefreshRequired(true);
        getControlPanel().getStatus().getDevice().setStarting(true);
      }

      // User and terminal requests are handed to StartDelegate, which is what the reboot checks in
      // this method compare incoming requests with.
      if (messageRequest.getFunction().contains(".setUserName")) {
        startDelegate.setUser(messageRequest);
      }
      if (messageRequest.getFunction().contains(".setTerminal")) {
        startDelegate.setTerminal(messageRequest);
      }
      // Adds the request to the pending list and history only once, even when the duplicate path
      // above removed and re-admitted it.
      if (!currentRequest.contains(messageRequest)) {
        currentRequest.add(messageRequest);
        HistoryManager.getInstance().add(messageRequest);
      }
      client.sendText(messageRequest.toJson());

      // No timeout: this returns only after onMessage, onError or abortCurrentRequests removes the
      // request, which they do after the status is stored.
      while (currentRequest.contains(messageRequest)) {
        Thread.sleep(1);
      }
      if (transactionDelegate != null && transactionDelegate.isCovered(messageRequest)) {
        transactionDelegate.onTransactionEnds();
      }
      // statuses is a CopyOnWriteArrayList, so removing the match while iterating is allowed;
      // statuses that match no caller stay in the list.
      for (RequestStatus rqs : statuses) {
        if (rqs.isMatchingRequest(messageRequest)) {
          statuses.remove(rqs);
          sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
          return rqs;
        }
      }
      sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
      // Reached when no stored status matches, for example if the request was removed without a
      // reply being recorded; the caller gets an empty status.
      return new RequestStatus(new MessageResult());
    } else {
      // Not connected and authenticated after the steps above: the request is dropped and an
      // ABORTED status is returned instead of an exception.
      currentRequest.remove(messageRequest);
      sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
      Log.error("REQUEST THAT PASS WRONG : " + messageRequest.getFunction());
      return new RequestStatus(new MessageResult()).withMessage(messageRequest.getFunction() + " : ABORTED NOT CONNECTED !");
    }
  }

  /**
   * Function trigger when a new message is received
   *
   * @param message received from the server
   */
  public void onMessage(String message) throws ServerException {
    // Signals and replies share one entry point; only the function field decides which branch
    // runs.
    String function = HandshakeMessage.extractValueForKey(message, "function");
    if (!function.contains(".signal")) {
      String jobId = HandshakeMessage.extractValueForKey(message, "job_id");
      // The loop iterates a snapshot of the CopyOnWriteArrayList, so removing the matched request
      // at the end does not disturb the iteration.
      for (MessageRequest currentRequest : currentRequest) {
        if (currentRequest.getJobId().equalsIgnoreCase(jobId)) {

          String resultReturned = HandshakeMessage.extractValueForKey(message, "result");
          if (!resultReturned.isEmpty()) {
            // Replies to access checks are stored as an access result; every other non-empty
            // result is kept as raw JSON on the request's result object.
            if (message.contains(".canUserExecuteFunction_")) {
              ((MessageResult) currentRequest.getResult()).setAccessResult(resultReturned);
            } else {
              ((MessageResult) currentRequest.getResult()).setRawReturnedJson(resultReturned);
            }
          }

          RequestStatus status = new RequestStatus((MessageResult) currentRequest.getResult())
                  .withCode(HandshakeMessage.getStatusCode(message))
                  .withMessage(currentRequest.getFunction() + " : DONE !")
                  .withWarnings(HandshakeMessage.getWarnings(message))
                  .withJobId(jobId)
                  .withResultReturned(!resultReturned.isEmpty());
          // The status is stored before the request leaves the pending list, so the waiting
          // execute call finds it as soon as it wakes.
          statuses.add(status);
          //Add status in history
          HistoryManager.getInstance().add(status);
          if (transactionDelegate != null && transactionDelegate.isCovered(currentRequest)) {
            transactionDelegate.onTransactionEnds();
          }

          // Any start or stop reply updates StartDelegate, ends any access check and finishes a
          // running restart; a start reply that carries warnings is reported as a partial start.
          if (currentRequest.getFunction().contains(".start") || currentRequest.getFunction().contains(".stop")) {
            startDelegate.setState(currentRequest);
            if (administrationManager.isCheckingAccess()) {
              administrationManager.setCheckingAccess(false);
            }
            if (currentRequest.getFunction().contains(".start") && status.hasWarning()) {
              ApiManager.getInstance().sendClientSignal(ClientEventType.STARTED, ClientState.PARTIALLY);
            }
            administrationManager.setHasCheckAccess(false);
            getControlPanel().getStatus().getDevice().setStarting(false);
            getControlPanel().setRefreshRequired(true);
            startDelegate.finishRestart();
          }
          // A user change while started, and not during a reboot, revokes access and rebuilds the
          // widget on a daemon thread, marking post-start first so execute refuses external
          // requests meanwhile.
          if (currentRequest.getFunction().contains(".setUserName")) {
            getControlPanel().setHasUser(true);
            administrationManager.setHasCheckAccess(false);
            if (startDelegate.isStarted() && !startDelegate.isRebooting()) {
              if (administrationManager.isCheckingAccess()) {
                administrationManager.setCheckingAccess(false);
              }
              getInstance().getAdministrationManager().getAccessDelegate().revokeAccess();
              Thread reSwipeUser = new Thread(() -> {
                startDelegate.setDoingPostStart(true);
                getInstance().initializeWidget();
              });
              reSwipeUser.setDaemon(true);
              reSwipeUser.start();
            }
          }
          // This removal releases the execute call waiting on this request, so it must stay the
          // last step.
          this.currentRequest.remove(currentRequest);
        }
      }
    } else {
      // The signal type is given by the last part of the function name
      String[] functionSplit = function.split("\\.");
      if (functionSplit.length > 0) {
        // For "ApiManager.crCashRecycler.signalClientState" the call is "signalClientState", which
        // SignalType.getTypeFromCall turns into a signal type.
        String call = functionSplit[functionSplit.length - 1];
        try {
          MessageSignal signal = new MessageSignal(SignalType.getTypeFromCall(call), message);
          manageSignal(signal);
        } catch (IllegalArgumentException e) {
          // An unknown call name is only logged; the message is dropped and nothing reaches the
          // listeners.
          Log.error(" Method : " + call + " doesn't match any Signal Type " + e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Manage and pass to statuses listed the given Error
   *
   * @param jobId        id of current request that returned error
   * @param stringErrors message built with the given Error from @ServerException
   */
  public void onError(String jobId, String stringErrors) {
    // Mirrors onMessage for failed replies, and is also used by abortCurrentRequests to fail every
    // pending request with locally built JSON.
    for (MessageRequest currentRequest : currentRequest) {
      if (currentRequest.getJobId().equalsIgnoreCase(jobId)) {
        String resultReturned = HandshakeMessage.extractValueForKey(stringErrors, "result");
        if (!resultReturned.isEmpty()) {
          ((MessageResult) currentRequest.getResult()).setRawReturnedJson(resultReturned);
        }
        // The text is read from status.is_message inside the error JSON, then "&sep" becomes a
        // comma and each backslash-n pair becomes a newline, so "a&sepb\nc" gives "a,b" and "c" on
        // the next line.
        String isMessage = HandshakeMessage.extractValueForKey(HandshakeMessage.extractValueForKey(HandshakeMessage.prepareSafeMessages(stringErrors), "status"), "is_message").replaceAll("&sep", ",").replaceAll("\\\\n", "\n");
        RequestStatus status = new RequestStatus((MessageResult) currentRequest.getResult())
                .withCode(HandshakeMessage.getStatusCode(stringErrors))
                .withMessage(isMessage)
                .withWarnings(HandshakeMessage.getWarnings(stringErrors))
                .withJobId(jobId)
                .withResultReturned(!resultReturned.isEmpty());
        statuses.add(status);
        HistoryManager.getInstance().add(status);
        if (transactionDelegate != null && transactionDelegate.isCovered(currentRequest)) {
          transactionDelegate.onTransactionError();
        }
        // As in onMessage, removing the request last releases the waiting execute call, which then
        // returns this error status.
        this.currentRequest.remove(currentRequest);
      }
    }
  }

  public void abortCurrentRequests(boolean doingReboot) throws ServerException {
    // transactionDelegate is used without a null check, so a delegate must be set first; connect
    // installs a default one.
    if (this.transactionDelegate.hasTransactionInProgress()) {
      this.transactionDelegate.onTransactionError();
      DialogDelegate.getInstance().forceDialogsClosing();
    }

    for (MessageRequest request : currentRequest) {
      // Each pending request gets an aborted status through onError, so every blocked execute call
      // returns instead of waiting for a reply.
      onError(request.getJobId(), request.getAbortedRequestJson(doingReboot));
    }
    // For a reboot, StartDelegate records the restart and sends its disconnection signals before
    // the pending list is cleared.
    if (doingReboot) {
      startDelegate.initRestart();
      startDelegate.sendDisconnectionSignals();
    }
    currentRequest.clear();
    sendClientSignal(ClientEventType.IS_BUSY, ClientState.NO);
  }

  /**
   * @return true when autenticated state is true
   */
  public boolean isAuthenticated() {
    return authenticated;
  }

  /**
   * Set authenticated state
   *
   * @param authenticated ws handshake state
   */
  public synchronized void setAuthenticated(boolean authenticated) {
    // Synchronized so concurrent authentication updates do not interleave; every call, true or
    // false, also clears shouldReconnect.
    this.authenticated = authenticated;
    setShouldReconnect(false);
    if (authenticated) {
      this.isOffline = false;
      // Resets the pong timer so that ping-pong control starts counting from this authentication.
      ApiManager.getInstance().getPingPongDelegate().updateLastPongReceived();
      ApiManager.getInstance().sendMessageSignal(MessageType.INFORMATION, MessageApp.MSG_AUTHENTICATED.toString());
      this.isConnecting = false;
      // If the server was started, the reboot runs on a daemon thread and isReconnecting stays
      // true until it finishes, so execute only admits the remembered start, terminal and user
      // requests meanwhile.
      if (!startDelegate.isStarted()) {
        setReconnecting(false);
      } else {
        Thread reboot = new Thread(() -> {
          try {
            startDelegate.reboot();
            setReconnecting(false);
          } catch (ServerException e) {
            e.handle();
          } catch (InterruptedException e) {
            Log.warn(e.getMessage());
          }
        });
        reboot.setDaemon(true);
        reboot.start();
      }
    }
  }

  /**
   * @return true when auto connect is set
   */
  public boolean isAutoConnect() {
    return autoConnect;
  }

  /**
   * Execute a reconnect attempt when disconnected
   */
  public void retryConnect() throws ServerException {
    // Allows up to 100000 attempts, each preceded by a 1500 ms pause: at least 150000 s, about
    // 41.7 hours, plus up to 5 s of connection timeout per attempt.
    if (currentAttempt < 100000) {
      currentAttempt++;
      try {
        Thread.sleep(1500);
      } catch (InterruptedException e) {
        Log.warn("", e);
      }
      // The reconnecting warning is sent only on the first attempt of a series, since connect
      // resets the counter after a success.
      if (currentAttempt == 1) {
        ApiManager.getInstance().sendMessageSignal(MessageType.WARNING, MessageApp.MSG_RECONNECTING.toString());
      }
      // The handshake state is reset before each attempt so the new socket starts a fresh session.
      HandShakeDelegate.reset();
      // On a WebSocketException after an earlier connection, connect schedules the next
      // retryConnect on a new thread, so a failure returns here quickly.
      connect();
      getControlPanel().getStatus().getDevice().setStarting(false);
      getControlPanel().setRefreshRequired(true);
    } else {
      // Once the budget is used up, reconnection stops, a serious error message is shown and
      // MAX_RETRY_EXCEEDED goes to the caller.
      disconnect();
      getControlPanel().getStatus().getDevice().setStarting(false);
      getControlPanel().setRefreshRequired(true);
      ApiManager.getInstance().setReconnecting(false);
      ApiManager.getInstance().sendMessageSignal(MessageType.SERIOUS_ERROR, MessageApp.MSG_NO_SERVER_RUNS.toString() + " host:[" + hostname + "] port:[" + port + "]");
      throw new ServerException(RenvoVexError.MAX_RETRY_EXCEEDED);
    }
  }

  /**
   * @return all the signalListeners listed
   */
  private ArrayList<SignalListener> getSignalListeners() {
    return signalListeners;
  }

  /**
   * Dispatch a received signal to the status widget, the listeners and the dialog and transaction delegates
   *
   * @param signal received from the server
   */
  private void manageSignal(MessageSignal signal) {
    /* Wait 100ms before dispatching */
    try {
      // The 100 ms pause runs on the caller's thread, delaying onMessage itself, before the work
      // moves to a new thread.
      Thread.sleep(100);
    } catch (InterruptedException e) {
    }
    // Each signal gets its own daemon thread, so two signals arriving close together may be
    // handled concurrently or in either order.
    Thread manageSignalTask = new Thread(() -> {
      if (signal != null) {
        HistoryManager.getInstance().add(signal);
        updateStateInStatusWidget(signal);
        // A listener receives only the signal types it reports as registered.
        for (SignalListener signalListener : ApiManager.getInstance().getSignalListeners()) {
          if (signalListener.isRegistered(signal.getType())) {
            signalListener.onSignalReceived(signal);
          }
        }
          // Dialog and transaction handling runs once per signal, after the listeners, whatever
          // their number.
          if (transactionDelegate != null) {
            try {
              // Signal types not listed here reach only the widget and the listeners.
              switch (signal.getType()) {
                case SIGNAL_PURCHASE_QUESTION:
                  DialogDelegate.getInstance().setLastSignalReceived(signal);
                  // The purchase question needs at least two parameters: the first and second
                  // values are passed as strings.
                  DialogDelegate.getInstance().getQuestion().manageQuestion(signal.getParams().get(0).getValue().toString(), signal.getParams().get(1).getValue().toString());
                  break;
                case SIGNAL_PURCHASE_LIST_SELECTION:
                  DialogDelegate.getInstance().setLastSignalReceived(signal);
                  DialogDelegate.getInstance().getListSelection().manageListSelection(signal);
                  break;
                case SIGNAL_PURCHASE_INSERT:
                  DialogDelegate.getInstance().setLastSignalReceived(signal);
                  transactionDelegate.onTransactionStepReceived(signal);
                  break;
                case CLIENT_STATE:
                  // Only a CONNECTED client-state event changes hasActiveConnection: true when its
                  // second parameter is YES, otherwise false.
                  if (signal.getParams().get(0).getValue().equals(ClientEventType.CONNECTED)) {
                    hasActiveConnection = signal.getParams().get(1).getValue().equals(ClientState.YES);
                  }
                  break;
                case SIGNAL_PURCHASE_START:
                  transactionDelegate.onTransactionBegins(signal);
                  break;
              }
            } catch (ServerException se) {
              se.handle();
            }
          }
      }
    });
    manageSignalTask.setDaemon(true);
    manageSignalTask.start();
  }

  /**
   * @return true is the API should reconnect on disconnection
   */
  public boolean shouldReconnect() {
    return shouldReconnect;
  }

  /**
   * Set this Reconnect attribute to given value, If true the API will automatically reconnect when disconnected
   * @param shouldReconnect true when API should retry when disconnected
   */
  public void setShouldReconnect(boolean shouldReconnect) {
    this.shouldReconnect = shouldReconnect;
  }

  /**
   * @return current ws client
   */
  public WebSocket getClient() {
    return client;
  }

  /**
   * @return true when client is not connected
   */
  public boolean isOffline() {
    return isOffline;
  }

  /**
   * Set isOffline value
   *
   * @param offline true when client is offline
   */
  public void setOffline(boolean offline) {
    this.isOffline = offline;
  }

  /**
   * Find the MessageRequest associated to given job id
   *
   * @param jobId id of current request to find
   * @return the found MessageRequest or null
   */
  public MessageRequest getRequestByJobId(String jobId) {
    // Matches job ids ignoring case and returns the first match, or null when no pending request
    // has that id.
    for (MessageRequest currentRequest : currentRequest) {
      if (currentRequest.getJobId().equalsIgnoreCase(jobId)) {
        return currentRequest;
      }
    }
    return null;
  }

  /**
   * check if current request is on going
   *
   * @param messageRequest request to check
   * @return true is on going
   */
  private boolean isRequestOnGoing(MessageRequest messageRequest) {
    for (MessageRequest request : currentRequest) {
      // Compares function names only, ignoring case; job ids and parameters play no part.
      if (messageRequest.getFunction().equalsIgnoreCase(request.getFunction())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Send Client Signal to the server
   *
   * @param eventType type of event signal
   * @param state     state of ClientEventType to set
   */
  public void sendClientSignal(ClientEventType eventType, ClientState state) {
    boolean forceBusyDEFAULT = false;
    // For IS_BUSY, a NO during post-start or reboot is turned into staying busy, and no signal is
    // dispatched for it at all.
    if (eventType.equals(ClientEventType.IS_BUSY)) {
      forceBusyDEFAULT = (state.equals(ClientState.NO) && (startDelegate.isDoingPostStart() || startDelegate.isRebooting()));
      if (forceBusyDEFAULT) {
        this.isBusy = true;
      } else {
        this.isBusy = state.equals(ClientState.YES);
      }
    }

    try {
      // Every call sleeps 200 ms on the caller's thread, including forced-busy calls that send
      // nothing.
      Thread.sleep(200);
    } catch (InterruptedException e) {
    }

    if (!forceBusyDEFAULT) {
      try {
        // The function name contains ".signal", so onMessage takes the signal branch and the last
        // part, "signalClientState", selects the signal type.
        String message = String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalClientState\",\"job_id\":\"%s\",\"params\":{\"event_type\":%d,\"state\":%d},\"session_id\":\"%s\"}}",
                UUID.randomUUID().toString(),
                eventType.getValue(),
                state.getValue(),
                HandShakeDelegate.getSessionId());

        // The JSON is fed straight into onMessage rather than written to the socket, so listeners
        // and the widget see it as if it came from the server.
        ApiManager.getInstance().onMessage(message);
      } catch (ServerException serverException) {
        serverException.handle();
      }
    }
  }

  /**
   * Prepare and send ws message client signal
   *
   * @param messageType MessageType to set
   * @param text        text of the message
   */
  public void sendMessageSignal(MessageType messageType, String text) {
    try {
      // Builds a local signalMessage with a fresh job id, the current local time as "yyyy-MM-dd
      // HH:mm:ss.SSS", an empty display name and the given text placed into the JSON as it is.
      String message = String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalMessage\",\"job_id\":\"%s\",\"params\":{\"message\":{\"idt_chrono\":\"%s\",\"ie_log_operation\":0,\"ie_type\":%d,\"is_error_code\":\"\",\"is_text\":\"%s\",\"iobj_iot_identity\":{\"identity.display_name\":\"%s\"}}},\"session_id\":\"%s\"}}",
              UUID.randomUUID().toString(),
              new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()),
              messageType.getValue(),
              text,
              "",
              HandShakeDelegate.getSessionId());
      // Like sendClientSignal, this goes through onMessage and manageSignal, so the text reaches
      // the control panel as a MESSAGE signal.
      ApiManager.getInstance().onMessage(message);
    } catch (ServerException serverException) {
      serverException.handle();
    }
  }

  /**
   * Set HasActiveConnection value
   * @param hasActiveConnection true to set connection as active
   */
  public void setHasActiveConnection(boolean hasActiveConnection) {
    this.hasActiveConnection = hasActiveConnection;
  }

  /**
   * @return current PingPongDelegate object
   */
  public PingPongDelegate getPingPongDelegate() {
    return pingPongDelegate;
  }

  /**
   * Execute all the disconnection process and try to reOpen connection if required
   */
  public void manageDisconnection() {
    // Marks offline first, so execute refuses new requests while the cleanup below runs.
    getInstance().setOffline(true);
    try {
      if (getInstance().getClient().isOpen()) {
        getInstance().getClient().disconnect();
      }
      getInstance().getPingPongDelegate().stopControl();
      // Resets the client state to not started and not busy; each of the two signals costs 200 ms.
      getInstance().sendInitSignal();
      // Fails all pending requests as aborted for reboot, releasing every waiting execute call
      // before the handshake is reset.
      getInstance().abortCurrentRequests(true);
      HandShakeDelegate.reset();
      administrationManager.releaseIfRequired();
      if (getInstance().isAutoConnect()) {
        // setAuthenticated(false) clears shouldReconnect, so the setShouldReconnect(true) call
        // must come after it.
        getInstance().setAuthenticated(false);
        getInstance().setShouldReconnect(true);
        getControlPanel().selectDefaultPanel();
        administrationManager.setHasCheckAccess(false);
        getControlPanel().setRefreshRequired(true);
        getControlPanel().getStatus().getDevice().setStarting(true);
        getControlPanel().getPanels().clear();
        // Refreshes the cleared widget on the UI thread before the reconnection starts.
        this.onAccessChecked();
        Thread.sleep(1000);
        // The first retry runs on this thread after a one-second pause; later retries run on
        // threads started by connect.
        getInstance().setReconnecting(true);
        getInstance().retryConnect();
      }
    } catch (ServerException serverException) {
      serverException.handle();
    } catch (InterruptedException e) {
      Log.warn(e.getMessage());
    }
  }

  public boolean isPongTimeout() {
    return isPongTimeout;
  }

  public void setPongTimeout(boolean pongTimeout) {
    isPongTimeout = pongTimeout;
  }

  public boolean isReconnecting() {
    return isReconnecting;
  }

  public void setReconnecting(boolean reconnecting) {
    isReconnecting = reconnecting;
  }

  public boolean isWidgetRequest() {
    return isWidgetRequest;
  }

  public void setWidgetRequest(boolean doingWidgetRequest) {
    isWidgetRequest = doingWidgetRequest;
  }

  public synchronized ControlPanel getControlPanel() {
    return controlPanel;
  }

  /**
   * Create and add widget Icon button for this application
   */
  public void initializeWidget() {
    // Does nothing without an activity; otherwise it blocks the caller until the access-checking
    // and initializing flags are both cleared.
    if (AndroidBuilder.getActivity() != null) {
      this.administrationManager.setInitializingWidget(true);
      Thread swipeTechnical = new Thread(() -> {
        // Panels are built only when authenticated, started, with a user set and an access check
        // required; otherwise the thread ends without touching them.
        if (isAuthenticated() && startDelegate.isStarted() && controlPanel.hasUser() && administrationManager.requiresCheckAccess()) {
          synchronized (administrationManager) {
            // The check under the lock makes sure only one thread rebuilds the panels while an
            // access check is running.
            if (!administrationManager.isCheckingAccess()) {
              controlPanel.setSwipeObserver(administrationManager);
              administrationManager.setCheckingAccess(true);
              // Access checking is marked active before the panels are cleared, so the waiting
              // loop below cannot end halfway through the rebuild.
              controlPanel.getPanels().clear();

              //SHOW STOCKS
              IconPanel readPanel = new IconPanel(IconCm.PANEL_STOCKS_ID)
                      .withIcon(new IconButton("STOCKS", IconCm.STOCKS, administrationManager).withText(MessageApp.STOCKS.toString()).withFavoriteIndex(1).withAssociatedFunction(ControlledFunctions.SHOW_STOCK));


              //MANUAL ACTIONS
              IconPanel refillPickupPanel = new IconPanel(IconCm.PANEL_ADMINISTRATION_ID)
                      .withIcon(new IconButton("REFILL_MANUAL", IconCm.REFILL_MANUAL, administrationManager).withText(MessageApp.REFILL.toString()).withFavoriteIndex(1).withAssociatedFunction(ControlledFunctions.REFILL_MANUAL))
                      .withIcon(new IconButton("PICKUP_MANUAL", IconCm.PICKUP_MANUAL, administrationManager).withText(MessageApp.PICKUP.toString()).withFavoriteIndex(2).withAssociatedFunction(ControlledFunctions.PICKUP_MANUAL))
                      .withIcon(new IconButton("CHANGE_MANUAL", IconCm.CHANGE_MANUAL, administrationManager).withText(MessageApp.CHANGE.toString()).withFavoriteIndex(3).withAssociatedFunction(ControlledFunctions.EXCHANGE))
                      .withIcon(new IconButton("REFILL_CASHBOX", IconCm.REFILL_CASHBOX, administrationManager).withText(MessageApp.REFILL_AUTO.toString()).withFavoriteIndex(4).withAssociatedFunction(ControlledFunctions.REFILL_BY_CASHBOX))
                      .withIcon(new IconButton("TRANSFER_CASHBOX", IconCm.TRANSFER_CASHBOX, administrationManager).withText(MessageApp.TRANSFER.toString()).withFavoriteIndex(5).withAssociatedFunction(ControlledFunctions.TRANSFER_FROM_RECYCLER_TO_CASHBOX))
                      .withIcon(new IconButton("PICKUP_CASHBOX", IconCm.PICKUP_CASHBOX, administrationManager).withText(MessageApp.CASH_BOX.toString()).withFavoriteIndex(6).withAssociatedFunction(ControlledFunctions.PICKUP_CASHBOX));

              this.administrationManager.getAccessDelegate().revokeAccess();
              ArrayList<IconPanel> iconPanel = new ArrayList<>();
              iconPanel.add(readPanel);
              iconPanel.add(refillPickupPanel);
              // Add the status panel back if it is missing
              if (AndroidBuilder.getActivity() != null && !controlPanel.getPanels().contains(controlPanel.getStatus())) {
                controlPanel.getPanels().add(controlPanel.getStatus());
              }
              // The stock panel is added with position 0 and the administration panel with
              // position 2; favorite indexes 1 to 6 set the order of the six manual-action icons.
              controlPanel.withExtraPanel(readPanel, 0).withExtraPanel(refillPickupPanel, 2);
              // Access is revoked above before any panel is added, then granted for these two
              // panels, so the user never keeps rights from an earlier panel set.
              this.administrationManager.getAccessDelegate().grantAccessForUser(iconPanel);
            }
          }
        }
      });
      swipeTechnical.setDaemon(true);
      swipeTechnical.start();
      // Nothing in this method clears the two flags, so the wait ends only when other code resets
      // them.
      while (this.administrationManager.isInitializingWidget() || this.administrationManager.isCheckingAccess()) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          Log.warn("Init thread widget wait has been interrupted");
        }
      }
    }
  }

  public void onAccessChecked() {
    try {
      // The widget work must run on the UI thread; checked exceptions from the refresh are logged,
      // not rethrown.
      AndroidBuilder.runOnUiThread(() -> {
        this.controlPanel.doOnActivityChanged();
        try {
          Log.debug("REFRESH ON ACCESS CHECKED");
          getInstance().refreshStockLevels();
          this.controlPanel.refresh();
        } catch (NoSuchMethodException | IllegalAccessException | ClassNotFoundException | InvocationTargetException e) {
          Log.error("CONTROL PANEL REFRESH EXCEPTION : " + e.getMessage());
        }
      });
    } catch (NoSuchMethodException | IllegalAccessException | ClassNotFoundException | InvocationTargetException e) {
      Log.error("CONTROL PANEL REFRESH UI THREAD EXCEPTION : " + e.getMessage());
    }
  }


  private void updateStateInStatusWidget(MessageSignal signal) {
    // Applies one signal to the device status shown in the control panel, then refreshes the
    // widget once at the end if any branch asked for it.
    switch (signal.getType()) {
      case STATE:
        EventType type = (EventType) signal.getParams().get(0).getValue();
        EventStateType state = (EventStateType) signal.getParams().get(1).getValue();
        if (type.equals(EventType.DEVICE_ONLINE)) {
          // An online state of NONE resets the widget to the status panel alone and requires a new
          // access check.
          if (state.equals(EventStateType.NONE)) {
            getControlPanel().selectDefaultPanel();
            administrationManager.setHasCheckAccess(false);
            this.controlPanel.getPanels().clear();
            this.controlPanel.getPanels().add(controlPanel.getStatus());
          }
          getControlPanel().getStatus().getDevice().setOnlineState(state.name());
          getControlPanel().setRefreshRequired(true);
        }
        if (type.equals(EventType.DEPOSITS_OPEN)) {
          getControlPanel().getStatus().getDevice().setDepositOpenedState(state.name());
          // When deposits close, stock levels are recomputed only if the device is online or
          // partially online; the stock dialog is refreshed in either case.
          if (state.name().equalsIgnoreCase(EventStateType.NO.name())) {
            if (getControlPanel().getStatus().getDevice().getOnlineState().equalsIgnoreCase(EventStateType.YES.name()) || getControlPanel().getStatus().getDevice().getOnlineState().equalsIgnoreCase(EventStateType.PARTIALLY.name())) {
              this.refreshStockLevels();
            }
            this.updateStocksIfOpened();
          }
          getControlPanel().setRefreshRequired(true);
        }
        if (type.equals(EventType.INTERACTIVE_DEVICE_ACTIVATED)) {
          getControlPanel().getStatus().getDevice().setInteractiveDeviceActivated(state.name());
          getControlPanel().getFlashingAlert().setVisualAlertMayHaveChanged(true);
          getControlPanel().setRefreshRequired(true);
        }
        if (type.equals(EventType.DOOR_CLOSED)) {
          getControlPanel().getStatus().getDevice().setDoorClosedState(state.name());
          getControlPanel().setRefreshRequired(true);
        }
        if (type.equals(EventType.OUTPUT_TRAY_EMPTY)) {
          getControlPanel().getStatus().getDevice().setOutputEmpty(state.name());
          getControlPanel().getFlashingAlert().setVisualAlertMayHaveChanged(true);
          if (state.name().equalsIgnoreCase(EventStateType.YES.name())) {
            this.updateStocksIfOpened();
          }
          getControlPanel().setRefreshRequired(true);
        }
        // Only a configuration change reported as INFORMATION reloads cash unit infos and the open
        // stock view.
        if (type.equals(EventType.CONFIGURATION_CHANGED) && state.name().equalsIgnoreCase(EventStateType.INFORMATION.name())) {
          this.administrationManager.getStockData().refreshCashUnitInfos();
          updateStocksIfOpened();
        }

        break;
      case CLAIM:
        ClaimState claimState = (ClaimState) signal.getType().getParams().get(0).getValue();
        getControlPanel().getStatus().getDevice().setClaimedState(claimState.name());
        getControlPanel().setRefreshRequired(true);
        break;
      case SIGNAL_DEPOSIT:
        ArrayList<Object> amounts = new ArrayList<>((ArrayList<Amount>) signal.getType().getParams().get(0).getValue());
        // Any non-empty deposit list marks deposits as pending; amounts are handed on only while
        // the stock dialog is open.
        if (amounts.size() > 0) {
          getControlPanel().getStatus().getDevice().setPendingDeposits(true);
          if (StockDialog.getInstance().isOpened()) {
            for (Object amount : amounts) {
              if (amount instanceof Amount) {
                // The second argument is true only for the last element: for three amounts at
                // positions 0, 1 and 2, the calls get false, false and true.
                administrationManager.onDepositReceived((Amount) amount, amounts.indexOf(amount) == amounts.size() - 1);
              }
            }
          }
        }
        getControlPanel().setRefreshRequired(true);
        break;
      case DEVICE_STARTED:
        Log.trace(" DEVICE_STARTED  " + signal);
        break;
      case CLIENT_STATE:
        ClientEventType eventType = (ClientEventType) signal.getParams().get(0).getValue();
        ClientState clientState = (ClientState) signal.getParams().get(1).getValue();
        // Losing authentication resets every device indicator to NONE, clears both stock flags and
        // sets the claim state to UNKNOWN.
        if (eventType.equals(ClientEventType.AUTHENTICATED) && clientState.equals(ClientState.NO)) {
          getControlPanel().setRefreshRequired(true);
          getControlPanel().getStatus().getDevice().setOnlineState(EventStateType.NONE.name());
          getControlPanel().getStatus().getDevice().setDepositOpenedState(EventStateType.NONE.name());
          getControlPanel().getStatus().getDevice().setInteractiveDeviceActivated(EventStateType.NONE.name());
          getControlPanel().getStatus().getDevice().setDoorClosedState(EventStateType.NONE.name());
          getControlPanel().getStatus().getDevice().setLowStock(false);
          getControlPanel().getStatus().getDevice().setHighStock(false);
          getControlPanel().getStatus().getDevice().setOutputEmpty(EventStateType.NONE.name());
          getControlPanel().getStatus().getDevice().setClaimedState(ClaimState.UNKNOWN.name());
        }
        break;
      case MESSAGE:
        // Messages without a type are ignored; a missing identity is shown as "UNKNOWN IDENTITY".
        if (signal.getParams().get(0).getValue() instanceof Message) {
          if (((Message) signal.getParams().get(0).getValue()).getType() != null) {
            if (((Message) signal.getParams().get(0).getValue()).getIot_identity() != null) {
              getControlPanel().receiveMessage(((Message) signal.getParams().get(0).getValue()).getText(),
                      ((Message) signal.getParams().get(0).getValue()).getType().getValue(),
                      ((Message) signal.getParams().get(0).getValue()).getLocal_timestamp(),
                      ((Message) signal.getParams().get(0).getValue()).getIot_identity().getName(),
                      ((Message) signal.getParams().get(0).getValue()).getMessage_type_text(),
                      ((Message) signal.getParams().get(0).getValue()).getOperation_text());
            } else {
              getControlPanel().receiveMessage(((Message) signal.getParams().get(0).getValue()).getText(),
                      ((Message) signal.getParams().get(0).getValue()).getType().getValue(),
                      ((Message) signal.getParams().get(0).getValue()).getLocal_timestamp(),
                      "UNKNOWN IDENTITY",
                      ((Message) signal.getParams().get(0).getValue()).getMessage_type_text(),
                      ((Message) signal.getParams().get(0).getValue()).getOperation_text());
            }
            if (((Message) signal.getParams().get(0).getValue()).getType().equals(MessageType.SERIOUS_ERROR)) {
              this.getControlPanel().setRefreshRequired(true);
              this.getControlPanel().getStatus().getDevice().setMessageImportant(true);
              // A serious message equal to the disconnection text, ignoring case and outer spaces,
              // marks the machine as lost and shows the starting indicator.
              if (((Message) signal.getParams().get(0).getValue()).getText().trim().equalsIgnoreCase(StartDelegate.DISCONNECTION_SERIOUS_MESSAGE)) {
                startDelegate.setLostMachine(true);
                this.getControlPanel().setRefreshRequired(true);
                this.getControlPanel().getStatus().getDevice().setStarting(true);
                TimerTask timerTask = new TimerTask() {
                  @Override
                  public void run() {
                    if (startDelegate.hasLostMachine()) {
                      startDelegate.sendDisconnectionSignals();
                      startDelegate.setLostMachine(false);
                      getControlPanel().getStatus().getDevice().setStarting(false);
                    }
                  }
                };
                Timer timer = new Timer("CASH_RECYCLER_MONITORING", true);
                // A daemon timer sends the disconnection signals 5 s later unless a reconnection
                // message has cleared the lost flag first; each such message creates its own
                // timer.
                timer.schedule(timerTask, 5 * 1000);
              }
            }

            // The reconnection information text must match exactly, ignoring case, for the lost
            // flag to be cleared and the pending timer to do nothing.
            if (startDelegate.hasLostMachine() && ((Message) signal.getParams().get(0).getValue()).getType().equals(MessageType.INFORMATION) && ((Message) signal.getParams().get(0).getValue()).getText().equalsIgnoreCase(StartDelegate.RECONNECTION_INFORMATION_MESSAGE)) {
              startDelegate.setLostMachine(false);
              getControlPanel().getStatus().getDevice().setStarting(false);
            }
          }
        }
        break;
      case CASH_LEVEL:
        this.administrationManager.onLevelsChanged((List) signal.getParams().get(0).getValue());
        this.refreshStockLevels();
        break;
      default:
        break;
    }
    try {
      // One refresh covers all the flags set by the branches above.
      if (this.getControlPanel().isRefreshRequired()) {
        this.getControlPanel().refresh();
      }
    } catch (IllegalAccessException | ClassNotFoundException | InvocationTargetException | NoSuchMethodException e) {
      Log.error("UPDATE WIDGET EXCEPTION : " + e.getMessage());
    }
  }

  private void updateStocksIfOpened() {
    // Stock data is reloaded only while the stock dialog is shown.
    if (StockDialog.getInstance().isOpened()) {
      this.administrationManager.refreshStock();
    }
  }

  public void refreshStockLevels() {
    // Both stock flags are cleared first and then set again from current levels, so a flag stays
    // set only while some level still crosses a threshold.
    this.getControlPanel().setRefreshRequired(true);
    this.getControlPanel().getStatus().getDevice().setLowStock(false);
    this.getControlPanel().getStatus().getDevice().setHighStock(false);
    // If a NullPointerException stops the loop, flags set by the levels handled before it stay
    // set.
    try {
      if (this.isAuthenticated()) {
        // Cash levels are loaded on demand when no level is known yet.
        if (this.administrationManager.getStockData().getLevels().size() < 1) {
          this.administrationManager.getStockData().initCashLevel();
        }
        for (Level stock : this.administrationManager.getStockData().getLevels()) {
          Threshold threshold = stock.getThreshold();
          if (threshold.getValue().intValue() > 0) {
            // Levels whose threshold value is zero or less are skipped; with low 10 and high 90, a
            // quantity of 10 sets the low flag and 95 sets the high flag, both bounds included.
            if (threshold.getLow_warning() >= this.administrationManager.getStockData().getQuantity(stock.getValues())) {
              this.getControlPanel().getStatus().getDevice().setLowStock(true);
            }
            if (this.administrationManager.getStockData().getQuantity(stock.getValues()) >= threshold.getHigh_warning()) {
              this.getControlPanel().getStatus().getDevice().setHighStock(true);
            }
          }
        }
      }
    } catch (NullPointerException e) {
      // Incomplete stock data: stock flags stay cleared
    }
  }

  @Override
  public void doOnActivityChanged() {
    // Only while a transaction is running does an activity change ask DialogDelegate to refresh
    // its last signal on the new screen.
    if (this.transactionDelegate != null && this.transactionDelegate.hasTransactionInProgress()) {
      DialogDelegate.getInstance().refreshLastSignal();
    }
  }

  public void manageDialogOnPause() {
    // Closes the transaction dialogs and the control panel's dialogs, for use when the activity is
    // paused.
    DialogDelegate.getInstance().forceDialogsClosing();
    this.getControlPanel().forceDialogsClosing();
  }

  public StartDelegate getStartDelegate() {
    return startDelegate;
  }

  public boolean isBusy() {
    return isBusy;
  }

  public void resetWidgetOnStop() {
    // Puts the widget back to the default panel showing only the status panel, requires a new
    // access check and refreshes on the UI thread.
    getControlPanel().selectDefaultPanel();
    administrationManager.setHasCheckAccess(false);
    this.controlPanel.getPanels().clear();
    this.controlPanel.getPanels().add(controlPanel.getStatus());
    this.onAccessChecked();
  }

  public AdministrationManager getAdministrationManager() {
    return administrationManager;
  }

  public ApiManager withLogFile(String logFile) {
    return this;
  }
}
