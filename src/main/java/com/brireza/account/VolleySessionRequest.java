/*
 * Sends a form POST through a shared Volley queue and handles the reply much as ApiTask does, with
 * fewer outcomes. send builds the URL from the server URL and this instance's endpoint, then
 * queues a StringRequest whose getParams returns the stored params. On a reply it parses the JSON,
 * classifies it in handleResponse and routes it in notifyResult. Unlike ApiTask, a nosession reply
 * yields FAILURE, never FAILURE_FATAL, and a forced logout calls ApiRequests.logOut without first
 * clearing the session or opening the start screen. The cookie manager and the request queue are
 * static and shared by all instances.
 */
package com.brireza.account;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brireza.R;
import com.brireza.activities.StartActivity;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.JsonUtils;
import com.brireza.helper.ResourceUtils;
import com.brireza.session.SessionStore;
import com.crashlytics.android.Crashlytics;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class VolleySessionRequest {
	private static VolleySessionRequest instance;
	private Map<String, String> params;
	private String endpoint;
	private ApiCallback listener;
	private Response response;
	/**
	 * Installed as the default CookieHandler only when this class has not yet created one; ApiTask
	 * keeps its own static manager, so whichever class creates its manager later replaces the
	 * default.
	 */
	private static CookieManager cookieManager;
	private static RequestQueue requestQueue;
	
	private VolleySessionRequest(){		
	}
	
	/**
	 * setup builds a new Response, so the request type must be set after it, as here.
	 */
	public VolleySessionRequest(String endpoint, Map<String, String> params, ApiCallback listener, RequestType requestType) {
		setup(endpoint, params, listener);
		response.requestType = requestType;
	}

    public void setup(String endpoint, Map<String, String> params, ApiCallback listener) {
        this.endpoint = endpoint;
        this.params = params;
        this.listener = listener;
        this.response = new Response();
        this.response.status = ResultStatus.FAILURE;
    }

    public void send(){
    	// No post path is inserted, unlike SnapUploadTask, so the endpoint is appended directly to
    	// the server URL.
    	final String baseUrl = ResourceUtils.getServerUrl(listener.getContext2())  + endpoint;
        if(cookieManager == null) {
            cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
        }
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers these callbacks on the main thread, so handleResponse
                        // and notifyResult can start activities directly.
                        try {
            	    		JSONObject data = new JSONObject(response);
            	    		handleResponse(data);
            	    		notifyResult();
                        } catch(JSONException e) {
                        	AppUtils.logException(e);
                        	notifyResult();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors reach the listener as NO_CONNECTION.
                        Log.e("buzzx", error.toString());
                        VolleySessionRequest.this.response.status = ResultStatus.NO_CONNECTION;
                        notifyResult();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        return VolleySessionRequest.this.params;
                    }
        };
        // One request queue, created by the first send, serves every later send.
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(listener.getContext2().getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Runs the same checks in the same order as ApiTask.doInBackground: the first true flag
     * returns with FAILURE, and only a full pass reaches SUCCESS.
     */
    private void handleResponse(JSONObject jResult) {
    	try{                
			this.response.data = jResult;
			
			if(jResult.has("unavailable") && Boolean.parseBoolean(jResult.getString("unavailable"))) {
				this.response.errorMessage = ResourceUtils.replaceAppName(listener.getContext2(), listener.getContext2().getString(R.string.service_not_available_msg));
	        	Crashlytics.log ("Key Under Maintainance");
				this.response.status = ResultStatus.FAILURE;

				return;
			}
			
			// server reports no session
			if(jResult.has("nosession") && Boolean.parseBoolean(jResult.getString("nosession"))) {
				Crashlytics.log ("no session");
				this.response.status = ResultStatus.FAILURE;
				return;
			}
			
			if (jResult.has("auto_login_fail") && Boolean.parseBoolean(jResult.getString("auto_login_fail"))) {
				Crashlytics.log ("auto login fail");
				this.response.status = ResultStatus.FAILURE;
				return;
			}
			
			// apply the config if the server resent it
			if(jResult.has("config_resent") && jResult.has("config") && jResult.getBoolean("config_resent")) {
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
					Crashlytics.logException(ex);
				}
				
			}
			
			this.response.status = ResultStatus.SUCCESS;
			
	    }catch (Exception parseError){
	    	this.response.status = ResultStatus.NO_CONNECTION;
	    }
    }
    
    private void notifyResult() {
    	// Typing and seen notices are dropped without calling the listener.
    	if(this.response.requestType == RequestType.TYPING_START || this.response.requestType == RequestType.TYPING_STOP || this.response.requestType == RequestType.MESSAGE_SEEN) {
		}
		else if(this.response.requestType == RequestType.REQUEST_LOG_OUT) {
			Context ctx = listener.getContext2();
			SessionStore.clearSession(ctx);
			Intent notifiedIntent = new Intent(ctx, StartActivity.class);
			notifiedIntent.putExtra("show_pwd", false);
			notifiedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			ctx.startActivity(notifiedIntent);
		}
		else { // check result for error	
			// Missing data or keys leave noSession false and status empty, so neither lookup
			// forces a logout.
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
				// Example: nosession true logs out for every request type, LOGIN included, while
				// status "suspended" on a LOGIN request is delivered to the listener.
				if(noSession 
					// status 15 is accepted for ACTIVATE_PROFILE; any status is accepted for LOGIN
					|| ((status.equalsIgnoreCase("15") && this.response.requestType != RequestType.ACTIVATE_PROFILE) || status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("suspended")) && this.response.requestType != RequestType.LOGIN) {
					// Unlike ApiTask, no navigateToStart step runs before this call, and the
					// listener gets no onResult here.
					ApiRequests.logOut(listener);
				}
				else {
					delivered = true;
					listener.onResult(this.response, JsonUtils.getData(this.response));
				}
			} catch(Exception ex) {
				// As in ApiTask, the listener is not called twice.
				if(delivered)
					throw ex;
				// Reached only when something threw before delivery, so the listener still
				// receives the response once.
				this.listener.onResult(this.response, JsonUtils.getData(this.response));
			}
		}
    }
}
