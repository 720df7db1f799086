/*
 * Runnable that, when run, collapses the activity's sliding QR scanner panel if the app setting
 * enables the scanner, and otherwise asks the activity to hide the scanner.
 */
package com.Renrivo.android.slitte;

import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout;

class SlidingQrScannerUpdater implements Runnable {
    final SlitteActivity activity;

    SlidingQrScannerUpdater(SlitteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (SlitteApp.isEnableSlidingQrScanner()) {
            activity.slidingQRScannerLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            activity.hideSlidingQRScanner();
        }
    }
}
