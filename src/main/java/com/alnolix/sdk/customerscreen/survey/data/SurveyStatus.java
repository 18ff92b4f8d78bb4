package com.alnolix.sdk.customerscreen.survey.data;

/**
 * Defines survey statuses and results.
 * <p>
 * @see SurveyRequest#getStatus to get SurveyRequest status.
 * @see SurveyResult#getStatus to get SurveyResult status.
 */
public enum SurveyStatus {
	// Survey statuses
	SURVEY_RES_OK                     (    0,  "Customer answered the survey"),

	// Survey Results
	SURVEY_RES_CANCEL_BY_MERCHANT     (   -1, "Merchant aborted the survey"),
	SURVEY_RES_CANCEL_BY_CUSTOMER     (   -2, "Customer cancelled the survey"),
	SURVEY_RES_SKIP                   (   -3, "Customer skipped the survey"),

	// Survey Error Codes
	SURVEY_RES_BUSY                   (   -4, "There is question being displayed on customer screen"),
	SURVEY_RES_NOT_STARTED            (   -5, "Survey not started"),
	SURVEY_RES_CUSTOM_ICON_ERROR      (   -6, "Custom icon error"),
	SURVEY_RES_MISSING_DATA           (   -7, "Missing data"),
	SURVEY_RES_INVALID_DATA           (   -8, "Invalid data"),
	SURVEY_RES_SYSTEM_ERROR           ( -100, "System error"),
	TXN_STATUS_INTERNAL_ERROR         (65534, "Internal error"),
	SURVEY_RES_UNKNOWN                (65535, "The result is unknown");

	private final int num;
	private final String text;

	SurveyStatus(int num, String text) {
		this.num = num;
		this.text = text;
	}

	/**
	 * @return Numeric value of status
	 */
	public int getNumValue() {
		return num;
	}

	/**
	 *
	 * @return String representation of status
	 */
	public String getTextValue() {
		return text;
	}


	/**
	 * Return status based on it's numeric value
	 * @param num Numeric value
	 * @return SurveyStatus if there is such value, SURVEY_RES_UNKNOWN otherwise
	 */
	public static SurveyStatus getEnum(int num) {
		// Linear scan in declaration order. values() returns a fresh array on each call.
		for(SurveyStatus surveyStatus : SurveyStatus.values()){
			// Numeric values must stay unique. With a duplicate, getEnum would only ever return
			// the first constant declared.
			if(surveyStatus.getNumValue() == num)
				return surveyStatus;
		}
        // Any unmatched number maps here instead of throwing. For example, 5 or -9 give
        // SURVEY_RES_UNKNOWN, which getEnum(65535) also returns.
        return SURVEY_RES_UNKNOWN;
	}
}
