/*
 * Handles the server reply that fills the choose-bank list. onSuccess ends the shimmer placeholder
 * and shows the list. On a success status it parses the banks into screen.bankList and binds a new
 * ChooseBankAdapter to the RecyclerView; otherwise it shows the parsed error message in a dialog.
 * onError shows the raw error text and also ends the shimmer. Results are written straight into
 * the screen's fields and views.
 */
package app.callback;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.adapter.ChooseBankAdapter;
import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.activity.ChooseBankScreen;

public class BankListResponseListener implements ResponseCallback {
  private final ChooseBankScreen screen;

  public BankListResponseListener(ChooseBankScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(String response) {
    // A null response does nothing at all, so the shimmer keeps running and the list stays hidden.
    if (response != null) {
      try {
        Log.e("onSuccessResponse: ", response);

        // Stopping only while the shimmer is running means the swap to the list happens once, even
        // if this runs again.
        if (screen.shimmerLayout.isShimmerStarted()) {
          screen.shimmerLayout.stopShimmer();
          screen.shimmerLayout.setVisibility(View.GONE);
          screen.recyclerView.setVisibility(View.VISIBLE);
        }

        if (ResponseParser.isSuccess(response)) {
          // Each success replaces both the list and the adapter instead of updating the old
          // adapter.
          screen.bankList = ResponseParser.parseBankList(response);
          screen.adapter = new ChooseBankAdapter(screen.context, screen.bankList);
          screen.recyclerView.setAdapter(screen.adapter);
          screen.adapter.notifyDataSetChanged();
        } else {
          String statusMessage = ResponseParser.parseErrorMessage(response);

          if (statusMessage != null) {
            AppUtils.showStatusDialog(screen.context, "Error", statusMessage,0);
          }

          if (screen.shimmerLayout.isShimmerStarted()) {
            screen.shimmerLayout.stopShimmer();
            screen.shimmerLayout.setVisibility(View.GONE);
            screen.recyclerView.setVisibility(View.VISIBLE);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onError(String error) {
    ViewUtils.logErrorConcat("onErrorResponse: ", error, "BankListActivity");

    if (error != null) {
      AppUtils.showStatusDialog(screen.context, "Error", error,0);
    }

    if (screen.shimmerLayout.isShimmerStarted()) {
      screen.shimmerLayout.stopShimmer();
      screen.shimmerLayout.setVisibility(View.GONE);
      screen.recyclerView.setVisibility(View.VISIBLE);
    }
  }
}
