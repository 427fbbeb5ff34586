package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the round progress view of the circleprogress library
 * (com.github.lzyzsd.circleprogress), which no registry here serves. LoginActivity sets the
 * download's percentage; the view fills a circle from the bottom and shows the number.
 */
public class CircleProgress extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(r, r, r, paint);
		paint.setColor(Color.rgb(30, 136, 229));
		canvas.save();
		canvas.clipRect(0, 2 * r * (100 - progress) / 100f, 2 * r, 2 * r);
		canvas.drawCircle(r, r, r, paint);
		canvas.restore();
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r / 2);
		canvas.drawText(progress + "%", r, r + r / 6, paint);
	}
}
