/*
 * Fetches up to 200 item categories from the v_ZJJ_item_clsno view in the background: either the
 * top level or the children of one parent category. An empty or null parentNo selects rows whose
 * parent_clsno has length zero and tags the outcome SQL_BIG_TYPE. Otherwise the parent code is
 * bound as a query parameter and the outcome is tagged SQL_SMALL_TYPE. On success the list is
 * wrapped in a Result carrying that code, so subscribers can tell the two kinds of load apart; on
 * failure only the error string is posted.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CategoryLoadTask extends AsyncTask<Void, Void, Boolean> {
	private Connection connection;
	private String parentNo;
	private String errorMessage = "数据获取失败";
	/**
	 * Set during the query choice on the background thread and read in postResult on the UI
	 * thread.
	 */
	private String resultCode;
	List<Category> categories = new ArrayList<Category>();
	public CategoryLoadTask(Connection connection, String parentNo) {
		this.connection = connection;
		this.parentNo = parentNo;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		return loadCategories(params);
	}

	protected Boolean loadCategories(Void... params) {
		boolean result = false;
		PreparedStatement statement = null;
		ResultSet rs = null;
		int limitNum=200;
		String sql;
		if (TextUtils.isEmpty(this.parentNo)) {
			resultCode = "SQL_BIG_TYPE";
			sql = "SELECT TOP " + limitNum+ " * FROM v_ZJJ_item_clsno where len(parent_clsno)=0";
			if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
				sql = "SELECT  * FROM v_ZJJ_item_clsno WHERE ROWNUM<= "
						+ limitNum + " and len(parent_clsno)=0";
			} else if (BaseApplication.getInstance().getSqlType()
					.equals("MySQL")) {
				sql = "SELECT * FROM v_ZJJ_item_clsno "
						+ "where length(parent_clsno)=0 limit 0, " + limitNum;
			}

		} else {
			resultCode = "SQL_SMALL_TYPE";
			sql  = "SELECT TOP " + limitNum+ " * FROM v_ZJJ_item_clsno where parent_clsno=?";
			if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
				sql = "SELECT  * FROM v_ZJJ_item_clsno WHERE ROWNUM<= "+ limitNum + " and parent_clsno=?";
			} else if (BaseApplication.getInstance().getSqlType().equals("MySQL")) {
				sql = "SELECT * FROM v_ZJJ_item_clsno "+ "where parent_clsno=? limit 0, " + limitNum;
			}
		}
		try {
			// A missing or closed connection posts a failed Result tagged SQL_SUCCESS, not
			// resultCode.
			if (null == connection || connection.isClosed()) {
				Result rs1 = new Result();
				rs1.setCode("SQL_SUCCESS");
				rs1.setSuccess(false);
				EventBusHelper.getInstance().post(rs1);
				return false;
			}
			statement = connection.prepareStatement(sql);
			// Uses the same test as the query choice, so the parameter is bound exactly when the
			// SQL has a question mark; for parentNo "01" the child query gets "01" as parameter 1.
			if (!TextUtils.isEmpty(this.parentNo)) {
				// 绑定上级类别编码
				statement.setString(1, this.parentNo);
			}
			statement.setFetchSize(200);
			rs = statement.executeQuery();
			RecordMapper.readCategories(rs, categories);
			
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = "数据获取失败," + e.getMessage();
			ErrorLogger.writeErrorLog(e, "categorytasklog.txt");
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
			Result rs = new Result();
			rs.setCode(resultCode);
			// result is always true in this branch, so the Result reports success.
			rs.setSuccess(result);
			rs.setCategoryList(categories);
			EventBusHelper.getInstance().post(rs);
		} else {
			EventBusHelper.getInstance().post(errorMessage);
		}
	}
}
