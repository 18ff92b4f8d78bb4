/*
 * Lists the rating formats, each with a numeric code and a text label, and maps a numeric code
 * back to its constant.
 */
package com.alnolix.sdk.customerscreen.survey.data;

/**
 * The different formats of the rating during a survey.
 */
public enum SurveyFormat {
    /**
     * rating with stars
     */
    SURVEY_FORMAT_STAR(0,"STAR"),
    /**
     * rating with smileys
     */
    SURVEY_FORMAT_SMILEY(1,"SMILEY"),

    SURVEY_FORMAT_UNKNOWN(65535,"The rating format is unknown")
    ;

    private final int num;
    private final String text;

    SurveyFormat(int num, String text) {
        this.num = num;
        this.text = text;
    }
    public int getNumValue() {
        return num;
    }
    public String getTextValue() {
        return text;
    }

    /**
     * Searches values() in order. Any code with no match, such as 7, yields SURVEY_FORMAT_UNKNOWN,
     * while 1 yields SURVEY_FORMAT_SMILEY.
     */
    public static SurveyFormat getEnum(int value){
        for(SurveyFormat v : values())
            if(v.getNumValue() == value) return v;
        return SURVEY_FORMAT_UNKNOWN;
    }

}
