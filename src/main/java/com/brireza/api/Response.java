package com.brireza.api;

import org.json.JSONObject;

//struct for the response
public class Response {
	public RequestType requestType; //the request type
	public ResultStatus status; //the status, or result
	public JSONObject data; //any data return, parsed to JSONObject
	public String errorMessage; //an error message
	
	@Override
	public String toString() {
		String tmp;
		try {
			// A null status or requestType throws inside the try and yields "Invalid Data" instead
			// of crashing.
			tmp = "state:" + status.toString() + "\n" +
				"dataMessage:\n" +
				"errorMessage:" + errorMessage + "\n" +
				"requestType:" + requestType.toString();
			// Null data prints as "data:null" rather than being left out.
			if (data != null) tmp += "\ndata:" + data.toString();
			else tmp += "\ndata:null";
			return tmp;
		}catch (Exception e) {
			return "Invalid Data";
		}
	}
}
