/*
 * A circular skip button that draws, in order, a ring, a filled center disc, a progress arc
 * starting at 12 o'clock, and the bold centered text "跳过". Colors, text size, ring width and max
 * come from the RoundProgressBar styleable attributes, with built-in or dimension-resource
 * defaults. setProgress clamps the value and calls postInvalidate, so it can be driven from a
 * non-UI thread. The color, size and width setters only store the value, so a change shows at the
 * next draw.
 */
package org.jz.virtual.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import org.elrerel.virtual.R;

/**
 * 引导页中跳过按钮：带进度圆环的圆形视图
 */
public class LYSkipView extends View {
	// 圆环颜色
	private int cricleColor;

	// 中心颜色
	private int cricleProgressColor;
	
	// 圆弧进度条颜色
	private int progressArcColor;

	// 中间文字的颜色
	private int textColor;

	// 中间文字的字号
	private float textSize;

	// 圆环的宽度
	private float roundWidth;

	// 最大进度
	private int max;

	// 当前进度
	private int progress;

	/**
	 * One Paint is reused for every drawing step, so each step must set its own color, style and
	 * stroke width before drawing.
	 */
	private Paint paint = new Paint();

	public LYSkipView(Context context) {
		this(context, null);
	}

	public LYSkipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LYSkipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		progress = 0;

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_skipRingColor, 0xFF6D6D6D);
		cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_skipRingProgressColor, 0xFF7A7A7C);

		progressArcColor = mTypedArray.getColor(R.styleable.RoundProgressBar_skipRingProgressColor, 0xFFD90400);
		
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_skipTextColor, 0xFFFFFFFF);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_skipTextSize,
				resolveDimension(R.dimen.splash_guide_skip_text_size));
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_skipRingWidth,
				resolveDimension(R.dimen.splash_guide_skip_circle_width));
		// The default of 100 lets progress act as a percentage unless the skipTotal attribute says
		// otherwise.
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_skipTotal, 100);
		mTypedArray.recycle();
	}
	
	/**
	 * 读取资源id的具体尺寸值
	 *
	 * @return 尺寸值
	 */
	private float resolveDimension(int id) {
		return getResources().getDimension(id);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both circle coordinates use half the width, so the drawing is laid out from the width
		// alone. For example, width 100 and roundWidth 10 give radius 45, and the stroke spans 40
		// to 50 from the center, touching the view's edges.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(cricleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(cricleProgressColor); // 设置中心的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		paint.setColor(cricleProgressColor);
		paint.setStyle(Paint.Style.FILL);
		// The filled 360-degree wedge has the ring's center-line radius, so it covers the inner
		// half of the ring stroke drawn just before it.
		canvas.drawArc(oval, -90, 360, true, paint); // 画出实心的中心
		
		paint.setColor(progressArcColor);

		// The arc still uses the roundWidth stroke width set earlier, so it overlays the ring
		// exactly.
		paint.setStyle(Paint.Style.STROKE);
		// The sweep uses integer math starting at the top (-90): progress 25 of max 100 gives 25 *
		// 360 / 100 = 90 degrees. A max of 0 draws no arc.
		canvas.drawArc(oval, -90, max > 0 ? progress * 360 / max : 0, false, paint); // 根据进度画圆弧
		
		// 中间绘制文字“跳过”
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置粗体
		paint.setStyle(Paint.Style.FILL);
		
		String valueName = "跳过";
		float textWidth = paint.measureText(valueName); // 文字的宽度，用于居中绘制
		// The baseline is half the text size below the center and is then raised by the ring-width
		// dimension resource, which lifts the glyphs toward the visual middle.
		canvas.drawText(valueName,
				centre - textWidth / 2, // 起始点x坐标左移字符串宽度的一半，即在中心位置
				centre + textSize / 2 - resolveDimension(R.dimen.splash_guide_skip_circle_width),
				paint);
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// The stored progress is not adjusted and no redraw is requested, so a lower max only
		// takes effect at the next setProgress or draw.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress) {
		// Values above max are stored as max. For example, max 100 and progress 130 stores 100.
		// After that clamp the following branch always runs and posts a redraw.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return cricleColor;
	}

	/**
	 * Like the other plain setters, this is not synchronized and does not invalidate the view.
	 */
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
