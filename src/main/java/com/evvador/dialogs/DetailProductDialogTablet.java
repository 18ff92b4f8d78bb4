/*
 * Shows a full-screen editing dialog for a Category with two lists: every product in one, and the
 * category's chosen products in the other. The constructor binds the views, fills the kitchen
 * level and rubric spinners, attaches an adapter to the chosen list and wires the buttons. It then
 * loads the products and finally the tax groupings used by the price prompts. Tapping an unchosen
 * product opens a PromptSpinnerDialog and, on OK, adds that same object to productsSelected.
 * Tapping a chosen one reopens the prompt, and a long press confirms its removal. The positive
 * button writes the fields and productsSelected back into the passed Category before calling
 * onValid.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Product;
import com.evvador.datas.Rubric;
import com.evvador.datas.TaxGrouping;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class DetailProductDialogTablet extends MyDialog {

    private Context ctx;
    private EditText sectionName;
    private EditText sectionQty;
    private RecyclerView prodList;
    private RecyclerView productListSelected;
    private Spinner rubricSpinner;
    private Spinner spinnerKichenLevel;
    private CheckBox selectObligatory;
    private CheckBox selectAutomatic;

    private List<Rubric> rubrics;
    /**
     * Tax groupings for the price prompts, loaded at the end of the constructor with a -99
     * placeholder at index 0; the click handlers read this field only when a row is tapped, after
     * it is set.
     */
    private List<TaxGrouping> tvaCodes;

    private Category category;
    /**
     * All queried products as FormulaProduct entries; chosen entries are the same objects held in
     * productsSelected, so an edit to one shows in both lists.
     */
    private ArrayList<FormulaProduct> products;
    /**
     * The chosen entries; the positive button saves only these, and of them only the ones with
     * quantity above zero.
     */
    private ArrayList<FormulaProduct> productsSelected;

    private ProductAdapter productAdapter;
    private ProductSelectedAdapter productAdapterListSelected;

    private List<KitchenLevel> kitchenLevelList;

    public DetailProductDialogTablet(Context context, Category category) {
        super(context, View.inflate(context, R.layout.dialog_detail_product, null));
        this.category = category;
        ctx = context;

        sectionName = (EditText) getView().findViewById(R.id.editText_SectionName);
        sectionQty = (EditText) getView().findViewById(R.id.editText_SectionQty);


        rubricSpinner = (Spinner) getView().findViewById(R.id.spinner_rubric);

        prodList = (RecyclerView) getView().findViewById(R.id.product_list);
        prodList.setLayoutManager(new LinearLayoutManager(ctx));

        productListSelected = (RecyclerView) getView().findViewById(R.id.product_list_selected);
        productListSelected.setLayoutManager(new LinearLayoutManager(ctx));


        spinnerKichenLevel = (Spinner) getView().findViewById(R.id.spinnerKitchenLevel);

        selectObligatory = (CheckBox) getView().findViewById(R.id.selectObligatory);
        selectObligatory.setChecked(this.category.isCompulsory());

        selectAutomatic = (CheckBox) getView().findViewById(R.id.selectAutomatic);
        selectAutomatic.setChecked(this.category.isAutomatic());

        kitchenLevelList = new ArrayList<>();
        // Placeholder at index 0 with id -99; any id not above zero means no kitchen level in the
        // checks below and on save.
        kitchenLevelList.add(new KitchenLevel(-99L, null, ctx.getResources().getString(R.string.no_kitchen_level), 0));
        kitchenLevelList.addAll(MyApplication.getInstance().getDatabase().kitchenLevelHelper.get());
        spinnerKichenLevel.setAdapter(new ArrayAdapter<KitchenLevel>(ctx, android.R.layout.simple_list_item_1, kitchenLevelList));


        // Only ids above zero are searched; otherwise, or with no match, the placeholder at index
        // 0 stays selected.
        if (this.category.getId_kitchen_level() > 0) {
            for (int i = 0; i < kitchenLevelList.size(); i++) {
                if (this.category.getId_kitchen_level() == kitchenLevelList.get(i).getId())
                    spinnerKichenLevel.setSelection(i);
            }
        }

        products = new ArrayList<>();
        productsSelected = new ArrayList<>();

        // The adapter must be attached here, before setUpListProduct, because that method calls
        // getAdapter() on this RecyclerView and notifies it.
        productsSelected.clear();
        productAdapterListSelected = new ProductSelectedAdapter(ctx, productsSelected);
        productListSelected.setAdapter(productAdapterListSelected);
        productAdapterListSelected.notifyDataSetChanged();

        rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);
        // The "all rubrics" entry with id -99 at index 0 makes filterBy show every product.
        rubrics.add(0, new Rubric(-99L, ctx.getString(R.string.view_all_rubrics), ctx.getString(R.string.view_all_rubrics), null));

        ArrayAdapter<Rubric> adapter2 = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, rubrics);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rubricSpinner.setAdapter(adapter2);


        rubricSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes rubrics directly because the spinner adapter wraps this same
                // list.
                filterBy(rubrics.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setNegativeListener(view -> dismiss());

        setPositiveListener(view -> {
            // Example: "  starters " becomes "STARTERS"; blank input is rejected before anything
            // is changed.
            String name = sectionName.getText().toString().trim().toUpperCase(Locale.getDefault());
            if (name.isEmpty()) {
                AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }


            // An empty or non-numeric quantity throws NumberFormatException and returns before the
            // category is touched.
            int qty;
            try {
                qty = Integer.parseInt(sectionQty.getText().toString());
            } catch (NumberFormatException e) {
                AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.error_entry), ctx, null);
                return;
            }

            // From here the category is changed in place, and its product list is rebuilt from
            // productsSelected.
            category.setName(name);
            category.setQuantity(qty);
            category.getProducts().clear();

            category.setCompulsory(selectObligatory.isChecked());
            category.setAutomatic(selectAutomatic.isChecked());

            KitchenLevel selectedItemKitchenLevel = (KitchenLevel) spinnerKichenLevel.getSelectedItem();
            // Picking the placeholder (id -99) leaves the category's earlier kitchen level as it
            // was.
            if (selectedItemKitchenLevel.getId() > 0) {
                category.setId_kitchen_level(selectedItemKitchenLevel.getId());
            }

            // Only productsSelected is read here; entries still in products but not chosen are
            // never saved.
            for (FormulaProduct fp : productsSelected) {
                if (fp.getQuantity() > 0) {
                    category.getProducts().add(fp);
                }
            }


            onValid(name, qty);
            dismiss();
        });

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Needs the chosen-list adapter attached earlier; the tax groupings are loaded after it,
        // so they are not yet set while the list is built.
        setUpListProduct();
        setFullScreen();
        tvaCodes = MyApplication.getInstance().getDatabase().tvaCodeHelper.get();
        // Placeholder at index 0, as for the kitchen levels and rubrics.
        tvaCodes.add(0, new TaxGrouping(-99, ctx.getString(R.string.rubric_tva_code), null, null, 0, 0));

    }

    /**
     * Matching entries stay in products and are also added to productsSelected, so a chosen
     * product appears in both lists. Example: products A, B, C and a category holding C then A
     * give productsSelected = [C, A], while products stays [A, B, C].
     */
    private void setUpListProduct() {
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

        // Products already in the category go into the selected list
        List<FormulaProduct> selectedProductFound = new ArrayList<>();
        for (FormulaProduct formulaProduct : category.getProducts()) {
            // Each match gets quantity 1 so the save step keeps it, plus the category entry's VAT
            // group, with its points set as the price.
            for (FormulaProduct obProdFound : products) {
                if (obProdFound.getProduct().getId() == formulaProduct.getProduct().getId()) {
                    obProdFound.setQuantity(1);
                    obProdFound.setVatGroup(formulaProduct.getVatGroup());
                    obProdFound.setPrice(formulaProduct.getPoints());
                    selectedProductFound.add(obProdFound);
                }
            }

        }

        productsSelected.addAll(0, selectedProductFound);
        // The chosen list shares productsSelected with its adapter, so a refresh is enough to show
        // the new entries.
        productListSelected.getAdapter().notifyDataSetChanged();
    }

    /**
     * For ids above zero, a new list of the same FormulaProduct objects is built; otherwise the
     * adapter gets products itself. Either way a new ProductAdapter replaces the old one.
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

        productAdapter = new ProductAdapter(ctx, formulaProducts);
        prodList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

    }


    public abstract void onValid(String newName, int newQty);


    /**
     * Lists product names for tapping; its products field shadows the outer one and is either the
     * outer list itself or a rubric-filtered list of the same objects.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
        private List<FormulaProduct> products;

        ProductAdapter(Context context, List<FormulaProduct> products) {
            this.products = products;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private LinearLayout layout;

            public ViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(R.id.textView);
                layout = (LinearLayout) v.findViewById(R.id.linearLayoutProductList);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_list_categorie, parent, false);


            ViewHolder vh = new ViewHolder(v);
            return vh;

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.textView.setText(products.get(holder.getAdapterPosition()).getProduct().getName());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looked up at tap time with the holder's current position, not the one given
                    // at bind.
                    FormulaProduct productChoosen = products.get(holder.getAdapterPosition());
                    // contains relies on FormulaProduct equality. A product already chosen does
                    // nothing here and is edited from the chosen list instead. After a long-press
                    // removal it is no longer in productsSelected, so tapping it again reopens the
                    // prompt.
                    if (!productsSelected.contains(productChoosen)) {
                        // The input accepts signed decimal numbers, and the prompt receives the
                        // product object itself together with the tax groupings.
                        PromptSpinnerDialog promptSpinnerDialog = new PromptSpinnerDialog(ctx, R.string.define_supplement_price, productChoosen, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, 2, tvaCodes) {
                            @Override
                            public void onOkClicked() {

                                // Runs only on OK, so cancelling the prompt leaves the product out
                                // of productsSelected; quantity 1 makes the save step keep it.
                                productChoosen.setQuantity(1);
                                productsSelected.add(productChoosen);
                                productListSelected.getAdapter().notifyDataSetChanged();
                                // Both lists are refreshed because they hold the same object.
                                prodList.getAdapter().notifyDataSetChanged();
                            }

                        };

                        promptSpinnerDialog.show();

                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }


    /**
     * Lists the chosen entries with their supplement; a tap reopens the price prompt and a long
     * press removes the entry after confirmation.
     */
    private class ProductSelectedAdapter extends RecyclerView.Adapter<ProductSelectedAdapter.ViewHolder> {
        private List<FormulaProduct> productSelected;

        private ProductSelectedAdapter(Context context, List<FormulaProduct> products) {
            this.productSelected = products;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout linearLayout;
            private TextView name;
            private TextView supplement;

            public ViewHolder(View v) {
                super(v);
                linearLayout = (LinearLayout) v.findViewById(R.id.lineatLayoutProductSelected);
                name = (TextView) v.findViewById(R.id.name);
                supplement = (TextView) v.findViewById(R.id.supplement);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_selected_categorie, parent, false);


            ViewHolder vh = new ViewHolder(v);
            return vh;

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Captured at bind time. Each removal calls notifyDataSetChanged, which rebinds the
            // rows so their captured positions match the shorter list.
            final int positionTmp = holder.getAdapterPosition();
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FormulaProduct formulaProduct = productSelected.get(positionTmp);
                    // Same prompt and input type as when choosing, opened on the already chosen
                    // entry.
                    PromptSpinnerDialog promptSpinnerDialog = new PromptSpinnerDialog(ctx, R.string.define_supplement_price, formulaProduct, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, 2, tvaCodes) {
                        @Override
                        public void onOkClicked() {
                            // Both lists are refreshed so a changed supplement shows at once.
                            prodList.getAdapter().notifyDataSetChanged();
                            productListSelected.getAdapter().notifyDataSetChanged();

                            dismiss();
                        }

                    };

                    promptSpinnerDialog.show();


                }
            });

            holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.action_cancel, ctx.getResources().getString(R.string.delete), ctx.getResources().getString(R.string.confirm_delete), ctx) {
                        @Override
                        public void onValid() {
                            FormulaProduct formulaProduct = productSelected.get(positionTmp);
                            // The same object stays in products, now with quantity 0, so it counts
                            // as unchosen there too.
                            formulaProduct.setQuantity(0);
                            productSelected.remove(formulaProduct);
                            prodList.getAdapter().notifyDataSetChanged();
                            productListSelected.getAdapter().notifyDataSetChanged();
                            dismiss();

                        }

                        @Override
                        public void onCancel() {

                            dismiss();

                        }
                    };

                    confirmDialog.show();

                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });


            holder.name.setText(productSelected.get(positionTmp).getProduct().getName());
            // The supplement shown is the entry's points, formatted by Tools.roundDecimals.
            holder.supplement.setText(Tools.roundDecimals(ctx, productSelected.get(positionTmp).getPoints()));


        }

        @Override
        public int getItemCount() {
            return productSelected.size();
        }
    }

}
