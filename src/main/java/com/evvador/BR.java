/*
 * Holds the int ids, 0 through 60, that name the bindable properties of this module's layouts.
 * DataBinderMapperImpl.InnerBrLookup maps each of these same numbers back to its field name, so
 * the two lists must change together.
 */
package com.evvador;

/**
 * Every field is a compile-time constant, so callers inline the number; after a renumbering, any
 * class built against the old values keeps them until it is recompiled.
 */
public class BR {
  /**
   * Id 0 is the data binding library's reserved id meaning all properties changed at once; a real
   * property never takes it.
   */
  public static final int _all = 0;
  
  /**
   * Ids run one apart with no gaps, matching the 61 initial capacity of InnerBrLookup's array.
   */
  public static final int action = 1;
  
  public static final int activated = 2;
  
  public static final int address = 3;
  
  public static final int administration = 4;
  
  public static final int advancePaymentRecyclerAdapter = 5;
  
  public static final int amountCoinInserted = 6;
  
  public static final int assetIsGiftCard = 7;
  
  public static final int booking = 8;
  
  public static final int cashlessClient = 9;
  
  public static final int category = 10;
  
  public static final int city = 11;
  
  public static final int civility = 12;
  
  public static final int client = 13;
  
  public static final int connected = 14;
  
  public static final int coordinates = 15;
  
  public static final int creditAmount = 16;
  
  public static final int description = 17;
  
  public static final int dialogTransaction = 18;
  
  public static final int enableMarketing = 19;
  
  public static final int enableOrder = 20;
  
  public static final int errorMessage = 21;
  
  public static final int fidelityPoints = 22;
  
  public static final int firstName = 23;
  
  public static final int fragmentBinding = 24;
  
  public static final int hotelInvoice = 25;
  
  public static final int idClientAccount = 26;
  
  public static final int ip = 27;
  
  public static final int isModifyBooking = 28;
  
  public static final int isSupplier = 29;
  
  public static final int lastName = 30;
  
  public static final int log = 31;
  
  public static final int mail = 32;
  
  public static final int mandatoryClient = 33;
  
  public static final int merchantAccount = 34;
  
  public static final int message = 35;
  
  public static final int mobile = 36;
  
  public static final int modelToSave = 37;
  
  /**
   * solvovex takes 38, between modelToSave and naf; a new property needs the next free id and a
   * matching InnerBrLookup entry.
   */
  public static final int solvovex = 38;
  
  public static final int naf = 39;
  
  public static final int name = 40;
  
  public static final int noData = 41;
  
  public static final int optionPrintBarcode = 42;
  
  public static final int originId = 43;
  
  public static final int phone = 44;
  
  public static final int pointOfSale = 45;
  
  public static final int postalCode = 46;
  
  public static final int printer = 47;
  
  public static final int product = 48;
  
  public static final int quantityAvailableBooking = 49;
  
  public static final int reference = 50;
  
  public static final int request = 51;
  
  public static final int secondaryMail = 52;
  
  public static final int sendBy = 53;
  
  public static final int shortName = 54;
  
  public static final int siret = 55;
  
  public static final int society = 56;
  
  public static final int timeout = 57;
  
  public static final int tva = 58;
  
  public static final int types = 59;
  
  public static final int website = 60;
}
