package com.alnolix.sdk.customerscreen.survey;

import com.alnolix.sdk.customerscreen.survey.data.SurveyResult;

public interface ISurveyDoneListener {

    /**
     * Callback function called when the end of a survey is achieved.
     *
     * @param result The result of the survey
     */
    void onSurveyDone(SurveyResult result);
}
