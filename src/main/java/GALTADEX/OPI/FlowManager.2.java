package GALTADEX.OPI;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.Element.TextLine;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;

import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Convenience front end for starting a card service flow. Every public overload turns its
 * arguments into Strings and forwards them. All real work happens in _StartCardServiceFlow, which
 * always receives 23 arguments, the last being a String[] or null. Overloads are told apart only
 * by parameter count, type and order, so adding one with the same shape as an existing one will
 * not compile.
 */
public class FlowManager {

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
}
