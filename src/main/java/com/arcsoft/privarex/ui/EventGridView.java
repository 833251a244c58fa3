/*
 * Draws a line chart of integer scores over a grid of 23 columns, with horizontal grid lines
 * labelled by value on the left, optional titles under the columns and a gradient-filled area
 * under the line. setData derives the value range and vertical scale from the scores, rebuilds the
 * label values and point positions, and starts a left-to-right reveal that redraws every 8 ms.
 * onMeasure recomputes the drawing area from the padding and rebuilds the same positions. The
 * label and point arrays cache screen positions, so setData, setXTitle and onMeasure each clear or
 * rebuild them before the next draw.
 */
package com.arcsoft.privarex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.arcsoft.closeli.Logger;
import com.pixplus.aws.R;

public class EventGridView extends View {
	private String tag="EventGridView";
	
	private Paint textPaint, gridPaint;
	private Paint fillPaint;
	private Paint axisPaint;

	private Point[] xLabelPoints;
	private Point[] yLabelPoints;
	private Point[] scorePoints;

	private String[] xTitles;
	private int[] scores;

	/**
	 * maxValue starts from defaultMax in setData, so the top of the axis is never below 4.
	 */
	private final int defaultMax=4;
	private final int defaultMin=0;
	
	private int maxValue=4;
	private int minValue=0;
	
	private int yLabelCount=5; //include the top, bottom & center axis
	/**
	 * stepX divides the width by this count, so 24 points span the whole width and any later ones
	 * fall past the right edge.
	 */
	private int columnCount= 23;
	
	private int chartWidth;
	private int chartHeight;
	
	private float yScale = 30;
	private float offsetX = 0;
	private float offsetY = 0;
	private float stepX = 0;
	
	private int revealX=0;
	private boolean animating;
	
	
	private float textSize = 20;
	private float lineWidth;

	
	
	public EventGridView(Context context) {
		super(context);
		
		initPaints();
	}

	public EventGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();
	}

	public EventGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initPaints();
	}

	public EventGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		initPaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Margins lie outside the measured size; only padding is subtracted from the drawing area.
		chartWidth=getMeasuredWidth()-getPaddingLeft()-getPaddingRight();
		chartHeight=getMeasuredHeight()-getPaddingTop()-getPaddingBottom();
		offsetX = getPaddingLeft();
		offsetY = getPaddingTop();
		
		stepX = 1f*chartWidth/columnCount;
		// max(1, …) avoids dividing by zero when every score is equal and at least 4: scores {4,4}
		// give a range of 0 and a scale of chartHeight per unit.
		yScale = 1f*chartHeight/Math.max(1, maxValue - minValue);
		
		initYLabelPoints();
		buildScorePoints();
		// Cleared rather than rebuilt, so drawXLabels recreates them with the new offset and step.
		xLabelPoints = null;
	}
	
	public void setData(int count, int[] values) {
		maxValue=defaultMax;
		// -1 marks that no minimum has been seen yet, so the first score replaces it; without data
		// the range is 0 to 4.
		minValue=(null!=values && 0!=count)?-1:0;
		scores = values;
		scorePoints=null;
		
		// count is only tested for zero; the loop covers the whole array. Scores {2,3,5} give min
		// 2 and max 5, so the axis starts at 2 rather than 0.
		if(0!=count && null!=scores)
		{
			for(int i=0, len=scores.length; i<len; i++)
			{
				maxValue = (maxValue < scores[i])?scores[i]:maxValue;
				minValue = (minValue > scores[i] || -1==minValue)?scores[i]:minValue;
			}
		}
		Logger.info(tag, String.format("minValue=[%s], maxValue=[%s]", minValue, maxValue));
		yScale = 1f*chartHeight/Math.max(1, maxValue - minValue);
		
		computeYLabels();
		// Points use the current stepX, offsets and yScale. onMeasure rebuilds the y labels and
		// these points.
		buildScorePoints();
		// Resetting revealX replays the reveal from the left edge.
		revealX = 0;
		animating=true;
		postInvalidate();
	}
	
	public void setXTitle(String[] titles){
		this.xTitles=titles;
		this.xLabelPoints=null;
	}
	
	public int getDuration() {
		if(null!=scores) {
			// Estimates the reveal time in ms from the 10 px step per frame and the 8 ms frame
			// delay in drawChart: offsetX 40, 24 scores and stepX 30 give (40+720)/10*8 = 608.
			return (int) ((offsetX + scores.length*stepX)/10* 8);
		}
		return 0;
	}
	
	private void buildScorePoints(){
		if(null==scores || 0==scores.length)
			return;
		scorePoints=null;
		scorePoints=new Point[scores.length];
		for(int i=0, len=scores.length; i<len; i++)
		{
			Point point = new Point();
			// Point i sits on column line i; y grows downward, so a score equal to minValue lands
			// on the bottom edge. With chartHeight 400 and range 0 to 4, yScale is 100 and a score
			// of 3 sits 100 px below the top.
			point.x = (int)(offsetX + i*stepX);
			point.y = (int)(offsetY + chartHeight - (scores[i] - minValue)*yScale);
			scorePoints[i] = point;
			Logger.info(tag, String.format("score[%s]=[%s]->[%s,%s]", i, scores[i], point.x, point.y));
		}
	}
	
	// point.x holds the label value, point.y the vertical position
	private void computeYLabels(){
		// Before the first measure the array may not exist; it is then created with the current
		// height, and onMeasure replaces it.
		if(null==yLabelPoints)
			initYLabelPoints();
		for(int i = 0; i<yLabelCount; i++)
		{
			// Only the values change here, running from maxValue at the top down to minValue and
			// rounding each fraction up: range 2 to 5 gives 5, 4, 3, 2, 2.
			yLabelPoints[i].x = (maxValue - (int)Math.ceil(1.0f*i/(yLabelCount-1)*(maxValue - minValue)));
			Logger.info(tag, String.format("Y[%s]=[%s]->point.y=[%s]", i, yLabelPoints[i].x,yLabelPoints[i].y));
		}
	}
	
	private void initYLabelPoints() {
		yLabelPoints = new Point[yLabelCount];
		for(int i = 0; i<yLabelCount; i++)
		{
			Point point = new Point();
			// Rows are spaced evenly from the top of the chart to its bottom edge.
			point.y = (int)(offsetY + 1.0f*i/(yLabelCount-1)*chartHeight);
			point.x = (maxValue - (int)Math.ceil(1.0f*i/(yLabelCount-1)*(maxValue - minValue)));
			yLabelPoints[i] = point;
			Logger.info(tag, String.format("Y[%s]=[%s]->point.y=[%s]", i, point.x, point.y));
		}
	}
	
	private void initPaints() {
		textSize=getResources().getDimension(R.dimen.testSize10);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFF999999);

		lineWidth=getResources().getDimension(R.dimen.event_grid_line_with);
		
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStrokeWidth(lineWidth);
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(0xFF72ACF8);
		
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setStrokeWidth(4);
		axisPaint.setAntiAlias(true);
		axisPaint.setColor(0xFFEDEDED);
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFF469DFF);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawYLabels(canvas);
		drawXLabels(canvas);
		drawChart(canvas);
		
		
		super.onDraw(canvas);
	}

	
	private void drawYLabels(Canvas canvas) {
		if(null==yLabelPoints) {
			return;
		}
		for(int i=0; i<yLabelCount; i++) {
			Point point = yLabelPoints[i];
			canvas.drawLine(offsetX, point.y, offsetX+chartWidth, point.y, axisPaint);
			String text = String.valueOf(point.x);
			// The text ends half a text size left of the chart, and its baseline drops by half the
			// size to sit roughly centred on the line.
			canvas.drawText(text, offsetX - textSize/2 - textPaint.measureText(text), point.y+textSize/2, textPaint);
		}
		
	}
	
	private void initXLabelPoints() {
		xLabelPoints = new Point[xTitles.length];
		int len=xLabelPoints.length;
		for(int i=0; i<len; i++) {
			Point point = new Point();
			// Shifted left by half the text size to roughly centre short titles under the column
			// line; drawXLabels places them 1.5 text sizes below the chart bottom.
			point.x = (int)(offsetX + i*stepX-textSize/2);
			point.y = (int)(offsetY + chartHeight);
			xLabelPoints[i]=point;
		}
	}
	
	private void drawXLabels(Canvas canvas) {
		if(null==xLabelPoints) {
			if(null==xTitles) {
				return;
			}
			// The label points are built on the first draw with titles after a measure or a
			// call to setXTitle.
			initXLabelPoints();
		}
		int cnt=xLabelPoints.length;
		for(int i=0; i<cnt; i++){
			Point point = xLabelPoints[i];
			
			if(null==xTitles || i>=xTitles.length) {
				continue;
			}
			
			String text = xTitles[i];
			canvas.drawText(text, point.x, (float)(point.y+textSize*1.5), textPaint);
		}
	}

	private void drawChart(Canvas canvas) {
		if(null==scorePoints || 0==scorePoints.length) {
			return;
		}
		Path chartPath=new Path();
		Path chartLine=new Path();
		int len=scorePoints.length;
		for(int i=0; i<len; i++) {
			Point point = scorePoints[i];
			if(0==i){
				// The fill outline starts on the bottom edge under the first point, follows the
				// points half a line width lower so the fill sits beneath the stroke, and returns
				// to the bottom under the last point.
				chartPath.moveTo(point.x, offsetY + chartHeight);
				chartLine.moveTo(point.x, point.y);
			}
			chartPath.lineTo(point.x, point.y+lineWidth /2);
			chartLine.lineTo(point.x, point.y);
			
			if(len-1==i) {
				chartPath.lineTo(point.x, offsetY + chartHeight);
			}
		}
		
		canvas.save();
		
		// reveal the chart from left to right while animating
		if(animating)
		{
			// Advances 10 px per frame and stops at the chart's right edge; since revealX starts
			// at 0, nothing shows until it passes the left padding.
			revealX += 10;
			if(revealX>=offsetX+chartWidth)
			{
				animating=false;
				revealX= (int) (offsetX +chartWidth);
			}
		}
		// The clip's bottom lies half a line width below the chart so a line on the bottom edge is
		// not cut.
		canvas.clipRect(0, 0, revealX, offsetY + chartHeight + lineWidth /2);
		
		canvas.drawPath(chartLine, gridPaint);
		
		chartPath.close();
		
		// The fill fades vertically from a translucent colour at the chart's top to fully
		// transparent at its bottom.
		Shader shader=new LinearGradient(offsetX + chartWidth/2, offsetY, offsetX + chartWidth/2, offsetY + chartHeight, 0xB0B3D6FF, 0x00000000, Shader.TileMode.CLAMP);
		fillPaint.setShader(shader);
		canvas.drawPath(chartPath, fillPaint);
		
		// Restoring removes the clip set after save, so later drawing on this canvas is not
		// limited by it.
		canvas.restore();
		if(animating)
		{
			postInvalidateDelayed(8);
		}
	}
}
