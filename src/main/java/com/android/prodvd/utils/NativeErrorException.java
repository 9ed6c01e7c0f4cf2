package com.android.prodvd.utils;

/**
 * Exception to let other parts of application know
 * that something went wrong in native code
 */
public class NativeErrorException extends Exception {

	private String message;
	
	/**
	 * Message is the native method name followed by its error code.
	 */
	public NativeErrorException(String nativeMethodName, int error) {
		message = nativeMethodName + ": " + error;
	}
	
	@Override
	public String toString() {
		 return "NativeErrorException " + message;
	}

}
