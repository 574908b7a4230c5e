/*
 * Reacts to the location-settings check on the choose-location screen. If the settings are
 * satisfied, the current location is requested after an 800 ms delay. Status 6 launches the
 * resolution dialog for a result under the screen's checkSettingsRequestCode. Status 8502 cannot
 * be resolved in place, so it opens the system location settings page instead. Any other status
 * code is ignored.
 */
package app.callback;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import in.evletix.activity.ChooseLocationScreen;

public class LocationSettingsResultListener implements OnCompleteListener<LocationSettingsResponse> {
  private final ChooseLocationScreen screen;

  public LocationSettingsResultListener(ChooseLocationScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onComplete(Task<LocationSettingsResponse> task) {
    try {
      Log.e(screen.logTag, "onComplete: Success");
      // getResult throws ApiException when the check failed, so the delayed request below is only
      // scheduled on success.
      LocationSettingsResponse response = task.getResult(ApiException.class);

      // new Handler() binds to the calling thread's Looper. Task listeners run on the main thread
      // by default, so the request is posted there.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          ChooseLocationScreen.requestCurrentLocation(screen);
        }
      }, 800);
    } catch (ApiException exception) {
      switch (exception.getStatusCode()) {
        case 6: // resolution required
          Log.e(screen.logTag, "onComplete: RESOLUTION_REQUIRED");
          try {
            ResolvableApiException resolvable = (ResolvableApiException) exception;
            PendingIntent resolution = resolvable.getResolution();
            if (resolution != null) {
              // The user's choice returns to the screen's onActivityResult under this request
              // code.
              screen.startIntentSenderForResult(resolution.getIntentSender(),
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
