/*
 * Holds a remote lock authorization reply that Gson fills from the JSON keys given in
 * @SerializedName, and exposes it read-only through getters. The nested Callback delivers either a
 * parsed response or a lock exception to whoever asked.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall;
import com.google.gson.annotations.SerializedName;

public class RemoteLockAuthResponse {

	@SerializedName("deviceType")
	private int deviceType;

	@SerializedName("unlockKey")
	private String unlockKey;

	@SerializedName("newUnlockKey")
	private String newUnlockKey;

	/**
	 * Gson can call this no-argument constructor and then set the fields from JSON by reflection.
	 */
	public RemoteLockAuthResponse() {
	}

	public RemoteLockAuthResponse(int deviceType, String unlockKey, String newUnlockKey) {
		this.deviceType = deviceType;
		this.unlockKey = unlockKey;
		this.newUnlockKey = newUnlockKey;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getUnlockKey() {
		return unlockKey;
	}

	public String getNewUnlockKey() {
		return newUnlockKey;
	}

	@Override
	public String toString() {
		return "RemoteLockAuthResponse, deviceType: " + deviceType + ", unlockKey:" + unlockKey + ", newUnlockKey:" + newUnlockKey;
	}

	public interface Callback {
		void onResponseReceived(boolean isMultiSearch, RemoteLockAuthResponse response);

		void onError(BleLockActionCall.BleLockActionResult.BleLockException exception);
	}

	public enum ErrorType {
		UNAUTHORIZED, CHECK_PERMISSION_FAILED, UNKNOWN
	}
}
