package fr.renvovex.generated;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.model.MessageInstance;
import fr.renvovex.api.model.MessageParameter;
import fr.renvovex.api.model.MessageRequest;
import fr.renvovex.api.model.MessageResult;
import fr.renvovex.api.model.RequestStatus;
import fr.renvovex.generated.enumeration.SpeechFunction;
import fr.renvovex.generated.structure.Amount;
import fr.renvovex.generated.structure.CurrencyAmount;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Each method builds one MessageRequest naming a remote function and hands it to the shared
 * RenvovexConnectApiManager instance; no state is kept between calls, so one instance can serve any
 * number of requests.
 */
public class CashRecyclerSpeech {

    /**
     * Speeches the received values alternated with the received alternative commands to execute<br>
     * @param alternativeCommands Alternative commands to execute.
     * @return
     * <dl>
     * <dt>a_speeched_command</dt><dd>Command spoken by the CHECKER (has to be part of the alternativeCommands)</dd>
     * <dt>result</dt><dd>error message/code ""/0 = successful</dd>
     *</dl>
     *
     */
    public RequestStatus execute(ArrayList<String> alternativeCommands) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        BigDecimal adc_transaction_balance = new BigDecimal(0); // Amount of money used for this transaction (positive to be deposited by the cashRecycler / negative to be dispensed)
        // Each list is seeded with one default element because the field registration below reads
        // get(0) as the element sample; an empty list here would throw IndexOutOfBoundsException
        // before any request is sent.
        ArrayList<Amount> alst_amounts_dispensed = new ArrayList<Amount>(); alst_amounts_dispensed.add(Amount.class.newInstance()); // Amounts that have been dispensed (positive if deposited)

        SpeechFunction _ae_function;
        SpeechFunction[] constE_ae_function;
        constE_ae_function = SpeechFunction.class.getEnumConstants();
        // The function field always starts as the first declared SpeechFunction constant;
        // reordering the enum changes the value sent with every request.
        _ae_function = constE_ae_function[0]; // Function to speech
        // The caller's list is passed on as is, not copied, so later changes the caller makes to
        // it before the request is serialized would be seen.
        ArrayList<String> aslst_alternative_commands = alternativeCommands;

        ArrayList<CurrencyAmount> ahash_inventory = new ArrayList<CurrencyAmount>(); ahash_inventory.add(CurrencyAmount.class.newInstance()); // HashMap key = currency, value = count

        ArrayList<CurrencyAmount> ahash_rest_to_dispense = new ArrayList<CurrencyAmount>(); ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance()); // HashMap key = currency, value = amount

        ArrayList<Amount> alst_deposits = new ArrayList<Amount>(); alst_deposits.add(Amount.class.newInstance()); // List of deposits for this transaction
        // An empty command list is refused here because get(0) on it is used below as the element
        // sample; a null list fails earlier with NullPointerException on size().
        if(aslst_alternative_commands.size() <= 0) throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < String >"));


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("adc_transaction_balance", adc_transaction_balance, new BigDecimal(0))
                        .withField("alst_amounts_dispensed", alst_amounts_dispensed, alst_amounts_dispensed.get(0))
                        .withField("ae_function", _ae_function.getValue(), _ae_function)
                        .withField("aslst_alternative_commands", aslst_alternative_commands, aslst_alternative_commands.get(0))
                        .withField("ahash_inventory", ahash_inventory, ahash_inventory.get(0))
                        .withField("ahash_rest_to_dispense", ahash_rest_to_dispense, ahash_rest_to_dispense.get(0))
                        .withField("alst_deposits", alst_deposits, alst_deposits.get(0)),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecyclerSpeech.execute_2bf4eb81");

        // The outcome, including any spoken command and error code, comes back in the
        // RequestStatus; this method neither inspects nor retries it.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Speeches the received values<br>
     * @return
     * <dl>
     * <dt>a_speeched_command</dt><dd>Command spoken by the CHECKER (has to be part of the alternativeCommands)</dd>
     * <dt>result</dt><dd>error message/code ""/0 = successful</dd>
     *</dl>
     *
     */
    public RequestStatus initialize() 
    		throws ServerException, InterruptedException  
    {


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter(),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecyclerSpeech.initialize");

        // Sends a request with no parameters; the overloads differ only by the ISO fields they add
        // and by the function identifier suffix.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Speeches the received values<br>
     * @param iso_language Language to use for speech
     * @return
     * <dl>
     * <dt>a_speeched_command</dt><dd>Command spoken by the CHECKER (has to be part of the alternativeCommands)</dd>
     * <dt>result</dt><dd>error message/code ""/0 = successful</dd>
     *</dl>
     *
     */
    public RequestStatus initialize(String iso_language) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String as_iso_language = iso_language; // Language to use for speech


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("as_iso_language", as_iso_language, as_iso_language.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecyclerSpeech.initialize_8e7237d6");

        // A null iso_language throws NullPointerException when getClass() is called during field
        // registration, so callers must pass a non-null string, empty if needed.
        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

    /**
     * Speeches the received values<br>
     * @param iso_country Country used for speech
     * @param iso_language Language used for speech
     * @return
     * <dl>
     * <dt>a_speeched_command</dt><dd>Command spoken by the CHECKER (has to be part of the alternativeCommands)</dd>
     * <dt>result</dt><dd>error message/code ""/0 = successful</dd>
     *</dl>
     *
     */
    public RequestStatus initialize(String iso_country, String iso_language) 
    		throws ServerException, InterruptedException, IllegalAccessException, InstantiationException  
    {
        // ---------- Parameter Definition ----------
        String as_iso_country = iso_country; // Country used for speech

        // Both ISO strings must be non-null for the same reason as the single-argument overload;
        // either one being null aborts before anything is sent.
        String as_iso_language = iso_language; // Language used for speech


        // ---------- Message Creation ----------
        MessageRequest mrequest = new MessageRequest(

                new MessageInstance(),

                new MessageParameter()
                        .withField("as_iso_country", as_iso_country, as_iso_country.getClass().newInstance())
                        .withField("as_iso_language", as_iso_language, as_iso_language.getClass().newInstance()),

                new MessageResult()
        ).withFunction("RenvovexConnectAPI.crCashRecyclerSpeech.initialize_703e7d75");

        return RenvovexConnectApiManager.getInstance().execute(mrequest);
    }

}
