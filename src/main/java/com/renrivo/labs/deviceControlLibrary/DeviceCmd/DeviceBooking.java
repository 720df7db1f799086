/*
 * Holds one booking: an id, the target device's id and name, an access token, and begin and end
 * times in milliseconds. toJson and parseString go through a Gson that keeps only @Expose fields,
 * so the token, which has no @Expose, is left out in both directions. getJsonBody instead builds
 * an org.json object that does carry the token and turns null text into empty strings. The log
 * helpers hand the whole object to BaseUtil.toPrettyJson. A booking with neither a device id nor a
 * device name counts as a multi-device command.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.utilities.logger.LogData;

import org.json.JSONObject;

public class DeviceBooking implements ExclusionStrategy {

	@Expose
	@SerializedName("id")
	protected String id;

	@Expose
	@SerializedName("deviceId")
	protected String deviceId;

    @Expose
    @SerializedName("deviceName")
    protected String deviceName;


    @SerializedName("tobitAccessToken")
	protected String tobitAccessToken;

	@Expose
	@SerializedName("beginTimestampMs")
	protected long beginTimestampMs;

	@Expose
	@SerializedName("endTimestampMs")
	protected long endTimestampMs;

	private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private static final String TAG = BaseUtil.createTag(DeviceBooking.class);
	
	/**
	 * Leaves the strings null and both times at 0; DeviceCommand.getBooking returns such an
	 * instance when it has no booking.
	 */
	public DeviceBooking() {
		beginTimestampMs = 0;
    	endTimestampMs = 0;
	}

	public DeviceBooking(String id, String deviceId, String deviceName, String tobitAccessToken, long beginTimestampMs, long endTimestampMs) {
		this.id = id;
		this.deviceId = deviceId;
        this.deviceName = deviceName;
		this.tobitAccessToken = tobitAccessToken;
		this.beginTimestampMs = beginTimestampMs;
		this.endTimestampMs = endTimestampMs;
	}

    /**
     * Copy constructor to get rid of unnecessary properties (i.e. of inherited classes)
     *
     * @param booking booking to copy values from
     */
    public DeviceBooking(DeviceBooking booking) {
        // A null argument throws NullPointerException on this first read.
        this.id = booking.id;
        this.deviceId = booking.deviceId;
        this.deviceName = booking.deviceName;
        this.tobitAccessToken = booking.tobitAccessToken;
        this.beginTimestampMs = booking.beginTimestampMs;
        this.endTimestampMs = booking.endTimestampMs;

    }

	public String getDeviceId() {
		return deviceId;
	}

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    };

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getTobitAccessToken() {
		return tobitAccessToken;
	}

    public void setTobitAccessToken(String accessToken) {
        this.tobitAccessToken = accessToken;
    }

    public LogData getLogData() {
        LogData logData = new LogData();
        logData.add("scooter_booking", BaseUtil.toPrettyJson(this));
        return logData;
    }

    public String getLogString() {
        return BaseUtil.toPrettyJson(this);
    }

	/**
	 * Return JSON object containing the booking data
	 * @return JSON object of this booking, null on error
	 */
	public JSONObject getJsonBody() {
		try {
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("beginTimestampMs", beginTimestampMs);
			jsonBody.put("endTimestampMs", endTimestampMs);
			// Null strings become "" so all six keys are always present; for example, a booking
			// with no deviceName sends deviceName as "".
			jsonBody.put("deviceId", deviceId==null?"":deviceId);
            jsonBody.put("deviceName", deviceName==null?"":deviceName);
            // The id goes out under bookingId, unlike the id key that toJson uses.
            jsonBody.put("bookingId", id==null?"":id);
			jsonBody.put("tobitAccessToken", tobitAccessToken==null?"":tobitAccessToken);
			return jsonBody;
		} catch (Exception e) {
			LogUtil.e(TAG, e, "getJsonBody error, deviceId = " + deviceId);
			return null;
		}
	}


    /**
     * Return this object as a JSON string
     * @return String containing JSON variant of this object
     */
    public String toJson() {
        return gson.toJson(this);
    }

    public static DeviceBooking parseString(String jsonString) {
    	try {
    		// Text is parsed to a JsonElement first, then bound to DeviceBooking; any exception is
    		// logged with only the input length and gives null.
    		JsonElement json = gson.fromJson(jsonString, JsonElement.class);
       		return gson.fromJson(json, DeviceBooking.class);
    	} catch (Exception e) {
    		LogUtil.e(TAG, e, "parseString error", LogUtil.createLogData("jsonString length = " + (jsonString == null ? 0 : jsonString.length())));
    		return null;
    	}
    }

    public String getId() {
		return id;
	}
    
    public long getBeginTimestampMs() {
    	return beginTimestampMs;
    }
    
    public long getEndTimestampMs() {
    	return endTimestampMs;
    }

    public boolean isValid() {
        // isMultiDeviceCommand is true exactly when neither a device id nor a device name is set,
        // so the bracketed part holds in every case and the result equals hasId().
        return hasId() && (hasDeviceId() || hasDeviceName() || isMultiDeviceCommand());
    }

    public boolean hasId() {
        // An empty string counts as absent, the same test used for deviceId and deviceName.
        boolean validId = id != null && id.length() > 0;
        return validId;
    }

    public boolean hasDeviceId() {
        return (deviceId != null && deviceId.length() > 0);
    }

    public boolean hasDeviceName() {
        return (deviceName != null && deviceName.length() > 0);
    }

    public boolean isMultiDeviceCommand() {
        // For example, deviceId null and deviceName "" give true;
        // DeviceCommand.isMultipleDeviceSearch also requires every action to be type 0.
        return !hasDeviceId() && !hasDeviceName();
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Skips only the tobitAccessToken declared by DeviceBooking itself; a field with the same
        // name in another class is kept.
        try {
            if (f != null
                    && f.getDeclaringClass() == DeviceBooking.class
                    && f.getName() != null
                    && f.getName().equals("tobitAccessToken")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // skip the field if its attributes can't be read
        }
        // Reached only if reading the attributes threw, so such a field is skipped.
        return true;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // Filtering is per field; no class is excluded as a whole.
        return false;
    }
}
