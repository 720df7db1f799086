package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.ModuleType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.utilities.logger.LogData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A command for one module: a booking, settings and an ordered list of actions run one at a time.
 */
public class DeviceCommand {
	@SerializedName("moduleType")
	private ModuleType moduleType;  // module type enum of this command

    @SerializedName("booking")
    private DeviceBooking booking;  // booking, e.g. containing the deviceInfo

    @SerializedName("settings")
    private DeviceCommandSettings settings; // Settings for this command

	@SerializedName("actions")
	private DeviceAction[] actions; // Array of actions to perform in this command

	private int currentActionIndex;

	/**
	 * Remembers BLE read commands already run during this command so they are not repeated.
	 */
	private final List<Integer> executedBleReadCommandIds;

    private boolean finished;

    /**
     * Plain Gson without exclusion rules, so the booking token is included when parsing commands.
     */
    private static final Gson gson = new Gson();

    private static final String TAG = BaseUtil.createTag(DeviceCommand.class);

	/**
	 * Private constructor used by GSON
	 */
	private DeviceCommand() {
		this.actions = new DeviceAction[0];
		this.currentActionIndex = 0;
		executedBleReadCommandIds = new ArrayList<>();
		finished = false;
	}

    /**
     * Create a command object with given parameters
     * @param moduleType module type enum of this command
     * @param booking booking containing deviceInfo of this command
     * @param settings settings of this command
     * @param actions actions of this command
     */
	public DeviceCommand(ModuleType moduleType, DeviceBooking booking, DeviceCommandSettings settings, DeviceAction[] actions) {
		this();
		this.moduleType = moduleType;
		this.booking = booking;
        this.settings = settings;
        setActions(actions);
	}

    /**
     * A command without own settings; the module's default settings are used when it runs.
     */
	public DeviceCommand(ModuleType moduleType, DeviceBooking booking, DeviceAction[] actions) {
		this(moduleType, booking, null, actions);
	}


    public static DeviceCommand parseString(String jsonString) {
        try {
            JsonElement json = gson.fromJson(jsonString, JsonElement.class);
            return gson.fromJson(json, DeviceCommand.class);
        } catch (Exception e) {
            LogUtil.e(TAG, e, "parseString error", LogUtil.createLogData("scooterCommandDataString length = " + (jsonString == null ? 0 : jsonString.length())));
            return null;
        }
    }

    public LogData getLogData() {
        LogData logData = new LogData();
        logData.add("device_command", BaseUtil.toPrettyJson(this));
        return logData;
    }

    public String getLogJson() {
        return BaseUtil.toPrettyJson(this);
    }

    public DeviceBooking getBooking() {
        // Returns an empty booking instead of null so callers need not check.
        return (booking == null) ? new DeviceBooking() : booking;
    }

    public boolean isMultipleDeviceSearch() {
        // Counts as a search across devices when the booking names no device and every action has
        // type 0.
        return (booking != null && booking.isMultiDeviceCommand() && hasOnlySpecificActionType(0));
    }

    public void setBooking(DeviceBooking booking) {
        this.booking = booking;
    }

	public ModuleType getModuleType() {
	    return moduleType;
	}

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public DeviceCommandSettings getSettings() {
        return settings;
    }

    public void setSettings(DeviceCommandSettings settings) {
        this.settings = settings;
    }

    public boolean hasActions() {
		return actions.length > 0;
	}
    
    public DeviceAction[] getActions() {
    	return actions;
    }

    public void setActions(DeviceAction[] actions) {
        // Null or empty arrays are ignored so actions stays non-empty or keeps its previous value.
        if (actions != null && actions.length > 0) {
            this.actions = actions;
        }
    }

    /**
     * @param actionType type to search for
     * @return index of first action that matches the actionType, otherwise -1
     */
    public int getActionIndex(int actionType) {
    	if (actions == null) return -1;
    	
		for (int index = 0; index < actions.length; index++) {
			if (actions[index] != null && actions[index].getType()!=null && actions[index].getType() == actionType) {
				return index;
			}
		}
		return -1;
	}

    /**
     * @param actionType type to search for
     * @return index of last action that matches the actionType, otherwise -1
     */
    public int getLastActionIndex(int actionType) {
        int retValue=-1;
        if (actions!=null) {
            for (int index = 0; index < actions.length; index++) {
                if (actions[index] != null && actions[index].getType() != null && actions[index].getType() == actionType) {
                    retValue=index;
                }
            }
        }
        return retValue;
    }

	/**
	 * @param actionType type to search for
	 * @return first action matching the actionType and null if an action like this was not found
	 */
	public DeviceAction getAction(int actionType) {
		int index = getActionIndex(actionType);
		return (index >= 0) ? actions[index] : null;
	}

    /**
     * @param actionType type to search for
     * @return last action matching the actionType, null if an action like this was not found
     */
    public DeviceAction getLastActionOfType(int actionType) {
        int index = getLastActionIndex(actionType);
        return (index >= 0) ? actions[index] : null;
    }

    /**
     * @param actionType type to search for
     * @return index of the last action matching the actionType, -1 if an action like this was not found
     */
    public int getLastActionIndexOfType(int actionType) {
        return getLastActionIndex(actionType);
    }

	public DeviceAction getCurrentAction() {
		if (currentActionIndex >= actions.length) return null;

		return actions[currentActionIndex];
	}

    public int getCurrentActionIndex() {
        return this.currentActionIndex;
    }

	public void insertBeforeCurrentAction(DeviceAction newAction) {
		List<DeviceAction> actionList = new ArrayList<>();
		actionList.addAll(Arrays.asList(actions));
		// The new action takes the current index, so it becomes the current action.
		actionList.add(currentActionIndex, newAction);
		actions = actionList.toArray(new DeviceAction[actionList.size()]);
	}

	/**
	 * This method inserts an action at currentIndex+offset
	 * @param newAction action to append
	 * @param offset offset of the insertion point
	 */
	public void insertAfterCurrentAction(DeviceAction newAction, int offset) {
	    List<DeviceAction> actionList = new ArrayList<>(Arrays.asList(actions));
	    // Positions past the end append instead of throwing.
	    if ((currentActionIndex+offset) >= actionList.size()) {
            actionList.add(newAction);
        } else {
	        actionList.add(currentActionIndex+offset, newAction);
        }
        actions = actionList.toArray(new DeviceAction[0]);
    }
	
	public boolean isLastAction() {
		// Also true for an empty array and after setFinished.
		return (currentActionIndex >= actions.length-1);
	}
	
	public boolean switchToNextAction() {
		if (currentActionIndex < actions.length - 1) {
			currentActionIndex++;
			return true;
		} 
		return false;
	}


	public void addBleReadCommandExecuted(int bleCommandId) {
	    executedBleReadCommandIds.add(bleCommandId);
    }

	public boolean bleReadCmdWasAlreadyExecuted(int bleCommandId) {
	    return executedBleReadCommandIds.contains(bleCommandId);
    }

    public void setFinished() {
        LogUtil.v(TAG, "finished command()");
        // Moving the index past the end makes getCurrentAction return null.
        currentActionIndex = actions.length;
        finished = true;
    }

    public boolean hasOnlySpecificActionType(int actionType) {
        if (actions==null) return false;
        for (DeviceAction action : actions) {
            // A null action or type makes the check fail; an empty array returns true.
            if (action == null || action.getType() == null || action.getType() != actionType) {
                return false;
            }
        }
        return true;
    }
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Sets currentActionIndex to 0 to repeat all actions
     */
    public void setFirstAction() {
        this.currentActionIndex = 0;
    }
}
