/*
 * Process-wide survey client that forwards start and abort to a remote SurveyInterface and fans
 * each done result out to local listeners. Through the overridden ServiceConnector hooks,
 * onServiceReady obtains the remote interface and registers the surveyDoneListener stub with it,
 * and onServiceUnbinded unregisters the stub and drops the binder. surveyOngoing is set when a
 * started survey is accepted and cleared when a result is delivered. An unbind during a survey can
 * therefore report a system error instead of leaving listeners waiting.
 */
package com.alnolix.sdk.customerscreen.survey;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;
import com.alnolix.sdk.customerscreen.survey.data.SurveyInputData;
import com.alnolix.sdk.customerscreen.survey.data.SurveyRequest;
import com.alnolix.sdk.customerscreen.survey.data.SurveyResult;
import com.alnolix.sdk.customerscreen.survey.data.SurveyStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Survey extends ServiceConnector implements ISurvey {
    private static final String TAG = "Survey";
    /**
     * Created on the first getInstance call; only the Context from that first call is passed to
     * ServiceConnector, and later contexts are ignored.
     */
    private static Survey instance = null;
    private SurveyInterface binder;
    private List<ISurveyDoneListener> surveyListenerList = new CopyOnWriteArrayList<>();
    private AtomicBoolean surveyOngoing = new AtomicBoolean(false);
    /**
     * Stub that the remote service calls back through. It is one fixed object, so unregistering in
     * onServiceUnbinded targets the same stub that onServiceReady registered.
     */
    private SurveyDoneListener surveyDoneListener = new SurveyDoneListener.Stub() {

        @Override
        public void onSurveyDone(SurveyResult result) {
            Log.d(TAG, "onSurveyDone: " + result);
            // The list is copy-on-write, so listeners may register or unregister from inside a
            // callback, or from another thread, during delivery.
            for (ISurveyDoneListener listener : surveyListenerList) {
                listener.onSurveyDone(result);
            }
            // Cleared after delivery so that a later unbind does not send a second, system-error
            // result for the same survey.
            surveyOngoing.set(false);
        }
    };

    private Survey(Context context) {
        super(context);
    }

    public static Survey getInstance(Context context) {
        if (instance == null) {
            instance = new Survey(context);
        }
        return instance;
    }

    @Override
    public SurveyRequest start(SurveyInputData inputData) throws IngenicoException {
        ensureServiceIsReady();

        try {
            // The remote call returns a wrapper whose content is cast to SurveyRequest. Only an
            // accepted request marks a survey as ongoing, so a refused start never triggers the
            // unbind error report.
            SurveyRequest result = (SurveyRequest) binder.start(inputData).getContentOrException();
            if (result.isSurveyAccepted()) {
                surveyOngoing.set(true);
            }
            return result;
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void abort() throws IngenicoException {
        ensureServiceIsReady();

        try {
            binder.abort();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void registerSurveyDoneListener(ISurveyDoneListener listener) {
        // The contains check keeps a listener from being added twice and so from being notified
        // twice per result.
        if (!surveyListenerList.contains(listener)) {
            surveyListenerList.add(listener);
        }
    }

    @Override
    public void unregisterSurveyDoneListener(ISurveyDoneListener listener) {
        surveyListenerList.remove(listener);
    }

    @Override
    protected void onServiceReady(IBinder serviceBinder) {
        binder = SurveyInterface.Stub.asInterface(serviceBinder);

        try {
            binder.registerSurveyDoneListener(surveyDoneListener);
        } catch (RemoteException e) {
            // A failed registration is only logged and does not stop the service from being used.
            Log.e(TAG, "Error registering listener for onSurveyDone", e);
        }
    }

    @Override
    protected void onServiceUnbinded() {
        try {
            binder.unregisterSurveyDoneListener(surveyDoneListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error unregistering listener for onSurveyDone", e);
        }
        
        // Report a system error to listeners if a survey was still running
        if (surveyOngoing.get()) {
            SurveyResult surveyResult = SurveyResult.builder()
                    .setStatus(SurveyStatus.SURVEY_RES_SYSTEM_ERROR)
                    .build();
            for (ISurveyDoneListener listener : surveyListenerList) {
                listener.onSurveyDone(surveyResult);
            }
            surveyOngoing.set(false);
        }
        binder = null;
    }

    @Override
    protected String getServiceName() {
        return "SurveyService";
    }
}
