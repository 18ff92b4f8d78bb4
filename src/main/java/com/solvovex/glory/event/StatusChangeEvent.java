/*
 * Reads a status-change event from XML: the status code, amount and error text, in that fixed
 * order. It then calls getStatus, which turns the code into a message and reports both the idle
 * flag and that message to the callback held by Event.
 */
package com.solvovex.glory.event;

import com.solvovex.glory.tcpserver.ServiceCallback;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusChangeEvent extends Event 
{
	private final String TAG = "StatusChangeEvent";
	
	private int status ;
	private String user ;
	private String seqNo ;
	private String amount ;
	private String error ;
	
	public StatusChangeEvent(XmlPullParser in,ServiceCallback controller)
	{
		super(in,controller) ;
		
		// Expects the parser to be at the status element. Each pair of next() calls assumes
		// exactly one node, such as whitespace text, between one element's end and the next one's
		// start.
		try {
    		//Status
    		status = Integer.valueOf(in.nextText());
    		//nextTag go to Amount
    		in.next() ;
    		in.next() ;
    		//Amount
    		amount = in.nextText();
    		//nextTag go to Error
    		in.next() ;
    		in.next() ;
    		//Error
    		error = in.nextText();
    		// Called for its effect: it pushes the idle flag and message to the callback.
    		getStatus() ; // Info status 		
		} catch (IOException e) {
			e.printStackTrace();
		}catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}
	
	private boolean isOk()
	{
		// The machine counts as idle only for codes 1 and 3.
		return ((status == 1 || status == 3));
	}
	
	/**
	 * Every call notifies the callback again. Unlisted codes such as 14 give an empty message,
	 * which is still sent.
	 */
	public String getStatus()
	{
		String toReturn = "";
		switch (status)
		{
			case 0:  toReturn = "Le solvovex s'initialise"; break;
			case 1:  toReturn = "Le solvovex est en condition optimale"; break;
			case 2:  toReturn = "Le solvovex attend la monnaie"; break;
			case 3:  toReturn = "Veuillez attendre la fin du dépôt du solvovex"; break;
			case 4:  toReturn = "Le solvovex compte le dépôt"; break;
			case 5:  toReturn = "Le solvovex rend la monnaie"; break;
			case 6:  toReturn = "Le solvovex attend qu'on retire le rendu-monnaie"; break;
			case 7:  toReturn = "En attente des billets à retirer"; break;
			case 8:  toReturn = "Le solvovex redémarre"; break;
			case 9:  toReturn = "Annulation de dépôts d'argent dans le solvovex"; break;
			case 10: toReturn = "Le solvovex calcul le montant"; break;
			case 11: toReturn = "Annulation de la transaction"; break;
			case 12: toReturn = "Le solvovex collecte les pièces"; break;
			case 13: toReturn = "Le solvovex est en erreur, veuillez le redémarrer"; break;
			case 17: toReturn = "Le solvovex calcul l'argent du remplissage"; break;
			case 18: toReturn = "Le solvovex ouvre la porte"; break;
			case 19: toReturn = "Le solvovex attend de faire l'inventaire"; break;
			case 20: toReturn = "Le solvovex range l'argent déposés"; break;
			case 21: toReturn = "Le solvovex fixe l'argent à rendre"; break;
			case 26: toReturn = "En attente du vidage de la cassette "; break;
			case 30: toReturn = "En attente de la réparation de la panne"; break;
			default: toReturn = ""; break;
		}
		// toCall comes from Event and receives the idle flag before the message.
		this.toCall.setIsIdle(isOk());
		this.toCall.showStatus(status, toReturn);
		return toReturn ;
	}
	
	public String getAmount()
	{
		return amount;
	}
	
	public String getError()
	{
		return error ;
	}
	public String toString()
	{
		return "StatusChangeEvent  : Status "+ status+" , amount "+amount+" , error "+error;
	}

}
