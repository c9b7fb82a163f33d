/*
 * Declares applyTheme, the one method implementers must provide.
 */
package org.jz.virtual.dialog;

public interface DialogCallbacks {

    void applyTheme();
}
