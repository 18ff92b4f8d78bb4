/*
 * Tracks a cassette dedicated to a single denomination, holding its piece count, capacity and fill
 * status. It adds flags for falling to a low level and for an error condition, and builds French
 * messages for both.
 */
package com.solvovex.utility.cash;

import android.os.Parcel;
import android.os.Parcelable;

public class Stacker extends Cassette implements Parcelable {
    private Denomination denomination;
    protected float totalAmountInStacker;
    protected String statusString;
    /**
     * isLow reflects the latest status. isPassedLow is true only after the setStatus call that
     * moves the status from above 1 to 1 or less, so it marks a transition rather than a state.
     */
    private boolean isPassedLow = false, isLow = false;
    private boolean hasErrorOccur = false;

    public static final Parcelable.Creator<Stacker> CREATOR = new Parcelable.Creator<Stacker>() {
        @Override
        public Stacker createFromParcel(Parcel in) {
            return new Stacker(in);
        }

        @Override
        public Stacker[] newArray(int size) {
            return new Stacker[size];
        }
    };


    /**
     * Only the denomination, the quantity and the maximum quantity are read back. Other fields
     * keep their defaults after unparceling.
     */
    public Stacker(Parcel in){
        // Reads in the same order writeToParcel writes: denomination, count, then capacity.
        denomination = in.readParcelable(Denomination.class.getClassLoader());
        quantityDenomination = in.readInt();
        quantityDenominationMax = in.readInt();
    }
    public Stacker(Denomination denomination, int quantityDenominationMax){
        this.denomination = denomination;
        this.quantityDenominationMax = quantityDenominationMax;
        totalAmountInStacker = 0;
    }


    public boolean isPassedLow() {
        return isPassedLow;
    }

    public Denomination getDenomination() {
        return denomination;
    }

    public boolean getHasErrorOccur(){
        return hasErrorOccur;
    }

    public void setHasErrorOccur(boolean hasErrorOccur){
        this.hasErrorOccur = hasErrorOccur;
    }

    /**
     * The order of these lines matters: isPassedLow compares the old this.status with the new
     * value before that field is overwritten. For example, with status 3, setStatus(1) sets both
     * flags true; a second setStatus(1) keeps isLow but clears isPassedLow.
     */
    public void setStatus(int status){
        this.isLow = (status<=1);
        this.isPassedLow = (this.status > 1 && status<=1);
        this.status = status;
    }

    public boolean isLow() {
        return isLow;
    }

    public float getTotalAmountInStacker(){
        // Recomputes the total from the count on every call and caches it in the field; for
        // example, 12 pieces of 0.5 give 6.0. The denomination must be non-null.
        return totalAmountInStacker = quantityDenomination * denomination.getValue();
    }

    public String getErrorLowDenomination(){
        return "La dénomination " +
                denomination.getValue() + " a le conteneur vide ou presque vide";
    }

    public String getErrorStackerFlaged(){
        return "Le stacker " +
                denomination.getValue() + " est en erreur, veuillez effectuer une collecte vérification ";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(denomination, flags);
        dest.writeInt(quantityDenomination);
        dest.writeInt(quantityDenominationMax);
    }
}
