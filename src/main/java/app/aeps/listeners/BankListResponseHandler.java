/*
 * Turns the bank-list API reply into the rows of a BankListActivity by writing straight into the
 * activity's public fields. Each parsed entry is appended to its banks list, a new BankListAdapter
 * over that list is set on its recyclerView, and the loading shimmer is swapped for the list. The
 * failure paths stop the shimmer and finish the activity with RESULT_CANCELED and an Intent whose
 * "message" extra carries the reason, so the caller gets the outcome through its activity result.
 */
package app.aeps.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.res.Strings;
import app.model.transaction.BankItem;
import app.common.ResultCallback;
import app.common.ResponseParser;

import aeps.ui.adapter.BankListAdapter;

import in.evletix.app.aeps.activity.BankListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for bank list API responses
 */
public class BankListResponseHandler implements ResultCallback {
    /**
     * Activity that owns every view and list this handler touches; both callbacks read and write
     * its fields directly.
     */
    public final BankListActivity activity;
    
    public BankListResponseHandler(BankListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(String response) {
        // A null response is ignored entirely, leaving the shimmer running and the activity open.
        if (response != null) {
            try {
                if (ResponseParser.isSuccess(response)) {
                    String responseData = ResponseParser.getResponseData(response);
                    JSONObject resultObject = new JSONObject(responseData);
                    // Expects the payload to be a JSON object holding an "action_data" array; a
                    // missing array or an unparsable payload falls to the outer catch.
                    JSONArray jsonArray = resultObject.getJSONArray("action_data");
                    
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String bankId = jsonObject1.getString("bank_id");
                            String bankName = jsonObject1.getString("bank_name");
                            String bankLogo = jsonObject1.getString("bank_logo");
                            // Entries are appended to whatever activity.banks already holds.
                            activity.banks.add(new BankItem(bankName, bankId, bankLogo));
                        } catch (JSONException e) {
                            if (activity.shimmerLayout.isShimmerStarted()) {
                                activity.shimmerLayout.stopShimmer();
                                activity.shimmerLayout.setVisibility(View.GONE);
                                activity.recyclerView.setVisibility(View.VISIBLE);
                            }
                            e.printStackTrace();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("message", activity.getResources().getString(Strings.something_wrong));
                            activity.setResult(Activity.RESULT_CANCELED, returnIntent);
                            activity.finish();
                        }
                    }
                    
                    // The adapter is recreated on each success and stored back on the activity,
                    // where BankSearchListener reads it when filtering.
                    activity.bankAdapter = new BankListAdapter(activity.context, activity.banks);
                    activity.recyclerView.setAdapter(activity.bankAdapter);
                    activity.bankAdapter.notifyDataSetChanged();
                    
                    // The shimmer is hidden only while it is still running, so an already stopped
                    // shimmer is left alone.
                    if (activity.shimmerLayout.isShimmerStarted()) {
                        activity.shimmerLayout.stopShimmer();
                        activity.shimmerLayout.setVisibility(View.GONE);
                        activity.recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    String message = ResponseParser.getErrorMessage(response);
                    if (activity.shimmerLayout.isShimmerStarted()) {
                        activity.shimmerLayout.stopShimmer();
                        activity.shimmerLayout.setVisibility(View.GONE);
                        activity.recyclerView.setVisibility(View.VISIBLE);
                    }
                    // With no error message the shimmer is stopped but the activity stays open,
                    // showing whatever list it already had.
                    if (message != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("message", message);
                        activity.setResult(Activity.RESULT_CANCELED, returnIntent);
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (activity.shimmerLayout.isShimmerStarted()) {
                    activity.shimmerLayout.stopShimmer();
                    activity.shimmerLayout.setVisibility(View.GONE);
                    activity.recyclerView.setVisibility(View.VISIBLE);
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("message", activity.getResources().getString(Strings.something_wrong));
                activity.setResult(Activity.RESULT_CANCELED, returnIntent);
                activity.finish();
            }
        }
    }
    
    @Override
    public void onError(String error) {
        // A null error leaves the activity open; the shimmer below is stopped in both cases, after
        // finish() has been requested.
        if (error != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("message", error);
            activity.setResult(Activity.RESULT_CANCELED, returnIntent);
            activity.finish();
        }
        if (activity.shimmerLayout.isShimmerStarted()) {
            activity.shimmerLayout.stopShimmer();
            activity.shimmerLayout.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
