package app.callback;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import c.f.a.c.e.m.b_2;
import c.f.a.c.e.m.h_2;
import c.f.a.c.p.e_2;
import c.f.a.c.p.k;

import com.google.android.gms.common.api.Status;

import in.evletix.activity.ChooseLocationScreen;

public class LocationSettingsResultListener implements e_2<c.f.a.c.j.e_2> {
  private final ChooseLocationScreen screen;

  public LocationSettingsResultListener(ChooseLocationScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onComplete(k<c.f.a.c.j.e_2> task) {
    try {
      Log.e(screen.logTag, "onComplete: Success");
      c.f.a.c.j.e_2 response = task.k(b_2.class);

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          ChooseLocationScreen.requestCurrentLocation(screen);
        }
      }, 800);
    } catch (b_2 exception) {
      switch (exception.b.c_4) {
        case 6: // resolution required
          Log.e(screen.logTag, "onComplete: RESOLUTION_REQUIRED");
          try {
            h_2 resolvable = (h_2) exception;
            Status status = resolvable.b;
            if (status.e != null) {
              screen.startIntentSenderForResult(status.e.getIntentSender(),
                  screen.checkSettingsRequestCode, null, 0, 0, 0);
            }
          } catch (IntentSender.SendIntentException | ClassCastException e) {
            // Resolution could not be started; ignored.
          }
          break;
        case 8502: // settings change unavailable
          Log.e(screen.logTag, "onComplete: SETTINGS_CHANGE_UNAVAILABLE");
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          screen.startActivity(intent);
          break;
      }
    }
  }
}
