/*
 * An ImageView that clips everything it draws, background included, to the largest circle centred
 * in its bounds.
 */
package com.galvedex.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView que dibuja su fondo y su imagen recortados en un circulo.
 */
public class RoundedImageView extends ImageView {

	private final Path circle = new Path();

	public RoundedImageView(Context context)
	{
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Rebuilt on every draw so size changes apply. A 200x100 view gets radius 50 centred at
		// (100, 50).
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from reaching whatever is drawn after this view.
		canvas.save();
		canvas.clipPath(circle);
		super.draw(canvas);
		canvas.restore();
	}
}
