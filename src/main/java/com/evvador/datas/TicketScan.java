/*
 * Decodes a 24-character numeric voucher barcode into fixed-position fields, then checks it.
 * analyze must run first: until it returns true every field stays zero, so isValid, isExpired,
 * getType and getAmount would work on zeros. isValid tests the control key as a checksum modulo 97
 * over the other fields. isExpired builds a validity window from the one-digit millesime, and
 * getType maps the transmitter digit to a payment mean.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TicketScan {

    public static final String TAG = "TicketScan";

    /**
     * analyze decodes only a barcode of exactly this length; any other length makes it return
     * false.
     */
    protected int DEFAULT_LENGTH = 24;
    protected String barCode;

    protected long titleNumber;
    protected int cryptKey;
    protected float value;
    protected int transmitter;
    protected int controlKey;
    protected int familyCode;
    protected int product;
    protected int millesime;

    public TicketScan(String barCode) {
        this.barCode = barCode;
    }

    @Override
    public String toString() {
        return titleNumber + "/" +
                cryptKey + "/" +
                value + "/" +
                transmitter + "/" +
                controlKey + "/" +
                familyCode + "/" +
                product + "/" +
                millesime;
    }

    /**
     * Transmitter digits 1 to 4 each pick a payment mean; any other value, including 0 before
     * analyze has run, falls back to the same mean as 2.
     */
    public PaymentMean getType(Context context) {
        switch (transmitter) {
            case 1:
                return MovementConstant.getChequeDejeuner(context);
            case 2:
                return MovementConstant.getTicketRestaurant(context);
            case 3:
                return MovementConstant.getChequeTable(context);
            case 4:
                return MovementConstant.getPassRestaurant(context);
        }

        return MovementConstant.getTicketRestaurant(context);
    }

    /*
     * return true if the ticket is not garbage else false
     */
    public boolean analyze() {
        try {
            // A null barcode throws here and is caught, as is a non-digit in any slice, so analyze
            // returns false; fields parsed before the failure keep their new values.
            if(barCode.length() == DEFAULT_LENGTH) {

                titleNumber = Long.valueOf(barCode.substring(0, 9));

                cryptKey = Integer.valueOf(barCode.substring(9, 11));

                // Four digits hold the value in hundredths: "0850" becomes 850.0, which getAmount
                // turns into 8.5.
                value = Float.valueOf(barCode.substring(12, 16));
                transmitter = Integer.parseInt(""+barCode.charAt(16));
                controlKey = Integer.valueOf(barCode.substring(17, 19));
                familyCode = Integer.valueOf(barCode.substring(19, 22));
                product = Integer.parseInt(""+barCode.charAt(22));
                millesime = Integer.parseInt(""+barCode.charAt(23));

                return true;
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        return false;
    }

    public boolean isExpired() {
        try {
            // The year is the first three digits of the current year followed by the millesime
            // digit. The ticket is then accepted from 1 December of the year before through 31
            // January of the year after.
            int year = Integer.parseInt(String.valueOf(Tools.getYear()).substring(0, 3) + millesime);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            Date todayDate = Calendar.getInstance().getTime();

            Date dateDebut = sdf.parse((year-1) + "/12/01");
            Date dateFin = sdf.parse((year+1) + "/01/31");

            if(year+1 == 2021)
                dateFin = sdf.parse((year+1) + "/09/01");

            return todayDate.compareTo(dateDebut) < 0 || todayDate.compareTo(dateFin) > 0;
        }catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        // Any parse failure in the dates counts the ticket as expired.
        return true;
    }

    public boolean isValid() {
        // The sum is done in long arithmetic. For example, a sum of 200 gives 200 % 97 = 6, so
        // the control key must be 6.
        return controlKey == (titleNumber + cryptKey + (long) value + transmitter + familyCode + product + millesime) % 97;
    }

    public float getValue() {
        return value;
    }

    public float getAmount() {
        return value/100;
    }
}
