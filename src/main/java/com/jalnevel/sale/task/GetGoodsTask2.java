/*
 * Runs one of five goods lookups against a JDBC connection on a background thread and posts the
 * outcome over the event bus. doInBackground picks the query from queryType and wraps every item
 * row in a per-branch stock subquery joined by item, colour and size. It fills goodsList, and
 * usually idList, either through RecordMapper or by hand. onPostExecute then posts a Result
 * carrying those lists, the query's code and the caller's type value, or posts the bare error
 * string when the background step returned false. Settings flags and the configured SQL dialect
 * decide the exact query text.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Inputs are fixed at construction, and an AsyncTask runs only once, so the lists and resultCode
 * written in the background are what onPostExecute posts.
 */
public class GetGoodsTask2 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Stays null if queryType is not 1 to 5; the task then still succeeds and posts a Result with
     * a null code and empty lists.
     */
    private String resultCode;
    List<Goods> goodsList = new ArrayList<>();
    /**
     * Filled only by RecordMapper.readGoodsWithCodes, so the barcode lookup outside syncing and
     * the type 5 lookup leave it empty.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * Replaced by the same text with the exception message appended when a query throws, and
     * posted as a plain String rather than a Result.
     */
    private String errorMsg = "数据获取失败";
    private Connection connection;
    private String keyword;
    private String barcode;
    private String itemId;
    private String categoryNo;
    private String branchNo;
    /**
     * Selects the query: 1 item id, 2 barcode or sub id, 3 category, 4 keyword search, 5 type 99
     * barcode; any other value runs no query.
     */
    private int queryType;
    /**
     * Used in no query; it is only echoed back in the Result.
     */
    private int type;

    public GetGoodsTask2(Connection connection, String keyword, String barcode, String itemId, String categoryNo, String branchNo, int queryType, int type) {
        this.connection = connection;
        this.keyword = keyword;
        this.barcode = barcode;
        this.itemId = itemId;
        this.categoryNo = categoryNo;
        this.branchNo = branchNo;
        this.queryType = queryType;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            // A missing or closed connection posts a failed Result with code SQL_SUCCESS here, and
            // because false is returned, onPostExecute also posts errorMsg, so subscribers receive
            // two events.
            if (this.connection == null || this.connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }
            // Stock subquery and its join condition, optionally split by unit
            String stockSql;
            String joinSql;
            // With units, stock is also summed per unit, and a stock row whose unit is '*' matches
            // every unit of the item.
            if (BaseApplication.getInstance().getSettings().getBoolean("SP_STOCK_HAS_UNIT", (Boolean) false)) {
                stockSql = " select sum(stock_qty)as stock_qty,branch_no,item_id,color_no,size_no,unit from v_ZJJ_goods_stock_qty where branch_no =" + quote(this.branchNo) + " group by item_id,branch_no,color_no,size_no,unit";
                joinSql = " on a.item_id = b.item_id and a.color_no = b.color_no and a.size_no = b.size_no and (a.unit = b.unit or b.unit = '*')";
            } else {
                stockSql = " select sum(stock_qty)as stock_qty,branch_no,item_id,color_no,size_no from v_ZJJ_goods_stock_qty where branch_no =" + quote(this.branchNo) + " group by item_id,branch_no,color_no,size_no";
                joinSql = " on a.item_id = b.item_id and a.color_no = b.color_no and a.size_no = b.size_no";
            }
            // When scanUnit is off, the keyword passed in is used as the unit code for the item id
            // lookup.
            boolean scanUnit = BaseApplication.getInstance().getSettings().getBoolean("SP_SCAN_UNIT", (Boolean) false);
            if (this.queryType == 1) {
                this.resultCode = "SQL_GOODS_ID";
                // The branch flag limits rows to this branch or to shared '*' rows, and scanUnit
                // off adds a.unit equal to keyword. Every variant keeps type below 10, so the type
                // 99 rows read by query 5 never appear here.
                String sql = BaseApplication.getInstance().getSettings().getBoolean("SP_GOODS_HAS_BRANCH_NO", (Boolean) false) ? scanUnit ? "select b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where a.item_id=" + quote(this.itemId) + " and ( a.branch_no=" + quote(this.branchNo) + " or a.branch_no='*') and a.type<10 order by a.item_id" : "select b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where a.item_id=" + quote(this.itemId) + " and a.unit=" + quote(this.keyword) + " and ( a.branch_no=" + quote(this.branchNo) + " or a.branch_no='*') and a.type<10 order by a.item_id" : scanUnit ? "select b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where a.item_id=" + quote(this.itemId) + " and a.type<10 order by a.item_id" : "select b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where a.item_id=" + quote(this.itemId) + " and a.unit=" + quote(this.keyword) + " and a.type<10 order by a.item_id";
                statement = this.connection.createStatement();
                resultSet = statement.executeQuery(sql);
                RecordMapper.readGoodsWithCodes(resultSet, this.goodsList, this.idList);
            }
            if (this.queryType == 2) {
                this.resultCode = "SQL_GOODS_CODE";
                // Outside syncing, only five columns are fetched and mapped by hand below; during
                // syncing the full row goes through RecordMapper.
                String sql = !AppConfig.syncing ? "select b.stock_qty,a.item_id, a.goodsname,a.unit,a.barcode from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where (barcode=" + quote(this.barcode) + " or item_subid=" + quote(this.barcode) + ") and a.type<10 order by a.item_id" : "select b.stock_qty,a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where (barcode=" + quote(this.barcode) + " or item_subid=" + quote(this.barcode) + ") and a.type<10 order by a.item_id";
                statement = this.connection.createStatement();
                statement.setFetchSize(200);
                resultSet = statement.executeQuery(sql);
                if (!AppConfig.syncing) {
                    while (resultSet.next()) {
                        Goods goods = new Goods();
                        goods.setItem_id(resultSet.getString("item_id"));
                        goods.setBarcode(resultSet.getString("barcode"));
                        goods.setGoodsname(resultSet.getString("Goodsname"));
                        goods.setUnit(resultSet.getString("unit"));
                        // stock_qty is null when the left join finds no stock row; checking it
                        // through getString leaves qty unset instead of writing the 0 that
                        // getDouble returns for SQL NULL.
                        if (!TextUtils.isEmpty(resultSet.getString("stock_qty"))) {
                            goods.setQty(resultSet.getDouble("stock_qty"));
                        }
                        this.goodsList.add(goods);
                    }
                } else {
                    RecordMapper.readGoodsWithCodes(resultSet, this.goodsList, this.idList);
                }
            }
            if (this.queryType == 3) {
                this.resultCode = "SQL_GOODS_CATEGORY";
                // Each dialect caps the result at 200 rows its own way: ROWNUM for Oracle, limit
                // 0, 200 for MySQL, and top 200 for any other SQL type. quote adds no wildcards,
                // so any % pattern must already be in categoryNo.
                String sql = BaseApplication.getInstance().getSqlType().equals("Oracle") ? "select  b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + "  WHERE ROWNUM<= 200 and item_clsno like " + quote(this.categoryNo) + " and a.type<10 order by a.item_id" : BaseApplication.getInstance().getSqlType().equals("MySQL") ? "select  b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where item_clsno like " + quote(this.categoryNo) + " and a.type<10 order by a.item_id limit 0, 200" : "select top 200 b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where item_clsno like " + quote(this.categoryNo) + " and a.type<10 order by a.item_id";
                statement = this.connection.createStatement();
                statement.setFetchSize(200);
                resultSet = statement.executeQuery(sql);
                RecordMapper.readGoodsWithCodes(resultSet, this.goodsList, this.idList);
            }
            if (this.queryType == 4) {
                this.resultCode = "SQL_GOODS";
                String sql;
                if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
                    // An empty or null keyword drops the text filter and returns up to 200 items
                    // of type below 10.
                    if (TextUtils.isEmpty(this.keyword)) {
                        sql = "select  b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " WHERE ROWNUM<= 200 and a.type<10 order by a.item_id";
                    } else {
                        // The field is overwritten with its quoted form so one literal serves all
                        // five like clauses; for example %tea% becomes '%tea%'.
                        this.keyword = quote(this.keyword);
                        sql = "select  b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where (goodsname like " + this.keyword + " or barcode like " + this.keyword + " or item_subid like " + this.keyword + " or goodsPY like " + this.keyword + " or spec like " + this.keyword + ") and ROWNUM<= 200 and a.type<10 order by a.item_id";
                    }
                } else if (BaseApplication.getInstance().getSqlType().equals("MySQL")) {
                    if (TextUtils.isEmpty(this.keyword)) {
                        sql = "select  b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where a.type<10 order by a.item_id limit 0, 200";
                    } else {
                        this.keyword = quote(this.keyword);
                        sql = "select  b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where (goodsname like " + this.keyword + " or barcode like " + this.keyword + " or item_subid like " + this.keyword + " or goodsPY like " + this.keyword + " or spec like " + this.keyword + ") and a.type<10 order by a.item_id limit 0, 200";
                    }
                } else if (TextUtils.isEmpty(this.keyword)) {
                    sql = "select top 200 b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where a.type<10 order by a.item_id";
                } else {
                    this.keyword = quote(this.keyword);
                    sql = "select top 200 b.stock_qty, a.* from v_ZJJ_item a left JOIN (" + stockSql + ")b" + joinSql + " where (goodsname like " + this.keyword + " or barcode like " + this.keyword + " or item_subid like " + this.keyword + " or goodsPY like " + this.keyword + " or spec like " + this.keyword + ") and a.type<10 order by a.item_id";
                }
                statement = this.connection.createStatement();
                statement.setFetchSize(200);
                resultSet = statement.executeQuery(sql);
                RecordMapper.readGoodsWithCodes(resultSet, this.goodsList, this.idList);
            }
            if (this.queryType == 5) {
                this.resultCode = "SQL_GOODS_ADD_GOODS";
                // Matches only type 99 rows and skips the stock join, so no stock quantity is
                // read; readGoodsSimple fills goodsList alone.
                String sql = "select * from v_ZJJ_item where Barcode = " + quote(this.barcode) + " and type=99";
                statement = this.connection.createStatement();
                resultSet = statement.executeQuery(sql);
                RecordMapper.readGoodsSimple(resultSet, this.goodsList);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // This text reaches subscribers through onPostExecute, while ErrorLogger writes the
            // exception to goodtasklog.txt.
            this.errorMsg = "数据获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "goodtasklog.txt");
            return false;
        } finally {
            // The result set closes before its statement, and each close failure is only printed,
            // so one failure cannot stop the other close.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // Success posts a Result and failure posts errorMsg alone, so subscribers must handle both
        // a Result and a String.
        if (bool.booleanValue()) {
            Result result = new Result();
            result.setCode(this.resultCode);
            result.setSuccess(bool);
            result.setGoodses(this.goodsList);
            result.setIdList(this.idList);
            result.setType(this.type);
            EventBusHelper.getInstance().post(result);
            return;
        }
        EventBusHelper.getInstance().post(this.errorMsg);
    }

    // Wraps a value as an SQL string literal, doubling embedded quotes
    private String quote(String value) {
        // A null value becomes the literal 'null' through String.valueOf, and a value such as it's
        // becomes 'it''s'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
