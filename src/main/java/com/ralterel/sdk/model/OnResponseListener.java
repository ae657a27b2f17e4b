/*
 * Generic callback that receives either the parsed response or the exception that ended the
 * request.
 */
package com.ralterel.sdk.model;

public interface OnResponseListener <T>{
	
	void onResponse(T response);
	
	void onError(Exception e);

}
