/*
 * Draws its image clipped to the view's bounds with corners rounded by radius; at the default 0
 * the clip is a plain rectangle.
 */
package com.dorbelio.hyundaimoldova;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

	float radius = 0f;
	
	private Path clipPath = new Path();
	
	private RectF rect = new RectF();

	public CustomImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw, so a change of size or radius shows on the next draw.
		clipPath.reset();
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
