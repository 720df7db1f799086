package com.renrivo.labs.iweechlibrary;

import com.renrivo.labs.deviceControlLibrary.DeviceAppSettings;

/**
 * App settings of the IWeech (e-bike) module.
 */
public class IWeechAppSettings extends DeviceAppSettings {
}
