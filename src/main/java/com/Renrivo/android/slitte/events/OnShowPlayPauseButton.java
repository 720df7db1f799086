package com.Renrivo.android.slitte.events;

/** Posted when the radio's play/pause button is to be shown or hidden. */
public class OnShowPlayPauseButton {
}
