/*
 * Handles the confirm click of the scanner picker. It takes the scanner selected in the host
 * fragment's adapter and saves that scanner's type to preferences. If the scanner's app is not
 * installed, it opens the app's store listing. Otherwise it starts FingerPrintScreen with the
 * host's transaction data and finishes the host activity. Every value is read from the host
 * fragment's public fields at click time, so they must be set before the click.
 */
package aeps.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import aeps.ui.adapter.ScannerTypeAdapter;
import app.model.transaction.ScannerApp;
import app.common.AepsPreferences;

import in.evletix.app.aeps.scanner.FingerPrintScreen;

public class ScannerAppClickListener implements View.OnClickListener {

    /**
     * Holds the fragment that owns the adapter, the context and the transaction values read on
     * each click.
     */
    public final ScannerTypeFragment host;

    public ScannerAppClickListener(final ScannerTypeFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {

        final ScannerTypeFragment panel = host;

        final ScannerTypeAdapter scanners = panel.scannerAdapter;
        // With nothing selected (position -1) this is null and the click is ignored.
        ScannerApp selectedScanner = scanners.selectedPosition != -1 ? scanners.scannerTypes.get(scanners.selectedPosition) : null;
        if (selectedScanner == null) {
            return;
        }
        // Shows the selected scanner's name as a long toast.
        Toast.makeText(panel.context, selectedScanner.name, Toast.LENGTH_LONG).show();
        AepsPreferences.editor.putString("scanner_aeps", selectedScanner.type);
        // commit writes synchronously, so the saved type is stored before either activity starts.
        AepsPreferences.editor.commit();
        boolean installed = isAppInstalled(panel.context, selectedScanner.packageName);
        if (!installed){
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store listing through a market: URI; the host activity is not finished on
            // this path, so the picker is still there on return.
            intent.setData(Uri.parse("market://details?id=" + selectedScanner.packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            panel.startActivity(intent);
        }
        else{
            Intent fintent = new Intent(panel.context, FingerPrintScreen.class);
            // FORWARD_RESULT hands FingerPrintScreen's result to the activity that started the
            // host, which is needed because the host finishes immediately afterwards.
            fintent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // These extra keys are the names the next screen receives, so renaming any of them
            // changes what it gets.
            fintent.putExtra("Token", panel.token);
            fintent.putExtra("x-data-enc-cred", panel.encryptedCredential);
            fintent.putExtra("Scanner_Type", selectedScanner.type);
            fintent.putExtra("IMEINo", panel.imeiNumber);
            fintent.putExtra("aadhar_number", panel.aadhaarNumber);
            fintent.putExtra("mobile", panel.mobileNumber);
            fintent.putExtra("transaction_type", panel.transactionType);
            fintent.putExtra("bank_id", panel.bankId);
            fintent.putExtra("latitude", panel.latitude);
            fintent.putExtra("longitude", panel.longitude);
            fintent.putExtra("amount", panel.amount);
            fintent.putExtra("Remark", panel.remark);
            panel.startActivity(fintent);
            panel.activity.finish();
        }


    }

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException; the returned info itself is not used.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
