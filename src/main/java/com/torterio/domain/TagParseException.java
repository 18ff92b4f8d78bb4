/*
 * Carries the tags already parsed when a frame could not be read in full, along with the name of
 * the record being read and a read count, and adds those two values to the message.
 */
package com.torterio.domain;

import java.util.ArrayList;
import java.util.List;

public class TagParseException extends Exception {

    private static final long serialVersionUID = 7045943026535701034L;

    private String lastTag;
    
    private int dataRead;
    
    private List<Tag> parsedList;

    /**
     * This form leaves lastTag null and dataRead 0, and getMessage still prints both.
     */
    public TagParseException(List<Tag> parsedList, Exception exception) {
        super(exception.getMessage());
        setParsedList(parsedList);
    }
    
    public TagParseException(ArrayList<Tag> result, Exception e, String lastTag, int dataRead) {
        super(e.getMessage());
        setParsedList(result);
        this.lastTag = lastTag;
        this.dataRead = dataRead;
    }

    public String getLastTag() {
        return lastTag;
    }

    public int getDataRead() {
        return dataRead;
    }

	public List<Tag> getParsedList() {
		return parsedList;
	}

	public void setParsedList(List<Tag> parsedList) {
		this.parsedList = parsedList;
	}
	
	@Override
	public String getMessage() {
	    // The stored text comes from the wrapped exception; the last tag and the read count are
	    // appended on every call.
	    return super.getMessage() + ", Last Tag " + this.lastTag + " data to read : " + this.dataRead;
	}
}
