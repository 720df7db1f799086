package com.Renrivo.android.chayns.calls;

import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.chayns.calls.factories.BleDevicesFactory;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DeviceFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

/**
 * All factory interfaces in one, as calls see them through
 * {@link BaseCallsInterface#getCallInterface()}. {@link ChaynsCalls} implements it by handing each
 * method to the factory of its list that implements the method's interface.
 */
public interface ChaynsCallInterface extends UIFactory, LoginFactory, QRCodeFactory, TappFactory,
        BleDevicesFactory, DataFactory, DialogFactory, UiActionFactory, BluetoothFactory, NFCFactory,
        GeoLocationFactory, PaymentFactory, NetworkFactory, DeviceFactory, AudioFactory {
}
