/*
 * Receives a finished request's Response with its extracted data, and supplies the Contexts that
 * the request tasks use.
 */
package com.brireza.account;

import android.content.Context;

import org.json.JSONObject;

import com.brireza.api.Response;

public interface ApiCallback {
	void onResult(Response response, JSONObject data);
	String getAuthUrl();
	Context getApplicationContext();
	Context getContext2();
}
