package com.solvovex.glory;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evvador.R;

/**
 * Value of a coin or note at a cash changer, with its fill level. The value is kept in currency
 * units and the status as a code from 0 to 4.
 */
public class Denomination implements Parcelable {

    private final String TAG = "Denomination";

    /**
     * le code de la piece
     */
    private int piece;

    /**
     * la devise de cette piece
     */
    private String devise;

    /**
     * La valeur libellé de cette piece
     */
    private float value;

    /**
     * Status Mapping
     * EMPTY = 0 ;
     * NEAR_EMPTY = 1 ;
     * EXIST = 2 ;
     * NEAR_FULL = 3;
     * FULL = 4;
     */
    private int status;

    /**
     * libellé du status
     */
    private String statusString;

    /**
     * Le devid
     */
    private int devid;

    /**
     * The value arrives in cents, for example 250 becomes 2.5f. The devid is taken from the cents
     * table in getDevidFromValue, so any amount outside that table gives 0.
     */
    public Denomination(int id, String devise, int value, int status) {
        this.piece = id;
        this.devise = devise;
        this.value = value / 100f;
        this.status = status;
        this.devid = getDevidFromValue(value);
    }

    /**
     * Constructeur
     *
     * @param pieceCode le code de la piece
     * @param deviseCode la devise
     * @param valueInCents la valeur de la piece
     * @param staausMoneyBox l'etat du contenu du solvovex
     */
    public Denomination(int pieceCode, String deviseCode, int valueInCents, int staausMoneyBox, int devid) {
        // The devid is given by the caller here and is not taken from the value.
        this.piece = pieceCode;
        this.devise = deviseCode;
        this.value = valueInCents / 100f;
        this.status = staausMoneyBox;
        this.devid = devid;
        // This logs at error level on every build, so that the fields show up in the device log.
        Log.e(TAG, "piece : " + pieceCode);
        Log.e(TAG, "devise : " + deviseCode);
        Log.e(TAG, "value : " + valueInCents);
        Log.e(TAG, "status : " + getStatusString());
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: piece, devise, value,
     * status, devid. Any change on one side must be made on the other.
     */
    public Denomination(Parcel in) {
        piece = in.readInt();
        devise = in.readString();
        // la valeur est ecrite en cents dans le parcel
        value = in.readFloat() / 100f;
        status = in.readInt();
        devid = in.readInt();
    }

    public static final Creator<Denomination> CREATOR = new Creator<Denomination>() {
        @Override
        public Denomination createFromParcel(Parcel in) {
            return new Denomination(in);
        }

        @Override
        public Denomination[] newArray(int size) {
            return new Denomination[size];
        }
    };

    /**
     * GET un id de la piece
     *
     * @return retoure un int
     */
    public int getPiece() {
        return piece;
    }

    /**
     * GET un id de la devise
     *
     * @return retoure une string
     */
    public String getDevise() {
        return devise;
    }

    /**
     * GET la value
     *
     * @return retourne un float
     */
    public float getValue() {
        return value;
    }

    /**
     *
     * @return le status en valeur int
     */
    public int getStatusIntValue() {
        return status;
    }

    /**
     * GET un status
     *
     * @return retourne un string
     */
    public String getStatusString() {
        return getStatus();
    }

    /**
     * GET les ressources drawable associé a l'etat d'une denomination
     */
    public int getStatusRessources() {
        // Status codes that are not known fall back to the empty icon, the same as 0.
        int res;
        switch (status){
            case 1 :
                res = R.drawable.glory_denomination_near_empty;
                break;
            case 2 :
                res = R.drawable.glory_denomination_exist;
                break;
            case 3 :
                res = R.drawable.glory_denomination_near_full;
                break;
            case 4 :
                res = R.drawable.glory_denomination_full;
                break;
            case 0:
            default:
                res = R.drawable.glory_denomination_empty;
        }
        return res;
    }

    /**
     * Retourne le symbole de la monnaie si elle est disponible ( USD, EUR ou CHF pour l'instant )
     */
    public String getCurrencySymbol() {
        // A devise of null makes this switch throw a NullPointerException. Other currencies give
        // an empty symbol.
        switch (devise) {
            case "USD":
                return "$";
            case "EUR":
                return "€";
            case "CHF":
                return "CHF";
        }
        return "";
    }

    /**
     * Gives null for a status outside 0 to 4, so callers that build strings will show "null".
     */
    private String getStatus() {
        switch(status) {
            case 0:
                return "EMPTY";
            case 1:
                return "NEAR_EMPTY";
            case 2:
                return "EXIST";
            case 3:
                return "NEAR_FULL";
            case 4:
                return "FULL";
        }
        return null;
    }

    /**
     * GET le devid de la piece
     */
    public int getDevid() {
        return devid;
    }

    @Override
    public String toString() {
        return "piece : " + piece + " devise : " + devise + " value : " + value + " status : " + getStatusString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The value is written in cents, for example 2.5f is written as 250.0f, and the parcel
     * constructor divides it by 100 again.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(piece);
        parcel.writeString(devise);
        parcel.writeFloat(value * 100);
        parcel.writeInt(status);
        parcel.writeInt(devid);
    }

    /**
     * Amounts of 2 euros and below give devid 2, amounts from 5 to 500 give devid 1, and anything
     * else gives 0. The match is exact on cents, so 150 gives 0.
     */
    private int getDevidFromValue(int cents) {
        switch (cents) {
            case 1:
            case 2:
                return 2;
            case 5:
            case 10:
            case 20:
            case 50:
            case 100:
            case 200:
                return 2;
            case 500:
            case 1000:
            case 2000:
            case 5000:
            case 10000:
            case 20000:
            case 50000:
                return 1;
        }
        return 0;
    }

    /**
     * This is a fixed value. It does not depend on this denomination.
     */
    public int getMaxDevid() {
        return 150;
    }
}
