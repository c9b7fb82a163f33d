/*
 * The kinds of share-sheet action: share, copy, or more.
 */
package org.jz.virtual.share;

public enum AcitonType {
    SHARE,
    COPY,
    MORE
}
