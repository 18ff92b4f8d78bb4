package com.evvador.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.MultiPOSPocketAdapter;
import com.evvador.multipos.MultiPosServerService;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.MyApplication;
import com.google.zxing.BarcodeFormat;

import org.java_websocket.WebSocket;

import java.util.ArrayList;

/**
 * Multi-POS server screen: the address the clients connect to (also as a QR code for their
 * camera) and the devices connected now. The list follows the server service's broadcasts.
 */
public class MultiPosActivity extends MyAppCompatActivity {

    private final ArrayList<WebSocket> devices = new ArrayList<>();
    private MultiPOSPocketAdapter adapter;
    private TextView serverAddress, noDevice;
    private ImageView serverQrCode;

    private final BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multipos);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.multipos);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        serverAddress = findViewById(R.id.server_address);
        serverQrCode = findViewById(R.id.server_qr_code);
        noDevice = findViewById(R.id.no_device);

        RecyclerView list = findViewById(R.id.devices_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter = new MultiPOSPocketAdapter(this, devices));
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(MultiPosServerService.MY_SERVER_SERVICE_INTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(serverReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(serverReceiver, filter);
        refresh();
    }

    @Override
    public void onPause() {
        unregisterReceiver(serverReceiver);
        super.onPause();
    }

    private void refresh() {
        devices.clear();
        MultiPosServerService server = MyApplication.getInstance().getMultiposServerService();
        String address = "";
        if (server != null) {
            devices.addAll(server.getConns());
            address = server.getIp();
        }
        serverAddress.setText(address.isEmpty() ? getString(R.string.error_internet_ok) : address);
        serverQrCode.setVisibility(address.isEmpty() ? View.GONE : View.VISIBLE);
        if (!address.isEmpty())
            serverQrCode.setImageBitmap(BarCodeGenerator.generate(address, BarcodeFormat.QR_CODE, 30, 300));
        noDevice.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
