/*
 * Finds goods by a scanned barcode or goods ID and publishes the matches as a GET_GOOD_ID Result
 * event. doInBackground picks a query by queryType, runs it on the caller's JDBC connection and
 * fills goodsList. onPostExecute then passes the outcome to deliverResult on the UI thread, which
 * posts the list, or null when nothing matched.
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
 * 根据条码、商品码获取商品信息
 */
public class GetGoodsIdByBarcodeTask extends AsyncTask<Void, Integer, Boolean> {
    private Connection connection;
    private CheckGoods checkGoods;
    private Handler handler;

    private String errorMessage = "数据获取失败";

    List<CheckGoods> goodsList = new ArrayList<>();
    private String storeId = "";
    private String barcode = "";
    private String pending = "";
    private String spare = "";
    private int queryType = 5;
    private String sheetId = "";

    /**
     * Type 5 ignores sheetId, and every type filters on barcode.
     */
    public GetGoodsIdByBarcodeTask(Connection connection, String storeId, String sheetId, String spare, String barcode, Handler handler, int queryType) {
        this.connection = connection;
        this.storeId = storeId;
        this.sheetId = sheetId;
        this.barcode = barcode;
        this.spare = spare;
        this.handler = handler;
        this.queryType = queryType;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ResultSet resultSet = null;
        String sql = "";
        if (queryType == 5) {
            // Type 5 searches the goods present in MachineCheckStock for the store, with no sheet
            // or row limit. Codes over 8 characters must equal the barcode, while shorter ones may
            // also match the goods ID, so 10023 can find goods ID 10023.
            sql = "       select g.Name,g.Barcode,g.GoodsID,'' ValidDate from goods g,MachineCheckStock m\n" +
                    "       where  m.StoreID=" + quote(storeId) + " and g.Goodsid=m.Goodsid\n" +
                    "       and 1=(case when len(" + quote(barcode) + ")>8 and g.barcode=" + quote(barcode) + " then 1 \n" +
                    "            when len(" + quote(barcode) + ")<=8 and (g.barcode=" + quote(barcode) + " or g.GoodsID=" + quote(barcode) + ") then 1 \n" +
                    "            else 0\n" +
                    "       end)\n";
        } else {
            // Any other type searches the sheet's goods. The left join to CheckStockCounter can
            // repeat a product once per counter row, and distinct collapses these repeats because
            // only goods columns are selected.
            sql = "       select distinct g.Name,g.Barcode,g.GoodsID,'' ValidDate" +
                    "   from CheckGoods " +
                    " s left join CheckStockCounter c on  s.StoreID=c.StoreID and s.SheetID=c.sheetID and s.GoodsiD=c.GoodsID " +
                    ",Goods g  \n" +
                    "       where  s.GoodsID=g.GoodsID and  s.StoreID=" + quote(storeId) + "and  s.sheetID=" + quote(sheetId) + " \n";
            // This uses the same length rule as type 5, so a 13-digit code matches barcodes only.
            sql += "       and 1=(case when len(" + quote(barcode) + ")>8 and g.barcode=" + quote(barcode) + " then 1 \n" +
                    "            when len(" + quote(barcode) + ")<=8 and (g.barcode=" + quote(barcode) + " or g.GoodsID=" + quote(barcode) + ") then 1 \n" +
                    "            else 0\n" +
                    "       end)\n";

        }

        Log.e("GetGoodsIdByBarcodeTask",sql);

        Statement statement = null;
        try {
            // A missing or closed connection posts a failed SQL_SUCCESS result and returns false,
            // after which onPostExecute also posts a failed GET_GOOD_ID result.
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
            RecordMapper.readCheckGoodsBasic(resultSet, goodsList);

            // No match still returns true: the handler gets message 40 with the not-on-sheet text,
            // and the posted result carries a null list.
            if (goodsList == null || goodsList.size() <= 0) {
                checkGoods = null;
                goodsList = null;
                handler.sendMessage(this.buildMessage("盘点单无此商品", 40));
            }
        }
        catch (Exception e) {
            // Errors are written to GetGoodsTask.txt, the same log file the sheet goods task uses,
            // and end in a false result.
            e.printStackTrace();
            errorMessage = "商品信息获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "GetGoodsTask.txt");
            return false;
        }
        finally {
            // The result set and the statement close in separate try blocks; the connection stays
            // open for the caller.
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

    protected void deliverResult(Boolean isSuccess) {
        Result result = new Result();
        result.setSuccess(isSuccess);
        // The code is the same for every query type and for both success and failure.
        result.setCode("GET_GOOD_ID");
        result.setCheckGoodsList(goodsList);

        EventBusHelper.getInstance().post(result);
    }

    // doubles single quotes so the value cannot leave the SQL string literal
    private String quote(String str) {
        // Wrapping in quotes here means callers pass raw text; a null value becomes 'null'.
        return "'" + String.valueOf(str).replace("'", "''") + "'";
    }

    private Message buildMessage(Object obj, int what) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;

        return msg;
    }
}
