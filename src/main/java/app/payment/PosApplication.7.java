package app.payment;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosApplication extends Application {
	public HashMap<String, Bitmap> bitmapCache;
	public CardReaderHelper cardReader;
	public Context appContext;
	public ResultData resultData;
	public OutputListener outputListener;
	public boolean dukptReady;
	public boolean offlineMode;
	public String errorText;
	public boolean pinRequired;
	public String binText;
	public DeviceOutput deviceOutput;
	public TelephonyManager telephonyManager;
	public UsbDevice usbDevice;
	public String merchantName;
	public String bankKey;
	public String deviceModel;
	public String connectionMode = "NA";
	public AppContext qposHelper;
	public ResponseHandler networkHelper;
	public BluetoothHelper bluetoothHelper;
	public boolean cardDetailsMode;
	public String statusMessage;
	public HashMap<String, String> extraFields;
	public BluetoothConnector connection;
	public AppContext.FlowStep currentState;
	public String deviceSerial;
	public String cardScheme;
	public boolean busy;
	public String transactionType;
	public String amount2;
	public String transactionId;
	public String cardCategory;
	public String cardSeq;
	public JSONArray receiptItems;
	public JSONArray tlvArray;
	public String amountHex;
	public Map<String, String> transactionMap;

	public PosApplication() {
		super();
		busy = false;
		transactionType = "SALE";
		amount2 = "00";
		transactionId = "";
		cardCategory = "";
		cardSeq = "";
		receiptItems = new JSONArray();
		tlvArray = new JSONArray();
		amountHex = "";
		transactionMap = new HashMap<>();
	}

	public enum ConnectionType {
		BLUETOOTH, AUDIO, UART, USB, OTG, BLUETOOTH_BLE
	}

	public final void handleTransactionResult2(final BluetoothConnector result) {
		busy = false;
		// Captured before any handler runs so every failure callback below reports the step that
		// was active when the result arrived.
		final AppContext.FlowStep op = qposHelper.currentStep;
		connection = result;
		transactionId = "NA";

		// The case labels are values from getActionOrdinals() indexed by the current step's
		// ordinal, not the ordinals themselves; reordering the FlowStep enum changes which branch
		// runs only if that table changes too.
		switch (getActionOrdinals()[qposHelper.currentStep.ordinal()]) {
			case 5 :
			case 13 :
			case 10 :
			case 34 :
			case 40 :
			case 58 :
			case 59 :
				try {
					final JSONObject dataMap = result.data;
					final String transactionMode = getTransactionMap()
							.get("transactionMode");
					Logger.logInfo("Transaction Mode :-" + transactionMode
							+ "::\n json" + dataMap);
					// A PIN-required flow with a blank errorText is treated as a timeout and
					// reported under MD42; errorText must be non-null here or trim() throws.
					if (pinRequired
							&& "".equalsIgnoreCase(errorText.trim())) {
						resetPos();
						setResultData("Timeout Case", false, "MD42",
								getFieldValue("MD42"), "", "", null);
					} else {
						if (this.qposHelper.currentStep == AppContext.FlowStep.BALANCE_ENQUIRY) {
							this.amount2 = getJsonString(dataMap,
									"balanceAmount");
						}
						// Mode "1" reports a failure only when the response data is missing or
						// processDataMap rejects it; any other mode always reports one for MIURA,
						// QPOS, MPOS or USB.
						if ("1".equals(transactionMode)) {
							if (dataMap == null
									|| !this.processDataMap(result)) {
								if ("MIURA".equalsIgnoreCase(
										deviceModel)) {
									String msg_ = binText;
									StringBuilder stringBuilder = new StringBuilder()
											.append(String.valueOf(
													getFieldValue("MD23")));
									String errorDescription = result.description;
									setResultData("miura", false, msg_, stringBuilder.append(
											"\n")
											.append(errorDescription)
											.toString(), "", "", null);
									cardReader.displayMessage(
											"Transaction Declined");
									cardReader.close();
								} else {
									// USB mode, QPOS and MPOS share one failure path; any other
									// model in any other mode gets no result here.
									if (((this.connectionMode != null) && (this.connectionMode
											.toLowerCase().equals("usb")))
											|| ("QPOS".equalsIgnoreCase(
													deviceModel))
											|| ("MPOS".equalsIgnoreCase(
													deviceModel))) {
										Logger.logDebug(
												"Failure transaction mode 1");
										String msg_ = binText;
										StringBuilder stringBuilder = new StringBuilder()
												.append(String.valueOf(
														getFieldValue("MD23")));
										String errorDescription = result.description;
										setResultData("qpos", false, msg_, stringBuilder.append(
												"\n")
												.append(errorDescription)
												.toString(), "", "", null);
										resetPos();
									}
								}
							}

						} else {
							if ("MIURA".equalsIgnoreCase(deviceModel)) {
								final String msg_ = this.binText;
								final StringBuilder stringBuilder = new StringBuilder()
										.append(String
												.valueOf(this.getFieldValue(
														"MD23")));
								final String errorDescription = result.description;
								this.setResultData("else---miura", false, msg_,
										stringBuilder.append("\n")
												.append(errorDescription)
												.toString(),"","",null);
							} else {
								if (((this.connectionMode != null) && (this.connectionMode
										.toLowerCase().equals("usb")))
										|| ("QPOS".equalsIgnoreCase(
												deviceModel))
										|| ("MPOS".equalsIgnoreCase(
												deviceModel))) {
									this.resetPos();

									final String msg_ = this.binText;
									final StringBuilder stringBuilder = new StringBuilder()
											.append(String
													.valueOf(this.getFieldValue(
															"MD23")));
									final String errorDescription = result.description;
									this.setResultData("else---qpos", false,
											msg_,
											stringBuilder.append("\n")
													.append(errorDescription)
													.toString(),"","",null);
								}
							}

						}
					}
				} catch (final Throwable throwable) {
					// Rethrows checked and unchecked failures unchanged, so a JSONException or a
					// device error escapes this handler without being wrapped.
					throw sneakyThrow(throwable);
				}
				break;
			case 8 :
			case 9 :
				try {
					this.offlineMode = false;

					final JSONObject json = result.data;
					final String message = result.description;
					String msg;
					if (message != null && !"".equals(message.trim())) {
						if (json != null) {
							msg = result.description;
							((NetworkHelper) this.networkHelper).handleFailure(json.put("message",
									msg), op);
						} else {
							msg = result.description;
							((NetworkHelper) this.networkHelper)
									.handleFailure(
											new JSONObject()
													.put("message",
															msg),
											op);
						}
					} else {
						((NetworkHelper) this.networkHelper).handleFailure(
								new JSONObject().put(
										"message", "Could not fetch transaction receipt"),
								op);
					}
				} catch (final JSONException e) {
					throw sneakyThrow(e);
				}
				break;
			// The three offline-initialization cases fall back to the offline key and device id
			// before reporting failure, so the reader stays usable in offline mode.
			case 52 :
				Logger.logDebug("Offline sign in initialization failed");
				this.bluetoothHelper
						.insertMainKey(this.bluetoothHelper.getOfflineDes());
				this.saveDeviceId2(
						this.bluetoothHelper.getOfflineDeviceId());
				this.setResultData("Offline initialization failed", false,
						this.binText, "INITIALIZATION FAILED\n", "", "", null);
				break;
			// These steps need no failure handling.
			case 56 :
			case 57 :
				break;
			case 32 :
				try {
					JSONObject result_ = result.data;
					String message_ = result.description;
					if (message_ != null && !"".equals(message_.trim())) {
						// result.data is used without a null check, so a missing payload here ends
						// in a NullPointerException rather than a failure callback.
						final String message = result.description;
						((NetworkHelper) this.networkHelper)
								.handleFailure(result_.put("message", message),
										op);
					} else {
						((NetworkHelper) this.networkHelper).handleFailure(
								result_.put("message", "TMK Download Failed."),
								op);
					}
				} catch (final JSONException e) {
					throw sneakyThrow(e);
				}

				break;
			case 53 :
				Logger.logDebug("Offline initialization failed");
				this.bluetoothHelper
						.insertMainKey(this.bluetoothHelper.getOfflineDes());
				this.saveDeviceId2(
						this.bluetoothHelper.getOfflineDeviceId());
				this.setResultData("Offline initialization failed", false,
						this.binText, "INITIALIZATION FAILED\n", "", "", null);
				break;
			case 54 :
				Logger.logDebug("Offline initialization failed");
				this.bluetoothHelper
						.insertMainKey(this.bluetoothHelper.getOfflineDes());
				this.saveDeviceId2(
						this.bluetoothHelper.getOfflineDeviceId());
				this.setResultData("Offline initialization failed", false,
						this.binText, "INITIALIZATION FAILED\n", "", "", null);
				break;
			case 26 :

				try {
					((NetworkHelper) this.networkHelper).handleFailure(new JSONObject().put(
							"message", "Sorry, Email not delivered."), op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			case 27 :
				try {
					((NetworkHelper) this.networkHelper).handleFailure(new JSONObject().put(
							"message", "Sorry, the sms was not delivered."), op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			case 29 :
				try {
					final JSONObject json = result.data;
					final String message = result.description;
					// As in case 32, json is assumed non-null; the default text is used only when
					// the description is null or blank.
					if (message != null && !"".equals(message.trim())) {
						final String msg = result.description;
						((NetworkHelper) this.networkHelper)
								.handleFailure(json.put("message", msg), op);
					} else {
						((NetworkHelper) this.networkHelper)
								.handleFailure(
										json.put("message", "Logon Failed."),
										op);
					}
				} catch (final JSONException e) {
					throw sneakyThrow(e);
				}

				break;
			case 18 :
				// Marks any saved QR data as "NA" instead of deleting the key; commit() writes
				// synchronously before the switch returns.
				final SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences(this.appContext).edit();
				edit.putString("bharatQR_Data", "NA");
				edit.commit();
				break;
			case 20 :

				try {
					((NetworkHelper) this.networkHelper).handleFailure(new JSONObject().put(
							"message", "Error report. Please contact acmepay"),
							op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			case 44 :
				try {
					((NetworkHelper) this.networkHelper).handleFailure(new JSONObject().put(
							"message",
							"Connection timeout. Please check you internet connection and try again."),
							op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			// Unlisted steps are reported as a network timeout.
			default :
				try {
					((NetworkHelper) this.networkHelper).handleFailure(new JSONObject().put(
							"message",
							"Connection timeout. Please check you internet connection and try again."),
							op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
		}
	}

	public final boolean isResponseSuccessful(final JSONObject json) {
		// A JSONObject never equals a String, so only the null check affects the result.
		if (json != null && !json.equals("")) {
			Logger.logInfo("Response::::::" + json.toString());
			String resultCode = null;
			try {
				// A missing "result" key leaves resultCode null, which is passed to fromCode and
				// then treated as failure unless it maps to SUCCESS or DA.
				resultCode = json.getString("result");
			} catch (final JSONException e) {
				resultCode = null;
				final StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Logger.logInfo(sw.toString());
			}

			final BluetoothConnector result = BluetoothConnector
					.fromCode(resultCode);
			// DA counts as success in the same way as SUCCESS.
			if (result == BluetoothConnector.SUCCESS
					|| result == BluetoothConnector.DA) {
				Logger.logInfo(">>Service response success: " + result);
				return true;
			} else {
				Logger.logInfo(">>Service response fail: " + result);
				return false;
			}
		} else {
			return false;
		}
	}

	public void setResultData(final String message,
			final Boolean successFlag, final String tagId,
			final String tagValue, final String binType, final  String referenceNo,
			JSONObject json) {
		Logger.logInfo(
				"-------------setObjectOfResultData  Called::::::::"
						+ message + "\n" + tagId);
		// A new ResultData replaces the previous one on every call, so readers must take it before
		// the next result is set.
		resultData = new ResultData();
		resultData.enabled = successFlag;

		// A transaction-history hint under MD23 is stored as MD43. tagValue and tagId must not be
		// null.
		if (tagValue.contains("check Transaction History") && tagId.equalsIgnoreCase(
				"MD23")) {
			resultData.note = "MD43";
		} else {
			resultData.note = tagId;
		}

		resultData.terminalId = tagValue;

		try {
			if (json == null) {
				json = new JSONObject();
			}
			// Unboxes successFlag, so a null flag throws here. On failure any earlier "result"
			// value is replaced by "Failed".
			if (!successFlag) {
				if (json.has("result")) {
					json.remove("result");
				}
				json.put("result", "Failed");
			}
			if (this.cardDetailsMode) {
				json.put("transType", "CARD_DETAILS");
			} else {
				json.put("transType", currentState);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		// Concatenation stores the JSON as text, so later changes to json do not alter the
		// reference.
		resultData.reference = json + "";

		// The result is delivered through a handler message rather than returned.
		sendHandlerMessage(1013);
	}

	public void saveJsonData(final JSONObject json) {
		final BluetoothHelper helper = this.bluetoothHelper;
		final String text = json.toString();
		final JsonStore store = new JsonStore(helper.context);
		// The JSON is encoded with the helper's storage key before it is stored under "json", so
		// reads must decode with the same key.
		final String encoded = c.f.a.c.e.s.e_2.J(helper.getStorageKey(), text);
		store.storage.putValue(store.name, "json", encoded);
	}

	public void setResponseFlag(final String ksn, final boolean isSuccess) {
		Logger.logInfo(new StringBuilder(ksn)
				.append(">>>>>>setResponseFlag::::").append(isSuccess)
				.toString());
		dukptReady = isSuccess;
	}


	public void setTransactionMap(final Map<String, String> map) {

		Logger.logInfo("$$$$$$$$$$$$$$$$$$");

		Logger.logDebug("Transaction Map Before" + map);
		Logger.logDebug("Transaction GET Map Before"
				+ transactionMap);
		// Once getTransactionMap() returns null the map is never replaced.
		if (getTransactionMap() != null) {
			// Every branch allocates a fresh map, so a map passed in earlier is never modified;
			// the caller's map is copied, not kept.
			if (map != null && !this.offlineMode) {
				transactionMap = new HashMap<>();
				transactionMap.putAll(map);
				// outputListener must be set before an online map is stored, or this line throws.
				transactionMap.put("transactionTypeId",
						"" + this.outputListener.typeId);
			} else if (this.offlineMode || map == null) {
				transactionMap = new HashMap<>();
				transactionMap.put("tcResult", "1");
			}

		}
		Logger.logInfo(
				"Transaction GET Map After" + transactionMap);
	}

	public AppContext.FlowStep getCurrentTransaction() {
		return this.currentState;
	}

	public String getMerchantId() {
		return null;
	}

	public String getTerminalId() {
		return null;
	}

	public String getBatchNumber() {
		return null;
	}

	public String getCardNumber() {
		return null;
	}

	public String getReferenceNumber() {
		return null;
	}

	public String getInvoiceNumber() {
		return null;
	}

	public String getReceiptNumber() {
		return null;
	}

	public String getProtocolVersion() {
		return "2";
	}

	public String getLibraryVersion() {
		return "acmepayJar_v_1.1.0.0006.87";
	}

	public void onStatusUpdate(final String message) {

	}

	public String getCardHolderName() {
		return null;
	}

	public String getExpiryDate() {
		return null;
	}

	public String getCurrencyCode() {
		return null;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
