package com.Renrivo.android.chayns.calls.data;

/**
 * Rotation of the device around its three axes, in degrees.
 */
public class Gyroscope {
    /**
     * Whole degrees. Any fraction is lost before the values get here.
     */
    private final int x;
    private final int y;
    private final int z;

    public Gyroscope(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
