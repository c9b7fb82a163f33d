/*
 * ProgressDialog whose showMessage both retitles it and, when it is hidden, builds and shows it.
 */
package org.jz.virtual.dialog;

import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Sets the text and shows the dialog if it is hidden.
     */
    public void showMessage(String message) {
        setMessage(message);
        if (!isShowing()) {
            // Each move from hidden to shown goes through build() again.
            build().show();
        }
    }
}
