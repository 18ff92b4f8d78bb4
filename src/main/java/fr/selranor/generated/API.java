/*
 * Wraps each remote function as a Java method that assembles a MessageRequest and hands it to the
 * ApiManager singleton, returning whatever RequestStatus that call yields. Every request is built
 * the same way: an empty MessageInstance, a MessageParameter carrying the named fields, an empty
 * MessageResult, and a function identifier string. Each field is sent as a name, a value and a
 * third argument that is either a newly built instance of the value's class or, for lists, the
 * first element. The class keeps no state, so calls are independent and need no order among
 * themselves.
 */
package fr.selranor.generated;

import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.MessageInstance;
import fr.selranor.api.model.MessageParameter;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.MessageResult;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.enumeration.ControlledFunctions;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.ExchangeRates;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Stateless holder of request builders; any instance works the same, since nothing is stored
 * between calls.
 */
public class API {
    
    /**
     * Sends a boolean a_result seeded with true alongside the function. The enum goes in twice, as
     * its getValue() and as the constant itself, so a null ae_function fails with
     * NullPointerException before any request is built.
     */
    public RequestStatus canUserExecuteFunction(ControlledFunctions ae_function) throws ServerException, InterruptedException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("a_result", true, true)
		.withField("ae_function", ae_function.getValue(), ae_function), new MessageResult())
	.withFunction("API.canUserExecuteFunction_d0112c2e");
	// The RequestStatus from the singleton's execute is passed back unchanged; ServerException and
	// InterruptedException propagate from there.
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Takes no input; the only field is a_result, with true as both its value and its third
     * argument.
     */
    public RequestStatus cashierlessMode() throws ServerException, InterruptedException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("a_result", true, true), new MessageResult())
	.withFunction("API.cashierlessMode_6af40034");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * IllegalAccessException and InstantiationException are declared because ExchangeRates is
     * created reflectively through Class.newInstance, which needs an accessible no-argument
     * constructor.
     */
    public RequestStatus exchangeRates() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	ExchangeRates result = ExchangeRates.class.newInstance();
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("a_result", result, result.getClass().newInstance()), new MessageResult())
	.withFunction("API.exchangeRates_4b0d8fbd");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Unlike most methods here, the MessageParameter is empty and the identifier has no underscore
     * suffix; setUserName() follows the same shape.
     */
    public RequestStatus licenseStatus() throws ServerException, InterruptedException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult())
	.withFunction("API.licenseStatus");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Same shape as cashierlessMode: a single boolean a_result set to true in both positions.
     */
    public RequestStatus noGuiMode() throws ServerException, InterruptedException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("a_result", true, true), new MessageResult())
	.withFunction("API.noGuiMode_3bef5316");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * The list is given one element because withField's third argument is read with get(0); with
     * an empty list that call would throw IndexOutOfBoundsException.
     */
    public RequestStatus profileList() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	ArrayList<String> result = new ArrayList<String>();
	result.add(String.class.newInstance());
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("a_result", result, result.get(0)), new MessageResult())
	.withFunction("API.profileList_1d99bf1");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Each String field is paired with a new instance made from its runtime class, so a null
     * argument throws NullPointerException at getClass before anything is sent. Fields are added
     * in parameter order: old terminal, old company, new company, old shop, new shop, new
     * terminal.
     */
    public RequestStatus renameTerminal(String as_old_terminal_name, String as_old_company_name, String as_new_company_name, String as_old_shop_name, String as_new_shop_name, String as_new_terminal_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_old_terminal_name", as_old_terminal_name, as_old_terminal_name.getClass().newInstance())
		.withField("as_old_company_name", as_old_company_name, as_old_company_name.getClass().newInstance())
		.withField("as_new_company_name", as_new_company_name, as_new_company_name.getClass().newInstance())
		.withField("as_old_shop_name", as_old_shop_name, as_old_shop_name.getClass().newInstance())
		.withField("as_new_shop_name", as_new_shop_name, as_new_shop_name.getClass().newInstance())
		.withField("as_new_terminal_name", as_new_terminal_name, as_new_terminal_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.renameTerminal_fd0b4067");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Same field handling as renameTerminal, with as_serial added first; any null argument fails
     * the same way before the request exists.
     */
    public RequestStatus renameTerminalWithSerial(String as_serial, String as_old_terminal_name, String as_old_company_name, String as_new_company_name, String as_old_shop_name, String as_new_shop_name, String as_new_terminal_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_serial", as_serial, as_serial.getClass().newInstance())
		.withField("as_old_terminal_name", as_old_terminal_name, as_old_terminal_name.getClass().newInstance())
		.withField("as_old_company_name", as_old_company_name, as_old_company_name.getClass().newInstance())
		.withField("as_new_company_name", as_new_company_name, as_new_company_name.getClass().newInstance())
		.withField("as_old_shop_name", as_old_shop_name, as_old_shop_name.getClass().newInstance())
		.withField("as_new_shop_name", as_new_shop_name, as_new_shop_name.getClass().newInstance())
		.withField("as_new_terminal_name", as_new_terminal_name, as_new_terminal_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.renameTerminalWithSerial_8a57128c");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * The third argument is fixed at true whatever ab_cashierless is, so the requested setting
     * travels only in the second argument; a call with false sends value false and third argument
     * true.
     */
    public RequestStatus setCashierlessMode(boolean ab_cashierless) throws ServerException, InterruptedException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("ab_cashierless", ab_cashierless, true), new MessageResult())
	.withFunction("API.setCashierlessMode_a8a3c452");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * The third argument is built from the argument's runtime class, so a subclass of
     * ExchangeRates without an accessible no-argument constructor raises InstantiationException or
     * IllegalAccessException, and null raises NullPointerException.
     */
    public RequestStatus setExchangeRates(ExchangeRates aobj_exchange_rates) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("aobj_exchange_rates", aobj_exchange_rates, aobj_exchange_rates.getClass().newInstance()), new MessageResult())
	.withFunction("API.setExchangeRates_e8f436f5");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Same pattern as setCashierlessMode: ab_no_gui is the value and true is always the third
     * argument.
     */
    public RequestStatus setNoGuiMode(boolean ab_no_gui) throws ServerException, InterruptedException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("ab_no_gui", ab_no_gui, true), new MessageResult())
	.withFunction("API.setNoGuiMode_ebdfe0b0");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * One-field overload; each setTerminal overload sends its own identifier string, as do the
     * setTerminalWithSerial overloads below.
     */
    public RequestStatus setTerminal(String as_terminal_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_terminal_name", as_terminal_name, as_terminal_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.setTerminal_c5314924");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Adds as_shop_name after the terminal name; both arguments must be non-null because of the
     * getClass calls.
     */
    public RequestStatus setTerminal(String as_terminal_name, String as_shop_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_terminal_name", as_terminal_name, as_terminal_name.getClass().newInstance())
		.withField("as_shop_name", as_shop_name, as_shop_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.setTerminal_64078043");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Fields go in the order terminal, company, shop, which differs from the parameter order of
     * the serial variants below.
     */
    public RequestStatus setTerminal(String as_terminal_name, String as_company_name, String as_shop_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_terminal_name", as_terminal_name, as_terminal_name.getClass().newInstance())
		.withField("as_company_name", as_company_name, as_company_name.getClass().newInstance())
		.withField("as_shop_name", as_shop_name, as_shop_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.setTerminal_424c0622");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Sends the terminal name first and the serial second, matching the parameter order.
     */
    public RequestStatus setTerminalWithSerial(String as_terminal_name, String as_serial) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_terminal_name", as_terminal_name, as_terminal_name.getClass().newInstance())
		.withField("as_serial", as_serial, as_serial.getClass().newInstance()), new MessageResult())
	.withFunction("API.setTerminalWithSerial_4082ac09");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Extends the two-field variant with as_shop_name appended last.
     */
    public RequestStatus setTerminalWithSerial(String as_terminal_name, String as_serial, String as_shop_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_terminal_name", as_terminal_name, as_terminal_name.getClass().newInstance())
		.withField("as_serial", as_serial, as_serial.getClass().newInstance())
		.withField("as_shop_name", as_shop_name, as_shop_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.setTerminalWithSerial_77a17968");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Four fields in the order terminal, serial, company, shop; a null in any of them aborts with
     * NullPointerException.
     */
    public RequestStatus setTerminalWithSerial(String as_terminal_name, String as_serial, String as_company_name, String as_shop_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_terminal_name", as_terminal_name, as_terminal_name.getClass().newInstance())
		.withField("as_serial", as_serial, as_serial.getClass().newInstance())
		.withField("as_company_name", as_company_name, as_company_name.getClass().newInstance())
		.withField("as_shop_name", as_shop_name, as_shop_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.setTerminalWithSerial_a4606587");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * No-argument form sends an empty parameter set under the identifier without a suffix.
     */
    public RequestStatus setUserName() throws ServerException, InterruptedException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult())
	.withFunction("API.setUserName");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * One-field form; as_user_name is required non-null for the getClass call.
     */
    public RequestStatus setUserName(String as_user_name) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("as_user_name", as_user_name, as_user_name.getClass().newInstance()), new MessageResult())
	.withFunction("API.setUserName_a934b56a");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * The a_result seed is a String made reflectively, with a second new String of the same class
     * as its third argument; userName below is built the same way.
     */
    public RequestStatus terminalFullName() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	String result = String.class.newInstance();
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("a_result", result, result.getClass().newInstance()), new MessageResult())
	.withFunction("API.terminalFullName_f0edf2fc");
	return ApiManager.getInstance().execute(request);
    }
    
    public RequestStatus totalExchanged(ArrayList<Amount> alst_amounts, String as_currency) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
        // The emptiness check has to come before alst_amounts.get(0) in the builder; an empty list
        // is reported as a ServerException carrying the list type text instead of an
        // IndexOutOfBoundsException.
        if(alst_amounts.size() <= 0) throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));
	// adc_total is always sent as zero, with a second zero as its third argument; the caller
	// cannot supply a starting total.
	BigDecimal adc_total = new BigDecimal(0);
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("adc_total", adc_total, new BigDecimal(0))
		.withField("alst_amounts", alst_amounts, alst_amounts.get(0))
		.withField("as_currency", as_currency, as_currency.getClass().newInstance()), new MessageResult())
	.withFunction("API.totalExchanged_9150871");
	return ApiManager.getInstance().execute(request);
    }
    
    /**
     * Identical construction to terminalFullName apart from the function identifier.
     */
    public RequestStatus userName() throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
	String result = String.class.newInstance();
	MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
		.withField("a_result", result, result.getClass().newInstance()), new MessageResult())
	.withFunction("API.userName_273de19c");
	return ApiManager.getInstance().execute(request);
    }
    
}
