/*
 * Turns JDBC result rows into the app's bean objects, appending one bean per row to a list the
 * caller supplies. Each read method loops on rs.next() until the cursor is exhausted, so rows
 * arrive in cursor order and any entries already in the list are kept. Columns that only some
 * result sets carry are probed once with findColumn, and defaults stand in when they are absent.
 * saveUserInfo, readAndReplaceCheckGoods and readTransferItems also write to the DAO session held
 * by BaseApplication. The goods readers can also fill a parallel list of keys built by
 * GoodsDialogUtil.buildGoodsKey.
 */
package com.jalnevel.sale.util;

import android.text.TextUtils;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Brand;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Color;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Size;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.TransFer;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.bean.Unit;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.bean.Vips;
import com.jalnevel.sale.ui.BaseApplication;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RecordMapper {

    // ====================== 基础数据 ======================
    public static void readBranches(ResultSet rs, List<Branch> branches) throws SQLException {
        // findColumn throws SQLException for a missing column; it is swallowed and hasSaleType
        // stays false, so rows without sale_type still map, each with type "S".
        boolean hasSaleType = false;
        try {
            hasSaleType = rs.findColumn("sale_type") > 0;
        } catch (SQLException ignored) {
        }
        while (rs.next()) {
            Branch branch = new Branch();
            // branch_no must not be NULL here, since it is trimmed before being stored.
            branch.setBranch_no(rs.getString("branch_no").trim());
            branch.setBranch_name(rs.getString("branch_name"));
            branch.setBranch_address(rs.getString("branch_address"));
            if (hasSaleType) {
                branch.setSale_type(rs.getString("sale_type"));
            } else {
                branch.setSale_type("S");
            }
            branch.setRemark(rs.getString("remark"));
            branches.add(branch);
        }
    }

    public static void readColors(ResultSet rs, List<Color> colors) throws SQLException {
        while (rs.next()) {
            Color color = new Color();
            color.setColor_no(rs.getString("color_no"));
            color.setColor_name(rs.getString("color_name"));
            color.setRemark(rs.getString("remark"));
            colors.add(color);
        }
    }

    public static void readBrands(ResultSet rs, List<Brand> brands) throws SQLException {
        while (rs.next()) {
            Brand brand = new Brand();
            brand.setItem_brand_no(rs.getString("item_brand_no"));
            brand.setItem_brand_name(rs.getString("item_brand_name"));
            brand.setRemark(rs.getString("remark"));
            brands.add(brand);
        }
    }

    public static void readUnits(ResultSet rs, List<Unit> units) throws SQLException {
        while (rs.next()) {
            Unit unit = new Unit();
            // JDBC column labels are matched without regard to case, so "Item_units_no" finds the
            // column however the query spells it.
            unit.setUnit_no(rs.getString("Item_units_no"));
            unit.setUnit_name(rs.getString("item_units_name"));
            unit.setRemark(rs.getString("remark"));
            units.add(unit);
        }
    }

    public static void readSizes(ResultSet rs, List<Size> sizes) throws SQLException {
        while (rs.next()) {
            Size item = new Size();
            item.setSize_no(rs.getString("size_no"));
            item.setSize_name(rs.getString("size_name"));
            item.setRemark(rs.getString("remark"));
            sizes.add(item);
        }
    }

    /**
     * Unlike most readers, this one catches SQLException itself and only prints it. A failure
     * partway leaves the categories read so far in the list, and the caller sees no exception.
     */
    public static void readCategories(ResultSet rs, List<Category> categories) {
        try {
            while (rs.next()) {
                Category category = new Category();
                category.setItem_clsno(rs.getString("item_clsno"));
                category.setParent_clsno(rs.getString("parent_clsno"));
                category.setItem_clsname(rs.getString("item_clsname"));
                category.setRemark(rs.getString("remark"));
                categories.add(category);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void readSupcusts(ResultSet rs, List<Supcust> supcusts) throws SQLException {
        // Same probe as for branches: when Level is absent, every supplier or customer gets level
        // "S" and an empty level name.
        boolean hasLevel = false;
        try {
            hasLevel = rs.findColumn("Level") > 0;
        } catch (SQLException ignored) {
        }
        while (rs.next()) {
            Supcust supcust = new Supcust();
            supcust.setSupcust_no(rs.getString("supcust_no"));
            supcust.setSupcust_name(rs.getString("supcust_name"));
            supcust.setType(rs.getString("type"));
            supcust.setSupcust_linkman(rs.getString("supcust_linkman"));
            supcust.setSupcust_phone(rs.getString("supcus_phone"));
            if (hasLevel) {
                supcust.setLevel(rs.getString("Level"));
                supcust.setLevel_name(rs.getString("Level_name"));
            } else {
                supcust.setLevel("S");
                supcust.setLevel_name("");
            }
            supcust.setRemark(rs.getString("remark"));
            supcusts.add(supcust);
        }
    }

    public static void readOthers(ResultSet rs, List<Other> others) throws SQLException {
        while (rs.next()) {
            Other other = new Other();
            // name must not be NULL, because it is trimmed.
            other.setName(rs.getString("name").trim());
            other.setType(rs.getString("type"));
            other.setRemark(rs.getString("remark"));
            others.add(other);
        }
    }

    // ====================== 商品 ======================
    public static void readGoodsWithCodes(ResultSet rs, List<Goods> goodsList, List<String> codes) throws SQLException {
        // The pfprice2 probe decides whether the wholesale tiers come from their own columns or
        // are all copied from outprice2.
        boolean hasPfprice2 = false;
        try {
            hasPfprice2 = rs.findColumn("pfprice2") > 0;
        } catch (SQLException ignored) {
        }
        while (rs.next()) {
            Goods goods = new Goods();
            String barcode = rs.getString("Barcode");
            // A NULL or empty barcode is stored as "", so the field is never null.
            if (!TextUtils.isEmpty(barcode)) goods.setBarcode(barcode);
            else goods.setBarcode("");

            String item_subid = rs.getString("item_subid");
            if (!TextUtils.isEmpty(item_subid)) goods.setItem_subid(item_subid.trim());
            else goods.setItem_subid("");

            String unit = rs.getString("unit");
            if (!TextUtils.isEmpty(unit)) goods.setUnit(unit.trim());
            else goods.setUnit("");

            // outprice fills both price and outprice. Text that is not a number throws
            // NumberFormatException, which is not caught here.
            String outprice = rs.getString("outprice");
            if (!TextUtils.isEmpty(outprice)) {
                goods.setPrice(Double.parseDouble(outprice));
                goods.setOutprice(Double.parseDouble(outprice));
            } else {
                goods.setPrice(0.0);
                goods.setOutprice(0.0);
            }

            String outprice2 = rs.getString("outprice2");
            // After this default, outprice2 is never empty, so the emptiness check in the branch
            // below always parses.
            if (TextUtils.isEmpty(outprice2)) outprice2 = "0.0";
            if (hasPfprice2) {
                if (!TextUtils.isEmpty(outprice2)) goods.setOutprice2(Double.parseDouble(outprice2));
                else goods.setOutprice2(0.0);

                // 批发价 pfprice2~6
                String pfprice = rs.getString("pfprice2");
                if (!TextUtils.isEmpty(pfprice)) goods.setPfprice2(Double.parseDouble(pfprice));
                else goods.setPfprice2(0.0);

                pfprice = rs.getString("pfprice3");
                if (!TextUtils.isEmpty(pfprice)) goods.setPfprice3(Double.parseDouble(pfprice));
                else goods.setPfprice3(0.0);

                pfprice = rs.getString("pfprice4");
                if (!TextUtils.isEmpty(pfprice)) goods.setPfprice4(Double.parseDouble(pfprice));
                else goods.setPfprice4(0.0);

                pfprice = rs.getString("pfprice5");
                if (!TextUtils.isEmpty(pfprice)) goods.setPfprice5(Double.parseDouble(pfprice));
                else goods.setPfprice5(0.0);

                pfprice = rs.getString("pfprice6");
                if (!TextUtils.isEmpty(pfprice)) goods.setPfprice6(Double.parseDouble(pfprice));
                else goods.setPfprice6(0.0);
            } else {
                // Without wholesale columns, outprice2 is copied into pfprice3 to pfprice6. For
                // example, "12.5" gives 12.5 for each tier. pfprice2 is left unset on this path.
                goods.setOutprice2(Double.parseDouble(outprice2));
                goods.setPfprice3(Double.parseDouble(outprice2));
                goods.setPfprice4(Double.parseDouble(outprice2));
                goods.setPfprice5(Double.parseDouble(outprice2));
                goods.setPfprice6(Double.parseDouble(outprice2));
            }
            // 进价
            String inprice = rs.getString("inprice");
            if (!TextUtils.isEmpty(inprice)) goods.setInprice(Double.parseDouble(inprice));
            else goods.setInprice(0.0);

            // 会员价
            String vipprice = rs.getString("vipprice");
            if (!TextUtils.isEmpty(vipprice)) goods.setVipprice(Double.parseDouble(vipprice));
            else goods.setVipprice(0.0);

            // 规格换算
            String unit_factor = rs.getString("unit_factor");
            if (!TextUtils.isEmpty(unit_factor)) goods.setUnit_factor(Double.parseDouble(unit_factor));
            else goods.setUnit_factor(0.0);

            String in_rate = rs.getString("in_rate");
            if (!TextUtils.isEmpty(in_rate)) goods.setIn_rate(Double.parseDouble(in_rate));
            else goods.setIn_rate(0.0);

            String sale_rate = rs.getString("sale_rate");
            if (!TextUtils.isEmpty(sale_rate)) goods.setSale_rate(Double.parseDouble(sale_rate));
            else goods.setSale_rate(0.0);

            // 基础字段
            goods.setItem_id(rs.getString("item_id").trim());
            goods.setGoodsPY(rs.getString("GoodsPY"));
            goods.setGoodsname(rs.getString("Goodsname"));
            goods.setSpec(rs.getString("spec"));
            goods.setSupcust_no(rs.getString("supcust_no"));
            goods.setSupcust_name(rs.getString("supcust_name"));
            goods.setProduct_area(rs.getString("product_area"));
            goods.setItem_clsno(rs.getString("item_clsno"));
            goods.setItem_clsname(rs.getString("item_clsname"));
            goods.setItem_brand_no(rs.getString("item_brand_no"));
            goods.setItem_brand_name(rs.getString("item_brand_name"));
            goods.setColor_no(rs.getString("color_no"));
            goods.setSize_no(rs.getString("size_no"));

            // type, stock_qty and period are set only when the column text is non-empty; otherwise
            // the Goods keeps whatever default it has.
            if (!TextUtils.isEmpty(rs.getString("type"))) goods.setType(rs.getInt("type"));
            if (!TextUtils.isEmpty(rs.getString("stock_qty"))) goods.setQty(rs.getDouble("stock_qty"));
            if (!TextUtils.isEmpty(rs.getString("period"))) goods.setPeriod(rs.getInt("period"));
            goods.setRemark(rs.getString("remark"));

            goodsList.add(goods);
            // codes may be null. When it is given, it gains one key for each goods appended,
            // matching goodsList row for row.
            if (codes != null)
                codes.add(GoodsDialogUtil.buildGoodsKey(goods));
        }
    }

    // ====================== 会员 ======================
    public static void readVips(ResultSet rs, List<Vips> vipsList) throws SQLException {
        while (rs.next()) {
            Vips vip = new Vips();
            vip.setVips_no(rs.getString("vip_no"));
            vip.setVips_name(rs.getString("vip_name"));
            vip.setPhone(rs.getString("phone"));
            vip.setBirthday(rs.getString("birthday"));
            vip.setIntegral(rs.getString("integral"));
            vip.setRemark(rs.getString("remark"));
            vipsList.add(vip);
        }
    }

    // ====================== 用户/店铺/单据 ======================
    public static void saveUserInfo(CallableStatement cs, String userPass) throws SQLException {
        // Reads output parameters 3 to 6 of a call that has already run. The password comes from
        // the caller, not from the database. The user is saved with insertOrReplace and also made
        // the application's current user.
        UserInfo user = new UserInfo();
        user.setUsername(cs.getString(3));
        user.setUserid(cs.getString(4));
        user.setStoreid(cs.getString(5));
        user.setStorename(cs.getString(6));
        user.setPassword(userPass);
        BaseApplication.getInstance().getDaoSession().getUserInfoDao().insertOrReplace(user);
        BaseApplication.getInstance().setUserInfo(user);
    }

    public static void readSheetIds(ResultSet rs, List<String> sheetIds) throws SQLException {
        while (rs.next()) {
            // SheetID must not be NULL, because it is trimmed.
            sheetIds.add(rs.getString("SheetID").trim());
        }
    }

    public static void readStores(ResultSet rs, List<UserInfo> stores) throws SQLException {
        while (rs.next()) {
            UserInfo store = new UserInfo();
            store.setStoreid(rs.getString("storeid"));
            store.setStorename(rs.getString("storename"));
            stores.add(store);
        }
    }

    public static void readMasters(ResultSet rs, List<Master> masters) throws SQLException {
        while (rs.next()) {
            Master master = new Master();
            // A NULL or empty type becomes 0.
            if (!TextUtils.isEmpty(rs.getString("type")))
                master.setType(rs.getInt("type"));
            else master.setType(0);
            master.setSheet_no(rs.getString("sheet_no"));
            master.setPay_type(rs.getString("pay_type"));
            master.setPay_name(rs.getString("pay_name"));
            master.setVoucher_no(rs.getString("voucher_no"));
            master.setBranch_no_in(rs.getString("branch_no_in"));
            master.setBranch_name_in(rs.getString("branch_name_in"));
            master.setBranch_no_out(rs.getString("branch_no_out"));
            master.setBranch_name_out(rs.getString("branch_name_out"));
            master.setSupcust_no(rs.getString("supcust_no"));
            master.setSupcust_name(rs.getString("supcust_name"));
            master.setSupcust_linkman(rs.getString("supcust_linkman"));
            master.setVips_no(rs.getString("vip_no"));
            master.setVips_name(rs.getString("vip_name"));
            master.setOper_id(rs.getString("oper_id"));
            master.setOper_name(rs.getString("oper_name"));
            master.setUser_no(rs.getString("user_no"));
            master.setUser_name(rs.getString("user_name"));

            // NULL or empty optime and paytime are stored as "".
            if (!TextUtils.isEmpty(rs.getString("optime")))
                master.setOptime(rs.getString("optime"));
            else
                master.setOptime("");

            // getDouble returns 0 for a SQL NULL, so a missing sub_amt becomes zero revenue.
            // approve_flag and insertStatus below likewise become 0 through getInt.
            double revenuemoney = rs.getDouble("sub_amt");
            master.setRevenuemoney(revenuemoney);

            if (!TextUtils.isEmpty(rs.getString("paytime")))
                master.setPaytime(rs.getString("paytime"));
            else
                master.setPaytime("");

            master.setRemark(rs.getString("remark"));
            master.setApprove_flag(rs.getInt("approve_flag"));
            master.setInsertStatus(rs.getInt("insertStatus"));
            masters.add(master);
        }
    }

    /**
     * price is first set from outprice and then overwritten from the price column, so the final
     * price is the row's actual price while outprice keeps the list price. qty fills both qty and
     * billCount, and qty2 fills count; isBill then rearranges them as traced below. Unlike
     * readGoodsWithCodes, codes must not be null.
     */
    public static void readGoodsForBill(boolean isBill, ResultSet rs, List<Goods> goodsList, List<String> codes) throws SQLException {
        while (rs.next()) {
            Goods goods = new Goods();
            goods.setItem_id(rs.getString("item_id"));
            goods.setBarcode(rs.getString("Barcode"));
            if (TextUtils.isEmpty(goods.getBarcode())) {
                goods.setBarcode("");
            }
            goods.setGoodsname(rs.getString("Goodsname"));
            goods.setSpec(rs.getString("spec"));
            goods.setUnit(rs.getString("unit"));
            String outprice = rs.getString("outprice");
            if (!TextUtils.isEmpty(outprice)) {
                goods.setPrice(Double.parseDouble(outprice));
                goods.setOutprice(Double.parseDouble(outprice));
            } else {
                goods.setPrice(0.0);
                goods.setOutprice(0.0);
            }
            String outprice2 = rs.getString("outprice2");
            if (!TextUtils.isEmpty(outprice2)) goods.setOutprice2(Double.parseDouble(outprice2));
            else goods.setOutprice2(0.0);

            // pfprice3 to pfprice6 are reset to zero for bill rows, and pfprice2 is not touched.
            goods.setPfprice3(0.0);
            goods.setPfprice4(0.0);
            goods.setPfprice5(0.0);
            goods.setPfprice6(0.0);

            String inprice = rs.getString("inprice");
            if (!TextUtils.isEmpty(inprice)) goods.setInprice(Double.parseDouble(inprice));
            else goods.setInprice(0.0);
            String actual_price = rs.getString("price");
            if (!TextUtils.isEmpty(actual_price))
                goods.setPrice(Double.parseDouble(actual_price));
            else
                goods.setPrice(0.0);

            String actual_qty = rs.getString("qty");
            if (!TextUtils.isEmpty(actual_qty)) {
                goods.setQty(Double.parseDouble(actual_qty));
                goods.setBillCount(Double.parseDouble(actual_qty));
            } else {
                goods.setQty(0.0);
                goods.setBillCount(0.0);
            }
            String actual_count = rs.getString("qty2");
            if (!TextUtils.isEmpty(actual_count)) goods.setCount(Double.parseDouble(actual_count));
            else goods.setCount(0.0);
            // Example: qty "5" and qty2 "3" give qty 5, billCount 5 and count 3. With isBill,
            // billCount becomes 3, and count becomes 0 when SP_BILL_COUNT is false or stays 3 when
            // it is true. qty itself stays 5.
            if (isBill) {
//                计划量=原单据中的实际量
                goods.setBillCount(goods.getCount());
                boolean b = BaseApplication.getInstance().getSettings().getBoolean("SP_BILL_COUNT", false);
                if (!b) {
//                当参数为否时，实际数量默认为0
                    goods.setCount(0);
                } else {
                    goods.setCount(goods.getBillCount());
//                当参数为是时，实际数量默认等于原单的实际数量
                }
            }
            String vipprice = rs.getString("vipprice");
            if (!TextUtils.isEmpty(vipprice)) goods.setVipprice(Double.parseDouble(vipprice));
            else goods.setVipprice(0.0);

            String unit_factor = rs.getString("unit_factor");
            if (!TextUtils.isEmpty(unit_factor))
                goods.setUnit_factor(Double.parseDouble(unit_factor));
            else
                goods.setUnit_factor(0.0);

            // A NULL batch_no becomes an empty item_subid, while "*" is stored as-is.
            if (rs.getString("batch_no") != null)
                goods.setItem_subid(rs.getString("batch_no"));
            else
                goods.setItem_subid("");
            goods.setColor_no(rs.getString("color_no"));//商品颜色
            goods.setSize_no(rs.getString("size_no"));//商品尺码
            goods.setType(rs.getInt("type"));
            // Only the literal "*" keeps the type read from the row. Any other batch_no, NULL
            // included because "*".equals(null) is false, copies the batch, production and expiry
            // dates and forces type 3.
            if (!"*".equals(rs.getString("batch_no"))) {
                goods.setBatch_no(rs.getString("batch_no"));
                goods.setProductDate(rs.getString("productdate"));
                goods.setExpireDate(rs.getString("expiredate"));
                goods.setType(3);
            }
            goods.setRemark(rs.getString("remark"));
            // The key is built after the batch override, so it sees the final type and batch
            // values.
            codes.add(GoodsDialogUtil.buildGoodsKey(goods));
            goodsList.add(goods);
        }
    }

    /**
     * Reads descriptive fields and unit_factor only; all prices and the item_id stay unset. type
     * is set only when the column is non-empty.
     */
    public static void readGoodsSimple(ResultSet rs, List<Goods> goodsList) throws SQLException {
        while (rs.next()) {
            Goods goods = new Goods();
            String barcode = rs.getString("Barcode");
            if (!TextUtils.isEmpty(barcode)) goods.setBarcode(barcode);
            else goods.setBarcode("");
            String unit = rs.getString("unit");
            if (!TextUtils.isEmpty(unit)) goods.setUnit(unit.trim());
            else goods.setUnit("");
            String product_area = rs.getString("product_area");
            if (!TextUtils.isEmpty(product_area)) goods.setProduct_area(product_area);
            else goods.setProduct_area("");
            String unit_factor = rs.getString("unit_factor");
            if (!TextUtils.isEmpty(unit_factor)) goods.setUnit_factor(Double.parseDouble(unit_factor));
            else goods.setUnit_factor(0.0);
            goods.setGoodsname(rs.getString("Goodsname"));
            goods.setSpec(rs.getString("spec"));
            goods.setSupcust_no(rs.getString("supcust_no"));
            goods.setSupcust_name(rs.getString("supcust_name"));
            goods.setColor_no(rs.getString("color_no"));
            goods.setSize_no(rs.getString("size_no"));
            if(!TextUtils.isEmpty(rs.getString("type")))
                goods.setType(rs.getInt("type"));
            goodsList.add(goods);
        }
    }

    // ====================== 盘点商品读取 ======================
    public static void readAndReplaceCheckGoods(ResultSet rs, List<CheckGoods> goodsList) throws SQLException {
        while (rs.next()) {
            CheckGoods goods = new CheckGoods();
            goods.setGoodsId(rs.getString("GoodsID"));
            goods.setBarcode(rs.getString("BarCode"));
            goods.setPrice(rs.getString("Price"));
            goods.setSpec(rs.getString("Specification"));
            goods.setGoodsname(rs.getString("Name"));
            goods.setScan(false);
            goods.setCounter_no("00");
            goodsList.add(goods);
        }
        BaseApplication.getInstance().getDaoSession().getCheckGoodsDao().deleteAll();
        BaseApplication.getInstance().getDaoSession().getGoodScanInfoDao().deleteAll();
        BaseApplication.getInstance().getDaoSession().getCheckGoodsDao().insertOrReplaceInTx(goodsList);
    }

    public static void readCheckGoodsForSheet(ResultSet rs, String storeId, List<CheckGoods> goodsList) throws SQLException {
        // 遍历盘点商品列表并设置盘点单详细信息
        while (rs.next()) {
            CheckGoods goods = new CheckGoods();
            goods.setGoodsId(rs.getString("GoodsID"));
            goods.setBarcode(rs.getString("BarCode"));
            goods.setPrice(rs.getString("Price"));
            goods.setSpec(rs.getString("Specification"));
            goods.setGoodsname(rs.getString("Name"));
            goods.setStore_id(rs.getString("StoreID"));
            goods.setSheet_id(rs.getString("SheetID"));
            goods.setCounter_no(rs.getString("CounterNO"));
            // getDouble turns a NULL AlreadyQty into "0.0".
            goods.setQty(rs.getDouble("AlreadyQty") + "");
            goods.setValidDate(rs.getString("ValidDate"));
            // getString plus "" turns a NULL RealQty into the text "null".
            goods.setStockqty(rs.getString("RealQty") + "");
            // The loaded ValidDate is also kept as OLDValidDate, and IsUpdate starts false.
            goods.setOLDValidDate(rs.getString("ValidDate"));
            goods.setPropertyFlag(rs.getInt("PropertyFlag"));
            goods.setIsUpdate(false);
            goodsList.add(goods);
        }
    }

    /**
     * Reads only the id, barcode, name and valid date of each row.
     */
    public static void readCheckGoodsBasic(ResultSet rs, List<CheckGoods> goodsList) throws SQLException {
        while (rs.next()) {
            CheckGoods goods = new CheckGoods();
            goods.setGoodsId(rs.getString("GoodsID"));
            goods.setBarcode(rs.getString("BarCode"));
            goods.setGoodsname(rs.getString("Name"));
            goods.setValidDate(rs.getString("ValidDate"));
            goodsList.add(goods);
        }
    }

    // 读取调拨数据
    public static void readTransfers(ResultSet rs, List<TransFer> transFers) throws SQLException {
        while (rs.next()) {
            TransFer transFer = new TransFer();
            transFer.setReceiptNO(rs.getString("ReceiptNO"));
            transFer.setCheckOper(rs.getString("CheckOper"));
            transFer.setMemo(rs.getString("Memo"));
            transFer.setVendor(rs.getString("Vendor"));
            transFer.setVendorID(rs.getString("VendorID"));
            transFer.setStoreID(rs.getString("StoreID"));
            transFer.setToStoreID(rs.getString("ToStoreID"));
            transFers.add(transFer);
        }
    }

    // 读取调拨商品明细
    public static void readTransferItems(ResultSet rs, String storeId, String receiptNo, List<TransferItem> transferItems) throws SQLException {

        // 遍历调拨单数据，封装调拨商品数据实体
        while (rs.next()) {
            TransferItem transferItem = new TransferItem();
            transferItem.setStoreID(rs.getString("StoreID"));
            transferItem.setGoodsID(rs.getString("GoodsID"));
            transferItem.setBarCode(rs.getString("BarCode"));
            transferItem.setPrice(rs.getDouble("Price"));
            transferItem.setName(rs.getString("Name"));
            transferItem.setSpecification(rs.getString("Specification"));
            transferItem.setAQty(rs.getDouble("AQty"));
            transferItem.setMemo("");
            transferItem.setBuyPrice(rs.getDouble("BuyPrice"));
            transferItem.setOrderQty(rs.getDouble("OrderQty"));
            transferItem.setPromFlag(rs.getInt("PromFlag"));
            transferItem.setRecQty(rs.getDouble("RecQty"));
            transferItem.setSendQty(rs.getDouble("SendQty"));
            transferItem.setStockPrice(rs.getDouble("StockPrice"));
            transferItem.setValidDate(rs.getString("ValidDate"));
            transferItem.setOLDValidDate(rs.getString("ValidDate"));
            // The row's StoreID set above is replaced by the storeId argument, and receiptNo is
            // attached to every item.
            transferItem.setStoreID(storeId);
            transferItem.setReceiptNO(receiptNo);
            transferItem.setCounterNO(rs.getString("CounterNO"));
            // The scan quantity starts at SendQty truncated to an int, so 2.9 gives 2. OLDScanQty
            // keeps that starting value.
            transferItem.setScanQty((int) rs.getDouble("SendQty"));
            transferItem.setOLDScanQty(transferItem.getScanQty());
            transferItem.setStockQty(rs.getDouble("StockQty"));
            transferItem.setPropertyFlag(rs.getInt("PropertyFlag"));
            transferItem.setIsUpload(false);
            transferItem.setIsVerify(false);
            // Each item takes the current AppConfig.mode as its type and starts neither uploaded
            // nor verified.
            transferItem.setType(AppConfig.mode);
            transferItems.add(transferItem);
        }

        BaseApplication.getInstance().getDaoSession().getTransferItemDao().insertInTx(transferItems);
    }

    /**
     * Like readCategories, it swallows SQLException after printing it, keeping the counter numbers
     * read before the failure.
     */
    public static void readCounterNos(ResultSet rs, List<String> counterNos) {
        try {
            while (rs.next())
                counterNos.add(rs.getString("CounterNO"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
