package GALTADEX.OPI;

import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EventListener;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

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
}
