package com.lornerex.dialog.fragmentsParameters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornerex.R;

import java.util.ArrayList;

/**
 * This abstract class is used to implement the adapter for AdministrationsDialogInterface.
 * This adapter is the graphical representation of each type of administration request
 */
public abstract class AdministrationDialogInterfaceListAdapter extends RecyclerView.Adapter<AdministrationDialogInterfaceListAdapter.ViewHolder> {
    private final String TAG = "AdministrationAdapter";
    private Activity ctx;
    /**
     * The list is held by reference, so changes made by the owner show on the next bind without a
     * copy.
     */
    private ArrayList<AdministrationsDialogInterface.TypeRequest> items;

    /**
     * Constructor. It initializes the attributes ctx and items
     *
     * @param ctx   Activity  class
     * @param items ArrayList<TypeRequest>
     */
    public AdministrationDialogInterfaceListAdapter(Activity ctx, ArrayList<AdministrationsDialogInterface.TypeRequest> items) {
        this.ctx = ctx;
        this.items = items;
    }

    /**
     * This method is used to return the number of items
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This method is used to create a ViewHolder and initialises some attributes. It corresponds to a row for each individual
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public AdministrationDialogInterfaceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ccv_list_item_icon_text, parent, false);

        AdministrationDialogInterfaceListAdapter.ViewHolder vh = new AdministrationDialogInterfaceListAdapter.ViewHolder(v);
        return vh;
    }

    /**
     * This method is used to get the response when the item clicked.
     *
     * @param request TypeRequest
     */
    public abstract void onClicked(AdministrationsDialogInterface.TypeRequest request);

    /**
     * This method is used to fill a row with the data of its TypeRequest
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(AdministrationDialogInterfaceListAdapter.ViewHolder holder, int position) {
        // A null icon hides the icon view entirely; a non-null icon is a string resource id shown
        // with the FontAwesome typeface.
        if (items.get(position).icon != null) {
            // The typeface is loaded from assets on every bind, not cached.
            holder.textView.setTypeface(FontManager.getFontAwesome(ctx));
            holder.textView.setText(items.get(position).icon);
            holder.textView.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setVisibility(View.GONE);
        }

        holder.textView2.setText(items.get(position).name);
        // Bold is reset explicitly in both branches because recycled rows keep the previous
        // typeface.
        if (items.get(position).bold) {
            holder.textView2.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.textView2.setTypeface(Typeface.DEFAULT);
        }

        // The subtitle must not be null, or isEmpty throws; an empty subtitle hides the third text
        // view.
        if (items.get(position).subtitle.isEmpty()) {
            holder.textView3.setVisibility(View.GONE);
        } else {
            holder.textView3.setVisibility(View.VISIBLE);
            holder.textView3.setText(items.get(position).subtitle);
        }

        //perform onclick method of list item
        holder.linearLayout.setOnClickListener(view -> {
            Log.d(TAG, "setOnClickListener");
            onClicked(items.get(position));
        });
    }

    /**
     * This class is a ViewHolder class, it deals with a single request item, that is, a row in
     * the request list.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public LinearLayout linearLayout;

        /**
         * Constructor. It initializes several attributes, which are particular views
         *
         * @param view View
         */
        public ViewHolder(View view) {
            super(view);
            // The views are looked up once per holder so binding does not search the layout again.
            linearLayout = view.findViewById(R.id.linearLayout);
            textView = view.findViewById(android.R.id.text1);
            textView2 = view.findViewById(android.R.id.text2);
            textView3 = view.findViewById(R.id.text3);
        }
    }

    /**
     * This  class is used to load typefaces from the assets fonts folder
     */
    public static class FontManager {

        public static final String ROOT = "fonts/";
        public static final String FONTAWESOME = ROOT + "fontawesome-webfont.ttf";

        /**
         * This method is used to return the type face for the wanted font
         *
         * @param ctx Context class
         * @param font
         * @return
         */
        public static Typeface getTypeface(Context ctx, String font) {
            // A font path that does not exist in the assets fails at creation time.
            return Typeface.createFromAsset(ctx.getAssets(), font);
        }

        /**
         * This method is used to return the FontAwesome typeface
         *
         * @param ctx Context class
         * @return
         */
        public static Typeface getFontAwesome(Context ctx) {
            return getTypeface(ctx, FONTAWESOME);
        }
    }
}
