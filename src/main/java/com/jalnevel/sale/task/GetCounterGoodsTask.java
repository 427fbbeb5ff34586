/*
 * Runs a background query for the goods assigned to a store's counters and publishes the rows
 * through the event bus. doInBackground builds the SQL from the constructor's filters, passes the
 * result set and goodsList to RecordMapper.readCheckGoodsForSheet, and returns a success flag.
 * onPostExecute then posts that flag and goodsList as a GET_GOOD Result. The Handler gets its own
 * message only when no goods matched. The caller supplies the connection and it is never closed
 * here; only the statement and result set are.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GetCounterGoodsTask extends AsyncTask<Void,Integer,Boolean> {
	private Connection connection;
	private String errorMsg="数据获取失败";
	/**
	 * Filled on the worker thread and read in postResult on the main thread; set to null when no
	 * rows come back, so subscribers see null rather than an empty list.
	 */
	List<CheckGoods> goodsList = new ArrayList<CheckGoods>();
	private CheckGoods checkGoods;
	private String storeId="";
	private String keyword="";
	private String goodsId="";
	private String counterNo="";
	private String sheetId="";
	private Handler handler;
	private int queryType=5;
	public GetCounterGoodsTask(Connection connection, String storeId, String sheetId, String keyword, String goodsId, String counterNo, Handler handler, int queryType) {
		super();
		this.connection = connection;
		this.storeId = storeId;
		this.keyword = keyword;
		this.goodsId = goodsId;
		this.counterNo = counterNo;
		this.handler = handler;
		this.queryType = queryType;
		this.sheetId = sheetId;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		postResult(aBoolean);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ResultSet rs = null;
		Statement st = null;
		String sql = "";
		try {
			// With no usable connection a SQL_SUCCESS result with success false is posted at once,
			// and returning false makes onPostExecute post a second, failed GET_GOOD result too.
			if(null==connection||connection.isClosed()){
				Result result = new Result();
				result.setCode("SQL_SUCCESS");
				result.setSuccess(false);
				EventBusHelper.getInstance().post(result);
				return false;
			}
			st=connection.createStatement();
			st.setFetchSize(200);
			// RealQty sums StockCounter quantities for the same store, goods and counter, and is 0
			// when there are none; Propertyflag is 0 when bit 131072 of g.Property is set and 1
			// otherwise.
			sql = "select distinct c.StoreID,'' SheetID,isnull(g.Barcode,'') Barcode,g.GoodsID,g.Name,g.Specification,g.Price,c.CounterNO CounterNO,\n" +
					" 0 AlreadyQty "+",'' ValidDate,'' Memo  \n" +
					", isnull((select sum(Quantity)  from StockCounter s  where c.StoreID = s.StoreID AND g.GoodsID = s.GoodsID  and c.CounterNO=s.CounterNO),0) as RealQty " +
					"  ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag "+
					"  from Counter c,CounterGoods cg,Goods g  "+
					" where c.StoreID=cg.StoreID and c.CID=cg.CID and cg.GoodsID=g.GoodsID "+
					"  and  c.StoreID="+quote(storeId);
			// Prefix match: counterNo "A1" also selects counters "A10" and "A1-2".
			if(!TextUtils.isEmpty(counterNo)){
				sql += " and   c.CounterNO like" + quote(counterNo+"%");
			}
			// The keyword matches a goods id exactly, a barcode exactly, or a barcode ending in
			// it, so "1234" also finds barcode "6901234".
			if(!TextUtils.isEmpty(keyword)){
				sql += " and (cast(cg.GoodsID as varchar)=" + quote(keyword) + " or  g.Barcode="+quote((keyword))+"    or g.Barcode like"+quote(("%"+keyword))+")";
			}
			Log.e("GetGoodsTask",sql);
			rs = st.executeQuery(sql);
			RecordMapper.readCheckGoodsForSheet(rs,counterNo,goodsList);
			if(goodsList!=null&&goodsList.size()>0){
			}else{
				checkGoods = null;
				goodsList = null;
				handler.sendMessage(createMessage("盘点单无相应商品", 40));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg="商品信息获取失败,"+e.getMessage();
			ErrorLogger.writeErrorLog(e,"GetGoodsTask.txt");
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
		Result r = new com.jalnevel.sale.bean.Result();
		r.setSuccess(result);
		r.setCode("GET_GOOD");
		r.setCheckGoodsList(goodsList);
		EventBusHelper.getInstance().post(r);
	}

	// wraps the value in a SQL string literal, doubling embedded quotes
	private String quote(String str) {
		// A null argument becomes the text null through String.valueOf, so a null storeId filters
		// on that word instead of throwing.
		return "'" + String.valueOf(str).replace("'", "''") + "'";
	}
	/**
	 * Builds a Message with what set to the key and obj to the payload; sendMessage delivers it on
	 * the Handler's own thread.
	 */
	private Message createMessage(Object obj, int key) {
		Message message = new Message();
		message.what = key;
		message.obj = obj;
		return message;
	}
}
