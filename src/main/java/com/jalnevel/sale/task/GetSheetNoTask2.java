/*
 * Finds the first open check sheet of a store on a background thread and posts its id as a
 * GET_SHEET_NO Result. queryType 5 looks for sheets that have no counter lines yet, and any other
 * value looks for sheets that already have them. An empty result also sends message 40 to the
 * Handler. The caller's connection is left open.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnevel.sale.bean.CheckGoods;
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

public class GetSheetNoTask2 extends AsyncTask<Void,Integer,Boolean> {
	private Connection connection;
	private String errorMsg="数据获取失败";
	List<UserInfo> userList = new ArrayList<UserInfo>();
	List<String> sheetNos = new ArrayList<String>();
	List<CheckGoods> goodsList = new ArrayList<CheckGoods>();
	private String storeId="";
	private Handler handler;
	private String sheetId = "";
	private int queryType=5;
	public GetSheetNoTask2(Connection connection, String storeId, Handler handler, int queryType) {
		super();
		this.connection = connection;
		this.storeId = storeId;
		this.handler = handler;
		this.queryType = queryType;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		postResult(aBoolean);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ResultSet rs = null;
		Statement st = null;
		// Both queries skip sheets with status 3. The SQL is built before the connection check,
		// and quote never throws, even on a null storeId.
		String sql = queryType == 5 ?
				"select SheetID from CheckStock a where StoreID=" + quote(storeId) + "  and Status<>3   and not exists(select * from CheckStockCounter c where c.SheetID=a.SheetID) " :
				"select distinct c.StoreID,c.SheetID from CheckStockCounter c ,CheckStock s " +
				"  where c.StoreID=s.StoreID and c.SheetID=s.SheetID and s.status<>3 and  c.StoreID=" + quote(storeId);
		try {
			if(null==connection||connection.isClosed()){
				Result result = new Result();
				result.setCode("SQL_SUCCESS");
				result.setSuccess(false);
				EventBusHelper.getInstance().post(result);
				return false;
			}
			st=connection.createStatement();
			st.setFetchSize(200);
			rs = st.executeQuery(sql);
			RecordMapper.readSheetIds(rs,sheetNos);
			// Only the first id is kept; neither query has an ORDER BY, so which sheet comes first
			// is up to the database.
			if(sheetNos!=null&&sheetNos.size()>0){
				sheetId = sheetNos.get(0);
			}else{
				// The message carries no payload, and sheetId keeps its initial empty value, so
				// the posted result still reports success.
				handler.sendMessage(createMessage(null,40));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are logged to GetSheetNoTask.txt, and onPostExecute posts the unchanged
			// sheetId with success false.
			errorMsg="单号获取失败,"+e.getMessage();
			ErrorLogger.writeErrorLog(e,"GetSheetNoTask.txt");
			return false;
		}finally{
			if(rs != null){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(st != null){
				try {
					st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void postResult(Boolean result) {
		Result r = new Result();
		r.setSuccess(result);
		r.setCode("GET_SHEET_NO");
		// The sheet id travels in the msg field; subscribers must check the code to tell this
		// result from GET_GOOD ones.
		r.setMsg(sheetId);
		EventBusHelper.getInstance().post(r);
	}

	// wraps the value in a SQL string literal, doubling embedded quotes
	private String quote(String str) {
		// A null argument becomes the text null through String.valueOf.
		return "'" + String.valueOf(str).replace("'", "''") + "'";
	}

	private Message createMessage(Object obj, int key) {
		Message message = new Message();
		message.what = key;
		message.obj = obj;
		return message;
	}
}
