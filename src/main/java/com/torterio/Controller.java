package com.torterio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import com.torterio.domain.CompositeTag;
import com.torterio.domain.ECR_DEFINE;
import com.torterio.domain.Tag;
import com.torterio.domain.TicketTag;
import com.torterio.io.ActionResult;
import com.torterio.io.ConnectionException;
import com.torterio.io.ECRServiceIO;
import com.torterio.io.TransactionException;
import com.torterio.utility.ConcertModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Controller sends a payment request to a Concert terminal and dispatches the result.
 */
public class Controller {

    /**
     * Written into the optional request fields so they are still sent, just with no content.
     */
    public static final String EMPTY_STRING = "";
    public static final String LOG_FILE = "caisseap_logs.txt";
    private final String TAG = "Controller";
    private final Context ctx;
    private final String ipAddress;
    private final String port;
    private final Handler handler;
    /**
     * Built once in the constructor, so every sendRequest call on this instance sends the same
     * frame.
     */
    private final TransactionRequest transactionRequest;
    private final ConcertModel modelTpe;
    private File file;
    private ECRServiceIO eCRServiceIO;

    /**
     * Controller constructor which take parameters like : <br>
     * - CAISSE_AP application context <br>
     * - Request parameters which contains all transaction data for sending it to concert tpe <br>
     * - Result instance which contains the result treatment when we receive the result from concert tpe <br>
     * - logToFile which is boolean set to true allow logging events to file.
     *
     * @param ctx,             the context
     * @param requestParameters, represents the request to send to the terminal
     * @param resultListener,    a callback to parse the response of the terminal
     * @param logToFile,         to logging the events in file
     * @throws NullPointerException if the result listener is null
     */
    public Controller(Context ctx, RequestParameters requestParameters,
                      Result resultListener, boolean logToFile)
            throws NullPointerException {
        // Checked first because the listener becomes the main-looper Handler callback; a null
        // listener would fail only later, on the background thread.
        Objects.requireNonNull(resultListener);
        this.ctx = ctx;
        this.ipAddress = requestParameters.getIpAddress();
        this.port = requestParameters.getPort();
        this.modelTpe = requestParameters.getModelTpe();
        // Tying the handler to the main looper lets the background thread post results that the
        // Result callback then runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper(), resultListener);
        this.transactionRequest = getRequest(requestParameters);
        // With logToFile false, file stays null and writeLog does nothing; getExternalFilesDir may
        // return null, which would throw here.
        if (logToFile) this.file = new File(ctx.getExternalFilesDir(null).toString(), LOG_FILE);
    }

    /**
     * This method allows write event to file for logging
     * @param event the text to append to the log file
     */
    private void writeLog(String event) {
        // Logging is skipped entirely when file logging was not asked for.
        if (file != null) {
            Log.d(TAG, "writeLog / " + event);
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new Date());
            try {
                // Opens in append mode and closes after every event, so each line is on disk
                // before the next step even if the app dies later.
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
                BufferedWriter bufferedWriter = new BufferedWriter(writer);
                // A null event is still logged with a marker line, so gaps in the flow remain
                // visible.
                if(event!=null)
                    bufferedWriter.write(date + " - " + event + "\n");
                else bufferedWriter.write(date + " - " + "text is null " + "\n");
                bufferedWriter.flush();
                bufferedWriter.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * This method sends the transaction data to the concert TPE on a background thread
     * and reports the outcome through the handler
     */
    public void sendRequest() {
        // 10000 is passed as the timeout value to ECRServiceIO; a new instance per call means one
        // Controller can be resent without reusing old state.
        this.eCRServiceIO = new ECRServiceIO(ipAddress, port, transactionRequest.getFrameRequest(),
                10000, modelTpe);
        // The request is logged on the calling thread before the network work starts.
        writeLog(eCRServiceIO.getRequest());
        new Thread(
                () -> {
                    try {
                        // run() blocks on the terminal exchange, which is why it runs on its own
                        // thread and not on the main one.
                        eCRServiceIO.run();
                        writeLog(eCRServiceIO.getResultFrame());
                        Log.i(TAG, "doInBackground: OK " + eCRServiceIO.getResultFrame());
                        // The parsed response is dispatched to the listener on every API level.
                        onTaskResult(new ActionResult(eCRServiceIO.getResultFrame()));
                    } catch (TransactionException transactionException) {
                        // Each failure path puts the same two keys, message_error and type_error,
                        // that Result.handleMessage reads for FAILED.
                        int errTransaction = transactionException.getERROR_TRANSACTION();
                        String erroMsg = transactionException.getMessage(ctx);
                        writeLog(erroMsg);
                        Bundle transactionExceptionBundle = new Bundle();
                        transactionExceptionBundle.putString("message_error", erroMsg);
                        transactionExceptionBundle.putInt("type_error", errTransaction);
                        handler.sendMessage(handler.obtainMessage(Result.FAILED, transactionExceptionBundle));
                    } catch (ConnectionException connectionException) {
                        int errConnection = connectionException.getERROR_CONNECTION();
                        String erroMsg = connectionException.getMessage(ctx);
                        writeLog(erroMsg);
                        Bundle connectionExceptionBundle = new Bundle();
                        connectionExceptionBundle.putString("message_error", erroMsg);
                        connectionExceptionBundle.putInt("type_error", errConnection);
                        handler.sendMessage(handler.obtainMessage(Result.FAILED, connectionExceptionBundle));
                    } catch (Exception exception) {
                        Log.e(TAG, "Controller request : " + exception.getMessage(), exception);
                        String erroMsg = exception.getMessage();
                        writeLog(erroMsg);
                        Bundle connectionExceptionBundle;
                        connectionExceptionBundle = new Bundle();
                        connectionExceptionBundle.putString("message_error", erroMsg);
                        // 99 marks any other exception; its message may be null and is passed on
                        // as is.
                        connectionExceptionBundle.putInt("type_error", 99);
                        handler.sendMessage(handler.obtainMessage(Result.FAILED, connectionExceptionBundle));
                    }
                }
        ).start();
    }

    /**
     * This method returns the supported terminal models
     */
    public static List<ConcertModel> getModels() {
        // A new list on each call, so callers may change it freely.
        List<ConcertModel> concertModelList = new ArrayList<>();
        concertModelList.add(ConcertModel.INGENICO);
        concertModelList.add(ConcertModel.SOLRALIO);
        concertModelList.add(ConcertModel.VIVAWALLET);
        return concertModelList;
    }

    /**
     * This method create transaction request for sending it to Concert TPE
     * @param requestParameters the transaction data
     * @return the request filled for the selected terminal model
     */
    private TransactionRequest getRequest(RequestParameters requestParameters) {
        TransactionRequest transactionRequest = new TransactionRequest();
        // Viva Wallet gets its own field set and values; the other two models share the else
        // branch with a different ticket management value.
        if (modelTpe.equals(ConcertModel.VIVAWALLET)) {
            // Commun fields
            // VIVAWALLET Mandatory Fields
            transactionRequest.getVersion().updateData("0300");
            transactionRequest.getNumCaisse().updateData("01");
            transactionRequest.getAmount().updateData(requestParameters.getAmountString());
            transactionRequest.getActionType().updateData(requestParameters.isRefundString());
            transactionRequest.getCurrency().updateData(requestParameters.getCurrency());

            // VIVAWALLET Optional Fields
            transactionRequest.getResponseDelay().updateData("0");

            transactionRequest.getPartialPayment().updateData("0");
            transactionRequest.getConcertID().updateData("000000000001");
            transactionRequest.getTicketManagement().updateData("000");
            transactionRequest.getPrivateField().updateData(requestParameters.getPrivateData());
        } else {
            // Commun fields
            transactionRequest.getActionType().updateData(requestParameters.isRefundString());
            transactionRequest.getAmount().updateData(requestParameters.getAmountString());
            // A model that is neither SOLRALIO nor INGENICO in this branch gets no version or
            // Concert ID set.
            if (modelTpe.equals(ConcertModel.SOLRALIO)) {
                transactionRequest.getVersion().updateData("0301");
                transactionRequest.getConcertID().updateData("000000000001");
            } else if (modelTpe.equals(ConcertModel.INGENICO)) {
                transactionRequest.getVersion().updateData("0300");
                transactionRequest.getConcertID().updateData("247300123456");
                transactionRequest.getAppSelectionName().updateData("000");
            }
            // Commun fields
            transactionRequest.getNumCaisse().updateData("01");
            transactionRequest.getTicketManagement().updateData("121");
            transactionRequest.getMail().updateData(requestParameters.getEmail());
            transactionRequest.getPhoneNumber().updateData(requestParameters.getPhoneNumber());
            // Optional fields are sent empty
            transactionRequest.getReadMode().updateData(EMPTY_STRING);
            transactionRequest.getResponseDelay().updateData(EMPTY_STRING);
            transactionRequest.getAutoType().updateData(EMPTY_STRING);
            transactionRequest.getPartialPayment().updateData(EMPTY_STRING);
            transactionRequest.getPrivateField().updateData(EMPTY_STRING);
            transactionRequest.getMerchantContractNumber().updateData(EMPTY_STRING);
            transactionRequest.getRefNumber().updateData(EMPTY_STRING);
            transactionRequest.getCurrency().updateData(requestParameters.getCurrency());
        }
        return transactionRequest;
    }

    /**
     * This method is called when receiving result from concert TPE
     * @param result the parsed response of the terminal
     */
    public void onTaskResult(ActionResult result) {
        Log.d("ActivityECRResult", "onTaskRes " + result);
        // Get the ticket tags as List
        ArrayList<Tag> ztList = new ArrayList<>();
        for (Tag tag : result.getTagsList()) {
            if (tag.getTag() == ECR_DEFINE.ECR_TAG.ZT) ztList.add(tag);
        }
        // Get the status tag
        Tag ae = Tag.firstTag(ECR_DEFINE.ECR_TAG.AE, result.getTagsList());
        String data = "";
        if (ae != null) {
            // The status tag is decoded before its data is read.
            ae.deCode();
            data = ae.getData();
            // Only status 10 or 11 leads to SUCCESS; any other status sends CANCEL, and a response
            // with no AE tag posts nothing.
            if (data.matches("10")) {
                Log.e(TAG, "DATA 10 ");
            } else if (data.matches("11")) {
                // status 11 is handled like 10
            } else {
                handler.sendMessage(handler.obtainMessage(Result.CANCEL));
                Log.e(TAG, "OTHER DATA");
                return;
            }
            // Decode the "CD" tag
            Tag cd = Tag.firstTag(ECR_DEFINE.ECR_TAG.CD, result.getTagsList());
            if (cd != null) {
                cd.deCode();
            }
            // Read the "CA" tag
            Tag ca = Tag.firstTag(ECR_DEFINE.ECR_TAG.CA, result.getTagsList());
            if (ca != null) {
                // The CA data is read and discarded.
                ca.getData();
            }
            // Get the amount as String "CB"
            Float amount = 0.0f;
            Tag cb = Tag.firstTag(ECR_DEFINE.ECR_TAG.CB, result.getTagsList());
            if (cb != null) {
                // CB is taken in cents; for example "1250" gives 12.5. A non-numeric value throws
                // NumberFormatException out of this method.
                amount = formatAmount(cb.getData());
            }
            Bundle bundle = new Bundle();
            bundle.putFloat("amount", amount);
            // The currency code is always EUR here, whatever currency was sent in the request.
            bundle.putString("currencyIso", Currency.getInstance("EUR").getCurrencyCode());
            // Get the customer ticket as String
            if (ztList != null && ztList.size() > 0) {
                String customerTicket = "";
                try {
                    // Each pass overwrites customerTicket, so only the last ZT tag's ticket is
                    // kept.
                    for (Tag tag : ztList) {
                        customerTicket = Html.fromHtml(new TicketTag((CompositeTag) tag).
                                getData()).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("customer_ticket", customerTicket);
                Log.e(TAG, "ticket : " + customerTicket);
            }
            handler.sendMessage(handler.obtainMessage(Result.SUCCESS, bundle));
        }
    }

    /**
     * This method return the entered amount in float format
     * @param amount the amount in cents
     * @return the amount divided by 100
     */
    public Float formatAmount(String amount) {
        // Float division, so "1999" gives 19.99 as nearest float; null or non-numeric input
        // throws.
        return Float.valueOf(amount) /100;
    }
}
