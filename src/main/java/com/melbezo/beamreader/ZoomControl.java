/*
 * Draws and drives a zoom slider painted onto a host view's canvas. A small icon in the
 * bottom-right corner grows, when tapped, into a translucent panel with minus and plus icons and a
 * slider track. The host must call setRange and then layout with its size before draw or
 * handleTouch, since layout derives all geometry and the pixel scale. handleTouch uses the
 * expanded and animating state to decide whether a touch drags the knob, opens, closes or asks for
 * a redraw; drags report knob positions to the PageChangeListener through setZoomTarget. Open and
 * close animations run in run on a separate thread.
 */
package com.melbezo.beamreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class ZoomControl implements Runnable
{
	private int width, height, viewWidth, viewHeight;
	private PageChangeListener listener;
	/**
	 * minValue and maxValue come from setRange. pixelsPerUnit holds range units per track pixel
	 * and is computed in layout.
	 */
	private float minValue, maxValue, pixelsPerUnit;
	private Paint paint;
	private RectF panelRect, panelBounds, collapsedRect, sliderRect;
	private Path clipPath;
	private Bitmap collapsedIcon, plusIcon, minusIcon;
	private float translateX, translateY, scaleX, scaleY;
	private View view;
	/**
	 * Together these form the state: animating is set by startAnimation and cleared at the end of
	 * run, while expanded flips only when an animation finishes. Both are written on the animation
	 * thread and read on the UI thread.
	 */
	private boolean expanded, animating;
	/**
	 * progress is the knob's offset in pixels from the track's left edge; alphaOffset fades every
	 * layer of the panel while it closes.
	 */
	private int left, top, progress, alphaOffset;
	private float touchDownX, touchDownY;
	private Rect plusRect = new Rect();
	private Rect minusRect = new Rect();
	
	ZoomControl(View v, PageChangeListener l)
	{
		view = v;
		listener = l;
		paint = new Paint();
		panelRect = new RectF();
		panelBounds = new RectF();
		collapsedRect = new RectF();
		sliderRect = new RectF();
		clipPath = new Path();
		collapsedIcon = BitmapFactory.decodeResource(v.getResources(), R.drawable.btn_plus_minus);
		plusIcon = BitmapFactory.decodeResource(v.getResources(), R.drawable.btn_plus);
		minusIcon = BitmapFactory.decodeResource(v.getResources(), R.drawable.btn_minus);
	}
	
	// value range covered by one pixel of the slider track
	private float computePixelsPerUnit(float low, float high)
	{
		// Example: for a range of 0.5 to 4 and a 360 px track, (4 - 0.5) / (360 - 10) = 0.01 units
		// per pixel.
		return (high - low) / (sliderRect.right - sliderRect.left - 10);
	}
	
	private void handleDrag(MotionEvent e)
	{
		float x = e.getX() + 5;
		// Touches up to 15 px beyond either track end still count. p is clamped to 1 through the
		// track width less 3; for example, with the track at 60..400, a touch at x 200 gives p
		// 145, and the maximum is 337.
		if(x > sliderRect.left - 15 && x < sliderRect.right + 15)
		{
			int p = (int)x - (int)sliderRect.left;
			if(p < 2) p = 1;
			int max = (int)sliderRect.right - (int)sliderRect.left - 3;
			if(p > max) p = max;
				
			if(progress != p)
			{
				// Changes under 3 px are dropped, except at the left end (p <= 1), so the knob can
				// still reach its minimum through small moves.
				if(Math.abs(progress - p) >= 3 || p <= 1)
				{
					progress = p;
					if(listener != null) listener.setZoomTarget(progress);
				}
			}
		}
	}
	
	/**
	 * Converts a knob offset into a range value by multiplying p by units per pixel, recomputing
	 * that scale when the requested range differs from setRange's, then clamping into [rangeMin,
	 * rangeMax]. Example: at 0.01 per pixel, p 150 gives 1.5, while p 1 gives 0.01, which clamps
	 * up to a rangeMin of 0.5.
	 */
	public float mapToRange(int p, float rangeMin, float rangeMax)
	{
		float retval;
		float mappedPixelsPerUnit;
		if(rangeMin != minValue || rangeMax != maxValue)
			mappedPixelsPerUnit = computePixelsPerUnit(rangeMin, rangeMax);
		else mappedPixelsPerUnit = pixelsPerUnit;
		
		retval = p * mappedPixelsPerUnit;
		if(retval < rangeMin) retval = rangeMin;
		if(retval > rangeMax) retval = rangeMax;
		return retval;
	}
	
	public void setPositionFromX(float x)
	{
		// x is a range value, so dividing by units per pixel gives the knob offset, e.g. 1.5 /
		// 0.01 = 150; results below 1 become 1.
		progress = (int)(x/pixelsPerUnit);
		if(progress < 1) progress = 1;
		if(listener != null) listener.setZoomTarget(progress);
	}
	
	public void setRange(float minVal, float maxVal)
	{
		minValue = minVal;
		maxValue = maxVal;
	}
	
	/**
	 * Fixes geometry from the view size. The panel spans the view width less 8 px margins, is 70
	 * px tall and sits 8 px above the bottom; a 480x800 view gives width 464 and top 722.
	 * panelBounds and collapsedRect are in view coordinates for hit tests. minusRect, plusRect and
	 * sliderRect are relative to the panel's top-left, because draw translates the canvas there
	 * first.
	 */
	public void layout(int v_w, int v_h)
	{
		viewWidth = v_w;
		viewHeight = v_h;
		width = viewWidth - 16;
		height = 70;
		left = 8;
		top = viewHeight - height - 8;
		
		panelBounds.left = left;
		panelBounds.top = top;
		panelBounds.right = left + width;
		panelBounds.bottom = top + height;
		
		collapsedRect.left = viewWidth - 54;
		collapsedRect.top = viewHeight - 54;
		collapsedRect.right = viewWidth - 6;
		collapsedRect.bottom = viewHeight - 6;
		
		// Scales the icons to the panel height less 32 px, i.e. 38 px; a 48 px icon gives a factor
		// of about 0.79.
		float sc = ((height - 16 - 16) / (float)minusIcon.getHeight());
		minusRect.left = 8;
		minusRect.top = 16;
		minusRect.right = (int)(minusRect.left + minusIcon.getWidth() * sc);
		minusRect.bottom = (int)(minusRect.top + minusIcon.getHeight() * sc);
		
		plusRect.left = (int)(width - 8 - plusIcon.getWidth() * sc);
		plusRect.top = 16;
		plusRect.right = width - 8;
		plusRect.bottom = (int)(plusRect.top + plusIcon.getHeight() * sc);
		
		int sh_h = 18;
		// With height 70, mid = 18 + 34 / 2 = 35, so the 12 px track spans 29 to 41 and lies
		// between the two icons.
		int mid = sh_h + (height - sh_h - 18) / 2;
		sliderRect.left = minusRect.right + 8;
		sliderRect.top = mid - 6;
		sliderRect.right = plusRect.left - 12;
		sliderRect.bottom = mid + 6;
		
		pixelsPerUnit = computePixelsPerUnit(minValue, maxValue);
	}
	
	public void draw(Canvas canvas, boolean normal)
	{
		if(animating || expanded)
		{
			// While opening, the canvas offset shrinks from the panel size to 0 as the scale grows
			// from 0 to 1, so the panel grows out of its bottom-right corner. While closing, it is
			// drawn at full size and faded through alphaOffset instead.
			if(animating && !expanded)// animation only plays on expansion
			{
				canvas.translate(left + translateX, top + translateY);
				canvas.scale(scaleX, scaleY);
			}
			else canvas.translate(left, top);
			
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			// Alpha values clamp at 0 because alphaOffset climbs from 12 to 292 while closing,
			// past every base alpha used here.
			paint.setAlpha(96 - alphaOffset < 0 ? 0 : 96 - alphaOffset);
			
			panelRect.left = 0;
			panelRect.top = 10;
			panelRect.right = width;
			panelRect.bottom = height - 10;
			paint.setStyle(Style.FILL);
			canvas.drawRoundRect(panelRect, 16, 16, paint);
			
			// draw border
			paint.setColor(0xffdddddd);
			paint.setAlpha(220 - alphaOffset < 0 ? 0 : 220 - alphaOffset);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRoundRect(panelRect, 16, 16, paint);
			
			paint.setAntiAlias(true);
			paint.setDither(true);                    // set the dither to true
			paint.setFilterBitmap(true);
			
			// draw minus button
			canvas.drawBitmap(minusIcon, null, minusRect, paint);
			
			// draw plus button
			canvas.drawBitmap(plusIcon, null, plusRect, paint);
			
			paint.setColor(Color.BLACK);
			paint.setAlpha(100 - alphaOffset < 0 ? 0 : 100 - alphaOffset);
			paint.setStyle(Style.FILL);
			canvas.drawRoundRect(sliderRect, 8, 8, paint);
			
			// draw border
			paint.setColor(0xffdddddd);
			paint.setAlpha(140 - alphaOffset < 0 ? 0 : 140 - alphaOffset);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRoundRect(sliderRect, 8, 8, paint);
			
			paint.setColor(0xffeeeeee);
			paint.setAlpha(255 - alphaOffset < 0 ? 0 : 255 - alphaOffset);
			paint.setStyle(Style.FILL);
			// The knob is centred 5 px right of the offset, on the track's vertical middle, with
			// radius 14.
			canvas.drawCircle(sliderRect.left + progress + 5, sliderRect.top + 6, 14, paint);
		}
		else
		{
			// left stays 0 until layout runs, so the corner icon is not drawn before any geometry
			// exists.
			if(left != 0)
			{
				paint.setAntiAlias(true);
				paint.setAlpha(144);
				paint.setDither(true);                    // set the dither to true
				paint.setFilterBitmap(true);
				canvas.drawBitmap(collapsedIcon, collapsedRect.left + 6, collapsedRect.top + 1, paint);
			}
		}
	}
	
	public void startAnimation(boolean expand)
	{
		// The direction is read from expanded inside run, not from the expand argument.
		if(!animating)
		{
			// Set here, so a second call before the thread starts runs no other.
			animating = true;
			Thread t = new Thread(this);
			t.start();
		}
	}
	
	/**
	 * Returns whether the touch is consumed. On down, it records the start point; when expanded, a
	 * touch outside the panel starts closing and returns false, and one inside is consumed unless
	 * an animation is running. On move, it drags only when fully open or while opening. On up, it
	 * opens from the collapsed state, or when open asks the listener to redraw.
	 */
	public boolean handleTouch(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchDownX = event.getX();
			touchDownY = event.getY();
			if(expanded)
			{
				if(!panelBounds.contains(event.getX(), event.getY()))
				{
					startAnimation(false);
					return false;
				}
				else return !animating;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(expanded && !animating || !expanded && animating)
			{
				handleDrag(event);
				return true;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// Only the left and top edges of the corner square, less 5 px, are tested, for both
			// the down and the up point, so any point below and right of them counts.
			if(!expanded && !animating
					&& collapsedRect.left - 5 < touchDownX && collapsedRect.top - 5 < touchDownY
					&& collapsedRect.left - 5 < event.getX() && collapsedRect.top - 5 < event.getY())
			{
				startAnimation(true);
				return true;
			}
			else if(expanded && !animating)
			{
				if(listener != null) listener.requestRedraw();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs on the thread from startAnimation. Opening takes 20 steps of 10 ms, each moving the
	 * offset by a twentieth of the panel size and adding 0.05 to the scale, ending at offset 0 and
	 * scale 1. Closing takes 20 steps of 30 ms, each adding 14 to alphaOffset. expanded flips only
	 * after the loop; then animating clears, and a last repaint shows the final state.
	 */
	public void run()
	{
		if(!expanded)
		{
			alphaOffset = 0;
			float tx = width / 20.0f;
			float ty = height / 20.0f;
			scaleX = 0;
			scaleY = 0;
			translateX = width;
			translateY = height;
			animating = true;
			for(int i=0; i<20; i++)
			{
				// postInvalidate is used because this runs off the UI thread; the area covers the
				// panel with a 2 px margin on the top and left and 48 px on the right and bottom.
				view.postInvalidate(left - 2, top - 2, left + width + 48, top + height + 48);
				try
				{
					Thread.sleep(10);
				}
				catch(Throwable ignore)
				{
				}
				translateX -= tx;
				translateY -= ty;
				scaleX += 0.05f;
				scaleY += 0.05f;
			}
			expanded = true;
		}
		else
		{
			animating = true;
			alphaOffset = 12;
			for(int i=0; i<20; i++)
			{
				view.postInvalidate(left - 2, top - 2, left + width + 48, top + height + 48);
				try
				{
					Thread.sleep(30);
				}
				catch(Throwable ignore)
				{
				}
				alphaOffset += 14;
			}
			try
			{
				Thread.sleep(20);
			}
			catch(Throwable ignore)
			{
			}
			expanded = false;
		}
		
		try
		{
			Thread.sleep(10);
		}
		catch(Throwable ignore)
		{
		}
		animating = false;
		view.postInvalidate(left - 2, top - 2, left + width + 48, top + height + 48);
	}
}
