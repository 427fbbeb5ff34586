/*
 * Looks up stores whose Flag is not 2, either all of them or those whose id or name exactly equals
 * a keyword, and posts the list over the event bus as a GET_STORE_NO Result. doInBackground builds
 * and runs the query and lets RecordMapper.readStores fill userInfos. onPostExecute always posts,
 * carrying the success flag and any error message.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GetStoreNoTask extends AsyncTask<Void, Void, Boolean> {
    private String errorMsg = "数据获取失败";
    List<UserInfo> userInfos = new ArrayList<>();
    private String keyword = "";
    private String message = "";
    private int mode = 5;
    private Connection connection;
    private Handler handler;

    public GetStoreNoTask(Connection connection, String keyword, Handler handler, int mode) {
        this.connection = connection;
        this.keyword = keyword;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ResultSet resultSet = null;
        String sql = " select storeid,storename  from stores where Flag<>2 ";
        // A null or empty keyword keeps the unfiltered query. Otherwise the keyword is compared
        // for equality, not with like, against both storeid and storename.
        if (!TextUtils.isEmpty(this.keyword)) {
            sql = " select storeid,storename  from stores where Flag<>2   and (storeid=" + quote(this.keyword)
                    + " or storename =" + quote(this.keyword) + " )";
        }
        Statement statement = null;
        try {
            // With no usable connection, an SQL_SUCCESS failure Result goes out here, and
            // onPostExecute then posts a second, failed GET_STORE_NO Result with an empty message.
            if (this.connection == null || this.connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }
            statement = this.connection.createStatement();
            statement.setFetchSize(200);
            resultSet = statement.executeQuery(sql);
            RecordMapper.readStores(resultSet, this.userInfos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMsg = "单号获取失败," + e.getMessage();
            // message is the text onPostExecute sends; this task never posts errorMsg itself.
            this.message = this.errorMsg;
            ErrorLogger.writeErrorLog(e, "GetSheetNoTask.txt");
            return false;
        } finally {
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
        Result result = new Result();
        result.setSuccess(bool);
        result.setCode("GET_STORE_NO");
        // Empty on success and in the closed-connection case; it holds the exception text only
        // after a query failure.
        result.setMsg(this.message);
        result.setUserInfoList(this.userInfos);
        EventBusHelper.getInstance().post(result);
    }

    // Wraps a value as an SQL string literal, doubling embedded quotes
    private String quote(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
