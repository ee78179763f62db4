/*
 * Shows a seek bar turned upright, so progress grows from bottom to top. Measuring and size
 * changes swap width and height before they reach the superclass, and drawing rotates the canvas
 * to match. Touches turn the Y coordinate into progress, and both they and setProgress go through
 * setProgressInternal, which updates progress and notifies the listener.
 */
package com.brilezo.gallegoFalcon.PDL.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
	/**
	 * Kept here and never passed to the superclass, so it hears only the changes that
	 * setProgressInternal reports.
	 */
	private OnSeekBarChangeListener progressListener;

	public VerticalSeekBar(final Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	private void setProgressInternal(final int progress, final boolean fromUser) {
		if (progress != getProgress()) {
			super.setProgress(progress);
			if (this.progressListener != null)
				this.progressListener.
				onProgressChanged(this, progress, fromUser);
		}
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 rotation and this shift, a point at distance a along the bar lands at
		// screen y = height - a, so progress 0 is drawn at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	protected final synchronized void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Invertimos los lados para el vertical layout
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Intercambiamos las medidas resultantes al rotar 90
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Intercambiamos altura por anchura
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getAction()) {
		// With max 100 and height 400, a touch at y = 100 gives 100 - 25 = 75, so the top edge
		// gives max and the bottom edge gives 0.
		case MotionEvent.ACTION_DOWN:
			// Usamos una regla de 3 para obtener el progreso
			setProgressInternal(
					getMax() - (int) (getMax() * event.getY() / getHeight()),
					true);
			if (this.progressListener != null) this.progressListener.onStartTrackingTouch(this);
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressInternal(
					getMax() - (int) (getMax() * event.getY() / getHeight()),
					true);
			break;
		case MotionEvent.ACTION_UP:
			setProgressInternal(
					getMax() - (int) (getMax() * event.getY() / getHeight()),
					true);
			if (this.progressListener != null)	this.progressListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (this.progressListener != null)
				this.progressListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	@Override
	public final void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		this.progressListener = onSeekBarChangeListener;
	}

	@Override
    public final void setProgress(final int progress) {
		setProgressInternal(progress, false);
	}
}
