/*
 * Shows an editing dialog for a Category: its name, a quantity, a compulsory flag, a kitchen level
 * and the products it contains. The constructor binds the views of dialog_detail_product, fills
 * the kitchen level and rubric spinners and wires the buttons. It then calls setUpProducts, which
 * wraps each queried product as a FormulaProduct and moves those already in the category to the
 * front. Choosing a rubric rebuilds the list adapter through filterBy. The positive button writes
 * the edits into the passed Category object itself and only then calls the subclass's onValid.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.ChooseMenuProductAdapter;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Product;
import com.evvador.datas.Rubric;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class DetailProductDialogPocket extends MyDialog {
    public static final String TAG = DetailProductDialogPocket.class.getSimpleName();
    private Context ctx;
    private EditText sectionName;
    private EditText sectionQty;
    private RecyclerView prodList;
    private Spinner rubricSpinner;
    private Spinner spinnerKichenLevel;
    private CheckBox selectObligatory;

    private List<Rubric> rubrics;

    private Category category;
    /**
     * Every queried product wrapped for this category; the positive button copies back only the
     * entries whose quantity is above zero, so this list, not the adapter, decides what is saved.
     */
    private ArrayList<FormulaProduct> products;

    private ChooseMenuProductAdapter productAdapter;

    private List<KitchenLevel> kitchenLevelList;

    public DetailProductDialogPocket(Context context, Category category) {
        super(context, View.inflate(context, R.layout.dialog_detail_product, null));
        this.category = category;
        ctx = context;

        sectionName = (EditText) getView().findViewById(R.id.editText_SectionName);
        sectionQty = (EditText) getView().findViewById(R.id.editText_SectionQty);


        rubricSpinner = (Spinner) getView().findViewById(R.id.spinner_rubric);

        prodList = (RecyclerView) getView().findViewById(R.id.product_list);
        prodList.setLayoutManager(new LinearLayoutManager(ctx));

        spinnerKichenLevel = (Spinner) getView().findViewById(R.id.spinnerKitchenLevel);

        selectObligatory = (CheckBox) getView().findViewById(R.id.selectObligatory);
        selectObligatory.setChecked(this.category.isCompulsory());

        kitchenLevelList = new ArrayList<>();
        // Placeholder at index 0 with id -99; the checks below and the save step treat any id not
        // above zero as no kitchen level.
        kitchenLevelList.add(new KitchenLevel(-99L, null, ctx.getResources().getString(R.string.no_kitchen_level), 0));
        kitchenLevelList.addAll(MyApplication.getInstance().getDatabase().kitchenLevelHelper.get());
        spinnerKichenLevel.setAdapter(new ArrayAdapter<KitchenLevel>(ctx, android.R.layout.simple_list_item_1, kitchenLevelList));


        // Only ids above zero are searched; otherwise, or when no entry matches, index 0 (the
        // placeholder) stays selected.
        if (this.category.getId_kitchen_level() > 0) {
            for (int i = 0; i < kitchenLevelList.size(); i++) {
                if (this.category.getId_kitchen_level() == kitchenLevelList.get(i).getId())
                    spinnerKichenLevel.setSelection(i);
            }
        }

        products = new ArrayList<>();

        rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);
        // The "all rubrics" entry with id -99 goes at index 0; filterBy treats any id not above
        // zero as no filter, so this entry shows every product.
        rubrics.add(0, new Rubric(-99L, ctx.getString(R.string.view_all_rubrics), ctx.getString(R.string.view_all_rubrics), null));

        ArrayAdapter<Rubric> adapter2 = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, rubrics);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rubricSpinner.setAdapter(adapter2);


        rubricSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes rubrics directly because the spinner adapter was built on
                // this same list, placeholder included.
                filterBy(rubrics.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setNegativeListener(view -> dismiss());

        setPositiveListener(view -> {
            // Example: "  starters " becomes "STARTERS"; blank or whitespace-only input is
            // rejected.
            String name = sectionName.getText().toString().trim().toUpperCase(Locale.getDefault());
            if (name.isEmpty()) {
                AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }



            // An empty or non-numeric quantity throws NumberFormatException; both errors return
            // before the category is touched.
            int qty;
            try {
                qty = Integer.parseInt(sectionQty.getText().toString());
            } catch (NumberFormatException e) {
                AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            // From here the category is changed in place; its product list is cleared and rebuilt
            // from products below.
            category.setName(name);
            category.setQuantity(qty);
            category.getProducts().clear();

            category.setCompulsory(selectObligatory.isChecked());

            KitchenLevel selectedItemKitchenLevel = (KitchenLevel) spinnerKichenLevel.getSelectedItem();
            // Picking the placeholder (id -99) does not reset the category, so its earlier kitchen
            // level stays as it was.
            if (selectedItemKitchenLevel.getId() > 0) {
                category.setId_kitchen_level(selectedItemKitchenLevel.getId());
            }

            // Entries that came from the category start at quantity 1 in setUpProducts, so they
            // are kept unless their quantity was brought down to zero.
            for (FormulaProduct fp : products) {
                if (fp.getQuantity() > 0) {
                    category.getProducts().add(fp);
                }
            }


            onValid(name, qty);
            dismiss();
        });

        // Fills products in place rather than replacing it, so any adapter given this list by
        // filterBy sees the same entries.
        setUpProducts();

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    /**
     * For ids above zero, matching entries are copied into a new list that holds the same
     * FormulaProduct objects; otherwise the adapter gets the products list itself. Either way a
     * fresh adapter replaces the old one.
     */
    private void filterBy(long rubricID) {
        ArrayList<FormulaProduct> formulaProducts = new ArrayList<>();
        if (rubricID > 0) {
            for (FormulaProduct prod : products) {
                if (prod.getProduct().getRubric() == rubricID)
                    formulaProducts.add(prod);
            }
        } else {
            formulaProducts = products;
        }

        productAdapter = new ChooseMenuProductAdapter(ctx, formulaProducts);
        prodList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

    }

    /**
     * Fills the name and quantity fields from the category, then rebuilds products from the
     * product query, each entry tagged with this category's id.
     */
    private void setUpProducts() {
        sectionName.setText(category.getName());
        sectionQty.setText(String.valueOf(category.getQuantity()));

        ParamQueryProduct pqp = new ParamQueryProduct();
        pqp.setProductArchived(0);
        pqp.setRubric(-1);
        pqp.setLimitRequest(-1);

        List<Product> allProds = MyApplication.getInstance().getDatabase().productHelper.getProducts(pqp);
        products.clear();

        for (Product p : allProds) {
            products.add(new FormulaProduct(-99, p, 0, 0, category.getId(), -99));
        }

        // Products already in the category are moved to the top of the list
        List<FormulaProduct> selectedProductFound = new ArrayList<>();
        // Matches by product id. Example: products A, B, C and a category holding C then A give
        // found = [C, A] and leave [B], so the prepend yields [C, A, B]. Removing through the
        // iterator avoids ConcurrentModificationException, and a product listed twice in the
        // category matches only once because its entry is already gone.
        for (FormulaProduct formulaProduct : category.getProducts()) {
            Iterator<FormulaProduct> iterator = products.iterator();
            while (iterator.hasNext()) {
                FormulaProduct obProdFound = iterator.next();
                if (obProdFound.getProduct().getId() == formulaProduct.getProduct().getId()) {
                    obProdFound.setQuantity(1);
                    obProdFound.setVatGroup(formulaProduct.getVatGroup());
                    // The category entry's points become the shown entry's price.
                    obProdFound.setPrice(formulaProduct.getPoints());
                    iterator.remove();
                    selectedProductFound.add(obProdFound);
                }
            }

        }

        // Inserted at index 0 in category order, ahead of all unchosen products.
        products.addAll(0, selectedProductFound);


    }

    /**
     * Called with the validated name and quantity after the category has been updated and before
     * the dialog is dismissed.
     */
    public abstract void onValid(String newName, int newQty);


}
