/*
 * Forwards recycler speech commands and speech initialization to the remote side through the
 * ApiManager singleton, in the same request format as the API class. execute fills every field
 * except the caller's alternative commands with default instances (a zero balance, single-element
 * lists of new objects, the first SpeechFunction constant), checks that the command list is
 * non-empty, then sends seven fields in one request. The initialize overloads send no fields, a
 * language, or a country and a language. No state is shared between calls.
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
import fr.selranor.generated.enumeration.SpeechFunction;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.CurrencyAmount;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds no fields, so instances are interchangeable and calls do not affect each other.
 */
public class CashRecyclerSpeech {
    
    /**
     * Only aslst_alternative_commands comes from the caller; every other field gets a default
     * value built here.
     */
    public RequestStatus execute(ArrayList<String> aslst_alternative_commands) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {
        // ae_function defaults to index 0 of the declared constants, so changing the enum's
        // declaration order changes which function is sent.
        SpeechFunction[] enum_set = SpeechFunction.class.getEnumConstants();
        // The balance always starts at zero, and zero is also passed as its third argument.
        BigDecimal adc_transaction_balance = new BigDecimal(0);
        ArrayList<Amount> arrayList_alst_amounts_dispensed = new ArrayList<Amount>();
        // Every default list gets exactly one new element because each withField call below reads
        // its third argument with get(0).
        arrayList_alst_amounts_dispensed.add(Amount.class.newInstance());
        SpeechFunction ae_function = enum_set[0];
        ArrayList<CurrencyAmount> arrayList_ahash_inventory = new ArrayList<CurrencyAmount>();
        arrayList_ahash_inventory.add(CurrencyAmount.class.newInstance());
        ArrayList<CurrencyAmount> arrayList_ahash_rest_to_dispense = new ArrayList<CurrencyAmount>();
        arrayList_ahash_rest_to_dispense.add(CurrencyAmount.class.newInstance());
        ArrayList<Amount> arrayList_alst_deposits = new ArrayList<Amount>();
        arrayList_alst_deposits.add(Amount.class.newInstance());
        // This check runs after the reflective default objects are built, so their construction,
        // and any InstantiationException from it, comes first even for an empty command list; it
        // still precedes aslst_alternative_commands.get(0).
        if(aslst_alternative_commands.size() <= 0) throw new ServerException(RenvoVexError.EMPTY_LIST_EXCEPTION.withExtraMessage("ArrayList < String >"));
        // Seven fields are sent: balance, dispensed amounts, function, alternative commands,
        // inventory, rest to dispense and deposits; the enum goes in as its getValue() plus the
        // constant.
        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
                .withField("adc_transaction_balance", adc_transaction_balance, new BigDecimal(0))
                .withField("alst_amounts_dispensed", arrayList_alst_amounts_dispensed, arrayList_alst_amounts_dispensed.get(0))
                .withField("ae_function", ae_function.getValue(), ae_function)
                .withField("aslst_alternative_commands", aslst_alternative_commands, aslst_alternative_commands.get(0))
                .withField("ahash_inventory", arrayList_ahash_inventory, arrayList_ahash_inventory.get(0))
                .withField("ahash_rest_to_dispense", arrayList_ahash_rest_to_dispense, arrayList_ahash_rest_to_dispense.get(0))
                .withField("alst_deposits", arrayList_alst_deposits, arrayList_alst_deposits.get(0)), new MessageResult())
                .withFunction("API.crCashRecyclerSpeech.execute_2bf4eb81");
        return ApiManager.getInstance().execute(request);
    }
    
    /**
     * The no-argument form sends an empty parameter set under an identifier with no suffix.
     */
    public RequestStatus initialize() throws ServerException, InterruptedException {

        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter(), new MessageResult())
                .withFunction("API.crCashRecyclerSpeech.initialize");
        return ApiManager.getInstance().execute(request);
    }

    /**
     * Sends the language code alone; a null as_iso_language throws NullPointerException at
     * getClass.
     */
    public RequestStatus initialize(String as_iso_language) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
                .withField("as_iso_language", as_iso_language, as_iso_language.getClass().newInstance()), new MessageResult())
                .withFunction("API.crCashRecyclerSpeech.initialize_8e7237d6");
        return ApiManager.getInstance().execute(request);
    }

    /**
     * Country goes before language in the field order, and both must be non-null.
     */
    public RequestStatus initialize(String as_iso_country, String as_iso_language) throws ServerException, InterruptedException, IllegalAccessException, InstantiationException {

        MessageRequest request = new MessageRequest(new MessageInstance(), new MessageParameter()
                .withField("as_iso_country", as_iso_country, as_iso_country.getClass().newInstance())
                .withField("as_iso_language", as_iso_language, as_iso_language.getClass().newInstance()), new MessageResult())
                .withFunction("API.crCashRecyclerSpeech.initialize_703e7d75");
        return ApiManager.getInstance().execute(request);
    }
    
}
