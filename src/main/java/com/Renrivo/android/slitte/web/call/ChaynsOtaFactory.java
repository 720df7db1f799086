package com.Renrivo.android.slitte.web.call;

/**
 * Factory name under which the BLE device calls log (see {@link ChaynsBleDevicesFactory}); the
 * firmware-update calls it is named for have no call class in the app.
 */
public class ChaynsOtaFactory {
}
