/*
 * Lets the user choose a point on a map and returns it with an address. onCreate wires the confirm
 * button and loads the map, and onMapReady then installs the camera listeners and checks the
 * location settings, whose outcome goes to LocationSettingsResultListener. When the settings
 * dialog returns RESULT_OK, onActivityResult calls requestCurrentLocation, and
 * LastLocationListener moves the camera. Each time the camera comes to rest, selectedLatLng is set
 * and updateAddress geocodes the point on a background thread. Only the newest lookup updates the
 * text, and returnLocation packs the current point and text into a Place2.
 */
package in.evletix.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import app.callback.HideOnAnimationEndListener;
import app.callback.LastLocationListener;
import app.callback.LocationSettingsResultListener;
import app.data.model.Place2;

import in.evletix.R;

import java.util.List;
import java.util.Locale;

/**
 * Picks the business store location on a map: the pin stays in the centre, the map starts at the
 * device's last known location, and the centre's address is shown. Confirm returns a Place2 under
 * "Location" with RESULT_OK.
 */
public class ChooseLocationScreen extends AppCompatActivity implements OnMapReadyCallback {

    public String logTag = "ChooseLocationScreen";
    /**
     * onActivityResult reacts only to this code, so it must match the code used when the settings
     * dialog is started.
     */
    public int checkSettingsRequestCode = 214;
    public GoogleMap googleMap;
    /**
     * Null until the camera first comes to rest, and returnLocation refuses to finish while it is
     * null.
     */
    public LatLng selectedLatLng;
    /**
     * Null while a lookup is pending and when the lookup found nothing.
     */
    public Address selectedAddress;
    public TextView addressText;
    public ViewGroup hintContainer;
    public Button confirmButton;
    /**
     * Number of the latest address lookup, read and written on the UI thread only. For example,
     * two quick stops give lookups 1 and 2, and if lookup 1 answers last it is dropped because 1
     * != 2.
     */
    private int addressRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location_screen);
        addressText = findViewById(R.id.txt_location_address);
        hintContainer = findViewById(R.id.ll_location_hint);
        confirmButton = findViewById(R.id.btn_confirm_location);
        confirmButton.setOnClickListener(v -> returnLocation());
        // The cast requires the layout's fragment to be a SupportMapFragment, and getMapAsync
        // later calls onMapReady with the loaded map.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_choose_location);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The pin is the centre of the map: each time the map comes to rest, its centre is the
        // chosen point.
        googleMap.setOnCameraIdleListener(() -> {
            selectedLatLng = googleMap.getCameraPosition().target;
            updateAddress(this, selectedLatLng);
        });
        // The hint fades out as soon as the user starts moving the map.
        googleMap.setOnCameraMoveStartedListener(reason -> {
            // Only user gestures fade the hint, so camera moves made by code, such as the jump to
            // the last location, leave it showing.
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && hintContainer.getVisibility() == View.VISIBLE) {
                Animation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(300);
                fadeOut.setAnimationListener(new HideOnAnimationEndListener(this, hintContainer));
                hintContainer.startAnimation(fadeOut);
            }
        });
        // Location must be switched on before the last location can be read.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .build();
        // The outcome of the check goes to LocationSettingsResultListener.
        LocationServices.getSettingsClient(this).checkLocationSettings(request)
                .addOnCompleteListener(new LocationSettingsResultListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a refused dialog, does nothing, and the map stays at its
        // start position.
        if (requestCode == checkSettingsRequestCode && resultCode == RESULT_OK) {
            requestCurrentLocation(this);
        }
    }

    /**
     * Moves the map to the device's last known location; LastLocationListener does the move.
     */
    public static void requestCurrentLocation(ChooseLocationScreen screen) {
        try {
            // This throws SecurityException when location permission is missing. The error is then
            // only logged and the map is not moved.
            LocationServices.getFusedLocationProviderClient(screen).getLastLocation()
                    .addOnSuccessListener(new LastLocationListener(screen));
        } catch (SecurityException e) {
            Log.e(screen.logTag, "requestCurrentLocation: " + e.getMessage());
        }
    }

    /**
     * Looks up the address of the point and shows it; without a result the coordinates are shown.
     */
    public static void updateAddress(ChooseLocationScreen screen, LatLng latLng) {
        // The old address is cleared and the coordinates are shown at once, so returnLocation
        // never pairs a new point with the previous point's address.
        screen.selectedAddress = null;
        screen.addressText.setText(latLng.latitude + ", " + latLng.longitude);
        final int request = ++screen.addressRequest;
        // Geocoder lookups block, so they run off the main thread, and the result is handed back
        // through runOnUiThread.
        new Thread(() -> {
            Address address = null;
            try {
                // Asks for at most one address. An exception or an empty list leaves the address
                // null.
                List<Address> addresses = new Geocoder(screen, Locale.getDefault()).getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (Exception e) {
                Log.e(screen.logTag, "updateAddress: " + e.getMessage());
            }
            final Address found = address;
            screen.runOnUiThread(() -> {
                // A newer lookup has started, or the screen is closing, so this result is dropped.
                if (request != screen.addressRequest || screen.isFinishing()) {
                    return;
                }
                screen.selectedAddress = found;
                // Falls back to the coordinates when there is no address or its first line is
                // null.
                screen.addressText.setText(screen.selectedAddress != null && screen.selectedAddress.getAddressLine(0) != null
                        ? screen.selectedAddress.getAddressLine(0)
                        : latLng.latitude + ", " + latLng.longitude);
            });
        }).start();
    }

    public void returnLocation() {
        // No point is chosen before the camera's first stop, so the hint text replaces the address
        // and the screen stays open.
        if (selectedLatLng == null) {
            addressText.setText("Move the map to place the pin on your store");
            return;
        }
        Place2 place = new Place2();
        // The name is null when no address was found.
        place.name = selectedAddress != null ? selectedAddress.getFeatureName() : null;
        // This is the shown text: the address line, or "lat, lng" while a lookup is pending or
        // none was found.
        place.address = addressText.getText().toString();
        place.latitude = selectedLatLng.latitude;
        place.longitude = selectedLatLng.longitude;
        Intent intent = new Intent();
        intent.putExtra("Location", place);
        setResult(RESULT_OK, intent);
        finish();
    }
}
