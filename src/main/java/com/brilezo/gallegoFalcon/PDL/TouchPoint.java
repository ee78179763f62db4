package com.brilezo.gallegoFalcon.PDL;

/**
 * Last point of a pointer's stroke on the PaintView, in view pixels.
 */
public class TouchPoint {
	private final int x;
	private final int y;

	public TouchPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
