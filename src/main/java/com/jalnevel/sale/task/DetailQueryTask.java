/*
 * Loads the detail lines of one bill from the v_ZJJ_Bills_detail view on a background thread.
 * queryDetails matches rows on the master's sheet number and type and hands them, with flag, to
 * RecordMapper.readGoodsForBill, which fills goodsList and idList. On success onPostExecute posts
 * a SQL_DETAIL Result carrying the caller's type and both lists; on failure it posts only the
 * error message string.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DetailQueryTask extends AsyncTask<Void, Integer, Boolean> {

    private String errorMessage = "数据获取失败";
    private Connection connection;
    private Master master;
    /**
     * Passed unchanged to readGoodsForBill.
     */
    private boolean flag;
    List<Goods> goodsList=new ArrayList<>();
    /**
     * Only copied into the posted Result; the query filters on the master's own type instead.
     */
    private int type;
    /**
     * Filled by readGoodsForBill together with goodsList and posted beside it.
     */
    private List<String> idList=new ArrayList<>();

    public DetailQueryTask(Connection connection, boolean flag, Master master, int type) {
        this.connection = connection;
        this.flag = flag;
        this.master = master;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return queryDetails(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        postResult(aBoolean);
    }

    protected Boolean queryDetails(Void... paras) {

        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {

            // A missing or closed connection posts a failed Result here, and onPostExecute then
            // posts the error string as well.
            if (connection == null || connection.isClosed()) {
                Result resultModel = new Result();
                resultModel.setCode("SQL_SUCCESS");
                resultModel.setSuccess(false);
                EventBusHelper.getInstance().post(resultModel);
                return false;
            }

            // Both parameters are bound as strings through String.valueOf, so numeric sheet
            // numbers or types are compared in text form; rows come back ordered by sheet_no, then
            // Memo.
            String str = "SELECT * FROM v_ZJJ_Bills_detail where sheet_no=?" +
                    " and type=?" +
                    " order by sheet_no,Memo"; // 查询语句
            statement = connection.prepareStatement(str);
            // Fetch size is a hint to the driver, not a row limit; every matching line is read.
            statement.setFetchSize(200);
            statement.setString(1, String.valueOf(master.getSheet_no()));
            statement.setString(2, String.valueOf(master.getType()));
            resultSet = statement.executeQuery();
            RecordMapper.readGoodsForBill(flag,resultSet,goodsList,idList);


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "数据获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e,"detailtasklog.txt");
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
     * Success and failure post different types, a Result or a String, which is how subscribers
     * tell them apart.
     */
    protected void postResult(Boolean aBoolean) {
        if (aBoolean) {
            com.jalnevel.sale.bean.Result result = new com.jalnevel.sale.bean.Result();
            result.setCode("SQL_DETAIL");
            result.setType(type);
            result.setIdList(idList);
            result.setSuccess(aBoolean);
            result.setGoodses(goodsList);
            EventBusHelper.getInstance().post(result);
        } else {
            EventBusHelper.getInstance().post(errorMessage);
        }

    }

}
