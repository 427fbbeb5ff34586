/*
 * Loads the goods of one stock-count sheet, counter and store, optionally narrowed to one barcode
 * or goods ID, and publishes them as a Result event. doInBackground builds SQL by queryType, runs
 * it on the caller's JDBC connection and fills goodsList. onPostExecute then passes the outcome to
 * deliverResult on the UI thread, which posts the list, or null when no rows matched.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据盘点单号，货架号，条码、商品码获取商品信息
 */
public class GetCheckGoodsTask extends AsyncTask<Void, Integer, Boolean> {
    private Connection connection;
    private CheckGoods checkGoods;
    private Handler handler;

    private String errorMessage = "数据获取失败";

    List<CheckGoods> goodsList = new ArrayList<>();
    private String storeId = "";
    private String sheetId = "";
    private String counterNo = "";
    private int queryType = 5;
    private String barcode = "";

    private boolean enabled;
    /**
     * barcode must not be null, because its length is read; an empty one skips the barcode filter.
     */
    public GetCheckGoodsTask(Connection connection, String storeId, String SheetId, String counterNo, String barcode, Handler handler, int queryType, boolean enabled) {
        this.connection = connection;
        this.storeId = storeId;
        this.barcode = barcode;
        this.sheetId = SheetId;
        this.counterNo = counterNo;
        this.handler = handler;
        this.queryType = queryType;
        this.enabled = enabled;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ResultSet resultSet = null;
        String sql = "";
        switch (queryType) {
            case 5:
                // Type 5: both RealQty and AlreadyQty take RealQty when the sheet status is 1 and
                // RealQty2 otherwise, and status 4 rows are kept only when RealQty2 is filled.
                // Propertyflag is 0 when Property has the 131072 bit set, so 131073 gives 0, and 1
                // otherwise.
                sql = "select top 200  isnull(g.Barcode,'') Barcode,c.GoodsID,g.Name,g.Specification,g.Price,case when c2.Status=1 then  RealQty else RealQty2 end RealQty\n" +
                        ",c2.sheetID,c.CounterNO,c.StoreID,c2.Status,case when c2.Status=1 then  RealQty else RealQty2 end  AlreadyQty,'' ValidDate,'' Memo \n "+
                        ",case when g.Property & 131072=131072 then 0 else 1 end Propertyflag  from Checkinput c,goods g,checkstock c2\n" +
                        "where c.GoodsID=g.GoodsID and c.StoreID=c2.StoreID\n" +
                        "and  c2.sheetID=" + quote(sheetId) + " and c.CounterNO=" + quote(counterNo) + " and c.StoreID=" + quote(storeId) +
                        " and  (c2.Status=1 or   c2.Status=4 and c.RealQty2 is not null)";
                break;
            case 6:

                // Type 6: the planned Quantity becomes RealQty and the counted RealQty (default 0)
                // becomes AlreadyQty. Status is fixed at 0, and ValidDate becomes year-month-day
                // text through style 120.
                sql = "select top 200  isnull(g.Barcode,'')  Barcode,c.GoodsID,g.Name,g.Specification,g.Price,c.Quantity RealQty\n" +
                        ",c.sheetID,c.CounterNO,c.StoreID,0 Status,isnull(c.RealQty,0)  AlreadyQty,convert(varchar(10),c.ValidDate,120) ValidDate,c.Memo \n "+
                        ",case when g.Property & 131072=131072 then 0 else 1 end Propertyflag  from CheckStockCounter c,goods g \n" +
                        "where c.GoodsID=g.GoodsID   and c.StoreID=" + quote(storeId) +"and  c.sheetID=" + quote(sheetId) + " and c.CounterNO=" + quote(counterNo);
                break;
            default:
                break;

        }


        // Codes over 8 characters must equal the barcode, while shorter ones may match the barcode
        // or the goods ID. So a 13-digit scan finds barcodes only, while 10023 also finds goods ID
        // 10023.
        if (( queryType == 5 || queryType == 6) && barcode.length() > 0) {//条码筛选
            sql += "       and 1=(case when len(" + quote(barcode) + ")>8 and g.barcode=" + quote(barcode) + " then 1 \n" +
                    "            when len(" + quote(barcode) + ")<=8 and (g.barcode=" + quote(barcode) + " or g.GoodsID=" + quote(barcode) + ") then 1 \n" +
                    "            else 0\n" +
                    "       end)\n";
        }
        // The inner query is closed here so the barcode filter stays inside it; the outer select
        // sorts the capped rows by GoodsID, then ValidDate.
        sql += ") aa  order by aa.GoodsID,aa.ValidDate ";
        sql = " select * from (" + sql;

        Log.e("GetCheckGoodsTask",sql);

        Statement statement = null;
        try {
            // A missing or closed connection posts a failed SQL_SUCCESS result and returns false,
            // so onPostExecute posts a second failed result.
            if (connection == null || connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);

                return false;
            }

            statement = connection.createStatement();
            statement.setFetchSize(200);

            resultSet = statement.executeQuery(sql);
            RecordMapper.readCheckGoodsForSheet(resultSet, counterNo, goodsList);

            // No rows still returns true: the handler gets message 40, and deliverResult posts a
            // successful result with a null list.
            if (goodsList == null || goodsList.size() <= 0) {
                checkGoods = null;
                goodsList = null;
                handler.sendMessage(this.buildMessage("盘点单无相应商品", 40));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            errorMessage = "商品信息获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "GetGoodsTask.txt");
            return false;
        }
        finally {
            // Separate try blocks mean a failure closing the result set still lets the statement
            // close; the connection stays open for the caller.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                if (statement != null) {
                    statement.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.deliverResult(result);
    }

    /**
     * The code is GET_CHECKGOODID when a barcode was given and GET_CHECKGOOD otherwise.
     */
    protected void deliverResult(Boolean isSuccess) {
        Result result = new Result();
        result.setSuccess(isSuccess);
        if (barcode.length() > 0) {
            result.setCode("GET_CHECKGOODID");
        } else {
            result.setCode("GET_CHECKGOOD");
        }
        result.setCheckGoodsList(goodsList);

        EventBusHelper.getInstance().post(result);
    }

    // doubles single quotes so the value cannot leave the SQL string literal
    private String quote(String str) {
        // A null value becomes 'null', and it's becomes 'it''s'.
        return "'" + String.valueOf(str).replace("'", "''") + "'";
    }

    private Message buildMessage(Object obj, int what) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;

        return msg;
    }
}
