/*
 * Sends a list of counted goods to the PDACommitDate stored procedure, one call per item, then
 * posts a Result event with code UPLOAD_CHECK_GOODS. Each call passes the check sheet number from
 * the app settings plus the item's store, counter, integer quantity and goods id. The first
 * failure stops the loop and returns false, while items already sent stay sent.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class UploadCheckGoodsTask extends
		AsyncTask<Void, Void, Boolean> {

	private Connection connection;
	private Handler handler;
	private String fetchErrorMsg = "数据获取失败";
	String resultMsg = "";

	List<CheckGoods> goodsList;

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	public UploadCheckGoodsTask(Connection connection,
			List<CheckGoods> goodsList, Handler handler) {
		this.connection = connection;
		this.goodsList = goodsList;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return uploadGoods(params);
	}

	protected Boolean uploadGoods(Void... params) {
		CallableStatement stmt = null;
		try {
			if (connection == null || connection.isClosed()) {
				com.jalnevel.sale.bean.Result eventResult = new com.jalnevel.sale.bean.Result();
				eventResult.setCode("SQL_SUCCESS");
				eventResult.setSuccess(false);
				EventBusHelper.getInstance().post(eventResult);
				resultMsg = "网络连接失败";
				return false;
			}

			String sql = "";
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			// The loop adds "?," five times, and the trailing comma is cut, giving "{call
			// PDACommitDate(?,?,?,?,?)}".
			for(int i=0;i<5;i++){
				sb.append("?,");
			}
			sql = sb.toString().substring(0, sb.toString().length()-1)+")}";
			stmt = connection.prepareCall("{call PDACommitDate"+sql);
			
			// One CallableStatement is reused, and every parameter is set again for each item. An
			// empty list makes no calls and returns true, while a null list throws, is caught and
			// returns false.
			for (CheckGoods goods : goodsList) {

				int realQty = 0;
				try {
					// A qty that is not a whole number, such as "1.5" or null, fails the upload
					// rather than being sent as 0.
					realQty = Integer.parseInt(goods.getQty());
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}

				// The sheet number comes from settings and is the same for every item, not read
				// from the goods.
				stmt.setString(1, BaseApplication.getInstance().getSettings()
						.getString("CHECK_SHEET_NO"));
				stmt.setString(2, goods.getStore_id());
				stmt.setString(3, goods.getCounter_no());
				stmt.setInt(4, realQty);
				stmt.setString(5, goods.getGoodsId());
				stmt.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			resultMsg = "操作失败," + ex.getMessage();
			ErrorLogger.writeErrorLog(ex, "billtasklog.txt");
			return false;
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return true;
	}

	protected void notifyResult(Boolean success) {
		com.jalnevel.sale.bean.Result result = new com.jalnevel.sale.bean.Result();
		result.setSuccess(success);
		result.setCode("UPLOAD_CHECK_GOODS");
		result.setMsg(resultMsg);
		EventBusHelper.getInstance().post(result);
	}

}
