/*
 * Uploads the host fragment's recorded KYC video file to the video upload endpoint, showing a
 * progress bar and disabling the button while it runs. The result goes to KycStatusListener, bound
 * to the host. Without a file it shows an error dialog asking for a video.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;

import java.io.File;
import java.util.HashMap;

public class VideoUploadClickListener implements View.OnClickListener{
    public final KycDocumentFragment host;

    public VideoUploadClickListener(KycDocumentFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.documentFile != null) {
            // Blanking and disabling the button stops a second upload from the same button while
            // this one runs.
            host.progressBar.setVisibility(View.VISIBLE);
            host.uploadButton.setText("");
            host.uploadButton.setEnabled(false);
            String filePath = host.documentFile.getAbsolutePath();
            try {
                HashMap<String, String> headers = new HashMap<>();
                new SessionPreferences(host.context);
                headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

                File source = new File(filePath);
                long fileLength = source.length();

                Log.e("REGISTRATION", "uploadDocumentFile Length: " + fileLength);

                String mURL = ApiUrls.kycVideoUploadUrl;
                Log.e("REGISTRATION", "mURL: " + mURL);

                // The file is sent under the form field name fileItem, with its byte length and
                // the bearer token header.
                new ApiClient().upload(mURL, source, fileLength,
                        "fileItem", headers, new KycStatusListener(host));
            } catch (Exception e) {
                // Only the stack trace is printed; the progress bar and button states set above
                // stay as they are.
                e.printStackTrace();
            }
        } else {
            AppUtils.showStatusDialog(host.context, "Error", "Please record video for eKYC", 0);
        }

    }
}
