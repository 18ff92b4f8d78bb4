/*
 * Unchangeable record of one message, holding its sender, date, numeric level and summary, level
 * and operation texts, all set once by the constructor and read through getters.
 */
package fr.renvovex.widgets.model;

import java.util.Date;

public class LastMessage {
    private final String text;
    private final String levelText;
    private final String operationText;
    private final String sender;
    /**
     * The Date is stored and returned as the same reference that was passed in, without a copy.
     */
    private final Date date;
    private final int level;

    public LastMessage(String sender, Date date, int levelValue, String summaryText, String levelText, String operationText){
        this.sender=sender;
        this.date=date;
        this.level=levelValue;
        this.text=summaryText;
        this.levelText=levelText;
        this.operationText=operationText;
    }

    public String getSender() { return sender; }
    public Date getDate() { return date; }
    public int getLevel() { return level; }
    public String getText() { return text; }
    public String getLevelText() { return levelText; }
    public String getOperationText() { return operationText; }
}
