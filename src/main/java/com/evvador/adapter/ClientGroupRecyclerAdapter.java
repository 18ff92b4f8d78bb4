/*
 * Shows client groups in a RecyclerView, one row per Group with its name and three icon-font
 * views. The adapter keeps the caller's list by reference, and getGroups returns that same list.
 * onBindViewHolder writes the group name and tags the row with its Group. Each ViewHolder looks up
 * its views once and applies the FontAwesome typeface from FontManager to the icon and both
 * buttons.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.Group;
import com.evvador.tools.FontManager;

import java.util.ArrayList;

public class ClientGroupRecyclerAdapter extends RecyclerView.Adapter<ClientGroupRecyclerAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passed in, so a change made through either side
     * needs a notify call on the adapter before the list shows it.
     */
    private ArrayList<Group> groups;

    public static String TAG = "PrinterRecyclerAdapter";

    private Activity activity;
    public ArrayList<Group> getGroups() {
        return groups;
    }


    public ClientGroupRecyclerAdapter(Activity activity1, ArrayList<Group> items) {
        groups = items;
        this.activity = activity1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.adapter_client_group, viewGroup, false);

        return new ViewHolder(v, activity);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Group group = groups.get(i);
        viewHolder.groupName.setText(group.getName());

        // The row view's tag holds the Group that was bound to it, and it is replaced on every
        // rebind because row views are recycled.
        viewHolder.itemView.setTag(group);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView iconClient, groupName;
        Button editGroup, deleteGroup;

        /**
         * Views are found once per holder. The typeface is set here rather than in
         * onBindViewHolder because it is the same whichever group a recycled row shows.
         */
        ViewHolder(View itemView, Activity activity) {
            super(itemView);
            iconClient = itemView.findViewById(R.id.iconClient);
            groupName = itemView.findViewById(R.id.GroupName);
            editGroup = itemView.findViewById(R.id.editGroup);
            deleteGroup = itemView.findViewById(R.id.deleteGroup);


            iconClient.setTypeface(FontManager.getFontAwesome(activity));
            editGroup.setTypeface(FontManager.getFontAwesome(activity));
            deleteGroup.setTypeface(FontManager.getFontAwesome(activity));

        }
    }
}
