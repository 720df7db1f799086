/*
 * Single-method listener told when a device command has finished, given the command, its progress
 * and a DeviceException as the stop reason.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceProgress;

public interface CommandFinishedCallback {
	void onCommandFinishedCallback(DeviceCommand finishedCommand, DeviceProgress progress, DeviceException stoppedReason);
}
