/*
 * Stand-in for Google's mobile vision library (play-services-vision), which is not served here:
 * com.google.android.gms.vision.Frame, one camera image (NV21, NV16 or YV12 bytes) with its size
 * and rotation, as a Detector takes it.
 */
package com.google.android.gms.vision;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/** One camera image for a {@link Detector}. */
public class Frame {

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final Metadata mMetadata = new Metadata();
    private ByteBuffer mImageData;

    private Frame() {
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * The luminance plane: width x height bytes, one a pixel, row by row (the leading plane of
     * NV21, NV16 and YV12 data).
     */
    public ByteBuffer getGrayscaleImageData() {
        return mImageData;
    }

    /** Size and rotation of a frame. */
    public static class Metadata {
        private int mWidth;
        private int mHeight;
        private int mRotation = ROTATION_0;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /** {@link #ROTATION_0} … {@link #ROTATION_270}: quarter turns that make the image upright. */
        public int getRotation() {
            return mRotation;
        }
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        /** Image bytes in {@link ImageFormat#NV21}, {@link ImageFormat#NV16} or {@link ImageFormat#YV12}. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (data == null || data.capacity() < width * height) {
                throw new IllegalArgumentException("Invalid image data size.");
            }
            if (format != ImageFormat.NV21 && format != ImageFormat.NV16 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            mFrame.mImageData = data;
            mFrame.mMetadata.mWidth = width;
            mFrame.mMetadata.mHeight = height;
            return this;
        }

        /** {@link #ROTATION_0} … {@link #ROTATION_270}. */
        public Builder setRotation(int rotation) {
            mFrame.mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build() {
            if (mFrame.mImageData == null) {
                throw new IllegalStateException("Missing image data. Call setImageData to specify the image");
            }
            return mFrame;
        }
    }
}
