/*
 * Shows a two-column grid of scanner apps for an AEPS transaction and holds the transaction
 * details passed in by the submit listeners. onViewCreated reads those details from the argument
 * bundle and builds the scanner list. It then looks up the scanner id saved in preferences and
 * gives the adapter that entry's position. The proceed button's throttled listener works from this
 * fragment's fields. The other lifecycle callbacks only defer to the superclass.
 */
package aeps.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.res.LayoutRes;
import aeps.ui.adapter.ScannerTypeAdapter;
import app.model.transaction.ScannerApp;
import app.common.AepsPreferences;
import app.common.ThrottledClickListener;

import java.util.ArrayList;

public class ScannerTypeFragment extends BaseFragment {

    public static final String TAG = ScannerTypeFragment.class.getSimpleName();
    /**
     * Set in onAttach and used for the preferences, the layout manager and the adapter.
     */
    public Context context;
    public Activity activity;
    public AepsPreferences preferenceHelper;
    public ScannerTypeAdapter scannerAdapter;
    public RecyclerView recyclerView;
    public Button proceedButton;
    public String aadhaarNumber, mobileNumber, bankId, transactionType, imeiNumber, remark, token, amount, latitude, longitude, encryptedCredential;
    public ArrayList<ScannerApp> scannerList = new ArrayList<>();
    /**
     * Defaults to 2, the id of the first list entry, and is overwritten from the "scanner_aeps"
     * preference in onViewCreated.
     */
    public Integer scannerId = 2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.fragment_scanner_type, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each value comes from the bundle built by EnquiryClickListener or
        // TransferSubmitListener; a key that was not put there returns null.
        aadhaarNumber = getArguments().getString("aadhar_number");
        mobileNumber = getArguments().getString("mobile");
        bankId = getArguments().getString("bank_id");
        Log.e(TAG, "onViewCreated: bankId " + bankId);
        transactionType = getArguments().getString("transaction_type");
        imeiNumber = getArguments().getString("IMEINo");
        latitude = getArguments().getString("latitude");
        longitude = getArguments().getString("longitude");
        amount = getArguments().getString("amount");
        remark = getArguments().getString("Remark");
        // Neither submit listener here puts "Token" or "x-data-enc-cred", so these stay null when
        // the fragment comes from them.
        token = getArguments().getString("Token");
        encryptedCredential = getArguments().getString("x-data-enc-cred");

        preferenceHelper = new AepsPreferences(context);

        ImageView imgLogo = view.findViewById(IdRes.imgLogoMain);
        proceedButton = view.findViewById(IdRes.btnProceedScan);
        proceedButton.setOnClickListener(new ThrottledClickListener(new ScannerAppClickListener(this)));
        // The stored id is text. With nothing saved, the default "2" picks the first scanner,
        // while a stored "5" maps to position 3 below.
        scannerId = Integer.parseInt(preferenceHelper.getString("scanner_aeps", "2"));
        Log.e(TAG, "ScannerAEPS : " + scannerId);
        recyclerView = view.findViewById(IdRes.rvScannerType);

        // The grid has two columns. The cache of 20 item views is larger than the eight entries.
        recyclerView.setLayoutManager(new GridLayoutManager(context,2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);

        // Each entry holds an id, a display label and an Android package name. Ids run from 2 to 9
        // in list order, so an entry's position equals its id minus 2.
        ScannerApp scannerapp1 = new ScannerApp("2", "Secugen Scanner", "com.secugen.rdservice");
        ScannerApp scannerapp2 = new ScannerApp("3", "Precision Scanner", "com.precision.pb510.rdservice");
        ScannerApp scannerapp3 = new ScannerApp("4", "Mantra Scanner", "com.mantra.rdservice");
        ScannerApp scannerapp4 = new ScannerApp("5", "Morpho Scanner", "com.scl.rdservice");
        ScannerApp scannerapp5 = new ScannerApp("6", "Startek Scanner", "com.acpl.registersdk");
        ScannerApp scannerapp6 = new ScannerApp("7", "Evolute Scanner", "com.evolute.rdservice");
        ScannerApp scannerapp7 = new ScannerApp("8", "Tatvik Scanner", "com.tatvik.bio.tmf20");
        ScannerApp scannerapp8 = new ScannerApp("9", "Next Scanner", "com.nextbiometrics.rdservice");

        // Clearing first keeps the list at eight entries when the view is created again for the
        // same fragment instance, since the list is a field.
        scannerList.clear();
        scannerList.add(scannerapp1);
        scannerList.add(scannerapp2);
        scannerList.add(scannerapp3);
        scannerList.add(scannerapp4);
        scannerList.add(scannerapp5);
        scannerList.add(scannerapp6);
        scannerList.add(scannerapp7);
        scannerList.add(scannerapp8);

        // getIndexOfID must run after the list is filled, since before that it would return -1.
        // The adapter gets the position, not the id.
        scannerAdapter = new ScannerTypeAdapter(context, scannerList, getIndexOfID(scannerId));
        recyclerView.setAdapter(scannerAdapter);
        scannerAdapter.notifyDataSetChanged();

    }


    // Position of the scanner with the given id in the list, or -1 if it is not listed
    private int getIndexOfID(int ID) {
        int index = -1;

        for (int i = 0; i < scannerList.size(); i++) {
            // Ids are parsed on each comparison and the first match wins. An id outside 2 to 9,
            // such as 12, leaves the result at -1.
            if (Integer.parseInt(scannerList.get(i).id) == ID) {
                index = i;
                break;
            }
        }
        return index;
    }
}
