/*
 * Fills RaiseComplaintActivity.issueTypes from the complaint-issue API reply, one CodeRecord per
 * entry of the "action_data" array. The list is emptied before anything else, so after any
 * callback it holds only records from the latest successful response, or nothing. Every failure is
 * reported by an error dialog through AppUtils.showStatusDialog rather than by closing the
 * activity.
 */
package app.aeps.listeners;

import android.util.Log;

import app.res.Strings;
import app.model.transaction.CodeRecord;
import app.common.ResultCallback;
import app.common.ResponseParser;
import app.common.AppUtils;

import in.evletix.app.aeps.activity.RaiseComplaintActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for complaint issue API responses
 */
public class ComplaintIssueResponseHandler implements ResultCallback {
    
    public final RaiseComplaintActivity activity;
    
    public ComplaintIssueResponseHandler(RaiseComplaintActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(String response) {
        // Cleared even when the response turns out to be an error, so a failed reload leaves no
        // stale issue types.
        activity.issueTypes.clear();
        try {
            // A null or empty string both count as no data.
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e(RaiseComplaintActivity.TAG + "onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    String responseData = ResponseParser.getResponseData(response);
                    JSONObject resultObject = new JSONObject(responseData);
                    JSONArray jsonArray = resultObject.getJSONArray("action_data");
                    
                    // An empty array is reported as No Data Found and leaves issueTypes empty.
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // get throws JSONException for an absent key, which the per-entry
                                // catch handles, while opt returns null so complain_type_name and
                                // service_name fall back to an empty string; present values of any
                                // JSON type are turned into text by String.valueOf.
                                activity.issueTypes.add(new CodeRecord(
                                        String.valueOf(jsonObject1.get("complain_type_id") != null ? jsonObject1.get("complain_type_id") : ""),
                                        String.valueOf(jsonObject1.opt("complain_type_name") != null ? jsonObject1.opt("complain_type_name") : ""),
                                        String.valueOf(jsonObject1.get("issue_id") != null ? jsonObject1.get("issue_id") : ""),
                                        String.valueOf(jsonObject1.get("issue_name") != null ? jsonObject1.get("issue_name") : ""),
                                        String.valueOf(jsonObject1.get("service_id") != null ? jsonObject1.get("service_id") : ""),
                                        String.valueOf(jsonObject1.opt("service_name") != null ? jsonObject1.opt("service_name") : "")
                                ));
                            } catch (JSONException e) {
                                // A bad entry is skipped with a dialog and the loop continues, so
                                // several bad entries raise several dialogs while the good ones
                                // are still added.
                                e.printStackTrace();
                                AppUtils.showStatusDialog(activity.context, "",
                                        activity.getResources().getString(Strings.something_wrong), "error");
                            }
                        }
                    } else {
                        Log.e(RaiseComplaintActivity.TAG, "onSuccess: null Array");
                        AppUtils.showStatusDialog(activity.context,
                                "Error", "No Data Found", "error");
                    }
                } else {
                    String message = ResponseParser.getErrorMessage(response);
                    // When the server gives no message, nothing is shown and issueTypes stays
                    // empty.
                    if (message != null) {
                        Log.e(RaiseComplaintActivity.TAG, "onSuccess: " + message);
                        AppUtils.showStatusDialog(activity.context,
                                "Error Occurred", message, "error");
                    }
                }
            } else {
                Log.e(RaiseComplaintActivity.TAG, "onSuccess: null response");
                AppUtils.showStatusDialog(activity.context,
                        "Error Occurred", "Ohh... No Data Found.", "error");
            }
        } catch (Exception e) {
            // Catches a payload that is not a JSON object or lacks "action_data".
            e.printStackTrace();
            AppUtils.showStatusDialog(activity.context,
                    "Error Occurred", activity.getResources().getString(Strings.something_wrong), "error");
        }
    }
    
    @Override
    public void onError(String error) {
        Log.e(RaiseComplaintActivity.TAG, "onErrorResponse: " + error);
        // A null error is only logged.
        if (error != null) {
            AppUtils.showStatusDialog(activity.context, "Error", error, "error");
        }
    }
}
