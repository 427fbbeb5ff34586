/*
 * Saves one counted goods quantity to the database on a background thread, then posts a Result
 * event with code UPDATE_CHECK_INPUT that carries the CheckGoods. Mode 5 sends a single T-SQL
 * batch that reads the SimpleCheckStock setting and the sheet status, then updates or inserts the
 * CheckInput row for the store, counter and goods. Any other mode works on CheckStockCounter rows
 * keyed also by valid date: it optionally deletes, then counts, updates or inserts, and finally
 * rolls the per-goods sums into CheckGoods. All fields are set in the constructor and only read
 * afterwards.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class UpdateCheckInputTask extends
		AsyncTask<Void, Void, Boolean> {

	private Connection connection;
	private String goodsId;
	private double realQty;
	private double stockQty;
	private String validDate = "";
	private String fetchErrorMsg = "数据获取失败";
	private Handler handler;

	/**
	 * Empty on success; on failure it holds the message that notifyResult puts into the event.
	 */
	String resultMsg = "";

	private String storeId = "";
	private String sheetId = "";
	private String counterNo = "";

	private CheckGoods checkGoods;

	/**
	 * 5 selects the single-batch CheckInput path; any other value selects the CheckStockCounter
	 * path.
	 */
	private int mode = 5;

	private String deleteValidDate = "";
	
	/**
	 * When true, the CheckStockCounter row for this key and date is deleted before the count and
	 * write below.
	 */
	private boolean isUpdate = false;


	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	public UpdateCheckInputTask(Connection connection, CheckGoods checkGoods,String sheetId, String storeid,String counter, Handler handler,
			int mode) {
		this.checkGoods = checkGoods;
		// An empty or null argument falls back to the value stored on the CheckGoods; the store id
		// on the next line does the same.
		this.sheetId = TextUtils.isEmpty(sheetId) ? checkGoods.getSheet_id() : sheetId ;
		this.storeId = TextUtils.isEmpty(storeid) ? checkGoods.getStore_id() : storeid;
		this.counterNo = counter;
		this.goodsId = checkGoods.getGoodsId();
		// Double.valueOf throws on a null or non-numeric quantity, so a bad value fails in the
		// constructor before the task runs.
		this.realQty = Double.valueOf(checkGoods.getQty());
		this.stockQty = Double.valueOf(checkGoods.getStockqty());
		// An empty date becomes null so the queries below use "ValidDate is null" instead of
		// comparing against an empty string.
		this.validDate = TextUtils.isEmpty(checkGoods.getValidDate()) ? null : checkGoods.getValidDate();
		this.deleteValidDate = TextUtils.isEmpty(checkGoods.getValidDate()) ? null : checkGoods.getValidDate();
		this.isUpdate = checkGoods.getIsUpdate();
		this.connection = connection;
		this.handler = handler;
		this.mode = mode;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return updateCheckInput(params);
	}

	protected Boolean updateCheckInput(Void... params) {
		PreparedStatement stmt = null;
		String lastSql = "";
		ResultSet rs = null;
		try {
			// A missing or closed connection posts two events: this SQL_SUCCESS failure now, and
			// UPDATE_CHECK_INPUT with false from onPostExecute.
			if (connection == null || connection.isClosed()) {
				com.jalnevel.sale.bean.Result eventResult = new com.jalnevel.sale.bean.Result();
				eventResult.setCode("SQL_SUCCESS");
				eventResult.setSuccess(false);
				EventBusHelper.getInstance().post(eventResult);
				resultMsg = "网络连接失败";
				return false;
			}

			if (mode == 5) {
				// Writes into CheckInput, depending on the simple/complex check setting and the sheet status
				String sql = "declare @SimpleCheckStock int,@SheetStatus int "
						+ "\nselect @SimpleCheckStocK=value1 from sysvar3 where sysname='SimpleCheckStock'"
						+ "\nselect @SheetStatus=Status from CheckStock where Sheetid="
						+ "?"
						+ " and Storeid="
						+ "?"
						+ "           "
						+ "\nif @SimpleCheckStock=1  --0是复杂盘点，是简单盘点"
						+ "\n--初盘"
						+ "\nbegin "
						+ "\n    declare @Tmp_RealQty float"
						+ "\n\t--判断该商品有没有上传过,有更新，无插入\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t  "
						+ "\n\tif exists(select 1 from CheckInput where StoreID="
						+ "?"
						+ " and CounterNO="
						+ "?"
						+ " and GoodsID="
						+ "?"
						+ "  )\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t  "
						+ "\n\tbegin"
						+ "\n\t    --更新Checkinput"
						+ "\n\t     update Checkinput set RealQty="
						+ "?"
						+ "\n         where StoreID="
						+ "?"
						+ " and GoodsID="
						+ "?"
						+ " and CounterNO="
						+ "?"
						+ "\n         "
						+ "\n\t\t--更新CheckGoods"
						+ "\n\t\t set @Tmp_RealQty=(select sum(isnull(RealQty,0)) from checkInput where StoreID="
						+ "?"
						+ " and  GoodsID="
						+ "?"
						+ " )"
						+ "\n\t\t update CheckGoods set RealQty=@Tmp_RealQty"
						+ "\n\t\t where StoreID="
						+ "?"
						+ " and SheetID="
						+ "?"
						+ " and GoodsID="
						+ "?"
						+ " "
						+ "\n\tend"
						+ "\n\telse\t--上传insert into Checkinput（）\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t "
						+ "\n    begin"
						+ "\n\t\t  insert into Checkinput (StoreID,CounterNO,GoodsID,RealQty,Operator,Status)"
						+ "\n\t\t  values ("
						+ "?"
						+ ","
						+ "?"
						+ ","
						+ "?"
						+ ","
						+ "?"
						+ ",'PDA 盘点:',0 ) "
						+ "\n\t\t  "
						+ "\n\t\t  --更新CheckGoods"
						+ "\n\t\t  set @Tmp_RealQty=(select sum(isnull(RealQty,0)) from checkInput where StoreID="
						+ "?"
						+ " and  GoodsID="
						+ "?"
						+ " )"
						+ "\n\t\t  update CheckGoods set RealQty=@Tmp_RealQty"
						+ "\n\t\t  where StoreID="
						+ "?"
						+ " and SheetID="
						+ "?"
						+ " and GoodsID="
						+ "?"
						+ " "
						+ "\n    end"
						+ "\n      "
						+ "\nend\telse --简单盘点  "
						+ "\n--,初盘审核，复盘，复盘审核"
						+ "\nbegin"
						+ "\n--if 初盘"
						+ "\n if @SheetStatus=1"
						+ "\n begin"
						+ "\n--判断该商品有没有上传过,有更新，无插入"
						+ "\n  if exists(select 1 from CheckInput where StoreID="
						+ "?"
						+ " and CounterNO="
						+ "?"
						+ " and GoodsID="
						+ "?"
						+ "  )"
						+ "\n\tbegin "
						+ "\n\t\tupdate CheckInput set RealQty="
						+ "?"
						+ ",Operator ='PDA 初盘:',Status=0 "
						+ "\n\t\twhere StoreID="
						+ "?"
						+ "   and GoodsID="
						+ "?"
						+ " and CounterNo="
						+ "?"
						+ "\n\tend"
						+ "\n  else"
						+ "\n\tbegin"
						+ "\n\t\tinsert into Checkinput (StoreID,CounterNO,GoodsID,RealQty,Operator,Status)"
						+ "\n\t\t  values ("
						+ "?"
						+ ","
						+ "?"
						+ ","
						+ "?"
						+ ","
						+ "?"
						+ ",'PDA 初盘:',0 ) "
						+ "\n\tend"
						+ "\n end"
						+ "\n --if 复盘"
						+ "\n if @SheetStatus=4"
						+ "\n begin"
						+ "\n   if exists(select 1 from CheckInput where StoreID="
						+ "?"
						+ " and CounterNO="
						+ "?"
						+ " and GoodsID="
						+ "?"
						+ "  )"
						+ "\n\t begin"
						+ "\n\t     update CheckInput set RealQty2="
						+ "?"
						+ ",Operator='PDA 复盘:',Status=0"
						+ "\n\t\t where StoreID="
						+ "?"
						+ " and GoodsID="
						+ "?"
						+ " and CounterNo="
						+ "?"
						+ "\n\t end"
						+ "\n   else"
						+ "\n\t begin"
						+ "\n\t\t insert into Checkinput (StoreID,CounterNO,GoodsID,RealQty2,Operator,Status)"
						+ "\n\t     values ("
						+ "?"
						+ ","
						+ "?"
						+ ","
						+ "?"
						+ ","
						+ "?"
						+ ",'PDA 复盘:',0)"
						+ "\n\t end "
						+ "\n\t end "
						+ "\nend";

				// The batch has 45 placeholders in text order, and all of them must be bound even
				// though only one branch runs on the server.
				stmt = connection.prepareStatement(sql);
				// Argument order mirrors the SQL: sheet and store for the status lookup, then 21
				// for the simple-check branch, then 11 for status 1 and 11 for status 4.
				bindParams(stmt,
						sheetId, storeId,
						storeId, counterNo, goodsId,
						realQty, storeId, goodsId, counterNo,
						storeId, goodsId,
						storeId, sheetId, goodsId,
						storeId, counterNo, goodsId, realQty,
						storeId, goodsId,
						storeId, sheetId, goodsId,
						storeId, counterNo, goodsId,
						realQty, storeId, goodsId, counterNo,
						storeId, counterNo, goodsId, realQty,
						storeId, counterNo, goodsId,
						realQty, storeId, goodsId, counterNo,
						storeId, counterNo, goodsId, realQty);
				stmt.execute();

				// Kept only for the log line after the branch.
				lastSql = sql;

			} else {
					
					// deleteValidDate equals validDate, so the delete removes the very row the
					// count looks for; the count then finds none and the row is re-inserted with
					// the current stock and real quantities.
					if (isUpdate) {
						String deleteSql = " delete CheckStockCounter where StoreID=?"+
								" and SheetID=? and GoodsID=?"+
								" and CounterNO=?";
						// SQL "=" never matches NULL, so a null date needs "is null", which also
						// drops one placeholder; this is why each query below has two bind calls.
						if(deleteValidDate == null){
							deleteSql += " and ValidDate is null";
						}else{
							deleteSql += " and ValidDate=?";
						}
						
						if (deleteValidDate == null) {
							executeSql(deleteSql, storeId, sheetId, goodsId, counterNo);
						} else {
							executeSql(deleteSql, storeId, sheetId, goodsId, counterNo, deleteValidDate);
						}
					}
				
					int diffCount = 0;
					String sql = "select count(*) diffcount from CheckStockCounter "+
								" where StoreID=? and SheetID=?"+
								" and GoodsID=? and CounterNO=?";
					
					if(validDate == null){
						sql += " and ValidDate is null";
					}else{
						sql += " and ValidDate=?";
					}
					
					
					stmt = connection.prepareStatement(sql);
					if (validDate == null) {
						bindParams(stmt, storeId, sheetId, goodsId, counterNo);
					} else {
						bindParams(stmt, storeId, sheetId, goodsId, counterNo, validDate);
					}
					rs = stmt.executeQuery();

					// count(*) returns one row even when nothing matches, so diffCount is 0 rather
					// than missing.
					if (rs != null && rs.next()) {
						diffCount = rs.getInt("diffcount");
					}
										
					// An existing row only has RealQty replaced; its stored Quantity stays as
					// first inserted.
					if (diffCount > 0) {
						sql = " UPDATE CheckStockCounter  SET RealQty =? where StoreID=?"+
								" and SheetID=? and GoodsID=?"+
								" and CounterNO=?";
						if(validDate == null){
							sql += " and ValidDate is null";
							executeSql(sql, realQty, storeId, sheetId, goodsId, counterNo);
						}else{
							sql += " and ValidDate=?";
							executeSql(sql, realQty, storeId, sheetId, goodsId, counterNo, validDate);
						}
					} else {					
					
						String validDateTemp = null;
						if (validDate != null && validDate.length() > 0) {
							validDateTemp = validDate;
						}
						sql = " insert into CheckStockCounter(StoreID,SheetID,CounterNO,GoodsID,"+
									"ValidDate,Quantity,RealQty) values(?,?,"+
									"?,?,?,"+
									"?,?)";
						// A null date reaches bindParams and is bound as a VARCHAR NULL.
						executeSql(sql, storeId, sheetId, counterNo, goodsId, validDateTemp, stockQty, realQty);
					}
					// Sums RealQty over all counters and dates per goods in the sheet and writes
					// it into CheckGoods for every goods in that sheet, not only this one. Goods
					// whose sum is 0 are skipped, so with counters at 3 and 2 CheckGoods gets 5,
					// but if both drop to 0 it keeps 5.
					sql = " update g set g.RealQty=c.RealQty\n"+
					"                from (select GoodsID,sum(isnull(RealQty,0)) RealQty "+
					"                        from CheckStockCounter "+
					"                        where StoreID=?  and SheetID=?"+
					"                                group by GoodsID) c,CheckGoods g "+
					"                where  c.GoodsID=g.GoodsID and g.StoreID=? and g.SheetID=?"+
					"                    and c.RealQty<>0 ";
					executeSql(sql, storeId, sheetId, storeId, sheetId);

					lastSql = sql;
			}

			// Logs the statement text with its "?" placeholders, not the bound values.
			Log.e("UpdateCheckInputTask", lastSql);
			
		} catch (Exception ex) {
			// This method issues no rollback, so statements that already ran before the failure
			// stay as executed.
			ex.printStackTrace();
			resultMsg = "操作失败," + ex.getMessage();
			ErrorLogger.writeErrorLog(ex, "UpdateCheckInputTask.txt");
			return false;
		} finally {
			// Closes only the mode-5 batch statement or the count query; executeSql closes its own
			// statements.
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}

		return true;
	}

	/**
	 * Runs on the UI thread via onPostExecute; the event always includes the CheckGoods so a
	 * receiver can tell which item the result belongs to.
	 */
	protected void notifyResult(Boolean success) {
		com.jalnevel.sale.bean.Result result = new com.jalnevel.sale.bean.Result();
		result.setSuccess(success);
		result.setCode("UPDATE_CHECK_INPUT");
		result.setMsg(resultMsg);
		result.setCheckGoods(checkGoods);
		EventBusHelper.getInstance().post(result);
	}
	
	
	/**
	 * JDBC indices are 1-based, so args[0] goes to placeholder 1. A null is bound with setNull as
	 * VARCHAR because setObject cannot infer a type from null.
	 */
	private void bindParams(PreparedStatement ps, Object... args) throws SQLException {
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else {
				ps.setObject(i + 1, args[i]);
			}
		}
	}

	private void executeSql(String sql, Object... args) throws SQLException {
		// A fresh statement is prepared for each call and closed in finally, even when binding or
		// execution throws.
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			bindParams(ps, args);
			ps.execute();
		} finally {
			ps.close();
		}
	}

	// Wraps the value in single quotes unless it already contains a quote
	private String quoteSql(String param){
		// For example "abc" becomes "'abc'", while "a'b" is returned unchanged; a null argument
		// throws.
		if(param.indexOf("'") < 0){
			return "'"+param+"'";
		}else{
			return param;
		}
	}

}
