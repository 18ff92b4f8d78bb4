/*
 * Full-screen dialog fragment for composing a menu line. One pane lists the products that can be
 * chosen for the menu, and the other shows the current selection. The panes sit side by side when
 * the layout has a slot for the selection pane, and otherwise appear as two ViewPager2 tabs. Both
 * panes receive this dialog as their MenuSelectionInterface, so selections, updates and deletions
 * come back through onSelect, onUpdate and onDelete, each of which ends in refresh(). Category
 * limits are counted from the same selection adapter. Validation checks compulsory categories,
 * copies the comment onto the menu line and hands the line to the hosting activity.
 */
package com.evvador.dialogs.productoptions;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evvador.R;
import com.evvador.adapter.productoptions.SelectedMenuProductAdapter;
import com.evvador.datas.Category;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.dialogs.MyDialogFragment;
import com.evvador.fragments.MenuOrderablesFragment;
import com.evvador.fragments.MenuSelectionFragment;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class ChooseMenuProductDialog extends MyDialogFragment implements MenuSelectionInterface {

    private MenuOrderablesFragment menuOrderablesFragment;
    private MenuSelectionFragment menuSelectionFragment;
    public static String TAG = "ChooseMenuProductDialog";

    private TabLayout tabLayout;

    /**
     * The line, note and flag are set as plain fields rather than put into the arguments, so they
     * exist only on the instance made here; the arguments carry only layout, button and placement
     * settings.
     */
    public static ChooseMenuProductDialog newInstance(NoteTicket noteTicket, OrderDetail orderDetail, boolean UPDATE) {
        ChooseMenuProductDialog f = new ChooseMenuProductDialog();
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.product_menu_list);
        args.putInt("positive", R.string.valid);
        args.putInt("negative", R.string.action_cancel);
        args.putInt("neutral", R.string.action_cancel);
        args.putInt("gravity", Gravity.TOP);
        args.putBoolean("full_width", true);
        f.setArguments(args);

        f.item = orderDetail;
        f.noteTicket = noteTicket;
        // UPDATE is not used by this dialog; it is passed back unchanged to the activity on
        // validation.
        f.UPDATE = UPDATE;

        return f;
    }
    /**
     * Empty constructor, so the system can recreate the fragment; such an instance has no line and
     * closes in onCreate.
     */
    public ChooseMenuProductDialog(){
    }

    public OrderDetail item;

    public NoteTicket noteTicket;



    public interface DialogMenuSelectionInterface {
        void onValidMenuSelection(boolean UPDATE, OrderDetail item);
    }

    public boolean UPDATE = false;

    /**
     * A dialog that the system recreates has neither its line nor its note (they are not in the
     * arguments, and the order screen makes or loads its note again): it closes, and restores none
     * of its panes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(item == null ? null : savedInstanceState);
        if (item == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView() is called");

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A recreated instance has already been told to dismiss; returning early avoids touching
        // the null line below.
        if (item == null)
            return rootView;

        menuSelectionFragment = new MenuSelectionFragment();
        // Both panes share the same note and line and report back through this dialog.
        menuSelectionFragment.init(noteTicket, item, this);
        menuOrderablesFragment = new MenuOrderablesFragment();
        menuOrderablesFragment.init(noteTicket, item, this);


        // Check the signal and set to two pane mode accordingly
        twoPaneMode = (rootView.findViewById(R.id.menu_selection_fragment) != null);

        // In two-pane mode tabLayout stays null, which is why refresh() touches the tab only in
        // single-pane mode.
        if(twoPaneMode) {

            getChildFragmentManager().beginTransaction().add(R.id.menu_selection_fragment, menuSelectionFragment).commit();
            getChildFragmentManager().beginTransaction().add(R.id.menu_orderables_fragment, menuOrderablesFragment).commit();

        } else {

            // Setup ViewPager and UI
            tabLayout = rootView.findViewById(R.id.tabs);
            ViewPager2 viewPager = rootView.findViewById(R.id.viewpager);
            final ViewPagerAdapter adapter = new ViewPagerAdapter(requireActivity());
            // Tab order is fixed, with the product list at position 0 and the selection at
            // position 1; refresh() relies on this when it relabels tab 1.
            adapter.addFragment(menuOrderablesFragment, item.getOrderable().getShortName());
            adapter.addFragment(menuSelectionFragment, getString(R.string.your_selection));

            viewPager.setAdapter(adapter);

            // A limit of 3 exceeds the two pages, so both stay attached while the user switches
            // tabs.
            viewPager.setOffscreenPageLimit(3);

            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
                Debug.d(TAG, "TabLayoutMediator "+position);
                adapter.createTabIcon(tab, position);
            }).attach();


        }

        // ------ GESTION BTN ------
        setNeutralVisibility(View.VISIBLE);
        setNeutralListener(view -> {
            dismiss();
        });

        // Only the neutral (cancel) and positive (valid) buttons are shown; the negative one is
        // hidden.
        setNegativeVisibility(View.GONE);

        setPositiveVisibility(View.VISIBLE);
        setPositiveListener(view -> {
            onValid();
        });


        getDialog().getWindow().setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        return rootView;
    }

    /**
     * Set in onCreateView, from whether the layout holds the selection slot.
     */
    private boolean twoPaneMode = false;

    @Override
    public void onValid() {
        // Reachable from the positive button and also from the panes through
        // MenuSelectionInterface.
        ArrayList<OrderDetail> orderDetails = menuSelectionFragment.selectedMenuProductAdapter.getItems();
        Category category = null;
        // Uses the same compulsory rule as the option dialog. For example, a menu of quantity 2
        // with only 1 unit selected in a compulsory category fails: a toast names the category and
        // the dialog stays open.
        if ((category = ChooseProductOptionDialog.checkCompulsory(item, orderDetails)) != null) {
            Toast.makeText(getContext().getApplicationContext(), category.getName() + " / " + getContext().getString(R.string.error_compulsory), Toast.LENGTH_LONG).show();
            return;
        }

        item.setComment(menuOrderablesFragment.editTextComment.getText().toString());

        ((DialogMenuSelectionInterface) getActivity()).onValidMenuSelection(UPDATE, item);
        dismiss();
    }

    /**
     * Holds ready-made fragments and their tab titles in two lists that addFragment fills in step;
     * createFragment returns the stored instance rather than making a new one.
     */
    static class ViewPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<TabHomeItem> CONTENT = new ArrayList<>();

        public ViewPagerAdapter(FragmentActivity fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String s) {
            CONTENT.add(new TabHomeItem(s));
            mFragmentList.add(fragment);
        }

        /**
         * Sets only the tab text, from the title stored at the same position.
         */
        public void createTabIcon(TabLayout.Tab tab, int position)
        {
            tab.setText(CONTENT.get(position).title);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

        public static class TabHomeItem {

            public String title;

            public TabHomeItem(String title) {
                this.title = title;
            }


        }
    }

    @Override
    public void onStart()
    {
        Debug.d(TAG, "onStart() is called");
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the window to full screen each time the dialog starts.
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        }
    }

    /**
     * Finds a selected line that a new pick of o can merge into, and returns its index, or -1 if
     * there is none. Only type 0 orderables merge. The target line must not be free, must not yet
     * be sent, must have no comment, must be logged by the current operator, and must have the
     * same id, category and base price. Any exception during the scan is logged and treated as no
     * match.
     */
    private int testCumul(Orderable o) {

        Debug.d(TAG, "testCumul() is called");
        Debug.d(TAG, o.getShortName());

        SelectedMenuProductAdapter selectedMenuProductAdapter = menuSelectionFragment.selectedMenuProductAdapter;

        if(o.getType() != 0)
            return -1;

        try {


            for(int i = 0; i< selectedMenuProductAdapter.getItems().size(); i++)
            {
                OrderDetail od = selectedMenuProductAdapter.getItems().get(i);
                if(!od.isFree()
                        && od.isNotSended()
                        && od.getComment().isEmpty()
                        && o.getBasePrice() == od.getOrderable().getBasePrice()
                        && o.getCategory() == od.getOrderable().getCategory()
                        && od.getLog() == MyApplication.getInstance().getUserLogManager().getLoggedOperatorID()
                        && o.getId() == od.getOrderable().getId()
                )
                    return i;
            }

        }catch(Exception e){
            Debug.e(TAG, e.getMessage());
        }
        return -1;

    }


    @Override
    public int getMaxQtyForCategory(OrderDetail item, OrderDetail selected){

        // Remaining allowance for the category of selected: its per-unit quantity times the menu
        // quantity, minus what is already chosen. For example, 2 per menu, a menu quantity of 3
        // and 4 already chosen give 6 - 4 = 2.
        Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(selected.getOrderable().getCategory());
        int qty = exceedCategoryMax(category);
        int max = category.getQuantity()*item.getQuantity();
        return max-qty;
    }

    @Override
    public boolean isExceed(OrderDetail item, OrderDetail selected){

        // si maximum autorisé

        // on récupère le product category correspondant

        Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(selected.getOrderable().getCategory());

        int max = category.getQuantity()*item.getQuantity();
        // The limit is reached at equality, not only beyond it: with a maximum of 6 and 6 already
        // chosen, this returns true and shows a toast.
        if(exceedCategoryMax(category) >= max) {
            Toast.makeText(getContext().getApplicationContext(),category.getName()+" / "+getContext().getString(R.string.maximum_entry_exceed), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Despite its name, this returns a count: the summed quantity of the selected lines whose
     * orderable belongs to the category.
     */
    @Override
    public int exceedCategoryMax(Category category){

        Debug.d(TAG, "exceedCategoryMax() is called");
        Debug.d(TAG, category.getName());

        int qty = 0;

        // pour chaque item de la liste de produit sélectionné
        for(OrderDetail od : menuSelectionFragment.selectedMenuProductAdapter.getItems())
        {
            if(category.getId() == od.getOrderable().getCategory()) // affecté à la catégorie
            {
                qty += od.getQuantity();
            }
        }
        return qty;
    }

    /**
     * Updates the product grid against the current selection. In tab mode it also relabels tab 1,
     * adding the number of selected lines (not units) in parentheses.
     */
    public void refresh()
    {
        menuOrderablesFragment.menuProductGridAdapter.updateWithCurrentSelection();

        if(!twoPaneMode)
            tabLayout.getTabAt(1).setText(getString(R.string.your_selection)+" ("+menuSelectionFragment.selectedMenuProductAdapter.getItems().size()+")");
    }

    /**
     * Any exception from the products pane is taken as no kitchen level, and the method returns
     * null.
     */
    private KitchenLevel getKitchenLevelSelected()
    {
        try {
            return menuOrderablesFragment.getKitchenLevelSelected();
        }catch (Exception e){
            // no kitchen level for this product;
        }
        return null;
    }

    /**
     * Select item
     * @param selected selected
     */
    @Override
    public void onSelect(OrderDetail selected) {

        Debug.d(TAG, "onSelect() is called");
        Debug.d(TAG, selected.getOrderable().getShortName());

        SelectedMenuProductAdapter selectedMenuProductAdapter = menuSelectionFragment.selectedMenuProductAdapter;

        // Only when the sale method's kitchen level is 2 is the level chosen in the products pane
        // stamped on the orderable; a missing level, or one with id 0, leaves the orderable
        // unchanged.
        if(noteTicket.getSaleMethod().getKitchenLevel() == 2){

            KitchenLevel level = getKitchenLevelSelected();

            if(level != null && level.getId() > 0)
                selected.getOrderable().setKitchenLevel(level);
        }

        // on vérifie que le produit n'existe pas
        int index = testCumul(selected.getOrderable());
        // On a match, that line's quantity rises by one and selected itself is not added.
        if(index >= 0) {
            // existe, On ajoute la quantité
            selectedMenuProductAdapter.getItems().get(index).setRQuantity(selectedMenuProductAdapter.getItems().get(index).getQuantity()+1);
            selectedMenuProductAdapter.highlightAndNotify(index);
        }
        else
        {
            // n'existe pas
            selectedMenuProductAdapter.getItems().add(selected);
            // New lines go to the end, so the highlighted index is the last one.
            selectedMenuProductAdapter.highlightAndNotify(selectedMenuProductAdapter.getItems().size()-1);
        }

        refresh();
    }

    @Override
    public void onUpdate(OrderDetail selected) {

        Debug.d(TAG, "onUpdate() is called");
        Debug.d(TAG, selected.getOrderable().getShortName());

        // This dialog changes nothing itself for an update or a delete; it only calls refresh() so
        // the grid and the tab count catch up.
        refresh();
    }

    @Override
    public void onDelete(OrderDetail selected) {

        Debug.d(TAG, "onDelete() is called");
        Debug.d(TAG, selected.getOrderable().getShortName());

        refresh();
    }
}
