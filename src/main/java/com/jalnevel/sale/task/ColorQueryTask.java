/*
 * Loads up to 200 color records from the v_ZJJ_color view on a background thread and publishes
 * them through the event bus. doInBackground runs queryColors, which picks a row-limit syntax for
 * the configured database type and fills the colors list through RecordMapper. onPostExecute then
 * posts either that list or the error message. The caller supplies the connection and this task
 * does not close it; only the statement and result set are closed.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Color;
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

public class ColorQueryTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Default text posted on failure; replaced with the exception message when the query throws.
     */
    private String errorMessage = "数据获取失败";
    private Connection connection;

    /**
     * Filled on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    List<Color> colors=new ArrayList<Color>();

    public ColorQueryTask(Connection connection) {
        this.connection = connection;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showResult(aBoolean);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return queryColors(voids);
    }

    protected Boolean queryColors(Void... paras) {

        ResultSet resultSet = null;
        // The default uses SQL Server's TOP; Oracle uses ROWNUM and MySQL uses LIMIT 0, 200, so
        // each form caps the result at 200 rows. Any other type value keeps the TOP form.
        String str = "SELECT TOP 200 * FROM v_ZJJ_color"; // 查询语句
        if (BaseApplication.getInstance().getSqlType().equals("Oracle"))
            str = "SELECT  * FROM v_ZJJ_color WHERE ROWNUM<= 200";
        else if (BaseApplication.getInstance().getSqlType().equals("MySQL")) {
            str = "SELECT * FROM v_ZJJ_color limit 0, 200";
        }
        Statement statement = null;
        try {

            // A missing or closed connection posts a failed Result and returns false, so
            // onPostExecute also posts the default error message, giving two events.
            if (connection == null || connection.isClosed()) {
                Result resultmodel = new Result();
                resultmodel.setCode("SQL_SUCCESS");
                resultmodel.setSuccess(false);
                EventBusHelper.getInstance().post(resultmodel);
                return false;
            }

            statement = connection.createStatement();
            // Fetch size matches the 200-row cap, as a batching hint to the driver.
            statement.setFetchSize(200);
            resultSet = statement.executeQuery(str);

            RecordMapper.readColors(resultSet,colors);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "数据获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e,"colortasklog.txt");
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
     * Subscribers tell the outcomes apart by the posted type: a List on success, a String on
     * failure.
     */
    protected void showResult(Boolean isSuccess) {
        if (isSuccess) {
            EventBusHelper.getInstance().post(colors);
        } else {
            EventBusHelper.getInstance().post(errorMessage);
        }

    }

}
