/*
 * Loads at most 200 size records from the server on a background thread and publishes them on the
 * event bus. The query text is chosen by database type before any connection check. doInBackground
 * fills the sizes list through RecordMapper, and onPostExecute posts either that list or the
 * failure message string.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Size;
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

public class LoadSizesTask extends

        AsyncTask<Void, Void, Boolean> {
    /**
     * Filled in doInBackground and read in onPostExecute after it returns; on success, subscribers
     * receive this list object itself.
     */
    List<Size> sizes = new ArrayList<Size>();
    private Connection connection;

    private String message = "数据获取失败";

    public LoadSizesTask(Connection connection) {
        this.connection = connection;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ResultSet resultSet = null;
        String sql = "SELECT TOP 200 * FROM v_ZJJ_size";
        // Oracle limits rows with ROWNUM and MySQL with limit 0, 200; any other type keeps the TOP
        // 200 form.
        if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
            sql = "SELECT  * FROM v_ZJJ_size WHERE ROWNUM<= 200";
        } else if (BaseApplication.getInstance().getSqlType().equals("MySQL")) {
            sql = "SELECT  * FROM v_ZJJ_size limit 0, 200";
        }
        Statement statement = null;
        try {
            // A failed Result coded SQL_SUCCESS goes out here, and onPostExecute then also posts
            // the default message string.
            if (connection == null || connection.isClosed()) {
                Result r = new Result();
                r.setCode("SQL_SUCCESS");
                r.setSuccess(false);
                EventBusHelper.getInstance().post(r);
                return false;
            }
            statement = connection.createStatement();
            // The fetch size matches the 200-row cap, so the rows can arrive in one batch.
            statement.setFetchSize(200);
            resultSet = statement.executeQuery(sql);
            RecordMapper.readSizes(resultSet, sizes);
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            message = "数据获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "sizetasklog.txt");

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
        return false;

    }


    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {
            EventBusHelper.getInstance().post(sizes);

        } else {
            EventBusHelper.getInstance().post(message);

        }

    }

}
