/*
 * Drives a cash and coin acceptor server through SOAP requests and reports outcomes to the Handler
 * given as callback, as Messages whose codes come from HandlerEvvador. Most operations follow one
 * path: the public method stores its request in the request field and calls openResquest, whose
 * Open reply supplies sessionID; occupyRequest then takes exclusive control and sends the stored
 * request, and that request's callback posts a message and calls releaseRequest. When no TcpServer
 * exists, as at construction or after stopTcp, openResquest first creates one and registers its
 * port for events before occupying. The constructor starts a chain of open, event registration,
 * time adjustment, status and inventory. Errors post an ERROR message keyed TypeError and
 * TypeErrorMessage, and most also stop the TcpServer, so the next open registers events again. As
 * a ServiceCallback the class also turns incoming events into messages and exposes the stackers
 * and collection cassettes it keeps.
 */
package com.solvovex.glory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.evvador.R;
import com.solvovex.glory.event.InventoryResponse;
import com.solvovex.glory.handler.HandlerEvvador;
import com.solvovex.glory.handler.HandlerFCC;
import com.solvovex.glory.request.AjustTimeRequest;
import com.solvovex.glory.request.ChangeCancelRequest;
import com.solvovex.glory.request.ChangeRequest;
import com.solvovex.glory.request.CloseExitCoverRequest;
import com.solvovex.glory.request.CollectRequest;
import com.solvovex.glory.request.DisableDenomRequest;
import com.solvovex.glory.request.EnableDenomRequest;
import com.solvovex.glory.request.EndReplenishmentFromEntranceRequest;
import com.solvovex.glory.request.GetStatus;
import com.solvovex.glory.request.InventoryRequest;
import com.solvovex.glory.request.LockUnitRequest;
import com.solvovex.glory.request.OccupyRequest;
import com.solvovex.glory.request.OpenExitCoverRequest;
import com.solvovex.glory.request.OpenRequest;
import com.solvovex.glory.request.RegisterEventRequest;
import com.solvovex.glory.request.ReleaseRequest;
import com.solvovex.glory.request.Request;
import com.solvovex.glory.request.ResetRequest;
import com.solvovex.glory.request.ReturnCoinsRequest;
import com.solvovex.glory.request.StartReplenishmentFromEntranceRequest;
import com.solvovex.glory.request.UnRegisterEventRequest;
import com.solvovex.glory.request.UnlockUnitRequest;
import com.solvovex.glory.request.UpdateManualDepositTotalRequest;
import com.solvovex.glory.response.ChangeCancelResponse;
import com.solvovex.glory.response.ChangeResponse;
import com.solvovex.glory.response.CloseExitCoverResponse;
import com.solvovex.glory.response.CollectResponse;
import com.solvovex.glory.response.DisableDenomResponse;
import com.solvovex.glory.response.EnableDenomResponse;
import com.solvovex.glory.response.EndReplenishmentFromEntranceResponse;
import com.solvovex.glory.response.GetResponse;
import com.solvovex.glory.response.LockUnitResponse;
import com.solvovex.glory.response.OccupyResponse;
import com.solvovex.glory.response.OpenExitCoverResponse;
import com.solvovex.glory.response.OpenResponse;
import com.solvovex.glory.response.RegisterEventResponse;
import com.solvovex.glory.response.ReleaseResponse;
import com.solvovex.glory.response.ResetResponse;
import com.solvovex.glory.response.Response;
import com.solvovex.glory.response.ReturnCoinResponse;
import com.solvovex.glory.response.StartReplenishmentFromEntranceResponse;
import com.solvovex.glory.response.UnRegisterEventResponse;
import com.solvovex.glory.response.UnlockUnitResponse;
import com.solvovex.glory.response.UpdateManualDepositTotalResponse;
import com.solvovex.glory.tcpserver.ServiceCallback;
import com.solvovex.glory.tcpserver.TcpServer;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;
import com.solvovex.utility.error.ErrorCoinAcceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The request field, sessionID and isOccupy are shared by all operations. A new operation
 * overwrites request, so openResquest copies it when called; a second operation started before the
 * first Open reply therefore leaves the first Open's follow-up unchanged.
 */
public class ControllerGlory implements ServiceCallback {

    /**
     * Built from the JSON passed to the constructor; supplies the terminal name, server address
     * and coin acceptor model, and keeps the list of banned denominations that the enable and
     * disable callbacks rewrite.
     */
    private PreferenceManagerGlory preferenceManagerGlory;
    private Context ctx;
    // the current Request
    private Request request;
    //handler received the request result
    private Handler callback;
    private final String TAG = "ControllerGlory";
    /**
     * Event server whose port is sent in the register and unregister requests. Null means none is
     * running: openResquest then creates one and registers events before the pending request, and
     * stopTcp sets it back to null.
     */
    private TcpServer connectTask;
    /**
     * Session from the last successful Open; Occupy, Release and every directly sent request are
     * built with it, and each later Open replaces it.
     */
    private String sessionID;
    /**
     * True from a successful Occupy until a successful Release or a refused Occupy.
     * changeCancelRequest and acceptPayment do nothing while it is false, and inventoryRequest
     * skips Open and Occupy while it is true.
     */
    private boolean isOccupy = false;
    private Intent intentService;
    private String toShow;
    /**
     * Amount of the change in progress, set by changeRequest; getRestToPay and
     * inventoryDiferenciel measure against it.
     */
    private float amountToPay = 0;
    /**
     * Coins counted as inserted by the current change: reset to 0 by changeRequest and filled from
     * the response on result 100 or on AUTO_RECOVERY_FAILURE.
     */
    private float amountPieceInserted = 0;
    /**
     * Filled only by a change ending with result 100 and set to 0 on result 13. changeRequest
     * resets it to 0, so only the current change's value is reported.
     */
    private float amountRefund = 0;
    /**
     * Stackers of the configured model. changeRequest sums their totals to check a negative
     * amount, and collectVerificationRequest matches denominations against them.
     */
    private List<Stacker> inventory;
    /**
     * Collection cassettes of the model; their added pieces are reset before a change or a
     * replenishment and after each confirmed release, and their totals drive getRestToPay.
     */
    private StackerCollect[] stackerCollect;
    /**
     * Written only through setIsIdle; acceptPayment requires it to be true.
     */
    private boolean isIdle = false;
    private boolean serviceIsAlive = false;
    private List<DenominationGlory> pieceInserted;
    /**
     * Sent in each Open request to identify this client.
     */
    private String terminalName;
    /**
     * Server address used by every request and substituted into error GIF URLs by errorOccurs.
     */
    private String ipAddress;
    /**
     * Source of the stackers and cassettes; its toString is compared with the CI-5 name to set the
     * flag on each collect request.
     */
    private CoinAcceptorModel coinAcceptorModel;

    /**
     * callback receives the result messages; listDenominationToUnlock seeds
     * PreferenceManagerGlory.
     */
    public ControllerGlory(Context ctx, Handler callback, JSONObject listDenominationToUnlock){
        this.ctx = ctx;
        // Created first because the terminal name, address and model below are read from it.
        this.preferenceManagerGlory = new PreferenceManagerGlory(listDenominationToUnlock);
        terminalName = preferenceManagerGlory.getTerminalName();
        ipAddress = preferenceManagerGlory.getIpServerAddress();
        this.callback = callback;
        // With the request field still null and no TcpServer yet, this Open creates the event
        // server and starts the startup chain: register events, adjust time under Occupy, get
        // status, inventory, then release.
        openResquest();
        coinAcceptorModel = preferenceManagerGlory.getModelTypeCoinAcceptor();
        inventory = coinAcceptorModel.getStackers();
        stackerCollect = coinAcceptorModel.getStackerCollect();
    }

    public PreferenceManagerGlory getPreferenceManagerGlory() {
        return preferenceManagerGlory;
    }



    /**
     * Reports a transport failure as NOT_INTERNET with its localized text and stops the event
     * server, so the next open creates and registers a new one.
     */
    private void errorNotInternetRequest(){
        Bundle bundle = new Bundle();
        ErrorCoinAcceptor errorCoinAcceptor = new ErrorCoinAcceptor(ctx);
        bundle.putInt("TypeError", ErrorCoinAcceptor.NOT_INTERNET);
        bundle.putString("TypeErrorMessage", errorCoinAcceptor.getString(ErrorCoinAcceptor.NOT_INTERNET));
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.ERROR, bundle));
        stopTcp();
    }

    /**
     * Forwards the server's result code and text as the error, then stops the event server like a
     * transport failure.
     */
    private void errorInResponseRequest(Response response){
        Bundle bundle = new Bundle();
        bundle.putInt("TypeError", response.getResult());
        bundle.putString("TypeErrorMessage", response.getString());
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.ERROR, bundle));
        stopTcp();
    }

    /**
     * Closes the exit cover through the open, occupy, send, release path and posts
     * CLOSE_EXIT_COVER with the response text on success.
     */
    public void closeExitCoverRequest(){

        Handler closeExitCoverCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new CloseExitCoverResponse(ctx,result);
                if (response.isSuccess()){
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.CLOSE_EXIT_COVER,response.getString()));
                }else{
                    errorInResponseRequest(response);
                }
                // Runs whether the response succeeded or not, so exclusive control is returned
                // after a server-side failure; a transport error goes through onError instead and
                // sends no Release.
                releaseRequest();
            }
        });

        // Stored in the shared field so openResquest picks it up as the pending request.
        request = new CloseExitCoverRequest(ipAddress,closeExitCoverCallback);
        openResquest();
    }

    /**
     * Same path as closeExitCoverRequest, posting OPEN_EXIT_COVER on success.
     */
    public void openExitCoverRequest(){
        Handler openExitOverCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new OpenExitCoverResponse(ctx,result);
                if(response.isSuccess()){
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.OPEN_EXIT_COVER,response.getString()));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request  = new OpenExitCoverRequest(ipAddress,openExitOverCallback);
        openResquest();
    }

    /**
     * Returns coins under exclusive control and posts RETURN_COINS; the release follows either
     * result.
     */
    public void returnCoins(){
        Handler returnCoinCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new ReturnCoinResponse(ctx,result);
                if(response.isSuccess()){
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.RETURN_COINS,response.getString()));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request  = new ReturnCoinsRequest(ipAddress,returnCoinCallback);
        openResquest();
    }


    /**
     * Does nothing without a running event server, since the unregister request carries its port.
     */
    public void unregisterEventRequest(){
        if (connectTask != null) {
            Handler unregisterCallback = new Handler(new HandlerFCC() {
                @Override
                public void onError(String errorMessage) {
                    errorNotInternetRequest();
                }

                @Override
                public void onValid(SoapObject result) {
                    Response response = new UnRegisterEventResponse(ctx, result);
                    if (response.isSuccess()) {
                        // Stops and drops the event server once unregistered, so a later
                        // openResquest creates and registers a new one.
                        stopTcp();
                        callback.sendMessage(callback.obtainMessage(HandlerEvvador.UNREGISTER_EVENT_RESPONSE, response.getString()));

                    } else {
                        errorInResponseRequest(response);
                    }
                    // Release is still sent after the server stops; releaseRequest uses only the
                    // address and session, not connectTask.
                    releaseRequest();
                }
            });
            int port = connectTask.getPort();
            request = new UnRegisterEventRequest(ipAddress,String.valueOf(port),unregisterCallback);
            openResquest();
        }
    }

    /**
     * Sends directly with the current sessionID, without Occupy. It uses a local request so the
     * field, which openResquest tests, is left untouched. A pending request is occupied once the
     * registration succeeds.
     */
    public void registerEventRequest(final Request pendingRequest){
        // Skipped when no event server exists, since its port is needed; openResquest creates the
        // server before sending the Open whose reply leads here.
        if(connectTask != null) {
            Handler registerEventCallback = new Handler(new HandlerFCC() {
                @Override
                public void onError(String errorMessage) {
                    errorNotInternetRequest();
                }

                @Override
                public void onValid(SoapObject result) {

                    Response response = new RegisterEventResponse(ctx, result);
                    if (response.isSuccess()) {
                        callback.sendMessage(callback.obtainMessage(HandlerEvvador.REGISTER_EVENT_RESPONSE, response.getString()));
                        // After registration succeeds, the pending request takes exclusive
                        // control; without one, the chain continues with adjust time, status,
                        // and then inventory.
                        if (pendingRequest != null)
                            occupyRequest(pendingRequest);
                        else
                            adjustTimeHour();

                    } else {
                        // A refused registration stops the event server, and the pending request
                        // is dropped without Occupy.
                        errorInResponseRequest(response);
                    }
                }
            });

            int port = connectTask.getPort();
            Request request = new RegisterEventRequest(ipAddress,String.valueOf(port),registerEventCallback);
            // Built with the session just returned by Open.
            request.createSoapObject(this.sessionID);
            request.sendRequest();
        }

    }

    /**
     * Replaces the message target; callbacks read the field when they fire, so replies to requests
     * already sent go to the new handler.
     */
    public void setHandlerEvvador(Handler handler){
        this.callback = handler;
    }

    /**
     * cancel a change in progress, only while the exclusive control is held
     */
    public void changeCancelRequest(){
        // Sent straight with the current session, bypassing Open and Occupy, since the running
        // change already holds control; no Release follows.
        if (isOccupy){

            Handler changeCancelCallback = new Handler(new HandlerFCC() {
                @Override
                public void onError(String errorMessage) {
                    errorNotInternetRequest();
                }

                @Override
                public void onValid(SoapObject result) {
                    ChangeCancelResponse response = new ChangeCancelResponse(ctx, result);
                    // Success posts nothing here; changeRequest's callback has a CANCEL branch
                    // that posts CHANGE_CANCEL_RESPONSE.
                    if (!response.isSuccess()) {
                        errorInResponseRequest(response);
                    }
                }
            });

            // Local variable, leaving the field that holds the running change untouched.
            Request request = new ChangeCancelRequest(ipAddress,changeCancelCallback);
            request.createSoapObject(this.sessionID);
            request.sendRequest();
        }
    }

    /**
     * sends the rest to pay as manual deposit total
     * only while the exclusive control is held and the change is idle
     */
    public void acceptPayment(){
        // Both flags are needed; otherwise the call does nothing and posts nothing.
        if (isOccupy && isIdle){
            Handler changeCancelCallback = new Handler(new HandlerFCC() {
                @Override
                public void onError(String errorMessage) {
                    errorNotInternetRequest();
                }

                @Override
                public void onValid(SoapObject result) {
                    Response response = new UpdateManualDepositTotalResponse(ctx, result);
                    if (response.isSuccess()) {
                        callback.sendMessage(callback.obtainMessage(HandlerEvvador.ACCEPT_PAYMENT,response.getString()));

                    } else {
                        errorInResponseRequest(response);
                    }
                }
            });
            // Example: a change of 20 with 12.5 already in the collection cassettes sends 7.5.
            float totalPayment = getRestToPay();
            Request request = new UpdateManualDepositTotalRequest(ipAddress,totalPayment,changeCancelCallback);
            request.createSoapObject(sessionID);
            // No Release follows; exclusive control stays with the change in progress.
            request.sendRequest();
        }
    }

    public void inventoryRequest(){
        // Captured for the callback, where this would refer to the anonymous HandlerFCC.
        final ControllerGlory controllerGlory = this;
        Handler inventoryRequestCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                // update list stacker
                InventoryResponse response = new InventoryResponse(ctx,result,controllerGlory);
                // Builds the same ERROR bundle as errorInResponseRequest, then stops the event
                // server.
                if(!response.isSuccess()){
                    Bundle bundle = new Bundle();
                    bundle.putInt("TypeError", response.getResult());
                    bundle.putString("TypeErrorMessage", response.getString());
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.ERROR, bundle));
                    stopTcp();
                }
                // The release ends both paths: the direct send used by the startup chain, which
                // still holds control after adjust time and status, and the open and occupy path.
                releaseRequest();
            }
        });

        // While occupied, as in the startup chain after getStatus, the request goes out directly
        // with the session; otherwise the shared field is replaced and the open and occupy path is
        // taken.
        if (isOccupy){
            Request request = new InventoryRequest(ipAddress,inventoryRequestCallback);
            request.createSoapObject(sessionID);
            request.sendRequest();
        }else{
            request = new InventoryRequest(ipAddress,inventoryRequestCallback);
            openResquest();
        }
    }

    /**
     * Resets the device under exclusive control and posts RESET with no payload on success.
     */
    public void resetFCC(){
        Handler resetResponseCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                ResetResponse response = new ResetResponse(ctx,result);
                if(response.isSuccess()){
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.RESET));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request =  new ResetRequest(ipAddress,resetResponseCallback);
        openResquest();
    }


    /**
     * Starts with Occupy on the current session instead of a new Open, relying on the session set
     * by the Open that preceded event registration.
     */
    public void adjustTimeHour(){
        Handler openCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new Response(ctx,result);
                if(response.isSuccess()){
                    // Success keeps exclusive control and continues with getStatus; only the
                    // failure branch releases here.
                    getStatus();
                }else{
                    errorInResponseRequest(response);
                    releaseRequest();
                }

            }
        });
        request = new AjustTimeRequest(ipAddress,openCallback);
        occupyRequest(request);
    }


    /**
     * first request of this protocol, register client to the server
     */
    public void openResquest(){
        Tools.writeLogCoinAcceptor("ControllerGlory in openRequest()" );
        // Snapshot of the field at call time, so an operation started before the reply cannot
        // replace what this Open leads to.
        final Request pendingRequest = request;
        // Decided before the server below is created: true means this Open must register events
        // before anything else.
        final boolean newServer = connectTask == null;
        Handler openCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                Tools.writeLogCoinAcceptor("ControllerGlory in openRequest()/ onError" );
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Tools.writeLogCoinAcceptor("ControllerGlory in openRequest()/ onValid" );
                OpenResponse response = new OpenResponse(ctx,result);
                if(response.isSuccess()){
                    // Every request in the chain that follows is built with this session.
                    sessionID = response.getSessionId();
                    // A non-null request means an operation is waiting for exclusive control. Null
                    // means this is the initial open, so events are registered instead. An event
                    // server created by this open is registered first, then the request proceeds.
                    if (pendingRequest != null && !newServer)
                        occupyRequest(pendingRequest);
                    else
                        registerEventRequest(pendingRequest);
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.OPEN_RESPONSE,response.getString()));
                }else{
                    errorInResponseRequest(response);
                }
            }
        });
        // Created before the Open is sent, so registerEventRequest finds it non-null when the
        // reply arrives.
        if (connectTask == null)
            connectTask = new TcpServer(this);
        // A local variable, so the shared request field keeps the pending operation.
        Request request = new OpenRequest(ipAddress,terminalName,openCallback);
        // Open carries no session; the server assigns one in its reply.
        request.createSoapObject(null);
        request.sendRequest();
    }

    /**
     * request a change for the given amount
     * a negative amount is refused when it exceeds the total in the stackers
     */
    public void changeRequest(final float amount){
        Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()" );
        // Only negative amounts are checked against stock. Example: stackers holding 10 and 30
        // total 40, so -40 or -50 is refused with CHANGE_SHORTAGE while -39.5 goes ahead; a
        // refusal sends no request and leaves the stored amounts unchanged.
        if (amount < 0){
            Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/amount < 0" );
            float totalInStacker = 0;
            for (Stacker stacker :inventory){
                totalInStacker += stacker.getTotalAmountInStacker();
            }
            if (Math.abs(amount) >= totalInStacker){
                Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/ le montant est supérieur au montant des Stackers" );
                ErrorCoinAcceptor errorCoinAcceptor = new ErrorCoinAcceptor(ctx);
                Bundle bundle = new Bundle();
                bundle.putInt("TypeError", ErrorCoinAcceptor.CHANGE_SHORTAGE);
                bundle.putString("TypeErrorMessage", errorCoinAcceptor.getString(ErrorCoinAcceptor.CHANGE_SHORTAGE));
                callback.sendMessage(callback.obtainMessage(HandlerEvvador.ERROR, bundle));
                return;
            }
        }
        // Runs before any request is sent, so counts from an earlier transaction are cleared even
        // if this change later fails.
        for (StackerCollect stackerCollect1 : stackerCollect){
            stackerCollect1.resetPieceAdded();
        }
        Handler changeResponseCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                Tools.writeLogCoinAcceptor("ControllerGlory in onError()" );
                Log.e(TAG,"onError");
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/ onValid" );
                Log.e(TAG,"onValid");
                ChangeResponse response = new ChangeResponse(ctx, result);
                if (response.isSuccess()) {
                    Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/ onValid/success" );
                    Bundle bundle = new Bundle();
                    bundle.putFloat("overPm", response.getTotalOverPm());
                    bundle.putFloat("coinInserted",response.getTotalCoinInserted());
                    bundle.putString("msg", response.getString());
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.CHANGE_RESPONSE,bundle));

                }else if(response.getResult() == 100){
                    Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/ incomplete transaction" );
                    amountPieceInserted = response.getTotalCoinInserted();
                    amountRefund = response.getTotalOverPm();

                }else if(response.getResult() == ErrorCoinAcceptor.AUTO_RECOVERY_FAILURE){
                    Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/ AUTO_RECOVERY_FAILURE" );
                    amountPieceInserted = response.getTotalCoinInserted();
                    amountRefund = 0;
                    Bundle bundle = new Bundle();
                    bundle.putFloat("amountPieceInserted",amountPieceInserted);
                    bundle.putFloat("amountRefund",amountRefund);
                    bundle.putInt("TypeError", response.getResult());
                    bundle.putString("TypeErrorMessage", response.getString());
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.ERROR, bundle));
                }else if(response.getResult() == ErrorCoinAcceptor.EXCLUSIVE_ERROR){
                    Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/ EXCLUSIVE_ERROR" );


                    errorInResponseRequest(response);

                }else if(response.getResult() == ErrorCoinAcceptor.CANCEL){
                    Tools.writeLogCoinAcceptor("ControllerGlory in changeRequest()/ CANCEL" );
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.CHANGE_CANCEL_RESPONSE,response.getString()));

                }else {
                    errorInResponseRequest(response);
                }
                // The release follows every branch, including result 100 and cancellation.
                releaseRequest();

            }
        });

        // Stored before sending; getRestToPay, acceptPayment and inventoryDiferenciel use this
        // amount while the change runs.
        amountToPay = amount;
        amountPieceInserted = 0;
        amountRefund = 0;
        pieceInserted = null;
        // openResquest copies this field; the change itself is sent only after Open and Occupy
        // succeed.
        request = new ChangeRequest(ipAddress,amount,changeResponseCallback);
        openResquest();
    }

    /**
     * the request Occupy set exclusive control to the client
     */
    public void occupyRequest(final Request pendingRequest){
        Tools.writeLogCoinAcceptor("ControllerGlory in occupyRequest()" );
        Handler occupyCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                OccupyResponse response = new OccupyResponse(ctx,result);
                if (response.isSuccess()){
                    Tools.writeLogCoinAcceptor("ControllerGlory in occupyRequest()/ onValid" );
                    // Set before the pending request is sent, so acceptPayment,
                    // changeCancelRequest and inventoryRequest treat control as held while it
                    // runs.
                    isOccupy = true;
                    // Sends the operation that was pending when its Open was sent.
                    pendingRequest.createSoapObject(sessionID);
                    pendingRequest.sendRequest();
                }else{
                    // A refused Occupy drops the pending request; errorInResponseRequest also
                    // stops the event server.
                    isOccupy = false;
                    errorInResponseRequest(response);
                }
            }
        });
        Request request = new OccupyRequest(ipAddress,occupyCallback);
        // Uses the session from the latest Open.
        request.createSoapObject(sessionID);
        request.sendRequest();
    }

    /**
     * the request release set exclusive control to the lib
     */

    public void releaseRequest(){
        Tools.writeLogCoinAcceptor("ControllerGlory in releaseRequest()" );
        Handler releaseCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Tools.writeLogCoinAcceptor("ControllerGlory in releaseRequest()/onValid" );
                Response response = new ReleaseResponse(ctx,result);
                // Cassette counts are reset and isOccupy cleared only when the server confirms the
                // release; a refused release keeps both and stops the event server.
                if (response.isSuccess()){
                    for (StackerCollect stackerCollect : stackerCollect){
                        stackerCollect.resetPieceAdded();
                    }
                    isOccupy = false;

                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.RELEASE_RESPONSE,response.getString()));

                }else{
                    errorInResponseRequest(response);
                }
            }
        });
        Request request = new ReleaseRequest(ipAddress,releaseCallback);
        request.createSoapObject(sessionID);
        request.sendRequest();
    }



    /**
     * Clears cassette counts before sending, then takes the open, occupy, send, release path and
     * posts START_REPLENISHMENT on success.
     */
    public void startReplenishmentFromEntranceRequest(){
        for (StackerCollect stackerCollect1 : stackerCollect){
            stackerCollect1.resetPieceAdded();
        }

        Handler startRechargeCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new StartReplenishmentFromEntranceResponse(ctx,result);
                if(response.isSuccess()){
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.START_REPLENISHMENT,response.getString()));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request = new StartReplenishmentFromEntranceRequest(ipAddress,startRechargeCallback);
        openResquest();
    }

    /**
     * On success the denominations counted during replenishment are posted as a HashMap together
     * with the response text.
     */
    public void endReplenishmentFromEntranceRequest(){
        Handler endRechargeCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                EndReplenishmentFromEntranceResponse response = new EndReplenishmentFromEntranceResponse(ctx,result);
                if(response.isSuccess()){
                    Bundle bundle = new Bundle();
                    Map<DenominationGlory, Integer> pieceInserted = response.getPieceInserted();
                    bundle.putString("msg",response.toString());
                    // The cast requires getPieceInserted to return a HashMap; any other Map type
                    // throws ClassCastException.
                    bundle.putSerializable("list_denomination_recharged",(HashMap)pieceInserted);
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.END_REPLENISHMENT,bundle));

                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request = new EndReplenishmentFromEntranceRequest(ipAddress,sessionID,endRechargeCallback);
        openResquest();
    }


    public void getStatus(){
        // Without a session from an earlier Open the call does nothing; at startup it runs after
        // adjust time, so the session is already set.
        if(sessionID != null && !sessionID.isEmpty()){
            Handler getCallback = new Handler(new HandlerFCC() {
                @Override
                public void onError(String errorMessage) {
                    errorNotInternetRequest();
                }

                @Override
                public void onValid(SoapObject result) {
                    GetResponse response = new GetResponse(ctx,result);
                    if(response.isSuccess()){
                        callback.sendMessage(callback.obtainMessage(HandlerEvvador.GET_STATUS,response.getString()));
                        // Success continues with inventoryRequest without releasing; the inventory
                        // callback sends the release.
                        inventoryRequest();
                    }else{
                        errorInResponseRequest(response);
                    }
                }
            });

            request = new GetStatus(ipAddress,getCallback);
            // Goes through openResquest, which fetches a new session and occupies again even when
            // the startup chain already holds control.
            openResquest();
        }
    }

    public void stopTcp(){
        // A second call does nothing once the field is null; the next openResquest then builds a
        // new server and registers events before its pending request.
        if(connectTask != null) {
            connectTask.stop();
            connectTask = null;
        }
    }


    /**
     * update the money stacker which we don't want to accept
     * @param listPieceToBan la liste des Stackers correspondant à la piece que l'on souhaite bannir de l'acceptation
     */
    public void disableDenomRequest(final List<DenominationGlory> listPieceToBan){
        // Copied so the list saved and posted on success matches the one sent, even if the caller
        // changes its own list meanwhile.
        final List asyncListPieceToBan = new ArrayList(listPieceToBan);
        Handler disbleDenomCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new DisableDenomResponse(ctx,result);
                if(response.isSuccess()){
                    // save list denom in sharePref
                    Bundle bundle = new Bundle();
                    // The copy is an ArrayList, so this cast holds.
                    bundle.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) asyncListPieceToBan);
                    // Stored in the preferences before DISABLE_DENOM is posted with the same list.
                    preferenceManagerGlory.updatePreference(asyncListPieceToBan);
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.DISABLE_DENOM,bundle));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();

            }
        });
        request = new DisableDenomRequest(ipAddress,disbleDenomCallback,listPieceToBan);
        openResquest();

    }

    public void enableDenomRequest(List<DenominationGlory> listPiecetoAccept){
        final List asyncListDenoinationToAuthorize = new ArrayList(listPiecetoAccept);
        Handler enableDenomCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new EnableDenomResponse(ctx,result);
                if(response.isSuccess()){
                    // Removes from the stored ban list the entries whose value equals an accepted
                    // denomination, then saves and posts what is left. Example: banned 0.5, 1 and
                    // 2 with 1 accepted leaves 0.5 and 2.
                    List<DenominationGlory> asyncListPieceToBan = preferenceManagerGlory.getListPieceToBan();
                    for (Denomination denomination : (List<Denomination>)asyncListDenoinationToAuthorize){
                        for (int i= 0 ; i< asyncListPieceToBan.size(); i++){
                            if(asyncListPieceToBan.get(i).getValue() == denomination.getValue()){
                                asyncListPieceToBan.remove(i);
                            }
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("List", (ArrayList<? extends Parcelable>) asyncListPieceToBan);
                    // save the list of banned pieces
                    preferenceManagerGlory.updatePreference(asyncListPieceToBan);
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.ENABLE_DENOM,bundle));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request = new EnableDenomRequest(ipAddress,enableDenomCallback,listPiecetoAccept);
        openResquest();

    }

    @Override
    public List<Stacker> getStackers() {
        // Returns the list held since construction, not a copy.
        return inventory;
    }
    @Override
    public StackerCollect[] getStackerCollect(){
        return stackerCollect;

    }

    @Override
    public void showStatus(int connectionLimit, String message) {
        Log.e(TAG,message);
        Bundle bundle = new Bundle();
        bundle.putInt("type_status",connectionLimit);
        bundle.putString("message",message);
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.STATUS_EVENT,bundle));
    }

    @Override
    public void showStatusStacker() {
        // Posts the same code as getStatus's reply, but with an empty string as payload.
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.GET_STATUS,""));
    }


    /**
     * request to the server to collect the listStackers
     * @param listDenominationToCollected
     */
    public void collectVerificationRequest(List<Denomination> listDenominationToCollected) {
        // get the associate stacker to listDenominationPieceToCollected and call request
        List<Stacker> listStackerToFlag = new ArrayList<>();
        // Each denomination maps to the first stacker of equal value; a denomination with no
        // matching stacker adds nothing to the before-collect list, though the request is still
        // built from the full list.
        for (Denomination denom: listDenominationToCollected) {
            for(Stacker stacker: getStackers()){
                if(stacker.getDenomination().getValue() == denom.getValue()){
                    listStackerToFlag.add(stacker);
                    break;
                }
            }
        }

        // copy of the flagged stackers, sent with the result as quantities before collect
        final List<Stacker> asyncListStackerToFlag = new ArrayList<>(listStackerToFlag);

        Handler collectCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                CollectResponse response = new CollectResponse(ctx,result);
                if (response.isSuccess()){
                    Map<DenominationGlory, Integer> listPieceWithRealQuantity = response.getListDenominationCollected();
                    float totalMoneyCollected = response.getTotal();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list_denomination_collected",(HashMap)listPieceWithRealQuantity);
                    bundle.putFloat("total_denomination_collected",totalMoneyCollected);

                    Map<DenominationGlory,Integer> listPieceBeforeCollect=new HashMap<>();
                    // Quantities are read from the shared Stacker objects when the response
                    // arrives.
                    for (Stacker s : asyncListStackerToFlag){
                        listPieceBeforeCollect.put(new DenominationGlory(s.getDenomination()),s.getQuantityDenomination());
                    }
                    bundle.putSerializable("list_denomination_before_collect",(HashMap)listPieceBeforeCollect);
                    // Unlike collectRequest, which sends message 14, this sends message 24 with
                    // the before-collect quantities. Both collect callbacks end with
                    // releaseRequest.
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.COLLECT_VERIFICATION,bundle));

                }else if(response.isCollectDenominaitonFull() == true){
                    Bundle bundle = new Bundle();
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.COLLECT_FULL,bundle));

                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });

        request = new CollectRequest(ipAddress,collectCallback,listDenominationToCollected);
        // Set explicitly either way on this fresh request: true only when the model's name is
        // CI-5.
        if (coinAcceptorModel.toString().equals("CI-5")) {
            ((CollectRequest) request).setCI5(true);
        }else{
            ((CollectRequest) request).setCI5(false);
        }
        openResquest();
    }



    /**
     * request to the server to collect the listStackers
     * @param listDenominationToCollected list des stackers à vider
     */
    public void collectRequest(Map<Denomination, Integer> listDenominationToCollected) {
        // Same flow as collectVerificationRequest without the stacker lookup; success posts
        // COLLECT with the collected map and the total.
        Handler collectCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                CollectResponse response = new CollectResponse(ctx,result);
                if (response.isSuccess()){
                    Map<DenominationGlory,Integer> listPieceWithRealQuantity = response.getListDenominationCollected();
                    float totalMoneyCollected = response.getTotal();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list_denomination_collected",(HashMap)listPieceWithRealQuantity);
                    bundle.putFloat("total_denomination_collected",totalMoneyCollected);
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.COLLECT,bundle));

                }else if(response.isCollectDenominaitonFull() == true){
                    Bundle bundle = new Bundle();
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.COLLECT_FULL,bundle));

                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request = new CollectRequest(ipAddress,collectCallback,listDenominationToCollected);
        if (coinAcceptorModel.toString().equals("CI-5")) {
            ((CollectRequest) request).setCI5(true);
        }else{
            ((CollectRequest) request).setCI5(false);
        }
        openResquest();
    }


    /**
     * unitLocked is passed to the request unchanged; success posts the localized door-locked text,
     * and the release follows either result.
     */
    public void lockUnit(final int unitLocked){
        Handler lockUnitCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new LockUnitResponse(ctx,result);
                if (response.isSuccess()){
                    String message = ctx.getResources().getString(R.string.door_locked);
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.LOCK_UNIT_DOOR,message));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request = new LockUnitRequest(ipAddress,unitLocked,lockUnitCallback);
        openResquest();
    }

    /**
     * Mirrors lockUnit, posting the localized door-unlocked text with UNLOCK_UNIT_DOOR.
     */
    public void unlockUnit(final int unitToUnlock){
        Handler unlockUnitCallback = new Handler(new HandlerFCC() {
            @Override
            public void onError(String errorMessage) {
                errorNotInternetRequest();
            }

            @Override
            public void onValid(SoapObject result) {
                Response response = new UnlockUnitResponse(ctx,result);
                if (response.isSuccess()){
                    String message = ctx.getResources().getString(R.string.door_unlock);
                    callback.sendMessage(callback.obtainMessage(HandlerEvvador.UNLOCK_UNIT_DOOR,message));
                }else{
                    errorInResponseRequest(response);
                }
                releaseRequest();
            }
        });
        request = new UnlockUnitRequest(ipAddress,unitToUnlock,unlockUnitCallback);
        openResquest();
    }

    /**
     * on recoit la liste des stackers
     * @param listInventory
     */
    @Override
    public void updateInventory(String msg,List<Stacker> listInventory, List<StackerCollect> listCollectionCassette) {
        Bundle bundle = new Bundle();
        bundle.putString("msg","inventory_request");
        // Both lists must be ArrayList instances, or these casts throw ClassCastException.
        bundle.putParcelableArrayList("listDenomination",(ArrayList)listInventory);
        bundle.putParcelableArrayList("listCassetteCollection",(ArrayList)listCollectionCassette);
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.INVENTORY_RESPONSE,bundle));
    }

    public List<StackerCollect.DenominationInStacker> getPieceInserted(){

        // Flattens the per-denomination entries of all cassettes, cassette by cassette in array
        // order; the list is new, but its entries are the cassettes' own objects.
        List<StackerCollect.DenominationInStacker> listPieceInserted  =  new ArrayList<>();

        for(StackerCollect stackerCollect1 : stackerCollect){
            for(StackerCollect.DenominationInStacker denominationInStacker: stackerCollect1.getPieceForDenomination()){
                listPieceInserted.add(denominationInStacker);
            }
        }
        return listPieceInserted;
    }

    public float getAmountPieceInserted() {
        return amountPieceInserted;
    }

    @Override
    public boolean getIsIdle(){
        return isIdle;
    }

    @Override
    public void setIsIdle(boolean en){
        // Written through the ServiceCallback interface; acceptPayment reads it.
        isIdle = en;
    }


    @Override
    public void isDeconnected() {
        // A lost connection is reported like a failed request: NOT_INTERNET is posted and the
        // event server is stopped.
        errorNotInternetRequest();
    }

    @Override
    public void cassetteInserted() {
        // Posts a localized notice with DETECTION_CASSETTE.
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.DETECTION_CASSETTE,ctx.getResources().getString(R.string.cassette_inserted)));
    }

    @Override
    public void cassetteInventoryOnRemoval(StackerCollect stackerCollect) {
        Bundle bundle =new Bundle();
        bundle.putParcelable("cassette_collection",stackerCollect);
        // The flag tells receivers which of the two cassette callbacks fired; both post
        // CASSETTE_COLLECTION_INVENTORY.
        bundle.putBoolean("cassette_collection_on_insertion",false);
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.CASSETTE_COLLECTION_INVENTORY,bundle));
    }


    @Override
    public void cassetteInventoryOnInsertion(StackerCollect stackerCollect) {
        Bundle bundle =new Bundle();
        bundle.putParcelable("cassette_collection",stackerCollect);
        bundle.putBoolean("cassette_collection_on_insertion",true);
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.CASSETTE_COLLECTION_INVENTORY,bundle));
    }

    /**
     * Example: amountToPay 20 with cassettes holding 5 and 7.5 gives 7.5; the result turns
     * negative once the cassettes hold more than the amount.
     */
    public float getRestToPay(){
        float totalInCollectionsCassettes = 0;
        for (StackerCollect stackerCollect1:stackerCollect){
            totalInCollectionsCassettes += stackerCollect1.getTotalInStackerCollect();
        }

        return amountToPay - totalInCollectionsCassettes;
    }


    @Override
    public void errorOccurs(String errorCode, String urlOfGif) {
        Bundle bundle = new Bundle();
        // Always reported as PROGRAM_INNER_ERROR with the exclusive-error text; unlike the request
        // error paths, the event server is not stopped.
        bundle.putInt("TypeError", ErrorCoinAcceptor.PROGRAM_INNER_ERROR);
        bundle.putString("TypeErrorMessage", ctx.getResources().getString(R.string.exclusive_error));
        bundle.putString("errorCode",errorCode);
        // The fixed host in the GIF URL is replaced by the configured server address; a null URL
        // throws NullPointerException.
        bundle.putString("urlOfGif",urlOfGif.replace("192.168.0.25",ipAddress));
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.ERROR, bundle));
    }

    @Override
    public void inventoryDiferenciel(float totalInventory) {
        // Example: totalInventory 25 with amountToPay 20 gives 5 to refund, and 15 gives -5. The
        // inserted and refunded amounts come from the last change result 100 or auto-recovery
        // failure, or are 0 after a new changeRequest.
        float amountToReturn = totalInventory - amountToPay;
        Bundle bundle = new Bundle();
        bundle.putFloat("amountToRefund",amountToReturn);
        bundle.putFloat("amount",amountToPay);
        bundle.putFloat("amountInserted",amountPieceInserted);
        bundle.putFloat("refundByCoinAcceptor",amountRefund);
        callback.sendMessage(callback.obtainMessage(HandlerEvvador.INCOMPLETE_TRANSACTION,bundle));

    }

    @Override
    public void pieceInserted(List<DenominationGlory> piecesInserted) {
    }
}
