/*
 * Converts a bitmap into one raster print command: an eight-byte header followed by one bit per
 * pixel.
 */
package com.jalnevel.mylibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 图片转换为打印头的光栅位图指令（ESC/POS GS v 0）。
 */
public class PicFromPrintUtils {
	/** 主板：true：msm8909，false：8610 */
	static boolean new7s;

	public static void setNew7s(boolean isNew7s) {
		new7s = isNew7s;
	}

	/**
	 * 每行 (宽度+7)/8 字节，高位在左；灰度低于128的不透明像素打印为黑点。
	 */
	public static byte[] toRaster(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rows are padded to whole bytes. A width of 10 needs 2 bytes, and the last 6 bits stay
		// white.
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[8 + rowBytes * height];
		data[0] = 0x1d;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0;
		// Header sizes are little endian, low byte first.
		data[4] = (byte) rowBytes;
		data[5] = (byte) (rowBytes >> 8);
		data[6] = (byte) height;
		data[7] = (byte) (height >> 8);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = pixels[y * width + x];
				int gray = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
				if (Color.alpha(c) != 0 && gray < 128) {
					// Pixel x sets bit 7 - x%8 of byte x/8. So x=9 sets 0x40 in the row's second
					// byte.
					data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}
}
