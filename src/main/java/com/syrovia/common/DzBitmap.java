package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap支持类。<br>
 * 注意：返回的Bitmap可能是方法内新创建的，也可能是原始的，回收时请先确认。
 */
public abstract class DzBitmap {
	/**
	 * Bitmap的旋转方向。
	 */
	public enum Direction {
		/** Bitmap位图保持原始方向 */
		Normal(0),
		/** 顺时针旋转90度 */
		Right90(90),
		/** 顺时针旋转180度 */
		Rotate180(180),
		/** 逆时针旋转90度 */
		Left90(270);

		/**
		 * 根据角度值，转换成 {@link Direction} 的实例。
		 * 
		 * @param degree
		 *            角度
		 * @return Direction，返回相应的 {@link Direction} 实例，可能返回 {@link #Normal}
		 */
		public static Direction valueOf(int degree) {
			// Maps negatives into range: -90 becomes 270, -450 becomes 270, -360 becomes 360 and
			// then Normal.
			if (degree < 0) degree = 360 - (-degree % 360);
			switch (degree % 360) {
			// Values 1 to 3 are taken as quarter-turn counts as well as degrees: 1 and 90 both
			// give Right90.
			case 1:
			case 90:
				return Right90;
			case 2:
			case 180:
				return Rotate180;
			case 3:
			case 270:
				return Left90;
			default:
				return Normal;
			}
		}

		/** 参与运算的实际值 */
		public final int intValue;

		Direction(int intValue) {
			this.intValue = intValue;
		}
	}

	/**
	 * 旋转Bitmap。<br>
	 * 注意：为了节约内存，返回的Bitmap可能是方法内新创建的，也可能是原始的。<br>
	 * 
	 * @param bitmap
	 *            要转换的Bitmap
	 * @param dir
	 *            要旋转的方向
	 * @return Bitmap，新的Bitmap。如果bitmap为null，返回值为null；转换成功，返回新的Bitmap；内存溢出，返回值为null；
	 */
	public static final Bitmap rotate(Bitmap bitmap, Direction dir) {
		Bitmap ret;
		if (bitmap == null) {
			ret = null;
		} else {
			int rotate;
			switch (dir) {
			case Right90:
				rotate = 90;
				break;
			case Rotate180:
				rotate = 180;
				break;
			case Left90:
				// Left90 rotates by -90 here though its intValue is 270; both turn the same way.
				rotate = -90;
				break;
			default:
				// Normal returns the input itself, not a copy.
				return bitmap;
			}
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
			try {
				ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// On OutOfMemoryError the caller receives null, and the input is left intact.
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * 转换Bitmap的颜色位数
	 * 
	 * @param bitmap
	 *            要转换的Bitmap
	 * @param config
	 *            目标颜色位数。{@link Bitmap.Config#RGB_565 Config.RGB_565}， {@link Bitmap.Config#ARGB_8888
	 *            Config.ARGB_8888}， {@link Bitmap.Config#ARGB_4444 Config.ARGB_4444}，
	 *            {@link Bitmap.Config#ALPHA_8 Config.ALPHA_8}
	 * @return 返回转换后的Bitmap。特殊情况如下：<br>
	 *         1、若bitmap为null，则返回值也为null；<br>
	 *         2、若bitmap的颜色位数与config一致，则直接返回bitmap，未做任务转换；<br>
	 *         3、若内存溢出，则返回null；<br>
	 */
	public static final Bitmap convertConfig(Bitmap bitmap, Bitmap.Config config) {
		Bitmap ret;
		if (bitmap == null) {
			ret = null;
		} else if (bitmap.getConfig() == config) {
			// Same config returns the input itself, so callers must not recycle both.
			ret = bitmap;
		} else {
			try {
				ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setDither(false);
				paint.setFilterBitmap(true);
				Canvas canvas = new Canvas(ret);
				canvas.drawBitmap(bitmap, 0, 0, paint);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * 对Bitmap进行转换。<br>
	 * 注意：为了节约内存，返回的Bitmap可能是方法内新创建的，也可能是原始的。<br>
	 * 
	 * @param bitmap
	 *            要转换的Bitmap
	 * @param dir
	 *            要旋转的方向
	 * @param config
	 *            目标颜色位数。{@link Bitmap.Config#RGB_565 Config.RGB_565}， {@link Bitmap.Config#ARGB_8888
	 *            Config.ARGB_8888}， {@link Bitmap.Config#ARGB_4444 Config.ARGB_4444}，
	 *            {@link Bitmap.Config#ALPHA_8 Config.ALPHA_8}
	 * @return Bitmap，新的Bitmap。如果bitmap为null，返回值为null；内存溢出，返回值为null；
	 */
	public static final Bitmap transform(Bitmap bitmap, Direction dir, Bitmap.Config config) {
		Bitmap rBitmap = rotate(bitmap, dir);
		Bitmap ret = convertConfig(rBitmap, config);
		// Recycles only an intermediate that rotate created and convertConfig did not return; the
		// input and the result are never recycled here.
		if (rBitmap != null && rBitmap != bitmap && rBitmap != ret) {
			rBitmap.recycle();
		}
		return ret;
	}

	/**
	 * 将一个ARGB色彩转换为单一的luminance值[0,255]。
	 * 
	 * @param color
	 *            要转换的ARGB。
	 * @return int，亮度，[0,255]。
	 */
	public static int toGray(int color) {
		// Fully transparent pixels count as white (255), whatever their RGB.
		return Color.alpha(color) == 0 ? 255 : luminance(Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * 将RGB色彩(范围[0,255])转换为单一的luminance值[0,255]，计算公式：
	 * 
	 * <pre>
	 * luminance = (19661 * R + 38666 * G + 7209 * B) >> 16
	 * </pre>
	 * 
	 * @param r
	 *            [0,255]
	 * @param g
	 *            [0,255]
	 * @param b
	 *            [0,255]
	 * @return int [0,255]
	 */
	public static int luminance(int r, int g, int b) {
		// The weights sum to 65536 (19661 + 38666 + 7209), so >> 16 divides by 2^16: white (255,
		// 255, 255) gives 255. The mask keeps the result within [0,255].
		return ((r * 19661 + g * 38666 + b * 7209) >> 16) & 0xff;
	}
}
