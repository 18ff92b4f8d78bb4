/*
 * Holds the rooms of a plan and adds a tab to a tab strip for each room added, while deletion
 * works on the database.
 */
package room.components;

import android.content.Context;

import com.evvador.activities.ui.main.SectionsPagerAdapter;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MyEstablishment {

    public static final String TAG = "MyEstablishment";

    public MyEstablishment(ArrayList<RoomView> rooms) {
        this.rooms = rooms;
    }


    public void deleteRoom(TabLayout tableLayout, RoomView room) {

        // The stored record is deleted by the local id, not the cloud id.
        long id = room.getId();

        MyApplication.getInstance().getDatabase().roomHelper.delete(id);
    }

    public ArrayList<RoomView> rooms;

    public ArrayList<RoomView> getRooms() {
        return rooms;
    }

    public void addRoom(Context c, TabLayout tableLayout, RoomView room) {
        // The room is appended to the list and gets a new tab at the end, labeled with its name.
        rooms.add(room);
        TabLayout.Tab tab = tableLayout.newTab();
        SectionsPagerAdapter.TabBookingItem item = new SectionsPagerAdapter.TabBookingItem(0, room.getName(), "#111111", tableLayout.getContext());
        tab.setCustomView(item.view);
        tableLayout.addTab(tab);
    }
}
