/*
 * Holds the given array itself rather than a copy, and returns that same array.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

/**
 * An app icon kept as bytes, so it can be stored and serialized.
 */
public class AppBitmap implements Serializable {
    private byte[] bytes;

    public AppBitmap(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
