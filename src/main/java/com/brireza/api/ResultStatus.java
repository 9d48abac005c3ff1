package com.brireza.api;

//enum to indicate if a request succeeded or failed, if it failed did it cause a fatal? 
public enum ResultStatus {
	/**
	 * ValidationActivity ignores any response whose status is not SUCCESS, treating all other
	 * values alike.
	 */
	SUCCESS,
	FAILURE,
	FAILURE_FATAL,
	NO_CONNECTION,
}
