/*
 * Helpers for a sales or receiving screen that pick goods, set their prices, look up stock and the
 * latest price, and keep a selected-goods list in step with its ListView and total labels. Each
 * screen owns two parallel lists, selectedGoods and goodsKeys, where goodsKeys.get(i) is the key
 * GoodsDialogUtil.buildGoodsKey gives for selectedGoods.get(i); every method that adds or removes
 * a row updates both lists. A pick goes from pickGoods to loadGoodsWithStock, which either starts
 * a GetGoodsTask2 on the remote connection or builds the result from the local DAO tables and
 * posts it on the event bus. Scans go through addScannedGoods, and manual edits go through the
 * dialog callbacks, which write to the lists and then refresh the adapter, the selection and the
 * totals through updateSummary or updateSummaryByPermission. fetchLatestPrice runs its query on a
 * new thread and hands the price to a LatestPriceCallback.
 */
package com.jalnevel.sale.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevel.sale.adapter.GoodsReceiverAdapter;
import com.jalnevel.sale.adapter.GoodsSelectAdapter;
import com.jalnevel.sale.base.BaseGoodsAdapter;
import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.LatestPrice;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.LatestPriceDao;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.event.DateUtils;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.task.GetGoodsTask2;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.widget.DialogHelper;
import com.jalnevel.tianmei.R;
import de.greenrobot.dao.query.QueryBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Stateless holder of static helpers; every list, view and connection it works on is passed in by
 * the caller.
 */
public class SaleGoodsHelper {

    /**
     * Lets the user pick one entry from goodsList in a dialog and loads price and stock for that
     * entry with the given branch, bill type and customer.
     */
    public static void pickGoods(
            final List<Goods> goodsList,
            final Activity activity,
            final Connection connection,
            final Branch branch,
            final int type,
            final Supcust supcust) {
        // An empty search result opens no dialog and only shows the search toast.
        if (goodsList.size() > 0) {
            //加载库存
            DialogHelper.showGoodsListDialog(activity, goodsList,
                    new DialogHelper.ItemCallback() {
                        @Override
                        public void onItemSelect(int index) {
                            // index is the row chosen in the dialog, so it refers to an entry of
                            // the same goodsList passed in.
                            Goods old = goodsList.get(index);
                            loadGoodsWithStock(activity, old, connection, branch, type, supcust);
                        }
                    });
        } else
            Toast.makeText(activity, activity.getString(R.string.toast_search_goods), Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the unit price for bill type type into goods.price and copies it into transitPrice.
     * For example, a customer of level "3" on type 0 gets pfprice3, level "9" falls to outprice2,
     * and type 1 always gets inprice.
     */
    public static void applyPrice(Goods goods, int type, Supcust supcust) {
        // Types 0, 3, 4 and 11 take the price of the customer's level; all other types use the in price
        if (type == 0 || type == 3 || type == 4 || type == 11) {
            // A null customer, an empty level or level "S" takes outprice when the application has
            // wholesale pricing on, else outprice2.
            if (null == supcust || supcust.getLevel().length() == 0 || supcust.getLevel().equals("S")) {
                if (BaseApplication.getInstance().wholesalePriceEnabled) {
                    goods.setPrice(goods.getOutprice());
                } else
                    goods.setPrice(goods.getOutprice2());
            } else {
                // Levels "0" to "6" each map to one price field; any other level string uses
                // outprice2.
                if (supcust.getLevel().equals("0"))
                    goods.setPrice(goods.getOutprice());
                else if (supcust.getLevel().equals("1"))
                    goods.setPrice(goods.getOutprice2());
                else if (supcust.getLevel().equals("2"))
                    goods.setPrice(goods.getPfprice2());
                else if (supcust.getLevel().equals("3"))
                    goods.setPrice(goods.getPfprice3());
                else if (supcust.getLevel().equals("4"))
                    goods.setPrice(goods.getPfprice4());
                else if (supcust.getLevel().equals("5"))
                    goods.setPrice(goods.getPfprice5());
                else if (supcust.getLevel().equals("6"))
                    goods.setPrice(goods.getPfprice6());
                else
                    goods.setPrice(goods.getOutprice2());
            }
        } else
            goods.setPrice(goods.getInprice());
        // transitPrice keeps this base price so the edit dialogs can later set price =
        // transitPrice × discount without the discount compounding on a price already discounted.
        goods.setTransitPrice(goods.getPrice());
    }

    /**
     * Loads every unit row of goods with its priced stock for branch. With the network up, a
     * non-probational user and a non-null connection, it only creates and starts a GetGoodsTask2.
     * Otherwise it builds the result from local tables and posts it as a Result with code
     * "SQL_GOODS_ID" and the given type.
     */
    public static void loadGoodsWithStock(
            final Activity activity,
            final Goods goods,
            final Connection connection,
            final Branch branch,
            final int type,
            final Supcust supcust) {
        if (NetworkUtils.isNetworkAvailable(activity)
                && !BaseApplication.getInstance().isProbational()
                && connection != null) {
            // Only the unit, the item id, the branch number and the type from the current call are
            // passed; the other string slots are empty and the 1 is fixed.
            GetGoodsTask2 task = new GetGoodsTask2(connection, goods.getUnit(), "", goods.getItem_id(), ""
                    , branch.getBranch_no(), 1, type);
            task.execute();
        } else {
            // Offline path: every step below runs on the calling thread against the local greenDAO
            // session.
            final DaoSession dao = BaseApplication.getInstance().getDaoSession();
            GoodsDao goodsDao = dao.getGoodsDao();
            boolean isVip = BaseApplication.getInstance().getSettings().getBoolean("SP_SCAN_UNIT", false);

            List<Goods> os;
            // With SP_SCAN_UNIT on, all units of the item are loaded; with it off, only rows whose
            // unit equals the picked goods' unit are loaded.
            if (isVip) {
                os = goodsDao.queryBuilder().where(GoodsDao.Properties.Item_id.eq(goods.getItem_id())).list();
            } else {
                os = goodsDao.queryBuilder().where(
                        GoodsDao.Properties.Item_id.eq(goods.getItem_id()),
                        GoodsDao.Properties.Unit.eq(goods.getUnit())
                ).list();
            }

            StockDao stockDao = dao.getStockDao();
            boolean stockHasUnit = BaseApplication.getInstance().getSettings().getBoolean("SP_STOCK_HAS_UNIT", false);

            // Each loaded row is priced for this bill type and customer before its stock is added
            // up.
            for (Goods good : os) {
                applyPrice(good, type, supcust);

                QueryBuilder<Stock> stocks;
                // With SP_STOCK_HAS_UNIT on, stock rows must match this row's unit or carry the
                // unit "*"; with it off, all stock rows of the item in the branch count for every
                // unit.
                if (stockHasUnit) {
                    // The filter uses the picked goods' item id; every row in os was loaded by
                    // that same item id.
                    stocks = stockDao.queryBuilder()
                            .where(
                                    StockDao.Properties.Item_id.eq(goods.getItem_id()),
                                    StockDao.Properties.Branch_no.eq(branch.getBranch_no()),
                                    stockDao.queryBuilder()
                                            .or(StockDao.Properties.Unit.eq(good.getUnit()),
                                                    StockDao.Properties.Unit.eq("*"))
                            );
                } else {
                    stocks = stockDao.queryBuilder()
                        .where(
                        StockDao.Properties.Item_id.eq(goods.getItem_id()),
                        StockDao.Properties.Branch_no.eq(branch.getBranch_no())
                    );
                }

                // With no stock rows qty stays as stored on the row; otherwise it becomes the sum,
                // e.g. rows of 3 and 2.5 give 5.5.
                if (stocks.count() > 0) {
                    double qty = 0;
                    for (Stock stock : stocks.list()) {
                        qty += stock.getStock_qty();
                    }
                    good.setQty(qty);
                }
            }

            // Subscribers tell this result apart by the code "SQL_GOODS_ID" and by the type taken
            // from the call.
            Result result = new Result();
            result.setCode("SQL_GOODS_ID");
            result.setType(type);
            result.setGoodses(os);

            EventBusHelper.getInstance().post(result);
        }
    }

    /**
     * Writes the kind count, total quantity and total amount of selectedGoods into the three
     * labels; a null label is skipped. For example, counts 2 at price 1.5 and 3 at price 2 give a
     * kind count of 2, a quantity of 5.0 and an amount of 9.0 before money formatting.
     */
    public static void updateSummary(
            TextView totalKind,
            TextView totalPrice,
            TextView totalQty,
            List<Goods> selectedGoods
    ) {
        // The kind count is the number of rows, so two rows of the same item in different units
        // count as two kinds.
        if (totalKind != null)
            totalKind.setText(String.format("共%s种", selectedGoods.size()));

        double qty = 0;
        double price = 0;
        // The quantity is summed as plain doubles, while the amount goes through NumberUtils add
        // and multiply, one count × price per row.
        for (Goods goods : selectedGoods) {
            qty += goods.getCount();
            price = NumberUtils.add(price, NumberUtils.multiply(goods.getCount(), goods.getPrice()));
        }

        if (totalQty != null)
            totalQty.setText(String.format("，总数：%s", qty));

        if (totalPrice != null)
            totalPrice.setText(String.format("，总金额：%s", NumberUtils.formatMoney(price, true)));
    }

    /**
     * Same totals as updateSummary, but the amount is shown only when SP_PSHOW_INPRICE is on and
     * the price label is hidden otherwise. totalPrice must not be null here, since it is used
     * without a check.
     */
    public static void updateSummaryByPermission(
            TextView totalKind,
            TextView totalPrice,
            TextView totalQty,
            List<Goods> selectedGoods
    ) {
        if (totalKind != null)
            totalKind.setText(String.format("共%s种", selectedGoods.size()));

        double qty = 0;
        double price = 0;
        for (Goods goods : selectedGoods) {
            qty += goods.getCount();
            price = NumberUtils.add(price, NumberUtils.multiply(goods.getCount(), goods.getPrice()));
        }

        if (totalQty != null)
            totalQty.setText(String.format("，总数：%s", qty));

        // Once hidden with GONE, the label stays hidden on later calls, because nothing here makes
        // it visible again.
        if (BaseApplication.getInstance().getSettings().getBoolean("SP_PSHOW_INPRICE", false)) {
            totalPrice.setText(String.format("，总金额：%s", NumberUtils.formatMoney(price, true)));
        } else {
            totalPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Copies price and quantity from scan records onto matching goods. A record matches when the
     * goods key equals item id + barcode + unit joined as strings. If several records match one
     * goods entry, the last one in scanInfos wins. Goods without a match are left unchanged.
     */
    public static void applyScanInfo(
            List<Goods> goodses,
            List<ScanInfo> scanInfos
    ) {
        for (Goods goods : goodses) {
            for (ScanInfo scanInfo : scanInfos) {
                if (GoodsDialogUtil.buildGoodsKey(goods).equals(scanInfo.getItem_id() + scanInfo.getBarcode() + scanInfo.getUnit())) {
                    goods.setPrice(scanInfo.getPrice());
                    goods.setCount(scanInfo.getQty());
                }
            }
        }
    }

    /**
     * Like applyScanInfo, and also records the bill count and the operation time. With applyCount
     * on, count takes qty and billCount takes qty2. With it off, billCount keeps qty and count is
     * reset to 0.
     */
    public static void applyScanInfoWithCount(
            List<Goods> goodses,
            List<ScanInfo> scanInfos,
            boolean applyCount
    ) {
        for (Goods goods : goodses) {
            for (ScanInfo scanInfo : scanInfos) {
                if (GoodsDialogUtil.buildGoodsKey(goods).equals(scanInfo.getItem_id() + scanInfo.getBarcode() + scanInfo.getUnit())) {
                    goods.setPrice(scanInfo.getPrice());
                    // This value stays only when applyCount is off; the branch below overwrites it
                    // with qty2 otherwise.
                    goods.setBillCount(scanInfo.getQty());
                    if (applyCount) {
                        goods.setCount(scanInfo.getQty());
                        goods.setBillCount(scanInfo.getQty2());
                    } else {
                        goods.setCount(0);
                    }

                    goods.setOptime(scanInfo.getOptime());
                }
            }
        }
    }

    /**
     * Adds the goods at goodsData[position] after a scan, or bumps it if it is already selected,
     * then refreshes the list and totals. An existing row keeps its price; a new row is priced as
     * a sale (type 0) when isSale is set and as type 1 otherwise.
     */
    public static void addScannedGoods(
            boolean isSale,
            String scanCode,
            boolean isSpecialBatch,
            List<Goods> goodsData,
            int position,
            List<String> goodsKeys,
            List<Goods> selectedGoods,
            BaseGoodsAdapter goodsAdapter,
            ListView goodsListView,
            TextView totalKind,
            TextView totalPrice,
            TextView totalQty,
            Supcust supcust
    ) {
        Goods old = goodsData.get(position);

        double oldCount = 0;
        int index;

        // The key is looked up in goodsKeys, and its index is used in selectedGoods, which holds
        // only while both lists stay parallel.
        if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(old))) {
            index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(old));
            // From here on, old is the already selected instance rather than the goodsData entry,
            // so later changes go to the row shown in the list.
            old = selectedGoods.get(index);

            oldCount = old.getCount();

            // For a special batch the count is not bumped here; the block below does it, either
            // from the fresh code or by one.
            if (!isSpecialBatch) {
                old.setCount(old.getCount() + 1);
            }

            old.setOptime(DateUtils.currentDateTime());
        } else {
            if (!isSpecialBatch) {
                old.setCount(1);
            }

            // A new row has no price yet; existing rows skip this so a price edited earlier is
            // kept.
            applyPrice(old, isSale ? 0 : 1, supcust);
            old.setOptime(DateUtils.currentDateTime());

            // The goodsData object itself is appended, so later edits to the row also change that
            // goodsData entry.
            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(old));
            selectedGoods.add(old);

            index = selectedGoods.size() - 1;
        }

        // A fresh barcode is handed to FreshCodeParser with the count from before this scan, 0 for
        // a new row; any other code adds one.
        if (isSpecialBatch) {
            if (FreshCodeParser.isFreshBarcode(scanCode)) {
                FreshCodeParser.applyFreshCode(scanCode , old, oldCount);
            } else {
                old.setCount(old.getCount() + 1);
            }
        }

        goodsAdapter.notifyDataSetChanged();
        // index is the row just touched, so the list scrolls to it.
        goodsListView.setSelection(index);
        updateSummary(totalKind, totalPrice, totalQty, selectedGoods);
    }

    /**
     * Opens the edit dialog for localGoods and applies the result to selectedGoods and goodsKeys.
     * Two callbacks are passed: the first sets the row count to the entered number, and the second
     * adds the number to the existing count.
     */
    public static void showGoodsEditDialog(
            final Activity activity,
            final int type,
            final boolean isScan,
            final boolean showRemain,
            final boolean showInOutAmount,
            final int defaultIndex,
            final List<Goods> selectedGoods,
            final List<String> goodsKeys,
            final List<Goods> goodsData,
            final Goods localGoods,
            final GoodsReceiverAdapter goodsAdapter,
            final ListView goodsListView,
            final TextView totalKind,
            final TextView totalPrice,
            final TextView totalQty,
            final boolean isSale,
            final Connection connection,
            final String supcustNo,
            final String branchNo) {
        boolean forceView;
        boolean viewBatch = true;

        // The price field is editable only when SP_MODIFY_MONEY is on and forceView stays true
        // after the per-direction settings and, with SP_USER_RIGHT on, the user's modify
        // permission.
        int modifyMoney = 0;

        if (BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_MONEY")) {
            modifyMoney = 1;
        }

        // Sale bills check the out-price setting and permission; any other bill checks the
        // in-price pair.
        if (isSale) {
            forceView = !BaseApplication.getInstance().getSettings().getBoolean("SP_RECEIVER_BACK_NO_OUTPRICE", false);

            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                forceView = forceView && BaseApplication.getInstance().getPermission().isOutPrice_modify();
            }
        } else {
            forceView = !BaseApplication.getInstance().getSettings().getBoolean("SP_RECEIVER_BACK_NO_INPRICE", false);

            if (BaseApplication.getInstance().getSettings().getBoolean("SP_USER_RIGHT", false)) {
                forceView = forceView && BaseApplication.getInstance().getPermission().isInPrice_modify();
            }
        }

        DialogHelper.showRevenueProductWithLastPriceDialog(activity, type, isScan, localGoods, goodsData,
                modifyMoney == 1 && forceView, showInOutAmount, viewBatch, showRemain, isSale, connection,
                supcustNo, branchNo,
                new DialogHelper.SaleCallback() {
                    // Sets the count to the entered number. position picks the goodsData row
                    // chosen in the dialog, which may have a different key from localGoods, for
                    // example another unit.
                    @Override
                    public void onSure(String number, String give, String discount, Batch batch, int position) {
                        int index = defaultIndex;
                        Goods good = goodsData.get(position);

                        // Text that starts or ends with '.' is skipped, so "5." or ".5" leaves the
                        // price as it is while "5.5" is applied.
                        if (!TextUtils.isEmpty(give) && give.charAt(give.length() - 1) != '.' && give.charAt(0) != '.') {
                            good.setPrice(Double.parseDouble(give));
                            localGoods.setPrice(Double.parseDouble(give));
                        }

                        // The discount applies only when it differs from localGoods' current one.
                        // The price is then transitPrice × discount; for example, a transit price
                        // of 10 with a discount of 0.9 gives 9.
                        if (!TextUtils.isEmpty(discount) && discount.charAt(discount.length() - 1) != '.' && discount.charAt(0) != '.') {
                            double d = Double.parseDouble(discount);
                            if (localGoods.getDiscount() != d) {
                                good.setDiscount(d);
                                good.setPrice(good.getTransitPrice() * d);

                                localGoods.setDiscount(d);
                                localGoods.setPrice(d * localGoods.getTransitPrice());
                            }
                        }

                        // Batch and dates are copied to both objects, so batch must not be null.
                        good.setBatch_no(batch.getBatch_no());
                        good.setProductDate(batch.getProductDate());
                        good.setExpireDate(batch.getExpirDate());

                        localGoods.setBatch_no(batch.getBatch_no());
                        localGoods.setProductDate(batch.getProductDate());
                        localGoods.setExpireDate(batch.getExpirDate());

                        good.setOptime(DateUtils.currentDateTime());
                        localGoods.setOptime(DateUtils.currentDateTime());

                        // An empty number or one starting or ending with '.' leaves the lists and
                        // views untouched, while price, batch and time above are already written.
                        if (!TextUtils.isEmpty(number)) {
                            if (number.charAt(number.length() - 1) != '.' && number.charAt(0) != '.') {
                                double d = Double.parseDouble(number);
                                good.setCount(d);

                                // A count of zero or less removes the row, unless showRemain is
                                // on, in which case the row stays with the count, price and
                                // discount of the chosen entry.
                                if (d <= 0) {
                                    if (!showRemain) {
                                        if (GoodsDialogUtil.buildGoodsKey(localGoods).equals(GoodsDialogUtil.buildGoodsKey(good))) {
                                            selectedGoods.remove(localGoods);
                                            goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(localGoods));
                                        } else {
                                            // A zero count on a different entry than localGoods
                                            // returns before the adapter and totals are refreshed.
                                            return;
                                        }
                                    } else {
                                        localGoods.setCount(d);
                                        localGoods.setPrice(good.getPrice());
                                        localGoods.setDiscount(good.getDiscount());
                                    }
                                } else {
                                    // If the dialog switched to another entry, the original row is
                                    // zeroed and dropped from both lists before the chosen entry
                                    // is added or updated.
                                    if (!GoodsDialogUtil.buildGoodsKey(localGoods).equals(GoodsDialogUtil.buildGoodsKey(good))) {
                                        localGoods.setCount(0);
                                        selectedGoods.remove(localGoods);
                                        goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(localGoods));
                                    }

                                    // index now points at the existing row; if the key is not
                                    // found, it keeps defaultIndex, and the later setSelection
                                    // uses that.
                                    if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {
                                        index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
                                        Goods oldGoods = selectedGoods.get(index);
                                        oldGoods.setCount(d);

                                        // In showRemain mode, with SP_MODIFY_COUNT off, the count
                                        // is capped at the bill count; for example, 12 entered
                                        // against a bill count of 10 shows the toast and stores
                                        // 10.
                                        if (showRemain && !BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_COUNT")) {
                                            if (oldGoods.getCount() > oldGoods.getBillCount()) {
                                                Toast.makeText(activity, "不能大于订单数", Toast.LENGTH_SHORT).show();

                                                oldGoods.setCount(oldGoods.getBillCount());
                                            }
                                        }

                                        // Removing and inserting at the same index leaves the row
                                        // in its position.
                                        selectedGoods.remove(index);
                                        selectedGoods.add(index, oldGoods);
                                    } else {
                                        good.setCount(d);
                                        // In showRemain mode a new entry is inserted at
                                        // defaultIndex in both lists only when SP_ADD_PRODUCT is
                                        // on; otherwise the toast is shown and nothing is added.
                                        if (showRemain) {
                                            if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_PRODUCT")) {
                                                selectedGoods.add(index, good);
                                                goodsKeys.add(index, GoodsDialogUtil.buildGoodsKey(good));
                                            } else {
                                                Toast.makeText(activity, "按单收发货不能增加商品", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Outside showRemain, new entries are appended to both
                                            // lists, and selection still moves to defaultIndex.
                                            goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
                                            selectedGoods.add(good);
                                        }
                                    }
                                }
                                goodsAdapter.notifyDataSetChanged();
                                goodsListView.setSelection(index);
                                // showInOutAmount chooses the summary that hides the amount unless
                                // SP_PSHOW_INPRICE is on.
                                if (showInOutAmount) {
                                    updateSummaryByPermission(totalKind, totalPrice, totalQty, selectedGoods);
                                } else {
                                    updateSummary(totalKind, totalPrice, totalQty, selectedGoods);
                                }
                            }
                        }
                    }
                },
                new DialogHelper.SaleCallback() {
                    // Adds the entered number to a count. An existing row gets its own count plus
                    // the number, e.g. 3 + 2 = 5, and a new entry gets localGoods' count plus the
                    // number.
                    @Override
                    public void onSure(String number, String give, String discount, Batch batch, int position) {
                        int index = defaultIndex;
                        Goods good = goodsData.get(position);

                        // Unlike the first callback, the typed price and the discount go only to
                        // the chosen entry, not to localGoods.
                        if (!TextUtils.isEmpty(give) && give.charAt(give.length() - 1) != '.' && give.charAt(0) != '.') {
                            double d = Double.parseDouble(give);
                            good.setPrice(d);
                        }

                        if (!TextUtils.isEmpty(discount) && discount.charAt(discount.length() - 1) != '.' && discount.charAt(0) != '.') {
                            double d = Double.parseDouble(discount);
                            if (localGoods.getDiscount() != d) {
                                good.setDiscount(d);
                                good.setPrice(d * good.getTransitPrice());
                            }
                        }

                        good.setBatch_no(batch.getBatch_no());
                        good.setProductDate(batch.getProductDate());
                        good.setExpireDate(batch.getExpirDate());

                        localGoods.setBatch_no(batch.getBatch_no());
                        localGoods.setProductDate(batch.getProductDate());
                        localGoods.setExpireDate(batch.getExpirDate());

                        good.setOptime(DateUtils.currentDateTime());
                        localGoods.setOptime(DateUtils.currentDateTime());

                        if (!TextUtils.isEmpty(number)) {
                            if (number.charAt(number.length() - 1) != '.' && number.charAt(0) != '.') {
                                double d = Double.parseDouble(number);

                                // When the keys differ, localGoods is removed but its count is not
                                // zeroed, and that count is still read at the new-entry branch
                                // below.
                                if (!GoodsDialogUtil.buildGoodsKey(localGoods).equals(GoodsDialogUtil.buildGoodsKey(good))) {
                                    selectedGoods.remove(localGoods);
                                    goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(localGoods));
                                }

                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {
                                    index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
                                    Goods oldGoods = selectedGoods.get(index);
                                    // The same bill-count cap as in the first callback applies to
                                    // the summed count.
                                    oldGoods.setCount(NumberUtils.add(d, oldGoods.getCount()));

                                    if (showRemain && !BaseApplication.getInstance().getSettings().getBoolean("SP_MODIFY_COUNT")) {
                                        if (oldGoods.getCount() > oldGoods.getBillCount()) {
                                            Toast.makeText(activity, "不能大于订单数", Toast.LENGTH_SHORT).show();

                                            oldGoods.setCount(oldGoods.getBillCount());
                                        }
                                    }

                                    selectedGoods.remove(index);
                                    selectedGoods.add(index, oldGoods);
                                } else {
                                    good.setCount(NumberUtils.add(d, localGoods.getCount()));
                                    if (showRemain) {
                                        if (BaseApplication.getInstance().getSettings().getBoolean("SP_ADD_PRODUCT")) {
                                            selectedGoods.add(index, good);
                                            goodsKeys.add(index, GoodsDialogUtil.buildGoodsKey(good));
                                        } else {
                                            Toast.makeText(activity, "按单收发货不能增加商品", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        selectedGoods.add(good);
                                        goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
                                    }
                                }
                                goodsAdapter.notifyDataSetChanged();
                                goodsListView.setSelection(index);
                                if (showInOutAmount) {
                                    updateSummaryByPermission(totalKind, totalPrice, totalQty, selectedGoods);
                                } else {
                                    updateSummary(totalKind, totalPrice, totalQty, selectedGoods);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Reduced form of showGoodsEditDialog with no discount handling, no bill-count cap and no
     * SP_ADD_PRODUCT check. The caller decides price editing through modifyPrice. Here showRemain
     * fills the dialog slot that showGoodsEditDialog fills with showInOutAmount, and the later
     * slot gets false.
     */
    public static void showGoodsEditDialogSimple(
            final Activity activity,
            final int type,
            final boolean isScan,
            final boolean showRemain,
            final int defaultIndex,
            final List<Goods> selectedGoods,
            final List<String> goodsKeys,
            final List<Goods> goodsData,
            final Goods localGoods,
            final GoodsSelectAdapter goodsAdapter,
            final ListView goodsListView,
            final TextView totalKind,
            final TextView totalPrice,
            final TextView totalQty,
            final boolean isSale,
            final boolean modifyPrice,
            final Connection connection,
            final String supcustNo,
            final String branchNo
    ) {
        boolean viewBatch = true;

        DialogHelper.showRevenueProductWithLastPriceDialog(activity, type, isScan, localGoods, goodsData,
                modifyPrice, showRemain, viewBatch, false, isSale, connection, supcustNo, branchNo,
                new DialogHelper.SaleCallback() {
                    // Sets the count to the entered number. A count of zero or less removes the
                    // row only if the chosen entry is localGoods itself; otherwise it returns with
                    // no refresh.
                    @Override
                    public void onSure(String number, String give, String discount, Batch batch, int position) {
                        int index = defaultIndex;
                        Goods good = goodsData.get(position);

                        if (!TextUtils.isEmpty(give) && give.charAt(give.length() - 1) != '.' && give.charAt(0) != '.') {
                            double d = Double.parseDouble(give);
                            good.setPrice(d);
                            localGoods.setPrice(d);
                        }

                        good.setBatch_no(batch.getBatch_no());
                        good.setProductDate(batch.getProductDate());
                        good.setExpireDate(batch.getExpirDate());

                        localGoods.setBatch_no(batch.getBatch_no());
                        localGoods.setProductDate(batch.getProductDate());
                        localGoods.setExpireDate(batch.getExpirDate());

                        good.setOptime(DateUtils.currentDateTime());
                        localGoods.setOptime(DateUtils.currentDateTime());

                        if (!TextUtils.isEmpty(number)) {
                            if (number.charAt(number.length() - 1) != '.' && number.charAt(0) != '.') {
                                double d = Double.parseDouble(number);
                                good.setCount(d);

                                if (d <= 0) {
                                    if (GoodsDialogUtil.buildGoodsKey(localGoods).equals(GoodsDialogUtil.buildGoodsKey(good))) {
                                        selectedGoods.remove(localGoods);
                                        goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(localGoods));
                                    } else {
                                        return;
                                    }
                                } else {
                                    if (!GoodsDialogUtil.buildGoodsKey(localGoods).equals(GoodsDialogUtil.buildGoodsKey(good))) {
                                        localGoods.setCount(0);
                                        selectedGoods.remove(localGoods);
                                        goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(localGoods));
                                    }

                                    // When the key is not found, the entry is appended to both
                                    // lists, and index stays defaultIndex for setSelection.
                                    if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {
                                        index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
                                        // The row at index keeps the goods already stored there.
                                        Goods oldGoods = selectedGoods.get(index);
                                        oldGoods.setCount(d);
                                        selectedGoods.remove(index);
                                        selectedGoods.add(index, oldGoods);
                                    } else {
                                        goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
                                        good.setCount(d);
                                        selectedGoods.add(good);
                                    }
                                }
                                goodsAdapter.notifyDataSetChanged();
                                goodsListView.setSelection(index);
                                // showRemain selects the permission-aware summary here, as
                                // showInOutAmount does in showGoodsEditDialog.
                                if (showRemain) {
                                    updateSummaryByPermission(totalKind, totalPrice, totalQty, selectedGoods);
                                } else {
                                    updateSummary(totalKind, totalPrice, totalQty, selectedGoods);
                                }
                            }
                        }
                    }
                },
                new DialogHelper.SaleCallback() {
                    // Adds the entered number: an existing row gets its count plus the number, and
                    // a new entry gets localGoods' count plus the number. A typed price goes only
                    // to the chosen entry.
                    @Override
                    public void onSure(String number, String give, String discount, Batch batch, int position) {
                        int index = defaultIndex;
                        Goods good = goodsData.get(position);

                        if (!TextUtils.isEmpty(give) && give.charAt(give.length() - 1) != '.' && give.charAt(0) != '.') {
                            double d = Double.parseDouble(give);
                            good.setPrice(d);
                        }

                        good.setBatch_no(batch.getBatch_no());
                        good.setProductDate(batch.getProductDate());
                        good.setExpireDate(batch.getExpirDate());

                        localGoods.setBatch_no(batch.getBatch_no());
                        localGoods.setProductDate(batch.getProductDate());
                        localGoods.setExpireDate(batch.getExpirDate());

                        good.setOptime(DateUtils.currentDateTime());
                        localGoods.setOptime(DateUtils.currentDateTime());

                        if (!TextUtils.isEmpty(number)) {
                            if (number.charAt(number.length() - 1) != '.' && number.charAt(0) != '.') {
                                double d = Double.parseDouble(number);

                                if (!GoodsDialogUtil.buildGoodsKey(localGoods).equals(GoodsDialogUtil.buildGoodsKey(good))) {
                                    selectedGoods.remove(localGoods);
                                    goodsKeys.remove(GoodsDialogUtil.buildGoodsKey(localGoods));
                                }

                                if (goodsKeys.contains(GoodsDialogUtil.buildGoodsKey(good))) {
                                    index = goodsKeys.indexOf(GoodsDialogUtil.buildGoodsKey(good));
                                    // The row at index gets its own count plus the entered number.
                                    Goods oldGoods = selectedGoods.get(index);
                                    oldGoods.setCount(NumberUtils.add(d, oldGoods.getCount()));
                                    selectedGoods.remove(index);
                                    selectedGoods.add(index, oldGoods);
                                } else {
                                    goodsKeys.add(GoodsDialogUtil.buildGoodsKey(good));
                                    good.setCount(NumberUtils.add(d, localGoods.getCount()));
                                    selectedGoods.add(good);
                                }
                                goodsAdapter.notifyDataSetChanged();
                                goodsListView.setSelection(index);
                                if (showRemain) {
                                    updateSummaryByPermission(totalKind, totalPrice, totalQty, selectedGoods);
                                } else {
                                    updateSummary(totalKind, totalPrice, totalQty, selectedGoods);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Finds the latest swap price for one customer, item and unit (or "*") on a new thread and
     * passes it to callback. With useNewTable off it reads the local LatestPrice table and never
     * uses connection. With it on, it queries v_ZJJ_latest_price over connection.
     */
    public static void fetchLatestPrice(final Connection connection
            , final String supcust_no
            , final Goods goods
            , final boolean useNewTable
            , final int workType
            , final LatestPriceCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String type;
                // Work types 1, 2 and 10 look up type "S"; every other work type looks up "C".
                if (workType == 1 || workType == 2 || workType == 10) {
                    type = "S";
                } else {
                    type = "C";
                }

                if (!useNewTable) {
                    DaoSession daoSession = BaseApplication.getInstance().getDaoSession();
                    LatestPriceDao latestPriceDao = daoSession.getLatestPriceDao();

                    List<LatestPrice> latestPrices = latestPriceDao.queryBuilder().where(
                            LatestPriceDao.Properties.Supcust_no.eq(supcust_no),
                            LatestPriceDao.Properties.Item_id.eq(goods.getItem_id()),
                            LatestPriceDao.Properties.Type.eq(type),
                            LatestPriceDao.Properties.Unit.in(goods.getUnit(), "*")
                    ).list();

                    // The first local row wins; with no row the callback gets an empty string.
                    String latestPrice = "";
                    if (latestPrices.size() > 0) {
                        latestPrice = latestPrices.get(0).getSwap_price();
                    }

                    callback.onPriceLoaded(latestPrice, goods);
                } else {
                    String sql = "select * from v_ZJJ_latest_price where supcust_no=?"
                            + " and item_id=?"
                            + " and type = ?"
                            + " and (unit=? or unit='*')";

                    PreparedStatement statement = null;
                    ResultSet rs = null;
                    try {
                        String latestPrice = "";
                        statement = connection.prepareStatement(sql);
                        statement.setString(1, supcust_no);
                        statement.setString(2, goods.getItem_id());
                        statement.setString(3, type);
                        statement.setString(4, goods.getUnit());
                        rs = statement.executeQuery();

                        // With several rows, the last one read wins. The value is parsed and
                        // printed back as a double, so "12.50" comes out as "12.5".
                        while (rs.next()) {
                            latestPrice = String.valueOf(Double.parseDouble(rs.getString("Swap_Price")));
                        }

                        // On an SQLException the callback is never called, so a caller waiting for
                        // a price gets nothing.
                        callback.onPriceLoaded(latestPrice, goods);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        closeQuietly(rs, statement);
                    }
                }
            }
        }).start();
    }

    /**
     * Closes the result set before its statement. Each close has its own try, so a failure on the
     * first still lets the second run.
     */
    private static void closeQuietly(ResultSet rs, PreparedStatement statement) {
        try {
            if (rs != null) rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (statement != null) statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the price as text with the goods it was looked up for. It is invoked on the worker
     * thread started by fetchLatestPrice, not on the UI thread, so view updates must be posted
     * back.
     */
    public interface LatestPriceCallback {
        void onPriceLoaded(String price, Goods goods);
    }
}
