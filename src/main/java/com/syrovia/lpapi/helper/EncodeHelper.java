/*
 * Turns the stored content string into barcode or 2D-code images with the ZXing MultiFormatWriter.
 * formatContent maps a numeric type code to a BarcodeFormat and may rewrite content by padding it,
 * adding start and stop characters or appending EAN check digits. encodeMatrix then builds
 * format-specific hints, encodes content in the current format and trims blank rows. renderBitmap
 * scales Data Matrix output and hands the matrix to toBitmap, which crops it to the dark modules.
 * Format starts as QR_CODE and only formatContent changes it, so formatContent must run before
 * encoding to get any other symbology.
 */
package com.syrovia.lpapi.helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Locale;

/**
 * 条形码或二维码编码工具。
 */
public class EncodeHelper {
	/**
	 * Created on the first encodeMatrix call and reused afterwards.
	 */
	private MultiFormatWriter writer;
	private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.M; // for QRCode
	private int margin = 0;
	private int pdf417ErrorCorrection; // for PDF417
	private Compaction pdf417Compaction; // for PDF417
	private String charset = "UTF-8";
	private BarcodeFormat format = BarcodeFormat.QR_CODE;
	private SymbolShapeHint shapeHint = SymbolShapeHint.FORCE_NONE; // for DATA_MATRIX
	private EMinSizeType minSizeType = EMinSizeType.TYPE_MIN;
	/**
	 * Set by the constructor; formatContent may replace it, and encodeMatrix encodes whatever is
	 * stored at that moment.
	 */
	private String content;

	// 对于二维码来说前景色就是黑色，背景色就是白色。反显只要反转颜色即可。
	private static int foregroundColor = Color.BLACK;
	/**
	 * Static, so it is shared by all instances and by the static toBitmap; setInverted changes
	 * only this color, and does so for every instance.
	 */
	private static int backgroundColor = Color.WHITE;

	/**
	 * @param content
	 *            需要编码的内容，注意并不会提前对内容的Data长度做判断
	 */
	public EncodeHelper(String content) {
		this.content = content;
	}

	/**
	 * 二维码实现反显。
	 *
	 * @param inverted
	 *            true 反显，false 正常
	 */
	public void setInverted(boolean inverted) {
		// Inverted gives 0xFFFFFF, which is white with alpha 0, so background pixels become fully
		// transparent; otherwise it is 0xFFFFFFFF, opaque white. The foreground stays black either
		// way.
		if (inverted) {
			backgroundColor = 0xFFFFFF;
		} else {
			backgroundColor = 0xFFFFFFFF;
		}
	}

	/**
	 * 编码二维码和条形码，返回编码后的BitMatrix对象。
	 *
	 * @param width
	 *            控件的宽度
	 * @param height
	 *            控件的高度
	 */
	public BitMatrix encodeMatrix(int width, int height) {
		// Zero passes on to the writer; only negative sizes are rejected here.
		if (width < 0 || height < 0) {
			return null;
		}

		BitMatrix result = null;
		try {
			if (this.format == null) {
				return null;
			}

			HashMap<EncodeHintType, Object> hints = createHints(width, height);

			if (writer == null) {
				writer = new MultiFormatWriter();
			}
			Log.i("123", "mContent:" + content);
			// An exception thrown here leaves result null.
			result = writer.encode(content, format, width, height, hints);

			// The corner arrays hold [x, y] of the first and last dark module in row order. The
			// copy below keeps the full width but only rows topLeft[1] to bottomRight[1]: a
			// 100x100 output with dark rows 10 to 89 gives height1 80, and new row y reads old row
			// 10 + y. If anything from here on throws, the catch returns the uncropped writer
			// output rather than null.
			int bottomRight[] = result.getBottomRightOnBit();
			int topLeft[] = result.getTopLeftOnBit();

			Log.i("EncodeHelper", String.format("result br[0]: %s ,br[1]: %s,tl[0]: %s,tl[1]: %s", bottomRight[0], bottomRight[1], topLeft[0], topLeft[1]));
			BitMatrix result1;
			int width1 = result.getWidth();
			int height1 = bottomRight[1] - topLeft[1] + 1;
			result1 = new BitMatrix(width1, height1);
			result1.clear();
			for (int y = 0; y < result1.getHeight(); y++) {
				for (int x = 0; x < result1.getWidth(); x++) {
					if (result.get(x, topLeft[1] + y))
						result1.set(x, y);
				}
			}

			result = result1;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Width and height matter only for Data Matrix with TYPE_AUTO.
	 */
	private HashMap<EncodeHintType, Object> createHints(int width, int height) {
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();

		hints.put(EncodeHintType.CHARACTER_SET, charset);

		hints.put(EncodeHintType.MARGIN, margin);

		if (format == BarcodeFormat.QR_CODE) {
			hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
		} else if (format == BarcodeFormat.PDF_417) {
			hints.put(EncodeHintType.ERROR_CORRECTION, (int) pdf417ErrorCorrection);

			hints.put(EncodeHintType.PDF417_COMPACTION, pdf417Compaction);
		} else if (format == BarcodeFormat.DATA_MATRIX) {
			hints.put(EncodeHintType.DATA_MATRIX_SHAPE, shapeHint);

			if (minSizeType == EMinSizeType.TYPE_AUTO) {
				// The smaller side, capped at 144, becomes a square minimum size, so 200x120 gives
				// 120x120 and 300x500 gives 144x144.
				width = width < height ? width : height;
				width = width > 144 ? 144 : width;
				hints.put(EncodeHintType.MIN_SIZE, new Dimension(width, width));
			}
		}

		return hints;
	}

	/**
	 * 渲染出一个二维码。
	 *
	 * @param width
	 *            控件的宽度
	 * @param height
	 *            控件的高度
	 */
	public Bitmap renderBitmap(int width, int height) {
		BitMatrix matrix = encodeMatrix(width, height);
		if (matrix == null){
			return null;
		}

		// Integer division gives how many times each module fits into the view. Scaling applies
		// only when both factors are at least 2, and the smaller factor is used on both axes so
		// modules stay square: a 200x100 view with a 24x24 matrix gives 8 and 4, which yields a
		// 96x96 matrix.
		if (format == BarcodeFormat.DATA_MATRIX) {
			int x = width / matrix.getWidth();
			int y = height / matrix.getHeight();
			if (x > 1 && y > 1) {
				// Hint parameters are valid
				int w = x < y ? x : y;
				matrix = scaleMatrix(matrix, w, w, format);
			}
		}

		return toBitmap(matrix);
	}

	/**
	 * 将BitMatrix转换为位图，并裁掉四周的空白。
	 */
	public static Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();

		// One ARGB int per module in row-major order, at index row * width + col.
		int[] pixels = new int[width * height];
		int row, col, pos;
		boolean foundColor = false;
		int left = 0, top = 0; // X,Y position to be cut
		int w = 0, h = 0; // right and bottom edge to be cut

		for (row = 0; row < height; row++) {
			pos = row * width;
			for (col = 0; col < width; col++) {
				pixels[pos + col] = matrix.get(col, row) ? foregroundColor : backgroundColor;
				if (pixels[pos + col] == foregroundColor) {
					// top and left come from the first dark pixel in row-major order, while w and
					// h track the largest dark column and row.
					if (!foundColor) {
						foundColor = true;
						top = row;
						left = col;
					}
					if (col > w) {
						w = col;
					}
					if (row > h) {
						h = row;
					}
				}
			}
		}

		if (!foundColor) {
			return null;
		}

		Bitmap bitmap = null;
		try {
			Bitmap fullBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			fullBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			// The crop keeps left to w and top to h inclusive, so dark pixels from (3,2) to
			// (20,15) give an 18x14 bitmap at (3,2). If bitmap creation throws, the empty catch
			// makes the method return null.
			bitmap = Bitmap.createBitmap(fullBitmap, left, top, w - left + 1, h - top + 1);
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * 对原BitMatrix进行缩放
	 * 
	 * @param matrix
	 *            原生成的BitMatrix
	 * @param width
	 *            横向放大倍数,小于0时按1处理
	 * @param height
	 *            纵向放大倍数,小于0时按1处理
	 * @param format
	 *            码制 barcode or QRCode
	 */
	public static BitMatrix scaleMatrix(BitMatrix matrix, int width, int height, BarcodeFormat format) {
		// Only negative factors become 1; zero is kept.
		if (width < 0) {
			width = 1;
		}

		if (height < 0) {
			height = 1;
		}

		if (width == 1 && height == 1) {
			return matrix;
		}

		// QR codes take the smaller factor on both axes so modules stay square.
		if (format == BarcodeFormat.QR_CODE) {
			width = height = width < height ? width : height;
		}

		BitMatrix rm = new BitMatrix(width * matrix.getWidth(), height * matrix.getHeight());
		rm.clear();
		for (int i = 0; i < matrix.getHeight(); i++) {
			for (int j = 0; j < matrix.getWidth(); j++) {
				if (matrix.get(j, i)) {
					// Each dark module becomes a width x height block. With factor 3, a 21x21
					// matrix becomes 63x63, and module (j, i) fills columns 3j to 3j+2 and rows 3i
					// to 3i+2.
					rm.setRegion(j * width, i * height, width, height);
				}
			}
		}

		return rm;
	}

	/**
	 * 根据条码类型自动判断条码。相应的会有一些条码格式化规则。
	 */
	public String formatContent(int diamiType) {
		// Length is taken before any rewrite, and the padding cases compute from it. A type code
		// with no case leaves both format and content untouched.
		int length = content.length();
		switch (diamiType) {
		case 41: // qrcode
			format = BarcodeFormat.QR_CODE;
			break;
		case 42: // data matrix
			format = BarcodeFormat.DATA_MATRIX;
			break;
		case 43: // pdf417
			format = BarcodeFormat.PDF_417;
			break;
		case 27: // code 39(ascii 0-127)
			format = BarcodeFormat.CODE_39;
			break;
		case 28: // code128
			format = BarcodeFormat.CODE_128;
			break;
		case 60: // auto
			// For digits only: 8 digits give EAN_8, 13 give EAN_13, up to 80 with even length give
			// ITF, up to 80 with odd length give CODE_39, and longer content gives CODE_128. An
			// empty string passes containsOnly and ends up as ITF.
			if (containsOnly(content, "0123456789")) { // 如果全是纯数字
				if (content.length() == 8) { // ean8
					format = BarcodeFormat.EAN_8;
				} else if (content.length() == 13) { // ean13
					format = BarcodeFormat.EAN_13;
				} else if (content.length() <= 80) {
					if (content.length() % 2 == 0) { // coce 2 of 5
						format = BarcodeFormat.ITF;
					} else {
						format = BarcodeFormat.CODE_39;
					}
				} else {
					format = BarcodeFormat.CODE_128;
				}
			} else if (containsOnly(content, "0123456789-$:/.+ABCD")) {// codebar
				String tmpContent = content.length() > 2 ? content.substring(1, content.length() - 2) : "";
				if (containsOnly(tmpContent, "0123456789")
						&& (content.startsWith("A") || content.startsWith("B") || content.startsWith("C") || content.startsWith("D"))
						&& (content.endsWith("T") || content.endsWith("N") || content.endsWith("*") || content.endsWith("E"))) {
					format = BarcodeFormat.CODABAR;
				} else if (containsOnly(content, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%")) {
					format = BarcodeFormat.CODE_39;
				} else {
					format = BarcodeFormat.CODE_128;
				}
			} else if (containsOnly(content, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%")) {
				format = BarcodeFormat.CODE_39;
			} else {
				format = BarcodeFormat.CODE_128;
			}
			break;
		case 30:
			// Content is stored upper-cased even when CODE_128 is chosen. An empty string fails
			// the + pattern and gets CODE_128.
			content = content.toUpperCase(Locale.getDefault());
			if (content.matches("[0-9A-Z-.$/+%]+")) { // code 39
				format = BarcodeFormat.CODE_39;
			} else { // code 128
				format = BarcodeFormat.CODE_128;
			}
			break;
		case 24: // 不明确
			content = content.toUpperCase(Locale.getDefault());
			if (content.matches("[0-9A-Z-.$/+%]+")) { // code 39
				format = BarcodeFormat.CODE_39;
			} else { // code 128
				format = BarcodeFormat.CODE_128;
			}
			break;
		case 25:
			if (content.matches("[0-9]+")) { // itf
				format = BarcodeFormat.ITF;
				// ITF encodes digits in pairs, so an odd length gets a leading zero: 12345 becomes
				// 012345.
				if ((length & 1) == 1) {
					content = "0" + content;
				}
			} else { // code 128
				format = BarcodeFormat.CODE_128;
			}
			break;
		case 26:
			if (content.matches("[0-9-$:/.+ABCD]+")) { // codabar
				format = BarcodeFormat.CODABAR;
				char sc = content.charAt(0);
				char ec = content.charAt(content.length() - 1);
				// The regex needs at least one character, so charAt(0) always has a character to
				// read. A missing start or stop character is added, so 123 becomes A123T.
				if (!(sc == 'A' || sc == 'B' || sc == 'C' || sc == 'D')) {
					content = "A" + content;
				}
				if (!(ec == 'T' || ec == 'N' || ec == '*' || ec == 'E')) {
					content += "T";
				}
			} else { // code 128
				format = BarcodeFormat.CODE_128;
			}
			break;
		case 20: // upc_a
			format = BarcodeFormat.UPC_A;
			// Twelve or more digits are cut to the first 12. Shorter content is left-padded to 11
			// digits, so 123 becomes 00000000123.
			if (content.length() >= 12) { // too long
				content = content.substring(0, 12);
			} else if (content.length() < 12) { // too short
				content = "000000000000".substring(0, 11 - content.length()) + content;
			}
			break;
		case 21: // upc_e
			format = BarcodeFormat.UPC_E;
			// Eight or more digits are cut to 8. Seven digits keep their length, but a first digit
			// other than 0 or 1 becomes 0. Six digits get a leading 0. Fewer than six are padded
			// to 7, so 12345 becomes 0012345.
			if (content.length() >= 8) { // too long
				content = content.substring(0, 8);
			} else if (content.length() == 7) {
				char fc = content.charAt(0);
				if (fc != '0' && fc != '1') {
					content = "0" + content.substring(1);
				}
			} else if (content.length() == 6) {
				content = "0" + content;
			} else if (content.length() < 6) { // too short
				content = "000000".substring(0, 7 - content.length()) + content;
			}
			break;
		case 29: // isbn
			if (content.matches("[0-9]+")) { // isbn
				// Only 13 digits starting with 978 or 979 select EAN_13. Other 13-digit values,
				// and 11 or 12 digits, leave format and content as they were.
				if (length == 13) { // isbn13
					String s = content.substring(0, 3);
					if (s.equals("978") || s.equals("979")) {
						format = BarcodeFormat.EAN_13;
					}
				} else if (length <= 10) {
					// Up to 10 digits are padded to 10 and prefixed with 978, and the last digit is
					// replaced by the EAN-13 check digit. "123" becomes "9780000000125".
					content = "0000000000".substring(0, 10 - length) + content;
					content = "978" + content;
					content = appendEan13CheckDigit(content.substring(0, 12));
					format = BarcodeFormat.EAN_13;
				}
			} else { // code 128
				format = BarcodeFormat.CODE_128;
			}
			break;
		case 22: // ean13
		case 23: // ean13+
			// Non-digit or empty content leaves both format and content unchanged.
			if (isDigits(content)) {
				// 13 or more digits are kept as they are. From 9 to 12 digits, and up to 5 digits,
				// content is left-padded to 12 and gets an EAN-13 check digit, so 123456789012
				// becomes 1234567890128.
				if (length >= 13) {
					format = BarcodeFormat.EAN_13;
				} else if (length <= 12 && length > 8) {
					format = BarcodeFormat.EAN_13;
					content = "000000000000".substring(0, 12 - length) + content;
					content = appendEan13CheckDigit(content);
				} else if (length <= 5) {
					format = BarcodeFormat.EAN_13;
					content = "000000000000".substring(0, 12 - length) + content;
					content = appendEan13CheckDigit(content);
				} else { // ean8
					// For 6 to 8 digits, type 22 still pads to EAN-13, while type 23 makes EAN-8.
					// Seven digits get a check digit, six get a leading 0 first so 123456 becomes
					// 01234565, and eight are kept.
					if (diamiType == 22) {
						format = BarcodeFormat.EAN_13;
						content = "000000000000".substring(0, 12 - length) + content;
						content = appendEan13CheckDigit(content);
					} else {
						format = BarcodeFormat.EAN_8;
						if (length == 7) {
							content = appendEan8CheckDigit(content);
						} else if (length == 6) {
							content = "0" + content;
							content = appendEan8CheckDigit(content);
						}
					}
				}
			}
			break;
		}

		return content;
	}

	/**
	 * Returns true only for a non-empty string of ASCII 0-9. The loop stops at the first other
	 * character, so i reaches the length only if every character passed.
	 */
	private static boolean isDigits(String s) {
		if (s == null || s.equals("")) {
			return false;
		}

		int i;
		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) >= '0' && s.charAt(i) <= '9')
				;
			else {
				break;
			}
		}

		return i == s.length();
	}

	/**
	 * Needs at least 12 characters and uses only the first 12. Even indexes weigh 1 and odd
	 * indexes weigh 3. Content of 13 or more characters is returned unchanged.
	 */
	private static String appendEan13CheckDigit(String content) {
		if (content.length() < 13) {
			int evenSum = 0;
			for (int i = 0; i < 12; i = i + 2) {// 偶数位添加
				evenSum += content.charAt(i) - 48;
			}

			int oddSum = 0;
			for (int i = 1; i < 12; i = i + 2) {// 奇数位添加
				oddSum += content.charAt(i) - 48;
			}

			int sum = oddSum * 3 + evenSum;
			// For 123456789012 the sum is 26 + 3 * 22 = 92, so the check digit is 8. The outer %
			// 10 turns a sum ending in 0 into check digit 0 rather than 10.
			int checkDigit = (10 - sum % 10) % 10;

			return content.substring(0, 12) + String.valueOf(checkDigit);
		}
		return content;
	}

	private static String appendEan8CheckDigit(String content) {
		// Only exactly 7 digits get a check digit; here even indexes weigh 3 and odd indexes weigh
		// 1. For 0123456 the sum is 3 * 12 + 9 = 45, giving check digit 5.
		if (content.length() == 7) {
			int oddSum = 0;
			for (int i = 0; i < 7; i = i + 2) {// 偶数位添加
				oddSum += content.charAt(i) - 48;
			}

			int evenSum = 0;
			for (int i = 1; i < 7; i = i + 2) {// 奇数位添加
				evenSum += content.charAt(i) - 48;
			}

			int sum = oddSum * 3 + evenSum;
			int ean8CheckDigit = (10 - sum % 10) % 10;

			return content + String.valueOf(ean8CheckDigit);
		}
		return content;
	}

	/**
	 * TYPE_AUTO makes createHints add a square Data Matrix MIN_SIZE; TYPE_MIN adds none.
	 */
	public enum EMinSizeType {
		TYPE_MIN, TYPE_AUTO
	}

	/**
	 * 指定的String只包含chars中的字符
	 * 
	 * @param s
	 *            指定String
	 * @param chars
	 *            字符string
	 */
	public static boolean containsOnly(String s, String chars) {
		// Null gives false, and an empty string gives true because no character fails.
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (chars.indexOf(s.charAt(i)) == -1) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
