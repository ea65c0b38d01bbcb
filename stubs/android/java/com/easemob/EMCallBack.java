package com.easemob;

/**
 * Stand-in for the Easemob IM SDK's callback (the SDK is not served by any registry).
 * Only the members the app calls.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
