package fr.renvovex.generated;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.model.MessageInstance;
import fr.renvovex.api.model.MessageParameter;
import fr.renvovex.api.model.MessageRequest;
import fr.renvovex.api.model.MessageResult;
import fr.renvovex.api.model.RequestStatus;
import fr.renvovex.generated.enumeration.ControlledFunctions;
import fr.renvovex.generated.structure.Amount;
import fr.renvovex.generated.structure.ExchangeRates;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Every method here wraps one remote function: output fields are pre-filled with placeholder
 * values and sent alongside inputs, and the returned RequestStatus carries the result. The
 * suffixed identifiers differ between overloads and must match the remote side exactly.
 */
public class RenvovexConnectAPI {

    /**
     * Check if given function is currently allowed for the current user<br>
     * @param ae_function Function we want to check
     * @return
     * <dl>
     * <dt>a_result</dt><dd>True if the function can be executed, false otherwise.</dd>
     *</dl>
     */
    public RequestStatus canUserExecuteFunction(ControlledFunctions ae_function) 
    		throws ServerException, InterruptedException  
    {
        // ---------- Parameter Definition ----------
        ControlledFunctions _ae_function = ae_function; // Function we want to check

        // Starts as true only as a placeholder for the output field; the real answer is read from
        // the returned RequestStatus, not from this variable.
        Boolean a_result = true; // True if the function can be executed, false otherwise.


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("a_result", a_result, a_result)
                        .withField("ae_function", _ae_function.getValue(), _ae_function),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.canUserExecuteFunction_d0112c2e");

        // ae_function must be non-null, since getValue() is called on it while the field is
        // registered.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Indicates if working in cashier-less mode or not.<br>
     * @return
     * <dl>
     * <dt>a_result</dt><dd>True if the we are in cashier-less mode, false otherwise.</dd>
     *</dl>
     */
    public RequestStatus cashierlessMode() 
    		throws ServerException, InterruptedException  
    {
        // ---------- Parameter Definition ----------
        Boolean a_result = true; // True if the we are in cashier-less mode, false otherwise.


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("a_result", a_result, a_result),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.cashierlessMode_6af40034");

        // The local true is a placeholder; the actual cashier-less state comes back in the
        // RequestStatus.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Returns current exchange rates<br>
     * @return
     * <dl>
     * <dt>a_result</dt><dd>Current exchange rates</dd>
     *</dl>
     */
    public RequestStatus exchangeRates() 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        ExchangeRates a_result = ExchangeRates.class.newInstance(); // Current exchange rates


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("a_result", a_result, a_result.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.exchangeRates_4b0d8fbd");

        // Both the placeholder and the type sample are fresh ExchangeRates instances, so
        // ExchangeRates needs an accessible no-argument constructor or this throws before sending.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * License status.<br>
     * @return Void
     */
    public RequestStatus licenseStatus() 
    		throws ServerException, InterruptedException  
    {

        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter(),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.licenseStatus");

        // No parameters and no result fields are registered; any status is only in the returned
        // RequestStatus.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Indicates if working in no-GUI mode or not.<br>
     * @return
     * <dl>
     * <dt>a_result</dt><dd>True if the we are working in no-GUI mode, false otherwise.</dd>
     *</dl>
     */
    public RequestStatus noGuiMode() 
    		throws ServerException, InterruptedException  
    {
        // ---------- Parameter Definition ----------
        Boolean a_result = true; // True if the we are working in no-GUI mode, false otherwise.


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("a_result", a_result, a_result),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.noGuiMode_3bef5316");

        // The local true is a placeholder; the actual no-GUI state comes back in the
        // RequestStatus.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * List available Profiles inside Renvovex Connect's config.<br>
     * @return
     * <dl>
     * <dt>a_result</dt><dd>List of profiles in the config.</dd>
     *</dl>
     */
    public RequestStatus profileList() 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        ArrayList<String> a_result = new ArrayList<String>(); a_result.add(String.class.newInstance()); // List of profiles in the config.


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("a_result", a_result, a_result.get(0)),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.profileList_1d99bf1");

        // The list holds one empty string only so get(0) can give the element sample; the real
        // profile names arrive in the RequestStatus.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Renames the Connector terminal information (which were defined when the SetTerminal() function was called).<br>
     * @param as_old_terminal_name Name of the terminal
     * @param as_old_company_name Name of the company the terminal belongs to
     * @param as_new_company_name Name of the company the terminal belongs to
     * @param as_old_shop_name Name of the shop the terminal is located in
     * @param as_new_shop_name Name of the shop the terminal is located in
     * @param as_new_terminal_name Name of the terminal
     * @return Void
     */
    public RequestStatus renameTerminal(String as_old_terminal_name, String as_old_company_name, String as_new_company_name, String as_old_shop_name, String as_new_shop_name, String as_new_terminal_name) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String as_old_terminal_name2 = as_old_terminal_name; // Name of the terminal

        // All six names are required non-null: each has getClass() called on it during
        // registration, and any null throws NullPointerException before the request is built.
        String as_old_company_name2 = as_old_company_name; // Name of the company the terminal belongs to

        // Old and new values are sent as separate fields, so passing the same value for both is
        // allowed and is sent as given.
        String as_new_company_name2 = as_new_company_name; // Name of the company the terminal belongs to

        // The old shop name is a separate field from the new one and must also be non-null.
        String as_old_shop_name2 = as_old_shop_name; // Name of the shop the terminal is located in

        // The new shop name must be non-null for the same reason as the other names.
        String as_new_shop_name2 = as_new_shop_name; // Name of the shop the terminal is located in

        // The new terminal name is registered last among the six fields and must likewise be
        // non-null.
        String as_new_terminal_name2 = as_new_terminal_name; // Name of the terminal

        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("as_old_terminal_name", as_old_terminal_name2, as_old_terminal_name2.getClass().newInstance())
                        .withField("as_old_company_name", as_old_company_name2, as_old_company_name2.getClass().newInstance())
                        .withField("as_new_company_name", as_new_company_name2, as_new_company_name2.getClass().newInstance())
                        .withField("as_old_shop_name", as_old_shop_name2, as_old_shop_name2.getClass().newInstance())
                        .withField("as_new_shop_name", as_new_shop_name2, as_new_shop_name2.getClass().newInstance())
                        .withField("as_new_terminal_name", as_new_terminal_name2, as_new_terminal_name2.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.renameTerminal_fd0b4067");

        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Sets the cashier-less mode.<br>
     * @param ab_cashierless Should the mode be cashier-less?
     * @return Void
     */
    public RequestStatus setCashierlessMode(boolean ab_cashierless) 
    		throws ServerException, InterruptedException  
    {
        // ---------- Parameter Definition ----------
        boolean _ab_cashierless = ab_cashierless; // Should the mode be cashier-less?


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("ab_cashierless", _ab_cashierless, true),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setCashierlessMode_a8a3c452");

        // The constant true is only a type sample for the boolean field; the value sent is the
        // caller's flag, so false is passed through unchanged.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Saves exchange rates<br>
     * @param aobj_exchange_rates New exchange rates
     * @return Void
     */
    public RequestStatus setExchangeRates(ExchangeRates aobj_exchange_rates) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        ExchangeRates _aobj_exchange_rates = aobj_exchange_rates; // New exchange rates


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("aobj_exchange_rates", _aobj_exchange_rates, _aobj_exchange_rates.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setExchangeRates_e8f436f5");

        // A null aobj_exchange_rates throws NullPointerException on getClass(); its class also
        // needs a no-argument constructor for the sample instance.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Sets the no-GUI mode.<br>
     * @param ab_no_gui Should the mode be no-GUI?
     * @return Void
     */
    public RequestStatus setNoGuiMode(boolean ab_no_gui) 
    		throws ServerException, InterruptedException  
    {
        // ---------- Parameter Definition ----------
        boolean _ab_no_gui = ab_no_gui; // Should the mode be no-GUI?


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("ab_no_gui", _ab_no_gui, true),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setNoGuiMode_ebdfe0b0");

        // As with the cashier-less setter, true is just the type sample; the caller's flag is what
        // gets sent.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Sets the Connector terminal information.<br>
     * @param as_terminal_name Name of the terminal
     * @return Void
     */
    public RequestStatus setTerminal(String as_terminal_name) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String _as_terminal_name = as_terminal_name; // Name of the terminal


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("as_terminal_name", _as_terminal_name, _as_terminal_name.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setTerminal_c5314924");

        // The terminal name must be non-null; the one, two and three-argument overloads map to
        // distinct remote identifiers.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Sets the Connector terminal information.<br>
     * @param as_terminal_name Name of the terminal
     * @param as_shop_name Name of the shop the terminal is located in
     * @return Void
     */
    public RequestStatus setTerminal(String as_terminal_name, String as_shop_name) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String _as_terminal_name = as_terminal_name; // Name of the terminal

        // The shop name must be non-null as well, since it too is passed through getClass() below.
        String _as_shop_name = as_shop_name; // Name of the shop the terminal is located in


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("as_terminal_name", _as_terminal_name, _as_terminal_name.getClass().newInstance())
                        .withField("as_shop_name", _as_shop_name, _as_shop_name.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setTerminal_64078043");

        // Sends terminal and shop only; the company name is not included in this overload's
        // request.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Sets the Connector terminal information.<br>
     * @param as_terminal_name Name of the terminal
     * @param as_company_name Name of the company the terminal belongs to
     * @param as_shop_name Name of the shop the terminal is located in
     * @return Void
     */
    public RequestStatus setTerminal(String as_terminal_name, String as_company_name, String as_shop_name) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String _as_terminal_name = as_terminal_name; // Name of the terminal

        // The company name must be non-null; it is registered between terminal and shop.
        String _as_company_name = as_company_name; // Name of the company the terminal belongs to

        // The shop name must be non-null, like the other two names.
        String _as_shop_name = as_shop_name; // Name of the shop the terminal is located in


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("as_terminal_name", _as_terminal_name, _as_terminal_name.getClass().newInstance())
                        .withField("as_company_name", _as_company_name, _as_company_name.getClass().newInstance())
                        .withField("as_shop_name", _as_shop_name, _as_shop_name.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setTerminal_424c0622");

        // Sends terminal, company and shop names together under this overload's own identifier.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Sets the user name to the OS's user name<br>
     * @return Void
     */
    public RequestStatus setUserName() 
    		throws ServerException, InterruptedException  
    {

        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter(),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setUserName");

        // Sends no name at all; the remote side is expected to choose the user name itself.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Sets the user name.<br>
     * @param as_new_user_name New user name
     * @return Void
     */
    public RequestStatus setUserName(String as_new_user_name) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String _as_new_user_name = as_new_user_name; // New user name


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("as_new_user_name", _as_new_user_name, _as_new_user_name.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.setUserName_a934b56a");

        // A null user name throws NullPointerException on getClass() before anything is sent.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Full name of current terminal.<br>
     * @return
     * <dl>
     * <dt>a_result</dt><dd>Terminal's full name.</dd>
     *</dl>
     */
    public RequestStatus terminalFullName() 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String a_result = String.class.newInstance(); // Terminal's full name.


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("a_result", a_result, a_result.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.terminalFullName_f0edf2fc");

        // The empty string is a placeholder; the terminal name is read from the RequestStatus.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Keeps tracks of all money exchanged during the session<br>
     * @param alst_amounts Amount to add
     * @param as_currency Currency for this amount
     * @return
     * <dl>
     * <dt>adc_total</dt><dd>Total exchanged since the beginning of the session.</dd>
     *</dl>
     */
    public RequestStatus totalExchanged(ArrayList<Amount> alst_amounts, String as_currency) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        BigDecimal adc_total = new BigDecimal(0); // Total exchanged since the beginning of the session.

        // The caller's list is sent without copying; it must be non-null and non-empty because
        // get(0) supplies the element sample.
        ArrayList<Amount> _alst_amounts = alst_amounts; // Amount to add
        // Empty lists are refused before any request is built, which also keeps get(0) below from
        // failing.
        if(_alst_amounts.size() <= 0) throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < Amount >"));

        // The currency must be non-null, since getClass() is called on it during registration.
        String _as_currency = as_currency; // Currency for this amount


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("adc_total", adc_total, new BigDecimal(0))
                        .withField("alst_amounts", _alst_amounts, _alst_amounts.get(0))
                        .withField("as_currency", _as_currency, _as_currency.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.totalExchanged_9150871");

        // adc_total is sent as zero only as a placeholder; the running session total is returned
        // in the RequestStatus.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * User name used by the Connector (which was defined when the SetTerminal() function was called).<br>
     * @return
     * <dl>
     * <dt>a_result</dt><dd>User name.</dd>
     *</dl>
     */
    public RequestStatus userName() 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String a_result = String.class.newInstance(); // User name.


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("a_result", a_result, a_result.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.userName_273de19c");

        // The empty string is a placeholder; the user name is read from the RequestStatus.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

}
