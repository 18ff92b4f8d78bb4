package GALTADEX.OPI;

import GALTADEX.OPI.EventPad.EventType;
import GALTADEX.OPI.Message.CardServiceRequest;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponse;
import GALTADEX.OPI.Message.DeviceResponseInputType;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.Element.TextLine;
import GALTADEX.OPI.Message.FlexoScriptName;
import GALTADEX.OPI.Message.FlexoServiceName;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceApplicationID;
import GALTADEX.OPI.Message.ServiceRequest;
import GALTADEX.OPI.Message.ServiceRequestType;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;
import GALTADEX.OPI.Message.Target;
import GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Convenience front end for starting a card service flow. Every public overload turns its
 * arguments into Strings and forwards them. All real work happens in _StartCardServiceFlow, which
 * always receives 23 arguments, the last being a String[] or null. Overloads are told apart only
 * by parameter count, type and order, so adding one with the same shape as an existing one will
 * not compile.
 *
 * Runs one OPI card service exchange at a time over two TCP channels. Channel 0 carries the card
 * service request and its final response. Channel 1 carries device requests from the terminal,
 * which this class answers. The mBusy flag keeps a second flow from starting while one is running.
 *
 * The FlowManager class contains methods that can be used to start an OPI service flow and processes the device
 * requests received from the terminal during that flow.
 *
 * Runs OPI flows against the terminal. Each flow opens its own TCPCommunication on the two
 * configured ports and closes it before returning, except where the connection cannot be set up at
 * all.
 *
 * Drives OPI flows against a terminal over two TCP channels: requests go out on channel 0, device
 * requests arrive and are answered on channel 1, and the final ServiceResponse comes back on
 * channel 0.
 *
 * Classe FlowManager. Cette classe permet de gérer les échanges de données suivant le protocole en OPI.
 *
 * Drives OPI flows over two TCP channels. Channel 0 carries the ServiceRequest and its final
 * ServiceResponse. Channel 1 carries the DeviceRequests the terminal sends while the flow runs.
 * Each DeviceRequest is answered with a DeviceResponse before the flow can finish.
 *
 * Drives OPI service flows over two TCP channels: requests and final responses on channel 0,
 * device requests and their responses on channel 1.
 */
public class FlowManager {

	/**
	 * Port pairs 0a/1a and 0b/1b are stored separately. The constructors that take only two ports
	 * reuse 0a and 1a for the b pair. Overloads without a request ID start at 0. Overloads without
	 * log settings use level 1 and split size 2. Overloads without a password use the default.
	 */
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, int initialRequestID, String logFilePathName, int logLevel, int logSplitSize, String merchantPassword) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, initialRequestID, logFilePathName, logLevel, logSplitSize, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, int initialRequestID, String logFilePathName, int logLevel, int logSplitSize) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, initialRequestID, logFilePathName, logLevel, logSplitSize, "99999");        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, int initialRequestID, String logFilePathName, String merchantPassword) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, initialRequestID, logFilePathName, 1, 2, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, int initialRequestID, String logFilePathName) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, initialRequestID, logFilePathName, 1, 2, "99999");        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, String logFilePathName, int logLevel, int logSplitSize, String merchantPassword) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, 0, logFilePathName, logLevel, logSplitSize, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, String logFilePathName, int logLevel, int logSplitSize) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, 0, logFilePathName, logLevel, logSplitSize, "99999");        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, String logFilePathName, String merchantPassword) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, 0, logFilePathName, 1, 2, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, String logFilePathName) throws IOException {
        InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0b, ipPort1b, timeOut, 0, logFilePathName, 1, 2, "99999");        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, int initialRequestID, String logFilePathName, int logLevel, int logSplitSize, String merchantPassword) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, initialRequestID, logFilePathName, logLevel, logSplitSize, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, int initialRequestID, String logFilePathName, int logLevel, int logSplitSize) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, initialRequestID, logFilePathName, logLevel, logSplitSize, "99999");        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, int initialRequestID, String logFilePathName, String merchantPassword) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, initialRequestID, logFilePathName, 1, 2, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, int initialRequestID, String logFilePathName) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, initialRequestID, logFilePathName, 1, 2, "99999");        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, String logFilePathName, int logLevel, int logSplitSize, String merchantPassword) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, 0, logFilePathName, logLevel, logSplitSize, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, String logFilePathName, int logLevel, int logSplitSize) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, 0, logFilePathName, logLevel, logSplitSize, "99999");        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, String logFilePathName, String merchantPassword) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, 0, logFilePathName, 1, 2, merchantPassword);        
    }
	public FlowManager(String ipAddress, int ipPort0a, int ipPort1a, int timeOut, String logFilePathName) throws IOException {
		InitializeFlowManager(ipAddress, ipPort0a, ipPort1a, ipPort0a, ipPort1a, timeOut, 0, logFilePathName, 1, 2, "99999");        
    }

    // private fields
    private static int mRequestID;
    private EventPad mEP;
    private String mIPAddress;
    private int mIPPort0a;
    private int mIPPort0b;
    private int mIPPort1a;
    private int mIPPort1b;
    private int mTimeOut = 60;
    private int mTimeOutInitialDeviceRequest = 10;
    private int mTimeOutGetStatus = 5;
    private int mTimeOutGetMenu = 5;
    private String mMerchantPassword = "99999";
    private boolean mAbortRequested = false;
    private boolean mAbortProcessed = false;
    private boolean mBusy = false;

    // events 
    private final EventListenerList listeners = new EventListenerList();

    public interface FlowEndedListener extends EventListener {
        public void handleFlowEnded(FlowManagerEventArgs e);
    }
    public FlowEndedListener[] getFlowEndedListeners() {
        return listeners.getListeners(FlowEndedListener.class);
    }
    public synchronized void addFlowEndedListener(FlowEndedListener l) {
        listeners.add(FlowEndedListener.class, l);
    }
    public  synchronized void removeFlowEndedListener(FlowEndedListener l) {
        listeners.remove(FlowEndedListener.class, l);
    }
    /**
     * Listeners are called synchronously on the caller's thread in the order getListeners returns
     * them. An exception from one listener stops the remaining ones from being called and goes to
     * the caller.
     */
    protected void fireFlowEnded(FlowManagerEventArgs e) {
        FlowEndedListener[] list = getFlowEndedListeners();
        for (FlowEndedListener li : list) {
            li.handleFlowEnded(e);
        }
    }

    public interface CashierDisplayListener extends EventListener {
        public void handleCashierDisplay(FlowManagerEventArgs e);
    }
    public CashierDisplayListener[] getCashierDisplayListeners() {
        return listeners.getListeners(CashierDisplayListener.class);
    }
    /**
     * Adding and removing are synchronized on this instance, but the fire methods read the list
     * without that lock.
     */
    public synchronized void addCashierDisplayListener(CashierDisplayListener l) {
        listeners.add(CashierDisplayListener.class, l);
    }
    public synchronized void removeCashierDisplayListener(CashierDisplayListener l) {
        listeners.remove(CashierDisplayListener.class, l);
    }
    protected void fireCashierDisplay(FlowManagerEventArgs e) {
        CashierDisplayListener[] list = getCashierDisplayListeners();
        for (CashierDisplayListener li : list) {
            li.handleCashierDisplay(e);
        }
    }

    public interface CustomerDisplayListener extends EventListener {
        public void handleCustomerDisplay(FlowManagerEventArgs e);
    }
    public CustomerDisplayListener[] getCustomerDisplayListeners() {
        return listeners.getListeners(CustomerDisplayListener.class);
    }
    public synchronized void addCustomerDisplayListener(CustomerDisplayListener l) {
        listeners.add(CustomerDisplayListener.class, l);
    }
    public synchronized void removeCustomerDisplayListener(CustomerDisplayListener l) {
        listeners.remove(CustomerDisplayListener.class, l);
    }
    protected void fireCustomerDisplay(FlowManagerEventArgs e) {
        CustomerDisplayListener[] list = getCustomerDisplayListeners();
        for (CustomerDisplayListener li : list) {
            li.handleCustomerDisplay(e);
        }
    }

    public interface PrinterListener extends EventListener {
        public void handlePrinter(FlowManagerEventArgs e);
    }
    public PrinterListener[] getPrinterListeners() {
        return listeners.getListeners(PrinterListener.class);
    }
    public synchronized void addPrinterListener(PrinterListener l) {
        listeners.add(PrinterListener.class, l);
    }
    public synchronized void removePrinterListener(PrinterListener l) {
        listeners.remove(PrinterListener.class, l);
    }
    protected void firePrinter(FlowManagerEventArgs e) {
        PrinterListener[] list = getPrinterListeners();
        for (PrinterListener li : list) {
            li.handlePrinter(e);
        }
    }

    public interface JournalPrinterListener extends EventListener {
        public void handleJournalPrinter(FlowManagerEventArgs e);
    }
    public JournalPrinterListener[] getJournalPrinterListeners() {
        return listeners.getListeners(JournalPrinterListener.class);
    }
    public synchronized void addJournalPrinterListener(JournalPrinterListener l) {
        listeners.add(JournalPrinterListener.class, l);
    }
    public synchronized void removeJournalPrinterListener(JournalPrinterListener l) {
        listeners.remove(JournalPrinterListener.class, l);
    }
    protected void fireJournalPrinter(FlowManagerEventArgs e) {
        JournalPrinterListener[] list = getJournalPrinterListeners();
        for (JournalPrinterListener li : list) {
            li.handleJournalPrinter(e);
        }
    }

    public interface EJournalListener extends EventListener {
        public void handleEJournal(FlowManagerEventArgs e);
    }
    public EJournalListener[] getEJournalListeners() {
        return listeners.getListeners(EJournalListener.class);
    }
    public synchronized void addEJournalListener(EJournalListener l) {
        listeners.add(EJournalListener.class, l);
    }
    public synchronized void removeEJournalListener(EJournalListener l) {
        listeners.remove(EJournalListener.class, l);
    }
    protected void fireEJournal(FlowManagerEventArgs e) {
        EJournalListener[] list = getEJournalListeners();
        for (EJournalListener li : list) {
            li.handleEJournal(e);
        }
    }

    public interface DeliveryBoxListener extends EventListener {
        public void handleDeliveryBox(FlowManagerEventArgs e);
    }
    public DeliveryBoxListener[] getDeliveryBoxListeners() {
        return listeners.getListeners(DeliveryBoxListener.class);
    }
    public synchronized void addDeliveryBoxListener(DeliveryBoxListener l) {
        listeners.add(DeliveryBoxListener.class, l);
    }
    public synchronized void removeDeliveryBoxListener(DeliveryBoxListener l) {
        listeners.remove(DeliveryBoxListener.class, l);
    }
    protected void fireDeliveryBox(FlowManagerEventArgs e) {
        DeliveryBoxListener[] list = getDeliveryBoxListeners();
        for (DeliveryBoxListener li : list) {
            li.handleDeliveryBox(e);
        }
    }

    public interface UnknownListener extends EventListener {
        public void handleUnknown(FlowManagerEventArgs e);
    }
    public UnknownListener[] getUnknownListeners () {
        return listeners.getListeners(UnknownListener.class);
    }
    public synchronized void addUnknownListener(UnknownListener l) {
        listeners.add(UnknownListener.class, l);
    }
    public synchronized void removeUnknownListener(UnknownListener l) {
        listeners.remove(UnknownListener.class, l);
    }
    protected void fireUnknown(FlowManagerEventArgs e) {
    	UnknownListener[] list = getUnknownListeners();
    	for (UnknownListener li : list) {
            li.handleUnknown(e);
        }
    }
    
    public interface AbortRequestListener extends EventListener {
        public void handleAbortRequest(FlowManagerEventArgs e);
    }
    public AbortRequestListener[] getAbortRequestListeners () {
        return listeners.getListeners(AbortRequestListener.class);
    }
    public synchronized void addAbortRequestListener(AbortRequestListener l) {
        listeners.add(AbortRequestListener.class, l);
    }
    public synchronized void removeAbortRequestListener(AbortRequestListener l) {
        listeners.remove(AbortRequestListener.class, l);
    }
    protected void fireAbortRequest(FlowManagerEventArgs e) {
    	AbortRequestListener[] list = getAbortRequestListeners();
    	for (AbortRequestListener li : list) {
            li.handleAbortRequest(e);
        }
    }
  
    private void InitializeFlowManager(String ipAddress, int ipPort0a, int ipPort1a, int ipPort0b, int ipPort1b, int timeOut, int initialRequestID, String logFilePathName, int logLevel, int logSplitSize, String merchantPassword) throws IOException{
		mIPAddress = ipAddress;
		mIPPort0a = ipPort0a;
		mIPPort1a = ipPort1a;
		mIPPort0b = ipPort0b;
		mIPPort1b = ipPort1b;
		
		// Any timeout below 60 seconds, including zero or negative values, is raised to 60; larger
		// values are kept as given.
		if (timeOut >= 60)
	    {
			mTimeOut = timeOut;
	    }
	    else
	    { // default values
	    	mTimeOut = 60; // minimum 60 seconds
	    }

		// mRequestID is static, so this resets the counter for every FlowManager in the process,
		// not just this one. It stores one less than the requested start, so a value of 100 gives
		// a stored 99 and a first ID of 100 once incremented; zero or negative input stores 0.
		if (initialRequestID > 0) mRequestID = initialRequestID - 1; else mRequestID = 0;
        // Log level is clamped to the range 0 to 2 and split size to 0 to 10 before either reaches
        // EventPad, so out-of-range input never fails here.
        if (logLevel < 0) logLevel = 0;
        if (logLevel > 2) logLevel = 2;
        if (logSplitSize < 0) logSplitSize = 0;
        if (logSplitSize > 10) logSplitSize = 10;
        // Only an empty string falls back to the default password. A null password fails this test
        // and is stored as null.
        if ("".equals(merchantPassword))
        {
            mMerchantPassword = "99999";
        }
        else
        {
            mMerchantPassword = merchantPassword;
        }
		// The EventPad is created only after the clamping above, so it receives the bounded log
		// level and split size. Everything logged below depends on mEP existing, so this line must
		// stay ahead of the WriteEvent calls.
		mEP = new EventPad(logFilePathName, true, "yyyy.MM.dd HH:mm:ss", logLevel, logSplitSize);
		String version = "0.9L";
		 
		mEP.WriteEvent(EventPad.EventType.Info, "------------------------------------", true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "----- Flow manager initialized -----", true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "------------------------------------", true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Version =             " + version, true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Terminal IP address = " + mIPAddress, true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "IP port 0a =          " + new Integer(mIPPort0a).toString(), true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "IP port 1a =          " + new Integer(mIPPort1a).toString(), true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "IP port 0b =          " + new Integer(mIPPort0b).toString(), true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "IP port 1b =          " + new Integer(mIPPort1b).toString(), true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Timeout =             " + new Integer(mTimeOut).toString(), true, 2);
		// The log adds one back to the stored counter, so it shows the ID the first request will
		// carry rather than the raw field.
		mEP.WriteEvent(EventPad.EventType.Info, "Initial request ID =  " + new Integer(mRequestID+1).toString(), true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Log filename =        " + logFilePathName, true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Log level =           " + new Integer(logLevel).toString(), true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Log split size =      " + new Integer(logSplitSize).toString(), true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "------------------------------------", true, 2);
    }
    
	/**
	 * Each value is bounded below by its own minimum and above by mTimeOut. With the default
	 * mTimeOut of 60, an initial request timeout of 90 becomes 60 and one of 3 becomes 10. Call
	 * this after construction, because the upper bound reads mTimeOut as set then.
	 */
	public void SetInitialTimeOut(int timeOutInitialDeviceRequest, int timeOutGetStatus, int timeOutGetMenu)
	{
        if (timeOutInitialDeviceRequest < 10)
        {	// minimum 10 seconds
        	mTimeOutInitialDeviceRequest = 10; 
        }
        else if (timeOutInitialDeviceRequest > mTimeOut)
        {	// maximum general timeout
        	mTimeOutInitialDeviceRequest = mTimeOut; 
        }
        else
        {
        	mTimeOutInitialDeviceRequest = timeOutInitialDeviceRequest;
        }        	

        if (timeOutGetStatus < 5)
        {	// minimum 5 seconds
        	mTimeOutGetStatus = 5; 
        }
        else if (timeOutGetStatus > mTimeOut)
        {	// maximum general timeout
        	mTimeOutGetStatus  = mTimeOut; 
        }
        else
        {
        	mTimeOutGetStatus = timeOutGetStatus;
        }        	

        if (timeOutGetMenu < 5)
        {	// minimum 5 seconds
        	mTimeOutGetMenu = 5; 
        }
        else if (timeOutGetMenu > mTimeOut)
        {	// maximum general timeout
        	mTimeOutGetMenu  = mTimeOut; 
        }
        else
        {
        	mTimeOutGetMenu = timeOutGetMenu;
        }        	
    }
	
    /**
     * The five-second reachability check runs on the configured address. A host name that cannot
     * be resolved throws UnknownHostException to the caller, while an I/O failure during the check
     * only yields false.
     */
    public final boolean PingTerminal() throws UnknownHostException {
        InetAddress inet = InetAddress.getByName(mIPAddress);
        boolean alive = false;
        
		try {
			alive = inet.isReachable(5000);
		} catch (IOException e) {
			// do nothing - alive stays false
		}
        
        return alive;
    }

    /**
     * Same as the other overload but with a caller-chosen timeout in milliseconds, as
     * InetAddress.isReachable takes. A negative value makes isReachable throw
     * IllegalArgumentException, which is not caught here.
     */
    public final boolean PingTerminal(int timeout) throws UnknownHostException {

        InetAddress inet = InetAddress.getByName(mIPAddress);
        boolean alive = false;
        
		try {
			alive = inet.isReachable(timeout);
		} catch (IOException e) {
			// do nothing - alive stays false
		}
        
        return alive;

    }
    
    /**
     * Both flags must be cleared before a new flow; otherwise a stale processed flag would make
     * later RequestAbort calls have no effect.
     */
    public final void ClearAbortFlags()
	{
		mAbortRequested = false;
		mAbortProcessed = false;
	}
	
	public final void RequestAbort()
	{
		// Once an abort has been processed, further requests are ignored until ClearAbortFlags
		// runs. These flags are plain non-volatile fields with no locking, so a call from another
		// thread is not guaranteed to be seen promptly.
		if (!mAbortProcessed) mAbortRequested = true;
	}

	// card service flow helper methods
	public final CardServiceResponse StartCardServiceFlow(String requestNameExtra, CardServiceRequestType requestType, LanguageCode languageCode, int transactionNumber, int nrOfColumns, PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, Currency currency, BigDecimal amount) throws ParserConfigurationException, SAXException, TransformerException, CloneNotSupportedException, IOException, InterruptedException {
    	return StartCardServiceFlow(requestNameExtra, requestType.toString(), languageCode.toString(), String.valueOf(transactionNumber), String.valueOf(nrOfColumns), printerStatus.toString(), journalPrinterStatus.toString(), eJournalStatus.toString(), null, null, null, null, null, null, null, null, null, null, currency.toString(), amount.toString());
	}
	/**
	 * This differs from the first overload only in argument order and in passing an index and item
	 * count. The string-based overload receives the transaction number before the language code
	 * here.
	 */
	public final CardServiceResponse StartCardServiceFlow(String requestNameExtra, CardServiceRequestType requestType, int transactionNumber, LanguageCode languageCode, int index, int nrOfItems, PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, Currency currency, BigDecimal amount) throws ParserConfigurationException, SAXException, TransformerException, CloneNotSupportedException, IOException, InterruptedException {
    	return StartCardServiceFlow(requestNameExtra, requestType.toString(), String.valueOf(transactionNumber), languageCode.toString(), String.valueOf(index), String.valueOf(nrOfItems), printerStatus.toString(), journalPrinterStatus.toString(), eJournalStatus.toString(), null, null, null, null, null, null, null, null, null, null, currency.toString(), amount.toString());
	}
	/**
	 * The semicolon-separated details are split into an array. Trailing empty entries are dropped
	 * by String.split, so "10;20;" gives two entries. A null string throws NullPointerException.
	 */
	public final CardServiceResponse StartCardServiceFlow(String requestNameExtra, CardServiceRequestType requestType, LanguageCode languageCode, long balanceCard, int transactionNumber, int nrOfColumns, PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, Currency currency, BigDecimal amount, String amountDetailsSeparatedBySemiColons) throws ParserConfigurationException, SAXException, TransformerException, CloneNotSupportedException, IOException, InterruptedException {
    	return StartCardServiceFlow(requestNameExtra, requestType.toString(), languageCode.toString(), String.valueOf(balanceCard), String.valueOf(transactionNumber), String.valueOf(nrOfColumns), printerStatus.toString(), journalPrinterStatus.toString(), eJournalStatus.toString(), null, null, null, null, null, null, null, null, null, null, currency.toString(), amount.toString(), amountDetailsSeparatedBySemiColons.split(";"));
	}
	/**
	 * The amount details array is passed through as given, with no copy and no check for null.
	 */
	public final CardServiceResponse StartCardServiceFlow(String requestNameExtra, CardServiceRequestType requestType, int transactionNumber, LanguageCode languageCode, long balanceCard, int index, int nrOfItems, PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, Currency currency, BigDecimal amount, String[] amountDetails) throws ParserConfigurationException, SAXException, TransformerException, CloneNotSupportedException, IOException, InterruptedException {
    	return StartCardServiceFlow(requestNameExtra, requestType.toString(), String.valueOf(transactionNumber), languageCode.toString(), String.valueOf(balanceCard), String.valueOf(index), String.valueOf(nrOfItems), printerStatus.toString(), journalPrinterStatus.toString(), eJournalStatus.toString(), null, null, null, null, null, null, null, null, null, null, currency.toString(), amount.toString(), amountDetails);
	}

    /**
     * Typed variant without printer capabilities or transaction context. Any null argument throws
     * a NullPointerException here, before anything is forwarded, because each one is dereferenced
     * with toString() or getXMLData().
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType,
            LanguageCode displayLanguageCode, int acceptedPaymentScheme, 
            int displayCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, TextLine outputTextLine1, 
            TextLine outputTextLine2, TextLine outputTextLine3, TextLine outputTextLine4,
            TextLine outputTextLine5, TextLine outputTextLine6, TextLine outputTextLine7, 
            TextLine outputTextLine8, TextLine outputTextLine9, TextLine outputTextLine10,
            Currency currency, BigDecimal totalAmount)
            throws IOException,
            InterruptedException,
            CloneNotSupportedException,
            ParserConfigurationException,
            SAXException,
            TransformerException {
        // The 20 converted Strings match by count the all-String overload at line 359, which has
        // no accepted-payment-scheme parameter. Values are bound by position, not by name.
        // BigDecimal.toString() keeps the scale, so 12.50 is sent as "12.50". It can also produce
        // exponent form: a value built from "1E+3" is sent as "1E+3", not "1000".
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(),
                displayLanguageCode.toString(), String.valueOf(acceptedPaymentScheme),
                String.valueOf(displayCapabilities), printerStatus.toString(),
                journalPrinterStatus.toString(), eJournalStatus.toString(), outputTextLine1.getXMLData(), 
                outputTextLine2.getXMLData(), outputTextLine3.getXMLData(), outputTextLine4.getXMLData(),
                outputTextLine5.getXMLData(), outputTextLine6.getXMLData(), outputTextLine7.getXMLData(), 
                outputTextLine8.getXMLData(), outputTextLine9.getXMLData(), outputTextLine10.getXMLData(),
                currency.toString(), totalAmount.toString());
    }
    
    /**
     * Typed variant where the accepted payment scheme comes before the language code. This differs
     * from the variant at line 22 only in order and the extra printerCapabilities, which is how
     * the compiler picks between them.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType,
            int acceptedPaymentScheme, LanguageCode displayLanguageCode,
            int displayCapabilities, int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, TextLine outputTextLine1,
            TextLine outputTextLine2, TextLine outputTextLine3, TextLine outputTextLine4,
            TextLine outputTextLine5, TextLine outputTextLine6, TextLine outputTextLine7,
            TextLine outputTextLine8, TextLine outputTextLine9, TextLine outputTextLine10,
            Currency currency, BigDecimal finalAmount)
            throws IOException,
            InterruptedException,
            CloneNotSupportedException,
            ParserConfigurationException,
            SAXException,
            TransformerException {
        // These 21 Strings resolve to the overload at line 390, which carries
        // acceptedPaymentScheme through to the core call.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(),
                String.valueOf(acceptedPaymentScheme), displayLanguageCode.toString(),
                String.valueOf(displayCapabilities), String.valueOf(printerCapabilities), printerStatus.toString(), 
                journalPrinterStatus.toString(), eJournalStatus.toString(),
                outputTextLine1.getXMLData(), outputTextLine2.getXMLData(),
                outputTextLine3.getXMLData(), outputTextLine4.getXMLData(),
                outputTextLine5.getXMLData(), outputTextLine6.getXMLData(),
                outputTextLine7.getXMLData(), outputTextLine8.getXMLData(),
                outputTextLine9.getXMLData(), outputTextLine10.getXMLData(),
                currency.toString(), finalAmount.toString());
    }
    
    /**
     * Typed variant with a long authentication value and a ';'-separated transaction context. It
     * differs from the variant at line 134 only in String versus String[] for the last parameter.
     * A call passing a bare null literal there is therefore ambiguous and will not compile.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType,
            LanguageCode displayLanguageCode, long authentication,
            int displayCapabilities, int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, TextLine outputTextLine1, 
            TextLine outputTextLine2, TextLine outputTextLine3,
            TextLine outputTextLine4, TextLine outputTextLine5, TextLine outputTextLine6,
            TextLine outputTextLine7, TextLine outputTextLine8, TextLine outputTextLine9,
            TextLine outputTextLine10, Currency currency, BigDecimal totalAmount,
            String transactionContext)
            throws IOException,
            InterruptedException,
            CloneNotSupportedException,
            ParserConfigurationException,
            SAXException,
            TransformerException {
        // Splitting follows String.split rules. "a;b;" gives {"a","b"} because trailing empty
        // entries are dropped, while "" gives {""}. A null transactionContext throws before the
        // call. The 21 Strings plus the array resolve to the overload at line 485.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                displayLanguageCode.toString(), String.valueOf(authentication),
                String.valueOf(displayCapabilities), String.valueOf(printerCapabilities), printerStatus.toString(), 
                        journalPrinterStatus.toString(), eJournalStatus.toString(),
                outputTextLine1.getXMLData(), outputTextLine2.getXMLData(),
                outputTextLine3.getXMLData(), outputTextLine4.getXMLData(),
                outputTextLine5.getXMLData(), outputTextLine6.getXMLData(),
                outputTextLine7.getXMLData(), outputTextLine8.getXMLData(),
                outputTextLine9.getXMLData(), outputTextLine10.getXMLData(),
                currency.toString(), totalAmount.toString(),
                transactionContext.split(";"));
    }
    
    /**
     * Typed variant carrying both a payment scheme and a long authentication value, with a
     * ';'-separated context.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType, 
            int paymentScheme, LanguageCode displayLanguageCode, 
            long authentication, int displayCapabilities,
            int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, TextLine outputTextLine1,
            TextLine outputTextLine2, TextLine outputTextLine3, TextLine outputTextLine4,
            TextLine outputTextLine5, TextLine outputTextLine6, TextLine outputTextLine7, 
            TextLine outputTextLine8, TextLine outputTextLine9, TextLine outputTextLine10,
            Currency currency, BigDecimal totalAmount, 
            String transactionContext) 
            throws IOException, 
            InterruptedException,
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // These 22 Strings plus the array resolve to the overload at line 517. There,
        // String.valueOf(authentication) lands in the parameter named selectedPaymentScheme, by
        // position.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                String.valueOf(paymentScheme), displayLanguageCode.toString(), 
                String.valueOf(authentication), String.valueOf(displayCapabilities),
                String.valueOf(printerCapabilities), printerStatus.toString(), 
                journalPrinterStatus.toString(), eJournalStatus.toString(),
                outputTextLine1.getXMLData(), outputTextLine2.getXMLData(),
                outputTextLine3.getXMLData(), outputTextLine4.getXMLData(),
                outputTextLine5.getXMLData(), outputTextLine6.getXMLData(),
                outputTextLine7.getXMLData(), outputTextLine8.getXMLData(),
                outputTextLine9.getXMLData(), outputTextLine10.getXMLData(),
                currency.toString(), totalAmount.toString(),
                transactionContext.split(";"));
    }
    
    /**
     * Same as the variant at line 74, but the caller supplies the context already split. The array
     * is passed through as is, so empty or null entries reach the core unchanged.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType,
            LanguageCode displayLanguageCode, long authentication,
            int displayCapabilities, int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, TextLine outputTextLine1, 
            TextLine outputTextLine2, TextLine outputTextLine3,
            TextLine outputTextLine4, TextLine outputTextLine5, TextLine outputTextLine6,
            TextLine outputTextLine7, TextLine outputTextLine8, TextLine outputTextLine9,
            TextLine outputTextLine10, Currency currency, BigDecimal totalAmount,
            String[] transactionContext)
            throws IOException,
            InterruptedException,
            CloneNotSupportedException,
            ParserConfigurationException,
            SAXException,
            TransformerException {
        // Resolves to the overload at line 485, like the String-context form above.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                displayLanguageCode.toString(), String.valueOf(authentication),
                String.valueOf(displayCapabilities), String.valueOf(printerCapabilities), printerStatus.toString(), 
                        journalPrinterStatus.toString(), eJournalStatus.toString(),
                outputTextLine1.getXMLData(), outputTextLine2.getXMLData(),
                outputTextLine3.getXMLData(), outputTextLine4.getXMLData(),
                outputTextLine5.getXMLData(), outputTextLine6.getXMLData(),
                outputTextLine7.getXMLData(), outputTextLine8.getXMLData(),
                outputTextLine9.getXMLData(), outputTextLine10.getXMLData(),
                currency.toString(), totalAmount.toString(),
                transactionContext);
    }
    
    /**
     * Same as the variant at line 103 with a pre-split context array.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType, 
            int paymentScheme, LanguageCode displayLanguageCode, 
            long authentication, int displayCapabilities,
            int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, TextLine outputTextLine1,
            TextLine outputTextLine2, TextLine outputTextLine3, TextLine outputTextLine4,
            TextLine outputTextLine5, TextLine outputTextLine6, TextLine outputTextLine7, 
            TextLine outputTextLine8, TextLine outputTextLine9, TextLine outputTextLine10,
            Currency currency, BigDecimal totalAmount, 
            String[] transactionContext) 
            throws IOException, 
            InterruptedException,
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // Resolves to the overload at line 517. The long authentication again fills the
        // selectedPaymentScheme position.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                String.valueOf(paymentScheme), displayLanguageCode.toString(), 
                String.valueOf(authentication), String.valueOf(displayCapabilities),
                String.valueOf(printerCapabilities), printerStatus.toString(), 
                journalPrinterStatus.toString(), eJournalStatus.toString(),
                outputTextLine1.getXMLData(), outputTextLine2.getXMLData(),
                outputTextLine3.getXMLData(), outputTextLine4.getXMLData(),
                outputTextLine5.getXMLData(), outputTextLine6.getXMLData(),
                outputTextLine7.getXMLData(), outputTextLine8.getXMLData(),
                outputTextLine9.getXMLData(), outputTextLine10.getXMLData(),
                currency.toString(), totalAmount.toString(),
                transactionContext);
    }
    
    /**
     * Variant taking raw output text lines instead of TextLine objects. The lines are forwarded
     * untouched, so any required XML formatting is the caller's job. A null line is not
     * dereferenced here and travels on as null.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType,
            LanguageCode displayLanguageCode, int acceptedPaymentScheme,
            int displayCapabilities,
            PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus,
            EJournalStatus eJournalStatus, String outputTextLine1,
            String outputTextLine2, String outputTextLine3,
            String outputTextLine4, String outputTextLine5,
            String outputTextLine6, String outputTextLine7,
            String outputTextLine8, String outputTextLine9, 
            String outputTextLine10, Currency currency, 
            BigDecimal totalAmount) 
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // These 20 Strings resolve to the overload at line 359, the same target as the variant at
        // line 22.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                displayLanguageCode.toString(), 
                String.valueOf(acceptedPaymentScheme), String.valueOf(displayCapabilities),
                printerStatus.toString(),
                journalPrinterStatus.toString(), eJournalStatus.toString(), outputTextLine1,
                outputTextLine2, outputTextLine3, outputTextLine4, outputTextLine5,
                outputTextLine6, outputTextLine7, outputTextLine8, outputTextLine9, 
                outputTextLine10, currency.toString(), totalAmount.toString());
    }
    
    /**
     * Raw-text counterpart of the variant at line 47.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType,
            int acceptedPaymentScheme, LanguageCode displayLanguageCode,
            int displayCapabilities, int printerCapabilities,
            PrinterStatus printerStatus, JournalPrinterStatus journalPrinterStatus,
            EJournalStatus eJournalStatus, String outputTextLine1,
            String outputTextLine2, String outputTextLine3,
            String outputTextLine4, String outputTextLine5,
            String outputTextLine6, String outputTextLine7,
            String outputTextLine8, String outputTextLine9, 
            String outputTextLine10, Currency currency, 
            BigDecimal totalAmount) 
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // Resolves to the overload at line 390.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                String.valueOf(acceptedPaymentScheme), displayLanguageCode.toString(), 
                String.valueOf(displayCapabilities),
                String.valueOf(printerCapabilities), printerStatus.toString(),
                journalPrinterStatus.toString(), eJournalStatus.toString(), outputTextLine1,
                outputTextLine2, outputTextLine3, outputTextLine4, outputTextLine5,
                outputTextLine6, outputTextLine7, outputTextLine8, outputTextLine9, 
                outputTextLine10, currency.toString(), totalAmount.toString());
    }
    
    /**
     * Raw-text counterpart of the variant at line 74. Only the enums, numbers, amount and context
     * are dereferenced here.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType, 
            LanguageCode displayLanguageCode, long authentication,
            int displayCapabilities, int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, String outputTextLine1,
            String outputTextLine2, String outputTextLine3, String outputTextLine4,
            String outputTextLine5, String outputTextLine6, String outputTextLine7,
            String outputTextLine8, String outputTextLine9, String outputTextLine10,
            Currency currency, BigDecimal totalAmount, String transactionContext) 
            throws IOException,
            InterruptedException, 
            CloneNotSupportedException,
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // Splits on ';' as in the variant at line 74 and resolves to the overload at line 485.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                displayLanguageCode.toString(), String.valueOf(authentication),
                String.valueOf(displayCapabilities), String.valueOf(printerCapabilities),
                printerStatus.toString(), journalPrinterStatus.toString(),
                eJournalStatus.toString(), outputTextLine1, outputTextLine2,
                outputTextLine3, outputTextLine4, outputTextLine5, outputTextLine6,
                outputTextLine7, outputTextLine8, outputTextLine9, outputTextLine10,
                currency.toString(), totalAmount.toString(), transactionContext.split(";"));
    }
    
    /**
     * Raw-text counterpart of the variant at line 103.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType, 
            int paymentScheme, LanguageCode displayLanguageCode, 
            long authentication, int displayCapabilities,
            int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, String outputTextLine1,
            String outputTextLine2, String outputTextLine3, String outputTextLine4,
            String outputTextLine5, String outputTextLine6, String outputTextLine7,
            String outputTextLine8, String outputTextLine9, String outputTextLine10,
            Currency currency, BigDecimal totalAmount, String transactionContext) 
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException,
            SAXException,
            TransformerException {
        // Resolves to the overload at line 517 after splitting on ';'.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                String.valueOf(paymentScheme), displayLanguageCode.toString(), 
                String.valueOf(authentication), String.valueOf(displayCapabilities),
                String.valueOf(printerCapabilities), printerStatus.toString(),
                journalPrinterStatus.toString(), eJournalStatus.toString(),
                outputTextLine1, outputTextLine2, outputTextLine3, outputTextLine4,
                outputTextLine5, outputTextLine6, outputTextLine7, outputTextLine8, 
                outputTextLine9, outputTextLine10, currency.toString(), totalAmount.toString(),
                transactionContext.split(";"));
    }
    
    /**
     * Raw-text counterpart of the variant at line 134, forwarding the caller's array unchanged.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType,
            LanguageCode displayLanguageCode, long authentication,
            int displayCapabilities, int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, String outputTextLine1, 
            String outputTextLine2, String outputTextLine3,
            String outputTextLine4, String outputTextLine5, String outputTextLine6,
            String outputTextLine7, String outputTextLine8, String outputTextLine9,
            String outputTextLine10, Currency currency, BigDecimal totalAmount,
            String[] transactionContext)
            throws IOException,
            InterruptedException,
            CloneNotSupportedException,
            ParserConfigurationException,
            SAXException,
            TransformerException {
        // Resolves to the overload at line 485.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                                    displayLanguageCode.toString(),
                                    String.valueOf(authentication), 
                                    String.valueOf(displayCapabilities),
                                    String.valueOf(printerCapabilities),
                                    printerStatus.toString(), journalPrinterStatus.toString(),
                                    eJournalStatus.toString(), outputTextLine1,
                                    outputTextLine2, outputTextLine3, outputTextLine4,
                                    outputTextLine5, outputTextLine6, outputTextLine7,
                                    outputTextLine8, outputTextLine9, outputTextLine10,
                                    currency.toString(), totalAmount.toString(),
                                    transactionContext);
    }
    
    /**
     * Raw-text counterpart of the variant at line 163.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, CardServiceRequestType cardServiceRequestType, 
            int paymentScheme, LanguageCode displayLanguageCode,
            long authentication, int displayCapabilities, 
            int printerCapabilities, PrinterStatus printerStatus,
            JournalPrinterStatus journalPrinterStatus, EJournalStatus eJournalStatus, String outputTextLine1,
            String outputTextLine2, String outputTextLine3, String outputTextLine4,
            String outputTextLine5, String outputTextLine6, String outputTextLine7,
            String outputTextLine8, String outputTextLine9, String outputTextLine10,
            Currency currency, BigDecimal totalAmount, String[] transactionContext) 
            throws IOException,
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // Resolves to the overload at line 517.
        return StartCardServiceFlow(protocolMode, cardServiceRequestType.toString(), 
                String.valueOf(paymentScheme), displayLanguageCode.toString(), 
                String.valueOf(authentication), String.valueOf(displayCapabilities),
                String.valueOf(printerCapabilities), printerStatus.toString(),
                journalPrinterStatus.toString(), eJournalStatus.toString(),
                outputTextLine1, outputTextLine2, outputTextLine3, outputTextLine4,
                outputTextLine5, outputTextLine6, outputTextLine7, outputTextLine8, 
                outputTextLine9, outputTextLine10, currency.toString(), totalAmount.toString(),
                transactionContext);
    }
    
    /**
     * All-String form without a payment scheme, authentication or additional data. None of its
     * arguments is dereferenced here, so nulls pass straight to the core.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, String cardServiceRequestType, 
            String displayLanguageCode,
            String displayCapabilities, String printerCapabilities,
            String printerStatus, String journalPrinterStatus,
            String eJournalStatus, String outputTextLine1,
            String outputTextLine2, String outputTextLine3, 
            String outputTextLine4, String outputTextLine5, 
            String outputTextLine6, String outputTextLine7, 
            String outputTextLine8, String outputTextLine9, 
            String outputTextLine10, String currency, 
            String totalAmount) 
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // The payment-scheme slot, the authentication/selected-scheme slot and the additional-data
        // array are passed as null. The core must accept null in those three positions.
        return _StartCardServiceFlow(protocolMode, cardServiceRequestType,
                                     null, displayLanguageCode, 
                                     null, displayCapabilities,
                                    printerCapabilities, printerStatus, 
                                    journalPrinterStatus, eJournalStatus,
                                    outputTextLine1, outputTextLine2, 
                                    outputTextLine3, outputTextLine4, 
                                    outputTextLine5, outputTextLine6, 
                                    outputTextLine7, outputTextLine8, 
                                    outputTextLine9, outputTextLine10, 
                                    currency, totalAmount, null);
    }
    
    /**
     * All-String form with an accepted payment scheme but no authentication and no additional
     * data.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, String cardServiceRequestType, 
            String acceptedPaymentScheme, String displayLanguageCode,
            String displayCapabilities, String printerCapabilities,
            String printerStatus, String journalPrinterStatus,
            String eJournalStatus, String outputTextLine1,
            String outputTextLine2, String outputTextLine3, 
            String outputTextLine4, String outputTextLine5, 
            String outputTextLine6, String outputTextLine7, 
            String outputTextLine8, String outputTextLine9, 
            String outputTextLine10, String currency, 
            String totalAmount) 
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // Only the authentication/selected-scheme slot and the additional data are null here.
        return _StartCardServiceFlow(protocolMode, cardServiceRequestType,
                                     acceptedPaymentScheme, displayLanguageCode, 
                                     null, displayCapabilities,
                                    printerCapabilities, printerStatus, 
                                    journalPrinterStatus, eJournalStatus,
                                    outputTextLine1, outputTextLine2, 
                                    outputTextLine3, outputTextLine4, 
                                    outputTextLine5, outputTextLine6, 
                                    outputTextLine7, outputTextLine8, 
                                    outputTextLine9, outputTextLine10, 
                                    currency, totalAmount, null);
    }
    
    /**
     * All-String form with authentication and ';'-separated additional data. additionalData must
     * not be null, because split is called on it directly.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, String cardServiceRequestType, 
            String displayLanguageCode, String authentication,
            String displayCapabilities, String printerCapabilities, 
            String printerStatus, String journalPrinterStatus,
            String eJournalStatus, String outputTextLine1, 
            String outputTextLine2, String outputTextLine3, 
            String outputTextLine4, String outputTextLine5,
            String outputTextLine6, String outputTextLine7,
            String outputTextLine8, String outputTextLine9,
            String outputTextLine10, String currency, 
            String totalAmount, String additionalData)
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // The accepted-payment-scheme slot is null. "x;;y" splits into {"x","","y"}, keeping the
        // inner empty entry, while trailing empty entries are dropped.
        return _StartCardServiceFlow(protocolMode, cardServiceRequestType, 
                                     null, displayLanguageCode,
                                     authentication, displayCapabilities,
                                     printerCapabilities, printerStatus,
                                     journalPrinterStatus, eJournalStatus,
                                     outputTextLine1, outputTextLine2,
                                     outputTextLine3, outputTextLine4,
                                     outputTextLine5, outputTextLine6,
                                     outputTextLine7, outputTextLine8,
                                     outputTextLine9, outputTextLine10,
                                     currency, totalAmount,
                                     additionalData.split(";"));
    }
    
    /**
     * Most complete String form taking a ';'-separated additional-data string. Its 23 parameters
     * line up one to one with the core call.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, String cardServiceRequestType,
            String acceptedPaymentScheme, String displayLanguageCode,
            String selectedPaymentScheme, String displayCapabilities, 
            String printerCapabilities, String printerStatus,
            String journalPrinterStatus, String eJournalStatus,
            String outputTextLine1, String outputTextLine2, 
            String outputTextLine3, String outputTextLine4,
            String outputTextLine5, String outputTextLine6, 
            String outputTextLine7, String outputTextLine8,
            String outputTextLine9, String outputTextLine10, 
            String currency, String totalAmount,
            String additionalData)
            throws IOException,
            InterruptedException,
            CloneNotSupportedException,
            ParserConfigurationException,
            SAXException,
            TransformerException {
        // A null additionalData throws a NullPointerException here. An empty string still produces
        // a one-element array.
        return _StartCardServiceFlow(protocolMode, cardServiceRequestType,
                                     acceptedPaymentScheme, displayLanguageCode, 
                                     selectedPaymentScheme, displayCapabilities,
                                     printerCapabilities, printerStatus,
                                     journalPrinterStatus, eJournalStatus, 
                                     outputTextLine1, outputTextLine2, 
                                     outputTextLine3, outputTextLine4,
                                     outputTextLine5, outputTextLine6,
                                     outputTextLine7, outputTextLine8,
                                     outputTextLine9, outputTextLine10, 
                                     currency, totalAmount, additionalData.split(";"));
    }
    
    /**
     * All-String form with authentication and a ready array. Nothing in it is dereferenced, so a
     * null array reaches the core as null.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, String cardServiceRequestType, 
            String displayLanguageCode, String authentication,
            String displayCapabilities, String printerCapabilities,
            String printerStatus, String journalPrinterStatus,
            String eJournalStatus, 
            String outputTextLine1, String outputTextLine2, 
            String outputTextLine3, String outputTextLine4,
            String outputTextLine5, String outputTextLine6, 
            String outputTextLine7, String outputTextLine8,
            String outputTextLine9, String outputTextLine10, 
            String currency, String totalAmount,
            String[] additionalData) 
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException, 
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // Passes null for the accepted payment scheme. This is the target of every typed overload
        // that has authentication but no payment scheme.
        return _StartCardServiceFlow(protocolMode, cardServiceRequestType,
                                     null, displayLanguageCode,
                                     authentication, displayCapabilities,
                                     printerCapabilities, printerStatus,
                                     journalPrinterStatus, eJournalStatus, 
                                     outputTextLine1, outputTextLine2, 
                                     outputTextLine3, outputTextLine4,
                                     outputTextLine5, outputTextLine6,
                                     outputTextLine7, outputTextLine8,
                                     outputTextLine9, outputTextLine10, 
                                     currency, totalAmount, additionalData);
    }
    
    /**
     * Fully specified String form, mapped one to one onto the core call. The typed overloads that
     * carry both a payment scheme and authentication all end here.
     */
    public final CardServiceResponse StartCardServiceFlow(
            String protocolMode, String cardServiceRequestType,
            String acceptedPaymentScheme, String displayLanguageCode,
            String selectedPaymentScheme, String displayCapabilities, 
            String printerCapabilities, String printerStatus,
            String journalPrinterStatus, String eJournalStatus,
            String outputTextLine1, String outputTextLine2, 
            String outputTextLine3, String outputTextLine4,
            String outputTextLine5, String outputTextLine6, 
            String outputTextLine7, String outputTextLine8,
            String outputTextLine9, String outputTextLine10, 
            String currency, String totalAmount,
            String[] additionalData) 
            throws IOException, 
            InterruptedException, 
            CloneNotSupportedException,
            ParserConfigurationException, 
            SAXException, 
            TransformerException {
        // Straight pass-through. The order of arguments here is the order _StartCardServiceFlow
        // expects, so reordering any parameter silently swaps values, since all of them are
        // Strings.
        return _StartCardServiceFlow(protocolMode, cardServiceRequestType,
                                     acceptedPaymentScheme, displayLanguageCode,
                                     selectedPaymentScheme, displayCapabilities,
                                     printerCapabilities, printerStatus,
                                     journalPrinterStatus, eJournalStatus, 
                                     outputTextLine1, outputTextLine2, 
                                     outputTextLine3, outputTextLine4,
                                     outputTextLine5, outputTextLine6,
                                     outputTextLine7, outputTextLine8,
                                     outputTextLine9, outputTextLine10, 
                                     currency, totalAmount, additionalData);
    }
	
	public final CardServiceResponse _StartCardServiceFlow(String argWorkStationID, String argRequestType, String argIsolatedTransport, 
				String argCashierID, String argOPISessionID, String argPOSSessionID, String argCashierAuthorizationIndicator, 
				String argCorrelationID, String argOperatorID, String argProtocolID, String argProtocolVersionNumber, String argOPIPathway, 
				String argTrainingModeIndicator, String argWeightInformation, String argFiscalReceiptType, String argReferenceTransactionUUID, 
				String argReferenceTransactionDate, String argReferenceTransactionResult, String argAdditionalAttribute1, String argAdditionalAttribute2,
				String argCurrency, String argAmount, String[] argPrintReceipt)
			throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException  
	{
		TCPCommunication objTCPCommunication = new TCPCommunication(this.mIPAddress, this.mIPPort0a, this.mIPPort1a, this.mEP);
		int RequestID = GetNextRequestID();
		// Abort flags are reset per flow, so an abort requested for an earlier flow is not sent in
		// this one.
		ClearAbortFlags();  
		CardServiceRequest objCardServiceRequest = null;
		String strResult = "Error";
		
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow started", true, 2);
		// A call made while a flow is running gets a locally built "Busy" response. It touches no
		// channels and leaves the running flow's state alone, apart from having taken a RequestID
		// and cleared the abort flags above.
		if (mBusy) {
			strResult = "Busy";
			mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + strResult, true, 2);
			return new CardServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<CardServiceResponse WorkstationID=\"" + argWorkStationID + 
								"\" RequestID=\"" + RequestID + "\" RequestType=\"" + argRequestType + 
								"\" OverallResult=\"" + strResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"  <Terminal>\r\n" + 
								"  </Terminal>\r\n" + 
								"  <Tender LanguageCode=\"fr\">\r\n" +
								"    <TotalAmount Currency=\"" + argCurrency + "\">" + argAmount + "</TotalAmount>\r\n" +
								"  </Tender>\r\n" + 
								"</CardServiceResponse>\r\n");
		}
		else
		{ 
			// Every return path after this point must reset mBusy to false. Otherwise every later
			// call would answer "Busy".
			mBusy = true;
			
			DeviceRequest objDeviceRequest = null;
			DeviceResponse objDeviceResponse = null;

			try
			{
				// If either channel cannot be opened, the flow returns "ConnectionError" right
				// away and sends nothing.
				objTCPCommunication.InitializeChannels();
			}
			catch (Exception e)
			{
				// No connection	
				strResult = "ConnectionError";
				mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + strResult, true, 2); 
				mBusy = false;
				return new CardServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<CardServiceResponse WorkstationID=\"" + argWorkStationID + 
						"\" RequestID=\"" + RequestID + "\" RequestType=\"" + argRequestType + 
						"\" OverallResult=\"" + strResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"  <Terminal>\r\n" + 
						"  </Terminal>\r\n" + 
						"  <Tender LanguageCode=\"fr\">\r\n" +
						"    <TotalAmount Currency=\"" + argCurrency + "\">" + argAmount + "</TotalAmount>\r\n" +
						"  </Tender>\r\n" + 
						"</CardServiceResponse>\r\n");
			}
			// A card detection has no amount, so the amount is forced to "0.00". This value also
			// appears in the request, in any abort request and in every locally built response,
			// including the timeout response.
			if (CardServiceRequestType.CardDetection.toString().equals(argRequestType)) {
				argAmount = "0.00";
			}
			objCardServiceRequest = new CardServiceRequest(argWorkStationID, String.valueOf(RequestID), argRequestType, argIsolatedTransport, argCashierID, argOPISessionID, argPOSSessionID, argCashierAuthorizationIndicator, argCorrelationID, argOperatorID, argProtocolID, argProtocolVersionNumber, argOPIPathway, argTrainingModeIndicator, argWeightInformation, argFiscalReceiptType, argReferenceTransactionUUID, argReferenceTransactionDate, argReferenceTransactionResult, argAdditionalAttribute1, argAdditionalAttribute2, argCurrency, argAmount, argPrintReceipt);
			boolean rc = objTCPCommunication.SendDataToChannel0(new ByteArray(objCardServiceRequest.getXMLData()).getValue());
			if (rc) {
				int lTimeOut = mTimeOutInitialDeviceRequest;
				// The pre-decrement gives 9 empty reads before any data arrives (initial budget
				// 10), and 59 empty reads after each received message, because the budget is reset
				// to mTimeOut (60). The loop ends only by the break on a final response or by the
				// budget reaching 0. The check after the loop relies on that: a break always
				// leaves lTimeOut above 0.
				while (--lTimeOut > 0) {
					ByteArray objByteArray = new ByteArray(objTCPCommunication.WaitDataFromChannels());
					// An empty read means nothing arrived on either channel. Only non-empty reads
					// reset the budget and are dispatched by the communication status.
					if (objByteArray.getLength() > 0 ) {
						lTimeOut = mTimeOut;
						if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
							// Nothing to handle
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
							// Waiting for request
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
						} else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
							// Waiting for response
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
						} else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
							objDeviceRequest = new DeviceRequest(objByteArray.getText());
							mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + objDeviceRequest.getRequestID(), true, 0);
							FlowManagerEventArgs e = null;
							// The cashier display answer is built by getDeviceResponse from the
							// handler's event args. Every other target gets a fixed Success or
							// Failure, depending on e.getSuccess().
							if (objDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireCashierDisplay(e);
								objDeviceResponse = getDeviceResponse(objDeviceRequest, e);
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireCustomerDisplay(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("Printer")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								firePrinter(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireJournalPrinter(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireEJournal(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else if (objDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireDeliveryBox(e);
								if (e.getBusy())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Busy", objDeviceRequest.getOutDeviceTarget(), "Busy", null, null, null, null, null);
								}
								else if (e.getSuccess() == true && e.getDeliveredAmount_double() >= Double.parseDouble(argAmount))
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null, null, null);
								}
								else if (e.getSuccess() == true && e.getDeliveredAmount_double() < Double.parseDouble(argAmount))
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", argCurrency, String.valueOf(e.getDeliveredAmount()), null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							} else {
								mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
								e = new FlowManagerEventArgs(this, objByteArray.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
								fireUnknown(e);
								if (e.getSuccess())
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else
								{
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								objTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
							}
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
							// Waiting for Channel0ResponseReceived
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
							mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
							CardServiceResponse objCardServiceResponse = new CardServiceResponse(objByteArray.getText());
							// Only a response to the original request ends the flow; abort responses are skipped
							if (objCardServiceResponse.getRequestType().equals("AbortRequest") == false) {
		                        mEP.WriteEvent(EventPad.EventType.Info, "Final Response Recieved", true, 0);
		                        strResult = objCardServiceResponse.getXMLData();
		                        break;
							}
		                    else {
		                    	mEP.WriteEvent(EventPad.EventType.Info, "Abort Response Recieved", true, 0);
		                    }
						}
						else if (objTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
		                    mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
						}
						else {
		                    mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
						}
					} else  {
						// Handle Abort requests
						if (mAbortRequested && mAbortProcessed == false)
						{
							objCardServiceRequest = new CardServiceRequest(argWorkStationID, String.valueOf(GetNextRequestID()),
									CardServiceRequestType.AbortRequest.toString(), argIsolatedTransport, argCashierID, argOPISessionID, 
									argPOSSessionID, argCashierAuthorizationIndicator, argCorrelationID, argOperatorID, argProtocolID, 
									argProtocolVersionNumber, argOPIPathway, argTrainingModeIndicator, argWeightInformation, 
									argFiscalReceiptType, argReferenceTransactionUUID, argReferenceTransactionDate, argReferenceTransactionResult, 
									argAdditionalAttribute1, argAdditionalAttribute2, argCurrency, argAmount, argPrintReceipt);
							if (objTCPCommunication.SendDataToChannel0(new ByteArray(objCardServiceRequest.getXMLData()).getValue()))
							{
								mAbortProcessed = true;
								mEP.WriteEvent(EventPad.EventType.Info, "Abort request send", true, 0);
							}
						}
					}
	    			mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut)).toString(), true, 0);
				}
				// The timeout path closes the channels itself and returns without the 1.5 second
				// wait used at the end of the method.
				if (lTimeOut == 0) {
					mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Flow has timed out", true, 2);
					closeCommunicationChannel(objTCPCommunication);
					strResult = "FlowTimedOut";
					mBusy = false;
					return new CardServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
									"<CardServiceResponse WorkstationID=\"" + argWorkStationID + 
									"\" RequestID=\"" + RequestID + "\" RequestType=\"" + argRequestType + 
									"\" OverallResult=\"" + strResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
									"  <Terminal>\r\n" + 
									"  </Terminal>\r\n" + 
									"  <Tender LanguageCode=\"fr\">\r\n" +
									"    <TotalAmount Currency=\"" + argCurrency + "\">" + argAmount + "</TotalAmount>\r\n" +
									"  </Tender>\r\n" + 
									"</CardServiceResponse>\r\n");
				}
			}
			else {
				// TCPCommunication error
				strResult = "Error";
			}
		}
		// At this point strResult is either the XML of the final response or the plain text
		// "Error".
		closeCommunicationChannel(objTCPCommunication);
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow ended - Result = " + strResult, true, 2);
		mEP.WriteEvent(EventPad.EventType.Info, "Close connection", true, 2);
		// mBusy is cleared before the 1.5 second sleep, so another flow can start during the wait.
		mBusy = false;
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow wait - 1.5 sec", true, 2);
		Thread.sleep(1500);
		mEP.WriteEvent(EventPad.EventType.Info, "CardService flow left", true, 2);
		return new CardServiceResponse(strResult);
	}
	/**
	 * Converts the typed arguments to their string forms, with servReqId in decimal, and passes
	 * them on to the string overload.
	 */
	public final ServiceResponse StartServiceFlow(String wksId, ServiceRequestType servReqTyp, LanguageCode lngCod, int servReqId, PrinterStatus prnStat, Target trg)
				throws IOException, InterruptedException, CloneNotSupportedException, ParserConfigurationException, SAXException, TransformerException
	{
		return StartServiceFlow(wksId, servReqTyp.toString(), lngCod.toString(), new Integer(servReqId).toString(), prnStat.toString(), trg.toString()); 
	}




	/**
	 * Send a GetStatus to the terminal.
	 *
	 * @param workstationID
	 * @param languageCode
	 * @param printerStatus
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
     */
	public final ServiceResponse StartGetStatusFlow(String workstationID, LanguageCode languageCode,
			PrinterStatus printerStatus) throws IOException, InterruptedException,
			SAXException, ParserConfigurationException, TransformerException {
		// Convenience overload that passes the enum values on as their string form.
		return StartGetStatusFlow(workstationID, languageCode.toString(), printerStatus.toString());
	}

	/**
	 * Send a service request to the terminal and process the device requests it sends. Repeat this until the final
	 * service response is received from the terminal or the flow times out.
	 *
	 * @param workstationID
	 * @param requestType
	 * @param requestData
	 * @param languageCode
	 * @param currencyCode
	 * @param requestOptions
	 * @throws IOException 
	 * @throws InterruptedException
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 * @throws TransformerException 
	 */
	public final ServiceResponse StartServiceFlow(String workstationID, String requestType, String requestData,
			String languageCode, String currencyCode, String requestOptions) throws IOException, InterruptedException,
			SAXException, ParserConfigurationException, TransformerException {


		// Initialize local parameters
		TCPCommunication tcpCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// Stays "Error" when the service request can't be sent. In that case the loop is skipped
		// and this text is what reaches the final ServiceResponse.
		String strResult = "Error";
		// Counts wait cycles, not seconds. The pre-decrement in the loop gives 9 empty waits for
		// the terminal's first reply, and each received message then allows 59 more.
		int lTimeOut = mTimeOutInitialDeviceRequest;
		DeviceRequest deviceRequest;

		// Taken before the busy and connection checks so that even the synthetic Busy and
		// ConnectionError responses carry a request ID.
		int requestID = GetNextRequestID();
		
		// Write log
		mEP.WriteEvent(EventPad.EventType.Info, "Service flow started", true, 2);

		// Check if PinPad is not busy
		if (mBusy == true) {
			// Pin Pad is busy

			// Write log
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + "Busy",
					true, 2);

			// Build XML
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\""
					+ workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"" + requestType
					+ "\" OverallResult=\"Busy\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";

			// Return XML
			return new ServiceResponse(xml);
		}

		// Set busy flag
		mBusy = true;

		// Initialize channels
		try {
			// Any exception here counts as ConnectionError. The busy flag is cleared before
			// returning so later flows can still start.
			tcpCommunication.InitializeChannels();
		} catch (Exception ex) {
			// Couldn't open the connection to the PinPad

			// Write log
			mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + "ConnectionError",
					true, 2);

			// Reset busy flag
			mBusy = false;

			// Build XML
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\""
					+ workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"" + requestType
					+ "\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";

			// Return XML
			return new ServiceResponse(xml);
		}

		// Compose request
		ServiceRequest request = new ServiceRequest(workstationID, new Integer(requestID).toString(), requestType, requestData, languageCode, currencyCode,
				requestOptions);

		// Send request to channel
		boolean bSendSucces = tcpCommunication.SendDataToChannel0(new ByteArray(request.getXMLData()).getValue());

		// Process device requests until the service response arrives or the flow times out
		if (bSendSucces) {

			// Enter OPI flow loop
			while (--lTimeOut > 0) {

				// Wait for data from the terminal
				ByteArray baData = new ByteArray(tcpCommunication.WaitDataFromChannels());

				// Process data
				if (baData.getLength() > 0) {

					// Reset the timeout to mTimeOut because the terminal is
					// interacting with the customer
					lTimeOut = mTimeOut;

					// Process data received from the terminal
					if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady",
								true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {

						// Write log
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						// Parse the device request
						deviceRequest = new DeviceRequest(baData.getText());

						// Write log
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);

						// Dispatch uses an exact, case-sensitive match on the output device
						// target. Any value not listed, including a differently cased one, goes to
						// the Unknown handler.
						if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireCashierDisplay(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// The handler reports its outcome through the event object, and the
							// args start with success false. A listener that leaves it untouched
							// therefore produces a Failure response. Only CashierDisplay echoes
							// the input device target and result; the other targets pass null for
							// them.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", deviceRequest.getInDeviceTarget(),
										"Success", null, null, null);
							} else {
								// On failure the overall, output and input results are all
								// "Failure", so the terminal sees one consistent outcome.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", deviceRequest.getInDeviceTarget(),
										"Failure", null, null, null);
							}

							// Send data back to the pinpad
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireCustomerDisplay(e);

							// Output only, so the input target and result stay null, unlike
							// CashierDisplay.
							DeviceResponse deviceResponse;
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Same Failure shape as the other output-only targets.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the pinpad
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("Printer")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							firePrinter(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// A printer request that no listener marks successful is answered as
							// Failure.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Output-only Failure response, mirroring the success branch.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the pinpad
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							 fireJournalPrinter(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// Same success rule as the other targets: only a listener setting
							// success yields "Success".
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Failure response when the journal printer handler did not report
								// success.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("E-Journal")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 2);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireEJournal(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// E-Journal requests are logged at a different level than most
							// targets, but they are answered the same way.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Failure response for the E-Journal target.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						} else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire device request event
							fireDeliveryBox(e);

							// Compose device response depending on the result of the device request
							DeviceResponse deviceResponse;
							// DeliveryBox follows the same output-only response pattern.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Failure response for the DeliveryBox target.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						} else {

							// Write log
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

							// Create device request event
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, baData.getText(), null, null, deviceRequest, false,
									DeviceResponseInputType.None, 0, "", false);

							// Fire the Unknown event
							fireUnknown(e);

							// Compose the device response
							DeviceResponse deviceResponse;
							// Unknown targets are still answered, so the terminal always gets a
							// device response on channel 1. If the listener doesn't set success,
							// the answer is Failure.
							if (e.getSuccess()) {
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success",
										deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								// Echoes the unrecognised output target back to the terminal
								// unchanged.
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(),
										deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure",
										deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}

							// Send data back to the terminal
							tcpCommunication.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {

						// Finish the OPI flow (exit the OPI flow loop)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved",
								true, 0);
						// The terminal's final answer arrives on channel 0. It is parsed into a
						// ServiceResponse and its XML becomes the flow result.
						strResult = new ServiceResponse(baData.getText()).getXMLData();
						// Receiving data had just reset lTimeOut to a positive value, so breaking
						// here skips the timeout branch below.
						break;

					} else if (tcpCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error",  true, 2);

					} else {

						// Log only
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}

				// Write log
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
			}

			// The loop ran out without a service response
			if (lTimeOut == 0) {

				// Write log
				mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Flow has timed out", true, 2);
				// Finish the OPI flow
				closeCommunicationChannel(tcpCommunication);

				// Write log
				mEP.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + "FlowTimedOut", true, 2);

				// Reset busy flag
				mBusy = false;

				// Build XML
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ServiceResponse WorkstationID=\""
						+ workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"" + requestType
						+ "\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";

				// Return XML
				return new ServiceResponse(xml);
			}
		}

		// Finish the OPI flow
		closeCommunicationChannel(tcpCommunication);

		// Write log
		mEP
				.WriteEvent(EventPad.EventType.Info, "Service flow ended - Result = " + strResult, true, 2);

		// Reset busy flag
		mBusy = false;

		// Return response associated with the current RequestID
		return new ServiceResponse(strResult);
	}

    /**
     * Runs one GetStatus exchange. It sends the request on Channel0, serves device requests
     * arriving on Channel1 until the Channel0 response comes, and returns it. Connection failure,
     * timeout and send failure each produce their own reply instead of an exception.
     */
    public final ServiceResponse StartGetStatusFlow(String workstationID, String cashierID, String deviceID) throws java.io.IOException, InterruptedException, org.xml.sax.SAXException, javax.xml.parsers.ParserConfigurationException, javax.xml.transform.TransformerException {
        int iRequestID;
        ServiceRequest request;
        String sResult;
        DeviceRequest deviceRequest;
        DeviceResponse deviceResponse;
        FlowManagerEventArgs flowManagerEvent;
        TCPCommunication comm;

        // A new connection object is made for every call. It is closed on the timeout and normal
        // paths before the method returns.
        comm = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        // The request ID is taken before connecting, so even a ConnectionError reply carries a
        // fresh ID.
        iRequestID = this.GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Get status started", true, 2);
        try {
            //Initialize the comm channels
            comm.InitializeChannels();
        } catch (Exception ex) {
            sResult = "ConnectionError"; //TODO: should exception be give back as well?
            mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sResult, true, 2);
            // This return happens before any request is sent and does not call
            // closeCommunicationChannel. The reply is built by hand with the same workstationID
            // and request ID, and OverallResult "ConnectionError".
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"GetStatus\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n");

        }

        //Create data to send
        request = new ServiceRequest(workstationID, new Integer(iRequestID).toString(), "GetStatus", cashierID, "0", deviceID, "Extern");
        //Send the get status to the server
        if (comm.SendDataToChannel0(new ByteArray(request.getXMLData()).getValue())) {
            //We have send the request we can now handle events received
            int lTimeOut = this.mTimeOutGetStatus;
            //Set result default on failure result
            sResult = "Error";
            // The counter is pre-decremented, so with mTimeOutGetStatus at 5 the loop waits at
            // most 4 rounds while nothing arrives. It only leaves through the counter reaching 0
            // or the break on the final Channel0 response. If mTimeOutGetStatus were 0 or less,
            // the first decrement would already fail the test and leave the counter negative. The
            // timeout check below would then miss it, and the "Error" default would be returned.
            while (--lTimeOut > 0) {
                //Wait until a response has been received or timed out
                ByteArray dataReceived = new ByteArray(comm.WaitDataFromChannels());
                if (dataReceived.getLength() > 0) {
                    //A event was received
                    lTimeOut = this.mTimeOut;
                    if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

                        // Channel1 carries requests from the server to a local device. The text is
                        // parsed as a DeviceRequest, and its OutDeviceTarget picks the handler
                        // below. Target names are compared case-sensitively.
                        deviceRequest = new DeviceRequest(dataReceived.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + deviceRequest.getRequestID(), true, 0);

                        String sName = deviceRequest.getOutDeviceTarget();
                        if (sName.equals("CashierDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            // The handler receives the event and reports its outcome through
                            // getSuccess. The DeviceResponse sent back on Channel1 mirrors that as
                            // "Success" or "Failure", with the request's workstation, request ID
                            // and type.
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                // Only the CashierDisplay reply also echoes the InDeviceTarget
                                // with a result. The other device replies fill only the out-device
                                // fields and leave the rest null.
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", deviceRequest.getInDeviceTarget(), "Success", null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", deviceRequest.getInDeviceTarget(), "Failure", null, null, null);
                            }
                            // The reply is sent on Channel1, the same channel the device request
                            // came in on, before the loop waits for more data. Its return value is
                            // not checked.
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("CustomerDisplay")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("Printer")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }

                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("JournalPrinter")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("E-Journal")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else if (sName.equals("DeliveryBox")) {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        } else {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            flowManagerEvent = new FlowManagerEventArgs(this, dataReceived.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(flowManagerEvent);
                            //Send responds back to POS
                            if (flowManagerEvent.getSuccess() == true) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            }
                            comm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
                        }
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseRecieved", true, 0);
                        // The event  is received so file it to the response
                        sResult = new ServiceResponse(dataReceived.getText()).getXMLData();
                        // The responds is set we can break out loop
                        break;
                    } else if (comm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                        // A TCP error status is only logged. The loop keeps waiting, and the
                        // counter was already reset to mTimeOut because data had arrived.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
            }
            // Only the natural end of the loop leaves the counter at exactly 0. The break on
            // Channel0ResponseReceived leaves it positive, so a received response is never
            // reported as a timeout.
            if (lTimeOut == 0) {
                //Create result
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Flow has timed out", true, 2);
                //Close all connection to devices
                this.closeCommunicationChannel(comm);
                sResult = "FlowTimedOut"; //TODO: should exception be give back as well?
                mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sResult, true, 2);
                // This path closes the channels before returning, because it skips the close at
                // the end of the method. The reply is built by hand and echoes workstationID and
                // iRequestID unescaped into XML attributes. It carries OverallResult
                // "FlowTimedOut".
                return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                        "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + iRequestID + "\" RequestType=\"GetStatus\" OverallResult=\"FlowTimedOut\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                        "</ServiceResponse>\r\n");
            }
        } else {
            //Set result default on error
            sResult = "Error";
        }
        //Close all connection to devices
        this.closeCommunicationChannel(comm);
        mEP.WriteEvent(EventPad.EventType.Info, "Get status ended - Result = " + sResult, true, 2);
        // On success this is the XML produced from the Channel0 response. Otherwise it is the
        // plain "Error" string.
        return new ServiceResponse(sResult);
    }

    public final ServiceResponse StartFlexoScriptFlow(String workstationID, GALTADEX.OPI.Message.LanguageCode languageCode, PrinterStatus printerStatus, FlexoServiceName serviceName, FlexoScriptName scriptName, String[] scriptArgs) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        // Each typed argument is turned into its toString value and passed to the string overload,
        // so a null enum argument throws before any flow starts. scriptArgs is passed through
        // unchanged.
        return StartFlexoScriptFlow(workstationID, languageCode.toString(), printerStatus.toString(), serviceName.toString(), scriptName.toString(), scriptArgs);
    }

  /**
   * Flexo script flow.
   * <br/><br/>
   * Send a ServiceRequest containing a Flexo script for execution by the selected workstation. While the script runs, the terminal may send DeviceRequests to the POS application; these are received and answered with the respective DeviceResponses.<br/>
   * The wait counter starts at the get status timeout and is reset to the flow timeout whenever data is received. If it runs out, the flow ends with "FlowTimedOut".<br/>
   * 
   * @param workstationID
   * @param cashierID
   * @param reference
   * @param scriptName
   * @param scriptData
   * @param scriptParameters
   * @return ServiceResponse
   * @throws IOException
   * @throws InterruptedException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws TransformerException
   */
  public final ServiceResponse StartFlexoScriptFlow(String workstationID, String cashierID, String reference, String scriptName, String scriptData, String[]scriptParameters) throws IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
    ServiceRequest objFlowServiceRequest = null;
    TCPCommunication objFlowTCPCommunication = null;
    // Stays "Error" if SendDataToChannel0 fails. In that case the loop is skipped and a
    // ServiceResponse is built from this text after the channel is closed.
    String sOPIFlowXMLData = "Error";
    int lRequestID = 0;
    int lLoopCounter = 0;

    // Initialize the communication channel
    objFlowTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
    // Get the RequestID
    lRequestID = GetNextRequestID();
    // Write event
    mEP.WriteEvent(EventPad.EventType.Info, "Flexo script started", true, 2);
    // Try to connect to the TCP channels
    try
    {
      // Initialize the channels
      objFlowTCPCommunication.InitializeChannels();
    }
    catch (Exception ex)
    {
      // Write event
      mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = ConnectionError", true, 2);
      // Return the result
      return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
      "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" ApplicationID=\"Flexo\" RequestType=" +
      "\"OnlineAgent\" OverallResult=\"ConnectionError\" " +
      "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
      "</ServiceResponse>\r\n");
    }
    // Create the service request
    objFlowServiceRequest = new ServiceRequest(workstationID, new Integer(lRequestID).toString(), ServiceApplicationID.Flexo.toString(), ServiceRequestType.OnlineAgent.toString(), cashierID, "0", reference ,null, scriptName, scriptData, scriptParameters);
    // Send the XML to the ECR
    if (objFlowTCPCommunication.SendDataToChannel0(new ByteArray(objFlowServiceRequest.getXMLData()).getValue()))
    {
      // Initialize the timeout
      lLoopCounter = mTimeOutGetStatus;
      // Wait for the response xml data
      while (true)
      {
        // Count down the timeout
        if (--lLoopCounter <= 0)
        {
          // The timeout break always leaves lLoopCounter at 0, because it starts positive and
          // drops by one. The lLoopCounter == 0 check after the loop relies on this to return
          // FlowTimedOut instead of parsing "Error".
          sOPIFlowXMLData = "Error";
          break;
        }
        // Wait for the transaction xml data
        ByteArray baSOMessageData = new ByteArray(objFlowTCPCommunication.WaitDataFromChannels());
        // An empty read does not reset the counter, so repeated empty waits run down the timeout.
        // Only a non-empty message is dispatched on the communication status.
        if(baSOMessageData.getLength() > 0) {
          // Reset the timeout
          lLoopCounter = mTimeOut;

          // Proceed depending on the communication status
          if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

            // Parse the received message
            DeviceRequest objDeviceRequest = new DeviceRequest(baSOMessageData.getText());
            // Write the request id to the event pad
            mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + objDeviceRequest.getRequestID(), true, 0);
            // Check for CashierDisplay request
            if (objDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireCashierDisplay(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // FlowManagerEventArgs starts with success false, so a listener that does not set it
              // produces a Failure response. CashierDisplay is the only target whose response
              // echoes InDeviceTarget with a result; the other targets pass null for the input
              // part.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", objDeviceRequest.getInDeviceTarget(), "Success", null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", objDeviceRequest.getInDeviceTarget(), "Failure", null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for CustomerDisplay request
            else if (objDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireCustomerDisplay(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // Same pattern as the cashier display. The response carries only the output device
              // result, and Failure is sent unless the listener reported success.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for Printer request
            else if (objDeviceRequest.getOutDeviceTarget().equals("Printer"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              firePrinter(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // A reply is sent on channel 1 whatever the listener decides. The terminal always
              // gets an answer to its device request before the loop waits again.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for JournalPrinter request
            else if (objDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireJournalPrinter(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // The response is built from the request's workstation ID, request ID and request
              // type, so it matches the request it answers.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for E-Journal request
            else if (objDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireEJournal(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // The target string is compared exactly, including the hyphen. Any other spelling
              // falls through to the unknown branch.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Check for DeliveryBox request
            else if (objDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireDeliveryBox(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // As with the other targets, the outcome depends only on the success flag set by the
              // DeliveryBox listener.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
            // Not known as yet
            else
            {
              // Write event
              mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
              // Prepare the event
              FlowManagerEventArgs objEventArgs = new FlowManagerEventArgs(this, baSOMessageData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "" , false);
              // Fire the event
              fireUnknown(objEventArgs);
              // Build the device response
              DeviceResponse objDeviceResponse = null;
              // Unrecognised targets are still answered. fireUnknown lets the application decide,
              // and the default is Failure because the event args start unsuccessful.
              if (objEventArgs.getSuccess())
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null,null);
              else
                objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null,null);
              // Send the data
              objFlowTCPCommunication.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue());
            }
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
            // Get the XML data
            sOPIFlowXMLData = new ServiceResponse(baSOMessageData.getText()).getXMLData();
            // Leave the wait loop
            break;
          }
          else if (objFlowTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
          {
            // Write event
            mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
          }
          else {
            // Reached only for a status not listed above. The message is logged and the loop keeps
            // waiting without resetting anything beyond the counter reset already done.
            mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
          }
        }
        // Logged on every pass, including empty waits, so the log shows the countdown toward the
        // timeout.
        mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lLoopCounter).toString(), true, 0);
      }
      // The flow has timed out
      if(lLoopCounter == 0){
        // Write event
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Flow has timed out", true, 2);

        // Close the communication channel to the ECR
        closeCommunicationChannel(objFlowTCPCommunication);

        // Write event
        mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = FlowTimedOut", true, 2);
        // Return the result
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                  "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + lRequestID + "\" ApplicationID=\"Flexo\" RequestType=" +
                  "\"OnlineAgent\" OverallResult=\"FlowTimedOut\" " +
                  "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                  "</ServiceResponse>\r\n");
      }
    }
    // Close the communication channel to the ECR
    closeCommunicationChannel(objFlowTCPCommunication);
    // Write event
    mEP.WriteEvent(EventPad.EventType.Info, "Flexo script ended - Result = " + sOPIFlowXMLData, true, 2);
    // Return the result
    return new ServiceResponse(sOPIFlowXMLData);
  }
  
  /**
   * Activation flow.
   * <br/><br/>
   * Start the terminal by sending a ServiceRequest of type ActivateTerminal. If the request is not "ValidationError" return the Service Response else continue with the Get Status flow.
   * If the Get Status flow returns "ValidationError", continue with the older activation flow.
   * If the status indicates a deactivated or day closed terminal, continue with the next activation flow and return the respective Service Response of the Get Status flow. 
   * If the status indicates an activated terminal, return an "Activated" Service Response.
   * 
   * @param workstationID
   * @param sLanguageCode
   * @param sPrinterStatus
   * @return ServiceResponse
   * @throws IOException
   * @throws InterruptedException
   * @throws NoSuchAlgorithmException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws TransformerException
   */
  public final ServiceResponse StartActivationFlow(String workstationID, LanguageCode sLanguageCode, PrinterStatus sPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
  {
    // The enum overload passes the toString() text of both values to the string overload, so both
    // paths send identical requests.
    return StartActivationFlow(workstationID, sLanguageCode.toString(), sPrinterStatus.toString());
  }
  
  /**
   * Activation flow.
   * <br/><br/>
   * Start the terminal by sending a ServiceRequest of type ActivateTerminal. If the request is not "ValidationError" return the Service Response else continue with the Get Status flow.
   * If the Get Status flow returns "ValidationError", continue with the older activation flow.
   * If the status indicates a deactivated or day closed terminal, continue with the next activation flow and return the respective Service Response of the Get Status flow. 
   * If the status indicates an activated terminal, return an "Activated" Service Response.
   * 
   * @param workstationID
   * @param sLanguageCode
   * @param sPrinterStatus
   * @return ServiceResponse
   * @throws IOException
   * @throws InterruptedException
   * @throws NoSuchAlgorithmException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws TransformerException
   */
  public final ServiceResponse StartActivationFlow(String workstationID, String sLanguageCode, String sPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
  {
    // Initialize the output response
    ServiceResponse objResponse = null;
    // Stays null when the V10 activation succeeds but the following status request does not. The
    // method then returns that unsuccessful status response. In every other branch it receives a
    // response, which is returned as is.
    ServiceResponse objFinalResponse;

    // Start the flow
    objResponse = StartServiceFlow(workstationID, ServiceRequestType.ActivateTerminal.toString(), sLanguageCode, "0", sPrinterStatus, "Extern");
    // Check the result
    if (ServiceResponseOverallResult.ValidationError.toString().equals(objResponse.getOverallResult()))
    {
      // Start the flow
      objResponse = StartGetStatusFlow(workstationID, sLanguageCode, sPrinterStatus);
      // Check the result
      if (ServiceResponseOverallResult.Success.toString().equals(objResponse.getOverallResult()))
      {
        // Write event
        mEP.WriteEvent(EventPad.EventType.Info, "Activation started", true, 2);
        // Check the day status
        if (objResponse.getTerminalStatus().equals("Idle") && objResponse.getTerminalSubStatus().equals("Ok"))
        {
          // Write event
          mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Activated", true, 2);
          // Return the service response
          return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
          "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
          "\"StartMenu\" OverallResult=\"Activated\" " +
          "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
          "</ServiceResponse>\r\n");
        }
        else if ((objResponse.getTerminalStatus().equals("Loggedout") && objResponse.getTerminalSubStatus().equals("Deactivated")) ||
                 (objResponse.getTerminalStatus().equals("Inoperable") && objResponse.getTerminalSubStatus().equals("DayClosed")))
        {
          // Initialize the final response
          objFinalResponse = null;
          // Start the flow
          objResponse = StartActivationFlowV10(workstationID, sLanguageCode, sPrinterStatus);
          // Check the result
          if (ServiceResponseOverallResult.Success.toString().equals(objResponse.getOverallResult()))
          {
            // Start the flow to check the status of the terminal
            objResponse = StartGetStatusFlow(workstationID, sLanguageCode, sPrinterStatus);
            // Check the result
            if (ServiceResponseOverallResult.Success.toString().equals(objResponse.getOverallResult()))
            {
              // Check the day status
              if (objResponse.getTerminalStatus().equals("Idle") && objResponse.getTerminalSubStatus().equals("Ok"))
              {
                // Build the final response
                objFinalResponse = objResponse;
              }
              else if (objResponse.getTerminalStatus().equals("Loggedout") && objResponse.getTerminalSubStatus().equals("Deactivated"))
              {
                // Write event
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = Deactivated", true, 2);
                // Build the final response
                objFinalResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
                "\"StartMenu\" OverallResult=\"Deactivated\" " +
                "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");
              }
              else if (objResponse.getTerminalStatus().equals("Inoperable") && objResponse.getTerminalSubStatus().equals("DayClosed"))
              {
                // Write event
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = DayClosed", true, 2);
                // Build the final response
                objFinalResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
                "\"StartMenu\" OverallResult=\"DayClosed\" " +
                "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");
              }
              else
              {
                // Write event
                mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
                // Build the final response
                objFinalResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                  "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
                  "\"StartMenu\" OverallResult=\"UnknownStatus\" " +
                  "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                  "</ServiceResponse>\r\n");
              }
            }
          }
          else
          {
            // Build the final response
            objFinalResponse = objResponse;
          }
          // Check the result
          if (objFinalResponse != null)
          {
            // Return the final response
            return objFinalResponse;
          }
          // Return the result
          return objResponse; 
        }
        else
        {
          // Write event
          mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = UnknownStatus", true, 2);
          // Return the service response
          return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
          "<ServiceResponse WorkstationID=\"" + workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=" +
          "\"StartMenu\" OverallResult=\"UnknownStatus\" " +
          "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
          "</ServiceResponse>\r\n");
        }
      }
      else if (!ServiceResponseOverallResult.ValidationError.toString().equals(objResponse.getOverallResult()))
      {
        // Return the result
        return objResponse;
      }
      // Start the older activation flow
      return StartActivationFlowV09(workstationID, sLanguageCode, sPrinterStatus);
    }
    // Return the result
    return objResponse;
  }
	
	//This method is being called to activate the terminal
	private ServiceResponse StartActivationFlowV09(String iWorImdID, String iOPID, String iTransactionID) throws NoSuchAlgorithmException, IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		
		int lGetMenuStep = 0;
		String lRetorno = null;
		// This stays "Error" if sending the request fails. It is only replaced by a terminal
		// answer, an abort, or a timeout.
		String lRetResult = "Error";
		
		ServiceResponse lServiceResponse;
		
		TCPCommunication iCom= new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b,mEP);
		
		// One RequestID is used for the request, for any abort, and for the returned response.
		int lRequestID = GetNextRequestID();
		
		mEP.WriteEvent(EventType.Info, "Activation started (v9)", true,2);
		
		//Connect to Channels
		try{
			// If the channels cannot be opened, a ConnectionError service response is returned at
			// once. In that case nothing is sent and no channel is closed.
			iCom.InitializeChannels();
		}catch(Exception ex){
			
			mEP.WriteEvent(EventType.Error, "Activation ended (v9) - Result = "+"ConnectionError", true,2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
						 "<ServiceResponse WorkstationID=\""+ iWorImdID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" " +
						 "OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
						 "</ServiceResponse>\r\n");
		}
		
		//Create the request
		ServiceRequest oRequest = new ServiceRequest(iWorImdID, new Integer(lRequestID).toString(), "StartMenu", iOPID, "0", iTransactionID, "Extern");
		ByteArray bufferClient = new ByteArray(oRequest.getXMLData());
		
		//Send the message
		boolean lOk= iCom.SendDataToChannel0(bufferClient.getValue());
		
		//Read info
		if(lOk)
		{
			ByteArray ba;
			// This value is overwritten right away. Only mTimeOutGetMenu sets the starting budget.
			int lTimeOutTmp = mTimeOut;
			
			//A little timeout for the Get Menu command
			lTimeOutTmp = mTimeOutGetMenu;
			
			// Pre-decrement means the wait runs at most mTimeOutGetMenu-1 times before any data
			// arrives: with 5, that is 4 empty waits. Once the count reaches 0, the loop ends and
			// the flow is reported as timed out.
			while(--lTimeOutTmp>0)
			{
				//Wait for Data in Communication Channels
				byte[] dt = iCom.WaitDataFromChannels();
				ba = new ByteArray(dt);
				if(ba.getLength()>0)
				{
					// Any received data resets the budget to mTimeOut (60), so the short Get Menu
					// window only applies until the terminal first answers. After that, 59 empty
					// waits in a row are needed to time out.
					lTimeOutTmp=mTimeOut; //restart timeout when data is received from the terminal
					// When data has arrived, the communication status says which kind of message
					// it was. Only a channel 1 request or a channel 0 response makes the flow do
					// anything.
					if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Idle){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Idle", true,  0);						
					}else if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.ChannelsReady){
						mEP.WriteEvent(EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true,  0);						
					}else if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel0RequestSent){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true,  0);						
					}else if (iCom.getCommunicationStatus()==GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true,  0);						
					
						//the payment terminal is requesting something
					
						DeviceRequest lDeviceRequest = new DeviceRequest(ba.getText());
						mEP.WriteEvent(EventType.Info, "RequestID = " +lDeviceRequest.getRequestID(), true,  0);
						//the input request type and the input
						String deviceResponseInputType = null;
						String deviceResponseInput = null;
						String deviceResponseInputConfirmation = null;

						
						//the request is a device request
						if(lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = CashierDisplay", true,  0);
							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCashierDisplay(args);
							
							
							if (lDeviceRequest.getCommand().equals("GetMenu"))
							{
								// The terminal's menus are walked by counting GetMenu requests.
								// The first two get input "2", the third gets "1", and the fourth
								// is checked for an activation entry. Any reordering of the
								// terminal's menus changes what these fixed inputs select.
								if (lGetMenuStep==0 || lGetMenuStep==1){
									//select English
									deviceResponseInputType = "2";
									lGetMenuStep++;
								}else if (lGetMenuStep==2){
									
									lGetMenuStep++;
									//select admin menu
									deviceResponseInputType = "1";
									
									
								}else if (lGetMenuStep==3){
									
									// The activation entry is matched by its label text, in
									// several languages. A label that is not in this list is
									// treated as "no activation entry", and the request is
									// aborted.
									if ( (lDeviceRequest.getOutputXML().indexOf(">ACTIVER TERMINAL")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">TERMINAL AKTIVIEREN")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">ATTIVARE TERMINALE")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">ATTIVARA TERMINALE")!= -1 )||
									(lDeviceRequest.getOutputXML().indexOf(">ACTIVATE TERMINAL")!= -1 )){
										// Once the count reaches 4, none of the branches sets an
										// input type. Any later GetMenu is answered with no
										// selection.
										lGetMenuStep++;
										//select activate
										deviceResponseInputType = "1";
										
									}else{
										
										//no activation entry in the menu: abort, the terminal is already activated
										ServiceRequest oRequestAbort = new ServiceRequest(iWorImdID, new Integer(lRequestID).toString(), "AbortRequest", iOPID, "0", iTransactionID, null);
										iCom.SendDataToChannel0((new ByteArray(oRequestAbort.getXMLData()).getValue()));
										// This result must survive the terminal's answer to the
										// abort. That is why the channel 0 response below does not
										// overwrite it when that answer is a success.
										lRetResult = "AlreadyActivated";

										
									}
									
									
								}								
							}else if (lDeviceRequest.getCommand().equals("GetChar"))
							{
								//generate the MDC-2/D as SHA-256 of password and unpredictable number
								String mCombination= mMerchantPassword + lDeviceRequest.getUnpredictableNumber();								
								MessageDigest md = MessageDigest.getInstance("SHA-256");
								md.update(mCombination.getBytes("UTF-8"));
								byte[] mDigest = md.digest();
								StringBuffer hexString = new StringBuffer();
								 
								// Each of the 32 digest bytes becomes two lowercase hex digits,
								// giving 64 characters. %02x keeps the leading zero, so byte 0x0a
								// gives "0a" and not "a".
								for (int i=0;i<mDigest.length;i++) { 
									hexString.append(String.format("%02x", mDigest[i]));
								}
								deviceResponseInput = hexString.toString();
							}else if (lDeviceRequest.getCommand().equals("GetConfirmation"))
							{
								//continue the flow
								deviceResponseInputConfirmation = (new Boolean(args.getDeviceResponseInBoolean())).toString();				
							}
							
							DeviceResponse deviceResponse = null;

							// The Success or Failure result of every device response follows
							// args.getSuccess(), as left by the event handler. The input fields
							// computed above are sent in both cases.
							if (args.getSuccess())
							{
								//a success response with the input set in device-response
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success","CashierDisplay", 
										"Success", lDeviceRequest.getInDeviceTarget(), "Success", 
										deviceResponseInputType, deviceResponseInput, deviceResponseInputConfirmation);
							}else
							{
								//a failure response
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure","CashierDisplay", 
										"Failure", lDeviceRequest.getInDeviceTarget(), "Failure", 
										deviceResponseInputType, deviceResponseInput, deviceResponseInputConfirmation);
							}
							
							bufferClient = new ByteArray(deviceResponse.getXMLData());
							// Device responses go back on channel 1, where the device request
							// arrived. Service requests and aborts use channel 0.
							iCom.SendDataToChannel1(bufferClient.getValue());								
							
							
						}else if(lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = CustomerDisplay", true,  0);
							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireCustomerDisplay(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"CustomerDisplay", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"CustomerDisplay", "Failure", null, null, null, null, null);									
							}
							
							bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());
							
							
						}else if(lDeviceRequest.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = Printer", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							firePrinter(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"Printer", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"Printer", "Failure", null, null, null, null, null);									
							}
							
							bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());
						}else if(lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = JournalPrinter", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireJournalPrinter(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"JournalPrinter", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"JournalPrinter", "Failure", null, null, null, null, null);									
							}
							
							bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
						}
						else if(lDeviceRequest.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = E-Journal", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireEJournal(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"E-Journal", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"E-Journal", "Failure", null, null, null, null, null);									
							}
							
							bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
						}else if(lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventType.Info, "Device request = DeliveryBox", true,  0);

							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireDeliveryBox(args);
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										"DeliveryBox", "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										"DeliveryBox", "Failure", null, null, null, null, null);									
							}
							
							bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
							
						}else
						{
							mEP.WriteEvent(EventType.Info, "Device request = Unknown", true,  2);
							//fire the event
							FlowManagerEventArgs args = new FlowManagerEventArgs(this,ba.getText(),null,null,lDeviceRequest,false,DeviceResponseInputType.None,0,"",false);
							fireUnknown(args);
							
														
							DeviceResponse deviceResponse = null;
							
							if (args.getSuccess())
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Success",
										lDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}else
							{
								deviceResponse = new DeviceResponse(lDeviceRequest.getWorkstationID(), 
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), "Failure",
										lDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);									
							}
							
							bufferClient = new ByteArray(deviceResponse.getXMLData());
							iCom.SendDataToChannel1(bufferClient.getValue());																
							
							
						}
					
					} else if (iCom.getCommunicationStatus()== GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent){
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true,  0);					
					}else if (iCom.getCommunicationStatus()==TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true,  0);
						ServiceResponse serviceResponse = new ServiceResponse(ba.getText());
						// A successful answer after the abort means the abort went through, not
						// that activation happened, so "AlreadyActivated" is kept. Any non-success
						// answer replaces it.
						if (lRetResult.equals("AlreadyActivated") && serviceResponse.getOverallResult().equals("Success"))
						{
							
						}else
						{
							lRetResult = serviceResponse.getOverallResult();
						}
						// Only a channel 0 service response ends the flow. Every device request on
						// channel 1 is answered, and then the loop keeps waiting.
						break;
					}else if(iCom.getCommunicationStatus()==TCPCommunication.TCPCommunicationStatus.Error)
					{
						mEP.WriteEvent(EventType.Info, "TCPCommunicationStatus.Error", true,  2);
					}else
					{
						mEP.WriteEvent(EventType.Error, "Unknown error (OPIFlow)", true,  2);
					}
				}
				mEP.WriteEvent(EventType.Info, "OPIFlow lTimeOut = "+ new Integer(lTimeOutTmp).toString(), true,  0);
			}
			
			// The count can only be 0 when the loop ran out. The break after a channel 0 response
			// always happens right after data was received, so the count is mTimeOut at that
			// point, never 0.
			if (lTimeOutTmp==0)
			{
				lRetResult = "FlowTimedOut";
				mEP.WriteEvent(EventType.Info, "Activation ended (v9) - Flow has timed out", true,  2);
			}
			
					
		}
		
		// The channels are closed on every path that got past initialization: after success,
		// failure, or timeout.
		closeCommunicationChannel(iCom);
		mEP.WriteEvent(EventType.Info, "Activation ended (v9) - Result = "+lRetResult, true,  2);
		
		//Returns
		lRetorno = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
			 "<ServiceResponse WorkstationID=\""+ iWorImdID + "\" RequestID=\"" + lRequestID + 
			 "\" RequestType=\"StartMenu\" OverallResult=\"" + lRetResult + "\" " +
			 "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n</ServiceResponse>\r\n";
		
		lServiceResponse = new ServiceResponse(lRetorno);
				
		return lServiceResponse;
	}
	
	/**
	 * Runs the StartMenu flow. Menus are stepped through with fixed choices, and the merchant
	 * password is sent as a hash. The result is always rebuilt as a minimal ServiceResponse
	 * carrying only OverallResult.
	 */
	private ServiceResponse StartActivationFlowV10(final String _workstationID, final String _languageCode, final String _journalPrinterStatus) 
												throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		TCPCommunication communication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP); 
			
		// Taken before connecting so that even the ConnectionError response carries a request ID.
		int requestID = GetNextRequestID();
		
		try {
			communication.InitializeChannels();
		}
		catch (Exception e) {
			// On a connection failure the method returns at once, without reaching
			// closeCommunicationChannel below.
			mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = " 
					+ "ConnectionError", true, 2);
			return new ServiceResponse( 
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
				"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
				"</ServiceResponse>\r\n"				
			);
		}
		
		ServiceRequest serviceRequest = new ServiceRequest(_workstationID, new Integer(requestID).toString(), "StartMenu", _languageCode, "0", _journalPrinterStatus, "Extern");
		
		boolean SendRequestSuccess = communication.SendDataToChannel0((new ByteArray(serviceRequest.getXMLData())).getValue());
		
		String OverallResult = "Error";
		
		if(SendRequestSuccess){
			int lTimeOut = mTimeOutGetMenu;
			int lPageCounter = 0;
			
			// Pre-decrement: the loop ends with lTimeOut exactly 0 only when the budget is used
			// up. A break on the final response leaves it above 0, which is what the check after
			// the loop relies on.
			while( (--lTimeOut) > 0 )
			{
				ByteArray ba_Response = new ByteArray(communication.WaitDataFromChannels());
				
				if( ba_Response.getLength() > 0 )
				{
					// Any data restarts the budget at mTimeOut. After the first message the flow
					// can go 59 empty waits before it times out.
					lTimeOut = mTimeOut;
					
					if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if(communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived )
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						DeviceRequest dr = new DeviceRequest( ba_Response.getText() );			
						// Stays false. The response sent back reflects only what a listener sets
						// through e.getSuccess().
						boolean success = false;
						String input = null;
						int inputLength = 0;
						String lSHAPin = null;
						String lConfirmationBoolean = null;

						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + dr.getRequestID(), true, 0);

						if( dr.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
																			  success, DeviceResponseInputType.None, inputLength, "", false);
							fireCashierDisplay(e);
							
							if ( dr.getCommand().equals("GetMenu") )
							{
								// Fixed menu navigation: the first two GetMenu requests are
								// answered "2", the next two "1". From the fifth on, input stays
								// null.
								if(lPageCounter == 0 || lPageCounter == 1) {
									++lPageCounter;
									input = "2";
								}
								else if(lPageCounter == 2 || lPageCounter == 3) {
									++lPageCounter;
									input = "1";
								}
							}
							else if ( dr.getCommand().equals("GetChar") )
							{
								// The password is concatenated with the terminal's unpredictable
								// number, so the hash differs per request.
								String lPinData = mMerchantPassword + dr.getUnpredictableNumber();

						    	MessageDigest md = MessageDigest.getInstance("SHA-256");
								md.update(lPinData.getBytes("UTF-8"));

						      	byte byteData[] = md.digest();

								// convert the bytes to hex
						        StringBuffer hexString = new StringBuffer();
						    	for (int i=0;i<byteData.length;i++) {
						    		// %02x on a byte prints its unsigned value in two digits (e.g.
						    		// -1 gives "ff"). The 32-byte SHA-256 digest therefore yields
						    		// 64 lowercase hex characters.
						    		hexString.append(String.format("%02x",byteData[i]));
								}
						    	
						    	lSHAPin = hexString.toString();
							}
							else if ( dr.getCommand().equals("GetConfirmation") )
							{
								// Taken from the event after fireCashierDisplay, so it holds
								// whatever the listener put there.
								lConfirmationBoolean = new Boolean(e.getDeviceResponseInBoolean()).toString();
							}

							DeviceResponse deviceResponse;
							// Only the CashierDisplay response carries input, the PIN hash and the
							// confirmation value; at most one of them is non-null, depending on
							// the command.
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
								"Success", dr.getOutDeviceTarget(), "Success", dr.getInDeviceTarget(), 
								"Success", input, lSHAPin, lConfirmationBoolean);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
								"Failure", dr.getOutDeviceTarget(), "Failure", dr.getInDeviceTarget(), 
								"Failure", input, lSHAPin, lConfirmationBoolean);
							}

							// The response goes back on channel 1 whether the listener reported
							// success or failure; only the result strings differ.
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireCustomerDisplay(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								// Display, printer, journal, DeliveryBox and unknown targets all
								// reply with only the output result; the input-device fields are
								// null.
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);							
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							firePrinter(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(),
																	 "Success", dr.getOutDeviceTarget(), "Success", null,
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(),
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null,
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireJournalPrinter(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireEJournal(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else if ( dr.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireDeliveryBox(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}
							
							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
						else {
							// Unrecognised targets still get a reply, so the terminal is not left
							// waiting on channel 1.
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							FlowManagerEventArgs e = new FlowManagerEventArgs(this, ba_Response.getText(), null, null, dr, 
							success, DeviceResponseInputType.None, inputLength, "", false);
							
							fireUnknown(e);
	
							DeviceResponse deviceResponse;
							if(e.getSuccess()) {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Success", dr.getOutDeviceTarget(), "Success", null, 
																	 null, null, null, null);
							}
							else {
								deviceResponse = new DeviceResponse( dr.getWorkstationID(), dr.getRequestID(), dr.getRequestType(), 
																	 "Failure", dr.getOutDeviceTarget(), "Failure", null, 
																	 null, null, null, null);
							}

							communication.SendDataToChannel1((new ByteArray(deviceResponse.getXMLData())).getValue());
						}
					}
					else if( (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent )) 
					{				
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if( (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived ))
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						
						// The terminal's final answer ends the loop; only its OverallResult is
						// kept.
						ServiceResponse serviceResponse = new ServiceResponse(ba_Response.getText());
						OverallResult = serviceResponse.getOverallResult();
																
						break;
					}
					else if( (communication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error )) 
					{
						// Error and unknown statuses are only logged; the loop keeps waiting until
						// the budget runs out.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				
				// Logged on every pass, including passes that received nothing.
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString()  , true, 0);
			}
			
			// True only when the wait budget was exhausted without a final response.
			if (lTimeOut == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Flow has timed out", true, 2);
				OverallResult = "FlowTimedOut";
			}
		}
		else
		{
			OverallResult = "Error";
		}
		
		// Reached on send failure, timeout and normal completion alike.
		closeCommunicationChannel(communication);
		
		mEP.WriteEvent(EventPad.EventType.Info, "Activation ended - Result = " 
							+ OverallResult, true, 2);
		
		// The caller gets a freshly built response, not the terminal's. Any fields other than
		// OverallResult are dropped.
		return new ServiceResponse( 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
			"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + OverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
			"</ServiceResponse>\r\n"
		);
	}

	/**
	 * Convenience overload that passes the enum values as strings.
	 */
	public final ServiceResponse StartDeactivationFlow(final String _workstationID, final LanguageCode _languageCode, final PrinterStatus _journalPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
	{		
		return StartDeactivationFlow(_workstationID, _languageCode.toString(), _journalPrinterStatus.toString());
	}

	/**
	 * First tries the DeactivateTerminal service directly. Only a ValidationError leads on to the
	 * status-driven path.
	 */
	public final ServiceResponse StartDeactivationFlow(final String _workstationID, final String _languageCode, final String _journalPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException
	{
		// "0" and "Extern" are passed unchanged to the service request.
		ServiceResponse sr = StartServiceFlow(_workstationID, ServiceRequestType.DeactivateTerminal.toString(), _languageCode, "0", _journalPrinterStatus, "Extern");

		// Any result other than ValidationError, including Success or a connection error, is
		// returned as is.
		if( ! ServiceResponseOverallResult.ValidationError.toString().equals(sr.getOverallResult()) )
			return sr;

		boolean lDoDeactivation = false;

		// The status query decides the path: Success leads to the V10 sequence, ValidationError to
		// V09, and anything else is returned unchanged.
		sr = StartGetStatusFlow(_workstationID, _languageCode, _journalPrinterStatus);

		if( ServiceResponseOverallResult.Success.toString().equals(sr.getOverallResult()) )
			lDoDeactivation = true;
		else if( ServiceResponseOverallResult.ValidationError.toString().equals(sr.getOverallResult()) )
			lDoDeactivation = false;
		else
			return sr;

		if (lDoDeactivation)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Deactivation started", true, 2);

			// Deactivation runs only from Idle/Ok; any other state is reported without contacting
			// the terminal again.
			if (sr.getTerminalStatus().equals("Idle") && sr.getTerminalSubStatus().equals("Ok"))
			{
				// The status is queried again afterwards so the outcome reflects the terminal's
				// state, not just the flow's result.
				sr = StartDeactivationFlowV10(_workstationID, _languageCode, _journalPrinterStatus);

				if(ServiceResponseOverallResult.Success.toString().equals(sr.getOverallResult()))
				{
					sr = StartGetStatusFlow(_workstationID, _languageCode, _journalPrinterStatus);

					if (ServiceResponseOverallResult.Success.toString().equals(sr.getOverallResult()))
					{
						// An Idle/Ok status after the flow is reported as "Activated".
						if(sr.getTerminalStatus().equals("Idle") && sr.getTerminalSubStatus().equals("Ok"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "Activated", true, 2);
							// Synthesized responses use GetCurrentRequestID, the ID of the last
							// request sent, not a new one.
							return new ServiceResponse( 
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n"
							);					
						}
						else if(sr.getTerminalStatus().equals("Loggedout") && sr.getTerminalSubStatus().equals("Deactivated"))
						{
							// Loggedout/Deactivated is passed through as the status response
							// itself.
							return sr;
						}
						else if(sr.getTerminalStatus().equals("Inoperable") && sr.getTerminalSubStatus().equals("DayClosed"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "DayClosed", true, 2);
							return new ServiceResponse( 
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n"
							);					
						}
						else
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "UnknownStatus", true, 2);
							return new ServiceResponse( 
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n"
							);
						}
					}
				}
				
				// Reached when the deactivation flow or the follow-up status query did not
				// succeed; that response is returned.
				return sr;
			}
			else if(sr.getTerminalStatus().equals("Loggedout") && sr.getTerminalSubStatus().equals("Deactivated"))
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "Deactivated", true, 2);
				return new ServiceResponse( 
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n"
				);					
			}
			else if(sr.getTerminalStatus().equals("Inoperable") && sr.getTerminalSubStatus().equals("DayClosed"))
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "DayClosed", true, 2);
				return new ServiceResponse( 
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n"
				);					
			}
			else
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "UnknownStatus", true, 2);
				return new ServiceResponse( 
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + _workstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n"
				);
			}
		}
		else
			return StartDeactivationFlowV09(_workstationID, _languageCode, _journalPrinterStatus);
	}

    /**
     * Runs one deactivation flow over two TCP channels: the service request goes out on channel 0,
     * device requests from the terminal arrive on channel 1 and are answered there, and the flow
     * ends when the service response comes back on channel 0. It always returns a StartMenu
     * ServiceResponse built here, whose OverallResult carries the outcome.
     */
    private ServiceResponse StartDeactivationFlowV09(String WorkstationID, String TerminalID, String OutDeviceTarget) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {

        TCPCommunication tcpComm = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
        ByteArray binReceivedData;
        DeviceRequest inDeviceRequest0 = null;
        DeviceResponse outDeviceResponse1 = null;
        FlowManagerEventArgs fmea;
        ServiceRequest serviceReq0 = null;
        ServiceResponse serviceRes0 = null;
        int iMenu = 0;
        String overallResult = "Error";
        int ReqID =GetNextRequestID();
        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation started (v9)", true, 2);
        try
        {
            tcpComm.InitializeChannels();
        }
        catch (Exception ex)
        {
            mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended (v9) - Result = " + "ConnectionError", true, 2);
            // When the channels cannot be opened, no request is sent and the caller receives a
            // ConnectionError response with the same RequestID.
            return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + new Integer(ReqID).toString() + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n");
        }
        // The request is sent once. If the send fails, the loop is skipped and the result stays
        // Error.
        serviceReq0 = new ServiceRequest(WorkstationID,new Integer(ReqID).toString(),"StartMenu",TerminalID,"0",OutDeviceTarget,"Extern");
        // Error is the default until a channel 0 response or the timeout sets another result.
        overallResult = "Error";
        if (tcpComm.SendDataToChannel0(new ByteArray(serviceReq0.getXMLData()).getValue()))
        {
            int lTimeOut = mTimeOutGetMenu;
            // Pre-decrement: with mTimeOutGetMenu = 5 the loop allows 4 empty waits before the
            // first data arrives. After any data the budget is reset to mTimeOut (60 gives 59
            // further empty waits). If the loop runs out, lTimeOut ends at 0; leaving it via break
            // keeps it above 0.
            while (--lTimeOut > 0)
            {
                binReceivedData = new ByteArray(tcpComm.WaitDataFromChannels());

                if (binReceivedData.getLength() > 0)
                {
                    // Each received message restarts the countdown, so the limit counts
                    // consecutive empty waits rather than total flow time.
                    lTimeOut = mTimeOut;

                    if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Idle)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.ChannelsReady)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel0RequestSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel1RequestReceived)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        // Only in this state is the received text parsed as a device request. In
                        // the other states the data is only logged.
                        DeviceRequest deviceRequest1 = new DeviceRequest(binReceivedData.getText());
                        mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + (deviceRequest1.getRequestID()), true, 0);
                        // The reply goes back on channel 1 for every target, including unknown
                        // ones, so the terminal always gets an answer to each device request.
                        if (deviceRequest1.getOutDeviceTarget().equals("CashierDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            String szDeviceResponseInputType = null;
                            String szDeviceResponseInputValue = null;
                            String szDeviceResponseInputConfirm = null;
                            // The request is kept outside the branch so the response is built from
                            // the same request the handler saw.
                            inDeviceRequest0 = deviceRequest1;
                            // Handlers report through the event args. Success starts as false, so
                            // a handler that does nothing leads to a Failure response.
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(fmea);
                            if (inDeviceRequest0.getCommand().equals("GetMenu"))
                            {
                                // iMenu counts the GetMenu requests already answered. The first
                                // two get input type "2", the third gets "1", and the fourth is
                                // checked for the deactivation entry. The flow depends on the
                                // terminal presenting its menus in this order.
                                if (iMenu == 0 || iMenu == 1)
                                {
                                    iMenu++;
                                    szDeviceResponseInputType = "2";
                                }
                                else if (iMenu == 2)
                                {
                                    iMenu++;
                                    szDeviceResponseInputType = "1";
                                }
                                else if (iMenu == 3)
                                {
                                    // The deactivation entry is matched by its label text in any
                                    // of four languages, with the leading '>' anchoring it to the
                                    // start of an element's text. If none is present, the request
                                    // is aborted and the result is recorded as AlreadyDeactivated.
                                    if (inDeviceRequest0.getOutputXML().indexOf(">DESACTIVER TERM") != -1 ||
                                            inDeviceRequest0.getOutputXML().indexOf(">TERM DEAKTIVIEREN") != -1 ||
                                            inDeviceRequest0.getOutputXML().indexOf(">DISATTIVARE TERM") != -1 ||
                                            inDeviceRequest0.getOutputXML().indexOf(">DEACTIVATE TERM") != -1)
                                    {
                                        iMenu++;
                                        szDeviceResponseInputType = "1";
                                    }
                                    else
                                    {
                                        // The abort reuses the original RequestID so the terminal
                                        // ties it to the running StartMenu request. The device
                                        // response below is still sent, with a null input type.
                                        serviceReq0 = new ServiceRequest(WorkstationID, new Integer(ReqID).toString(), "AbortRequest", TerminalID, "0", "Available", null);
                                        tcpComm.SendDataToChannel0(new ByteArray(serviceReq0.getXMLData()).getValue());
                                        szDeviceResponseInputType = null;
                                        overallResult = "AlreadyDeactivated";
                                    }
                                }
                            }
                            else if (inDeviceRequest0.getCommand().equals("GetChar"))
                            {
                                // The terminal expects SHA-256(password + unpredictable number) as hex
                                String szPassword = mMerchantPassword + inDeviceRequest0.getUnpredictableNumber();
                                MessageDigest md = MessageDigest.getInstance("SHA-256");
                                // The concatenated text is hashed as UTF-8 bytes, so a non-ASCII
                                // password or number changes the digest.
                                md.update(szPassword.getBytes("UTF-8"));
                                byte[] abDigest = md.digest();
                                StringBuffer hexString = new StringBuffer();

                                for (int i = 0; i < abDigest.length; i++) {
                                    // Each byte becomes two lowercase hex digits, with negative
                                    // bytes formatted as unsigned. A SHA-256 digest of 32 bytes
                                    // therefore always gives a 64-character string.
                                    hexString.append(String.format("%02x", abDigest[i]));
                                }

                                szDeviceResponseInputValue = hexString.toString();
                            }
                            else if (inDeviceRequest0.getCommand().equals("GetConfirmation"))
                            {
                                // The boolean is read back from the event args after the handlers
                                // ran, so the answer is whatever the cashier display handler set.
                                szDeviceResponseInputConfirm = new Boolean(fmea.getDeviceResponseInBoolean()).toString();
                            }
                            // Success or Failure comes from the handler, and the same word fills
                            // all three result fields of the device response. The input type,
                            // value and confirmation are only non-null for the command that set
                            // them.
                            if (fmea.getSuccess())
                            {
                                outDeviceResponse1 = new DeviceResponse(inDeviceRequest0.getWorkstationID(),inDeviceRequest0.getRequestID(),inDeviceRequest0.getRequestType(),
                                        "Success", inDeviceRequest0.getOutDeviceTarget(), "Success", inDeviceRequest0.getInDeviceTarget(),
                                        "Success", szDeviceResponseInputType, szDeviceResponseInputValue,szDeviceResponseInputConfirm);
                            }
                            else
                            {
                                outDeviceResponse1 = new DeviceResponse(inDeviceRequest0.getWorkstationID(),inDeviceRequest0.getRequestID(),inDeviceRequest0.getRequestType(),
                                        "Failure", inDeviceRequest0.getOutDeviceTarget(), "Failure", inDeviceRequest0.getInDeviceTarget(),
                                        "Failure", szDeviceResponseInputType, szDeviceResponseInputValue,szDeviceResponseInputConfirm);
                            }
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else  if (deviceRequest1.getOutDeviceTarget().equals("CustomerDisplay")) {

                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("Printer"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("JournalPrinter"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("E-Journal"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else if (deviceRequest1.getOutDeviceTarget().equals("DeliveryBox"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                        else
                        {
                            // Unknown targets are logged at a higher level but are still passed to
                            // a handler and answered.
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            fmea = new FlowManagerEventArgs(this, binReceivedData.getText(), null, null, deviceRequest1, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(fmea);
                            outDeviceResponse1 = fmea.getSuccess() ?
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Success", deviceRequest1.getOutDeviceTarget(), "Success", null, null, null, null, null) :
                                    new DeviceResponse(deviceRequest1.getWorkstationID(), deviceRequest1.getRequestID(), deviceRequest1.getRequestType(),
                                        "Failure", deviceRequest1.getOutDeviceTarget(), "Failure", null, null, null, null, null);
                            tcpComm.SendDataToChannel1(new ByteArray(outDeviceResponse1.getXMLData()).getValue());
                        }
                    }
                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel1ResponseSent)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    }

                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Channel0ResponseReceived)
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
                        serviceRes0 = new ServiceResponse(binReceivedData.getText());
                        // After an abort, the terminal's Success only confirms the abort. Keeping
                        // AlreadyDeactivated reports why the flow stopped. Any other response
                        // result overrides it.
                        if (overallResult.equals("AlreadyDeactivated") && serviceRes0.getOverallResult().equals("Success"))
                        {
                            // a successful abort keeps the AlreadyDeactivated result
                        }
                        else
                        {
                            overallResult = serviceRes0.getOverallResult();
                        }
                        // The channel 0 response is the only place that ends the flow before the
                        // countdown expires.
                        break;
                    }

                    else if (tcpComm.getCommunicationStatus() == TCPCommunicationStatus.Error)
                    {
                        // An Error status is only logged. The loop keeps waiting until the
                        // countdown or a channel 0 response ends it.
                        mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);

                    }
                    else
                    {
                        mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut).toString()), true, 0);
            }


            // Zero is reached only when the countdown ran out without a channel 0 response, so
            // that case is reported as FlowTimedOut.
            if (lTimeOut == 0)
            {
                mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended (v9) - Flow has timed out", true, 2);
                overallResult = "FlowTimedOut";
            }
        }
        // The channels are closed on every path after they were opened, including a failed send
        // and a timeout.
        closeCommunicationChannel(tcpComm);

        mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended (v9) - Result = " + overallResult, true, 2);

        // WorkstationID is inserted into the XML as given, without escaping.
        return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + WorkstationID + "\" RequestID=\"" + new Integer(ReqID).toString() + "\" RequestType=\"StartMenu\" OverallResult=\"" + overallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n");


    }

	private ServiceResponse StartDeactivationFlowV10(String sWorkstationID, String sLanguageCode, String sPrinterStatus) throws
	IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		DeviceRequest deviceRequest = null;
		// Holds one of three outcomes: "Error" if nothing is received, "FlowTimedOut", or the
		// terminal's OverallResult.
		String sServiceResponseOverallResult = "Error";		// Error / FlowTimedOut / OverallResult of the ServiceResponse
		ByteArray baCommunication = null;
		// A fresh connection is made per flow. It is closed at the end whenever setup succeeded,
		// on both the timeout and the response path.
		TCPCommunication TCPComm = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		// Taken before connecting, so every response built below carries this ID.
		int nRequestID = GetNextRequestID();

		try
		{
			// If the channels cannot be set up, nothing is sent. A StartMenu response with
			// OverallResult ConnectionError is built locally instead.
			TCPComm.InitializeChannels();
		}
		catch (Exception e)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + "ConnectionError",true, 2);

			// The same request ID that would have gone out is used here, so the caller can still
			// match this reply.
			ServiceResponse serviceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
					+ "<ServiceResponse WorkstationID=\"" + sWorkstationID + "\" RequestID=\"" + nRequestID + "\" " +
					"RequestType=\"StartMenu\" " + "OverallResult=\"ConnectionError\" " +
					"xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
			return serviceResponse;
		}

		// The request type is StartMenu. The literal "0" and "Extern" are passed through
		// unchanged.
		ServiceRequest serviceRequest = new ServiceRequest(sWorkstationID, new Integer(nRequestID).toString(),
				"StartMenu", sLanguageCode, "0", sPrinterStatus, "Extern");

		boolean bResult = TCPComm.SendDataToChannel0(new ByteArray(serviceRequest.getXMLData()).getValue());
		if (bResult)
		{
			int nTimeOut = mTimeOutGetMenu;
			// Shared across the whole flow, so the scripted menu answers follow the order in which
			// GetMenu requests arrive, not which menu is shown.
			int nStep = 0; // number of GetMenu requests answered so far

			// Pre-decrement means the first wait allows mTimeOutGetMenu - 1 passes, 4 with the
			// default of 5. The loop ends with nTimeOut at exactly 0 only when the countdown runs
			// out. A break leaves it above 0.
			while (--nTimeOut > 0)
			{
				// Empty data does not reset the countdown. It only costs one pass of the loop.
				baCommunication = new ByteArray(TCPComm.WaitDataFromChannels());
				if (baCommunication.getLength() > 0)
				{
					// Any received data restarts the countdown with the longer mTimeOut, 60 by
					// default. The short startup limit therefore applies only until the terminal
					// first answers.
					nTimeOut = mTimeOut;

					// The status is read after each receive and decides how the data just received
					// is treated. Only two states act on the data: Channel1RequestReceived and
					// Channel0ResponseReceived.
					if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);

						// Channel 1 carries device requests from the terminal. Every branch below
						// answers on the same channel before the loop waits again.
						deviceRequest = new DeviceRequest(baCommunication.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = "+ deviceRequest.getRequestID(), true, 0);

						if (deviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							// The handler gets the raw XML text and the parsed request. Its
							// getSuccess() result after firing picks a Success or Failure
							// response.
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(fmEventArgs);
							DeviceResponse deviceResponse;

							String sDeviceResponseInputString = null;
							String sDeviceResponseInputNumeric = null;
							String sDeviceResponseInputBoolean = null;


							if (deviceRequest.getCommand().equals("GetMenu"))
							{
								// The first two GetMenu requests get "2" and the next two get "1".
								// From the fifth on, no branch matches and the numeric input stays
								// null.
								if (nStep == 0 || nStep == 1)
								{
									sDeviceResponseInputNumeric = "2";
									nStep++;
								}
								else if (nStep == 2 || nStep == 3)
								{
									sDeviceResponseInputNumeric = "1";
									nStep++;
								}
							}
							else if (deviceRequest.getCommand().equals("GetChar"))
							{
								// Challenge answer: hex SHA-256 of merchant password + unpredictable number
							    String sClearChallenge = mMerchantPassword + deviceRequest.getUnpredictableNumber();

						        MessageDigest digest = MessageDigest.getInstance("SHA-256");
						        // Hashing UTF-8 bytes makes the result independent of the
						        // platform's default charset.
						        byte[] baHash = digest.digest(sClearChallenge.getBytes("UTF-8"));
						        StringBuffer hexString = new StringBuffer();
						        for (int i=0; i<baHash.length; i++) {
						            hexString.append(String.format("%02x", baHash[i]));
						        }
								sDeviceResponseInputString = hexString.toString();
							}
							else if (deviceRequest.getCommand().equals("GetConfirmation"))
								sDeviceResponseInputBoolean = (new Boolean(fmEventArgs.getDeviceResponseInBoolean())).toString();

							// Success and Failure differ only in the three result strings. Any
							// input values set above are sent in both cases.
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", deviceRequest.getInDeviceTarget(), "Success", sDeviceResponseInputNumeric, sDeviceResponseInputString, sDeviceResponseInputBoolean);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", deviceRequest.getInDeviceTarget(), "Failure", sDeviceResponseInputNumeric, sDeviceResponseInputString, sDeviceResponseInputBoolean);

							// bResult is overwritten here but not checked. The loop continues
							// waiting either way.
							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());

						}
						else if (deviceRequest.getOutDeviceTarget().equals("CustomerDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCustomerDisplay(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							// Display, printer, journal and unknown targets answer with output
							// results only. Input target, results and values are null.
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("Printer"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							firePrinter(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("JournalPrinter"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireJournalPrinter(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("E-Journal"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireEJournal(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else if (deviceRequest.getOutDeviceTarget().equals("DeliveryBox"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireDeliveryBox(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
						else
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							FlowManagerEventArgs fmEventArgs = new FlowManagerEventArgs(this, baCommunication.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireUnknown(fmEventArgs);

							// Send DeviceResponse on channel 1
							DeviceResponse deviceResponse;
							if (fmEventArgs.getSuccess())
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							else
								deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);

							bResult = TCPComm.SendDataToChannel1(new ByteArray(deviceResponse.getXMLData()).getValue());
						}
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						// Only the OverallResult of the terminal's reply is kept. The response
						// returned below is rebuilt from the local workstation and request IDs.
						ServiceResponse serviceResponse = new ServiceResponse(baCommunication.getText());
						sServiceResponseOverallResult = serviceResponse.getOverallResult();
						break;
					}
					else if (TCPComm.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(nTimeOut).toString()), true, 0);
			}

			// Only the countdown running out leaves nTimeOut at 0. A break on
			// Channel0ResponseReceived leaves it positive and keeps the terminal's OverallResult.
			if (nTimeOut == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Flow has timed out", true, 2);
				sServiceResponseOverallResult = "FlowTimedOut";
			}
		}
		else sServiceResponseOverallResult = "Error";

		// Runs on every path after the channels were set up: normal end, timeout and send failure.
		closeCommunicationChannel(TCPComm);

		mEP.WriteEvent(EventPad.EventType.Info, "Deactivation ended - Result = " + sServiceResponseOverallResult,true, 2);
		// The XML is built by concatenation, so sWorkstationID goes into the attribute exactly as
		// given.
		ServiceResponse serviceResponse = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
				"<ServiceResponse WorkstationID=\"" + sWorkstationID + "\" RequestID=\"" + nRequestID + "\" " +
				"RequestType=\"StartMenu\" " + "OverallResult=\"" + sServiceResponseOverallResult + "\" " +
				"xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
		return serviceResponse;
	}

	public final ServiceResponse StartTransmissionFlow(String sWorkstationID, LanguageCode nLanguageCode, PrinterStatus nPrinterStatus) throws NoSuchAlgorithmException, IOException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// The enum overload converts both arguments with toString() and delegates to the String
		// overload.
		return this.StartTransmissionFlow(sWorkstationID, nLanguageCode.toString(), nPrinterStatus.toString());
	}

	/**
	 * Runs one transmission flow: a service pre-check first, then a StartMenu request on channel
	 * 0, then device requests on channel 1 are answered until channel 0 returns the final response
	 * or the loop counter runs out.
	 */
	public final ServiceResponse StartTransmissionFlow(String WorkstationID, String LanguageCode, String PrinterStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
		String sOverallResult = "Error";
		ServiceResponse oTempResp;
		int RequestID;

		oTempResp =  StartServiceFlow(WorkstationID, ServiceRequestType.TransmitTrx.toString(), LanguageCode , "0", PrinterStatus, "Extern");
		// Only a ValidationError from the pre-check lets the flow go on. Any other result is
		// handed back to the caller unchanged and no connection is opened.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(oTempResp.getOverallResult())) {
			return oTempResp;
		}

		TCPCommunication tcp = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);

		// The ID is taken before connecting, so the ConnectionError response and the final
		// response both carry the same RequestID.
		RequestID = GetNextRequestID();
		this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission started", true, 2);

		try {
			tcp.InitializeChannels();
		}
		catch (java.lang.Exception ex) {
			this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = ConnectionError", true, 2);

			// If the channels cannot be opened, a ConnectionError response is built by hand and
			// returned at once. No channel is closed on this path.
			oTempResp = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
					+ "<ServiceResponse WorkstationID=\"" + WorkstationID
					+ "\" RequestID=\"" + RequestID
					+ "\" RequestType=\"StartMenu"
					+ "\" OverallResult=\"ConnectionError"
					+ "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"
					+ "</ServiceResponse>\r\n");

			return oTempResp;
		}

		// The request is sent as "StartMenu", with the same WorkstationID, language and printer
		// status as the pre-check.
		ServiceRequest oServReq = new ServiceRequest(WorkstationID, new Integer(RequestID).toString(), "StartMenu", LanguageCode,"0", PrinterStatus, "Extern");
		if(tcp.SendDataToChannel0(new ByteArray(oServReq.getXMLData()).getValue()))
		{
			int localTimeOut = mTimeOutGetMenu;
			int iRequestCategory = 0;
			// The pre-decrement allows mTimeOutGetMenu - 1 waits before the first data arrives.
			// With 5, that is at most 4 empty waits. Once any data arrives, the counter is raised
			// to mTimeOut (60), so the short limit only applies until the terminal first answers.
			while (--localTimeOut > 0) {
				byte[] baData = tcp.WaitDataFromChannels();
				ByteArray oBuffer = new ByteArray(baData);
				if (oBuffer.getLength() > 0) {
					// Every non-empty buffer restarts the count, so only a run of empty waits can
					// end the flow by timeout.
					localTimeOut = this.mTimeOut;
					if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						DeviceRequest oDevReq = new DeviceRequest(oBuffer.getText());
						FlowManagerEventArgs oFlowManagereventargs;
						this.mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + oDevReq.getRequestID(), true, 0);
						if (oDevReq.getOutDeviceTarget().equals("CashierDisplay")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireCashierDisplay(oFlowManagereventargs);
							String sOutDeviceResponseOutText = null;
							String sOutDeviceResponseInText = null;
							String sOutDeviceResponseInBoolean = null;
							// This counter lives outside the loop, so it counts GetMenu requests
							// across the whole flow, not per menu.
							if (oDevReq.getCommand().equals("GetMenu")) {
								// the first three GetMenu requests are answered with "2", the fourth with "1", later ones with nothing
								if (iRequestCategory == 0 || iRequestCategory == 1) {
									iRequestCategory++;
									sOutDeviceResponseOutText = "2";

								}else if (iRequestCategory == 2) {
									iRequestCategory++;
									sOutDeviceResponseOutText = "2";

								}else if (iRequestCategory == 3) {
									iRequestCategory++;
									sOutDeviceResponseOutText = "1";

								}
							}
							else if (oDevReq.getCommand().equals("GetChar")) {
								//!!! merchant pwd hardcoded (SHA-256)
								String sMerchantPassword;
								// The value hashed is the password text followed directly by the
								// unpredictable number from the request, with no separator. A new
								// number per request gives a new digest each time.
								sMerchantPassword = this.mMerchantPassword + oDevReq.getUnpredictableNumber();
								MessageDigest sha256;
								sha256 = MessageDigest.getInstance("SHA-256");
								// The bytes are encoded as UTF-8 before hashing, so the digest is
								// stable across platform default charsets.
								sha256.update(sMerchantPassword.getBytes("UTF-8"));
								byte[] digest = sha256.digest();
								StringBuffer hexString = new StringBuffer();
								// "%02x" writes each byte as two lower-case hex digits, unsigned
								// and zero-padded. For example, 0x0a gives "0a" and -1 gives "ff",
								// so a SHA-256 digest always becomes 64 characters.
								for (int i = 0; i < digest.length; i++) hexString.append(String.format("%02x", digest[i]));
								sOutDeviceResponseInText = hexString.toString();
							}
							else if(oDevReq.getCommand().equals("GetConfirmation")) {
								// This is read after fireCashierDisplay returns, so it reflects
								// whatever the listener stored in the event args.
								sOutDeviceResponseInBoolean = new Boolean(oFlowManagereventargs.getDeviceResponseInBoolean()).toString();
							}
							// For CashierDisplay, the input target and all three input values are
							// passed through. Values that were never set for the command stay
							// null.
							DeviceResponse oDevResp = null;
							// Success is taken from the event args after the listener has run. The
							// args are built with false, so the reply is "Failure" unless a
							// listener changes it.
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success", 
										oDevReq.getInDeviceTarget(),
										"Success",
										sOutDeviceResponseOutText,
										sOutDeviceResponseInText,
										sOutDeviceResponseInBoolean
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure", 
										oDevReq.getInDeviceTarget(),
										"Failure",
										sOutDeviceResponseOutText,
										sOutDeviceResponseInText,
										sOutDeviceResponseInBoolean
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("CustomerDisplay")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireCustomerDisplay(oFlowManagereventargs);

							// The output-only targets below reply with no input device and no
							// values, only the overall and output results.
							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("Printer")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.firePrinter(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("JournalPrinter")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireJournalPrinter(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("E-Journal")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireEJournal(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else if (oDevReq.getOutDeviceTarget().equals("DeliveryBox")) {
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);
							this.fireDeliveryBox(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
						else {
							// An unrecognised target is still answered, so the terminal always
							// gets a reply on channel 1 for each request.
							this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							oFlowManagereventargs = new FlowManagerEventArgs(this, oBuffer.getText(), null, null, oDevReq, false, DeviceResponseInputType.None, 0, "", false);

							this.fireUnknown(oFlowManagereventargs);

							DeviceResponse oDevResp = null;
							if (oFlowManagereventargs.getSuccess() == true) {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Success",
										oDevReq.getOutDeviceTarget(), 
										"Success",
										null,
										null,
										null,
										null,
										null
										);

							}
							else {
								oDevResp = new DeviceResponse(oDevReq.getWorkstationID(),
										oDevReq.getRequestID(), 
										oDevReq.getRequestType(), 
										"Failure",
										oDevReq.getOutDeviceTarget(), 
										"Failure",
										null,
										null,
										null,
										null,
										null
										);
							}
							tcp.SendDataToChannel1(new ByteArray(oDevResp.getXMLData()).getValue());
						}
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						// The overall result of the flow is whatever the terminal's channel 0
						// response reports.
						sOverallResult = new ServiceResponse(oBuffer.getText()).getOverallResult();

						// This leaves the loop with the counter still above zero, so the timeout
						// check below does not overwrite the result.
						break; // break out of parent While loop
					}
					else if (tcp.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else {
						this.mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				this.mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(localTimeOut).toString(), true, 0);
			}
			// The counter reaches exactly 0 only when the loop ran out of waits, which tells a
			// timeout apart from a break.
			if (localTimeOut == 0) {
				this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Flow has timed out", true, 2);
				sOverallResult = "FlowTimedOut";
			}
		}
		else {
			// If the StartMenu request could not be sent, the loop is skipped and the result is
			// "Error".
			sOverallResult = "Error";
		}
		// The channels are closed on every path that got past InitializeChannels, including a
		// timeout and a failed send.
		closeCommunicationChannel(tcp);
		this.mEP.WriteEvent(EventPad.EventType.Info, "Transmission ended - Result = " + sOverallResult, true, 2);
		
		// The caller gets a minimal response that holds only the IDs, the request type and the
		// result. The terminal's own response body is not passed on.
		oTempResp = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + WorkstationID
				+ "\" RequestID=\"" + RequestID
				+ "\" RequestType=\"StartMenu"
				+ "\" OverallResult=\"" + sOverallResult
				+ "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n"
				+ "</ServiceResponse>\r\n");

		return oTempResp;
	}



	public final ServiceResponse StartFinalBalanceFlow(String WorkstationID, LanguageCode oLanguageCode, PrinterStatus oPrinterStatus) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException {
		// Converts the enum arguments to their string form and delegates to the overload that
		// takes strings.
		return this.StartFinalBalanceFlow(WorkstationID, oLanguageCode.toString(), oPrinterStatus.toString());
	}

    // Final balance flow: starts the transaction, checks the terminal status, and answers
    // device requests from the terminal until the flow ends or times out.
    public final ServiceResponse StartFinalBalanceFlow(String strWorkstationID, String strEJournalSection, String strLanguageCode) throws IOException, InterruptedException, NoSuchAlgorithmException, SAXException, ParserConfigurationException, TransformerException 
    {
      ServiceResponse objServiceResponse;
      boolean blnResponse;
      
      objServiceResponse = StartServiceFlow(strWorkstationID, ServiceRequestType.TransmitTrx.toString(), strEJournalSection, "0", strLanguageCode, "Extern");
      // Only a ValidationError from TransmitTrx moves on to the status check; any other result,
      // including Success, is handed straight back to the caller.
      if (!ServiceResponseOverallResult.ValidationError.toString().equals(objServiceResponse.getOverallResult())) {
			return objServiceResponse;
      }
      // A Success here picks the branch on terminal status, a ValidationError falls back to the v9
      // menu flow, and any other result is returned unchanged.
      objServiceResponse = StartGetStatusFlow(strWorkstationID, strEJournalSection, strLanguageCode);
      if (ServiceResponseOverallResult.Success.toString().equals(objServiceResponse.getOverallResult())) {
			blnResponse = true;
      } else if (ServiceResponseOverallResult.ValidationError.toString().equals(objServiceResponse.getOverallResult())) {
			blnResponse = false;
      }
      else {
			return objServiceResponse;
      }
      
	  // From here on, the outcome is built from the terminal status and sub-status pair. Only the
	  // exact pairs Idle/Ok, Loggedout/Deactivated and Inoperable/DayClosed are recognised.
	  if (blnResponse) {
		  mEP.WriteEvent(EventPad.EventType.Info, "Final balance started", true, 2);
		  // the result depends on the current terminal status
		  if (objServiceResponse.getTerminalStatus().equals("Idle") && objServiceResponse.getTerminalSubStatus().equals("Ok")) {
			  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "Activated", true, 2);
			  // The Idle/Ok pair is reported as Activated without running any balance flow.
			  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"</ServiceResponse>\r\n");
		  }
		  // A deactivated terminal runs the v10 final balance first and then reads the status
		  // again, so the reported result reflects the state after the balance.
		  if (objServiceResponse.getTerminalStatus().equals("Loggedout") && objServiceResponse.getTerminalSubStatus().equals("Deactivated")) {
			  ServiceResponse objFinalBalanceResponse = StartFinalBalanceFlowV10(strWorkstationID, strEJournalSection, strLanguageCode);
			  if (ServiceResponseOverallResult.Success.toString().equals(objFinalBalanceResponse.getOverallResult())) {
				  objFinalBalanceResponse = StartGetStatusFlow(strWorkstationID, strEJournalSection, strLanguageCode);
				  if (ServiceResponseOverallResult.Success.toString().equals(objFinalBalanceResponse.getOverallResult())) {
					  if (objFinalBalanceResponse.getTerminalStatus().equals("Idle") && objFinalBalanceResponse.getTerminalSubStatus().equals("Ok")) {
						  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "Activated", true, 2);
						  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
									"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Activated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
									"</ServiceResponse>\r\n");
					  }
					  if (objFinalBalanceResponse.getTerminalStatus().equals("Loggedout") && objFinalBalanceResponse.getTerminalSubStatus().equals("Deactivated")) {
						  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "Deactivated", true, 2);
						  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
									"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"Deactivated\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
									"</ServiceResponse>\r\n");
					  }
					  // In this branch the status response itself is returned, while the same pair
					  // at the top level produces a built DayClosed response.
					  if (objFinalBalanceResponse.getTerminalStatus().equals("Inoperable") && objFinalBalanceResponse.getTerminalSubStatus().equals("DayClosed")) {
						  return objFinalBalanceResponse;
					  }
					  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "UnknownStatus", true, 2);
					  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
								"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
								"</ServiceResponse>\r\n");
				  }
			  }
			  // This is reached when either the v10 flow or the second status request did not
			  // return Success, and that response is passed back as it is.
			  return objFinalBalanceResponse;
		  }
		  if (objServiceResponse.getTerminalStatus().equals("Inoperable") && objServiceResponse.getTerminalSubStatus().equals("DayClosed")) {
			  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "DayClosed", true, 2);
			  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"DayClosed\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"</ServiceResponse>\r\n");
		  }
		  // Any other status pair is reported as UnknownStatus instead of an error.
		  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "UnknownStatus", true, 2);
		  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
					"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + GetCurrentRequestID() + "\" RequestType=\"StartMenu\" OverallResult=\"UnknownStatus\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
					"</ServiceResponse>\r\n");
      } else {
    	  // The v9 flow opens its own channels and sends a StartMenu request instead of using the
    	  // status path.
    	  objServiceResponse = StartFinalBalanceFlowV09(strWorkstationID, strEJournalSection, strLanguageCode);
      }
      return objServiceResponse;
    }
    
    private final ServiceResponse StartFinalBalanceFlowV09(String strWorkstationID, String strEJournalSection, String strLanguageCode) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException 
    { 
      // This stays "Error" unless a channel 0 response supplies the overall result or the loop
      // times out. That includes the case where the request could not be sent.
      String strOverallResult = "Error";

    	ServiceRequest objServiceRequest;

    	TCPCommunication objOPIProtocol = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);

		  // The request ID is taken before connecting, so the ConnectionError response carries the
		  // same ID that the StartMenu request would have used.
		  int intRequestID = GetNextRequestID();      

		  mEP.WriteEvent(EventPad.EventType.Info, "Final balance started (v9)", true, 2);

      try {
			  objOPIProtocol.InitializeChannels();
      } 
		  catch (Exception objException) {
			  mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = " + "ConnectionError", true, 2);
			  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
						"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + intRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
						"</ServiceResponse>\r\n");
		  }
		  // The request ID is sent as its decimal string, which matches the RequestID written into
		  // the final response.
		  objServiceRequest = new ServiceRequest(strWorkstationID, (new Integer(intRequestID)).toString(), "StartMenu", strEJournalSection, "0", strLanguageCode, "Extern");
      if (objOPIProtocol.SendDataToChannel0(new ByteArray(objServiceRequest.getXMLData()).getValue())) 
      {
		    int lTimeOut = mTimeOutGetMenu;
		    int intGetMenuCount = 0;
		    // The counter is decremented before the test, so mTimeOutGetMenu = 5 allows at most 4
		    // empty waits before the first data arrives. After any data it is reset to mTimeOut,
		    // which allows 59 further empty waits. A value of 1 would skip the loop entirely and
		    // report FlowTimedOut.
		    while (--lTimeOut > 0) 
        {
            ByteArray objByteArrayData = new ByteArray(objOPIProtocol.WaitDataFromChannels());
            if (objByteArrayData.getLength() > 0) 
			    {
                // Any non-empty read resets the counter to mTimeOut, so the flow times out only
                // after that many consecutive empty waits, not after a total time.
                lTimeOut = mTimeOut;  // naštartuj mTimeOut relácií
				
                // Only Channel0ResponseReceived and Channel1RequestReceived act on the data. The
                // other statuses are logged and the loop keeps waiting.
                if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
      				    mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);

				        } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                    mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);

                } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
      					  mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
      				
                } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
      					  mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
      					  // The overall result is copied from the terminal's service response text
      					  // as it is, and later becomes the OverallResult of the returned
      					  // response.
      					  strOverallResult = (new ServiceResponse(objByteArrayData.getText())).getOverallResult();
      				    // The break leaves lTimeOut at mTimeOut, never 0, so the timeout check
      				    // below does not overwrite the result taken from the terminal's response.
      				    break;  // final balance flow bol skončil 
      				
                } else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
      					  mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
				
					  // objByteArrayData deserialize do DeviceRequest
                    DeviceRequest objDeviceRequest = new DeviceRequest(objByteArrayData.getText());
                    mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + objDeviceRequest.getRequestID(), true, 0);				
                    
                    // Targets are matched by exact, case-sensitive string comparison. A request
                    // whose target matches none of the branches goes to the Unknown branch.
                    if (objDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) 
                    {
                        mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

                        // Each handler gets fresh event args that carry the raw text and the
                        // parsed request. The reply is built from the args after the fire call has
                        // returned.
                        FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                        fireCashierDisplay(objFlowManagerEventArgs);
                              
					      // Every CashierDisplay request is answered on channel 1 after the
					      // listener runs. This reply includes the input device target, which the
					      // other targets send as null.
					      DeviceResponse objDeviceResponse;												
                        String strDataChar = null;
                        String strDataMask = null;
                        String strDataConfirmation = null;
                        if (objDeviceRequest.getCommand().equals("GetMenu")) 
                        {
                           // The menu answers follow the order of GetMenu requests. The first
                           // three get "2" and the fourth gets "3". From the fifth on, strDataChar
                           // stays null and the response carries no character. The count is kept
                           // per call of this method.
                           if( intGetMenuCount == 0 || intGetMenuCount == 1) {
                              strDataChar = "2";
                              intGetMenuCount++;
                           }
                           else if (intGetMenuCount == 2) { 
                              strDataChar = "2";
                              intGetMenuCount++;
                           }
                           else if (intGetMenuCount == 3) {
                              strDataChar = "3";
                              intGetMenuCount++;
                           }

					      } else if (objDeviceRequest.getCommand().equals("GetChar")) {
						                // SHA-256 of the merchant password and the terminal's unpredictable number, as hex
						                String strInput = mMerchantPassword + objDeviceRequest.getUnpredictableNumber();
					                  MessageDigest objMessageDigest = MessageDigest.getInstance("SHA-256");
						                objMessageDigest.update(strInput.getBytes("UTF-8"));
						                byte[] objMessageDigestData = objMessageDigest.digest();
						                StringBuffer objMessageDigestDataHex = new StringBuffer();
						                for (int i = 0; i < objMessageDigestData.length; i++) {
							                  objMessageDigestDataHex.append(String.format("%02x", objMessageDigestData[i]));
						                }
						                strDataMask = objMessageDigestDataHex.toString();
					      } else if (objDeviceRequest.getCommand().equals("GetConfirmation")) {
                           // The confirmation is read from the event args after fireCashierDisplay
                           // has returned, so it reflects whatever the listener set on them.
                           strDataConfirmation = (new Boolean(objFlowManagerEventArgs.getDeviceResponseInBoolean())).toString(); 
					      }
						        // The Success or Failure values come from the listener's result on
						        // the event args. The char, mask and confirmation fields are sent
						        // in either case, and fields not set for this command remain null.
						        if (objFlowManagerEventArgs.getSuccess()) {
							        objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(),	objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(),
							        "Success", objDeviceRequest.getOutDeviceTarget(), "Success", objDeviceRequest.getInDeviceTarget(), "Success", strDataChar, strDataMask, strDataConfirmation);
                        }
						        else {
						          objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
							        .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", objDeviceRequest.getInDeviceTarget(), "Failure", strDataChar, strDataMask, strDataConfirmation);
                        }
						        // posli response TCP paketom
                    objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
				            
					  } 
            else if (objDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                      mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

                      FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                      fireCustomerDisplay(objFlowManagerEventArgs);
                           
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(),	objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(),
								  "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							  }
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
								// posli response TCP paketom
                      objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
				            
					  }
            else if (objDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                   mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

                   FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                   firePrinter(objFlowManagerEventArgs);
                                                           
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
										.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							  }
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
								// posli response TCP paketom
                      objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  }  
            else if (objDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
						     mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

                 FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                 fireJournalPrinter(objFlowManagerEventArgs);
                                                           
					       DeviceResponse objDeviceResponse;												
							   if (objFlowManagerEventArgs.getSuccess()) {
							   objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Success", 
								 objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}
							else {
							  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", 
								objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							// posli response TCP paketom
                   objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					   }  
             else if (objDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                  mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);

                  FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                  fireEJournal(objFlowManagerEventArgs);
                                                           
					        DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
					 				  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
								  	.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else {
                    objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest.getRequestID(), objDeviceRequest.getRequestType(), "Failure", 
									objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
								}
								// posli response TCP paketom
                    objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  }  
            else if (objDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                    mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

                    FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                    fireDeliveryBox(objFlowManagerEventArgs);
                                                          
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
									objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
										.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
                 }
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
							  // posli response TCP paketom
                  objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  } 
            else {
                mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

                FlowManagerEventArgs objFlowManagerEventArgs = new FlowManagerEventArgs(this, objByteArrayData.getText(), null, null, objDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                fireUnknown(objFlowManagerEventArgs);
                                                          
					      DeviceResponse objDeviceResponse;												
								if (objFlowManagerEventArgs.getSuccess()) {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									.getRequestID(), objDeviceRequest.getRequestType(), "Success", objDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
								}
								else {
								  objDeviceResponse = new DeviceResponse(objDeviceRequest.getWorkstationID(), objDeviceRequest
									  .getRequestID(), objDeviceRequest.getRequestType(), "Failure", objDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							  }
							  // posli response TCP paketom
                objOPIProtocol.SendDataToChannel1(new ByteArray(objDeviceResponse.getXMLData()).getValue()); 
					  }  
				    }  					  
            else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);

            } 
            else if (objOPIProtocol.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
                mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
				    
            }
            else {
                mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
				    }
			    }
				  // This is logged on every pass of the loop, including the empty waits, so the
				  // log shows the countdown.
				  mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " +(new Integer(lTimeOut)).toString(), true, 0);
		    }
				// Zero is reached only when the loop runs out of waits. Leaving through the break
				// keeps it positive.
				if (lTimeOut == 0) {
					mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Flow has timed out", true, 2);
          strOverallResult = "FlowTimedOut";
        }
      }
			else {
        strOverallResult = "Error";
      }
			// final balance flow bol skončil
			closeCommunicationChannel(objOPIProtocol);
			mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended (v9) - Result = " + strOverallResult, true, 2);
		  return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
				"<ServiceResponse WorkstationID=\"" + strWorkstationID + "\" RequestID=\"" + intRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + strOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + 
				"</ServiceResponse>\r\n");
	  }

	/**
	 * RestartTerminalFlow handler: Start the Restart Terminal flow
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InterruptedException 
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws TransformerException 
	 */
	public final ServiceResponse StartRestartTerminalFlow(
			String aWorkStationID, LanguageCode aTerminalLanguageISO639, PrinterStatus aTicketingHandlerStatus)
			throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Converts the enums to their string form and delegates to the String-based overload.
		return StartRestartTerminalFlow(aWorkStationID, aTerminalLanguageISO639.toString(), aTicketingHandlerStatus.toString());
	}

	/**
	 * Runs a StartMenu service request and answers the terminal's device requests until the
	 * channel 0 ServiceResponse arrives. The OverallResult is "ConnectionError" if the channels
	 * cannot be opened, "Error" if the request cannot be sent, and "FlowTimedOut" if the countdown
	 * runs out. Otherwise it is the value carried by the terminal's ServiceResponse.
	 */
	private final ServiceResponse StartFinalBalanceFlowV10(String aWorkstationID, String aOperatorID, String aMerchantID)
			throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Start "OPIFlow"
		TCPCommunication lOPITCP = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, this.mEP);

		// Get next RequestID
		int lRequestID = this.GetNextRequestID();
		// The RequestID is taken before connecting, so the ConnectionError response still carries
		// a RequestID.
		try
		{
			lOPITCP.InitializeChannels();
		}
		catch(Exception e)
		{
			this.mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + "ConnectionError", true, 2);
			// On connection failure the response is built directly, and none of the request or
			// loop steps run.
			return new ServiceResponse(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
					"<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + "ConnectionError" + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
					"</ServiceResponse>\r\n");
		}
		
		// Create ServiceRequest
		ServiceRequest lServiceRequest =
				new ServiceRequest(aWorkstationID, new Integer(lRequestID).toString(), "StartMenu", 
						aOperatorID, "0", 
						aMerchantID, "Extern");
		
		// If data sent to server then perform first low level flow part
		boolean lTransmitOK = lOPITCP.SendDataToChannel0((new ByteArray(lServiceRequest.getXMLData())).getValue());

		// Service response not yet received
		String lOverallResult = "Error";
		// The exchange loop runs only if channel 0 accepted the request. Otherwise the result
		// stays "Error".
		if(lTransmitOK == true)
		{
			int lTimeOut;
			ByteArray receiveData;
			DeviceRequest lDeviceRequest;
			DeviceResponse lDeviceResponse;
			int iPrintingCnt;

			// The loop starts with the shorter first-request budget. It switches to mTimeOut once
			// any data arrives.
			lTimeOut = mTimeOutGetMenu;
			iPrintingCnt = 0;

			// Pre-decrement: the loop leaves by this condition only when lTimeOut reaches 0.
			// Leaving by break keeps a positive value, and the timeout check below relies on that
			// difference.
			while (--lTimeOut > 0)
			{
				// Wait for response received on channel 0 (ServiceResponse), channel 1 (DeviceRequest)
				receiveData = new ByteArray(lOPITCP.WaitDataFromChannels());

				// Only handle received data
				if (receiveData.getLength() > 0)
				{
					// Any received data restarts the countdown, whatever its channel or status.
					lTimeOut = mTimeOut;

					// Depending on the status of the TCP communication
					// Send appropriate response to FlowManager events
					if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					// When device request received on channel 1 then treat it
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived)
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						
						// Parse Device Request
						lDeviceRequest = new DeviceRequest(receiveData.getText());

						// Debugging
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + lDeviceRequest.getRequestID(), true, 0);

						// OutDeviceTarget = "CashierDisplay" : display on cashier display
						if (lDeviceRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireCashierDisplay(lFireObject);

							// Get out value depending on device request command
							String lOutMenu = null;
							// Only the out value matching the request's command is set. The other
							// two stay null in the DeviceResponse.
							String lOutString = null;
							String lOutBool = null;
							
							// The GetMenu answer depends on how many GetMenu requests this flow
							// has already seen. The 1st and 2nd get "2", the 3rd gets "1", and the
							// 4th gets "2". From the 5th on, lOutMenu stays null.
							if (lDeviceRequest.getCommand().equals("GetMenu") == true)
							{
								// 1st, 2nd request
								if (iPrintingCnt == 0 || iPrintingCnt == 1)
								{
									lOutMenu = "2";
									iPrintingCnt++;
								}
								// 3rd request
								else if (iPrintingCnt == 2)
								{
									lOutMenu = "1";
									iPrintingCnt++;
								}
								// 4th request
								else if (iPrintingCnt == 3)
								{
									lOutMenu = "2";
									iPrintingCnt++;
								}
							}
							else if (lDeviceRequest.getCommand().equals("GetChar") == true)
							{
								// Create string and hash
								String lStringAndHash = mMerchantPassword + lDeviceRequest.getUnpredictableNumber();

								// Create a SHA-256 hash object
								MessageDigest digest = MessageDigest.getInstance("SHA-256");
								// The password is concatenated with the terminal's unpredictable
								// number and hashed as UTF-8 bytes. A fresh number gives a
								// different digest each time.
								digest.update(lStringAndHash.getBytes("UTF-8"));
								byte[] bytes = digest.digest();

								StringBuffer sb = new StringBuffer();
								for( int i=0; i< bytes.length ;i++ )
								{
									// Each of the 32 digest bytes becomes two lowercase hex
									// digits; for example, byte 0x0a becomes "0a". The result is
									// always 64 characters long.
									sb.append(String.format("%02x", bytes[i]));
								}
								lOutString = sb.toString();
							}
							else if (lDeviceRequest.getCommand().equals("GetConfirmation") == true)
							{
								// Read after fireCashierDisplay has run, so it reflects whatever
								// the handler stored in the event args.
								lOutBool = (new Boolean (lFireObject.getDeviceResponseInBoolean())).toString();
							}

							// Create device response
							if (lFireObject.getSuccess())
							{
								// Success or failure comes only from the handler's getSuccess().
								// The same out values are sent in both cases.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(), 
										lDeviceRequest.getRequestType(), 
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										lDeviceRequest.getInDeviceTarget(),
										"Success",
										lOutMenu,
										lOutString,
										lOutBool);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										lDeviceRequest.getInDeviceTarget(),
										"Failure",
										lOutMenu,
										lOutString,
										lOutBool);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						// OutDeviceTarget = "CustomerDisplay" : display on customer display
						else if (lDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireCustomerDisplay(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// Display-only targets return no input device, input result or out
								// values.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null, 
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						// OutDeviceTarget = "Printer" : print coupon
						else if (lDeviceRequest.getOutDeviceTarget().equals("Printer") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.firePrinter(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// As with the customer display, the printer answer carries only
								// the output result.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("JournalPrinter") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireJournalPrinter(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// The journal printer gets the same output-only answer as the
								// printer.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("E-Journal") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireEJournal(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// The E-Journal gets the same output-only answer.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else if (lDeviceRequest.getOutDeviceTarget().equals("DeliveryBox") == true)
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireDeliveryBox(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// The DeliveryBox gets the same output-only answer.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
						else
						{
							// Debug
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);

							// Create fire object
							FlowManagerEventArgs lFireObject = new FlowManagerEventArgs(this, receiveData.getText(), null, null, lDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							// Fire
							this.fireUnknown(lFireObject);

							// Create device response
							if (lFireObject.getSuccess() == true)
							{
								// Even an unrecognised target is answered, so the terminal is not
								// left waiting on channel 1.
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Success",
										lDeviceRequest.getOutDeviceTarget(),
										"Success",
										null,
										null,
										null,
										null,
										null);
							}
							else
							{
								lDeviceResponse = new DeviceResponse(
										lDeviceRequest.getWorkstationID(),
										lDeviceRequest.getRequestID(),
										lDeviceRequest.getRequestType(),
										"Failure",
										lDeviceRequest.getOutDeviceTarget(),
										"Failure",
										null,
										null,
										null,
										null,
										null);
							}
							// Generate response
							lOPITCP.SendDataToChannel1(new ByteArray(lDeviceResponse.getXMLData()).getValue());
						}
					}
					// Response sent on channel 1: only log it
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent)
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					// When service response received on channel 0 then parse it
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived)
					{
						// Only this status ends the loop early. All other statuses, including
						// Error, let the loop keep waiting.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						ServiceResponse lTempServiceResponse = new ServiceResponse(receiveData.getText());
						
						// The terminal's OverallResult replaces the default "Error" as the result
						// reported to the caller.
						lOverallResult = lTempServiceResponse.getOverallResult();
						break;
					}
					else if (lOPITCP.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error)
					{
						// A channel error is logged at level 2 but does not stop the flow. The
						// loop ends only on a ServiceResponse or a timeout.
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
						this.mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}

				// Debug
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + (new Integer(lTimeOut)).toString(), true, 0);
			}

			// True only when the countdown expired. A break after a ServiceResponse always leaves
			// lTimeOut positive.
			if (lTimeOut == 0)
			{
				// Debug
				mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Flow has timed out", true, 2);
				lOverallResult = "FlowTimedOut";
			}
		}
		else
		{
			lOverallResult = "Error";
		}

		// Close communication
		this.closeCommunicationChannel(lOPITCP);
		
		// The result is logged after the channels are closed, on every path except a connection
		// failure.
		this.mEP.WriteEvent(EventPad.EventType.Info, "Final balance ended - Result = " + lOverallResult, true, 2);

		// Return result
		ServiceResponse lServiceResponseReturned = new ServiceResponse(
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
		"<ServiceResponse WorkstationID=\"" + aWorkstationID + "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"" + lOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
		"</ServiceResponse>\r\n");

		// The caller gets a minimal ServiceResponse built from the local result, not the
		// terminal's full response.
		return lServiceResponseReturned;
	}

    public final ServiceResponse StartRestartTerminalFlow(String workstationID, String operatorID, String sessionID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        ServiceResponse SSIServiceResponse;
        ServiceRequest SSIServiceRequest;
        int iValue;
        String strServiceResult="Error";
        String strSSIServiceResponse;
        String strData;
        int iRequestId;
        boolean rc;
        int iMenuBlockIndex=0;
        SSIServiceResponse = StartServiceFlow(workstationID, ServiceRequestType.RestartTerminal.toString(), operatorID,"0",sessionID,"Extern");

        // StartServiceFlow is used here as a precheck. Any overall result other than
        // ValidationError is passed back to the caller unchanged, and only a ValidationError goes
        // on to the restart exchange below.
        if (!ServiceResponseOverallResult.ValidationError.toString().equals(SSIServiceResponse.getOverallResult()))
        {
            return SSIServiceResponse;
        }

        // A new connection is opened for each flow and closed again before the method returns,
        // except when the channels cannot be initialized.
        TCPCommunication TCPCommunication = new TCPCommunication(this.mIPAddress, this.mIPPort0b, this.mIPPort1b, this.mEP);
        // The request ID is taken before the connection is tried, so the ConnectionError response
        // and the final response both carry the same ID.
        iRequestId = this.GetNextRequestID();

        //
        // Restart Terminal started event:
        //
        this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal started",true,2); // Restart Terminal started

        //
        // Initialize channels:
        //
        try
        {
            TCPCommunication.InitializeChannels();
        }
        catch (Exception e)
        {
            //
            // Communication error event:
            //
            this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = "+"ConnectionError",true,2); // Communication error event

            strServiceResult = "ConnectionError";
            // The error response is built as a plain string, so the workstation ID is inserted as
            // it is, with no escaping. Its RequestType is StartMenu, matching the request sent on
            // Channel 0 and not RestartTerminal.
            strData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<ServiceResponse WorkstationID=\"" + workstationID + "\" " +
                    "RequestID=\"" + iRequestId + "\" " +
                    "RequestType=\"StartMenu\" " +
                    "OverallResult=\"" + strServiceResult + "\" " +
                    "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                    "</ServiceResponse>\r\n";

            SSIServiceResponse = new ServiceResponse(strData);
            // The method returns here without calling closeCommunicationChannel.
            return SSIServiceResponse;
        }

        //
        // Send request on Channel 0:
        //
        SSIServiceRequest = new ServiceRequest(workstationID, Integer.valueOf(iRequestId).toString(), "StartMenu", operatorID,"0",sessionID,"Extern");
        ByteArray startMenuRequestBytes = new ByteArray(SSIServiceRequest.getXMLData());

        rc = TCPCommunication.SendDataToChannel0(startMenuRequestBytes.getValue());


        // If sending on Channel 0 fails, the loop is skipped and the result is reported as
        // "Error". The channels are still closed below.
        if (rc == true) {
            ByteArray Data;

            //
            // Loop until the response on Channel 0 arrives or the flow times out, answering device requests on Channel 1:
            //
            iValue = this.mTimeOutGetMenu;
            // The predecrement means the body runs at most one time fewer than the counter value.
            // With mTimeOutGetMenu at 5 there are four waits before the first data arrives, and
            // after any data the count starts again from mTimeOut, giving 59 more waits.
            while (--iValue > 0) {
                Data = new ByteArray(TCPCommunication.WaitDataFromChannels());
                // An empty read counts against the timeout; only a read that returns data resets
                // the count.
                if (Data.getLength() > 0) {
                    //
                    // Reset timeout:
                    //
                    iValue = this.mTimeOut;

                    // Each pass branches on the communication state that TCPCommunication holds
                    // after the last wait. A device request is answered only in the
                    // Channel1RequestReceived state.
                    if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Idle) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
                        DeviceRequest deviceRequest;
                        DeviceResponse deviceResponse;

                        DeviceRequest SSIDeviceRequest = new DeviceRequest(Data.getText());
                        this.mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + SSIDeviceRequest.getRequestID(), true, 0);
                        // Device requests are routed on the output device target. Each target
                        // raises its own event and then always sends one DeviceResponse on Channel
                        // 1, whether the handler reports success or failure.
                        if (SSIDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            // The event args start with success set to false, so a handler must
                            // set it for the terminal to receive "Success".
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(args);
                            String strMenuChoice = null;
                            String strCharResult = null;
                            String strConfirmation = null;
                            // For the cashier display the input fields are filled by this method,
                            // not by the handler. Only the field that matches the command is set,
                            // and the other two stay null.
                            if (deviceRequest.getCommand().equals("GetMenu")) {
                                // Successive GetMenu requests are answered from a fixed script:
                                // "2" for the first two, then "1", then "6". From the fifth
                                // request on, no choice is set and the menu choice goes back as
                                // null.
                                if (iMenuBlockIndex == 0 || iMenuBlockIndex == 1) {
                                    iMenuBlockIndex++;
                                    strMenuChoice = "2";
                                } else if (iMenuBlockIndex == 2) {
                                    iMenuBlockIndex++;
                                    strMenuChoice = "1";
                                } else if (iMenuBlockIndex == 3) {
                                    iMenuBlockIndex++;
                                    strMenuChoice = "6";
                                }
                            } else if (deviceRequest.getCommand().equals("GetChar")) {
                                //
                                // Password challenge-response:
                                //
                                String strChallenge = deviceRequest.getUnpredictableNumber();
                                // The reply to a GetChar challenge is the merchant password
                                // followed by the terminal's unpredictable number, hashed with
                                // SHA-256 and sent as lowercase hex, so the password itself never
                                // goes over Channel 1.
                                String strIn = this.mMerchantPassword + strChallenge;

                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                byte[] hasedBytes = digest.digest(strIn.getBytes("UTF-8"));

                                StringBuffer hexString = new StringBuffer();
                                for (int i=0; i<hasedBytes.length; i++) {
                                    // Each byte is written as two lowercase hex digits, and "%02x"
                                    // keeps the leading zero, so a SHA-256 digest of 32 bytes
                                    // always gives a string of 64 characters.
                                    hexString.append(String.format("%02x", hasedBytes[i]));
                                }
                                strCharResult = hexString.toString();
                            }
                            else if (deviceRequest.getCommand().equals("GetConfirmation")) {
                                // This reads the boolean from the event args after
                                // fireCashierDisplay has returned, so any value the handler sets
                                // is the one sent back.
                                strConfirmation = new Boolean(args.getDeviceResponseInBoolean()).toString();
                            }

                            if (args.getSuccess()) {
                                // Only the cashier display response carries the input device
                                // target and the input result. The other targets send null for all
                                // input fields.
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", deviceRequest.getInDeviceTarget(), "Success",strMenuChoice,strCharResult,strConfirmation);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", deviceRequest.getInDeviceTarget(), "Failure",strMenuChoice,strCharResult,strConfirmation);
                            }

                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("Printer")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            firePrinter(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else if (SSIDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        } else {
                            this.mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            deviceRequest = SSIDeviceRequest;
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, Data.getText(), null, null, deviceRequest, false, DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(args);
                            if (args.getSuccess()) {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Success", deviceRequest.getOutDeviceTarget(), "Success", null, null,null,null,null);
                            } else {
                                deviceResponse = new DeviceResponse(deviceRequest.getWorkstationID(), deviceRequest.getRequestID(), deviceRequest.getRequestType(), "Failure", deviceRequest.getOutDeviceTarget(), "Failure", null, null,null,null,null);
                            }
                            ByteArray startMenuResponseBytes = new ByteArray(deviceResponse.getXMLData());
                            TCPCommunication.SendDataToChannel1(startMenuResponseBytes.getValue());
                        }
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
                        //
                        // Response received event:
                        //
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);            // Response received event

                        // The response on Channel 0 ends the loop, and its overall result becomes
                        // the result reported in the final response.
                        SSIServiceResponse = new ServiceResponse(Data.getText());
                        strServiceResult = SSIServiceResponse.getOverallResult();
                        break;
                    } else if (TCPCommunication.getCommunicationStatus() == GALTADEX.OPI.TCPCommunication.TCPCommunicationStatus.Error) {
                        //
                        // Communication error event:
                        //
                        this.mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
                    } else {
                        //
                        // Unknown error:
                        //
                        this.mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
                    }
                }
                // This is logged on every pass, including passes that read nothing.
                this.mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + Integer.valueOf(iValue).toString(), true, 0);
            }

            //
            // Test for timeout
            //
            if (iValue == 0) {
                //
                // Restart Terminal timeout:
                //
                this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Flow has timed out",true,2);           // Restart Terminal timeout

                strServiceResult = "FlowTimedOut";
            }
        } else {
            // This is reached only when sending the StartMenu request failed.
            strServiceResult = "Error";
        }

        //
        // Close communication channel:
        //
        closeCommunicationChannel(TCPCommunication);

        //
        // Restart Terminal ended event:
        //
        this.mEP.WriteEvent(EventPad.EventType.Info, "Restart terminal ended - Result = "+strServiceResult,true,2); // Restart Terminal ended event

        // The caller always receives a new response built from the result string, not the
        // terminal's own response, so fields other than the overall result are dropped.
        strData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<ServiceResponse WorkstationID=\"" + workstationID + "\" " +
                "RequestID=\"" + iRequestId + "\" " +
                "RequestType=\"StartMenu\" " +
                "OverallResult=\"" + strServiceResult + "\" " +
                "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
                "</ServiceResponse>\r\n";

        strSSIServiceResponse = strData;
        SSIServiceResponse = new ServiceResponse(strSSIServiceResponse);
        return SSIServiceResponse;
    }

    /**
     * The language code and printer status are passed on as their string forms.
     */
    public final ServiceResponse StartContactTMSFlow(String workstationID, LanguageCode language, PrinterStatus printerStatus) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
        return StartContactTMSFlow(workstationID, language.toString(), printerStatus.toString());
    }


	/**
	 * Starts a ContactTMS request and, if that is refused with a ValidationError, continues
	 * through the StartMenu flow. The final response reports ConnectionError, FlowTimedOut, Error
	 * or the terminal's overall result.
	 */
	public final ServiceResponse StartContactTMSFlow(String pSPID, String pPOSID, String pOperatorID) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		String result = "Error";
		int requestID;

		ServiceResponse srep = StartServiceFlow(pSPID, ServiceRequestType.ContactTMS.toString(), pPOSID, "0", pOperatorID, "Extern");
		// Anything other than ValidationError from the plain ContactTMS request is returned as is;
		// only a ValidationError moves on to the menu-driven flow below.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals( srep.getOverallResult() ))
		{
			return srep;
		}

		TCPCommunication mCommunication;
		mCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b, mEP);
		requestID = GetNextRequestID();
		
		// The first wait uses the short GetMenu budget. With 5, the pre-decrement allows at most 4
		// empty waits before giving up. Once any data arrives, the budget resets to mTimeOut,
		// which allows 59 more empty waits.
		int lTimeOut = mTimeOutGetMenu;
		mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS started", true, 2);

		try
		{
			mCommunication.InitializeChannels();
		}
		catch (Exception err)
		{
			mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = " + "ConnectionError", true, 2);
			// The request ID has already been taken, so even a connection failure reports the ID
			// this flow would have used.
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
					"<ServiceResponse WorkstationID=\"" + pSPID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" " +
					"OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
					"</ServiceResponse>\r\n" 
			);
		}
		
		// A new StartMenu request is sent with the freshly taken request ID, not the ID of the
		// ContactTMS request above.
		ServiceRequest req = new ServiceRequest(pSPID, new Integer(requestID).toString(), "StartMenu", pPOSID, "0", pOperatorID, "Extern");
		byte[] txData = new ByteArray(req.getXMLData()).getValue();
		byte[] rxData = null;
		boolean sent = mCommunication.SendDataToChannel0(txData);
	    int DeviceResponseStep = 0;
		if (sent)
		{
			// Each received message resets the timeout; the loop ends on the final service response or when the counter runs out
			while (--lTimeOut > 0)
			{
				rxData = mCommunication.WaitDataFromChannels();
				ByteArray rxArray = new ByteArray(rxData);
				if (rxArray.getLength() > 0)
				{
					// Any non-empty message, whatever its status, restarts the timeout budget.
					lTimeOut = mTimeOut;
					if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);
						
						// Device requests arrive only on channel 1. Each one is parsed and
						// answered on channel 1 while the service request on channel 0 stays open.
						DeviceRequest incomingDevRequest = new DeviceRequest(rxArray.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + incomingDevRequest.getRequestID(), true, 0);

						// The reply is routed by the output device target string. The match is
						// exact and case-sensitive, and anything unmatched falls through to
						// fireUnknown.
						if (incomingDevRequest.getOutDeviceTarget().equals("CashierDisplay"))
						{
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireCashierDisplay(args);
                            DeviceResponse devRes;
                            String menuItem = null;
                            String charscan = null;
                            String confirmation = null;
	    					if (incomingDevRequest.getCommand().equals("GetMenu"))
	    					{
		    					// GetMenu requests are answered by a fixed sequence: "2", "2",
		    					// "1", then "3". From the fifth GetMenu on, no branch matches and
		    					// menuItem stays null. The counter counts only GetMenu requests
		    					// and lives for one call of this method.
		    					if ((DeviceResponseStep == 0 || DeviceResponseStep == 1))
		    					{
		    							menuItem = "2";
		    							++DeviceResponseStep;
		    					}
		    					else if ((DeviceResponseStep == 2))
		    					{
		    							menuItem = "1";
		    							++DeviceResponseStep;
		    					}
		    					else if ((DeviceResponseStep == 3))
		    					{
		    							menuItem = "3";
		    							++DeviceResponseStep;
		    					}
	    					}
	    					else if (incomingDevRequest.getCommand().equals("GetChar"))
	    					{
		                        // The GetChar answer is the SHA-256 of the merchant password
		                        // followed by the request's unpredictable number, written as 64
		                        // lowercase hex digits, two per byte. Changing either part of the
		                        // phrase, its order or the UTF-8 encoding changes the digest the
		                        // terminal receives.
		                        String phrase = mMerchantPassword + incomingDevRequest.getUnpredictableNumber();
	    						MessageDigest md = MessageDigest.getInstance("SHA-256");
	    						md.update(phrase.getBytes("UTF-8"));
	    						byte[] digest = md.digest();

	    						StringBuffer hexString = new StringBuffer();
	    					    for (int i=0;i<digest.length;i++) {
	    					    	// %02x keeps leading zeros, so a byte 0x0a becomes "0a" and
	    					    	// the string is always twice the digest length.
	    					    	hexString.append(String.format("%02x", digest[i]));
	    					    }
	    					    charscan = hexString.toString();

	    					}
	    					else if (incomingDevRequest.getCommand().equals("GetConfirmation"))
	    					{
	    						// This reads the args after fireCashierDisplay has returned, so
	    						// the confirmation is whatever the handler stored in them.
	    						confirmation = new Boolean(args.getDeviceResponseInBoolean()).toString();
	    					}

                            // The handler decides success by setting it in args. Every result
                            // field of the reply then carries the same Success or Failure.
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success", 
                                							incomingDevRequest.getInDeviceTarget(),
                                							"Success",
                                							menuItem,
                                							charscan,
                                							confirmation
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure", 
                                							incomingDevRequest.getInDeviceTarget(),
                                							"Failure",
                                							menuItem,
                                							charscan,
                                							confirmation
                                							);

                            // Each device request gets exactly one response on channel 1. The flow
                            // depends on that response to go on toward the final channel 0 reply.
                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("CustomerDisplay"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireCustomerDisplay(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success", 
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure", 
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("Printer"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            firePrinter(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("JournalPrinter"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireJournalPrinter(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("E-Journal"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireEJournal(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else if (incomingDevRequest.getOutDeviceTarget().equals("DeliveryBox"))
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireDeliveryBox(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
				        }
                        else
                        {
                            mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
                            FlowManagerEventArgs args = new FlowManagerEventArgs(this, rxArray.getText(),
																				null, null, incomingDevRequest, false, 
																				DeviceResponseInputType.None, 0, "", false);
                            fireUnknown(args);
                            DeviceResponse devRes;
                            if (args.getSuccess())
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Success",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Success",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);
                            else
                                devRes = new DeviceResponse(incomingDevRequest.getWorkstationID(),
                                							incomingDevRequest.getRequestID(),
                                							incomingDevRequest.getRequestType(),
                                							"Failure",
                                							incomingDevRequest.getOutDeviceTarget(),
                                							"Failure",
                                							null,
                                							null,
                                							null,
                                							null,
                                							null
                                							);

                            byte[] Data1 = new ByteArray(devRes.getXMLData()).getValue();
                            mCommunication.SendDataToChannel1(Data1);
                        }
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);
						// The final service response ends the loop with lTimeOut still above zero,
						// so the timeout branch below is skipped and its overall result is
						// reported.
						ServiceResponse response = new ServiceResponse(rxArray.getText());
						result = response.getOverallResult();
						break;
					}
					else if (mCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) 
					{
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}
					else
					{
        				mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);
			}
			// This is reached only when the counter ran out. A break always leaves it positive.
			if (lTimeOut == 0)
			{
				mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Flow has timed out", true, 2);
				result = "FlowTimedOut";
			}
		}
		else
		{
			result = "Error";
		}
		// The channels are closed both after a timeout and after a final response. The summary
		// returned below is built again from the result string and the request ID.
		closeCommunicationChannel(mCommunication);
		mEP.WriteEvent(EventPad.EventType.Info, "Contact TMS ended - Result = " + result, true, 2);
		// Only the overall result carries over. Other content of the terminal's ServiceResponse is
		// not included in what is returned.
		return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
									"<ServiceResponse WorkstationID=\"" + pSPID + "\" RequestID=\"" + requestID + "\" RequestType=\"StartMenu\" " +
									"OverallResult=\"" + result + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" +
									"</ServiceResponse>\r\n" 
								  );
	}



	public final ServiceResponse StartTestAllConnectionsFlow(String pSPID, LanguageCode pLanguageCodeInRequest, PrinterStatus pPrinterStatys) throws IOException, NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException
	{
		// Passes the enum names as strings to the string-based overload.
		return StartTestAllConnectionsFlow(pSPID, pLanguageCodeInRequest.toString(), pPrinterStatys.toString());
	}

	// **************************************************************************
	// Request IDs
	// **************************************************************************

	private int GetNextRequestID() {
		return ++FlowManager.mRequestID;
	}

	private int GetCurrentRequestID() {
		return FlowManager.mRequestID;
	}

	// **************************************************************************
	// StartTestAllConnectionsFlow
	// **************************************************************************

	public final ServiceResponse StartTestAllConnectionsFlow(String pWorkstationID, String pCashierID, String pSessionKey) throws IOException,
		NoSuchAlgorithmException, InterruptedException, SAXException, ParserConfigurationException, TransformerException {
		
		// This first service flow uses its own request ID. The StartMenu flow below takes the next
		// one.
		ServiceResponse mServiceResponseFromLPI = StartServiceFlow(pWorkstationID, ServiceRequestType.TestConnections.toString(), pCashierID, "0", pSessionKey, "Extern");			
		
		// Any result other than ValidationError is returned unchanged. Only a ValidationError
		// leads on to the scripted StartMenu flow over the TCP channels.
		if (!ServiceResponseOverallResult.ValidationError.toString().equals(mServiceResponseFromLPI.getOverallResult())) {
			return mServiceResponseFromLPI;
		}

		DeviceRequest mDeviceRequest;
		DeviceResponse mDeviceResponse;
		TCPCommunication mTCPCommunication = null;
		int lGetMenuStep = 0;
		int lTimeOut = mTimeOutGetMenu;;		
		String lOverallResult = "Error";

		FlowManagerEventArgs mFlowManagerEventArgs;
		
		// Start the connection		
		mTCPCommunication = new TCPCommunication(mIPAddress, mIPPort0b, mIPPort1b,mEP);		

		// This ID goes into the StartMenu request and into every response this flow returns,
		// including the ConnectionError one.
		int lRequestID = GetNextRequestID();

		mEP.WriteEvent(EventPad.EventType.Info, "Test all connections started", true, 2);				
		try {
			// If the channels fail to open, a ConnectionError response is built directly. No
			// request is sent and the channels are not closed.
			mTCPCommunication.InitializeChannels();
		} catch (Exception e) {			
			mEP.WriteEvent(EventPad.EventType.Info, "Test all connections ended - Result = " + "ConnectionError", true, 2);
			return new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID
					+ "\" RequestID=\"" + lRequestID + "\" RequestType=\"StartMenu\" OverallResult=\"ConnectionError\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
		}

		// Start the communication

		ServiceRequest mServiceRequest = new ServiceRequest(pWorkstationID, new Integer(lRequestID).toString(), "StartMenu", pCashierID, "0", pSessionKey, "Extern");
		
		// initialize byte arrays
		ByteArray mBytesToLogic = new ByteArray(mServiceRequest.getXMLData());

		// Send request on channel 0
		boolean lConnectionResult = mTCPCommunication.SendDataToChannel0(mBytesToLogic.getValue());
			
		// If the first send fails, the loop is skipped and the result stays "Error". The channels
		// are still closed below.
		if (lConnectionResult) {

			// Counts down before testing, so a budget of N gives N-1 waits. Any received data
			// resets the budget from the short GetMenu value to mTimeOut. Leaving through the
			// budget ends with lTimeOut at 0; leaving through the break never does.
			while (--lTimeOut > 0) {
				ByteArray mBytesFromLogic = new ByteArray(mTCPCommunication.WaitDataFromChannels());

				if (mBytesFromLogic.getLength() > 0) {

					// The first wait uses the short mTimeOutGetMenu budget (5, so 4 waits). Once
					// the peer sends anything, each later gap may use the full mTimeOut budget
					// (60, so 59 waits).
					lTimeOut = mTimeOut;

					// Status is read after each receive. Only Channel1RequestReceived sends a
					// reply, and only Channel0ResponseReceived ends the loop. The other states are
					// just logged.
					if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Idle) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Idle", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.ChannelsReady) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunication.TCPCommunicationStatus.ChannelsReady", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0RequestSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0RequestSent", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1RequestReceived) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1RequestReceived", true, 0);	
						mDeviceRequest = new DeviceRequest(mBytesFromLogic.getText());
						mEP.WriteEvent(EventPad.EventType.Info, "RequestID = " + mDeviceRequest.getRequestID(), true, 0);

						// Every device request gets exactly one response on channel 1, sent after
						// the matching listener has filled in the event args. Targets that are not
						// listed go to the unknown listeners.
						if (mDeviceRequest.getOutDeviceTarget().equals("CashierDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CashierDisplay", true, 0);
							// The args start with success false. If no listener sets it, the
							// device response reports Failure.
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);
							fireCashierDisplay(mFlowManagerEventArgs);							
							String lDeviceResponseInString = null;
							String lDeviceResponseInPassword = null;
							String lDeviceResponseInBoolean = null;
							if (mDeviceRequest.getCommand().equals("GetMenu")) {
								// Scripted menu answers: the first two GetMenu requests get "2"
								// and the next three get "1". From the sixth one on,
								// lDeviceResponseInString stays null and no menu input is sent.
								if (lGetMenuStep == 0 || lGetMenuStep == 1) {
									lGetMenuStep += 1;
									lDeviceResponseInString = "2";
								}
								else if (lGetMenuStep == 2 || lGetMenuStep == 3 || lGetMenuStep == 4) {
									lGetMenuStep += 1;
									lDeviceResponseInString = "1";
								}
							}
							
							else if (mDeviceRequest.getCommand().equals("GetChar")) {

								// Password answer: SHA-256 of merchant password + unpredictable number, as hex
								String lKeyToHash = mMerchantPassword + mDeviceRequest.getUnpredictableNumber();;
								MessageDigest mDigest = null;
								mDigest = MessageDigest.getInstance("SHA-256");
								mDigest.update(lKeyToHash.getBytes("UTF-8"));
								byte[] lByteData = mDigest.digest();
								StringBuffer lHexString = new StringBuffer();
								for (int i = 0; i < lByteData.length; i++) {
									String lHexTo = String.format("%02x", lByteData[i]);
									lHexString.append(lHexTo);
								}
								lDeviceResponseInPassword = lHexString.toString();
							}
		
							else if (mDeviceRequest.getCommand().equals("GetConfirmation")) {
								// Reads the boolean from the args after fireCashierDisplay, so the
								// listener's answer is what gets returned.
								lDeviceResponseInBoolean = new Boolean(mFlowManagerEventArgs.getDeviceResponseInBoolean()).toString();
							}

							// Cashier display replies always carry the input target and all three
							// input values. Two of the three are null for any one command.
							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
									mDeviceRequest.getOutDeviceTarget(), "Success", mDeviceRequest.getInDeviceTarget(), "Success", lDeviceResponseInString, lDeviceResponseInPassword, lDeviceResponseInBoolean);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
									mDeviceRequest.getOutDeviceTarget(), "Failure", mDeviceRequest.getInDeviceTarget(), "Failure", lDeviceResponseInString, lDeviceResponseInPassword, lDeviceResponseInBoolean);
							}

							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("CustomerDisplay")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = CustomerDisplay", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireCustomerDisplay(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}
						else if (mDeviceRequest.getOutDeviceTarget().equals("Printer")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Printer", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							firePrinter(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("JournalPrinter")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = JournalPrinter", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireJournalPrinter(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("E-Journal")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = E-Journal", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireEJournal(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else if (mDeviceRequest.getOutDeviceTarget().equals("DeliveryBox")) {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = DeliveryBox", true, 0);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireDeliveryBox(mFlowManagerEventArgs);

							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							}

							else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}

						else {
							mEP.WriteEvent(EventPad.EventType.Info, "Device request = Unknown", true, 2);
							mFlowManagerEventArgs = new FlowManagerEventArgs(this, mBytesFromLogic.getText(), null, null, mDeviceRequest, false, DeviceResponseInputType.None, 0, "", false);

							fireUnknown(mFlowManagerEventArgs);
							
							if (mFlowManagerEventArgs.getSuccess()) {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Success",
										mDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
							} else {
								mDeviceResponse = new DeviceResponse(mDeviceRequest.getWorkstationID(), mDeviceRequest.getRequestID(), mDeviceRequest.getRequestType(), "Failure",
										mDeviceRequest.getOutDeviceTarget(), "Failure", null, null, null, null, null);
							}
							
							mBytesToLogic = new ByteArray(mDeviceResponse.getXMLData());
							mTCPCommunication.SendDataToChannel1(mBytesToLogic.getValue());
						}
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel1ResponseSent) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel1ResponseSent", true, 0);
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Channel0ResponseReceived) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Channel0ResponseReceived", true, 0);	
						// The peer's service response ends the flow. Its OverallResult is copied
						// into the summary response rebuilt below.
						mServiceResponseFromLPI = new ServiceResponse(mBytesFromLogic.getText());						
						lOverallResult = mServiceResponseFromLPI.getOverallResult();
						break;
					}

					else if (mTCPCommunication.getCommunicationStatus() == TCPCommunication.TCPCommunicationStatus.Error) {
						mEP.WriteEvent(EventPad.EventType.Info, "TCPCommunicationStatus.Error", true, 2);
					}

					else {
						mEP.WriteEvent(EventPad.EventType.Error, "Unknown error (OPIFlow)", true, 2);
					}
				}
				mEP.WriteEvent(EventPad.EventType.Info, "OPIFlow lTimeOut = " + new Integer(lTimeOut).toString(), true, 0);				
			}

			// Reached only when the budget ran out. The break on Channel0ResponseReceived leaves
			// lTimeOut above 0, so the result read from the service response is kept.
			if (lTimeOut == 0) {
				mEP.WriteEvent(EventPad.EventType.Info, "Test all connections ended - Flow has timed out", true, 2);								
				lOverallResult = "FlowTimedOut";
			}
		}

		else {
			lOverallResult = "Error";
		}

		closeCommunicationChannel(mTCPCommunication);

		mEP.WriteEvent(EventPad.EventType.Info, "Test all connections ended - Result = " + lOverallResult, true, 2);		
		
		// Returns a fresh StartMenu response that carries only the overall result and the local
		// request ID, not the peer's full response.
		mServiceResponseFromLPI = new ServiceResponse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + "<ServiceResponse WorkstationID=\"" + pWorkstationID + "\" RequestID=\"" + lRequestID
				+ "\" RequestType=\"StartMenu\" OverallResult=\"" + lOverallResult + "\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace\">\r\n" + "</ServiceResponse>\r\n");
		return mServiceResponseFromLPI;
		
	}

	// **************************************************************************
	// Write incoming deviceresponse
	// **************************************************************************

	private DeviceResponse getDeviceResponse(DeviceRequest pDeviceRequest, FlowManagerEventArgs pFlowManagerEventArgs) throws TransformerException, ParserConfigurationException {
		// Maps the args to a response. When Success is false, no input part is sent. When Success
		// is true and input type None, only the output part is sent. A Failure input type reports
		// output Success with input Failure.
		DeviceResponse lDeviceResponse = null;
		// An input type with no branch here leaves the result null.
		if (pFlowManagerEventArgs.getSuccess()) {
			if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.None) {
				lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
						pDeviceRequest.getOutDeviceTarget(), "Success", null, null, null, null, null);
			} else {
				if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.Failure) {
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Failure", null, null, null);
				} else if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.Number) {
					// Number input goes in the first input slot and String input in the second,
					// even though both are read from getDeviceResponseInString.
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Success", pFlowManagerEventArgs.getDeviceResponseInString(), null, null);
				} else if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.String) {
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Success", null, pFlowManagerEventArgs.getDeviceResponseInString(), null);
				} else if (pFlowManagerEventArgs.getDeviceResponseInputType() == DeviceResponseInputType.Boolean) {
					lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Success",
							pDeviceRequest.getOutDeviceTarget(), "Success", pDeviceRequest.getInDeviceTarget(), "Success", null, null, new Boolean(pFlowManagerEventArgs.getDeviceResponseInBoolean())
									.toString());
				}
			}
		} else {
			lDeviceResponse = new DeviceResponse(pDeviceRequest.getWorkstationID(), pDeviceRequest.getRequestID(), pDeviceRequest.getRequestType(), "Failure", pDeviceRequest.getOutDeviceTarget(),
					"Failure", null, null, null, null, null);
		}
		return lDeviceResponse;
	}

	// **************************************************************************
	// Close communication channel
	// **************************************************************************

	private void closeCommunicationChannel(TCPCommunication pTCPCommunication) {
		 // A null channel object is skipped. Errors on close are printed and not thrown, so the
		 // final result is still returned.
		 if (pTCPCommunication != null) {
	 		try {			
	 			pTCPCommunication.CloseChannels();
			} catch (Exception e) {
        		 System.out.println("Nok");
			}
	 	}
		 
		}

}
