/*
 * Drives the login screen under Robolectric and checks which requests reach the backend stub, what
 * the session preferences hold afterwards and which screen is started next. The login helper
 * starts a fresh LoginScreen for every attempt, fills both fields and clicks. The session helper
 * reads the same preferences file the app writes. The tests rely on the stub's fixed accounts: one
 * wrong password, one agent with KYC complete who goes on to set and then re-enter a PIN, and
 * three agents whose KYC state leads to different registration steps.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.data.user.UserDao;
import backend.BackendStub;
import in.evletix.activity.DashboardScreen;
import in.evletix.activity.LoginScreen;
import in.evletix.activity.RegisterScreen;
import in.evletix.activity.SetPinScreen;
import in.evletix.activity.SplashScreen;

/** Login: the local checks, the backend's answer, and the routing by the agent's KYC state. */
public class LoginTest extends AppTest {

    /**
     * Returns the screen without waiting, so each caller chooses what to wait for: a snackbar, a
     * text or a started intent.
     */
    private LoginScreen login(String username, String password) {
        LoginScreen screen = start(LoginScreen.class, null);
        screen.usernameInput.setText(username);
        screen.passwordInput.setText(password);
        screen.loginButton.performClick();
        return screen;
    }

    /**
     * Opens the preferences file by name from the Robolectric application, so the assertions see
     * exactly what the app stored during the test.
     */
    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("biznext_preference", Context.MODE_PRIVATE);
    }

    @Test
    public void localChecksShowTheirMessageAndSendNothing() {
        // Each of the four attempts must be rejected on the device. A password of one space counts
        // as blank, a five-digit number is not a valid username, and neither is a name containing
        // a space. The last case is awaited as plain text rather than as a snackbar.
        awaitSnackbar(login("", "secret"), "Username cannot be blank");
        awaitSnackbar(login("9876543210", " "), "Password cannot be blank");
        awaitSnackbar(login("12345", "secret"), "Please enter valid username");
        awaitText(login("ravi kumar", "secret"), "Please enter valid username");
        // Idles first, so that a request sent late by any of the attempts above would be recorded
        // before the list is checked for being empty.
        idle(1000);
        assertTrue(BackendStub.requests().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() {
        LoginScreen screen = login("9876543210", "wrong");
        awaitText(screen, "Invalid username or password");
        // The button must still be usable after a rejected login, so the user can try again.
        assertTrue(screen.loginButton.isEnabled());
        // Only the validate call is made: no user details are fetched after a failed login.
        assertEquals(Arrays.asList("POST /api/login/validate"), BackendStub.requests());
        // With an empty default, this check fails only if some non-empty token was stored.
        assertEquals("", session().getString("user_token", ""));
    }

    @Test
    public void kycCompleteAgentIsStoredAndSetsThePin() {
        login("ravi.kumar@example.com", "Ravi@1234");
        Intent next = awaitStarted();
        assertEquals(SetPinScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(session().getString("user_token", "").isEmpty());
        // The typed password must not appear as a value under any key in the session preferences.
        assertFalse(session().getAll().containsValue("Ravi@1234"));
        java.util.List<String> requests = BackendStub.requests(); // from the login on: a request of an earlier test may land first
        // After validation, the details are fetched with the username exactly as typed, and the
        // UserDao read on the next line must return that user.
        assertEquals(Arrays.asList("POST /api/login/validate", "GET /api/get-user-details/ravi.kumar@example.com"),
                requests.subList(requests.indexOf("POST /api/login/validate"), requests.size()));
        assertEquals("ravi.kumar@example.com", new UserDao(RuntimeEnvironment.getApplication()).getUser().email);

        // The PIN screen is started with the intent that the login produced, as the app itself
        // would start it.
        SetPinScreen pin = start(SetPinScreen.class, next);
        pin.pinInput.setText("1234");
        pin.confirmPinInput.setText("4321");
        pin.setPinButton.performClick();
        // Entries that do not match (1234 against 4321) must put an error on the confirm field.
        assertNotNull(pin.confirmPinInput.getError());
        pin.confirmPinInput.setText("1234");
        pin.setPinButton.performClick();
        assertEquals(DashboardScreen.class.getName(), nextStarted().getComponent().getClassName());
        // Only a matching pair sets the saved flag and opens the dashboard.
        assertTrue(session().getBoolean("user_pin_saved", false));

        // With the agent stored, the next start goes to the PIN step instead of the login screen,
        // which opens the dashboard only for the PIN that was set.
        start(SplashScreen.class, null);
        // The stored agent and the saved flag carry over from above, so the splash screen routes
        // to the PIN step.
        next = nextStarted();
        assertEquals(SetPinScreen.class.getName(), next.getComponent().getClassName());
        pin = start(SetPinScreen.class, next);
        pin.pinInput.setText("9999");
        pin.confirmPinInput.setText("9999");
        pin.setPinButton.performClick();
        // A matching pair that differs from the saved PIN is flagged on the first field, and
        // nextStarted returns null because nothing was opened.
        assertNotNull(pin.pinInput.getError());
        assertNull(nextStarted());
        pin.pinInput.setText("1234");
        pin.confirmPinInput.setText("1234");
        pin.setPinButton.performClick();
        assertEquals(DashboardScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void agentsWithoutKycAreRoutedToTheirRegistrationStep() {
        // This agent has no KYC, so the app asks the backend for the current process with id 1 and
        // passes the step it gets back as processId.
        login("9123456780", "Sita@1234");
        Intent next = awaitStarted();
        assertEquals(RegisterScreen.class.getName(), next.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is missing, so a missing step also
        // fails this check.
        assertEquals(5, next.getIntExtra("processId", 0));
        assertFalse(next.getBooleanExtra("isKycRejected", false));
        assertTrue(BackendStub.requests().contains("GET /api/user/getCurrentProcess/1"));

        login("arun.mehta@example.com", "Arun@1234");
        next = awaitStarted();
        // A rejected KYC leads to the same screen, with a different step and the rejected flag
        // set.
        assertEquals(12, next.getIntExtra("processId", 0));
        assertTrue(next.getBooleanExtra("isKycRejected", false));

        // A submitted KYC is with the back office: its step says so.
        login("9001122334", "Meena@1234");
        next = awaitStarted();
        assertEquals(6, next.getIntExtra("processId", 0));
        // For step 6, the registration screen shows the activation notice in place of a form.
        awaitText(start(RegisterScreen.class, next), "Your account activation is under process.We appreciate your patience and will update you as soon as your account gets activated");
    }
}
