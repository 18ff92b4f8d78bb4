/*
 * Builds the home screen's pager pages and the matching toggle-button bar together. The
 * constructor clears the activity's toggleButton group and adds one ItemOutlinedButton per page,
 * in the same order as the CONTENT list that backs getItemCount. Each button gets one of the ID_
 * constants as its view id, and createFragment and onTabSelected read that id rather than the raw
 * position to decide what a page holds, because the optional keyboard page shifts later positions.
 * Created fragments are kept in public fields so the activity can reload note lists and read the
 * keyboard value.
 */
package com.evvador.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.fragments.EmptyHomeFragment;
import com.evvador.fragments.KeyboardHomeFragment;
import com.evvador.fragments.NoteListFragment;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemOutlinedButton;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStateAdapter {

    private static final String TAG = "NoteListAdapter";
    /**
     * Page descriptors are kept in display order, so index i matches both the pager position and
     * the i-th child of the toggle group.
     */
    private final List<ItemOutlinedButton> CONTENT;
    private final HomeActivity ctx;

    private final MaterialButtonToggleGroup materialButtonToggleGroup;

    /**
     * These are view ids assigned to the toggle buttons; the adapter compares against them to tell
     * which kind of page a position holds.
     */
    public static final int ID_HOME = 894655;
    public static final int ID_KEYBOARD = 894656;
    public static final int ID_LEVEL_1 = 894657;
    public static final int ID_LEVEL_2 = 894658;

    /**
     * These stay null until createFragment builds the matching page, and they are replaced each
     * time it builds that page type again.
     */
    public NoteListFragment waitingNoteListFragment;
    public NoteListFragment payableNoteListFragment;
    public KeyboardHomeFragment keyboardHomeFragment;
    public EmptyHomeFragment emptyHomeFragment;

    public HomePagerAdapter(final HomeActivity ctx, FragmentManager fm, boolean layoutKeyboard) {
        super(ctx);
        materialButtonToggleGroup = ctx.findViewById(R.id.toggleButton);
        // Clearing first stops the button bar from collecting duplicates if the adapter is built
        // again for the same activity.
        materialButtonToggleGroup.removeAllViews();
        this.ctx = ctx;
        CONTENT = new ArrayList<>();

        ItemOutlinedButton itemOutlinedButton1 = new ItemOutlinedButton(ctx, null, ctx.getResources().getDrawable(R.drawable.ic_action_home_light), 0, 0, null);
        itemOutlinedButton1.getBtnView().setId(ID_HOME);
        materialButtonToggleGroup.addView(itemOutlinedButton1.getBtnView());
        CONTENT.add(itemOutlinedButton1);

        // The keyboard page exists only when the sale-method helper reports a keyboard method and
        // the caller asks for it. With it, the pages are home, keyboard, ID_LEVEL_2 and ID_LEVEL_1
        // at positions 0 to 3; without it, the two list pages sit at positions 1 and 2.
        if (MyApplication.getInstance().getDatabase().saleMethodHelper.hasSmKeyboard() && layoutKeyboard)   {
            ItemOutlinedButton itemOutlinedButtonKeyboad = new ItemOutlinedButton(ctx, null, ctx.getResources().getDrawable(R.drawable.ic_action_dialpad_light), 0, 0, null);
            itemOutlinedButtonKeyboad.getBtnView().setId(ID_KEYBOARD);
            materialButtonToggleGroup.addView(itemOutlinedButtonKeyboad.getBtnView());
            CONTENT.add(itemOutlinedButtonKeyboad);
        }

        ItemOutlinedButton itemOutlinedButton2 = new ItemOutlinedButton(ctx, ctx.getString(R.string.tickets_waiting_list), null, 0, 0, null);
        itemOutlinedButton2.getBtnView().setId(ID_LEVEL_2);
        materialButtonToggleGroup.addView(itemOutlinedButton2.getBtnView());
        CONTENT.add(itemOutlinedButton2);

        ItemOutlinedButton itemOutlinedButton3 = new ItemOutlinedButton(ctx, ctx.getString(R.string.notes_waiting_list), null, 0, 0, null);
        itemOutlinedButton3.getBtnView().setId(ID_LEVEL_1);
        materialButtonToggleGroup.addView(itemOutlinedButton3.getBtnView());
        CONTENT.add(itemOutlinedButton3);

    }

    public void onTabSelected(int position) {
        try {
            // This reloads whichever note list sits at the position and leaves other pages alone;
            // an out-of-range position is caught and logged.
            if (CONTENT.get(position).getBtnView().getId() == ID_LEVEL_1) {
                if (waitingNoteListFragment != null) {
                    waitingNoteListFragment.loadData();
                }
            } else if (CONTENT.get(position).getBtnView().getId() == ID_LEVEL_2) {
                if (payableNoteListFragment != null) {
                    payableNoteListFragment.loadData();
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void updateBadge(int position, int value) {
        try {
            // This relies on the child index matching the pager position. The label becomes the
            // button's tag text plus the count, so a value of 4 appends " (4)".
            MaterialButton btn = (MaterialButton) materialButtonToggleGroup.getChildAt(position);
            btn.setText((String) btn.getTag() + " (" + value + ")");
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public int getInfoValue() {
        try {
            Debug.d(TAG, "keyboardHomeFragment.getValue = " + keyboardHomeFragment.getValue());
            return keyboardHomeFragment.getValue();
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            // -99 is returned when the keyboard page was never created or reading its value
            // throws.
            return -99;
        }
    }


    @Override
    public Fragment createFragment(final int position) {

        if (CONTENT.get(position).getBtnView().getId() == ID_LEVEL_1) {
            waitingNoteListFragment = new NoteListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("someLevel", NoteTicket.ONGOING);
            bundle.putInt("position", position);
            waitingNoteListFragment.setArguments(bundle);
            return waitingNoteListFragment;
        } else if (CONTENT.get(position).getBtnView().getId() == ID_LEVEL_2) {
            payableNoteListFragment = new NoteListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("someLevel", NoteTicket.PAYABLE);
            bundle.putInt("position", position);
            payableNoteListFragment.setArguments(bundle);
            return payableNoteListFragment;
        } else if (CONTENT.get(position).getBtnView().getId() == ID_KEYBOARD)  {
            keyboardHomeFragment = new KeyboardHomeFragment();
            return keyboardHomeFragment;
        }

        // The only other id set in the constructor is ID_HOME, so the home page gets an
        // EmptyHomeFragment.
        emptyHomeFragment = new EmptyHomeFragment();
        return emptyHomeFragment;
    }

    @Override
    public int getItemCount() {
        return CONTENT.size();
    }
}
