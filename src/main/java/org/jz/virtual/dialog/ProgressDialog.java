/*
 * Dialog that shows a message in the dialog_progress layout and has no buttons or listeners.
 * BaseDialog finds the views during construction, so setMessage works right after the constructor
 * returns, before build().
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.elrerel.virtual.R;

public class ProgressDialog extends BaseDialog {
    private TextView messageView;
    private View progressLayout;

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Can be called again, including while the dialog is shown, to change the text.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void findViews(){
        progressLayout = contentView.findViewById(R.id.progress_dialog_layout);
        messageView = contentView.findViewById(R.id.message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }

}
