/*
 * Takes the device's last known location and stores it as the screen's selectedLatLng. It then
 * animates the map to that point at zoom 18 and refreshes the shown address. A null location
 * leaves the map, the selection and the address unchanged.
 */
package app.callback;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import in.evletix.activity.ChooseLocationScreen;

public class LastLocationListener implements OnSuccessListener<Location> {
  private final ChooseLocationScreen screen;

  public LastLocationListener(ChooseLocationScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(Location location) {
    Location lastLocation = location;
    if (lastLocation != null) {
      screen.selectedLatLng =
          new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
      screen.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(screen.selectedLatLng.latitude,
          screen.selectedLatLng.longitude), 18.0f));
      ChooseLocationScreen.updateAddress(screen, screen.selectedLatLng);
    }
  }
}
