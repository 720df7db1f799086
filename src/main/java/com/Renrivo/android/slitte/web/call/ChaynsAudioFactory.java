package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Audio for the page. No call of the page reaches this factory yet: it has no members beyond the
 * constructor that ChaynsLocationWebView uses.
 */
public class ChaynsAudioFactory {
    public ChaynsAudioFactory(IChaynsWebView webView) {
    }
}
