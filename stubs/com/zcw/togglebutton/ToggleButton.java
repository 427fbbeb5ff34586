package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the switch view of the togglebutton library (com.zcw.togglebutton), which no
 * registry here serves. The settings screens set it on or off, and a click flips it and tells the
 * OnToggleChanged listener; setToggleOn/Off change the state without telling it, as theirs do.
 */
public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private boolean toggleOn;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOn = !toggleOn;
				invalidate();
				if (listener != null) {
					listener.onToggle(toggleOn);
				}
			}
		});
	}

	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		paint.setColor(!isEnabled() ? Color.LTGRAY : toggleOn ? Color.rgb(76, 175, 80) : Color.GRAY);
		canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(toggleOn ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}
}
