/*
 * Shows the send-more-funds layout when created; it reads no extras, wires no views and sets no
 * result.
 */
package in.evletix.app.dmt.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dmt.resources.AppLayouts;

public class SendMoreFundsScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_send_more_funds_screen);

    }// End of onCreate()
}// end of class SendMoreFundsScreen
