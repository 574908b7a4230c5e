/*
 * RdService: stand-in for a fingerprint device's RD-service app (a second app on the phone), which
 * answers the UIDAI intents in.gov.uidai.rdservice.fp.INFO (device info) and ...fp.CAPTURE (a capture
 * built from the PID_OPTIONS it is given, or an error reply). install() registers it with Robolectric's
 * package manager under a scanner's package; answer() runs it for the app's pending request and hands
 * its result back, as Android would.
 */
package rdservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

public class RdService extends Activity {
    public static final String INFO = "in.gov.uidai.rdservice.fp.INFO", CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    static final String DEVICE = "<DeviceInfo dpId=\"STANDIN\" rdsId=\"STANDIN.RDS\" rdsVer=\"1.0.0\" dc=\"%s\" mi=\"MODEL\" mc=\"%s\"/>";
    /** When set, the next capture answers this error (errCode 720) instead of a fingerprint. */
    public static String error;

    /** Installs the stand-in as the RD-service app of the given package. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName component = new ComponentName(packageName, RdService.class.getName());
        packages.addActivityIfNotPresent(component);
        for (String action : new String[]{INFO, CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(component, filter);
        }
        error = null;
    }

    /** Answers the request the caller started for a result, if an installed app handles it. */
    public static void answer(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        if (caller.getPackageManager().resolveActivity(request.intent, 0) == null) throw new IllegalStateException("no RD service");
        RdService service = Robolectric.buildActivity(RdService.class, new Intent(request.intent)).create().get();
        shadowOf(caller).receiveResult(request.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent reply = new Intent();
        String device = String.format(DEVICE, "dc-" + getPackageName(), random(16));
        if (INFO.equals(getIntent().getAction())) {
            reply.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"stand-in\"><Interface id=\"DEVICEINFO\" path=\"" + INFO
                    + "\"/><Interface id=\"CAPTURE\" path=\"" + CAPTURE + "\"/></RDService>");
            reply.putExtra("DEVICE_INFO", device);
        } else if (error != null) {
            reply.putExtra("PID_DATA", "<PidData><Resp errCode=\"720\" errInfo=\"" + error + "\"/></PidData>");
            error = null;
        } else {
            String options = getIntent().getStringExtra("PID_OPTIONS");
            // Skey, Hmac and Data are random Base64, not the encrypted PID block a real RD service
            // builds from the scan, so only their form can be checked.
            reply.putExtra("PID_DATA", "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"" + option(options, "fCount")
                    + "\" fType=\"" + option(options, "fType") + "\" nmPoints=\"30\" qScore=\"70\"/>" + device
                    + "<Skey ci=\"" + LocalDate.now().plusYears(1).toString().replace("-", "") + "\">" + random(256) + "</Skey><Hmac>" + random(32)
                    + "</Hmac><Data type=\"" + ("0".equals(option(options, "format")) ? "X" : "P") + "\">" + random(512) + "</Data></PidData>");
        }
        setResult(RESULT_OK, reply);
        finish();
    }

    static String option(String options, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(options == null ? "" : options);
        return m.find() ? m.group(1) : "";
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }
}
