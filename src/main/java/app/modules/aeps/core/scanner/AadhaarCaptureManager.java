/*
 * Extends the ZXing embedded CaptureManager so that a successful scan is read as an Aadhaar QR
 * payload instead of being returned as raw text. returnResult saves the scan bitmap as a cache
 * JPEG and builds the library's result intent. When that intent carries scan text, it parses the
 * text as XML and looks for the PrintLetterBarcodeData element. The element's uid attribute goes
 * into the host activity's message field. A non-empty value finishes the host with result code 911
 * and a CODE extra; otherwise a toast asks for manual entry.
 */
package app.modules.aeps.core.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import in.evletix.app.aeps.zxing.CustomScannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AadhaarCaptureManager extends CaptureManager {
    public final Activity activity;
    /**
     * Assigned by the caller after construction; returnResult casts it to CustomScannerActivity,
     * so it must be set to that type before any scan.
     */
    public ScannerHost host;

    public AadhaarCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.activity = activity;
    }

    @Override
    public void returnResult(BarcodeResult rawResult) {
        Bitmap barcodeBitmap = rawResult.getBitmap();
        String barcodeImagePath = null;
        try {
            // createTempFile adds a unique part to the name, so each scan writes a new JPEG at
            // quality 100 in the app cache. On IOException the path stays null and the result
            // intent is built without an image path.
            File bitmapFile = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(bitmapFile);
            barcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            barcodeImagePath = bitmapFile.getAbsolutePath();
        } catch (IOException e) {
            //silence
        }
        Intent intent = CaptureManager.resultIntent(rawResult, barcodeImagePath);
        // SCAN_RESULT holds the decoded text; when it is null nothing further happens here.
        String returnResult = intent.getStringExtra("SCAN_RESULT");
        Log.e("CustomCaptureManager", "returnResult: ");
        if (returnResult != null) {
            String resultString = rawResult.getText();
            CustomScannerActivity scannerActivity = (CustomScannerActivity) host;
            scannerActivity.statusContainer.setVisibility(View.VISIBLE);
            // The status view shows for 2000 ms before hideStatus runs on the UI thread, whatever
            // the parse below finds.
            scannerActivity.statusContainer.postDelayed(() -> scannerActivity.hideStatus(), 2000);
            Log.e("CustomScannerActivity", "onResultFetched");

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // With namespace processing off, getName returns the raw tag name, so only an
                // unprefixed PrintLetterBarcodeData tag matches below.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                String xmlString = resultString;
                parser.setInput(new StringReader(xmlString));

                int eventType = parser.getEventType();
                // Walks events until END_DOCUMENT, taking uid from every matching start tag, so a
                // later match overwrites an earlier one. Text the parser rejects as XML raises
                // XmlPullParserException and ends in the manual-entry toast.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // the uid attribute of the QR payload carries the Aadhaar number
                            if ("PrintLetterBarcodeData".equals(parser.getName())) {
                                scannerActivity.message = parser.getAttributeValue(null, "uid");
                                parser.getAttributeValue(null, "name");
                                parser.getAttributeValue(null, "gender");
                                parser.getAttributeValue(null, "yob");
                                parser.getAttributeValue(null, "co");
                                parser.getAttributeValue(null, "vtc");
                                parser.getAttributeValue(null, "po");
                                parser.getAttributeValue(null, "dist");
                                parser.getAttributeValue(null, "state");
                                parser.getAttributeValue(null, "pc");
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            Log.d("Jaxon", "End tag " + parser.getName());
                            break;
                        case XmlPullParser.TEXT:
                            Log.d("Jaxon", "Text " + parser.getText());
                            break;
                    }
                    eventType = parser.next();
                }
                // A null and an empty uid both count as not found; the activity is not finished in
                // that case.
                if (scannerActivity.message != null && !scannerActivity.message.equals("")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("CODE", scannerActivity.message);
                    // The uid string is returned exactly as it appeared in the scanned text, under
                    // extra key CODE with result code 911.
                    scannerActivity.setResult(911, returnIntent);
                    scannerActivity.finish();
                } else {
                    Toast.makeText(scannerActivity, "AADHAAR Number Not Found Please Enter Manually", Toast.LENGTH_LONG).show();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                Toast.makeText(scannerActivity, "AADHAAR Number Not Found Please Enter Manually", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(scannerActivity, "AADHAAR Number Not Found Please Enter Manually", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Has no methods; returnResult works only when the implementation is CustomScannerActivity,
     * which it casts to.
     */
    public interface ScannerHost {
    }
}
