/*
 * Models a collection cassette that holds mixed denominations, with one DenominationInStacker
 * entry per face value and its piece count. The piece count and fill status are not kept up to
 * date on their own; they are derived from that list on each call. This lets
 * getQuantityDenomination and getStatusRessources follow addPiece, addPieceInCassetteCollection
 * and resetPieceAdded. addPiece overwrites an entry's count, while addPieceInCassetteCollection
 * adds to it.
 */
package com.solvovex.utility.cash;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StackerCollect extends Cassette implements Parcelable {

    /**
     * Set only by the two-argument constructor; after unparceling it stays false.
     */
    private Boolean isStackerCollectBills = false;
    private List<DenominationInStacker> listDenomination;

    public static final Parcelable.Creator<StackerCollect> CREATOR = new Parcelable.Creator<StackerCollect>() {
        @Override
        public StackerCollect createFromParcel(Parcel in) {
            return new StackerCollect(in);
        }

        @Override
        public StackerCollect[] newArray(int size) {
            return new StackerCollect[size];
        }
    };


    public StackerCollect(Parcel in){
        listDenomination = new ArrayList<>();
        // Only the entries and the capacity are restored, so isStackerCollectBills reverts to
        // false and status to 0. The read order follows writeToParcel.
        in.readList(listDenomination, StackerCollect.class.getClassLoader());
        quantityDenominationMax = in.readInt();

    }
    public StackerCollect(boolean isBills, int quantityDenominationMax){
        isStackerCollectBills = isBills;
        listDenomination = new ArrayList<>();
        this.quantityDenominationMax = quantityDenominationMax;
    }

    @Override
    public int getQuantityDenomination(){
        int i = 0;
        for(DenominationInStacker denominationInStacker : listDenomination)
            i += denominationInStacker.getNbPiece();
        quantityDenomination = i;
        return quantityDenomination;
    }

    public Boolean isStackerCollectBills(){
        return isStackerCollectBills;
    }


    public void resetPieceAdded(){
        listDenomination.clear();
    }

    /**
     * Sets rather than adds: an existing entry with the same value takes nbPiece as its new count,
     * and a new value gets a new entry.
     */
    public synchronized void addPiece(int nbPiece, Denomination denomination, int typeDevise){
        boolean isAlreadyRegister = false;
        for(DenominationInStacker denominationInStacker : listDenomination) {
            // Entries are matched on the float value alone, so two currencies with the same face
            // value share one entry.
            if(denominationInStacker.getDenomination().getValue() == denomination.getValue()){
                isAlreadyRegister = true;
                denominationInStacker.setNbPiece(nbPiece);
                break;
            }
        }
        if(!isAlreadyRegister)
            listDenomination.add( new DenominationInStacker(nbPiece, denomination));
    }

    public synchronized float getTotalInStackerCollect(){
        // Iterates over a copy of the list and sums count times value; for example, 3 × 0.5 + 2 ×
        // 2.0 gives 5.5.
        List<DenominationInStacker> list = new ArrayList<>(listDenomination);
        float total = 0;
        for(DenominationInStacker denominationInStacker : list)
            total += denominationInStacker.getNbPiece() * denominationInStacker.getDenomination().getValue();
        return total;
    }

    /**
     * Accumulates: an existing entry holding 4 pieces becomes 7 when nbPiece is 3, and an unseen
     * value starts a new entry.
     */
    public synchronized void addPieceInCassetteCollection(int nbPiece, Denomination denomination){
        boolean isAlreadyRegister = false;
        for(DenominationInStacker denominationInStacker : listDenomination) {
            if(denominationInStacker.getDenomination().getValue() == denomination.getValue()){
                isAlreadyRegister = true;
                denominationInStacker.setNbPiece(nbPiece + denominationInStacker.getNbPiece());
                break;
            }
        }
        if(!isAlreadyRegister)
            listDenomination.add( new DenominationInStacker(nbPiece, denomination));
    }

    /**
     * Returns the live list itself, so changes made through it alter this cassette without going
     * through the synchronized methods.
     */
    public List<DenominationInStacker> getPieceForDenomination(){
        return listDenomination;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(listDenomination);
        dest.writeInt(quantityDenominationMax);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        if(listDenomination == null || listDenomination.isEmpty())
            return "";

        StringBuilder stringBuilder = new StringBuilder();
        for(DenominationInStacker denominationInStacker : listDenomination){
            stringBuilder.append(denominationInStacker.toString());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public int getStatusRessources(){
        // Refreshes quantityDenomination from the list before classifying it.
        getQuantityDenomination();
        if(quantityDenomination == 0)
            status = 0;
        else {
            // Computes an integer percentage of capacity, truncated; for example, 45 pieces with a
            // capacity of 150 give 30, which is status 2. Below 10% maps to 0, the same empty
            // image as no pieces. quantityDenominationMax must be nonzero once pieces exist, or
            // the division throws ArithmeticException.
            int percentage = quantityDenomination * 100 / this.quantityDenominationMax;
            if(percentage<10)
                status = 0;
            else if(percentage>=10 && percentage <30)
                status = 1;
            else if(percentage>=30 && percentage <60)
                status = 2;
            else if(percentage>=60 && percentage <80)
                status = 3;
            else if(percentage >=80)
                status = 4;

        }
        return super.getStatusRessources();
    }

    /**
     * One entry of the collection list: a piece count paired with its denomination, parceled as
     * the count followed by the denomination.
     */
    public static class DenominationInStacker implements Parcelable {
        private int nbPiece;
        private Denomination denomination;

        public static final Parcelable.Creator<DenominationInStacker> CREATOR = new Parcelable.Creator<DenominationInStacker>() {
            @Override
            public DenominationInStacker createFromParcel(Parcel in) {
                return new DenominationInStacker(in);
            }

            @Override
            public DenominationInStacker[] newArray(int size) {
                return new DenominationInStacker[size];
            }
        };


        public DenominationInStacker(Parcel in){
            nbPiece = in.readInt();
            // The read order mirrors writeToParcel: the count, then the denomination.
            denomination = in.readParcelable(DenominationInStacker.class.getClassLoader());

        }
        public DenominationInStacker(int nbPiece, Denomination denomination){
            this.nbPiece = nbPiece;
            this.denomination = denomination;
        }

        public int getNbPiece() {
            return nbPiece;
        }

        public Denomination getDenomination() {
            return denomination;
        }

        public void setNbPiece(int nbPiece) {
            this.nbPiece = nbPiece;
        }

        @Override
        public String toString() {
            return nbPiece + " * " + denomination.getValue() +  "/" + denomination.getDevise().getISO4217();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(nbPiece);
            dest.writeParcelable(denomination, flags);
        }
    }
}
