/*
 * Hosts the rubric picker and the product search field for order taking, and starts
 * LoadOrderableTask runs against the host activity. Nothing is loaded until the host calls
 * initialize(saleMethod) after the view exists. That call builds the LoadRubricsTask that the
 * search watcher and the rubric dialog later read. Rubrics are chosen either from a list in the
 * RecyclerView or through a button that opens RubricListDialog, and the button is then restyled in
 * the rubric's color. Typing three or more characters searches orderables, and clearing the field
 * reloads the selected rubric.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.LoadOrderableTask;
import com.evvador.asynctask.LoadRubricsTask;
import com.evvador.datas.Rubric;
import com.evvador.dialogs.RubricListDialog;
import com.evvador.utility.Debug;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

public class RubricListFragment extends Fragment {

    private static final String TAG = "RubricListFragment";
    /**
     * Stays null until initialize() runs; the text watcher and the dialog both read the rubric
     * list or selection from it.
     */
    private LoadRubricsTask loadRubricTask;
    private EditText editTextForSearchProduct;
    private MaterialButton buttonForRubrics;
    private RecyclerView recyclerViewForRubrics;
    private Button searchButton;
    /**
     * Kept so that the dialog opened from the rubric button uses the same sale method as the
     * loaded rubrics.
     */
    private long saleMethod;
    /**
     * Upper-cased and trimmed copy of the search text, used only to test its length.
     */
    private String filter;
    /**
     * The host activity must implement TakeOrderInterface, or the cast in onCreateView throws
     * ClassCastException.
     */
    private TakeOrderInterface rootActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rubric_list, container, false);

        editTextForSearchProduct = view.findViewById(R.id.searchProduct);
        // Initialize Activity Needed
        rootActivity = (TakeOrderInterface) getActivity();

        buttonForRubrics = view.findViewById(R.id.button_order_rubric);
        // The layout may lack the rubric button; initialize() checks the same null to choose
        // between button mode and list mode.
        if(buttonForRubrics != null)
            buttonForRubrics.setOnClickListener(this::onClickButtonOrderRubric);

        recyclerViewForRubrics = view.findViewById(R.id.listview_order_rubric);
        searchButton = view.findViewById(R.id.searchButton);
        if(searchButton != null) {
            searchButton.setOnClickListener(view1 -> {
                // Acts as a toggle: a visible field is hidden with the keyboard closed, and a
                // hidden field is shown with the keyboard opened.
                hideCustomSearch(editTextForSearchProduct.isShown());
            });
        }
        if(editTextForSearchProduct != null) {
            editTextForSearchProduct.clearFocus();
            // Tapping a non-empty field clears it, which fires onTextChanged with empty text and
            // so reloads the selected rubric.
            editTextForSearchProduct.setOnClickListener(v -> {
                if(!editTextForSearchProduct.getText().toString().isEmpty())
                    editTextForSearchProduct.setText("");
            });
            editTextForSearchProduct.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Example: "ab" has length 2, so nothing happens; "abc" starts a search
                        // with the untrimmed, original-case text; "" or only spaces reloads the
                        // rubric selected in loadRubricTask and hides the field.
                        filter = s.toString().trim().toUpperCase(Locale.getDefault());
                        if(filter.length() > 2) {
                            new LoadOrderableTask(rootActivity, s.toString()).execute();
                        } else if(filter.length() == 0) {
                            new LoadOrderableTask(rootActivity, loadRubricTask.getSelected()).execute();
                            hideCustomSearch(true);
                        }
                    } catch (Exception e) {
                        // Any failure here, including one raised while loadRubricTask is still
                        // null before initialize(), is only logged.
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                }
            });
        }

        return view;
    }

    /**
     * A true argument hides the search field and shows the search button; false does the opposite.
     */
    private void hideCustomSearch(boolean isVisible) {
        if(editTextForSearchProduct != null && searchButton != null) {
            if(isVisible) {
                editTextForSearchProduct.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) rootActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextForSearchProduct.getWindowToken(), 0);
                editTextForSearchProduct.clearFocus();
            } else {
                editTextForSearchProduct.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                editTextForSearchProduct.requestFocus();
                InputMethodManager imm = (InputMethodManager) rootActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextForSearchProduct, 0);
            }
        }
    }

    public LoadRubricsTask getLoadRubricTask() {
        return loadRubricTask;
    }

    /**
     * Clearing the text fires the watcher, so the selected rubric is reloaded before the field is
     * hidden.
     */
    public void resetSearchField() {
        if(editTextForSearchProduct != null) {
            if(!editTextForSearchProduct.getText().toString().isEmpty())
                editTextForSearchProduct.setText("");
            hideCustomSearch(true);
        }
    }

    /**
     * Depends on onCreateView having run, because it reads buttonForRubrics and
     * recyclerViewForRubrics.
     */
    public void initialize(long saleMethod) {
        this.saleMethod = saleMethod;

        if (buttonForRubrics == null) {
            // List mode: the task gets the RecyclerView to display the rubrics.
            loadRubricTask = new LoadRubricsTask(rootActivity, saleMethod, recyclerViewForRubrics);
        } else {
            // Button mode: tapping rubric at position loads its orderables by id and recolors the
            // button.
            loadRubricTask = new LoadRubricsTask(rootActivity, saleMethod, (rubrics, position) -> {
                Rubric rubric = rubrics.get(position);
                new LoadOrderableTask(rootActivity, rubric.getId()).execute();
                updateRubricBtn(rubric);
            });
        }

        loadRubricTask.execute();

        // Resets the search state so that a new sale method starts without an old filter.
        resetSearchField();
    }

    /**
     * Applies the rubric's color to the button's stroke, text, icon and ripple, and sets the
     * stroke width to 3 pixels.
     */
    private void updateRubricBtn(Rubric rubric) {
        Drawable d = ContextCompat.getDrawable(rootActivity.getContext(),R.drawable.round_corner);
        if(d != null)
            d.setColorFilter(rubric.getColorInt(), PorterDuff.Mode.SRC_ATOP);
        buttonForRubrics.setText(rubric.getName());
        buttonForRubrics.setStrokeColor(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setTextColor(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setIconTint(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setRippleColor(ColorStateList.valueOf(rubric.getColorInt()));
        buttonForRubrics.setStrokeWidth(3);
    }

    private void onClickButtonOrderRubric(View v) {
        RubricListDialog rubricListDialog = new RubricListDialog(saleMethod, loadRubricTask.getArrayListForRubrics(), rubric -> {
            // A rubric without children loads orderables by its own id; otherwise the orderables
            // of its child list are loaded.
            if(rubric.getChilds().isEmpty())
                new LoadOrderableTask(rootActivity, rubric.getId()).execute();
            else
                new LoadOrderableTask(rootActivity, rubric.getChilds()).execute();

            updateRubricBtn(rubric);
        });
        // Shown through the child fragment manager so the dialog is tied to this fragment's
        // lifecycle.
        rubricListDialog.show(getChildFragmentManager(), "RubricListDialog");
    }

}
