/*
 * Draws a fixed 600 by 240 price-label bitmap for a Goods item. The label holds an optional header
 * from settings, an icon, a CODE_128 barcode image made by createBarcodeBitmap, and four text
 * lines: barcode digits, name, spec with brand, and supplier. Captions come from the three-entry
 * label arrays, picked by languageIndex. languageIndex is computed once, when the class is
 * initialised, from the PRINT_LANGUAGE setting.
 */
package com.jalnevel.sale.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.tianmei.R;

//标签打印格式一条码商品的条码信息+名称信息+规格+主要供应商信息+品牌:
public class BarcodePrinter {
    /**
     * Read during class initialisation, so BaseApplication must already exist before this class is
     * first touched; the default is "中文".
     */
    public static String printLanguage = BaseApplication.getInstance().getSettings().getStringOr("PRINT_LANGUAGE", "中文");
    /**
     * "中文" maps to 0, "英文" to 1, and any other value to 2, so every label array below must keep
     * exactly three entries in that order.
     */
    public static int languageIndex = printLanguage.equals("中文") ? 0 : (printLanguage.equals("英文") ? 1 : 2);
    //品名
    public static String[] goodsNameLabels = {"品名：", "GoodsName: ", "Товар: "};
    //产地：
    public static String[] originLabels = {"产地：", "Product area: ", "происхождения: "};
    //条码
    public static String[] barcodeLabels = {"条码：", "Barcode: ", "штрих - код: "};
    //价格
    public static String[] retailPriceLabels = {"零售价", "Retail price", "розничная цена: "};
    //规格
    public static String[] specLabels = {"规格：", "Spec: ", "спецификации: "};
    //单位
    public static String[] unitLabels = {"单位：", "Unit: ", "единица: "};
    //品牌
    public static String[] brandLabels = {"品牌：", "Brand: ", "бренд:\u00a0"};
    //供应商
    public static String[] supplierLabels = {"供应商：", "Supplier：", "поставщик:"};

    /**
     * Encodes message as CODE_128 and throws WriterException when ZXing cannot encode it; the
     * bitmap is sized from the returned matrix rather than from width and height.
     */
    public static Bitmap createBarcodeBitmap(String message, int width, int height) throws WriterException {
        String content = message;
        BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
        //生成条形码矩阵
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(content, barcodeFormat, width, height);
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        //匹配条形码
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offSet = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                // Unset modules stay transparent, so whatever is already painted underneath, here
                // the white label background, shows between the bars.
                pixels[offSet + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        // The stride matrixWidth matches the row-major layout of pixels filled above, where y
        // times matrixWidth plus x addresses each module.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    public static Bitmap createLabelBitmap(Goods goods) {
        PrefStore settings = BaseApplication.getInstance().getSettings();
        String startText = settings.getString("SP_PRINT_HEADER");
        String endText = settings.getString("SP_PRINT_FOOTER");
        // Fixed 600 by 240 canvas; all positions below are absolute pixels in it.
        Bitmap newBm = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBm);
        canvas.drawColor(Color.WHITE); //先填充为白色
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 取消锯齿
        paint.setColor(Color.BLACK); // 设置颜色
        int offset = 0;
        // With a non-empty header, offset becomes the font size 25 and pushes every later element
        // down by 25 pixels; otherwise offset stays 0.
        if (!TextUtils.isEmpty(startText)) {
            int fontSize = 25;
            paint.setTextSize(fontSize); //设置字体大小
            offset = fontSize;
            // Centres within the left 360 pixels, not the full 600: a 200 pixel wide header starts
            // at x 80 with its baseline at y 25.
            canvas.drawText(startText, (360 - paint.measureText(startText)) / 2, offset, paint);
        }
        Bitmap icon = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.mipmap.print_icon);
        // The icon is scaled into an 80 by 80 box at x 10, y offset plus 10, whatever its own
        // size.
        canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new Rect(10, offset + 10, 90, offset + 90), paint);
        try {
            // The barcode sits just right of the icon at x 90; if encoding fails only the stack
            // trace is printed and the label is returned without bars.
            canvas.drawBitmap(createBarcodeBitmap(goods.getBarcode(), 280, 70), 90, offset + 10, paint);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        paint.setTextSize(23); //设置字体大小
        String barcodeStr = goods.getBarcode();
        // String concatenation turns a null name, spec, brand or supplier into the text "null" on
        // the label.
        String goodsName = BarcodePrinter.goodsNameLabels[languageIndex] +
                goods.getGoodsname();
        String specAndBrand = BarcodePrinter.specLabels[languageIndex] +
                goods.getSpec() + "   " +
                BarcodePrinter.brandLabels[languageIndex] +
                goods.getItem_brand_name();
        String supplierText = BarcodePrinter.supplierLabels[languageIndex] +
                goods.getSupcust_name();
        //画四行文字
        canvas.drawText(barcodeStr, 110, offset + 10 + 83 + 10, paint);
        // Baselines are offset plus 103, 143, 173 and 203; with the 25 pixel header the last one
        // lands at 228, still inside the 240 pixel height.
        canvas.drawText(goodsName, (360 - paint.measureText(goodsName)) / 2, offset + 10 + 83 + 50, paint);
        canvas.drawText(specAndBrand, (360 - paint.measureText(specAndBrand)) / 2, offset + 10 + 83 + 80, paint);
        canvas.drawText(supplierText, (360 - paint.measureText(supplierText)) / 2, offset + 10 + 83 + 110, paint);
        return newBm;
    }
}
