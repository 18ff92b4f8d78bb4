/*
 * Lists connected multi-POS devices, one row for each WebSocket in the caller's list, with display
 * fields taken from the DeviceMultipos attached to the socket. Each row's delete button asks for
 * confirmation and then logs that socket out through the application's multipos server service.
 * Its message button opens a prompt filled with the last message saved, stores the trimmed text in
 * local preferences and dispatches it to the socket. Both actions go through the service from
 * MyApplication and do nothing with the socket when it is null.
 */
package com.evvador.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.multipos.DeviceMultipos;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.java_websocket.WebSocket;

public class MultiPOSPocketAdapter extends RecyclerView.Adapter<MultiPOSPocketAdapter.ViewHolder> {

    public static String TAG = "MultiPOSPocketAdapter";

    private ArrayList<WebSocket> data;
    private Context context;

    public MultiPOSPocketAdapter(Context context, ArrayList<WebSocket> data){
        Debug.d(TAG, "MultiPOSPocketAdapter is called");
        this.context = context;
        this.data = data;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        MaterialButton deleteDevice ;
        MaterialButton messageDevice ;
        TextView textView2;

        ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView1);
            textView = (TextView) v.findViewById(R.id.adapter_datas_title);
            deleteDevice = v.findViewById(R.id.deleteDevice) ;
            messageDevice = v.findViewById(R.id.messageDevice) ;
            textView2 = (TextView) v.findViewById(R.id.adapter_datas_subtitle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Debug.d(TAG, "onCreateViewHolder() is called");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_device_multipos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        Debug.d(TAG, "getItemCount() is called");
        Debug.d(TAG, "size = " + +data.size());
        return data.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Every socket's attachment must be a DeviceMultipos; any other type makes this cast throw
        // ClassCastException.
        DeviceMultipos device = (DeviceMultipos) data.get(holder.getAdapterPosition()).getAttachment() ;

        // Set values
        holder.imageView.setImageResource(device.image);
        holder.textView.setText(device.deviceName + " | " + device.type);
        String versionString = device.version;
        // The log number is appended only when it is non-empty, so version "V" and nLog "12" show
        // as "V / 12".
        if (!device.nLog.isEmpty())
            versionString = versionString.concat(" / " + device.nLog);
        holder.textView2.setText(versionString);

        holder.deleteDevice.setOnClickListener(v -> {
            // The socket is taken at click time, so confirming acts on the row that was clicked
            // even if the list shifts while the dialog is open.
            WebSocket socket = data.get(holder.getAdapterPosition());
            new ConfirmDialog(R.string.valid, R.string.back, null, context.getString(R.string.confirm_device_logout),
                    context) {
                @Override
                public void onValid() {
                    // With no service, confirming does nothing, and no analytic is recorded.
                    if (MyApplication.getInstance().getMultiposServerService() != null) {
                        AnalyticsManager.INSTANCE.addCustomAnalytic(context, "manual_logout", "multipos");
                        MyApplication.getInstance().getMultiposServerService().logout(socket);
                    }
                }

                @Override
                public void onCancel() {

                }
            }.show();
        });

        holder.messageDevice.setOnClickListener(v -> {
            String defaultText = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.MULTIPOS_MESSAGE, "");
            PromptDialog promptDialog = new PromptDialog(context, R.string.send_to_device, defaultText, InputType.TYPE_CLASS_TEXT,0) {
                @Override
                public boolean onOkClicked(String input, boolean status) {
                    // Whitespace-only input returns false without sending anything. true is
                    // returned only after a dispatch; when the service is null, the text has still
                    // been saved and the analytic logged.
                    if (!input.trim().isEmpty()) {
                        try {
                            AnalyticsManager.INSTANCE.addCustomAnalytic(context, "manual_message", "multipos");
                            LocalPreferenceManager lpm = LocalPreferenceManager.getInstance(context);

                            lpm.putString(LocalPreferenceConstant.MULTIPOS_MESSAGE, input.trim());
                            if (MyApplication.getInstance().getMultiposServerService() != null) {
                                // The socket is looked up when OK is pressed, from the holder's
                                // position at that moment.
                                MyApplication.getInstance().getMultiposServerService().dispatch_message(data.get(holder.getAdapterPosition()), input.trim());
                                return true;
                            }
                        } catch (Exception e) {
                            // Any exception from analytics, preferences or dispatch is shown as a
                            // retry toast and falls through to return false.
                            Toast.makeText(context, R.string.error_retry, Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            };
            promptDialog.show();
        });
    }

    // convenience method for getting data at click position
    public Object getItem(int position) {
        // Returns the raw WebSocket, not its DeviceMultipos attachment.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed above.
        return position;
    }

}
