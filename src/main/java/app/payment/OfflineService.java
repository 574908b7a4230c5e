/*
 * Posts stored offline transactions to a server in the background, one request per service start.
 * onStartCommand spawns a thread that waits two seconds, checks the controller's network, offline
 * and online flags, reads the pending transactions, and builds an encrypted form map with
 * buildRequestMap, which also fills the service's url and txnCounter fields. PostTask sends that
 * map to the url field. In onPostExecute it reads the reply to delete the stored transaction, mark
 * it failed or leave it. While offline transactions remain it starts this service again; otherwise
 * it updates the offline status.
 */
package app.payment;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineService extends IntentService {
	/**
	 * Set in onCreate from the application's static holder; every later step dereferences it.
	 */
	public PosApplication controller;
	/**
	 * These fields hold the values of the last JSON object read by buildRequestMap; PostTask posts
	 * to url, and onStartCommand passes txnCounter on as the key for marking or deleting the
	 * stored transaction.
	 */
	public String url;
	public String userId;
    public String transactionId;
    public String deviceId;
    public String status;
    public String requestMessage;
    public String txnCounter;
    public PosApp app;

	public OfflineService() {
		super("Offline Service");
	}
	
	 /**
	  * Puts each object's encrypted request, device id, encrypted user id and encrypted reference
	  * under fixed keys. The keys are the same on every pass, so the map and the fields end up
	  * holding the values of the last object. With an empty array the map is empty and the fields
	  * keep their earlier values. A missing key throws JSONException, which is printed, and the
	  * loop moves on to the next object.
	  */
	 public HashMap buildRequestMap(JSONArray jsonArray) {
			HashMap hmapTemp = new HashMap();
			Logger.logInfo("JSON ARRAY HASHMAP " + jsonArray.length());

			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject;
				try {
					jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject != null){
						Logger.logInfo("JSON OBJECT " + i);

						//Fetching the details
						transactionId = jsonObject.getString("id");
						Logger.logInfo("JSON OBJECT SID " + transactionId);
						deviceId = jsonObject.getString("deviceId");
						Logger.logInfo("JSON OBJECT Device ID read");
						status = jsonObject.getString("status");
						Logger.logInfo("JSON OBJECT Status " + status);
						requestMessage = jsonObject.getString("requestMessage");
						Logger.logInfo("JSON OBJECT request read");
						url = jsonObject.getString("url");
						Logger.logInfo("JSON OBJECT URL " + url);
						userId = jsonObject.getString("userId");
						txnCounter = jsonObject.getString("txnCounter");

						// Drops the first 16 characters and the last one. A 17-character message
						// becomes empty. A shorter one throws StringIndexOutOfBoundsException,
						// which the JSONException handler does not catch, so it reaches the catch
						// in onStartCommand and no post is made.
						requestMessage = requestMessage.substring(16,requestMessage.length()-1);

						Logger.logInfo("url:::::;"+url);
						Logger.logInfo(">>>>>>>>SID::::::::"+transactionId);
						Logger.logInfo("Normal device Id read");
						Logger.logInfo("Stored device Id read");

						hmapTemp.put("requestMessage",controller.encryptRequest2(requestMessage));
						Logger.logDebug("Encrypted Request Message ::" + controller.encryptRequest2(requestMessage));

					    // The device id comes from the controller, not from the JSON object, and
					    // is sent without encryption.
					    hmapTemp.put("deviceId",controller.getOfflineDeviceId());
						Logger.logDebug("deviceId added");

						hmapTemp.put("userId", controller.encryptRequest2(userId));
						Logger.logDebug("Encrypted userId ::"+controller.encryptRequest2(userId));
						
						// The reference sent is a fixed prefix followed by the transaction
						// counter, encrypted like the other values.
						hmapTemp.put("uniqueRefId",controller.encryptRequest2("ACMEPAY"+txnCounter));

						Logger.logInfo("HMAPTEMP REquest msg in getRequest::::"+ hmapTemp.keySet());
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
			return hmapTemp;
		}
	 
	@Override
	public void onCreate() {
		Log.i("OFFLINEServiceClass", ">>OFFLINEService onCreate");
		HashMap hmapTemp = new HashMap();
		// Android runs onCreate once per service instance, before any onStartCommand, so the
		// controller is in place when the worker thread reads it.
		app = PosApp.holder;
		controller = app.controller;
	}
	
	@Override
	public void onDestroy() {
		Log.i("OFFLINEServiceClass", ">>Service onDestroy");
	}
	
	/**
	 * Intents are not handed to this method, because onStartCommand below is overridden without
	 * calling super, the IntentService method that queues them for it.
	 */
	@Override
	public void onHandleIntent(Intent arg0) {
		Log.i("OFFLINEServiceClass", ">>Handle Intent");
	}
	
	/**
	 * Does the work on its own thread, so the two-second wait and the database and network calls
	 * stay off the main thread. It returns at once with START_STICKY, which asks Android to
	 * recreate the service if its process is killed.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startid) {
		
		Logger.logInfo("Start Command");
		Log.i("OFFLINEServiceClass", ">>Service onStartCommand");
		new Thread(new Runnable() {
		      public void run() {
		    	 // Gives this new worker thread its own message loop; each start creates a fresh
		    	 // thread, so prepare is called only once per thread.
		    	 Looper.prepare();
		    	  try {
				      	    	  Thread.sleep(2000);

				        	    	 // Three early exits: no network, the controller is not
				        	    	 // offline, or the online flag is set, which this branch logs
				        	    	 // as manual posting. Only when all three checks pass does the
				        	    	 // automatic post run.
				        	    	 if(!controller.isNetworkConnected()){
				        	    		 stopSelf();
				        	    	 } else if(!controller.isOffline()){
				        		            	stopSelf();
				        		     } else if(controller.online){
				        		            	Logger.logDebug("Background Service Stopped TRue ");
				        		            	stopSelf();
				        		            	Logger.logDebug("Manual Posting  TRue ");
				        		     }else {
				        		            	Logger.logDebug("Automatic Posting  TRue ");
				        		            	try {
													// Called with false before the pending transactions
													// are read; an IOException is printed and the post
													// still goes ahead.
													controller.comparePostedData(false);
												} catch (IOException e1) {
													e1.printStackTrace();
												}

				        		          	// An empty array skips the post, and the thread then
				        		          	// reaches stopSelf, so nothing more happens until the
				        		          	// service is started again.
				        		          	JSONArray jsonArray = controller.getUserOfflineTxns();
				        		          	if(jsonArray.length() > 0) {
				        		          		
				        		          	 try {
				        		          		
				        		          		 // One map is built from the whole array, so each
				        		          		 // service start sends one request, carrying the last
				        		          		 // transaction read; the next start comes from
				        		          		 // PostTask.onPostExecute.
				        		          		 HashMap hmapReq = buildRequestMap(jsonArray);

											     Logger.logInfo("url::;"+url);
											     // Passes the url and txnCounter fields just set by
											     // buildRequestMap. execute returns at once;
											     // doInBackground runs on AsyncTask's background
											     // executor and onPostExecute on the main thread.
											     new PostTask(hmapReq, url, txnCounter).execute();
											    	} catch (Exception e) {
										        e.printStackTrace();
											    }
				        		          	 }
				        		     }
		    	  } catch (InterruptedException e) {
		    		  e.printStackTrace();
		    	  }
		      // Also reached right after execute returns, while the AsyncTask may still be
		      // running; its onPostExecute can start the service again.
		      stopSelf();
		      
		    
		      }
		    }).start();
		    return START_STICKY;
		  }
		 
	 /**
	  * Sends one encoded form map and acts on the reply; txnId is the counter used to mark, delete
	  * or count the stored transaction.
	  */
	 public class PostTask extends AsyncTask<Void,Void,String> {
	        final public String txnId;
			public HashMap<String, String> requestParams;


	        /**
	         * The url argument is only logged; doInBackground posts to the enclosing service's url
	         * field.
	         */
	        public PostTask(HashMap hashmap, String url,String txnCounter) {
	        	this.requestParams = hashmap;
	            txnId = txnCounter;
	            Logger.logInfo("tttttt requestList::::plain "+requestParams.keySet()+"\nurl:::"+url);

	        }

	        @Override
	        public void onPreExecute() {
	            super.onPreExecute();
	        }

	        @Override
	        public String doInBackground(Void... voids) {
	            String result = null;

	            try {
	            	result = postRequest(url,requestParams);
	            	Logger.logInfo("RESPONSE ::::::"+result);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } 
	            return result;
	        }


	        @Override
	        public void onPostExecute(String result) {
	            PosApplication controller = PosApp.holder.controller;
	            String response = result;
	            if(!controller.online){
	               	  
	              Logger.logInfo("Service Response : " + response);
                  Logger.logInfo("Service Response TXN Counter: " + txnId);
                  
	              // Plain-text replies are sorted before any decryption. An empty string comes
	              // from an HTTP-level failure in postRequest. IDK triggers syncAll. Duplicate,
	              // Invalid or Settled mark the transaction failed. Anything else is handled as an
	              // encrypted JSON reply.
	              if (result == null || result.equals("") || result.trim().contains("IDK") || result.trim().contains("Duplicate") || result.trim().contains("Invalid") || result.trim().contains("Settled")) {
	               	   
	                        // Empty reply: mark the transaction failed, then start the service
	                        // again while offline transactions remain, or else update the offline
	                        // status.
	                        if (result.equals("")) {
	                            controller.markOfflineFailed(txnId);

                            if (controller.countOfflineTransactions() > 0) {

                                Intent intent = new Intent(controller.appContext, OfflineService.class);
                                controller.appContext.startService(intent);

                            } else {

                                controller.updateOfflineStatus();


                            }
                        } else if (result.trim().contains("IDK")) {

                            controller.syncAll();
                        } else {

                            controller.markOfflineFailed(txnId);
	                       	   
	                       	// For Duplicate or Settled the record is also deleted from
	                       	// bluetoothHelper, cacheProvider and, with an SD card, backupWriter;
	                       	// for Invalid it stays stored, marked failed.
	                       	if(result.trim().contains("Duplicate") || result.trim().contains("Settled")) {
                       		   
                            controller.bluetoothHelper.deleteUpdatedTransaction(txnId);
                            controller.cacheProvider.deleteTransactionByCounter(txnId);
                            if (controller.isSdCardPresent()) {
                                controller.backupWriter.deleteTransactionByCounter(txnId);
	                                }
	                           }
	                            // Starting the service again makes its next run read
	                            // getUserOfflineTxns afresh and post from that array.
	                            if (controller.countOfflineTransactions() > 0) {

                                Intent intent = new Intent(controller.appContext, OfflineService.class);
                                controller.appContext.startService(intent);

                            } else {
                                controller.updateOfflineStatus();
                            }
                        }


                    } else {

                      try {

                        // A null from decryption is only logged; the transaction is neither marked
                        // nor deleted, and no further start is requested here.
                        JSONObject jsonDecrypted = controller.parseEncryptedResponse(result);

                        if (jsonDecrypted == null) {
                            Logger.logInfo("*******************COULD NOT POST*****************" + txnId);
                        } else if (controller.isResponseSuccessful(jsonDecrypted)) {

                            Logger.logDebug("TRANSACTION POsted");

                            Logger.logDebug("Before removing value:::::" + controller.bluetoothHelper.getKeysTableCount());
                            Logger.logDebug("Before removing value from external database:::::" + controller.cacheProvider.getKeysTableCount());
                            if (controller.isSdCardPresent()) {
                                Logger.logDebug("Before removing value from SDCARD database:::::" + controller.backupWriter.getSdCardPathLogged());

                            }

                            // On success the record is deleted from each store by its counter; the
                            // counts logged before and after show the removal.
                            controller.bluetoothHelper.deleteUpdatedTransaction(txnId);

                            controller.cacheProvider.deleteTransactionByCounter(txnId);
                            if (controller.isSdCardPresent()) {
                                controller.backupWriter.deleteTransactionByCounter(txnId);

                            }

                            Logger.logDebug("After removing value:::::" + controller.bluetoothHelper.getKeysTableCount());
                            Logger.logDebug("After removing value from external database:::::" + controller.cacheProvider.getKeysTableCount());
                            if (controller.isSdCardPresent()) {
                                Logger.logDebug("After removing value from SDCARD database:::::" + controller.cacheProvider.getKeysTableCount());

                            }

                            // The online flag is checked again here: while offline the service is
                            // restarted, otherwise postOfflineData continues the posting.
                            if (controller.countOfflineTransactions() > 0) {
                                if (!controller.online) {
                                    Intent intent = new Intent(controller.appContext, OfflineService.class);
                                    controller.appContext.startService(intent);
                                } else {
                                    controller.postOfflineData();
                                }

                            } else {
                                controller.updateOfflineStatus();

                            }
                        } else if (jsonDecrypted.has("IDK")) {
                            controller.syncAll();
                        } else {

                                // A result equal to 97, ignoring case, or a message starting with
                                // 97 is logged as a timeout and leaves the transaction unmarked;
                                // any other value marks it failed. For example, result 05 with
                                // message Declined marks it failed. A reply with neither field is
                                // not marked. An exception inside the check is printed, and the
                                // restart step below still runs.
                                if(jsonDecrypted.has("result") || jsonDecrypted.has("message")){

                                    try {
                                    if(controller.getJsonString(jsonDecrypted,"result").equalsIgnoreCase("97")
                                            || controller.getJsonString(jsonDecrypted,"message").startsWith("97")
                                            ||controller.getJsonString(jsonDecrypted,"message").startsWith("97 Communication Error")){

                                        Logger.logInfo("Timeout Case");

                                    }else {
                                        Logger.logDebug("Not Timeout");
                                        controller.markOfflineFailed(txnId);

                                    }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                    Logger.logDebug("TRANSACTION Failed");

                                    // Whether or not the transaction was marked, the service is
                                    // started again while offline transactions remain.
                                    if (controller.countOfflineTransactions() > 0) {

                                        Intent intent = new Intent(controller.appContext, OfflineService.class);
                                        controller.appContext.startService(intent);

                                    } else {

                                        controller.updateOfflineStatus();


                                    }


                        }
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                    }



	               } else{
		               	   controller.postOfflineData();
	               }
	        }

	        /**
	         * Writes the params as a form-encoded POST body and returns the reply lines joined
	         * without separators. A non-200 code, a code of zero or less, or an exception before
	         * reading all give an empty string. An exception while reading returns the lines read
	         * so far.
	         */
	        public String postRequest(String url, HashMap<String, String> requestParams) {
	            Logger.logInfo("REQUEST MESSAGE:::::::::"+requestParams.keySet());
	        
	            StringBuilder response = new StringBuilder();
	            HttpURLConnection httpURLConnection = null;
				try {
					URL httpurl = new URL(url);
					Logger.logInfo("url:::::"+httpurl);
					httpURLConnection = (HttpURLConnection) httpurl.openConnection();
					// Both timeouts are 600000 ms, ten minutes, so a stalled server holds this
					// AsyncTask's worker that long.
					httpURLConnection.setReadTimeout(600000);
					httpURLConnection.setConnectTimeout(600000);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					OutputStream os = httpURLConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					String requestStr =(encodeParams(requestParams));
					writer.write(requestStr);
					writer.flush();
					writer.close();
					os.close();
					// getResponseCode sends the request and returns -1 when the reply has no valid
					// status line; that case sets response to null, which is returned as an empty
					// string.
					int responseCode = httpURLConnection.getResponseCode();
					 Logger.logInfo("responseCode in >>Service: " + responseCode);
					if (responseCode > 0) {
						if (responseCode == HttpURLConnection.HTTP_OK) {
							BufferedReader bufferedReader = new BufferedReader(
									new InputStreamReader(
											httpURLConnection.getInputStream()));
							String line;
							while ((line = bufferedReader.readLine()) != null) {
								response.append(line);
							}
							Logger.logInfo("RESPONSE OFFLINE TASK"+response);
						}else{
							 response.append("");
						}
					}else{
						response = null;
					}
				    
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Disconnects on every path, including after an exception.
					if(httpURLConnection != null)
						httpURLConnection.disconnect();
				}
	            return response !=null ?response.toString():"";
	        }
	        
	        /**
	         * Joins the entries as key=value pairs separated by '&', URL-encoding both sides in
	         * UTF-8 and sending null values as empty. For example, userId mapped to "a b" gives
	         * userId=a+b. Pairs follow the HashMap's iteration order, which HashMap does not tie
	         * to insertion order.
	         */
	        public final String encodeParams(HashMap<String, String> params)
	                throws UnsupportedEncodingException {
	            StringBuilder encodedParams = new StringBuilder();
	            boolean firstParam = true;
	            
	            for (HashMap.Entry<String, String> entry : params.entrySet()) {
	                if (firstParam) {
	                    firstParam = false;
	                } else
	                    encodedParams.append('&');

	                
	                String key = entry.getKey(), val = entry.getValue();
	                if (entry.getValue() == null) {
	                    val = "";
	                }

	                encodedParams
	                        .append(URLEncoder.encode(key, "UTF-8"))
	                        .append('=')
	                        .append(URLEncoder.encode(val, "UTF-8"));
	            }
	            Logger.logInfo("Final request length:: "+encodedParams.length());
	            return encodedParams.toString();
	        }
	    }

}
