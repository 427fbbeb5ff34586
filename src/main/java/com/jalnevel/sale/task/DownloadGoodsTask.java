/*
 * Finds an open stock check (a CheckStock row with Status 1) for one store and downloads the goods
 * listed in it. The first query collects the store's open sheet IDs; when there is at least one,
 * the first becomes sheetId and a join of Goods and CheckGoods fills checkGoods through
 * RecordMapper.readAndReplaceCheckGoods. When there is none, the handler gets a message with what
 * 40 and the task still counts as successful. onPostExecute posts a CHECK_GOODS Result whose
 * message is the chosen sheet ID.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadGoodsTask extends AsyncTask<Void, Integer, Boolean> {

    private String errorMessage = "数据获取失败";
    private Connection connection;
    private Handler handler;

    private String storeId="";
    /**
     * Stays empty when no open check is found, so the posted Result then has an empty message.
     */
    private String sheetId="";
    List<UserInfo> users=new ArrayList<>();
    List<String> sheetIds=new ArrayList<String>();
    List<CheckGoods> checkGoods=new ArrayList<CheckGoods>();

    public DownloadGoodsTask(Connection connection, String storeId, Handler handler) {
        this.connection = connection;
        this.storeId=storeId;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return downloadGoods(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        postResult(aBoolean);

    }

    protected Boolean downloadGoods(Void... paras) {

        ResultSet resultSet = null;
        String str = "select SheetID from CheckStock  where StoreID=?  and Status=1"; // 查询语句
        PreparedStatement statement = null;
        try {

            if (connection == null || connection.isClosed()) {
                Result resultModel = new Result();
                resultModel.setCode("SQL_SUCCESS");
                resultModel.setSuccess(false);
                EventBusHelper.getInstance().post(resultModel);
                return false;
            }

            statement = connection.prepareStatement(str);
            statement.setFetchSize(200);
            statement.setString(1, this.storeId);
            resultSet = statement.executeQuery();
            RecordMapper.readSheetIds(resultSet,sheetIds);

            // With several open checks only the first ID is used; the query has no ORDER BY, so
            // which one comes first is up to the database.
            if(sheetIds!=null&&sheetIds.size()>0)
            {
                sheetId=sheetIds.get(0);
                // The first result set and statement are closed here because both variables are
                // reassigned; the finally block only closes whichever objects they point to last.
                resultSet.close();
                statement.close();
                statement = connection.prepareStatement("select g.GoodsID ,g.Name,g.BarCode,g.Price," +
                        "g.Specification FROM Goods g, CheckGoods cg WHERE g.GoodsID=cg" +
                        ".GoodsID AND " +
                        "cg.StoreID=? and cg.SheetID=?");
                // Rows are taken from CheckGoods for this store and sheet and joined to Goods on
                // GoodsID for name, barcode, price and specification.
                statement.setFetchSize(200);
                statement.setString(1, this.storeId);
                statement.setString(2, this.sheetId);
                resultSet = statement.executeQuery();
                RecordMapper.readAndReplaceCheckGoods(resultSet,checkGoods);
            }else
            {
                // Sent from the background thread; the Handler delivers it on its own looper's
                // thread. obj is null.
                handler.sendMessage(createMessage(null,40));
            }


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "数据获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e,"DownLoadGoodsTask.txt");
            return false;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();	 // 关闭记录集
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (statement != null) {
                try {
                    statement.close();		 // 关闭会话
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posted for both outcomes; success is false only when the connection was missing or a query
     * threw.
     */
    protected void postResult(Boolean aBoolean) {
        Result result=new Result();
        result.setSuccess(aBoolean);
        result.setCode("CHECK_GOODS");
        result.setMsg(sheetId);
        EventBusHelper.getInstance().post(result);

    }

    /**
     * Builds a fresh Message with the given what code and payload.
     */
    private Message createMessage(Object o,int what)
    {
        Message message=new Message();
        message.what=what;
        message.obj=o;
        return message;
    }

}
