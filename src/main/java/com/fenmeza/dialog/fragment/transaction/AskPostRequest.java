/*
 * Shows a prompt with a subtitle and up to three labelled buttons, and returns the label the user
 * picks. The constructor only stores the texts. onViewCreated looks up the views, applies the
 * texts and visibilities, then calls show(), which wires the positive and negative buttons to
 * onClick. A click records the label, broadcasts it in an Intent and calls the callback's
 * onFinish.
 */
package com.fenmeza.dialog.fragment.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenmeza.R;
import com.fenmeza.dialog.interfaces.responses.ResponseToMainDialogTransaction;

public class AskPostRequest extends Fragment implements View.OnClickListener {
    /**
     * Action of the broadcast sent in onClick; receivers read the chosen label from its YesOrNot
     * extra.
     */
    public final static String CREDIT_PAXE600_CONNECT_INTENT = "com.service.CreditPaxService";


    private String YesOrNot;
    private String positive;
    private String negative;
    private String neutral;
    private String message;


    private LinearLayout topLayout;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener neutralListener;
    private TextView subtitleTextView;
    private int positiveVisibility;
    private int negativeVisibility;
    private int neutralVisibility;
    private Context context;
    private ResponseToMainDialogTransaction callback;
    public final static String TAG = "AskPostRequest";

    public AskPostRequest(Context ctx, String positiveButton, String negativeButton, String neutralButton , String subTitle, ResponseToMainDialogTransaction callback ) {
        super();
        this.positive = positiveButton;
        this.negative = negativeButton;
        this.neutral = neutralButton;
        this.callback = callback;
        this.message = subTitle;
        this.context = ctx;

    }
    /**
     * Null until a button has been clicked; after that it holds the clicked button's label text.
     */
    public String getToReturn(){
        return YesOrNot;
    }

    /**
     * Dereferences the button field, so this setter and the other text setters work only after
     * onViewCreated has found the views.
     */
    public void setNegativeButton(String negativeButton) {
        this.negativeButton.setText(negativeButton);
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton.setText(positiveButton);

    }
    public Button getNeutralButton(){
        return neutralButton;
    }
    public void setNeutralButton(String neutralButton) {
        this.neutralButton.setText(neutralButton);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater , container , savedInstanceState);
        return inflater.inflate(R.layout.dialog_ask_post_request, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);
        topLayout = view.findViewById(R.id.top_layout);
        positiveButton = view.findViewById(R.id.positive);
        negativeButton = view.findViewById(R.id.negative);
        neutralButton  = view.findViewById(R.id.neutral);

        subtitleTextView = view.findViewById(R.id.txt_sub_dia);
        subtitleTextView.setText(message);


        setNegativeButton(negative);
        setPositiveButton(positive);
        setNeutralButton(neutral);

        positiveVisibility = View.VISIBLE;
        // The negative button is hidden when its label is an empty string, and negative must not
        // be null or isEmpty throws. Neutral is always hidden here, which overwrites any value
        // stored earlier through setNeutralVisibility or setNegativeVisibility.
        negativeVisibility = negative.isEmpty() ? View.GONE : View.VISIBLE;
        neutralVisibility = View.GONE;
        show();
    }
    /**
     * Before the view exists the button is null, so only the stored value changes; show() applies
     * it later, but onViewCreated resets both stored values first.
     */
    public void setNeutralVisibility(int neutralVisibility){
        if(neutralButton != null){
            neutralButton.setVisibility(neutralVisibility);
        }
        this.neutralVisibility = neutralVisibility;
    }

    public void setNegativeVisibility(int negativeVisibility) {
        if (negativeButton != null) {
            this.negativeButton.setVisibility(negativeVisibility);
        }
        this.negativeVisibility = negativeVisibility;
    }

    public void show() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // Only the positive and negative buttons go to onClick, which casts the clicked view to
        // Button and reads its text.
        neutralButton.setOnClickListener(neutralListener);

        setNeutralVisibility(neutralVisibility);
        setNegativeVisibility(negativeVisibility);

    }

    @Override
    public void onClick(View v) {
        Log.e(TAG , "onCLickButton");
        Button button = (Button)v;
        // The label itself is the result, so two buttons given the same text cannot be told apart
        // by receivers or by getToReturn.
        YesOrNot = button.getText().toString();
        Intent it =  new Intent(CREDIT_PAXE600_CONNECT_INTENT);
        it.putExtra("YesOrNot" , YesOrNot);
        context.sendBroadcast(it);
        callback.onFinish();

    }
}
