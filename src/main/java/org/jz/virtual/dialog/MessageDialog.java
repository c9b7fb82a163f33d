/*
 * Two-button message dialog: a title, message text and negative and positive buttons from the
 * dialog_textview layout. Setters change the text and store each button's DialogClickListener. One
 * shared click handler picks the listener by view id, calls its onClick and then always dismisses.
 * applyTheme runs from show() after the window appears. It sets backgrounds, divider colors and
 * text colors from resources, replacing any the layout gave.
 */
package org.jz.virtual.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.elrerel.virtual.R;

public class MessageDialog extends BaseDialog {
	private TextView negativeButton;
    private TextView positiveButton;
    private TextView titleView;
    private TextView messageView;

    private View.OnClickListener clickListener;

	protected View titleDivider;
	protected View bottomDivider;
	protected View bottomCenterDivider;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(int titleResid) {
        titleView.setText(titleResid);
    }

    /**
     * Takes a String, while setTitle takes a resource id; both write the same view.
     */
    public void setTitleText(String title){
        titleView.setText(title);
    }

    public void setMessageRes(int messageId){
    	messageView.setText(messageId);
    }

    public void alignMessageLeft(){
    	// setGravity replaces the view's whole gravity, so any centering from the layout is lost
    	// for the message.
    	messageView.setGravity(Gravity.LEFT);
    }

    public void setMessageText(String message){
        messageView.setText(message);
    }

    public void setNegativeButton(int titleResid,DialogClickListener listener){
        negativeButton.setText(titleResid);
        // A null listener is allowed; the button then only dismisses.
        negativeListener=listener;
    }

    public void setPositiveButton(int titleResid,DialogClickListener listener){
        positiveButton.setText(titleResid);
        positiveListener=listener;
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
        // The center divider is hidden too, so no separator is left beside the lone positive
        // button.
        contentView.findViewById(R.id.dialog_bottom_center_divider).setVisibility(View.GONE);
    }


    @Override
    public void initListeners() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.negative:
                	if(null!=negativeListener)
                    {
                		negativeListener.onClick(v);
                    }
                    break;
                case R.id.positive:
                    if(null!=positiveListener)
                    {
                        positiveListener.onClick(v);
                    }
                     break;
                }
                // Runs after either branch and for any other id, so every button tap closes the
                // dialog; it needs build() to have set self.
                self.dismiss();
            }
        };
    }

    @Override
    public void findViews() {
        titleDivider = contentView.findViewById(R.id.dialog_title_divider);
        titleView = contentView.findViewById(R.id.dialog_title);
        messageView = contentView.findViewById(R.id.message_confirm);

        negativeButton = contentView.findViewById(R.id.negative);
        positiveButton = contentView.findViewById(R.id.positive);

        bottomDivider = contentView.findViewById(R.id.dialog_bottom_divider);
        bottomCenterDivider = contentView.findViewById(R.id.dialog_bottom_center_divider);

        negativeButton.setOnClickListener(clickListener);
        positiveButton.setOnClickListener(clickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_textview;
    }

    @Override
    public void applyTheme() {
        // isThemeEnabled() returns false in BaseDialog and is not overridden here, so the empty
        // theme branches below never run and the same resources always apply.
        super.applyTheme();

        applyTitleTheme();
        applyButtonTheme();
        applyDividerColors();
        applyTextColors();
    }

	private void applyTitleTheme()
	{
		if(isThemeEnabled())
		{
		}
		// Applied after show(), these backgrounds override any set in the layout.
		titleView.setBackgroundResource(R.color.dialog_title_bgcolor);
		messageView.setBackgroundResource(R.color.white);
	}

	private void applyButtonTheme() {
        if (isThemeEnabled()) {
        }
        negativeButton.setBackgroundResource(R.drawable.dialog_btn_bg_selector);
        positiveButton.setBackgroundResource(R.drawable.dialog_btn_bg_selector);
	}

    private void applyDividerColors() {
        if (isThemeEnabled()) {
        }
		titleDivider.setBackgroundResource(R.color.dialog_divider);

		bottomDivider.setBackgroundResource(R.color.dialog_divider);
		bottomCenterDivider.setBackgroundResource(R.color.dialog_divider);
    }

    private void applyTextColors() {
        int title = getThemeColor(R.color.content_textcolor);
        int message = getThemeColor(R.color.content_textcolor);
        int positive = getThemeColor(R.color.main_color);
        if (isThemeEnabled()) {
        }
        titleView.setTextColor(title);
        messageView.setTextColor(message);
        // The negative button shares the title's content color; only the positive button gets the
        // main color.
        negativeButton.setTextColor(title);
        positiveButton.setTextColor(positive);
    }

    private int getThemeColor(int resId) {
        // Resolves against the context passed at construction.
        return context.getResources().getColor(resId);
    }

    private Drawable getThemeDrawable(int resId) {
        return context.getResources().getDrawable(resId);
    }
}
