/*
 * Wraps one Loggable event and classifies it by runtime class: MessageRequest as REQUEST,
 * RequestStatus as RESULT and MessageSignal as SIGNAL. A null wrapped object, or any other class,
 * makes getType throw IllegalArgumentException.
 */
package fr.renvovex.api.delegates.history;

import fr.renvovex.api.model.MessageRequest;
import fr.renvovex.api.model.RequestStatus;
import fr.renvovex.api.signal.MessageSignal;

public class HistoryElement {

	private final Loggable loggableObject;
	
	public HistoryElement(Loggable loggableObject){
		this.loggableObject = loggableObject;
	}
	
	/**
	 * Return the Type of HistoryElement
	 */
	private HistoryType getType() {
		if (loggableObject == null) {
			throw new IllegalArgumentException("No object found");
		}
		if (loggableObject instanceof MessageRequest){
			return HistoryType.REQUEST;
		} else if (loggableObject instanceof RequestStatus) {
			return HistoryType.RESULT;
		} else if (loggableObject instanceof MessageSignal) {
			return HistoryType.SIGNAL;
		} else {
			throw new IllegalArgumentException("Not implemented");
		}
	}

}
