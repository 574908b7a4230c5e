/*
 * Hosts a video KYC step. It reads the user and two flags from its arguments, wires the document
 * card and the upload button to listeners built with this fragment, and 100 ms after the view
 * exists requests the state of process 1, whose reply ActivationResponseCallback handles. A
 * recording returned by another activity is kept in documentFile. The static helpers send further
 * authorised requests whose replies go to their own listeners, and showStatusDialog shows a
 * blocking message that closes the host activity. context is set in onAttach, and every request
 * and the dialog rely on it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.SessionPreferences;
import app.data.model.B2BUser;

import in.evletix.R;

import java.io.File;
import java.util.HashMap;

public class KycDocumentFragment extends Fragment {
    /**
     * Assigned in onAttach; the requests and the dialog all read it, so they need the fragment to
     * be attached.
     */
    public Context context;

    public Integer pendingCode;
    public B2BUser user;
    /**
     * Both flags default to false and change only when the matching argument key is present.
     */
    public boolean kycRejected = false;
    public boolean completedOn = false;
    public String documentName;
    /**
     * Sent as the is_active flag of the video's KYC update: a new recording is the active one.
     */
    public boolean registrationId = true;

    public CardView documentCard;
    public ProgressBar documentProgress, progressBar;
    public ImageView documentImage;
    public Button uploadButton;

    /**
     * Null until onActivityResult receives a recording path.
     */
    public File documentFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that layouts inflated later can use vector drawables
        // from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_kyc_details, container, false);

        // Any argument that is absent leaves its field at its default, so a null user is possible.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("B2BUser")) {
                user = bundle.getParcelable("B2BUser");
            }
            if (bundle.containsKey("isKycRejected")) {
                kycRejected = bundle.getBoolean("isKycRejected", false);
            }
            if (bundle.containsKey("isCompletedOn")) {
                completedOn = bundle.getBoolean("isCompletedOn", false);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        documentCard = view.findViewById(R.id.cvDocument);
        documentProgress = view.findViewById(R.id.pbDocumentProgress);
        progressBar = view.findViewById(R.id.pbProgress);
        documentImage = view.findViewById(R.id.imgDocumentPic);
        uploadButton = view.findViewById(R.id.btn_upload_doc_submit);

        // Both listeners receive this fragment and work on its public fields.
        documentCard.setOnClickListener(new VideoKycClickListener(this));
        uploadButton.setOnClickListener(new VideoUploadClickListener(this));

        AppUtils.showKeyboard(getActivity());

        // Posted on the main thread's queue 100 ms later, so the progress bar and the first
        // request start after the view is in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                documentProgress.setVisibility(View.VISIBLE);
                try {
                    HashMap<String, String> headers = new HashMap<>();
                    // The new instance is not kept; the token is then read through the static
                    // getUserToken.
                    new SessionPreferences(context);
                    headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                    HashMap<String, String> mParams = new HashMap<>();
                    // The process id 1 is appended directly to the URL, and the same 1 is passed
                    // to the callback.
                    String mURL = ApiUrls.currentProcessUrl + "1";
                    Log.e("REGISTRATION", "mURL: " + mURL);
                    ApiClient.request(context, mURL, 0, "", mParams, headers, new ActivationResponseCallback(KycDocumentFragment.this, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 259 with RESULT_OK and non-null data is accepted. The file path comes
        // back in the "videoPath" extra, and the done icon signals that a recording is ready.
        if (requestCode == 259 && resultCode == Activity.RESULT_OK && data != null) {
            documentFile = new File(data.getStringExtra("videoPath"));
            Log.e("REGISTRATION", "onActivityResult Crop: " + documentFile.getAbsolutePath());
            documentImage.setImageResource(R.drawable.ic_done);
            Log.e("REGISTRATION", "uploadDocumentFile Length: " + documentFile.length());
        }
    }

    /**
     * Sends an authorised request to the video KYC message URL, and RegistrationResponseListener
     * receives the reply. Errors while building the request are printed only.
     */
    public static void fetchRegistrationStatus(KycDocumentFragment screen) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            new SessionPreferences(screen.context);
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();
            String mURL = ApiUrls.videoKycMessageUrl;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(screen.context, mURL, 0, "", mParams, headers, new RegistrationResponseListener(screen));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL as updateProcessUrl + processId + "/" + stepId, so ids 1 and 3 end in "1/3".
     * Both ids are also passed to KycCompletionResponseListener so it knows which step replied.
     */
    public static void fetchDocument(KycDocumentFragment screen, int processId, int stepId) {
        try {
            HashMap<String, String> header = new HashMap<>();
            new SessionPreferences(screen.context);
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> mParams = new HashMap<>();
            String mURL = ApiUrls.updateProcessUrl + processId + "/" + stepId;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(screen.context, mURL, 0, "", mParams, header, new KycCompletionResponseListener(screen, processId, stepId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        getActivity();
    }

    /**
     * Inflates transaction_status_dialog, shows it with the given title and content, and relabels
     * its button "Okay".
     */
    public static void showStatusDialog(KycDocumentFragment screen, String title, String content) {
        final View customLayout = LayoutInflater.from(screen.context).inflate(R.layout.transaction_status_dialog, null);

        TextView dialogTitle = customLayout.findViewById(R.id.tvDialogTitle);
        TextView dialogContent = customLayout.findViewById(R.id.tvDialogDesc);
        Button okButton = customLayout.findViewById(R.id.btnHome);
        okButton.setText("Okay");

        // Creating alert dialog with the status layout
        AlertDialog.Builder builder = new AlertDialog.Builder(screen.context);
        builder.setView(customLayout);
        // It cannot be cancelled by back or outside touch, so the button is the only exit.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        dialogTitle.setText(title);
        dialogContent.setText(content);

        // Pressing the button dismisses the dialog and then finishes the whole host activity.
        okButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            screen.getActivity().finish();
        });
    }
}
