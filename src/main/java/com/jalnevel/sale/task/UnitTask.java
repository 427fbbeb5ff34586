/*
 * Reads at most 200 unit rows from the v_ZJJ_item_units view on a background thread and posts them
 * through EventBusHelper. The row-limit syntax depends on the database type reported by
 * BaseApplication. On success the UI thread posts the units list itself. On any failure it posts
 * the errorMessage string instead, so subscribers tell the outcomes apart by the posted object's
 * type.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Unit;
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

public class UnitTask extends  AsyncTask<Void, Void, Boolean> {
    private String errorMessage="数据获取失败";
    private Connection connection;
    List<Unit> units=new ArrayList<Unit>();

    @Override
    protected void onPostExecute(Boolean result) {
        postResult(result);
    }

    public UnitTask(Connection con) {
        this.connection = con;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ResultSet resultSet = null;
        // Defaults to TOP for SQL Server-style databases. Oracle uses ROWNUM and MySQL uses "limit
        // 0, 200", meaning offset 0 and count 200. getSqlType() must not return null.
        String sql="SELECT TOP 200 * FROM v_ZJJ_item_units";
        if(BaseApplication.getInstance().getSqlType().equals("Oracle")){
            sql="SELECT  * FROM v_ZJJ_item_units WHERE ROWNUM<= 200";
        }else if(BaseApplication.getInstance().getSqlType().equals("MySQL")){
            sql="SELECT * FROM v_ZJJ_item_units limit 0, 200";
        }
        Statement statement = null;

        try {
            // Besides the "SQL_SUCCESS" failure Result, returning false makes postResult also post
            // the default errorMessage, since it is left unchanged here.
            if(connection == null || connection.isClosed()){
                Result r = new Result();
                r.setCode("SQL_SUCCESS");
                r.setSuccess(false);
                EventBusHelper.getInstance().post(r);
                return false;
            }


            statement = connection.createStatement();
            // Asks the driver for up to 200 rows per round trip, matching the query's row cap.
            statement.setFetchSize(200);
            resultSet = statement.executeQuery(sql);
            RecordMapper.readUnits(resultSet,units);


            return true;
        }catch (Exception e) {
            e.printStackTrace();
            // The exception text replaces the default message, so the posted string explains the
            // cause.
            errorMessage = "数据获取失败,"+e.getMessage();
            ErrorLogger.writeErrorLog(e,"unittasklog.txt");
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

    protected void postResult(Boolean result) {
        if (result) {
            EventBusHelper.getInstance().post(units);
        }else{
            EventBusHelper.getInstance().post(errorMessage);
        }
    }
}
