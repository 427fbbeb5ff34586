/*
 * Copies the rows of a JDBC result set into application beans, one static loader per entity, each
 * building one bean per row and appending it to a list the caller supplies. Several loaders first
 * probe for optional columns with findColumn and fill defaults when a column is absent. The goods
 * and stock loaders also store that probe's outcome in the application settings. The goods,
 * latest-price and stock loaders write the list to the DAO session and clear it once it grows past
 * a threshold, so on return their list holds only the rows read since the last such write, and the
 * caller must still store them. The caller's Result object is updated and posted on the event bus
 * for progress.
 */
package com.jalnevel.sale.util;

import android.text.TextUtils;

import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Brand;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.Color;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.LatestPrice;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Size;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.Unit;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.bean.UserRight;
import com.jalnevel.sale.bean.Vips;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Copies JDBC rows into bean lists. The progress-reporting loaders report the running row count to
 * the event bus at most about once per 500 ms; loadUserRights and hasPermission report nothing. Each
 * loader reads its result set forward to the end, so a result set can be passed to only one
 * loader.
 */
public class ResultSetLoader {

    /**
     * Appends one Branch per row to branchList, in result-set order, and adds to anything already
     * in the list. The sale_type column is optional.
     */
    public static void loadBranchList(ResultSet resultSet, List<Branch> branchList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        boolean has_sale_type = false;
        try {
            // findColumn returns a 1-based index or throws SQLException when the label is unknown,
            // so the exception alone means the column is missing. The probe runs once, before the
            // loop, rather than per row.
            has_sale_type = resultSet.findColumn("sale_type") > 0;
        } catch (SQLException e) {
            // column not present
        }
        while (resultSet.next()) {
            Branch branch = new Branch();
            // branch_no is trimmed, so a SQL NULL here throws NullPointerException and ends the
            // load with the rows read so far already in branchList.
            branch.setBranch_no(resultSet.getString("branch_no").trim());
            branch.setBranch_name(resultSet.getString("branch_name"));
            branch.setBranch_address(resultSet.getString("branch_address"));
            if (has_sale_type) {
                branch.setSale_type(resultSet.getString("sale_type"));
            } else {
                // Without a sale_type column, every branch gets the sale type "S".
                branch.setSale_type("S");
            }
            branch.setRemark(resultSet.getString("remark"));
            branchList.add(branch);

            // Progress is time-based, not count-based: the count is posted only when at least 500
            // ms have passed since the start or the last post. For example, 3,000 rows read over
            // 1.2 s post about twice, and a load finishing within 500 ms posts nothing from here.
            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                // The same Result instance is changed and posted each time, so a subscriber that
                // keeps it sees the count change afterwards. The value stored is a row count, not
                // a byte count.
                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Copies color_no, color_name and remark as read, without trimming or null substitution, and
     * reports progress like the other loaders.
     */
    public static void loadColors(ResultSet resultSet, List<Color> colorList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Color color = new Color();
            color.setColor_no(resultSet.getString("color_no"));
            color.setColor_name(resultSet.getString("color_name"));
            color.setRemark(resultSet.getString("remark"));
            colorList.add(color);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Copies item_brand_no, item_brand_name and remark without trimming.
     */
    public static void loadBrands(ResultSet resultSet, List<Brand> brandList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Brand brand = new Brand();
            brand.setItem_brand_no(resultSet.getString("item_brand_no"));
            brand.setItem_brand_name(resultSet.getString("item_brand_name"));
            brand.setRemark(resultSet.getString("remark"));
            brandList.add(brand);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * The number is read from the label "Item_units_no" while the name uses lower case. JDBC
     * getters match column labels case-insensitively, so both resolve the same way as lower-case
     * labels.
     */
    public static void loadUnits(ResultSet resultSet, List<Unit> unitList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Unit unit = new Unit();
            unit.setUnit_no(resultSet.getString("Item_units_no"));
            unit.setUnit_name(resultSet.getString("item_units_name"));
            unit.setRemark(resultSet.getString("remark"));
            unitList.add(unit);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    public static void loadSizes(ResultSet resultSet, List<Size> sizeList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Size size = new Size();
            size.setSize_no(resultSet.getString("size_no"));
            size.setSize_name(resultSet.getString("size_name"));
            size.setRemark(resultSet.getString("remark"));
            sizeList.add(size);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Keeps parent_clsno as read. Nothing here checks that a parent row exists or that its row
     * comes first, so any tree is built elsewhere.
     */
    public static void loadCategories(ResultSet resultSet, List<Category> categoryList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Category category = new Category();
            category.setItem_clsno(resultSet.getString("item_clsno"));
            category.setParent_clsno(resultSet.getString("parent_clsno"));
            category.setItem_clsname(resultSet.getString("item_clsname"));
            category.setRemark(resultSet.getString("remark"));
            categoryList.add(category);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Appends one Supcust per row. The Level and Level_name pair is optional and is detected only
     * through the Level column.
     */
    public static void loadSupcusts(ResultSet resultSet, List<Supcust> supcustList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        boolean has_level = false;
        try {
            // Only Level is probed. When it is present, Level_name is read as well, so the result
            // set must then carry both columns or getString throws SQLException.
            has_level = resultSet.findColumn("Level") > 0;
        } catch (SQLException e) {
            // column not present
        }
        while (resultSet.next()) {
            Supcust supcust = new Supcust();
            supcust.setSupcust_no(resultSet.getString("supcust_no"));
            supcust.setSupcust_name(resultSet.getString("supcust_name"));
            supcust.setType(resultSet.getString("type"));
            supcust.setSupcust_linkman(resultSet.getString("supcust_linkman"));
            // The phone value comes from the column label "supcus_phone", which differs from the
            // bean's field name.
            supcust.setSupcust_phone(resultSet.getString("supcus_phone"));
            if (has_level) {
                supcust.setLevel(resultSet.getString("Level"));
                supcust.setLevel_name(resultSet.getString("Level_name"));
            } else {
                // Without a Level column, every record gets level "S" and an empty level name
                // rather than null.
                supcust.setLevel("S");
                supcust.setLevel_name("");
            }
            supcust.setRemark(resultSet.getString("remark"));
            supcustList.add(supcust);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * name is trimmed, so a NULL name throws NullPointerException. type and remark are copied
     * untrimmed.
     */
    public static void loadOthers(ResultSet resultSet, List<Other> otherList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Other other = new Other();
            other.setName(resultSet.getString("name").trim());
            other.setType(resultSet.getString("type"));
            other.setRemark(resultSet.getString("remark"));
            otherList.add(other);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Builds Goods beans with null-safe numeric parsing and writes them to the goods DAO in
     * batches to bound memory. Two columns are optional: pfprice2, which stands for the whole
     * pfprice2 to pfprice6 group, and Branch_no. Numeric columns are read as strings and parsed
     * with Double.parseDouble. Null or empty becomes 0.0, and a non-numeric string throws
     * NumberFormatException.
     */
    public static void loadGoods(ResultSet resultSet, List<Goods> goodsList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;
        // The bus instance is fetched once here and reused for every post in this loop.
        org.greenrobot.eventbus.EventBus eventBus = EventBusHelper.getInstance();

        // A single probe on pfprice2 decides whether pfprice3 to pfprice6 are read too, so those
        // columns are expected to be present or absent together.
        boolean has_pfprice2 = false;
        try {
            has_pfprice2 = resultSet.findColumn("pfprice2") > 0;
        } catch (SQLException e) {
            // column not present
        }

        boolean has_branch_no = false;
        try {
            has_branch_no = resultSet.findColumn("Branch_no") > 0;
        } catch (SQLException e) {
            // column not present
        }
        // The presence flag is saved before any row is read, so the setting reflects the result
        // set's shape even when it has no rows.
        BaseApplication.getInstance().getSettings().putBoolean("SP_GOODS_HAS_BRANCH_NO", has_branch_no);

        while (resultSet.next()) {
            Goods goods = new Goods();
            // Text keys get trimmed values, and a null or empty value becomes "", which keeps
            // barcode, item_subid and unit non-null.
            String sBarcode = resultSet.getString("Barcode");
            if (!TextUtils.isEmpty(sBarcode)) {
                goods.setBarcode(sBarcode.trim());
            } else {
                goods.setBarcode("");
            }
            String sItemSubid = resultSet.getString("item_subid");
            if (!TextUtils.isEmpty(sItemSubid)) {
                goods.setItem_subid(sItemSubid.trim());
            } else {
                goods.setItem_subid("");
            }
            String sUnit = resultSet.getString("unit");
            if (!TextUtils.isEmpty(sUnit)) {
                goods.setUnit(sUnit.trim());
            } else {
                goods.setUnit("");
            }
            String sOutprice = resultSet.getString("outprice");
            if (!TextUtils.isEmpty(sOutprice)) {
                // price and outprice are both set from the outprice column. price starts equal to
                // the list price.
                goods.setPrice(Double.parseDouble(sOutprice));
                goods.setOutprice(Double.parseDouble(sOutprice));
            } else {
                goods.setPrice(0.0);
                goods.setOutprice(0.0);
            }
            String sOutprice2 = resultSet.getString("outprice2");
            if (!TextUtils.isEmpty(sOutprice2)) {
                goods.setOutprice2(Double.parseDouble(sOutprice2));
            } else {
                goods.setOutprice2(0.0);
                // The raw string is replaced with "0" so the fallback below can parse it.
                // Double.parseDouble("") would throw NumberFormatException.
                sOutprice2 = "0";
            }
            // With the pfprice columns present, each tier is parsed on its own, with its own 0.0
            // default.
            if (has_pfprice2) {
                String sPfprice2 = resultSet.getString("pfprice2");
                if (!TextUtils.isEmpty(sPfprice2)) {
                    goods.setPfprice2(Double.parseDouble(sPfprice2));
                } else {
                    goods.setPfprice2(0.0);
                }
                String sPfprice3 = resultSet.getString("pfprice3");
                if (!TextUtils.isEmpty(sPfprice3)) {
                    goods.setPfprice3(Double.parseDouble(sPfprice3));
                } else {
                    goods.setPfprice3(0.0);
                }
                String sPfprice4 = resultSet.getString("pfprice4");
                if (!TextUtils.isEmpty(sPfprice4)) {
                    goods.setPfprice4(Double.parseDouble(sPfprice4));
                } else {
                    goods.setPfprice4(0.0);
                }
                String sPfprice5 = resultSet.getString("pfprice5");
                if (!TextUtils.isEmpty(sPfprice5)) {
                    goods.setPfprice5(Double.parseDouble(sPfprice5));
                } else {
                    goods.setPfprice5(0.0);
                }
                String sPfprice6 = resultSet.getString("pfprice6");
                if (!TextUtils.isEmpty(sPfprice6)) {
                    goods.setPfprice6(Double.parseDouble(sPfprice6));
                } else {
                    goods.setPfprice6(0.0);
                }
            } else {
                // Without pfprice columns, all five tiers copy outprice2. For example, outprice2
                // "12.5" gives 12.5 for pfprice2 through pfprice6, and a null outprice2 gives 0.0
                // for each.
                goods.setPfprice2(Double.parseDouble(sOutprice2));
                goods.setPfprice3(Double.parseDouble(sOutprice2));
                goods.setPfprice4(Double.parseDouble(sOutprice2));
                goods.setPfprice5(Double.parseDouble(sOutprice2));
                goods.setPfprice6(Double.parseDouble(sOutprice2));
            }
            String sInprice = resultSet.getString("inprice");
            if (!TextUtils.isEmpty(sInprice)) {
                goods.setInprice(Double.parseDouble(sInprice));
            } else {
                goods.setInprice(0.0);
            }
            String sVipprice = resultSet.getString("vipprice");
            if (!TextUtils.isEmpty(sVipprice)) {
                goods.setVipprice(Double.parseDouble(sVipprice));
            } else {
                goods.setVipprice(0.0);
            }
            // A missing unit_factor becomes 0.0, not 1.0, so code dividing or multiplying by it
            // sees zero for such rows.
            String sUnitFactor = resultSet.getString("unit_factor");
            if (!TextUtils.isEmpty(sUnitFactor)) {
                goods.setUnit_factor(Double.parseDouble(sUnitFactor));
            } else {
                goods.setUnit_factor(0.0);
            }
            String sInRate = resultSet.getString("in_rate");
            if (!TextUtils.isEmpty(sInRate)) {
                goods.setIn_rate(Double.parseDouble(sInRate));
            } else {
                goods.setIn_rate(0.0);
            }
            String sSaleRate = resultSet.getString("sale_rate");
            if (!TextUtils.isEmpty(sSaleRate)) {
                goods.setSale_rate(Double.parseDouble(sSaleRate));
            } else {
                goods.setSale_rate(0.0);
            }
            // item_id is trimmed without a null check, so a NULL item_id throws
            // NullPointerException. The descriptive text fields after it are copied as read.
            goods.setItem_id(resultSet.getString("item_id").trim());
            goods.setGoodsPY(resultSet.getString("GoodsPY"));
            goods.setGoodsname(resultSet.getString("Goodsname"));
            goods.setSpec(resultSet.getString("spec"));
            goods.setSupcust_no(resultSet.getString("supcust_no"));
            goods.setSupcust_name(resultSet.getString("supcust_name"));
            goods.setProduct_area(resultSet.getString("product_area"));
            goods.setItem_clsno(resultSet.getString("item_clsno"));
            goods.setItem_clsname(resultSet.getString("item_clsname"));
            goods.setItem_brand_no(resultSet.getString("item_brand_no"));
            goods.setItem_brand_name(resultSet.getString("item_brand_name"));
            goods.setColor_no(resultSet.getString("color_no"));
            goods.setSize_no(resultSet.getString("size_no"));
            // type and period are set only when their string form is non-empty. Otherwise the
            // bean's own default stays, since getInt would turn SQL NULL into 0.
            if (!TextUtils.isEmpty(resultSet.getString("type"))) {
                goods.setType(resultSet.getInt("type"));
            }
            if (!TextUtils.isEmpty(resultSet.getString("period"))) {
                goods.setPeriod(resultSet.getInt("period"));
            }
            // Without a Branch_no column, branch_no is never set. The saved SP_GOODS_HAS_BRANCH_NO
            // flag tells later code whether the field was filled.
            if (has_branch_no) {
                goods.setBranch_no(resultSet.getString("Branch_no"));
            }
            goods.setRemark(resultSet.getString("remark"));
            goodsList.add(goods);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                eventBus.post(result);
            }

            // flush large batches to the database to bound memory use
            if (goodsList.size() > 40000) {
                // Once the list passes 40,000 it is written with insert-or-replace in one
                // transaction and emptied. For example, 100,000 rows flush at rows 40,001 and
                // 80,002, leaving 19,998 in goodsList on return. Replace semantics mean a key seen
                // in two batches keeps the later row.
                BaseApplication.getInstance().getDaoSession().getGoodsDao().insertOrReplaceInTx(goodsList);
                goodsList.clear();
            }
        }
    }

    /**
     * Appends one Vips per row. vip_no and vip_name are never null in the bean, while phone,
     * birthday, integral and remark may be.
     */
    public static void loadVips(ResultSet resultSet, List<Vips> vipsList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Vips vips = new Vips();
            // A null or empty vip_no becomes "". The column is read twice, once to test it and
            // once to store it.
            if (TextUtils.isEmpty(resultSet.getString("vip_no"))) {
                vips.setVips_no("");
            } else {
                vips.setVips_no(resultSet.getString("vip_no"));
            }
            if (TextUtils.isEmpty(resultSet.getString("vip_name"))) {
                vips.setVips_name("");
            } else {
                vips.setVips_name(resultSet.getString("vip_name"));
            }
            vips.setPhone(resultSet.getString("phone"));
            vips.setBirthday(resultSet.getString("birthday"));
            vips.setIntegral(resultSet.getString("integral"));
            vips.setRemark(resultSet.getString("remark"));
            vipsList.add(vips);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Appends one User per row. user_no and user_name are trimmed and must be non-null, or
     * NullPointerException ends the load.
     */
    public static void loadUsers(ResultSet resultSet, List<User> users, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            User user = new User();
            user.setUser_no(resultSet.getString("user_no").trim());
            user.setUser_name(resultSet.getString("user_name").trim());
            // A NULL password leaves the bean's password unset rather than set to "", so later
            // code must allow null here.
            if (resultSet.getString("user_password") != null) {
                user.setUser_password(resultSet.getString("user_password").trim());
            }
            users.add(user);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Returns true as soon as a row has permission exactly "1" and leaves the remaining rows
     * unread. It returns false for an empty result set or when no row matches. The comparison is
     * exact, so " 1" or "1 " does not count, and a NULL permission throws NullPointerException.
     */
    public static boolean hasPermission(ResultSet resultSet) throws SQLException {
        boolean result = false;
        while (resultSet.next()) {
            if (resultSet.getString("permission").equals("1")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Copies every row into userRights with all four columns trimmed, so none of them may be NULL.
     * It reports no progress and has no batching, so the whole list stays in memory.
     */
    public static void loadUserRights(ResultSet resultSet, List<UserRight> userRights) throws SQLException {
        while (resultSet.next()) {
            UserRight userRight = new UserRight();
            userRight.setUser_no(resultSet.getString("user_no").trim());
            userRight.setType(resultSet.getString("Type").trim());
            userRight.setGrant_type(resultSet.getString("grant_type").trim());
            userRight.setGrant_type2(resultSet.getString("grant_type2").trim());
            userRights.add(userRight);
        }
    }

    /**
     * Appends LatestPrice rows and writes them to the latest-price DAO in batches past 40,000,
     * like loadGoods. The caller stores whatever remains after return.
     */
    public static void loadLatestPrices(ResultSet resultSet, List<LatestPrice> latestPriceList, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            LatestPrice latestPrice = new LatestPrice();
            latestPrice.setSupcust_no(resultSet.getString("supcust_no"));
            // Every field except supcust_no is trimmed, so a NULL in item_id, unit, Type, optime,
            // Swap_Price, swap_qty or remark throws NullPointerException. Price and quantity stay
            // strings.
            latestPrice.setItem_id(resultSet.getString("item_id").trim());
            latestPrice.setUnit(resultSet.getString("unit").trim());
            latestPrice.setType(resultSet.getString("Type").trim());
            latestPrice.setOptime(resultSet.getString("optime").trim());
            latestPrice.setSwap_price(resultSet.getString("Swap_Price").trim());
            latestPrice.setSwap_qty(resultSet.getString("swap_qty").trim());
            latestPrice.setRemark(resultSet.getString("remark").trim());
            latestPriceList.add(latestPrice);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }

            // With the threshold of 40,000, a result set of exactly 40,000 rows never flushes and
            // is returned whole. At 40,001 rows the list is empty on return.
            if (latestPriceList.size() > 40000) {
                BaseApplication.getInstance().getDaoSession().getLatestPriceDao().insertOrReplaceInTx(latestPriceList);
                latestPriceList.clear();
            }
        }
    }

    /**
     * Builds one Master per row. Empty or null type, paytime and optime get defaults of 0 and "",
     * while branch_no_in is left unset.
     */
    public static void loadMasters(ResultSet resultSet, List<Master> masters, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Master master = new Master();
            master.setSheet_no(resultSet.getString("sheet_no").trim());
            // The string test comes before getInt so that an empty type string maps to 0 rather
            // than going through getInt.
            if (!TextUtils.isEmpty(resultSet.getString("type"))) {
                master.setType(resultSet.getInt("type"));
            } else {
                master.setType(0);
            }
            String bnoIn = resultSet.getString("branch_no_in");
            // An empty or null branch_no_in leaves the field unset, unlike the paytime and optime
            // cases below, which store "".
            if (!TextUtils.isEmpty(bnoIn)) {
                master.setBranch_no_in(bnoIn.trim());
            }
            master.setBranch_name_in(resultSet.getString("branch_name_in"));
            master.setOper_id(resultSet.getString("oper_id"));
            master.setOper_name(resultSet.getString("oper_name"));
            if (!TextUtils.isEmpty(resultSet.getString("paytime"))) {
                master.setPaytime(resultSet.getString("paytime"));
            } else {
                master.setPaytime("");
            }
            if (!TextUtils.isEmpty(resultSet.getString("optime"))) {
                master.setOptime(resultSet.getString("optime"));
            } else {
                master.setOptime("");
            }
            // JDBC getInt returns 0 for SQL NULL, so a missing approve_flag or InsertStatus
            // becomes 0 with no extra check.
            master.setApprove_flag(resultSet.getInt("approve_flag"));
            master.setInsertStatus(resultSet.getInt("InsertStatus"));
            masters.add(master);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }

    /**
     * Builds Stock beans and writes them to the stock DAO once the list passes 50,000. The
     * optional unit column is probed once, and its presence is saved in the settings before any
     * row is read.
     */
    public static void loadStocks(ResultSet resultSet, List<Stock> stocks, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        boolean has_unit = false;
        try {
            has_unit = resultSet.findColumn("unit") > 0;
        } catch (SQLException e) {
            // column not present
        }
        BaseApplication.getInstance().getSettings().putBoolean("SP_STOCK_HAS_UNIT", has_unit);

        while (resultSet.next()) {
            Stock stock = new Stock();
            stock.setItem_id(resultSet.getString("item_id").trim());
            stock.setBranch_no(resultSet.getString("branch_no").trim());
            // A NULL or empty stock_qty becomes 0.0. item_id and branch_no above are trimmed and
            // must be non-null.
            if (!TextUtils.isEmpty(resultSet.getString("stock_qty"))) {
                stock.setStock_qty(resultSet.getDouble("stock_qty"));
            } else {
                stock.setStock_qty(0.0);
            }
            stock.setBatch_no(resultSet.getString("batch_no"));
            stock.setColor_no(resultSet.getString("color_no"));
            stock.setSize_no(resultSet.getString("size_no"));
            if (has_unit) {
                stock.setUnit(resultSet.getString("unit"));
            } else {
                // Without a unit column, every stock row gets unit "*".
                stock.setUnit("*");
            }
            stock.setRemark(resultSet.getString("remark"));
            stocks.add(stock);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }

            // The threshold here is 50,000, larger than for goods. For example, 120,000 rows flush
            // at rows 50,001 and 100,002, leaving 19,998 in stocks on return.
            if (stocks.size() > 50000) {
                BaseApplication.getInstance().getDaoSession().getStockDao().insertOrReplaceInTx(stocks);
                stocks.clear();
            }
        }
    }

    /**
     * Builds one Batch per row, normalizing both date columns through DateUtils so that they are
     * stored in formatDate's text format.
     */
    public static void loadBatches(ResultSet resultSet, List<Batch> batches, Result result) throws SQLException {
        long startTime = System.currentTimeMillis();
        int transferredCount = 0;

        while (resultSet.next()) {
            Batch batch = new Batch();
            batch.setItem_id(resultSet.getString("item_id"));
            batch.setBranch_no(resultSet.getString("Branch_no"));
            batch.setBatch_no(resultSet.getString("batch_no"));
            // getDouble returns 0 for SQL NULL, so a missing stock_qty becomes a quantity of 0.
            batch.setQty(resultSet.getDouble("stock_qty"));
            String sProductDate = resultSet.getString("productDate");
            String sExpirDate = resultSet.getString("expirDate");
            // Null dates are turned into "" so that parseDate never receives null. What an empty
            // string parses to is decided by DateUtils.
            if (sProductDate == null) {
                sProductDate = "";
            }
            if (sExpirDate == null) {
                sExpirDate = "";
            }
            // Each date is parsed and then reformatted, so the stored value follows formatDate's
            // pattern rather than the database's text.
            String productDate = DateUtils.formatDate(DateUtils.parseDate(sProductDate));
            String expirDate = DateUtils.formatDate(DateUtils.parseDate(sExpirDate));

            batch.setProductDate(productDate);
            batch.setExpirDate(expirDate);
            batch.setSN(resultSet.getString("SN"));
            batch.setRemark(resultSet.getString("remark"));
            batches.add(batch);

            ++transferredCount;
            long endTime = System.currentTimeMillis();
            long gap = endTime - startTime;
            if (gap >= 500) {
                startTime = System.currentTimeMillis();

                result.setTransferredBytes(transferredCount);
                EventBusHelper.getInstance().post(result);
            }
        }
    }
}
