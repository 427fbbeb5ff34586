/*
 * Loads at most 200 brand rows from the v_ZJJ_item_brand view off the UI thread and publishes them
 * on the event bus. The SQL dialect is chosen from the application's SQL type. loadBrands returns
 * true only after the mapper has consumed the whole result set into the brands list. onPostExecute
 * then posts the list on success or the message string on failure. The result set and statement
 * are closed in finally, while the connection stays open for whoever passed it in.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Brand;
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

public class BrandLoadTask extends AsyncTask<Void, Void, Boolean> {
	private Connection connection;
	List<Brand> brands = new ArrayList<Brand>();
	private String errorMessage = "数据获取失败";
	public BrandLoadTask(Connection connection) {
		this.connection = connection;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadBrands(params);
	}

	protected Boolean loadBrands(Void... params) {
		boolean result = false;
		Statement statement = null;
		ResultSet rs = null;
		int limitNum=200;
		String sql = "SELECT TOP "+limitNum+" * FROM v_ZJJ_item_brand";
		if(BaseApplication.getInstance().getSqlType() .equals("Oracle"))
		{
			sql="SELECT  * FROM v_ZJJ_item_brand WHERE ROWNUM<= "+limitNum;
		}else if(BaseApplication.getInstance().getSqlType() .equals("MySQL"))
		{
			sql="SELECT * FROM v_ZJJ_item_brand "+"limit 0, "+limitNum;
		}
		try {
			// Returning here still runs the finally block, where both handles are null, so nothing
			// is closed.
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
			RecordMapper.readBrands(rs, brands);
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Keeps the default text as a prefix and appends the exception message for the failure
			// post.
			errorMessage = "数据获取失败," + e.getMessage();
			ErrorLogger.writeErrorLog(e, "brandtasklog.txt");
		} finally {
			if(rs!=null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(statement != null) {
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
			EventBusHelper.getInstance().post(brands);
		} else {
			
			EventBusHelper.getInstance().post(errorMessage);
		}
	}
}
