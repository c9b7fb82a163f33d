/*
 * Callback an ad calls when it is done showing.
 */
package org.jz.virtual.ad;

public interface AdListener {

    void onAdFinished();
}
