/*
 * Shows a calculator keypad for entering a price for an Orderable, evaluates the typed expression
 * for a total and splits it into quantity-and-price lines. Each key press goes through the
 * listener from getListener, which edits the expression, recomputes result with exp4j and calls
 * update; update calls parseEquationQuantity, which rebuilds details and the total quantity shown
 * beside the item's short name. The positive button passes details to onValid.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyKeyboardView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public abstract class AskPriceDialog extends MyDialog {

    public static final String TAG = "AskPriceDialog";

    private final Context ctx;
    private final TextView textViewResult;
    private final TextView textViewQuantity;
    private final TextView editTextKeyBoard;

    private final Orderable orderable;

    private int quantity;
    /**
     * Total shown after '='; starts at the base price and keeps its last value whenever the
     * current expression cannot be evaluated.
     */
    private float result;

    private final boolean editMode;

    /**
     * Keypad gates: authorizePeriod refuses a second '.' within one number, and authorizeMultiply
     * refuses '*' once a '.' has been typed, until '+' or clear.
     */
    private boolean authorizeMultiply;
    private boolean authorizePeriod;

    private final ArrayList<Detail> details;

    public Callable<Void> callable;

    public AskPriceDialog(Context context, Orderable orderable) {
        this(context, orderable, false, 1);
    }

    public AskPriceDialog(Context context, Orderable orderable, boolean editMode, int quantity) {
        super(context, View.inflate(context, R.layout.ask_price_dialog, null), Gravity.CENTER);

        MyKeyboardView keyboardView = getView().findViewById(R.id.MyKeyboardView);

        editTextKeyBoard = getView().findViewById(R.id.textView1);
        textViewResult = getView().findViewById(R.id.textViewResult);
        textViewQuantity = getView().findViewById(R.id.textViewQuantity);

        this.ctx = context;

        this.orderable = orderable;

        this.editMode = editMode;

        authorizeMultiply = true;
        authorizePeriod = true;

        details = new ArrayList<>();

        this.quantity = quantity;
        result = orderable.getBasePrice();

        // Builds an initial expression "quantity*price", such as "3*2.5", so an edit reopens with
        // the quantity and the price still split. Only an edit puts it on the keypad; a new price
        // starts from an empty keypad, so the first key typed replaces the base price.
        String initial = this.quantity != 1 ? quantity + "*" + result : String.valueOf(result);
        if(editMode)
            editTextKeyBoard.setText(initial);
        // Parsing the initial expression fills details before any key is typed, so validating
        // works at once, e.g. quantity 1 and base price 4.0 gives a single Detail(1, 4.0).
        update(initial);

        keyboardView.setOnClickListener(getListener());


        setPositiveListener(view -> {
            // Nothing happens when no term could be parsed.
            if(details.size() > 0)
                onValid(details);
        });

        setNegativeListener(view -> dismiss());
    }

    private View.OnClickListener getListener() {
        return v -> {

            Debug.d(TAG, "v.getId() = " + v.getId());

            String current = editTextKeyBoard.getText().toString();

            if (v.getId() == R.id.t9_key_1 || v.getId() == R.id.t9_key_2 || v.getId() == R.id.t9_key_3
                    || v.getId() == R.id.t9_key_4 || v.getId() == R.id.t9_key_5 || v.getId() == R.id.t9_key_6
                    || v.getId() == R.id.t9_key_7 || v.getId() == R.id.t9_key_8 || v.getId() == R.id.t9_key_9
                    || v.getId() == R.id.t9_key_0) {
                // Digit keys append their own label text.
                String tmp = current + ((TextView) v).getText();
                editTextKeyBoard.setText(tmp);
            } else if (v.getId() == R.id.t9_key_decimal) {
                if (authorizePeriod){
                    current += ".";
                    editTextKeyBoard.setText(current);
                }
                // After a decimal point '*' stays refused until '+' or clear, so a number with a
                // point cannot become the part before '*', which parseEquationQuantity reads with
                // Integer.parseInt.
                authorizeMultiply = false;
                authorizePeriod = false;
            } else if (v.getId() == R.id.t9_key_minus) {
                // '-' is always accepted and starts a new number, so '.' is allowed again; it does
                // not re-enable '*'.
                current += "-";
                editTextKeyBoard.setText(current);
                authorizePeriod = true;
            } else if (v.getId() == R.id.t9_key_plus) {
                // In edit mode '+' is ignored, so an edited line stays a single term.
                if(!editMode) {
                    authorizeMultiply = true;
                    authorizePeriod = true;
                    current += "+";
                    editTextKeyBoard.setText(current);
                }
            } else if (v.getId() == R.id.t9_key_multiply) {
                authorizePeriod = true;
                if(authorizeMultiply) {
                    current += "*";
                    editTextKeyBoard.setText(current);
                }
            } else if (v.getId() == R.id.t9_key_clear) {
                authorizeMultiply = true;
                authorizePeriod = true;
                editTextKeyBoard.setText("");
                // Evaluating the now empty expression fails below, so this 0 stays shown.
                result = 0.0F;

                textViewResult.setText("=" + Tools.roundDecimals(ctx, 0.0F) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            }


            // Every key re-evaluates the whole expression and rounds to the app's decimal count;
            // an incomplete one such as '3*' throws, is logged, and the previous result stays.
            try {
                Expression e = new ExpressionBuilder(editTextKeyBoard.getText().toString()).build();
                double evaluate = e.evaluate();

                result = Tools.round((float) evaluate, MyApplication.getDecimals());

            } catch (Exception ex) {
                Debug.e(TAG, "Exception " + ex.getMessage());
            }

            update( editTextKeyBoard.getText().toString());

        };
    }

    /**
     * Rebuilds details and returns the summed quantity. A '-' right after a digit or '.' becomes
     * '+-', so '3*2.5-1.2' splits into '3*2.5' and '-1.2'. The part before the first '*' is an
     * integer quantity and later parts multiply into the price; a lone number is a price with
     * quantity 1. A negative price is stored positive with the sign moved to the quantity, giving
     * Detail(3, 2.5) and Detail(-1, 1.2), sum 2. Terms that fail to parse, like an empty one or
     * '2.5*3', are logged and dropped.
     */
    public int parseEquationQuantity(String equation) {

        details.clear();

        // Diviser l'équation en une liste de chaînes de caractères délimitées
        // par le signe "+" pour obtenir les termes individuels
        String[] terms = equation.replaceAll("(?<=[0-9.])-", "+-").split("\\+");

        // Initialiser un compteur pour la somme de la quantité totale
        int sum = 0;

        // Parcourir les termes individuels
        for (String term : terms) {
            // Diviser le terme en deux parties, séparées par le signe "*"
            String[] parts = term.split("\\*");

            // Un terme est soit "quantité*prix", soit un prix seul (quantité 1)
            if (parts.length > 0) {
                try{
                    Detail detail;
                    if(parts.length > 1) {
                        float price = Float.parseFloat(parts[1]);
                        for (int i = 2; i < parts.length; i++) {
                            price *= Float.parseFloat(parts[i]);
                        }
                        boolean isNegative = false;
                        if (price < 0) {
                            price = Math.abs(price);
                            isNegative = true;
                        }
                        int quantityDetail = Integer.parseInt(parts[0]);
                        if (isNegative) {
                            quantityDetail = -quantityDetail;
                        }
                        detail = new Detail(quantityDetail, price);
                    }else{
                        float price = Float.parseFloat(parts[0]);
                        boolean isNegative = false;
                        if (price < 0) {
                            price = Math.abs(price);
                            isNegative = true;
                        }
                        int quantityDetail = 1;
                        if (isNegative) {
                            quantityDetail = -1;
                        }
                        detail = new Detail(quantityDetail, price);
                    }

                    details.add(detail);
                    sum += detail.quantity;
                } catch (NumberFormatException exception) {
                    Debug.e(TAG, "NumberFormatException", exception);
                }
            }
        }

        // Retourner la somme des quantités, ou 1 si elle est nulle
        return sum == 0 ? 1 : sum;
    }


    /**
     * Update result display
     * @param equation Equation to parse
     */
    public void update(String equation) {

        // quantity is replaced by the parsed total on each call, so the constructor's quantity
        // only shapes the initial expression.
        quantity = parseEquationQuantity(equation);

        // Montant
        textViewResult.setText("=" + Tools.roundDecimals(getContext(), result) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        textViewQuantity.setText(quantity + " " +orderable.getShortName());
    }

    public abstract void onValid(ArrayList<Detail> details);


    /**
     * One line of the entry: a signed quantity and, when built by parseEquationQuantity, a
     * non-negative unit price.
     */
    public static class Detail {
        public int quantity;
        public float price;

        public Detail(int quantity, float price){
            this.quantity = quantity;
            this.price = price;
        }
    }
}
