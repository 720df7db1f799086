package com.Renrivo.android.slitte.data.model;

/** Tells the caller whether an operation succeeded. */
public interface ICallback {
    void callback(boolean success);
}
