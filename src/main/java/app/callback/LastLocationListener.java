package app.callback;

import android.location.Location;

import c.f.a.c.e.s.e_2;
import c.f.a.c.p.g_2;

import com.google.android.gms.maps.model.LatLng;

import in.evletix.activity.ChooseLocationScreen;

public class LastLocationListener implements g_2 {
  private final ChooseLocationScreen screen;

  public LastLocationListener(ChooseLocationScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(Object location) {
    Location lastLocation = (Location) location;
    if (lastLocation != null) {
      screen.selectedLatLng =
          new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
      screen.googleMap.a(e_2.R0(new LatLng(screen.selectedLatLng.b_4,
          screen.selectedLatLng.c), 18.0f));
      ChooseLocationScreen.updateAddress(screen, screen.selectedLatLng);
    }
  }
}
