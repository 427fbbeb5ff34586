/*
 * Renders a label into a white ARGB bitmap, with every size and position given in 0.01 mm and
 * turned into printer dots by dots(). The factory creates an instance, a(width, height) allocates
 * the bitmap and canvas, the drawing methods paint onto the canvas, and a() drops the canvas. Only
 * after that does getBitmap return the bitmap. Drawing calls made before the start or after the
 * end do nothing, because the canvas is null then.
 */
package com.syrovia.lpapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syrovia.lpapi.helper.EncodeHelper;
import com.syrovia.packet.PrinterConstants;

/**
 * 标签：在白底位图上绘制文本、一维码和图片。尺寸和位置的单位为0.01毫米，按打印机的分辨率换算为点（像素）。<br>
 * 用 {@link a#a()} 创建，{@link #a(int, int)} 开始绘制，{@link #a()} 结束绘制。
 */
public class b {

	public static final class a {
		/** 创建新标签。 */
		public static b a() {
			return new b();
		}
	}

	/**
	 * Read once per label from the shared printer parameters.
	 */
	private final int dpi = PrinterConstants.printerParam.printerDPI;
	private Bitmap bitmap;
	private Canvas canvas;

	/** 开始绘制宽width、高height的标签。 */
	public void a(int width, int height) {
		// Calling this again starts a new bitmap, discarding anything drawn before.
		bitmap = Bitmap.createBitmap(dots(width), dots(height), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
	}

	/**
	 * 在矩形内绘制文本。超出宽度时换行，超出矩形底部的行不绘制。
	 * @param fontHeight 字体高度
	 * @param style 字体样式，1：粗体
	 */
	public void a(String text, int x, int y, int width, int height, int fontHeight, int style) {
		if (canvas == null || text == null) return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(dots(fontHeight));
		paint.setFakeBoldText((style & 1) != 0);
		int left = dots(x), maxWidth = dots(width), bottom = dots(y + height);
		// ascent() is negative, so the first line's tops sit at y rather than its baseline.
		float baseline = dots(y) - paint.ascent();
		int start = 0;
		// Stops when the text runs out or when the next line's descent would cross the rectangle's
		// bottom.
		while (start < text.length() && baseline + paint.descent() <= bottom) {
			// Counts forward how many characters fit in maxWidth; 0 means not even one fits, and
			// breaking avoids an endless loop.
			int count = paint.breakText(text, start, text.length(), true, maxWidth, null);
			if (count <= 0) break;
			canvas.drawText(text, start, start + count, left, baseline, paint);
			start += count;
			baseline += paint.getFontSpacing();
		}
	}

	/** 在矩形内绘制一维码（Code 128），缩放到矩形大小。内容无法编码时不绘制。 */
	public void a(String text, int x, int y, int width, int height) {
		if (canvas == null || text == null) return;
		EncodeHelper helper = new EncodeHelper(text);
		helper.formatContent(28);
		Bitmap code = helper.renderBitmap(dots(width), dots(height));
		if (code != null) {
			canvas.drawBitmap(code, null, new Rect(dots(x), dots(y), dots(x + width), dots(y + height)), null);
		}
	}

	/** 在(x, y)处按原大小（1像素为1点）绘制图片。 */
	public void a(Bitmap image, int x, int y) {
		if (canvas == null || image == null) return;
		// Drawn unscaled, so its pixel size is its size in dots.
		canvas.drawBitmap(image, dots(x), dots(y), null);
	}

	/** 结束绘制。 */
	public void a() {
		canvas = null;
	}

	/** 获取绘制结束的标签位图，未开始或未结束时返回null。 */
	public Bitmap getBitmap() {
		// Null while a canvas is still open, so a half-drawn label is never handed out.
		return canvas == null ? bitmap : null;
	}

	private int dots(int value) {
		// 1000 units is 10 mm; at 300 dpi that is 10 × 300 / 25.4 ≈ 118.1, rounded to 118 dots.
		return Math.round(value / 100f * dpi / 25.4f);
	}
}
