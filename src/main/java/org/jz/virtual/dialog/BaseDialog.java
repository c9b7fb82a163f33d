/*
 * Base for the app's custom dialogs. The constructor applies the theme, then runs the subclass
 * hooks in a fixed order: create listeners, inflate the layout named by getLayoutId, find views.
 * Subclasses can therefore set text on their views right after construction. build() installs the
 * inflated view as content and sets self, which subclass button handlers use to dismiss. show()
 * centers the window and then calls applyTheme. The listener setters remember their listener so
 * that build() can apply it again.
 */
package org.jz.virtual.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.elrerel.virtual.R;

public abstract class BaseDialog extends Dialog implements DialogCallbacks {
    protected Context context;
    protected View contentView;
    /**
     * Null until build() runs; button handlers call dismiss through it, so build() must come
     * before any button tap.
     */
    protected BaseDialog self;
    protected DialogClickListener positiveListener;
    protected DialogClickListener negativeListener;
    protected DialogClickListener neutralListener;
    protected OnDismissListener dismissListener;
    protected OnCancelListener cancelListener;
    protected OnShowListener showListener;

    public boolean isThemeEnabled() {
        return false;
    }

    public BaseDialog(Context context) {
        this(context, R.style.lyDialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Runs inside the superclass constructor, before subclass field initializers. Fields set by
     * these hooks must have no initializer, or it would overwrite them. initListeners runs first
     * because findViews attaches the listeners it creates.
     */
    private void init(Context context) {
        this.context = context;
        initListeners();
        inflateContentView();
        findViews();
    }

    @SuppressWarnings("deprecation")
    public void inflateContentView() {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout's root params are not resolved against a parent.
        contentView = inflater.inflate(getLayoutId(), null);
    }

    public BaseDialog build() {
        setContentView(contentView);
        self = this;
        if (dismissListener != null) {
            self.setOnDismissListener(dismissListener);
        }
        if (cancelListener != null) {
            self.setOnCancelListener(cancelListener);
        }
        if (showListener != null) {
        	self.setOnShowListener(showListener);
        }
        return self;
    }

    @Override
    public void show() {
        super.show();
        // Gravity and theme are applied after super.show(), so they override whatever the layout
        // or style set.
        setCenterGravity();
        onAfterShow();
        applyTheme();
    }

    @Override
    public void setOnShowListener(OnShowListener listener){
        showListener=listener;
        super.setOnShowListener(listener);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        super.setOnCancelListener(listener);
    }

    public void setCenterGravity() {
        getWindow().setGravity(Gravity.CENTER);
    }

    private void onAfterShow() {
    }

    @Override
    public void applyTheme() {

    }

    public void moveCursorToEnd(EditText editText) {
        Editable editable = editText.getText();
        // Puts the cursor after the last character; an empty text gives position 0.
        Selection.setSelection(editable, editable.length());
    }

    abstract public void initListeners();

    abstract public void findViews();

    abstract public int getLayoutId();
}
