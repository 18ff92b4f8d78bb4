/*
 * Turns amounts into BigDecimal values with four decimal places and HALF_DOWN rounding, and writes
 * and reads nullable BigDecimal, Integer and enum values to and from a Parcel. Each of these
 * values is stored as one string, and a null string stands for null, so reads must follow the same
 * order as the writes. A list of ICpToJson items can also be turned into a JSONArray.
 */
package com.solralio.utilities;

import android.os.Parcel;

import com.solralio.commerce.entities.ICpToJson;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONArray;

public class ConversionUtility {
    private static final String TAG = "ConversionUtility";
    private static final int DECIMAL_SCALE = 4;
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_DOWN;

    /**
     * Precision 4 here counts significant digits, not decimal places; DEFAULT_BIG_DECIMAL is zero
     * with scale 4.
     */
    public static final MathContext DEFAULT_DECIMAL_MATH_CONTEXT = new MathContext(DECIMAL_SCALE, ROUNDING_MODE);
    public static final BigDecimal DEFAULT_BIG_DECIMAL = new BigDecimal("0.0000",DEFAULT_DECIMAL_MATH_CONTEXT);

    public static BigDecimal parseAmount(String amt) {
        if (amt != null) {
            // A non-numeric string makes new BigDecimal throw NumberFormatException, which is not
            // caught here.
            return ConversionUtility.prepareBigDecimal(new BigDecimal(amt));
        } else {
            return null;
        }
    }

    public static BigDecimal parseAmount(double amt) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055..., which prepareBigDecimal then rounds to 0.1000.
        BigDecimal temp = new BigDecimal(amt);
        return ConversionUtility.prepareBigDecimal(temp);
    }

    public static BigDecimal parseAmount(int amt) {
        BigDecimal temp = new BigDecimal(amt);
        return ConversionUtility.prepareBigDecimal(temp);
    }

    public static BigDecimal prepareBigDecimal(BigDecimal in) {
        // Adding to the scale-4 zero gives a scale of at least 4, and setScale then rounds to
        // exactly 4 places: 1.00005 becomes 1.0000, since HALF_DOWN rounds an exact half toward
        // zero.
        BigDecimal temp = ConversionUtility.DEFAULT_BIG_DECIMAL.add(in);
        return temp.setScale(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public static void writeBigDecimalToParcel(BigDecimal value, Parcel pout) {
        if (value != null) {
            // toEngineeringString may use exponent notation, such as 1.2E+3; new
            // BigDecimal(String) in readBigDecimalFromParcel reads that form back.
            pout.writeString(value.toEngineeringString());
        } else {
            pout.writeString(null);
        }
    }

    public static void writeIntegerToParcel(Integer value, Parcel pout) {
        if (value != null) {
            pout.writeString(String.valueOf(value));
        } else {
            pout.writeString(null);
        }
    }

    public static Integer convertToInteger(BigDecimal value) {
        Integer returnIt = null;
        if (value != null) {
            // Rounds to a whole number with HALF_DOWN, so 2.5 gives 2 and 2.51 gives 3.
            returnIt = value.setScale(0, ROUNDING_MODE).intValue();
        }
        return returnIt;
    }

    public static BigDecimal readBigDecimalFromParcel(Parcel pin) {
        BigDecimal returnIt = null;
        String temp = pin.readString();
        // A null or empty string gives null, the same value writeBigDecimalToParcel wrote for
        // null.
        if (temp != null && temp.length() > 0) {
            try {
                returnIt = new BigDecimal(temp);
            } catch (NumberFormatException nfe) {
                // not a number; null is returned
            }
        }
        return returnIt;
    }

    public static Integer readIntegerFromParcel(Parcel pin) {
        Integer returnIt = null;
        String temp = pin.readString();
        if (temp != null && temp.length() > 0) {
            // Unlike the BigDecimal reader, non-numeric text throws NumberFormatException here.
            returnIt = Integer.valueOf(temp);
        }
        return returnIt;
    }

    public static <T extends Enum<T>> void writeEnumToParcel
            (Parcel p, T value) {
        if (value != null) {
            String temp = null;
            try {
                temp = value.name();
            } catch (IllegalArgumentException ie) {
                // name stays null
            }
            try {
                p.writeString(temp);
            } catch (IllegalArgumentException ie) {
                p.writeString(null);
            }
        } else {
            p.writeString(null);
        }
    }

    public static <T extends Enum<T>> T readEnumFromParcel
            (Parcel p, Class<T> cls) {
        String temp = p.readString();
        if (temp != null) {
            // Throws IllegalArgumentException if the stored name is not a constant of cls.
            return Enum.valueOf(cls, temp);
        } else {
            return null;
        }
    }


    public static <T extends ICpToJson> JSONArray buildListToCpJson(List<T> listToStuffInAnyArray) {

        JSONArray arrayToThrowStuffInto = null;

        // A null or empty list returns null, not an empty JSONArray.
        if (listToStuffInAnyArray != null && ! listToStuffInAnyArray.isEmpty()) {
            arrayToThrowStuffInto = new JSONArray();

            for (T element : listToStuffInAnyArray) {
                arrayToThrowStuffInto.put(element.buildToCpJson());
            }
        }

        return arrayToThrowStuffInto;
    }

}
