/*
 * Asks for a PIN and its confirmation. On each tap it checks, in order, that the PIN is four
 * digits, that both entries match and, if a PIN was saved before, that it equals that PIN. The
 * first failing check sets an error on its field. If all pass, it stores the PIN, marks it saved,
 * opens DashboardScreen and finishes itself, so Back does not return here.
 */
package in.evletix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.common2.SessionPreferences;

import in.evletix.R;

/**
 * Sets the agent's 4-digit app PIN after login, then opens the dashboard. Once a PIN is set, a
 * later start opens the dashboard only for that PIN.
 */
public class SetPinScreen extends AppCompatActivity {

    public EditText pinInput, confirmPinInput;
    public Button setPinButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin_screen);
        pinInput = findViewById(R.id.etPin);
        confirmPinInput = findViewById(R.id.etConfirmPin);
        setPinButton = findViewById(R.id.btnSetPin);
        setPinButton.setOnClickListener(v -> {
            String pin = pinInput.getText().toString().trim();
            SessionPreferences sessionPreferences = new SessionPreferences(this);
            // The PIN must be exactly four ASCII digits after trimming. For example, "12a4" and
            // "12345" both stop here.
            if (!pin.matches("\\d{4}")) {
                pinInput.setError("Enter a 4-digit PIN");
            } else if (!pin.equals(confirmPinInput.getText().toString().trim())) {
                confirmPinInput.setError("PINs do not match");
            } else if (SessionPreferences.prefs.getBoolean("user_pin_saved", false)
                    && !pin.equals(SessionPreferences.prefs.getString("user_pin", ""))) {
                pinInput.setError("Wrong PIN");
            } else {
                // The PIN goes through the static editor before saveUserPinSaved sets the flag
                // that the check above reads.
                SessionPreferences.editor.putString("user_pin", pin);
                sessionPreferences.saveUserPinSaved(true);
                startActivity(new Intent(this, DashboardScreen.class));
                finish();
            }
        });
    }
}
