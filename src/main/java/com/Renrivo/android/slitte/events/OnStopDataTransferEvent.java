package com.Renrivo.android.slitte.events;

/** Posted when the main screen closes: running data transfers are to stop. */
public class OnStopDataTransferEvent {
}
