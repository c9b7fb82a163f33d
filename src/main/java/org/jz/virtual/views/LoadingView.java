/*
 * A LinearLayout that inflates the progress_dialog layout and starts the frame animation
 * R.drawable.loading on its image as soon as it is constructed. Every constructor runs the same
 * init path, which inflates the layout before starting the animation.
 */
package org.jz.virtual.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.elrerel.virtual.R;

public class LoadingView extends LinearLayout {

	private Context context;
	private ImageView loadingImage;
	private AnimationDrawable frameAnimation;
  
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        init(context);
    }
  
    public LoadingView(Context context, AttributeSet attrs) {  
        super(context, attrs);
        init(context);
    }  
  
    public LoadingView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context; 
        initViews();
        startAnimation();
    }
    
	private void startAnimation() {
		loadingImage.setBackgroundResource(R.drawable.loading); // loading为帧动画的资源文件
		frameAnimation = (AnimationDrawable) loadingImage.getBackground();
		// Starting the animation is posted to the image view's queue so that start runs after the
		// view has been attached, not during construction.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start(); // 开始播放帧动画
			}
		});
	}
  
    private void initViews() {  
    	// The layout is inflated with a null root and then added, so the root element's XML layout
    	// parameters are replaced by this layout's defaults.
    	View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
    	addView(view);
    	loadingImage = view.findViewById(R.id.loadingIv);
    }  
}
