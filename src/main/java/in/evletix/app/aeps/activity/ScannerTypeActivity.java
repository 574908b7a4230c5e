/*
 * Shows the scanner type layout; it adds no behaviour beyond setting the content view.
 */
package in.evletix.app.aeps.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutRes;

public class ScannerTypeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_scanner_type);
    }
}
