/*
 * Survey API on top of the shared SDK interface: start and abort a survey, and add or remove
 * listeners for its done result.
 */
package com.alnolix.sdk.customerscreen.survey;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.customerscreen.survey.data.SurveyInputData;
import com.alnolix.sdk.customerscreen.survey.data.SurveyRequest;

public interface ISurvey extends IIngenicoApi {
    SurveyRequest start(SurveyInputData inputData) throws IngenicoException;

    void abort() throws IngenicoException;

    void registerSurveyDoneListener(final ISurveyDoneListener listener);

    void unregisterSurveyDoneListener(final ISurveyDoneListener listener);
}
