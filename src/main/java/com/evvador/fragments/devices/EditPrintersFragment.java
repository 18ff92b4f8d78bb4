/*
 * Lists the device's printers in a grid and lets the user add, edit, sync and delete them. The
 * list excludes Ingenico-type printers and is loaded from the database printer helper. One
 * `printers` list is shared with `PrinterRecyclerAdapter`, so every change edits that list in
 * place and then sends the matching adapter notification. `onCreateView` must run first because it
 * creates the list and the adapter. Later calls from the adapter pass list positions that are used
 * directly as indexes into `printers`.
 */
package com.evvador.fragments.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.DeviceActivity;
import com.evvador.activities.NewPrinterActivity;
import com.evvador.adapter.PrinterRecyclerAdapter;
import com.evvador.asynctask.multipos.SyncPrinterTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.MyPrinter;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public class EditPrintersFragment extends Fragment {

    private static final String TAG = "EditPrintersFragment";

    protected PrinterRecyclerAdapter printersAdapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled rather than replaced;
     * until `onCreateView` runs it is null.
     */
    public ArrayList<MyPrinter> printers;
    protected DeviceActivity ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_printers, container, false);
        // The hosting activity must be a `DeviceActivity`, or this cast throws
        // `ClassCastException`.
        ctx = (DeviceActivity) getActivity();

        RecyclerView printersListView = view.findViewById(R.id.printersListView);

        // Created before the adapter so that the adapter and this fragment hold the same list
        // object.
        printers = new ArrayList<>();
        // The grid's column count comes from the user's grid size settings rather than being
        // fixed.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GridSizeSettings.getTPEColumns(getContext()));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        printersListView.setLayoutManager(layoutManager);

        printersListView.setAdapter(printersAdapter = new PrinterRecyclerAdapter(this, printers));
        refreshList();

        return view;
    }

    public void refreshList(){
        // Skips the reload when called before the view exists, since the list and adapter are not
        // yet built.
        if(printers == null)
            return;
        printers.clear();
        //get data
        ArrayList<MyPrinter> printerArray = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        // Keeps every stored printer except those of Ingenico type, which never appear in this
        // list.
        for(int i=0; i<printerArray.size(); i++) {
            if(!printerArray.get(i).isType(DevicePrinter.DeviceType.Ingenico))
                printers.add(printerArray.get(i));
        }

        //draw
        printersAdapter.notifyDataSetChanged();
    }

    /**
     * A non-negative `index` replaces the printer at that position, which is the edit case; a
     * negative index appends a new one. Returns false when `isset` finds a clash or when the
     * database insert fails, and leaves the list untouched in both cases.
     */
    public boolean addPrinter(final MyPrinter printer, final int index){
        Debug.d(TAG, "addPrinter() is called / "+index);
        if(isset(printer, index)){
            AlertView.showError(R.string.error_exist_printer, ctx);
            return false;
        }
        else{
            //add
            if(MyApplication.getInstance().getDatabase().printerHelper.insert(printer)) {
                if(index >= 0){
                    this.printers.set(index, printer);
                    printersAdapter.notifyItemChanged(index);
                }
                else {
                    this.printers.add(printer);
                    // After the append the new printer is last, so its position is the count minus
                    // one; for example, 4 items after the add notify position 3.
                    printersAdapter.notifyItemInserted(printersAdapter.getItemCount() - 1);
                }
                Toast.makeText(ctx.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        }
    }

    /** CHECK IF NAME OR MODEL IS DEFINED PREVIOUSLY */
    private boolean isset(MyPrinter printer, int index){
        // Returns true on a name clash with any entry other than the one at `index`. It also
        // returns true when the new printer and any other entry are both Star_MPOP, so only one
        // such model is allowed. With index -1 no entry is skipped.
        Debug.d(TAG, "isset() is called / "+printer.name);
        if(printers != null) {
            for (int i = 0; i < printers.size(); i++) {
                Debug.d(TAG, "for "+printers.get(i).name);
                if(printers.get(i).name.equals(printer.name) && index != i)
                    return true;
                if(printers.get(i).getModel().equals(DevicePrinter.DeviceModel.Star_MPOP.toString())
                        && printer.getModel().equals(DevicePrinter.DeviceModel.Star_MPOP.toString())
                        && index != i)
                    return true;
            }
        }
        return false;
    }

    public void sync(final int index){
        Debug.d(TAG, "sync() is called / "+index);

        // Only printers with a positive origin id are synced; any other printer returns here
        // without contacting anything.
        if(printers.get(index).getOriginId() <= 0)
            return;

        final ProgressDialog progressDialog = new ProgressDialog(ctx, null);
        progressDialog.dismiss();

        (new SyncPrinterTask() {

            @Override
            public void onUpdate(final MyPrinter newPrinter) {
                progressDialog.dismiss();
                // Replaces the printer at the position captured when `sync` was called with the
                // updated copy.
                printers.set(index, newPrinter);
                printersAdapter.notifyItemChanged(index);
                Toast.makeText(ctx.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDelete() {
                progressDialog.dismiss();
                // A delete reported by the sync removes the entry from the screen only; this
                // callback makes no database call.
                removeToScreen(index);
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                Toast.makeText(ctx.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        }).execute(ctx, printers.get(index));
    }

    public void confirmRemove(final int index){
        new ConfirmDialog(R.string.delete, R.string.back, null,
                ctx.getString(R.string.confirm_delete_configuration), ctx){
            @Override
            public void onValid() {
                // On confirmation the database row is removed first, then the list entry;
                // cancelling changes nothing.
                MyApplication.getInstance().getDatabase().printerHelper.remove(printers.get(index).getId());
                removeToScreen(index);
            }

            @Override
            public void onCancel() {

            }
        }.show();
    }

    public void removeToScreen(final int index){
        // Changes only the on-screen list; callers handle the database side themselves.
        printers.remove(index);
        printersAdapter.notifyItemRemoved(index);
        Toast.makeText(ctx.getApplicationContext(), R.string.deleted_configuration, Toast.LENGTH_SHORT).show();
    }

    public void edit(int index){
        // Only printers whose access mode is Local can be edited; any other access mode shows an
        // error instead.
        if(printers.get(index).access.equals(DevicePrinter.AccessMode.Local.toString()))
            openDialog(printers.get(index), index);
        else
            AlertView.showError(R.string.error_distant_printer, ctx);
    }

    /** OPEN NEW PRINTER SCREEN */
    public void openDialog(MyPrinter printer, int index){
        // `index` is only logged. A null printer opens the screen without an "ID" extra, for
        // creating a printer; otherwise the printer's id is passed.
        Debug.d(TAG, "openDialog is called / index = "+index);
        Intent intent = new Intent(ctx, NewPrinterActivity.class);
        if(printer != null)  intent.putExtra("ID", printer.id);
        ctx.startActivity(intent);
    }

    public ArrayList<MyPrinter> getPrinters() {
        return printers;
    }

    public boolean hasPrintersMax() {
        // A null list counts as full, so nothing can be added before the view exists.
        if(printers == null)
            return true;
        // At or over the licence limit a restriction dialog is shown; for example, with a limit of
        // 2 and two printers listed this returns true.
        if(printers.size() >= LicenceManager.getPrintersMax(ctx)) {
            new LicenceRestrictedDialog(ctx, R.string.restricted_printers).show();
            return true;
        }
        return false;
    }

}
