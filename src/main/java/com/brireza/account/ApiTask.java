/*
 * Posts a form-encoded request to one server URL on a background thread, parses the JSON reply
 * into a Response, and hands it to an ApiCallback on the main thread. doInBackground builds the
 * body from the params map, then any action items and multi-value lists. It reads the whole reply
 * as one string and classifies it into a ResultStatus, applying any resent config and saving any
 * session data on the way. onPostExecute then does one of three things: it ignores typing and seen
 * notices, sends the user to the start screen on logout, or checks the session fields to choose
 * between a forced logout and delivering the result. The server URL and the cookie manager are
 * static, built by the first request and shared by every later one.
 */
package com.brireza.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brireza.R;
import com.brireza.activities.StartActivity;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.JsonUtils;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.session.SessionStore;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The AsyncTask's Object generics carry nothing: doInBackground returns null, and the outcome
 * travels through the response field instead.
 */
class ApiTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Starts as FAILURE. doInBackground overwrites its status and data, and onPostExecute reads
	 * them back on the main thread.
	 */
	private Response response;
	private Map<String, String> params;
	private String endpoint;
	private ApiCallback listener;
	private ArrayList<String> actionItems;
	/**
	 * Each key is sent as repeated fields named paramName + key + "[]".
	 */
	private HashMap<String, ArrayList<String>> multiParams;
	/**
	 * Both body writers use this name, so when both setters are called, the last call's name
	 * applies to both lists.
	 */
	private String paramName;
	/**
	 * Built once from the server URL plus this task's endpoint, then reused by every later
	 * instance without calling ResourceUtils again.
	 */
	private static String baseUrl;
	/**
	 * Installed as the process-wide CookieHandler on first use, so connections send back the
	 * cookies from earlier replies.
	 */
	private static CookieManager cookieManager;
	

    ApiTask(Map<String, String> params, ApiCallback listener) {
		initialize(params, listener);
	}
    
    /**
     * The request type steers onPostExecute, and the two-argument constructor does not set it.
     */
    ApiTask(Map<String, String> params, ApiCallback listener, RequestType requestType) {
    	initialize(params, listener);
		this.response.requestType = requestType;
    }
    
    private void initialize(Map<String, String> params, ApiCallback listener) {
    	this.endpoint = "/service_andr_debug/ba_android.php";
		this.params = params;
		this.listener = listener;
		this.response = new Response();
		this.response.status = ResultStatus.FAILURE;
    }
    
    void setActionItems(ArrayList<String> actionItems) {
    	this.actionItems = actionItems;
    	this.paramName = "action_items[]";
    }
    
    /**
     * Example: the key "ids" with paramName "sel_" and the list ["1","2"] writes
     * &sel_ids[]=1&sel_ids[]=2.
     */
    void setMultiParams(HashMap<String, ArrayList<String>> multiParams, String paramName) {
        this.multiParams = multiParams;
        this.paramName = paramName;
    }
    
	protected Object doInBackground(Object... v) {
		HttpsURLConnection connection = null;
		String result = "";
		boolean closeConnection = true;
		
		try {
			// closeConnection defaults to true. The stored preference can leave the connection
			// undisconnected after a request that completed.
			if(listener != null && listener.getApplicationContext() != null)
				closeConnection = PreferenceStore.isCloseConnection(listener.getApplicationContext());
			
			// Only the first task in the process computes this value.
			if(baseUrl == null)
				baseUrl = ResourceUtils.getServerUrl(listener.getApplicationContext())  + endpoint;
			
			if(cookieManager == null) {
			   cookieManager = new CookieManager();
			   CookieHandler.setDefault(cookieManager);
			}
		    URL url = new URL(baseUrl);
			
			connection = (HttpsURLConnection) url.openConnection();
			
			// setDoOutput(true) makes the connection send the body as a POST.
			connection.setDoOutput(true);
			// Connect and read timeouts of 12000 ms. A SocketTimeoutException is caught below as
			// NO_CONNECTION.
			connection.setConnectTimeout(12000);
			connection.setReadTimeout(12000);
			
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

			// Pairs are written as key=value in the map's iteration order, and i keeps an & from
			// trailing the last pair; keys are not encoded, and a null value is written as the
			// text null, so {b=x y} gives b=x+y.
			int i=0;
			for(Map.Entry<String,String> set : params.entrySet()){
				String val = set.getValue() == null ? null : URLEncoder.encode(set.getValue(), "UTF-8");
				writer.write(set.getKey() + "=" + val);
				if(i != params.size()-1)
					writer.write("&");
				i++;
			}
			
			// The leading & joins the items to the params, so ["x","y"] adds
			// &action_items[]=x&action_items[]=y.
			if(actionItems != null){
				writer.write("&");
				
				for(int j=0; j<this.actionItems.size(); j++){
					String val = this.actionItems.get(j) == null ? null : URLEncoder.encode(this.actionItems.get(j), "UTF-8");
					
					writer.write(paramName+ "=" +val);
					
					if(j != this.actionItems.size()-1)
						writer.write("&");
				}
			}
			
			// Each key writes a leading & even when its list is null.
			if(multiParams != null) {
			    Iterator<String> it = multiParams.keySet().iterator();
			    while(it.hasNext()) {
			        String key = it.next();
			        ArrayList<String> list = multiParams.get(key);
			        writer.write("&");
			        if(list != null){
	                    for(int j=0; j<list.size(); j++){
	                        String val = list.get(j) == null ? null : URLEncoder.encode(list.get(j), "UTF-8");
	                        writer.write(paramName+key+ "[]=" +val);
	                        if(j != list.size()-1) {
	                            writer.write("&");
	                        }
	                    }
	                }
			    }
			}
			
			// Closing the writer ends the body before getInputStream sends it and waits for the
			// reply.
			writer.flush();
			writer.close();
			
			// Lines are joined without separators, so the reply reaches the tokenizer as a single
			// string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            while ((line=reader.readLine()) != null) {
            	result = result + line;
            }
            reader.close();
		} catch(SocketTimeoutException e) {
        	CrashLogger.logRequestTimeout(e);        	
        	this.response.status = ResultStatus.NO_CONNECTION;
        	closeConnection = true;
        }catch (IOException e) {
        	CrashLogger.logRequestTimeout(e);
        	this.response.status = ResultStatus.NO_CONNECTION;
        	closeConnection = true;
		} finally {
			if(closeConnection) {
	        	if (connection != null) {                        
	        		connection.disconnect(); 
	        	}
			}
		}
		
		// An empty reply makes nextValue throw, and a non-object value fails the cast; the outer
		// catch turns both into NO_CONNECTION.
		JSONObject jResult = null;
		
		try{        
			JSONTokener tokener = new JSONTokener(result);
			jResult = (JSONObject) tokener.nextValue();
			this.response.data = jResult;
			
			// Flags are read with getString and Boolean.parseBoolean, so both the JSON value true
			// and the text "TRUE" count.
			if(jResult.has("unavailable") && Boolean.parseBoolean(jResult.getString("unavailable"))) {
				this.response.errorMessage = ResourceUtils.replaceAppName(listener.getContext2(), listener.getContext2().getString(R.string.service_not_available_msg));
	        	Crashlytics.log ("Key Under Maintainance");
				this.response.status = ResultStatus.FAILURE;

				// The early return keeps status FAILURE and skips the config and session steps.
				return null;
			}
			
			// server reports no session
			if(jResult.has("nosession") && Boolean.parseBoolean(jResult.getString("nosession"))) {
				// When badparam is present the result is plain FAILURE; without it the result is
				// FAILURE_FATAL, which onPostExecute turns into a forced logout.
				if(jResult.has("badparam")) {
	                Crashlytics.log ("no session - bad param");
					this.response.status = ResultStatus.FAILURE;
				}
				else {
	                Crashlytics.log ("no session - service login fail");
					this.response.status = ResultStatus.FAILURE_FATAL;
				}
				return null;
			}
			
			if (jResult.has("auto_login_fail") && Boolean.parseBoolean(jResult.getString("auto_login_fail"))) {
				Crashlytics.log ("auto login fail");
				this.response.status = ResultStatus.FAILURE;
				return null;
			}
			
			// apply the config if the server resent it
			if(jResult.has("config_resent") && jResult.has("config") && jResult.getBoolean("config_resent")) {
				// Config and session errors are only logged, so they never change the status.
				try {
					JSONObject jConfig = jResult.getJSONObject("config");
					if(jConfig.length() > 0)
						SessionStore.applyServerConfig(listener.getContext2(), jConfig);
				} catch(Exception ex) {
					Crashlytics.logException(ex);
				}
			}
										
			// store the user session if included
			if(jResult.has("user_session") && !jResult.isNull("user_session")) {
				try {
					JSONObject jUserSession = jResult.getJSONObject("user_session"); 
					if(jUserSession.length() > 0)
						SessionStore.saveSessionData(listener.getContext2(), jUserSession);
				} catch(Exception ex) {
					if (listener != null) {
						Crashlytics.setString("className", listener.getClass().getName());
					} else {
						 Crashlytics.setString("className", "it is null..");
					}
					Crashlytics.logException(ex);
				}
			}
			
			// Reached only when no flag above returned early.
			this.response.status = ResultStatus.SUCCESS;
			
	    }catch (Exception parseError){
	    	this.response.status = ResultStatus.NO_CONNECTION;
	    }
	    return null;
	 }
	
	/**
	 * Clears the stored session, then starts StartActivity in a new task with the old one cleared,
	 * so Back cannot return to the signed-in screens.
	 */
	private void navigateToStart() {
		Context ctx = listener.getContext2();
		SessionStore.clearSession(ctx);
		Intent notifiedIntent = new Intent(ctx, StartActivity.class);
		notifiedIntent.putExtra("show_pwd", false);
		notifiedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(notifiedIntent);
	}
	    
	protected void onPostExecute (Object result) {
		super.onPostExecute(result);

		// Typing and seen notices never reach the listener, whatever their status.
		if(this.response.requestType == RequestType.TYPING_START || this.response.requestType == RequestType.TYPING_STOP || this.response.requestType == RequestType.MESSAGE_SEEN) {
		}
		else if(this.response.requestType == RequestType.REQUEST_LOG_OUT) {
			// Logout always navigates, whatever the status, and the listener is not called.
			navigateToStart();
		}
		else { // check result for error	
			// Both lookups fall back on any failure: null data or a missing key leaves noSession
			// false and status empty.
			boolean noSession = false;
			String status = "";
			
			try {
				noSession = this.response.data.getBoolean("nosession");
			} catch(Exception ex) {
				AppUtils.logException(ex);				
			}
			
			try {
				status = this.response.data.getJSONObject("user_session").getString("status");
			} catch(Exception ex) {
				AppUtils.logException(ex);				
			}
			
			boolean delivered = false;
			try {
				// Example: a FAILURE_FATAL or nosession reply logs out for every request type,
				// LOGIN included, because only the status clause is and-ed with the LOGIN test.
				if(this.response.status == ResultStatus.FAILURE_FATAL || noSession 
					// status 15 is accepted for ACTIVATE_PROFILE; any status is accepted for LOGIN
					|| ((status.equalsIgnoreCase("15") && this.response.requestType != RequestType.ACTIVATE_PROFILE) || status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("suspended")) && this.response.requestType != RequestType.LOGIN) {
					// The local session is cleared and the start screen opened before
					// ApiRequests.logOut is called with the same listener; onResult is not called
					// in this branch.
					navigateToStart();
					ApiRequests.logOut(listener);
				}
				else {
					delivered = true;
					listener.onResult(this.response, JsonUtils.getData(this.response));
				}
			} catch(Exception ex) {
				// If routing throws, the listener is still given the response. An exception of the
				// listener itself goes on, so the listener is not called twice.
				if(delivered)
					throw ex;
				// Reached only when a lookup or the navigation threw before delivery, so the
				// caller still gets the response as it stands.
				this.listener.onResult(this.response, JsonUtils.getData(this.response));
			}
		}
	}


}
