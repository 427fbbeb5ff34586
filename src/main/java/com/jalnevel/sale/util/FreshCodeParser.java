/*
 * Reads fresh-produce barcodes using a JSON list of FreshCode formats stored under
 * SP_FRESH_SETTING, which each method fetches and parses again on every call. isFreshBarcode
 * checks whether any chosen format's tag prefixes the code. extractBarcode uses that check to cut
 * the scanned code down to its leading item part. applyFreshCode slices fixed five-digit fields
 * out of 13 and 18 character codes, turns them into decimals, and writes count and sometimes price
 * into the given Goods. For id 6 formats of other lengths, classifyLayout turns the fields that
 * have a non-zero length into a layout code, and applyLayout slices those fields by their
 * configured one-based start positions.
 */
package com.jalnevel.sale.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnevel.sale.bean.FreshCode;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.ui.BaseApplication;

import java.util.List;

public class FreshCodeParser {

    /**
     * Returns the code unchanged when SP_IS_FRESH is off or the code is not fresh; otherwise
     * returns a leading slice, with or without the first two characters depending on
     * SP_IS_BARCODE_COMPRISE_TAG.
     */
    public static String extractBarcode(String barcode) {
        boolean isFresh= BaseApplication.getInstance().getSettings().getBoolean("SP_IS_FRESH",
                false);
        boolean isIncludeCode = BaseApplication.getInstance().getSettings().getBoolean("SP_IS_BARCODE_COMPRISE_TAG",
                false);
        if (isFresh){
        //判断条码是否为生鲜码条码
        if (FreshCodeParser.isFreshBarcode(barcode)){
            String freshCodejson=  BaseApplication.getInstance().getSettings().getString("SP_FRESH_SETTING");
            // isFreshBarcode just returned true, which only happens when this setting is
            // non-empty.
            List<FreshCode>list= JSON.parseArray(freshCodejson,FreshCode.class);
            // Only a chosen id 6 format whose tag matches gets its own slice length, and the first
            // one found wins; every other fresh code falls through to the fixed seven-character
            // rule below.
            for (FreshCode item:list) {
                if (item.isChoose()){
                    if (item.getId()==6){
                        if (barcode.startsWith(item.getTag())) {
                            if (isIncludeCode){
                            // The extra 2 counts two leading characters regardless of the tag's
                            // real length: barcodeLength 5 keeps the first 7 characters, or
                            // characters 3 to 7 when the tag is excluded.
                            return  barcode.substring(0, item.getOtherFreshCode().getBarcodeLength() + 2);
                            }else {
                                return  barcode.substring(2, item.getOtherFreshCode().getBarcodeLength() + 2);
                            }
                        }
                    }
                }
            }
            // For "2012345012349", including the tag gives "2012345" and excluding it gives
            // "12345".
            return isIncludeCode?barcode.substring(0,7):barcode.substring(2,7);
        }
        }else {
            return barcode;
        }
        return barcode;
    }

    /**
     * 判断条码是否为生鲜码条码
     */
    public static boolean isFreshBarcode(String barcode) {
        // A missing or empty setting means no code is treated as fresh.
        String freshCodejson = BaseApplication.getInstance().getSettings().getString("SP_FRESH_SETTING");
        if (!TextUtils.isEmpty(freshCodejson)) {
            List<FreshCode> list = JSON.parseArray(freshCodejson, FreshCode.class);

            // Formats not marked as chosen are ignored; the first chosen format whose tag is a
            // prefix of the code decides the result.
            for (FreshCode item : list) {
                if (item.isChoose()) {
                    if (barcode.startsWith(item.getTag())) {
                        return true;//判断当前传进来的条码是否为生鲜码。
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * 获得生鲜码中的信息
     *
     * @param barcode
     * @param goodsDetail
     * @param prtGoodsUnitRatio
     */
    public static void applyFreshCode(String barcode, Goods goodsDetail, double prtGoodsUnitRatio) {

        String freshCodejson = BaseApplication.getInstance().getSettings().getString("SP_FRESH_SETTING");
        // With no formats configured, goodsDetail is left untouched.
        if (TextUtils.isEmpty(freshCodejson)) {
            return;
        }

        List<FreshCode> list = JSON.parseArray(freshCodejson, FreshCode.class);
        // The loop does not stop at a match, so every chosen format whose tag and id fit is
        // applied in list order, and a later one overwrites the count or price set by an earlier
        // one.
        for (FreshCode item : list) {
            if (item.isChoose()) {
                if (barcode.startsWith(item.getTag())) {
                    // Thirteen-character codes are handled only by ids 0 and 1, eighteen-character
                    // codes only by ids 2 to 5, and every other length only by id 6.
                    if (barcode.length() == 13) {
                        if (item.getId() == 0) {
                            //定长13位，数量=金额/单价
                            StringBuilder stringBuilder = new StringBuilder(barcode.substring(7, 12));
                            // Characters 8 to 12 become an amount with the point placed
                            // moneyAccuracy digits from the right: "01234" with accuracy 2 gives
                            // 12.34. Divided by a price of 5 this gives a count of 2.468 plus the
                            // ratio, so goodsDetail must already carry its unit price.
                            double result = Double.parseDouble(stringBuilder.insert((stringBuilder.length() - item.getMoneyAccuracy()), ".").toString());
                            goodsDetail.setCount(NumberUtils.add(NumberUtils.divide(result, goodsDetail.getPrice()), prtGoodsUnitRatio));//计算
                        } else if (item.getId() == 1) {
                            //定权
                            StringBuilder stringBuilder = new StringBuilder(barcode.substring(7, 12));
                            // Same five characters read as a weight: "01500" with weightAccuracy 3
                            // becomes "01.500", which is 1.5.
                            stringBuilder.insert((stringBuilder.length() - item.getWeightAccuracy()), ".");
                            double weight = Double.parseDouble(stringBuilder.toString());
                            goodsDetail.setCount(NumberUtils.add(weight,prtGoodsUnitRatio));
                        }
                    } else if (barcode.length() == 18) {
                        if (item.getId() == 2) {
                            //变长18位
                            //变权：第八到十二位是数量（商品重量），第十三到十七位是金额，最后一位是校验码。
                            StringBuilder stringBuilderweight = new StringBuilder(barcode.substring(7, 12));
                            StringBuilder stringBuilderprice = new StringBuilder(barcode.substring(12, 17));
                            String value1 = stringBuilderweight.insert((stringBuilderweight.length() - item.getWeightAccuracy()), ".").toString();
                            String value2 = stringBuilderprice.insert((stringBuilderprice.length() - item.getMoneyAccuracy()), ".").toString();
                            double weight = Double.parseDouble(value1);
                            double price = Double.parseDouble(value2);
                            goodsDetail.setCount(NumberUtils.add(weight,prtGoodsUnitRatio));
                            // The second field is stored as the price exactly as parsed, unlike id
                            // 4, which divides it by the weight.
                            goodsDetail.setPrice(price);
                        } else if (item.getId() == 3) {
                            //变长18位
                            //变价：第八到十二位是金额，第十三到十七位是数量（商品重量），最后一位是校验码。
                            StringBuilder stringBuilderprice = new StringBuilder(barcode.substring(7, 12));
                            // The field order is the reverse of id 2: characters 8 to 12 are
                            // parsed with moneyAccuracy, and characters 13 to 17 with
                            // weightAccuracy.
                            StringBuilder stringBuilderweight = new StringBuilder(barcode.substring(12, 17));
                            String value1 = stringBuilderprice.insert((stringBuilderprice.length() - item.getMoneyAccuracy()), ".").toString();
                            String value2 = stringBuilderweight.insert((stringBuilderweight.length() - item.getWeightAccuracy()), ".").toString();
                            double price = Double.parseDouble(value1);
                            goodsDetail.setCount(NumberUtils.add(Double.parseDouble(value2),prtGoodsUnitRatio));
                            goodsDetail.setPrice(price);
                        } else if (item.getId() == 4) {
                            //变长18位。金额=数量*单价
                            //变权变价：第八到十二位是数量，第十三到十七位是金额，最后一位是校验码。
                            StringBuilder stringBuilderweight = new StringBuilder(barcode.substring(7, 12));
                            StringBuilder stringBuilderprice = new StringBuilder(barcode.substring(12, 17));
                            String value1 = stringBuilderweight.insert((stringBuilderweight.length() - item.getWeightAccuracy()), ".").toString();
                            String value2 = stringBuilderprice.insert((stringBuilderprice.length() - item.getMoneyAccuracy()), ".").toString();
                            double weight = Double.parseDouble(value1);
                            double price = Double.parseDouble(value2);
                            goodsDetail.setCount(NumberUtils.add(weight,prtGoodsUnitRatio));
                            // The unit price is derived: a weight of 1.5 and an amount of 12.00
                            // give a price of 8.0.
                            goodsDetail.setPrice(NumberUtils.divide(price, weight));
                        } else if (item.getId() == 5) {
                            //变长18位。数量=金额/单价
                            StringBuilder stringBuilderprice = new StringBuilder(barcode.substring(7, 12));
                            StringBuilder stringBuilderweight = new StringBuilder(barcode.substring(12, 17));
                            String value1 = stringBuilderprice.insert((stringBuilderprice.length() - item.getMoneyAccuracy()), ".").toString();
                            String value2 = stringBuilderweight.insert((stringBuilderweight.length() - item.getWeightAccuracy()), ".").toString();
                            double price = Double.parseDouble(value1);
                            double weight = Double.parseDouble(value2);
                            // A first field of "00800" with moneyAccuracy 2 gives 8.00, and a
                            // second field of "01200" with weightAccuracy 2 gives 12.00; the count
                            // is 12.00 / 8.00 = 1.5 plus the ratio, and 8.00 is stored as the
                            // price.
                            goodsDetail.setCount(NumberUtils.add(NumberUtils.divide(weight, price),prtGoodsUnitRatio));
                            goodsDetail.setPrice(Double.parseDouble(value1));
                        }
                    } else {
                        // A 13 or 18 character code matched by an id 6 format is not handled here,
                        // because this branch only runs for other lengths.
                        if (item.getId() == 6) {
                            //处理其他生鲜码
                            FreshCode.OtherFreshCode otherFreshCode = item.getOtherFreshCode();
                            // A field counts as present only when its configured length is
                            // non-zero; its start position is not checked.
                            boolean hasWeight = false, hasMoney = false, hasUnitPrice = false;
                            if (otherFreshCode.getWeightLength() != 0) {
                                //存在数量属性
                                hasWeight = true;
                            }

                            if (otherFreshCode.getMoneyLength() != 0) {
                                //存在金额属性
                                hasMoney = true;
                            }

                            if (otherFreshCode.getUnitPriceLength() != 0) {
                                //存在单价属性
                                hasUnitPrice = true;
                            }

                            // A combination classifyLayout does not list yields -1, which
                            // applyLayout ignores, so the goods stay unchanged.
                            int layoutType = classifyLayout(hasWeight, hasMoney, hasUnitPrice);
                            applyLayout(layoutType, barcode, goodsDetail, prtGoodsUnitRatio, item);

                        }
                    }
                }
            }
        }
    }

    /**
     * Start positions are one-based: moneyStart 8 with moneyLength 5 slices characters 7 to 11
     * (zero-based), the same field the fixed 13-character formats use. Each accuracy must not
     * exceed its field length, or the insert index becomes negative and throws.
     */
    private static void applyLayout(int layoutType, String barcode, Goods goodsDetail, double prtGoodsUnitRatio, FreshCode freshCode) {
        FreshCode.OtherFreshCode otherFreshCode = freshCode.getOtherFreshCode();
        switch (layoutType) {
            // Amount only: the count is the amount divided by the price already in goodsDetail, as
            // for id 0.
            case 0:
            {
                String priceStr = barcode.substring(otherFreshCode.getMoneyStart() - 1, otherFreshCode.getMoneyStart() + otherFreshCode.getMoneyLength() - 1);
                StringBuilder stringBuilderMoney = new StringBuilder(priceStr);

                double result = Double.parseDouble(stringBuilderMoney.insert((stringBuilderMoney.length() - freshCode.getMoneyAccuracy()), ".").toString());
                goodsDetail.setCount(NumberUtils.add(NumberUtils.divide(result, goodsDetail.getPrice()), prtGoodsUnitRatio));//计算
            }
            break;
            // Weight only: the weight plus the ratio becomes the count; the price is left as it
            // was.
            case 1:
            {
                String quantityStr = barcode.substring(otherFreshCode.getWeightStart() - 1, otherFreshCode.getWeightStart() + otherFreshCode.getWeightLength() - 1);
                StringBuilder stringBuilderQuantity = new StringBuilder(quantityStr);
                double result = Double.parseDouble(stringBuilderQuantity.insert((stringBuilderQuantity.length() - freshCode.getWeightAccuracy()), ".").toString());
                goodsDetail.setCount(NumberUtils.add(result, prtGoodsUnitRatio));
            }
            break;
            // Weight and unit price: the unit price field is parsed with moneyAccuracy and stored
            // directly as the price.
            case 2:
            {
                String quantityStr = barcode.substring(otherFreshCode.getWeightStart() - 1, otherFreshCode.getWeightStart() + otherFreshCode.getWeightLength() - 1);
                StringBuilder stringBuilderQuantity = new StringBuilder(quantityStr);

                String priceStr = barcode.substring(otherFreshCode.getUnitPriceStart() -1, otherFreshCode.getUnitPriceStart() + otherFreshCode.getUnitPriceLength() - 1);
                StringBuilder stringBuilderPrice = new StringBuilder(priceStr);

                String value1 = stringBuilderQuantity.insert((stringBuilderQuantity.length() - freshCode.getWeightAccuracy()), ".").toString();
                String value2 = stringBuilderPrice.insert((stringBuilderPrice.length() - freshCode.getMoneyAccuracy()), ".").toString();
                double quantity = Double.parseDouble(value1);
                double price = Double.parseDouble(value2);
                goodsDetail.setCount(NumberUtils.add(quantity, prtGoodsUnitRatio));
                goodsDetail.setPrice(price);
            }
            break;
            // Weight and amount: for example a weight of 2.000 and an amount of 10.00 give a price
            // of 5.0.
            case 4:
            {
                String quantityStr = barcode.substring(otherFreshCode.getWeightStart() - 1, otherFreshCode.getWeightStart() + otherFreshCode.getWeightLength() - 1);
                StringBuilder stringBuilderQuantity = new StringBuilder(quantityStr);
                String priceStr = barcode.substring(otherFreshCode.getMoneyStart() - 1, otherFreshCode.getMoneyStart() + otherFreshCode.getMoneyLength() - 1);
                StringBuilder stringBuilderPrice = new StringBuilder(priceStr);
                String value1 = stringBuilderQuantity.insert((stringBuilderQuantity.length() - freshCode.getWeightAccuracy()), ".").toString();
                String value2 = stringBuilderPrice.insert((stringBuilderPrice.length() - freshCode.getMoneyAccuracy()), ".").toString();
                double quantity = Double.parseDouble(value1);
                double price = Double.parseDouble(value2);
                goodsDetail.setCount(NumberUtils.add(quantity, prtGoodsUnitRatio));
                goodsDetail.setPrice(NumberUtils.divide(price, quantity));
            }
            break;
            // Unit price and amount: the amount field is parsed with weightAccuracy here, then
            // divided by the unit price to give the count.
            case 5:
            {
                String priceStr = barcode.substring(otherFreshCode.getUnitPriceStart() - 1, otherFreshCode.getUnitPriceStart() + otherFreshCode.getUnitPriceLength() - 1);
                StringBuilder stringBuilderPrice = new StringBuilder(priceStr);
                String quantityStr = barcode.substring(otherFreshCode.getMoneyStart() - 1, otherFreshCode.getMoneyStart() + otherFreshCode.getMoneyLength() - 1);
                StringBuilder stringBuilderQuantity = new StringBuilder(quantityStr);
                String value1 = stringBuilderPrice.insert((stringBuilderPrice.length() - freshCode.getMoneyAccuracy()), ".").toString();
                String value2 = stringBuilderQuantity.insert((stringBuilderQuantity.length() - freshCode.getWeightAccuracy()), ".").toString();
                double price = Double.parseDouble(value1);
                double quantity = Double.parseDouble(value2);
                goodsDetail.setCount(NumberUtils.add(NumberUtils.divide(quantity, price), prtGoodsUnitRatio));
                goodsDetail.setPrice(Double.parseDouble(value1));
            }
            break;
            // Covers -1 and any other value, leaving goodsDetail untouched; classifyLayout never
            // returns 3.
            default:
                break;
        }
    }

    /**
     * Money only gives 0, weight only gives 1, weight with unit price gives 2, weight with money
     * gives 4, and money with unit price gives 5. All three fields present, or none, gives -1.
     */
    private static int classifyLayout(boolean hasWeight, boolean hasMoney, boolean hasUnitPrice) {
        int layoutType = -1;
        if ((!hasWeight && hasMoney) && !hasUnitPrice) {
            layoutType = 0;
        } else if ((hasWeight && !hasMoney) && !hasUnitPrice) {
            layoutType = 1;
        } else if ((hasWeight && !hasMoney) && hasUnitPrice) {
            layoutType = 2;
        } else if ((hasWeight && hasMoney) && !hasUnitPrice) {
            layoutType = 4;
        } else if ((!hasWeight && hasMoney) && hasUnitPrice) {
            layoutType = 5;
        }
        return layoutType;
    }

}
