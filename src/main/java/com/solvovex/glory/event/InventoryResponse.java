/*
 * Takes an inventory report from the cash machine and writes its counts into the stacker list and
 * the two-slot collection array that the ServiceCallback supplies. The report comes either as a
 * pushed XML event, read with an XmlPullParser, or as a SOAP reply. Both public constructors first
 * chain to the private one, so the shared lists are in place before any parsing starts. The event
 * path parses everything inside the InventoryClassEvent constructor and then hands the results to
 * controller.updateInventory. The SOAP path wraps a Response whose success flag, result code and
 * text the public getters forward. Stackers are matched by denomination value, and collection
 * counts go to slot 1 for bills and slot 0 for coins.
 */
package com.solvovex.glory.event;

import android.content.Context;
import android.util.Log;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.glory.response.Response;
import com.solvovex.glory.tcpserver.ServiceCallback;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InventoryResponse 
{
	private final String TAG = "InventoryResponse";	
	
	/**
	 * Set only by the XmlPullParser constructor and null otherwise, so getEvent and toString must
	 * handle null.
	 */
	private InventoryClassEvent 	   InventoryFromEvent ; 
	/**
	 * Set only by the SOAP constructor and null for event-built instances, which is why isSuccess,
	 * getResult and getString check it first.
	 */
	private InventoryClassResponse 	   InventoryFromResponse ; 
	
	protected ServiceCallback controllerGlory;
	protected List<Stacker> inventory;
	protected StackerCollect inventoryCollect[];
	/**
	 * Overwritten for each denomination read, so after parsing it holds the status of the last
	 * entry seen.
	 */
	protected int status;
		
	/**
	 * Both public constructors chain here so that inventory and inventoryCollect already point at
	 * the controller's objects when parsing writes into them.
	 */
	private InventoryResponse(ServiceCallback controller)
	{
		super();
		controllerGlory = controller;
		this.inventory = controllerGlory.getStackers();
		this.inventoryCollect = controllerGlory.getStackerCollect();
	}
	
	public InventoryResponse(XmlPullParser in,ServiceCallback controller)
	{
		this(controller);
		// Parsing and the controller update happen inside this constructor call, so the stackers
		// are already updated when it returns.
		InventoryFromEvent =  new InventoryClassEvent(in,controller);
	}
	
	public List<Stacker> getInventory()
	{
		return this.inventory ;
	}
	
	/**
	 * Expects the array to hold at least two entries and returns them coins first (slot 0), then
	 * bills (slot 1).
	 */
	public List<StackerCollect> getCassetteCollection()
	{
		List<StackerCollect> toReturn = new ArrayList<StackerCollect>();
		toReturn.add(this.inventoryCollect[0]);
		toReturn.add(this.inventoryCollect[1]);
		return toReturn ; 
	}
	
	/**
	 * Always false for an instance built from an XML event, since only the SOAP constructor
	 * creates InventoryFromResponse.
	 */
	public boolean isSuccess()
	{
		if(InventoryFromResponse != null)
			return InventoryFromResponse.isSuccess() ;
		return false ;
	}

	public InventoryResponse(Context context, SoapObject response,ServiceCallback controller) {
		this(controller);
		InventoryFromResponse =  new InventoryClassResponse(context,response);
	}
	
	public InventoryClassEvent getEvent()
	{
		return InventoryFromEvent ;
	}
	
	public int getResult()
	{
		if(InventoryFromResponse != null)
		{
			return InventoryFromResponse.getResult() ; 
		}
		// Gives -99 when no SOAP response exists, that is, for an event-built instance.
		return -99 ;
	}

	public String getString()
	{
		if(InventoryFromResponse != null)
		{
			return InventoryFromResponse.getString() ; 
		}
		return null ;
	}
	
	/**
	 * Linear search that compares only getValue(), not the currency; the break means the first
	 * matching stacker wins. For example, a denomination of value 1000 sets the quantity and
	 * status of the first stacker whose value is 1000. If none match, nothing changes and no error
	 * is raised.
	 */
	private void setQuantityDenomination(int quantity,DenominationGlory denomination,int status)
	{
		for( Stacker stacker :inventory)
		{
			if(stacker.getDenomination().getValue() == denomination.getValue())
			{
				stacker.setQuantityDenomination(quantity);
				stacker.setStatus(status);
				break;
			}	
		}
	}
	
	private void setQuantityInventoryCollect(boolean isCashInCassetteCollection,int quantity,DenominationGlory denomination,int status)
	{
		// index 1 = bills collection, index 0 = coins collection
		int stackerType = 0 ;
		if(isCashInCassetteCollection)
		{
			stackerType =1 ;
		}
		// Hands the count to addPieceInCassetteCollection on the chosen slot; the status argument
		// is not passed on.
		this.inventoryCollect[stackerType].addPieceInCassetteCollection(quantity,denomination);
	}
	
	public String toString()
	{
		// Gives an empty string for a SOAP-built instance.
		return InventoryFromEvent != null?InventoryFromEvent.toString():"";
	}
	
	private class InventoryClassResponse extends Response
	{
		protected InventoryClassResponse(Context context, SoapObject response) {
			super(context, response);
			super.isSuccess();
		}
		
		/**
		 * For each child of r, reads the cc and fv attributes as currency and face value and the
		 * Piece and Status children, then updates the stacker with that value. A non-numeric fv,
		 * devid, Piece or Status makes Integer.valueOf throw a NumberFormatException, which
		 * nothing here catches.
		 */
		private void setInventoryStacker(SoapObject r)
		{
			String cash = r.getAttributeAsString(0);
			SoapObject o1;
			String currency;
			String value;
			Integer unitNumber;
			Integer piece;
			SoapPrimitive property;
			
			int size = r.getPropertyCount();
		    for( int loop = 0 ;loop < size ; loop++)
		    {	
		    	o1 = (SoapObject)r.getProperty(loop);
		    	currency = (String) o1.getAttribute("cc");
		    	value = (String) o1.getAttribute("fv");
		    	unitNumber = Integer.valueOf((String) o1.getAttribute("devid"));
		    	property = (SoapPrimitive) o1.getProperty("Piece");    	
		    	piece = Integer.valueOf(property.toString());
		    	property = (SoapPrimitive) o1.getProperty("Status");    	
		    	// Writes the shared outer status, so each entry replaces the previous one.
		    	InventoryResponse.this.status = Integer.valueOf(property.toString());
		    	DenominationGlory denomination = new DenominationGlory(currency,Integer.valueOf(value));
		    	setQuantityDenomination(Integer.valueOf(piece),denomination,InventoryResponse.this.status);
		    }
		}
		
		/**
		 * Reads only the children whose unitno attribute is one of the five listed values. Each of
		 * their denomination children adds its Piece count to the bills collection in slot 1. No
		 * Status is read here, so the status passed along is whatever was last stored.
		 */
		private void setStackerCollectBills(SoapObject r)
		{
			String cash = r.getAttributeAsString(0);
			SoapObject o1,o2;
			String currency;
			String value;
			Integer piece;
			SoapPrimitive property;
			
			int size = r.getPropertyCount();
		    for( int loop = 0 ;loop < size ; loop++)
		    {	
		    	o1 = (SoapObject)r.getProperty(loop);
		    	String UnitNoStr = o1.getAttributeAsString("unitno");
		    	if(	UnitNoStr.equals("4056") 	|| UnitNoStr.equals("4057") ||
		    		UnitNoStr.equals("4058") 	|| UnitNoStr.equals("4059") ||
		    		UnitNoStr.equals("4060") )
		    	{
			    	int sizeDenom = o1.getPropertyCount();
			    	
				    for( int loopDenom = 0 ;loopDenom < sizeDenom ; loopDenom++)
				    {
				    	o2 = (SoapObject) o1.getProperty(loopDenom);
				    	currency = (String) o2.getAttribute("cc");
				    	value = (String) o2.getAttribute("fv");		    	
				    	property = (SoapPrimitive) o2.getProperty("Piece");    	
				    	piece = Integer.valueOf(property.toString());
				    	DenominationGlory denomination = new DenominationGlory(currency,Integer.valueOf(value));
				        setQuantityInventoryCollect(true, piece,denomination,InventoryResponse.this.status);
				    }
		    	}
		    }
		    // Logs the bills total at error level once all units have been read.
		    Log.e(InventoryResponse.this.TAG,"Le total billet d'invertaine est : "+ inventoryCollect[1].getTotalInStackerCollect());
		}
		
		private void initializeListDenominationGlory()
		{
			List<DenominationGlory> denominationList = new ArrayList<DenominationGlory>();
		}
				
		/**
		 * Same walk as setStackerCollectBills, but it reads only unit 4084 and sends its counts to
		 * the coins collection in slot 0.
		 */
		private void setStackerCollectCoins(SoapObject r)
		{
			String cash = r.getAttributeAsString(0);
			SoapObject o1,o2;
			String currency;
			String value;
			Integer piece;
			SoapPrimitive property;
			int size = r.getPropertyCount();
		    for( int loop = 0 ;loop < size ; loop++)
		    {	
		    	o1 = (SoapObject)r.getProperty(loop);
		    	String UnitNoStr = o1.getAttributeAsString("unitno");
		    	if(UnitNoStr.equals("4084"))
		    	{
			    	int sizeDenom = o1.getPropertyCount();
				    for( int loopDenom = 0 ;loopDenom < sizeDenom ; loopDenom++)
				    {
				    	o2 = (SoapObject) o1.getProperty(loopDenom);
				    	currency = (String) o2.getAttribute("cc");
				    	value = (String) o2.getAttribute("fv");		    	
				    	property = (SoapPrimitive) o2.getProperty("Piece");    	
				    	piece = Integer.valueOf(property.toString());
				    	DenominationGlory denomination = new DenominationGlory(currency,Integer.valueOf(value));
				        setQuantityInventoryCollect(false, piece,denomination,InventoryResponse.this.status);
				    }
		    	}
		    }
		    Log.e(InventoryResponse.this.TAG,"Le total coins d'invertaine est : "+ inventoryCollect[0].getTotalInStackerCollect());
		}
	}

	/**
	 * Streams through the whole event in its constructor and uses boolean flags as a small state
	 * machine to know which section the current element belongs to.
	 */
	public class InventoryClassEvent extends Event
	{
		public InventoryClassEvent(XmlPullParser in,ServiceCallback controller)
		{
			super(in,controller) ;
			try {
				// Starts from wherever super(in, controller) left the parser.
				int event = in.getEventType(); 
				boolean IS_TOTAL = false ;
				boolean IS_BILLS = false ;
				boolean IS_COINS = false ;
				// IS_CASH marks a Cash element whose first attribute is "4"; IS_BILLS and IS_COINS
				// mark a CashUnits element with "1" or "2"; IS_TOTAL marks an accepted CashUnit;
				// IS_DENOM and IS_PIECE record that Denomination and Piece were seen, so that
				// Status can complete the record.
				boolean IS_CASH = false;
				boolean IS_DENOM = false;
				boolean IS_PIECE = false;
				String currency = null;
				String value	= null;
				String piece	= null;
				
			      while (event != XmlPullParser.END_DOCUMENT) 
			      {
			         if(event == XmlPullParser.START_TAG) 
			         {
			        	 if(in.getName().equals("Cash"))
			        	 {
			        		// Attributes are read by position, so the element's attribute order
			        		// matters.
			        		String type = in.getAttributeValue(0);
			        		if(type.equals("4")) // Verifier que c'est pour le CashTotal			        		 
			        		{
			        			IS_CASH  = true;
			        		}	  
			        	 }
			        	 else
			        	 {
			        		 if(in.getName().equals("CashUnits"))
				        	 {
				        		String type = in.getAttributeValue(0);
				        		if(type.equals("1")) // Verifier que c'est pour le CashBills			        		 
				        		{
				        			IS_BILLS  = true;
				        		}
				        		else
				        		{
				        			if(type.equals("2")) // Verifier que c'est pour le CashCoins			        		 
					        		{
					        			IS_COINS  = true;
					        		}	
				        		}				        		
				        	 }
			        		 else
			        		 {
			        			 if(in.getName().equals("CashUnit"))
					        	 {
					             	// A CashUnit counts only inside a bills or coins CashUnits and
					             	// only when its first attribute is one of the listed ids.
					             	if(IS_BILLS || IS_COINS)
					        		{
					             		String type = in.getAttributeValue(0);
					             		if(type.equals("4056") || type.equals("4057") ||
					             		   type.equals("4058") || type.equals("4059") ||
					             		   type.equals("4060") || type.equals("4084") ||
					             		   type.equals("4165") )
					             		{
							        		IS_TOTAL  = true;
					             		}
					        		}
					        	 }
			        			 else
			        			 {
						        	 // Attribute 0 is taken as the currency and attribute 1 as the
						        	 // face value.
						        	 if((IS_TOTAL||IS_CASH) && in.getName().equals("Denomination"))
						        	 {
						        		 currency = in.getAttributeValue(0);
							        	 value	= in.getAttributeValue(1);	
										 in.getAttributeValue(2);
							        	 IS_DENOM  = true;
						        	 }
						        	 else
						        	 {
						        		 if(IS_DENOM && in.getName().equals("Piece"))
						        		 {
						          			// nextText leaves the parser on the closing Piece tag.
						          			piece = in.nextText();
						        			IS_PIECE = true;
						        		 }
						        		 else
						        		 {
						        			 if(IS_PIECE && in.getName().equals("Status"))
							        		 {
							        			// Status is the last field of a record. For example,
							        			// inside Cash type 4, Denomination with face value
							        			// 1000, Piece 12 and Status 0 sets the matching
							        			// stacker to 12 pieces with status 0.
							        			String textStatus = in.nextText();
							        			InventoryResponse.this.status = Integer.valueOf(textStatus);
							        		     DenominationGlory denomination = new DenominationGlory(currency,Integer.valueOf(value));
							        			 // IS_CASH takes precedence, so a record inside Cash
							        			 // updates stackers and not the collections.
							        			 if(IS_CASH)
							        			 {
							        				 setQuantityDenomination(Integer.valueOf(piece),denomination,InventoryResponse.this.status);
							        			 }
							        			 else
							        			 {
							        				 if(IS_BILLS || IS_COINS)
							        				 {
							        					 // IS_BILLS selects slot 1; a coins section passes
							        					 // false and selects slot 0.
							        					 setQuantityInventoryCollect(IS_BILLS,Integer.valueOf(piece), denomination, InventoryResponse.this.status);
							        				 }
							        			 }	
							        			 
							        			 // Cleared so that the next record needs its own
							        			 // Denomination and Piece before a Status is applied.
							        			 IS_PIECE = false;
							        			 IS_DENOM = false;
					        		         }
						        		 }
						        	 }					  
			        			 }
			        		 }
			        	 }
			         }
			         if(event == XmlPullParser.END_TAG) 
			         {
			        	 if(in.getName().equals("Cash") && IS_CASH)
			        	 {
			        	 	IS_CASH = false;
			        	 } 
			        	 else 
			        	 {
			        		 if(in.getName().equals("CashUnits") && IS_BILLS)
					         {
			        			 IS_BILLS = false;
					         } 
				        	 else 
				        	 {
				        		 if(in.getName().equals("CashUnits") && IS_COINS)
						         {
						         	// Closing a coins CashUnits ends the loop at once, so nothing
						         	// after it in the document is read.
						         	break;
						         } 
					        	 else 
					        	 {
					        		 if(in.getName().equals("CashUnit") && IS_TOTAL)
							         {
					        			 IS_TOTAL = false;
							         } 
					        	 }
				        	 }
			        	 }   
			         } 
					 event = in.next();	
			     }
			   // Same order as getCassetteCollection: coins, then bills.
			   List<StackerCollect> inventoryCollectList = new ArrayList<StackerCollect>();
               inventoryCollectList.add(inventoryCollect[0]);
		       inventoryCollectList.add(inventoryCollect[1]);
		       Log.e(InventoryResponse.this.TAG,"EVENT : Le total coins d'invertaine est : "+ inventoryCollect[0].getTotalInStackerCollect()
		    		   +" pièces");
		       Log.e(InventoryResponse.this.TAG,"EVENT : Le total coins d'invertaine est : "+ inventoryCollect[1].getTotalInStackerCollect()
		    		   +" billets");
		       // Reached after END_DOCUMENT or the coins break, but not when the parser throws,
		       // because the exception skips it.
		       controllerGlory.updateInventory("", InventoryResponse.this.inventory,inventoryCollectList);
			}
			catch (XmlPullParserException e) {
				// The exception is only printed. Counts applied before the failure remain and the
				// constructor still completes.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			  
		}
		
		@Override
		public String toString() 
		{
			// Lists every stacker after the fixed prefix.
			StringBuilder sb = new StringBuilder();
			sb.append("InventoryResponse ");
			for( Stacker stacker :InventoryResponse.this.inventory)
			{
				sb.append(stacker.toString());
			}
			return sb.toString();
		}
		
	}

}
