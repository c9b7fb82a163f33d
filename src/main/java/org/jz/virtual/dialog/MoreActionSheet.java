/*
 * Bottom-sheet form of SingleChoiceDialog.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.view.Gravity;

/**
 * A SingleChoiceDialog shown at the bottom of the screen.
 */
public class MoreActionSheet extends SingleChoiceDialog {

    public MoreActionSheet(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Gravity is applied after the base show on every call, so each showing sits at the bottom
        // of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
