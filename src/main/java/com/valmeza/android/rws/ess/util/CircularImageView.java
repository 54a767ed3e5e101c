/*
 * Draws its drawable's bitmap clipped to a circle, with a ring behind it. onMeasure sizes the view
 * and records the width inside the ring. onDraw uses that width to place and size both circles, so
 * each draw relies on an earlier measure. onDraw reads the image by casting the drawable to
 * BitmapDrawable.
 */
package com.valmeza.android.rws.ess.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView
{
	private BitmapShader shader;
	private Paint bitmapPaint;
	private Paint borderPaint;
	private int innerWidth;
	private int innerHeight;
	/**
	 * The ring thickness in pixels; it is added on both sides of the measured size and offsets the
	 * circle centers.
	 */
	private int borderWidth = 4;
	private Bitmap bitmap;

	public CircularImageView(Context context)
	{
		super(context);
		initPaints();
	}

	public CircularImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	@SuppressLint("NewApi")
	private void initPaints()
	{
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		borderPaint = new Paint();
		setBorderColor(Color.GRAY);
		this.borderPaint.setAntiAlias(true);
	}

	/**
	 * The circle radii come from innerWidth, which is recomputed only at the next measure, so this
	 * redraws with the new offset but the old inner width until then.
	 */
	public void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
		this.invalidate();
	}

	public void setBorderColor(int borderColor)
	{
		if (borderPaint != null) this.borderPaint.setColor(borderColor);
		this.invalidate();
	}

	private void loadBitmap()
	{
		BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();

		if (bitmapDrawable != null) bitmap = bitmapDrawable.getBitmap();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		loadBitmap();
		if (bitmap == null) return;
		int circleCenter = innerWidth / 2;

		// The bitmap is stretched to the full canvas size, ignoring its aspect ratio, and a new
		// scaled copy is made on every draw.
		Bitmap sBmp = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false);
		shader = new BitmapShader(sBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint.setShader(shader);
		// Example: width 100 and borderWidth 4 give innerWidth 92, so both circles center at (50,
		// 50). The ring gets radius 46 and the image radius 42, leaving a 4-pixel ring visible.
		// Only the width sets the circles.
		canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter, circleCenter + borderWidth - 4.0f, this.borderPaint);
		canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter, circleCenter - 4.0f, this.bitmapPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

		// Stored for onDraw; width and height each lose the ring on both sides.
		innerWidth = width - (borderWidth * 2);
		innerHeight = height - (borderWidth * 2);

		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode != MeasureSpec.EXACTLY)
		{
			// Outside EXACTLY the drawable's width and the ring are used, within an AT_MOST bound;
			// 0 without a drawable.
			specSize = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() + borderWidth * 2, measureSpec);
		}

		return specSize;
	}

	private int measureHeight(int measureSpecHeight, int measureSpecWidth)
	{
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if (specMode != MeasureSpec.EXACTLY)
		{
			specSize = resolveSize(getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() + borderWidth * 2, measureSpecHeight);
		}

		// The reported height is always 2 pixels more than the spec size or the drawable's height
		// and the ring.
		return specSize + 2;
	}
}
