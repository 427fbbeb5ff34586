/*
 * Reads up to 200 branch rows from the v_ZJJ_Branch view on a background thread and hands them to
 * subscribers through the event bus. The row-limit syntax follows the application's SQL type: TOP
 * by default, ROWNUM for Oracle and LIMIT for MySQL. doInBackground fills the branches list and
 * returns a success flag. onPostExecute then posts either that list or the error message string on
 * the UI thread. With no usable connection a failed Result is posted first, and because false is
 * returned, the error string follows it.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Branch;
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

public class BranchLoadTask extends AsyncTask<Void, Void, Boolean> {
	private Connection connection;
	private String errorMessage = "数据获取失败";
	/**
	 * Filled on the background thread and posted as-is on success, so subscribers receive this
	 * list instance.
	 */
	List<Branch> branches = new ArrayList<Branch>();
	public BranchLoadTask(Connection connection) {
		this.connection = connection;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		return loadBranches(params);
	}
	protected Boolean loadBranches(Void... params) {
		boolean result = false;
		Statement statement = null;
		ResultSet rs = null;
		/**服务端分页数据提取**/
		int limitNum=200;
		// Any SQL type other than Oracle or MySQL keeps this TOP form.
		String sql = "SELECT TOP "+limitNum+" * FROM v_ZJJ_Branch";
		if(BaseApplication.getInstance().getSqlType() .equals("Oracle"))
		{
			sql="SELECT * FROM v_ZJJ_Branch WHERE ROWNUM<= "+limitNum;
		}else if(BaseApplication.getInstance().getSqlType() .equals("MySQL"))
		{
			sql="SELECT * FROM v_ZJJ_Branch "+"limit 0, "+limitNum;
		}
		try {
			if (null == connection || connection.isClosed()) {
				Result rs1 = new Result();
				rs1.setCode("SQL_SUCCESS");
				rs1.setSuccess(false);
				EventBusHelper.getInstance().post(rs1);
				return false;
			}
			statement = connection.createStatement(); 
			statement.setFetchSize(200);
			rs = statement.executeQuery(sql);
			RecordMapper.readBranches(rs, branches);
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "数据获取失败," + e.getMessage();
			ErrorLogger.writeErrorLog(e, "branchtasklog.txt");
		} finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(statement!= null) {
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		postResult(result);
	}

	protected void postResult(Boolean result) {
		if(result) {
			
			EventBusHelper.getInstance().post(branches);
		} else {
			EventBusHelper.getInstance().post(errorMessage);
		}
	}
}
