/*
 * Holds the views of one note row and adapts the row's toolbar to the layout that was inflated. A
 * layout without a reversal_state view counts as light mode, and in that mode the client item of
 * the cart menu inflated into the toolbar is hidden. Views missing from a layout stay null, so
 * binding code must check them. The people icon view, and the menu_client item when a toolbar is
 * present in light mode, are used without a check and must exist.
 */
package com.evvador.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.tools.FontManager;
import com.google.android.material.appbar.MaterialToolbar;

class TicketViewHolder extends RecyclerView.ViewHolder {

    public TextView tableInformation;
    public LinearLayout tableInformationSection;
    public TextView peopleInformation;
    public LinearLayout peopleInformationSection;
    public TextView adapter_note_people_icon;
    public TextView hour;
    public TextView client;
    public TextView id;
    public View kitchenFrame;
    public TextView comment;
    public TextView detail;
    public TextView payment;
    public TextView amount;
    public TextView saleMethod;
    public ImageView adapter_image_log;
    public TextView adapter_text_log;
    public TextView synchronizedState;
    public ImageView reversalState;
    public MaterialToolbar toolbar;

    public boolean lightMode;

    public TicketViewHolder(Context context, View view) {
        super(view);

        tableInformation = itemView.findViewById(R.id.adapter_note_table);
        tableInformationSection = itemView.findViewById(R.id.adapter_note_table_section);
        peopleInformation = itemView.findViewById(R.id.adapter_note_people);
        peopleInformationSection = itemView.findViewById(R.id.adapter_note_people_section);
        adapter_note_people_icon = itemView.findViewById(R.id.adapter_note_people_icon);
        adapter_note_people_icon.setTypeface(FontManager.getFontAwesome(context));
        hour = itemView.findViewById(R.id.adapter_note_hour);
        client = itemView.findViewById(R.id.adapter_note_associated_client);
        id = itemView.findViewById(R.id.adapter_note_id);
        kitchenFrame = itemView.findViewById(R.id.kitchenFrame);
        comment = itemView.findViewById(R.id.adapter_note_comment);
        detail = itemView.findViewById(R.id.adapter_note_detail);
        payment = itemView.findViewById(R.id.adapter_note_payment);
        amount =  itemView.findViewById(R.id.adapter_note_amount);
        saleMethod = itemView.findViewById(R.id.adapter_note_sale_method);
        adapter_image_log = itemView.findViewById(R.id.adapter_image_log);
        adapter_text_log = itemView.findViewById(R.id.adapter_text_log);
        synchronizedState = itemView.findViewById(R.id.synchronized_state);

        reversalState = itemView.findViewById(R.id.reversal_state);

        // Derived from the layout alone: a row inflated without reversal_state gets lightMode
        // true.
        lightMode = (reversalState == null);

        toolbar = itemView.findViewById(R.id.note_toolbar);
        // Rows without a note_toolbar get no menu.
        if (toolbar != null) {

            toolbar.inflateMenu(R.menu.menu_cart);

            if (lightMode) {

                toolbar.getMenu().findItem(R.id.menu_client).setVisible(false);
            }
        }
    }
}
