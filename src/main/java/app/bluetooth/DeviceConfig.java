/*
 * Holds process-wide static device settings and derives audio and volume tuning from the phone's
 * Build brand and model. init must run first to store the Context, since adjustVolume and
 * isNetworkConnected return false without it. buildConfig picks tuning numbers per device in a
 * fixed order of checks, optionally adjusts volume, and returns the chosen values and a row of
 * audioParams in a Hashtable under fixed keys.
 */
package app.bluetooth;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dspread.xpos.A01Kernel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class DeviceConfig {

    public static String sessionToken = "";
    public static boolean handshakeDone = false;
    /**
     * Gates all network checks: while false, isNetworkConnected returns false and buildConfig
     * skips its network branch.
     */
    public static boolean networkCheckEnabled = false;
    /**
     * brand and model are read once when the class loads.
     */
    public static String model = Build.MODEL;
    public static String brand = Build.BRAND;
    public static String productId = "";
    public static String serialNo = "";
    /**
     * Cleared by buildConfig for one device branch and then passed out under the audioControl key.
     */
    public static boolean audioControl = true;
    public static Context appContext = null;
    /**
     * Decimal string of tenths of the maximum volume; when non-empty it replaces the brand and
     * model table, and a non-numeric value makes parseInt throw NumberFormatException.
     */
    public static String volumeSetting = "";
    public static String deviceTag = "";
    public static String terminalId = "";
    public static String jniVersion = "";
    public static String deviceKey = "";
    public static String deviceName = "";
    // Audio parameter table
    public static byte[][] audioParams = {{0x09, 0x01, 0x12, 0x01, 0x00, 0x7F, 0x20, 0x02, 0x09, 0x10},
        {0x09, 0x01, 0x12, 0x01, 0x00, 0x03, 0x03, 0x02, 0x09, 0x10}, {0x09, 0x01, 0x12, 0x01, 0x01, 0x7F, 0x7F, 0x02, 0x09, 0x10}, {0x12, 0x01, 0x24, 0x01, 0x00, 0x7F, 0x7F, 0x04, 0x12, 0x20}};

    public static void init(Context context, String terminal) {
        PosLog.info("phone brand: " + brand + ",model: " + model);
        appContext = context;
        terminalId = terminal;
    }

    /**
     * Sets the music stream to maxVolume * factor / 10 with integer division, for example a
     * maximum of 15 and factor 8 gives 120/10 = 12. Returns false only when no Context was stored.
     */
    public static boolean adjustVolume() {
        Context context = appContext;
        if (context == null) return false;
        int factor = 8;
        int mid = 6;
        int min = 4;
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (!("".equals(volumeSetting)) && volumeSetting != null) {
            factor = Integer.parseInt(volumeSetting);
        } else {
            // Brand checks ignore case; the first matching brand sets the factor, and unknown
            // brands get 10.
            if (brand.toUpperCase().equals("MOTO") || brand.toUpperCase().equals("MOTO_RTEU") || brand.toLowerCase().equals("motorola")) {
                factor = min;
            } else if (brand.toLowerCase().equals("google")) {
                factor = 8;
            } else if (brand.toLowerCase().equals("samsung")) {
                if (model.equals("OMAP_SS")) {
                    factor = mid;
                } else if (model.equals("GT-N7000")) {
                    factor = 8;
                } else if (model.equals("GT-N7100") || model.equals("GT-S5570") || model.equals("SM-N9008")) {
                    factor = 10;
                } else if (model.equals("SM-N9109W")) {
                    factor = 8;
                } else {
                    factor = 9;
                }
            } else if (brand.toUpperCase().equals("ZTE")) {
                if (model.equals("ZTE U970") || model.equals("ZTE U930")) {
                    factor = 4;
                } else {
                    factor = mid;
                }
            } else if (brand.toUpperCase().equals("LENOVO")) {
                if (model.equals("Lenovo A366t")) {
                    factor = 10;
                } else if (model.equals("Lenovo A66t")) {
                    factor = 8;
                } else {
                    factor = 9;
                }
            } else if (brand.toLowerCase().equals("coolpad")) {
                if (model.equals("Coolpad W706")) {
                    factor = 8;
                } else {
                    factor = 10;
                }
            } else if (brand.toLowerCase().equals("alps")) {
                factor = 8;
            } else if (brand.toLowerCase().equals("xiaomi")) {
                if (model.startsWith("MI 1S")) {
                    factor = 8;
                } else {
                    factor = 8;
                }
            } else if (brand.toLowerCase().equals("lge")) {
                factor = 10;
            } else if (brand.toLowerCase().equals("huawei")) {
                if (model.equals("PE-TL20")) {
                    factor = 9;
                } else {
                    factor = 10;
                }
            } else if (brand.toLowerCase().equals("honor")) {
                if (model.equals("Che1-CL20")) {
                    factor = 8;
                } else {
                    factor = 10;
                }
            } else {
                factor = 10;
            }
            // These model checks run after the brand checks, so a matching model wins whatever the
            // brand; they apply only when no volumeSetting is given.
            if (model.equals("U9200")) {
                factor = 8;
            } else if (model.equals("LG-P970")) {
                factor = 10;
            } else if (model.equals("HUAWEI T8600")) {
                factor = 4;
            } else if (model.equals("C8500")) {
                factor = 8;
            } else if (model.equals("MT887")) {
                factor = 4;
            }
        }
        PosLog.debug("max volume = " + maxVolume + ",current = " + currentVolume + " ,need set volume = " + maxVolume * factor / 10 + ",factor = " + factor);
        // The volume is written only when it differs from the target, and FLAG_PLAY_SOUND plays
        // the platform's feedback sound.
        if (maxVolume * factor / 10 != manager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * factor / 10, AudioManager.FLAG_PLAY_SOUND);
        }
        return true;
    }

    public static boolean isNetworkConnected() {
        if (!networkCheckEnabled) return false;
        Context context = appContext;
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos == null || networkInfos.length <= 0) {
            return false;
        } else {
            for (int i = 0; i < networkInfos.length; i++) {
                PosLog.info(i + "===状态===" + networkInfos[i].getState());
                PosLog.info(i + "===类型===" + networkInfos[i].getTypeName());
                // Returns true on the first network in CONNECTED state; each entry's state and
                // type are logged before it is checked.
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The four values start as delay 3, audiolevel 500, composite 20 and deviceType 1. Branches
     * are tried in order and the first match wins; some compare case-insensitively and others
     * exactly, so a brand spelled differently falls through to the final else.
     */
    public static Hashtable<String, Object> buildConfig() {
        int delay = 3;
        int audiolevel = 500;
        int composite = 20;
        int deviceType = 1;
        try {
            // delay only ever becomes 3, 1 or 0, so it stays a valid row index into the four rows
            // of audioParams.
            if (brand.toLowerCase().equals("alps") && model.toUpperCase().equals("QDB_E11")) {
                audiolevel = 1600;
                delay = 1;
                deviceType = 2;
            } else if (brand.toLowerCase().equals("samsung") && model.equals("SM-N9109W")) {
                delay = 0;
                composite = 8;
                deviceType = 2;
            } else if ((brand.toLowerCase().equals("htc") && model.startsWith("HTC 802t")) || (brand.toLowerCase().equals("huawei") && model.startsWith("HUAWEI P7")) || (brand.toLowerCase().equals("huawei") && model.startsWith("PE-TL"))) {
                deviceType = 2;
                delay = 0;
                audiolevel = 200;
            } else if (brand.toUpperCase().equals("UOOGOU") && model.toUpperCase().equals("UOOGOU")) {
                audiolevel = 200;
                delay = 0;
                composite = 8;
            } else if ((brand.equals("Honor") && model.equals("Che1-CL20")) || (brand.equals("Huawei") && model.equals("C8817D")) ||
                    (brand.equals("samsung") && model.equals("SM-G5308W")) || (brand.equals("samsung") && model.startsWith("SM-A5")) || (brand.equals("Xiaomi") && model.startsWith("201"))) {
                composite = 50;
                deviceType = 2;
                audiolevel = 200;
            } else if (brand.equals("docomo") && model.startsWith("SO-03F")) {
                PosLog.debug("sony*****");
                audioControl = false;
                composite = 50;
                audiolevel = 200;
            } else if (brand.equals("samsung") && model.toUpperCase().equals("SM-N9008")) {
                delay = 0;
                composite = 8;
            } else {
                delay = 0;
                audiolevel = 200;
                composite = 50;
                deviceType = 2;
            }

        } catch (Exception e) {
            e.printStackTrace();
            delay = 0;
            audiolevel = 200;
            composite = 50;
            deviceType = 2;
        }

        // When network checks are on and a network is up, the native kernel's JNI version is
        // stored in jniVersion.
        if (networkCheckEnabled && isNetworkConnected()) {
            int jniVer = A01Kernel.a().java_get_jni_version();
            jniVersion = String.valueOf(jniVer);
            new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            String devType = brand.trim() + "_" + model.trim();
            devType.toUpperCase().replace(" ", "_");
        }

        // Volume is adjusted only when volumeSetting is given, never from the brand and model
        // table alone.
        if (volumeSetting != null && !"".equals(volumeSetting)) {
            DeviceConfig.adjustVolume();
        }
        // The row itself is returned under paras, not a copy, so changes by the caller reach
        // audioParams.
        byte[] paras = audioParams[delay];
        Hashtable<String, Object> _param = new Hashtable<>();
        // Keys are spelled as they stand, including negatvie, and readers must use the same
        // strings; every value is non-null, which Hashtable requires.
        _param.put("audio_decode_config_index", delay);
        _param.put("PLAY_BUF_SIZE_COO", deviceType);
        _param.put("positive", audiolevel);
        _param.put("negatvie", composite);
        _param.put("audioControl", audioControl);
        _param.put("paras", paras);
        return _param;
    }

}
