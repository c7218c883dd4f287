/*
 * Finds nearby devices with the Nearby Connections API, places each one on the search screen, and
 * sends the files queued in MediaRepository to the device the user taps. onStart makes everything
 * depend on runtime permissions and a location settings check. onCreate starts discovery and sets
 * up the shared SendReceiveCallback, and endpointCallback feeds found devices into addDeviceView,
 * where a tap leads to sendConnectionRequest. connectionCallback then accepts the link, swaps in
 * the progress fragment and queues a name payload and a file payload for each file, while the
 * transfer listener writes progress into fileList and refreshes the list. onDestroy ends every
 * endpoint and the discovery run.
 */
package com.prilanix.sharetez.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.Strategy;

import com.prilanix.sharetez.AppPreferences;
import com.prilanix.sharetez.R;
import com.prilanix.sharetez.SendReceiveCallback;
import com.prilanix.sharetez.media.AvatarProvider;
import com.prilanix.sharetez.media.MediaFile;
import com.prilanix.sharetez.media.MediaRepository;
import com.prilanix.sharetez.model.FileRecord;
import com.prilanix.sharetez.model.KeyValuePair;
import com.prilanix.sharetez.fragments.ConnectProgressFragment;
import com.prilanix.sharetez.fragments.ConnectSearchFragment;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.appbar.MaterialToolbar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ConnectActivity extends AppCompatActivity {
    /**
     * Both fragments are created once with the activity and reused. addDeviceView writes into
     * radarFragment's views, so that fragment's layout must already exist when a device is found.
     */
    ConnectSearchFragment radarFragment = new ConnectSearchFragment();
    ConnectProgressFragment connectedFragment = new ConnectProgressFragment();
    /**
     * One instance serves as the payload callback for every accepted connection and as the sender
     * for outgoing payloads. It is built in onCreate, before discovery can produce a connection.
     */
    SendReceiveCallback transferManager;
    /**
     * Holds every device added to the radar, in order; a copy is handed to the fragment's adapter
     * after each add.
     */
    ArrayList<KeyValuePair> devices = new ArrayList<>();
    /**
     * Holds one record per file sent on the current connection; the transfer listener updates
     * these records in place.
     */
    List<FileRecord> fileList = new ArrayList<>();
    /**
     * Endpoint ids already shown, so a device reported more than once gets only one view.
     */
    Set<String> endpointIds = new HashSet<>();

    /**
     * All six must be granted for hasPermissions to pass; otherwise onStart asks for the whole set
     * again.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Request code 1 ties the answer to onRequestPermissionsResult, which ignores any other code.
     */
    void requestPermissions() {
        androidx.core.app.ActivityCompat.requestPermissions(
                this,
                PERMISSIONS,
                1);
    }

    /**
     * Stops at the first permission that is not granted; with no permissions given it returns
     * true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the location settings client whether a high-accuracy request, every 10 s with a fastest
     * interval of 1 s, can be met, and setAlwaysShow makes the settings dialog appear whenever a
     * resolution is needed. The result only matters on failure: a resolvable failure opens the
     * system dialog, whose answer comes back to onActivityResult under code 123.
     */
    private void requestLocationSettings(Context context) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> settingsTask =
                com.google.android.gms.location.LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());
        settingsTask.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.location.LocationSettingsResponse>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed check as ApiException, which is how the status
                    // code is read here.
                    task.getResult(com.google.android.gms.common.api.ApiException.class);
                } catch (com.google.android.gms.common.api.ApiException exception) {
                    // Only RESOLUTION_REQUIRED is handled. Every other failure status is ignored and
                    // nothing is shown.
                    switch (exception.getStatusCode()) {
                        case com.google.android.gms.location.LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                resolvable.startResolutionForResult(ConnectActivity.this,123);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Discovery uses the package name as the service id, so only devices advertising under that
     * same id are found. P2P_CLUSTER lets each device link with several others, and found
     * endpoints arrive in endpointCallback.
     */
    private void startDiscovery(){
        DiscoveryOptions.Builder builder = new DiscoveryOptions.Builder();
        builder.setStrategy(Strategy.P2P_CLUSTER);
        DiscoveryOptions discoveryOptions = builder.build();

        com.google.android.gms.tasks.Task<Void> task =  com.google.android.gms.nearby.Nearby.getConnectionsClient(ConnectActivity.this)
                .startDiscovery(this.getApplication().getPackageName(), endpointCallback, discoveryOptions);
        // Success changes nothing on screen; a failure is told in a toast.
        task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });
        task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // We were unable to start discovering
                        Toast.makeText(ConnectActivity.this, "Unable to search for nearby devices", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private final com.google.android.gms.nearby.connection.ConnectionLifecycleCallback connectionCallback =
            new com.google.android.gms.nearby.connection.ConnectionLifecycleCallback() {
                @Override
                public void onConnectionInitiated(String endpointId, com.google.android.gms.nearby.connection.ConnectionInfo info) {
                    // Every connection is accepted without a prompt, and transferManager receives
                    // all payloads on it.
                    com.google.android.gms.nearby.Nearby.getConnectionsClient(ConnectActivity.this).acceptConnection(endpointId, transferManager);
                }

                @Override
                public void onConnectionResult(String endpointId, ConnectionResolution result) {
                    // Hidden first, whatever the status, because sendConnectionRequest showed the
                    // dialog before requesting.
                    hideProgressDialog();
                    // Any status other than these two only hides the dialog.
                    switch (result.getStatus().getStatusCode()) {
                        // connection accepted
                        case ConnectionsStatusCodes.STATUS_OK:
                            // start transferring files here
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            // Replaces the radar with the progress list before the first payload
                            // goes out.
                            fragmentTransaction.replace(R.id.connect_container, connectedFragment);
                            fragmentTransaction.commit();
                            // Sends the whole current selection. For each file a text payload goes
                            // out before the file payload, and the text begins with the file
                            // payload's id, which pairs the two.
                            for (MediaFile file : MediaRepository.getInstance().getItemsLiveData().getValue()) {
                                Payload payload;
                                try {
                                     // Mode r opens a read-only descriptor, and Payload.fromFile
                                     // streams the file from it.
                                     payload = Payload.fromFile(getContentResolver().openFileDescriptor(Uri.fromFile(file), "r"));
                                } catch (FileNotFoundException e) {
                                    Log.e("MyApp", "File not found", e);
                                    // A missing file is skipped, and the rest are still sent.
                                    continue;
                                }

                                // Stores the payload id, which the transfer listener later matches
                                // against its callbacks; the third argument starts at 0.
                                fileList.add(new FileRecord(payload.getId(),file, 0, file.getFolder()));
                                // The message format is id:name:folder, with Others when the file
                                // has no folder. For payload 42 holding photo.jpg in folder
                                // Images, the text is 42:photo.jpg:Images.
                                String msg = payload.getId()+":"+Uri.fromFile(file).getLastPathSegment() +":"+ ((file.getFolder()!=null) ? file.getFolder(): "Others");
                                Payload namePayload = Payload.fromBytes(msg.getBytes(StandardCharsets.UTF_8));
                                transferManager.sendPayload(endpointId, namePayload);
                                transferManager.sendPayload(endpointId, payload);
                            }
                            // Called once, after every file is queued, rather than once per file.
                            connectedFragment.updateList(fileList);
                            break;
                        // request cancelled
                        case ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED:
                            hideProgressDialog();
                            Toast.makeText(ConnectActivity.this, "Transfer request is cancelled", Toast.LENGTH_SHORT).show();

                            break;
                    }

                }

                @Override
                public void onDisconnected(String s) {

                }
            };

    /**
     * Converts dp to pixels from the screen density, where 160 dpi is one pixel per dp; at 320
     * dpi, 48 dp becomes 48 × 2 = 96 px.
     */
    float dpToPx(int dp) {
        float dpi = getResources().getDisplayMetrics().densityDpi;
        return dp * (dpi / 160f);
    }

     /**
      * The local name sent is the profile name and the avatar index joined by ':', which is the
      * format addDeviceView splits on the other device. The dialog shown here is hidden in
      * onConnectionResult, or in the failure listener when the request itself fails.
      */
     public void sendConnectionRequest(KeyValuePair keyValuePair){
         final String endpointId = keyValuePair.getValue();
         showProgressDialog();
         com.google.android.gms.tasks.Task<Void> task =  com.google.android.gms.nearby.Nearby.getConnectionsClient(ConnectActivity.this)
                 .requestConnection(AppPreferences.getInstance(this).getProfileName()+":"+ AppPreferences.getInstance(this).getProfileImage()
                         , endpointId, connectionCallback);
         task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                     @Override
                     public void onSuccess(Void aVoid) {

                     }
                 });
         task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                     @Override
                     public void onFailure(Exception e) {
                         // No connection result will come to hide the dialog.
                         hideProgressDialog();
                     }
                 });
    }

     /**
      * Builds a device tile, a round avatar above the name, and drops it at a random spot in one
      * of the radar fragment's four span layouts. The tile is made clickable to request a
      * connection, and the pair is added to devices, with the key holding the full advertised name
      * and the value the endpoint id. For the name My:Phone:2 the split yields My:Phone and 2,
      * because only the last ':' counts.
      */
     public void addDeviceView(String id, String name) {
         final  KeyValuePair keyValuePair = new KeyValuePair();
         keyValuePair.setValue(id);
         keyValuePair.setKey(name);

         // The name is split at its last ':' only. nameArray[0] is shown as the name and
         // nameArray[1] is read as the avatar index. Without a ':', or with a second part that is
         // not a number, avatar 0 is used.
         String [] nameArray = name.split(":(?=[^:]*$)");

         LinearLayout deviceLayout = new LinearLayout(this);
         deviceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         deviceLayout.setOrientation(LinearLayout.VERTICAL);
         deviceLayout.setGravity(Gravity.CENTER);

         TextView deviceView = new TextView(this);
         deviceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT));
         deviceView.setText(nameArray[0]);

         RoundedImageView roundedImageView = new RoundedImageView(this);
         roundedImageView.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(48),
                 (int)dpToPx(48)));
         roundedImageView.setCornerRadius(dpToPx(100), dpToPx(100), dpToPx(100), dpToPx(100));
         roundedImageView.setBorderWidth(dpToPx(3));
         roundedImageView.setBorderColor(getResources().getColor(R.color.colorAccent));
         // Set right away as a placeholder while Glide loads the chosen avatar.
         roundedImageView.setImageResource(R.drawable.avatar_0);
         // Glide loads the image at a fixed 200 px and center-crops it into the 48 dp view.
         if (nameArray.length > 1 && nameArray[1].matches("\\d+")) {
             com.bumptech.glide.Glide.with(ConnectActivity.this).load(
                     AvatarProvider
                             .getAvatarResId(Integer.parseInt(nameArray[1])))
                     .override(200, 200).centerCrop().into(roundedImageView);
         } else {
             com.bumptech.glide.Glide.with(ConnectActivity.this).load(
                     AvatarProvider.getAvatarResId(0))
                     .override(200, 200).centerCrop().into(roundedImageView);
         }

         deviceLayout.addView(roundedImageView);
         deviceLayout.addView(deviceView);
         // The tile needs an id before a ConstraintSet can refer to it.
         deviceLayout.setId(View.generateViewId());
         Random random = new Random();
         // Picks a span by weight: 0 and 1 go to the first layout, 2 and 3 to the second, 4 to the
         // third and 5 to the fourth. The first two spans therefore each get twice the share of
         // the last two.
         int  rand = random.nextInt(6);
         if(0 <= rand && rand <= 1) {
             // The parent also needs an id for the constraints below; one is generated only when
             // the layout has none.
             if (radarFragment.spanLayout1.getId() == View.NO_ID)
                 radarFragment.spanLayout1.setId(View.generateViewId());
             radarFragment.spanLayout1.addView(deviceLayout);
             // Cloning copies the layout's current constraints, so applying the set keeps earlier
             // tiles in place while the new one is pinned to all four edges.
             ConstraintSet constraintSet  = new ConstraintSet();
             constraintSet.clone(radarFragment.spanLayout1);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.TOP, radarFragment.spanLayout1.getId(), ConstraintSet.TOP);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.START, radarFragment.spanLayout1.getId(), ConstraintSet.START);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.BOTTOM, radarFragment.spanLayout1.getId(), ConstraintSet.BOTTOM);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.END, radarFragment.spanLayout1.getId(), ConstraintSet.END);
             Random r = new Random();
             // Each bias lies in [0,1): 0 puts the tile at the start or top edge and values near 1
             // at the end or bottom, which gives a random position inside the span.
             float translationX = r.nextFloat();
             float translationY = r.nextFloat();
             constraintSet.setHorizontalBias(deviceLayout.getId(), translationX);
             constraintSet.setVerticalBias(deviceLayout.getId(), translationY);

             constraintSet.applyTo(radarFragment.spanLayout1);

         }
         else if(2 <= rand && rand <= 3) {
             // Places the tile the same way as the first branch, on the second span layout.
             if (radarFragment.spanLayout2.getId() == View.NO_ID)
                 radarFragment.spanLayout2.setId(View.generateViewId());
             radarFragment.spanLayout2.addView(deviceLayout);
             ConstraintSet constraintSet  = new ConstraintSet();
             constraintSet.clone(radarFragment.spanLayout2);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.TOP, radarFragment.spanLayout2.getId(), ConstraintSet.TOP);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.START, radarFragment.spanLayout2.getId(), ConstraintSet.START);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.BOTTOM, radarFragment.spanLayout2.getId(), ConstraintSet.BOTTOM);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.END, radarFragment.spanLayout2.getId(), ConstraintSet.END);
             Random r = new Random();
             float translationX = r.nextFloat();
             float translationY = r.nextFloat();
             constraintSet.setHorizontalBias(deviceLayout.getId(), translationX);
             constraintSet.setVerticalBias(deviceLayout.getId(), translationY);

             constraintSet.applyTo(radarFragment.spanLayout2);
         }
         else if(4 <= rand && rand <= 4) {
             // The condition is true only for 4. The tile is placed the same way on the third span
             // layout.
             if (radarFragment.spanLayout3.getId() == View.NO_ID)
                 radarFragment.spanLayout3.setId(View.generateViewId());
             radarFragment.spanLayout3.addView(deviceLayout);
             ConstraintSet constraintSet  = new ConstraintSet();
             constraintSet.clone(radarFragment.spanLayout3);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.TOP, radarFragment.spanLayout3.getId(), ConstraintSet.TOP);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.START, radarFragment.spanLayout3.getId(), ConstraintSet.START);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.BOTTOM, radarFragment.spanLayout3.getId(), ConstraintSet.BOTTOM);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.END, radarFragment.spanLayout3.getId(), ConstraintSet.END);
             Random r = new Random();
             float translationX = r.nextFloat();
             float translationY = r.nextFloat();
             constraintSet.setHorizontalBias(deviceLayout.getId(), translationX);
             constraintSet.setVerticalBias(deviceLayout.getId(), translationY);

             constraintSet.applyTo(radarFragment.spanLayout3);

         }
         else {
             // Reached only for 5. The tile is placed the same way on the fourth span layout.
             if (radarFragment.spanLayout4.getId() == View.NO_ID)
                 radarFragment.spanLayout4.setId(View.generateViewId());
             radarFragment.spanLayout4.addView(deviceLayout);
             ConstraintSet constraintSet  = new ConstraintSet();
             constraintSet.clone(radarFragment.spanLayout4);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.TOP, radarFragment.spanLayout4.getId(), ConstraintSet.TOP);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.START, radarFragment.spanLayout4.getId(), ConstraintSet.START);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.BOTTOM, radarFragment.spanLayout4.getId(), ConstraintSet.BOTTOM);
             constraintSet.connect(deviceLayout.getId(), ConstraintSet.END, radarFragment.spanLayout4.getId(), ConstraintSet.END);
             Random r = new Random();
             float translationX = r.nextFloat();
             float translationY = r.nextFloat();
             constraintSet.setHorizontalBias(deviceLayout.getId(), translationX);
             constraintSet.setVerticalBias(deviceLayout.getId(), translationY);

             constraintSet.applyTo(radarFragment.spanLayout4);
         }

         // The click connects to the endpoint in the keyValuePair captured here, whichever span
         // the tile landed in.
         deviceLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 sendConnectionRequest(keyValuePair);
                 Log.d("ConnectActivity", "onClick: "+ name);
             }
         });

         devices.add(keyValuePair);
         // A fresh copy is submitted because submitList skips the update when given the same list
         // instance.
         radarFragment.adapter.submitList(new ArrayList<>(devices));
    }
    private ProgressDialog progressDialog;
    /**
     * The dialog is created once and reused. It cannot be canceled, so it stays up until
     * hideProgressDialog runs.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Connecting...");
        }
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never made or is already hidden.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            // Code 123 is the one used by requestLocationSettings. If GPS is still off after the
            // dialog, recreate runs onStart again, which repeats the settings check.
            case 123:
                LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if(!gps_enabled) {
                    recreate();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        // Created before discovery starts and before the listener is set; connectionCallback
        // passes it to acceptConnection and sends through it.
        transferManager = new SendReceiveCallback(this);

        MaterialToolbar toolbar = findViewById(R.id.materialToolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.connect_container, radarFragment);
        fragmentTransaction.commit();
        // Discovery starts on every onCreate, including after recreate, and onDestroy stops it.
        startDiscovery();
        transferManager.setListener(new SendReceiveCallback.TransferListener() {
            @Override
            public void onProgress(int progress, Long payloadId) {
                // Finds the first record whose getLength equals the payload id and stores the
                // progress in it through setType. A payload id with no matching record changes
                // nothing, but the list is still refreshed.
                for (int i = 0; i < fileList.size(); i++) {
                    if (fileList.get(i).getLength().equals(payloadId)) {
                        fileList.get(i).setType(progress);
                        break;
                    }
                }
                connectedFragment.updateList(fileList);
            }

            @Override
            public void onFileReceived(Long payloadId, File file) {
                // A received file sets its record to 100 through the same lookup.
                for (int i = 0; i < fileList.size(); i++) {
                    if (fileList.get(i).getLength().equals(payloadId)) {
                        fileList.get(i).setType(100);
                        break;
                    }
                }
                connectedFragment.updateList(fileList);


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects every endpoint and ends discovery; onDestroy also runs before each recreate,
        // so both start fresh in the next onCreate.
        com.google.android.gms.nearby.Nearby.getConnectionsClient(ConnectActivity.this).stopAllEndpoints();
        com.google.android.gms.nearby.Nearby.getConnectionsClient(ConnectActivity.this).stopDiscovery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like the back key, and any other item is left unhandled.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the request with code 1 from requestPermissions are handled.
        if (requestCode != 1) {
            return;
        }
        // A single denial closes the screen. When every permission is granted, or the result array
        // is empty, the activity is recreated, so onStart passes the permission check and moves on
        // to the location settings.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Location permission is required to setup fast hotspots", Toast.LENGTH_LONG)
                        .show();
                finish();
                return;
            }
        }
        this.recreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Prompt the user once explicit permissions for those permission groups have been granted.
        if (hasPermissions(this, PERMISSIONS)) {
            // Runs on every start, so returning to this screen repeats the settings check.
            requestLocationSettings(this);
        } else {
            requestPermissions();
        }
    }

    EndpointDiscoveryCallback endpointCallback = new EndpointDiscoveryCallback() {
        @Override
        public void onEndpointFound(String endpointId, com.google.android.gms.nearby.connection.DiscoveredEndpointInfo info) {
            // Only a new id gets a view, but the searching indicator is hidden on every report.
            if(!endpointIds.contains(endpointId)) {
                endpointIds.add(endpointId);
                addDeviceView(endpointId, info.getEndpointName());
            }
            radarFragment.searchingLayout.setVisibility(View.GONE);

        }

        @Override
        public void onEndpointLost(String endpointId) {
        }
    };
}
