/*
 * Drives a KYC document upload screen. It loads the registration process step and the document
 * list from the server, shows the documents in a two-column grid, and lets the user capture or
 * pick an image for each document, crop it and upload it. Image selection runs through chained
 * activity results whose request codes carry a leading stage digit (1 camera, 2 gallery, 3 crop)
 * followed by the document id. pendingFile holds the image being worked on across those steps and
 * is saved in the instance state. Each network call builds a bearer-token header and passes the
 * fragment to a callback class.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.BitmapUtils;
import app.common2.ItemClickSupport;
import app.common2.SessionPreferences;
import app.common2.SpacingItemDecoration;
import app.adapter.ListAdapter;
import app.data.model.B2BUser;
import app.data.model.Order;
import app.helpers.ViewUtils;

import in.evletix.R;
import in.evletix.activity.ImageCropScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class RegistrationFragment extends Fragment {
    /**
     * Document rows shown in the grid. Each Order's id is matched against the request code without
     * its stage digit, and its address holds the local image path that uploadDocument sends.
     */
    public ArrayList<Order> documents = new ArrayList<>();
    public Context context;
    public Activity activity;
    public ListAdapter adapter;

    public RecyclerView documentList;
    public ProgressBar progressBar;
    public MaterialButton submitButton, backButton;

    public int uploadIndex = 0;
    /**
     * Image file in progress between the camera, gallery and crop results; it is kept across
     * recreation through onSaveInstanceState and onCreate.
     */
    public File pendingFile;
    public B2BUser b2bUser = new B2BUser();
    /**
     * Set from the isKycRejected argument; when true, onViewCreated shows a resubmission notice.
     */
    public boolean kycRejected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Context and activity are cached here, before onCreateView and onViewCreated use them for
        // requests, dialogs and the grid layout.
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        // Restores the camera target path so that a result arriving after recreation still finds
        // the file the camera wrote to.
        if (savedInstanceState != null && savedInstanceState.getString("pendingFile") != null) {
            pendingFile = new File(savedInstanceState.getString("pendingFile"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when non-null, which matches the null check on restore in onCreate.
        if (pendingFile != null) {
            outState.putString("pendingFile", pendingFile.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_e_kycdocument, container, false);

        // Arguments are read here, before onViewCreated reads kycRejected. b2bUser keeps its empty
        // default when no B2BUser key is passed.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("B2BUser")) {
                b2bUser = bundle.getParcelable("B2BUser");
            }
            if (bundle.containsKey("isKycRejected")) {
                kycRejected = bundle.getBoolean("isKycRejected", false);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        documentList = view.findViewById(R.id.rv_kyc_documents);
        progressBar = view.findViewById(R.id.pbDocumentProgress);
        submitButton = view.findViewById(R.id.btn_upload_doc_submit);
        backButton = view.findViewById(R.id.btn_upload_doc_back);

        // The grid has two columns, with outer and inner spacing taken from the 16dp and 4dp
        // dimensions.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        documentList.setLayoutManager(layoutManager);

        int mSpacing = getResources().getDimensionPixelSize(R.dimen.margin_16dp);
        int mEqualSpacing = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        documentList.addItemDecoration(new SpacingItemDecoration(mSpacing, mEqualSpacing));

        submitButton.setOnClickListener(new DocumentClickListener(this));

        backButton.setOnClickListener(new BackStackClickListener(this));

        // Taps on grid items go to a PermissionItemClickListener installed on the ItemClickSupport
        // attached to the list.
        ItemClickSupport.get(documentList).itemClickListener = new PermissionItemClickListener(this);

        AppUtils.showKeyboard(getActivity());

        // Loads the first process step once the progress bar is shown
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, String> header = new HashMap<>();
                    // The SessionPreferences object is built with the context before the static
                    // getUserToken call and is then discarded.
                    new SessionPreferences(context);
                    header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                    HashMap<String, String> params = new HashMap<>();

                    // Requests process step 1; RegistrationCallback2 receives the fragment along
                    // with the same step number, 1.
                    final String mURL = ApiUrls.currentProcessUrl + "1";
                    Log.e("REGISTRATION", "mURL: " + mURL);
                    ApiClient.request(context, mURL, 0, "", params, header, new RegistrationCallback2(RegistrationFragment.this, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The view returned by setProgressVisibility schedules the request with a 200 ms delay.
        ViewUtils.setProgressVisibility(progressBar, 0).postDelayed(runnable, 200);
        // The rejection notice is shown at once, without waiting for the delayed request.
        if (kycRejected) {
            AppUtils.showStatusDialog(context, "Resubmit Documents", "KYC submission is rejected.Please re-upload shown documents.", 2);
        }
    }

    /**
     * Static, taking the fragment explicitly. It requests the KYC document list with the same
     * bearer header and hands the response to ListResponseListener3.
     */
    public static void fetchDocumentList(RegistrationFragment fragment) {

        try {

            HashMap<String, String> header = new HashMap<>();
            new SessionPreferences(fragment.context);
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            final String mURL = ApiUrls.kycDocumentsUrl;
            Log.e("REGISTRATION", "mURL: " + mURL);

            ApiClient.request(fragment.context, mURL, 0, "", params, header, new ListResponseListener3(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the process step whose number is pos, appended to the current-process URL, e.g. pos
     * 2 gives currentProcessUrl + "2". The reply goes to KycSubmitCallback.
     */
    public static void fetchDocumentByType(RegistrationFragment fragment, int pos) {
        try {

            HashMap<String, String> header = new HashMap<>();
            new SessionPreferences(fragment.context);
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            final String mURL = ApiUrls.currentProcessUrl + pos;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(fragment.context, mURL, 0, "", params, header, new KycSubmitCallback(fragment));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds updateProcessUrl + processId + "/" + completedStepId (e.g. ids 4 and 2 append "4/2")
     * and passes both ids on to StepUpdateListener.
     */
    public static void loadDocumentPreview(RegistrationFragment fragment, int processId, int completedStepId) {
        try {

            HashMap<String, String> header = new HashMap<>();
            new SessionPreferences(fragment.context);
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            final String mURL = ApiUrls.updateProcessUrl + processId + "/" + completedStepId;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(fragment.context, mURL, 0, "", params, header, new StepUpdateListener(fragment, processId, completedStepId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same URL shape as loadDocumentPreview; the two differ only in the callback, here
     * RegistrationStepCallback.
     */
    public static void loadDocumentImage(RegistrationFragment fragment, int processId, int stepId) {
        try {

            HashMap<String, String> header = new HashMap<>();
            new SessionPreferences(fragment.context);
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();

            final String mURL = ApiUrls.updateProcessUrl + processId + "/" + stepId;
            Log.e("REGISTRATION", "mURL: " + mURL);
            ApiClient.request(fragment.context, mURL, 0, "", params, header, new RegistrationStepCallback(fragment, processId, stepId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the file at documents[index].address as the multipart part named fileItem and passes
     * index on to KycStatusCallback. An index out of range is caught and only printed.
     */
    public static void uploadDocument(RegistrationFragment fragment, int index) {
        try {

            HashMap<String, String> header = new HashMap<>();
            new SessionPreferences(fragment.context);
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            File file = new File(fragment.documents.get(index).address);
            // File.length returns 0 for a missing file, and that value is what upload receives as
            // the total size.
            long totalSize = file.length();
            Log.e("REGISTRATION", "uploadDocumentFile Length: " + totalSize);
            String mURL = ApiUrls.fileUploadUrl;
            ApiClient multipart = new ApiClient();
            multipart.upload(mURL, file, totalSize, "fileItem", header, new KycStatusCallback(fragment, index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable status dialog whose single button dismisses it and finishes the hosting
     * activity, which ends the whole screen.
     */
    public static void showStatusDialog(final RegistrationFragment fragment, String title, String desc) {
        View dialogView = LayoutInflater.from(fragment.context).inflate(R.layout.transaction_status_dialog, null);

        TextView mDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        TextView mDialogDesc = dialogView.findViewById(R.id.tvDialogDesc);
        final Button okay = dialogView.findViewById(R.id.btnHome);
        okay.setText("Okay");

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        mDialogTitle.setText(title);
        mDialogDesc.setText(desc);

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fragment.getActivity().finish();
            }
        });
    }

    /**
     * Offers camera or gallery for the document whose id is requestCode. The tapped index follows
     * the add_picture_options array: 0 opens the camera and 1 opens the gallery.
     */
    public void showImagePicker(final int requestCode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] documentType = getResources().getStringArray(R.array.add_picture_options);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:     //Open Camera
                    {
                        // Prefixes the stage digit 1 to mark a camera result, e.g. document id 7
                        // becomes request code 17.
                        int newRequestCode = Integer.parseInt("1" + Integer.toString(requestCode));
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Proceeds only when some app can handle image capture; otherwise the
                        // choice does nothing.
                        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = BitmapUtils.createTempImageFile(context);
                                Log.e("REGISTRATION", "openCamera: " + photoFile.getAbsolutePath());
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            // pendingFile is set before launching because onActivityResult reads
                            // the camera image from that file rather than from the returned
                            // intent.
                            if (photoFile != null) {
                                Uri photoURI = FileProvider.getUriForFile(context, "in.evletix.provider", photoFile);
                                pendingFile = photoFile;
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, newRequestCode);
                            }
                        }
                        break;
                    }
                    case 1: //Choose from gallery
                    {
                        // Prefix 2 marks a gallery result, e.g. id 7 becomes 27.
                        int newRequestCode = Integer.parseInt("2" + Integer.toString(requestCode));
                        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, newRequestCode);
                        break;
                    }
                }
            }
        };
        builder.setItems(documentType, dialogClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Prefixes 3 to the code it is given (e.g. 7 becomes 37) and sends the same code as the
     * RequestCode extra, along with the source and destination paths.
     */
    public final void startImageCrop(int reqCode, String sourcePath, String targetPath) {
        int newReqCode = Integer.parseInt("3" + Integer.toString(reqCode));
        Intent i = new Intent(context, ImageCropScreen.class);
        Bundle extras = new Bundle();
        extras.putInt("RequestCode", newReqCode);
        extras.putString("SourcePath", sourcePath);
        extras.putString("DestinationPath", targetPath);
        i.putExtras(extras);
        startActivityForResult(i, newReqCode);
    }

    /**
     * Keeps only the last path segment of the display name, e.g. "a/b.jpg" gives "b.jpg". A null
     * name becomes "null" through String.valueOf.
     */
    private static String fileNameOf(String displayName) {
        return new File(String.valueOf(displayName)).getName();
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or less, then closes both streams in finally.
     * Errors are printed rather than thrown, so a partly written file can remain.
     */
    public final void copyStreamToFile(InputStream in, File outFile) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a user cancel, reaches the toast in the else branch and
        // leaves pendingFile as it was.
        if (resultCode == Activity.RESULT_OK) {
            // The first digit of the request code selects the stage, e.g. 37 is a crop result for
            // document 7 and 112 is a camera result for document 12.
            if (Integer.parseInt(Integer.toString(requestCode).substring(0, 1)) == 3) {
                if (data != null) {
                    String picturePath = data.getStringExtra("cropPath");
                    // The cropped path arrives in the cropPath extra; the image is resized in
                    // place and becomes the pending file.
                    pendingFile = new File(picturePath); //cropped
                    BitmapUtils.resizeImage(context, pendingFile, pendingFile.getAbsolutePath());
                    Log.e("REGISTRATION", "onActivityResult Crop: " + pendingFile.getAbsolutePath());
                    String choosedPath = pendingFile.getAbsolutePath();
                    // Every document whose id equals the code without its first digit (e.g. 7 from
                    // 37) gets the cropped path and its cancelled flag set. The adapter is then
                    // given the updated list.
                    for (int i = 0; i < documents.size(); i++) {

                        String newReqCode = Integer.toString(requestCode);
                        int filterRequestCode = Integer.parseInt(newReqCode.substring(1, newReqCode.length()));
                        Log.e("REGISTRATION", "filterRequestCode: " + filterRequestCode);
                        if (documents.get(i).id == filterRequestCode) {
                            if (choosedPath != null) {
                                documents.get(i).address = choosedPath;
                                documents.get(i).cancelled = true;
                            }
                            adapter.setOrders(documents);
                        }
                    }
                }
            } else if (Integer.parseInt(Integer.toString(requestCode).substring(0, 1)) == 1) {
                //Camera
                Log.e("REGISTRATION", "onActivityResult Camera: " + pendingFile.getAbsolutePath());
                BitmapUtils.resizeImage(context, pendingFile, pendingFile.getAbsolutePath());
                // The camera image is resized in place and then cropped in place, since source and
                // destination are the same file. The code minus its leading 1 (e.g. 7 from 17) is
                // re-prefixed with 3 by startImageCrop.
                startImageCrop(Integer.parseInt(Integer.toString(requestCode).substring(1, Integer.toString(requestCode).length())), pendingFile.getAbsolutePath(), pendingFile.getAbsolutePath());
            } else if (Integer.parseInt(Integer.toString(requestCode).substring(0, 1)) == 2) {
                //Gallery
                if (data != null) {
                    try {
                        final Uri uri = data.getData();
                        DocumentFile fileUtility = DocumentFile.fromSingleUri(context, uri);
                        Log.e("REGISTRATION", "onActivityResult: " + fileUtility.getName());
                        Log.e("REGISTRATION", "onActivityResult: " + fileUtility.getType());
                        Log.e("REGISTRATION", "onActivityResult: " + fileUtility.canRead());
                        Log.e("REGISTRATION", "onActivityResult: " + fileUtility.exists());
                        InputStream in = context.getContentResolver().openInputStream(uri);
                        // The picked content is copied into the app's external Pictures folder
                        // under its display name. It is then resized into a new temp file, and
                        // that temp file is cropped in place.
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fileNameOf(fileUtility.getName()));
                        copyStreamToFile(in, file);
                        String filePath = file.getAbsolutePath();
                        pendingFile = new File(filePath);
                        String targetPath = BitmapUtils.createTempImageFile(context).getAbsolutePath();
                        BitmapUtils.resizeImage(context, pendingFile, targetPath);
                        startImageCrop(Integer.parseInt(Integer.toString(requestCode).substring(1, Integer.toString(requestCode).length())), targetPath, targetPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(context, "Something went wrong! Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
