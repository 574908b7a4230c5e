/*
 * Walks a new agent through RegisterScreen's steps (contact, OTP, personal, business and bank, KYC
 * photos, video KYC) and checks what BackendStub stores. Other tests cover login resuming at the
 * stored process step, a rejected agent re-uploading one document, invite-code checks and a PAN
 * already on record. step() waits until the container holds the expected fragment. Screens the app
 * starts for a result are driven by hand: startedForResult() reads the pending request, start()
 * runs the screen, and finishInto() or answer() passes the result back through receiveResult.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.data.model.Place2;
import app.ui.BusinessDetailsFragment;
import app.ui.CameraFragment;
import app.ui.KycDocumentFragment;
import app.ui.PersonalDetailsFragment;
import app.ui.PincodeFormFragment;
import app.ui.RegistrationFragment;
import app.ui.VerifyOtpSheet;
import backend.BackendStub;
import in.evletix.activity.ChooseBankScreen;
import in.evletix.activity.ImageCropScreen;
import in.evletix.activity.LoginScreen;
import in.evletix.activity.RegisterScreen;
import in.evletix.activity.VideoKYCScreen;

/** Sign-up through every registration step, and the KYC re-submission after a rejection. */
public class RegistrationTest extends AppTest {

    /**
     * Camera, audio and location permissions are granted before each test so the recording and
     * location paths do not stop at a permission request.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T step(RegisterScreen screen, Class<T> type) {
        // Step changes happen asynchronously, so the wait comes first; the unchecked cast is only
        // reached once isInstance has held.
        waitFor(() -> type.isInstance(screen.getSupportFragmentManager().findFragmentById(R.id.container_body)));
        return (T) screen.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static String error(com.google.android.material.textfield.TextInputLayout layout) {
        // String.valueOf turns a missing error into "null", so comparisons against a message
        // simply stay false until it is set.
        return String.valueOf(layout.getError());
    }

    /** The intent the screen started for a result (the app-level record of it is dropped). */
    private static Intent startedForResult(Activity host) {
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        nextStarted();
        // peek, not get, leaves the request pending so a later answer() can consume it and match
        // the request it answers.
        return shadowOf(host).peekNextStartedActivityForResult().intent;
    }

    /** Answers the screen's pending startActivityForResult as the started activity did. */
    private static void answer(Activity host, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the request, pairing each answer with one
        // earlier start; with nothing pending it returns null and reading intent throws.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(request, resultCode, data);
    }

    /** Runs a started screen until it finishes, then hands its result back to the host. */
    private static void finishInto(Activity host, Activity started) {
        // The result code and intent are read only after finish has been called, when they hold
        // the screen's final values.
        waitFor(started::isFinishing);
        answer(host, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static File photo() throws Exception {
        File file = File.createTempFile("document", ".jpg");
        // A blank 60×40 RGB JPEG; createTempFile gives each call its own file so several documents
        // do not overwrite one another.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps document card i, picks a photo from the gallery or the camera, and crops it. */
    private static void addDocument(RegisterScreen reg, RegistrationFragment docs, int i, boolean camera) throws Exception {
        waitFor(() -> docs.documentList.findViewHolderForAdapterPosition(i) != null);
        docs.documentList.findViewHolderForAdapterPosition(i).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, camera ? 0 : 1, 0);
        Intent pick = startedForResult(reg);
        if (camera) {
            File shot = photo();
            // On the camera path the fragment reads the picture from pendingFile, so the photo is
            // moved there and the result carries no data; the gallery path returns the file's URI
            // instead.
            shot.renameTo(docs.pendingFile);
            answer(reg, Activity.RESULT_OK, null);
        } else {
            answer(reg, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        }
        ImageCropScreen crop = start(ImageCropScreen.class, startedForResult(reg));
        waitFor(() -> crop.cropView.getCropRect() != null);
        crop.saveButton.performClick();
        finishInto(reg, crop);
        // The step counts as done once documents.get(i).cancelled turns true after the crop result
        // is handled.
        waitFor(() -> docs.documents.get(i).cancelled);
    }

    /** Fills the contact step with a new agent's details, each check answered. */
    private static void fillContact(RegisterScreen reg, PincodeFormFragment contact) {
        contact.mobileEdit.setText("9812345670");
        contact.emailEdit.setText("neha.verma@example.com");
        // Both the mobile and the email availability checks must come back positive before the
        // rest of the form is filled.
        waitFor(() -> contact.mobileAvailable && contact.emailAvailable);
        contact.passwordEdit.setText("Neha@2024");
        contact.confirmPasswordEdit.setText("Neha@2024");
        contact.userPinEdit.setText("246810");
        // Five digits are a prefix; the popup then lists matching pincodes and its first row
        // completes the field.
        contact.pincodeEdit.setText("40006");
        waitFor(() -> contact.pincodePopup != null && contact.pincodePopup.isShowing());
        contact.pincodePopup.getListView().getAdapter().getView(0, null, contact.pincodePopup.getListView()).performClick();
        assertEquals("400061 - Versova", contact.pincodeEdit.getText().toString());
        contact.locationEdit.performClick();
        startedForResult(reg);
        Place2 place = new Place2();
        place.address = "Link Road, Malad West";
        place.latitude = 19.18;
        place.longitude = 72.84;
        // The location field starts a picker for result; it is answered with a Place2 under the
        // "Location" extra.
        answer(reg, Activity.RESULT_OK, new Intent().putExtra("Location", place));
    }

    @Test
    public void newAgentSignsUpThroughKycAndLoginFollowsTheSubmittedState() throws Exception {
        LoginScreen login = start(LoginScreen.class, null);
        login.signUpButton.performClick();
        RegisterScreen reg = start(RegisterScreen.class, nextStarted());

        // Contact details: a taken mobile number is refused and nothing is sent on Next.
        PincodeFormFragment contact = step(reg, PincodeFormFragment.class);
        contact.mobileEdit.setText("9876543210");
        waitFor(() -> error(contact.mobileLayout).equals("This mobile number is already registered"));
        // The taken number blocks Next, and the idle gives any request time to appear before
        // checking that no OTP was sent.
        contact.nextButton.performClick();
        idle(1000);
        assertFalse(BackendStub.requests().contains("POST /api/generate-and-send-otp"));
        fillContact(reg, contact);
        contact.nextButton.performClick();

        // OTP sheet: a wrong mobile OTP keeps the sheet on the mobile step.
        waitFor(() -> BackendStub.otp("9812345670") != null && BackendStub.otp("neha.verma@example.com") != null);
        VerifyOtpSheet sheet = contact.inviteCodeHelper;
        String mobileOtp = BackendStub.otp("9812345670");
        // Picks a code that differs from the real one: "0000" unless the real OTP is "0000", in
        // which case "1111".
        sheet.mobilePinView.setText(mobileOtp.equals("0000") ? "1111" : "0000");
        sheet.verifyMobileButton.performClick();
        // The button text going back to "Verify" marks the failed check as finished; the flipper
        // is still on child 0, the mobile step.
        waitFor(() -> sheet.verifyMobileButton.getText().toString().equals("Verify"));
        assertEquals(0, sheet.otpFlipper.getDisplayedChild());
        sheet.mobilePinView.setText(mobileOtp);
        sheet.verifyMobileButton.performClick();
        // The correct mobile OTP moves the flipper to child 1, where the email OTP is entered.
        waitFor(() -> sheet.otpFlipper.getDisplayedChild() == 1);
        sheet.emailPinView.setText(BackendStub.otp("neha.verma@example.com"));
        sheet.verifyEmailButton.performClick();

        // Personal details.
        PersonalDetailsFragment personal = step(reg, PersonalDetailsFragment.class);
        personal.firstNameEdit.setText("Neha");
        personal.lastNameEdit.setText("Verma");
        // Today minus 18 years plus one day is a birth date whose eighteenth birthday is tomorrow,
        // so it is one day short of the minimum age.
        java.util.Calendar eighteenTomorrow = java.util.Calendar.getInstance();
        eighteenTomorrow.add(java.util.Calendar.YEAR, -18);
        eighteenTomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        personal.dobEdit.performClick();
        DatePickerDialog young = (DatePickerDialog) ShadowDialog.getLatestDialog();
        young.updateDate(eighteenTomorrow.get(java.util.Calendar.YEAR), eighteenTomorrow.get(java.util.Calendar.MONTH), eighteenTomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        young.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        personal.nextButton.performClick();
        assertEquals("Your age should be in between 18 to 100", String.valueOf(personal.dobLayout.getError()));
        personal.dobEdit.performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, as Calendar does.
        dob.updateDate(1990, 2, 5);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        personal.addressEdit.setText("21 Link Road, Malad West");
        personal.panEdit.setText("AFGPV1234K");
        // panValid is set only after the PAN check returns, so Next waits on it.
        waitFor(() -> personal.panValid);
        personal.nextButton.performClick();

        // Business and bank details, the bank picked on ChooseBankScreen.
        BusinessDetailsFragment business = step(reg, BusinessDetailsFragment.class);
        business.businessNameInput.setText("Neha Telecom");
        business.addressInput.setText("Shop 4 Link Road Malad");
        business.bankInput.performClick();
        ChooseBankScreen banks = start(ChooseBankScreen.class, startedForResult(reg));
        waitFor(() -> banks.adapter != null && banks.recyclerView.findViewHolderForAdapterPosition(1) != null);
        // The bank at position 1 is picked; finishInto then passes ChooseBankScreen's result back
        // to the business step.
        banks.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        finishInto(reg, banks);
        business.accountHolderInput.setText("Neha Verma");
        business.accountNumberInput.setText("123456789012");
        business.submitButton.performClick();

        // KYC documents: three photos from the gallery, cropped, then uploaded.
        RegistrationFragment docs = step(reg, RegistrationFragment.class);
        waitFor(() -> docs.adapter != null);
        assertEquals(3, docs.documents.size());
        // Each of the three documents goes through the gallery path, a crop, and the wait for its
        // entry to be filled.
        for (int i = 0; i < 3; i++) addDocument(reg, docs, i, false);
        docs.submitButton.performClick();

        // Video KYC: the camera screen records, and the recording is uploaded.
        KycDocumentFragment video = step(reg, KycDocumentFragment.class);
        waitFor(() -> video.documentName != null);
        video.documentCard.performClick();
        VideoKYCScreen camera = start(VideoKYCScreen.class, startedForResult(reg));
        CameraFragment recorder = (CameraFragment) camera.getSupportFragmentManager().findFragmentById(R.id.root_view);
        // The spoken message starts with the name entered on the personal step.
        assertTrue(recorder.messageView.getText().toString().startsWith("I, Neha Verma,"));
        recorder.recordButton.performClick();
        // A stop that fails (nothing was recorded) returns no video, and the agent records again.
        recorder.mediaRecorder = new android.media.MediaRecorder() {
            @Override
            public void stop() {
                throw new IllegalStateException("no data recorded");
            }
        };
        recorder.recordButton.performClick();
        assertFalse(camera.isFinishing());
        assertFalse(new java.io.File(recorder.videoPath).exists());
        // With a working recorder, one tap starts and the next stops a recording, after which the
        // camera screen finishes with the video.
        recorder.mediaRecorder = new android.media.MediaRecorder();
        recorder.recordButton.performClick();
        recorder.recordButton.performClick();
        finishInto(reg, camera);
        video.uploadButton.performClick();
        awaitText(reg, "Congratulations!");

        JSONObject agent = BackendStub.user("9812345670");
        assertEquals("submitted", agent.optString("kyc_status"));
        // Process id 6 is the step a later login resumes at; pincode_id 4002 comes from the
        // pincode picked in the contact step.
        assertEquals(6, agent.optInt("process_id"));
        assertEquals("AFGPV1234K", agent.optString("pan"));
        assertEquals("HDFC Bank", agent.optString("bank_name"));
        assertEquals(4002, agent.optInt("pincode_id"));

        // Logging in now resumes at the video step, which says the activation is under way.
        while (nextStarted() != null) ;
        LoginScreen again = start(LoginScreen.class, null);
        again.usernameInput.setText("neha.verma@example.com");
        again.passwordInput.setText("Neha@2024");
        again.loginButton.performClick();
        Intent resume = awaitStarted();
        assertEquals(6, resume.getIntExtra("processId", 0));
        // Opened with process id 6, RegisterScreen goes to the video step and shows a thank-you
        // message.
        awaitText(start(RegisterScreen.class, resume), "Thank You");
    }

    @Test
    public void rejectedAgentLogsInAtTheKycStepAndResubmits() throws Exception {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager resolves a camera
        // app and the camera option can start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        LoginScreen login = start(LoginScreen.class, null);
        login.usernameInput.setText("arun.mehta@example.com");
        login.passwordInput.setText("Arun@1234");
        login.loginButton.performClick();
        Intent resume = awaitStarted();
        // This agent's login resumes at process id 12, where RegisterScreen shows the rejection
        // dialog before the documents step.
        assertEquals(12, resume.getIntExtra("processId", 0));
        RegisterScreen reg = start(RegisterScreen.class, resume);
        awaitText(reg, "KYC submission is rejected.Please re-upload shown documents.");
        ShadowDialog.getLatestDialog().dismiss();

        // Only the rejected PAN card is asked for again; a photo from the camera replaces it.
        RegistrationFragment docs = step(reg, RegistrationFragment.class);
        waitFor(() -> docs.adapter != null);
        // Only the rejected document is asked for again, and it is replaced through the camera
        // path.
        assertEquals(1, docs.documents.size());
        assertEquals("PAN Card", docs.documents.get(0).name);
        addDocument(reg, docs, 0, true);
        docs.submitButton.performClick();
        awaitText(reg, "Congratulations!");
        assertEquals("submitted", BackendStub.user("103").optString("kyc_status"));
        // The resubmission records the KYC state for the agent stored under "103" and sends the
        // process update for step 12.
        assertTrue(BackendStub.requests().contains("GET /api/user/UpdateProcess/2/12"));
        ShadowDialog.getLatestDialog().dismiss();

        // The next login says the KYC is with the back office.
        LoginScreen again = start(LoginScreen.class, null);
        again.usernameInput.setText("arun.mehta@example.com");
        again.passwordInput.setText("Arun@1234");
        again.loginButton.performClick();
        awaitText(again, "You have successfully completed the KYC process from your end.\nWe will verify the details submitted and activate your account in 2-3 working days.");
    }

    @Test
    public void inviteCodeIsOptionalButATypedOneMustBeApplied() {
        // Started without an intent, RegisterScreen opens on the contact step.
        RegisterScreen reg = start(RegisterScreen.class, null);
        PincodeFormFragment contact = step(reg, PincodeFormFragment.class);
        fillContact(reg, contact);
        contact.inviteCodeEdit.setText("EVL999");
        contact.applyInviteButton.performClick();
        // Applying an unknown code marks it invalid; Next then refuses with a different message
        // while that code stays in the field.
        waitFor(() -> error(contact.inviteCodeLayout).equals("This invite code is invalid"));
        contact.nextButton.performClick();
        assertEquals("Please apply valid invite code", error(contact.inviteCodeLayout));
        contact.inviteCodeEdit.setText("EVL101");
        contact.applyInviteButton.performClick();
        waitFor(() -> contact.inviteCodeValid);
        contact.nextButton.performClick();
        waitFor(() -> BackendStub.otp("9812345670") != null);
        // Exactly one OTP request was sent, which shows the refused Next sent none.
        assertEquals(1, BackendStub.requests().stream().filter("POST /api/generate-and-send-otp"::equals).count());
    }

    @Test
    public void aPanOnRecordIsRefusedAtThePersonalStep() {
        LoginScreen login = start(LoginScreen.class, null);
        login.usernameInput.setText("9123456780");
        login.passwordInput.setText("Sita@1234");
        login.loginButton.performClick();
        awaitStarted();
        // After an existing user logs in, RegisterScreen is opened directly with process id 4,
        // which lands on the personal step.
        RegisterScreen reg = start(RegisterScreen.class, new Intent().putExtra("processId", 4));
        PersonalDetailsFragment personal = step(reg, PersonalDetailsFragment.class);
        personal.panEdit.setText("ABCPK1234F");
        // This PAN is already registered, so the layout shows that error and panValid stays false.
        waitFor(() -> error(personal.panLayout).equals("This PAN Card is already registered with us"));
        assertFalse(personal.panValid);
    }
}
