/*
 * Advertises this device over Nearby Connections, accepts every incoming connection with one
 * SendReceiveCallback as the payload handler, and shows incoming files in a list. Progress and
 * finished files arrive through the callback's listener; both look up their record with
 * findRecord, which creates one for an unseen payload id, and then updateList redraws the whole
 * list. Tapping a row opens its file through FileProvider with a chooser. onDestroy stops
 * advertising and drops every endpoint.
 */
package com.prilanix.sharetez.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.material.appbar.MaterialToolbar;
import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.SendReceiveCallback;
import com.prilanix.sharetez.adapter.ReceiveProgressAdapter;
import com.prilanix.sharetez.model.FileRecord;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The other phone's half of ConnectActivity: advertises under the profile, accepts each connection
 * and lists the files as they arrive.
 */
public class ReceiveActivity extends AppCompatActivity {
    SendReceiveCallback transferManager;
    ReceiveProgressAdapter adapter;
    /**
     * As in ConnectActivity, a record holds the payload id as its length and the progress as its
     * type.
     */
    List<FileRecord> fileList = new ArrayList<>();

    private final ConnectionLifecycleCallback connectionCallback = new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(String endpointId, ConnectionInfo info) {
            // Accepts with no prompt. transferManager is assigned in onCreate before advertising
            // starts, so it is set by the time a connection can arrive.
            Nearby.getConnectionsClient(ReceiveActivity.this).acceptConnection(endpointId, transferManager);
        }

        // A failed or ended connection changes nothing on screen; records already listed stay.
        @Override
        public void onConnectionResult(String endpointId, ConnectionResolution result) {
        }

        @Override
        public void onDisconnected(String endpointId) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);

        MaterialToolbar toolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new ReceiveProgressAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The tapped record's file is only set once onFileReceived has run for its payload id.
        adapter.setListener(item -> openFile(item.getFile()));

        transferManager = new SendReceiveCallback(this);
        transferManager.setListener(new SendReceiveCallback.TransferListener() {
            @Override
            public void onProgress(int percent, Long id) {
                // Progress lives in the record's type field, so a new record reads 0 until its
                // first update.
                findRecord(id).setType(percent);
                updateList();
            }

            @Override
            public void onFileReceived(Long id, File file) {
                FileRecord record = findRecord(id);
                record.setFile(file);
                // 100 marks the record finished, in the same field that holds progress.
                record.setType(100);
                updateList();
            }
        });

        AppPreferences preferences = AppPreferences.getInstance(this);
        AdvertisingOptions options = new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_CLUSTER).build();
        // The endpoint name joins profile name and image value with a colon, and the service id is
        // the package name, so only a discoverer using the same service id sees this device.
        Nearby.getConnectionsClient(this).startAdvertising(preferences.getProfileName() + ":" + preferences.getProfileImage(),
                getPackageName(), connectionCallback, options);
    }

    /**
     * The first update of a payload id adds its record.
     */
    private FileRecord findRecord(Long id) {
        for (FileRecord record : fileList) {
            // equals compares the boxed Long ids by value, not by identity.
            if (record.getLength().equals(id)) return record;
        }
        // Starts with no file and progress 0; the later callbacks fill both in.
        FileRecord record = new FileRecord(id, null, 0);
        fileList.add(record);
        return record;
    }

    private void updateList() {
        // The same list object is submitted every time, so notifyDataSetChanged is what asks every
        // row to rebind.
        adapter.submitList(fileList);
        adapter.notifyDataSetChanged();
    }

    private void openFile(File file) {
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // roots; that and a missing viewer both end in the toast below.
            Uri uri = FileProvider.getUriForFile(this, "com.prilanix.sharetez.FileProvider", file);
            Intent target = new Intent(Intent.ACTION_VIEW);
            // Lets the chosen app read the content URI.
            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The type is guessed from the file extension; guessContentTypeFromName returns null
            // for an extension it does not know.
            target.setDataAndType(uri, URLConnection.guessContentTypeFromName(file.getPath()));
            startActivity(Intent.createChooser(target, "Open File"));
        } catch (Exception e) {
            Toast.makeText(this, "No App Found To Open", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Nearby.getConnectionsClient(this).stopAdvertising();
        Nearby.getConnectionsClient(this).stopAllEndpoints();
    }
}
