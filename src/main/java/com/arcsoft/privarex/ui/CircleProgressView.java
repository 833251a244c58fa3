/*
 * Draws a ring-shaped gauge: a full background circle, plus an arc that grows from the top toward
 * the value given to setPercent and is animated by redrawing every 6 ms. setPercent picks the arc
 * colour, the target angle and the step per frame, then restarts the animation. drawProgress then
 * advances the arc one step per frame until it reaches the target. A registered OnPercentListener
 * receives the arc colour and the whole-number percentage shown on each frame, so a caller can
 * mirror the value elsewhere.
 */
package com.arcsoft.privarex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pixplus.aws.R;

public class CircleProgressView extends View {
	private final String tag="CloudProgressView";
	
	private OnPercentListener percentListener;
	
	/**
	 * Fraction of the ring to fill; 1 maps to 360 degrees.
	 */
	private float percent;
	
	private Paint bgPaint;
	private Paint progressPaint;
	private Paint tickPaint;
	
	/**
	 * sweepAngle is the target in degrees; drawnAngle is how far the animation has got, growing by
	 * angleStep each frame.
	 */
	private int sweepAngle;
	private int colorIndex;
	private int drawnAngle;
	private int angleStep;
	
	private long startTime;
	
	// each entry: {arc color, shadow color}
	private int[][] colors = new int[][]{{0xFF469DFF, 0x15469DFF}, {0xFFFFAD46, 0x15FFAD46}, {0xFFFF4646, 0x15FF4646},};
	
	public CircleProgressView(Context context) {
		super(context);
		initPaints();
	}
	
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}
	
	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaints();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setOnPercentListener(OnPercentListener listener) {
		this.percentListener = listener;
	}
	public void setPercent(float percent) {
		this.percent = percent;
		
		// Lower fractions select later colour pairs: below 0.11 uses the third pair, up to 0.25
		// the second, and anything above that the first.
		if (percent < 0.11) {
			colorIndex = 2;
		} else if (percent <= 0.25) {
			colorIndex = 1;
		} else {
			colorIndex = 0;
		}
		if(bgPaint != null)
		{
			// An exactly empty gauge paints the whole background ring in the same colour as the
			// third arc.
			bgPaint.setColor(0f == percent ? 0xFFFF4646 :0xFFF9F9F9);
		}
		// With zero the arc branch in drawProgress is skipped, so the listener is told here
		// instead.
		if(0f == percent && percentListener!=null)
			percentListener.onPercent(colors[colorIndex][0], 0);
		
		sweepAngle = (int) (360 * percent);
		// Larger values animate in bigger steps: 0.5 gives a 180-degree target and a step of
		// ceil(2)+2 = 4, about 45 frames.
		angleStep = (int) (Math.ceil(4*percent) + 2);
		Log.i(tag, String.format("progress=[%s], per=[%s]", sweepAngle, angleStep));
		
		// Each call replays the animation from an empty arc.
		drawnAngle = 0;
		startTime = System.currentTimeMillis();
		postInvalidate();
	}
	
	private void initPaints() {
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		
		bgPaint.setColor(0xFFF9F9F9);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(15);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(getResources().getDimension(R.dimen.event_grid_line_with));
		progressPaint.setStrokeCap(Paint.Cap.ROUND);

		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setStrokeWidth(getResources().getDimension(R.dimen.event_grid_line_with));
		tickPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		drawProgress(canvas);
		
		super.onDraw(canvas);
	}
	
	private void drawProgress(Canvas canvas) {
		int halfWidth = getWidth() / 2;
		int halfHeight = getHeight() / 2;
		// The radius is taken from the width only, 20 px inside the edge, and the ring is centred
		// on the view.
		int innerR = halfWidth - 20;
		RectF background = new RectF();
		background.left = halfWidth - innerR;
		background.top = halfHeight - innerR;
		background.right = halfWidth - innerR + innerR * 2;
		background.bottom = halfHeight - innerR + innerR * 2;
		
		canvas.drawArc(background, 0, 360, false, bgPaint);
		
		if (sweepAngle > 0) {
			boolean needRefresh=false;
			int per=0;
			
			// advance the arc step by step until the target angle is reached
			if (drawnAngle < sweepAngle) {
				// The last step can pass the target: 0.33 gives 118 degrees with a step of 4, so
				// the arc reaches 120 before the next frame sets it back to 118.
				drawnAngle += angleStep;
				per=(int)(drawnAngle/360f*100f);
				needRefresh = true;
			} else {
				Log.i(tag, "used:"+(System.currentTimeMillis()-startTime));
				drawnAngle = sweepAngle;
				
				// Once settled, the reported value is the exact percentage rather than one derived
				// from the rounded angle.
				per=(int)(100*percent);
			}
			if(percentListener!=null)
				percentListener.onPercent(colors[colorIndex][0], per);

			RectF progress = new RectF();
			progress.left = background.left;
			progress.top = background.top;
			progress.right = background.right;
			progress.bottom = background.bottom;

			progressPaint.setColor(colors[colorIndex][0]);
			// Starting at -90 puts the arc's start at the top; the negative sweep draws it
			// counterclockwise.
			canvas.drawArc(progress, -90, -drawnAngle, false, progressPaint);
			
			if(needRefresh)
				postInvalidateDelayed(6);
			
			// A copy of the arc shifted 5 px right and 10 px down, drawn in the faint second
			// colour of the pair.
			RectF shadowProg = new RectF(progress.left + 5, progress.top + 10,progress.right + 5, progress.bottom + 10);
			progressPaint.setColor(colors[colorIndex][1]);
			canvas.drawArc(shadowProg, -90, -drawnAngle, false,progressPaint);
		}
	}
	
	public interface OnPercentListener {
		public void onPercent(int color,int percent);
	}
}
