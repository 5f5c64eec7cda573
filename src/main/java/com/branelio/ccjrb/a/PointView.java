/*
 * Holds one on-screen cell's bounding box, its integer center, a caller-given tag and a selection
 * state that it mirrors onto its ImageView's background. Callers read the bounds or center to
 * hit-test or draw, then call setState to change the look. Equality and hashing use only the four
 * bounds and the ImageView, so state, tag and center never affect them.
 */
package com.branelio.ccjrb.a;

import android.widget.ImageView;

import com.branelio.ccjrb.R;

public class PointView {
	private int leftX;
	private int rightX;
	private int topY;
	private int bottomY;
	private int centerX;
	private int centerY;
	/**
	 * Starts at 0, but no background is applied until setState is first called.
	 */
	private int state;
	private int tag;
	private ImageView imageView;

	public PointView(int leftX, int rightX, int topY, int bottomY,
			ImageView imageView, int tag) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		this.imageView = imageView;
		// Integer division rounds down for non-negative sums: leftX 10 and rightX 15 give centerX
		// 12.
		centerX = (leftX + rightX) / 2;
		centerY = (topY + bottomY) / 2;
		this.tag = tag;
	}

	public int getLeftX() {
		return leftX;
	}

	public int getRightX() {
		return rightX;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// Values other than 0, 1 and 2 are still stored but leave the background unchanged.
		switch (state) {
		case 0:// 未选中
			imageView.setBackgroundResource(R.drawable.unselected);
			break;
		case 1:// 选中
			imageView.setBackgroundResource(R.drawable.selected);
			break;
		case 2:// 选中但出错
			imageView.setBackgroundResource(R.drawable.selected_error);
			break;
		default:
			break;
		}
	}

	public int getTag() {
		return tag;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bottomY;
		result = prime * result
				+ ((imageView == null) ? 0 : imageView.hashCode());
		result = prime * result + leftX;
		result = prime * result + rightX;
		result = prime * result + topY;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PointView other = (PointView) obj;
		if (bottomY != other.bottomY)
			return false;
		if (imageView == null) {
			if (other.imageView != null)
				return false;
		} else if (!imageView.equals(other.imageView))
			return false;
		if (leftX != other.leftX)
			return false;
		if (rightX != other.rightX)
			return false;
		if (topY != other.topY)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints only the bounds; tag and state are left out.
		return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY="
				+ topY + ", bottomY=" + bottomY + "]";
	}
}
