/*
 * Loads up to 200 rows of one type from the v_ZJJ_other view on a background thread and posts them
 * as an event. doInBackground builds the query for the SQL dialect BaseApplication reports, runs
 * it on the caller's connection and fills otherList through RecordMapper. onPostExecute then hands
 * the outcome to postResult, which posts the list itself on success or the error text on failure.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Other;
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

public class OtherTask extends AsyncTask<Void, Integer, Boolean> {

	private Connection connection;
	private String errorMessage = "数据获取失败";
    private String billType;
    List<Other> otherList = new ArrayList<Other>();
	
	public OtherTask(Connection connection, String billType) {
		this.connection = connection;
		this.billType = billType;
	}

	protected Boolean doInBackground(Void... params) {
		ResultSet result = null;
        // TOP 200 is the default for any SQL type other than Oracle and MySQL. No ORDER BY is
        // given, so which 200 rows come back is up to the database. A null billType yields
        // type='null'.
        String sql = "SELECT TOP 200 * FROM v_ZJJ_other WHERE type='" + escape(billType) + "'";
        if(BaseApplication.getInstance().getSqlType().equals("Oracle")){
        	// ROWNUM limits the rows here with no sort involved.
        	sql = "SELECT  * FROM v_ZJJ_other WHERE ROWNUM<= 200 and type='" + escape(billType) + "'";
        }else if(BaseApplication.getInstance().getSqlType().equals("MySQL")){
        	sql = "SELECT  * FROM v_ZJJ_other WHERE type='" + escape(billType) + "' limit 0, 200";
        }
		Statement statement = null;
        try {
            // A null or closed connection posts a Result coded SQL_SUCCESS with success false and
            // returns false, so onPostExecute also posts the default error text.
            if (connection != null && !connection.isClosed()) {
                statement = connection.createStatement();
                statement.setFetchSize(200);
                result = statement.executeQuery(sql);
                RecordMapper.readOthers(result, otherList);
                return true;
            } else {
                Result ret= new Result();
                ret.setCode("SQL_SUCCESS");
                ret.setSuccess(false);
                EventBusHelper.getInstance().post(ret);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "数据获取失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "othertasklog.txt");
            return false;
        } finally {
            if (result != null) {
                try {
                    result.close();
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

	protected void onPostExecute(Boolean result) {
		postResult(result);
	}

	protected void postResult(Boolean result) {
		// Success posts the bare list rather than a Result, so subscribers must match on the list
		// type.
		if (result) {
			EventBusHelper.getInstance().post(otherList);
		} else {
			EventBusHelper.getInstance().post(errorMessage);
		}
	}

	// Escapes quotes (and backslashes on MySQL) for use inside a SQL string literal
	private String escape(String str) {
		// Unlike MasterTask.quote, this adds no surrounding quotes, and a null input comes back as
		// null.
		if (str == null) {
			return null;
		}
		String escaped = str.replace("'", "''");
		if ("MySQL".equals(BaseApplication.getInstance().getSqlType())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}
}
