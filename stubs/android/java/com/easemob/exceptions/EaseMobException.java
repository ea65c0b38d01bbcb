package com.easemob.exceptions;

/**
 * Stand-in for the Easemob IM SDK's exception: carries the SDK error code
 * (-1000 user not found, -1001 no network, -1015 user exists, -1021 unauthorized, -1025 illegal user name).
 */
public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
