/*
 * Sends locally stored scan records to the server one at a time through the pr_ZJJ_ScanInfo stored
 * procedure, then closes out each sheet with pr_ZJJ_ScanInfo_end. A record the server rejects is
 * handed to the UI through the Handler, and the background thread waits until the UI calls
 * setAcked(true) before moving on. An accepted record is marked with result "0" and saved through
 * the DAO. After the loop, each stored sheet matching sheetNo is ended, and its local records are
 * deleted when the end procedure reports 0. onPostExecute posts a SQL_BILL Result carrying
 * resultType and the last message unless notifyResult is false.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.dao.ScanInfoDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class ScanUploadTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Written from the UI thread by setAcked and polled by the background loop, hence volatile.
	 */
	private volatile boolean acked = false;
	private boolean saveLocalOnly = false;
	private boolean notifyResult = true;
	/**
	 * Defaults to false, so every record is sent; when true, records whose result is already "0"
	 * are passed over.
	 */
	private boolean skipUploaded;
	private Connection connection;
	private String message = "上传失败";
	private List<ScanInfo> scanInfos;
	private String sheetNo = "";
	private int resultType;
	private Handler handler;
	public ScanUploadTask(Connection connection, List<ScanInfo> scanlist,
			String sheetNo,Handler handler,int resultType) {
		this.connection = connection;
		this.scanInfos = scanlist;
		this.sheetNo = sheetNo;
		this.handler = handler;
		this.resultType = resultType;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return upload(params);
	}

	/**
	 * 执行异步上传任务
	 * @param params 任务参数
	 * @return 处理结果，true 成功，false 失败
	 */
	protected Boolean upload(Void... params) {
		boolean result = false;
		CallableStatement statement = null;
		try {
			if (null == connection || connection.isClosed()) {
				message = "操作失败，连接断开，单据已保存到本地";
               
                Result rs = new Result();
				rs.setCode("SQL_SUCCESS");
				rs.setSuccess(false);
				EventBusHelper.getInstance().post(rs);
                return false;
			}  
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("(");
			// Builds "(" plus 27 "?," markers and drops the last comma, so the call reads
			// pr_ZJJ_ScanInfo(?,...,?) with 27 parameters once the closing parenthesis is added.
			final int calILL_PARAMCNT = 27;
			for (int i = 0; i < calILL_PARAMCNT; i++) {
				sqlBuilder.append("?,");
			}  
			String quest=sqlBuilder.toString().substring(0, sqlBuilder.toString().length() - 1);
			statement = connection.prepareCall("{call pr_ZJJ_ScanInfo"
					+ quest+")}"); 
			for (ScanInfo scaninfo : scanInfos) {
				//重传时，上传成功的不再上传
				if (!skipUploaded || !"0".equals(scaninfo.getResult())) {
					// 0成功,其他为错误
					if (!saveLocalOnly) {
						// Cleared before each record so an acknowledgement left over from an
						// earlier error cannot end the next wait early.
						this.acked=false;
						statement.setInt(1, scaninfo.getType());
				
						statement.setString(2,
								scaninfo.getSheet_no());
						statement.setString(3,
								scaninfo.getPay_type());
						statement.setString(4,
								scaninfo.getVoucher_no());
						statement.setString(5,
								scaninfo.getBranch_no_in());
						statement.setString(6,
								scaninfo.getBranch_no_out());
						statement.setString(7,
								scaninfo.getSupcust_no());
						statement.setString(8,
								scaninfo.getVips_no());
						statement.setString(9,
								scaninfo.getOper_id());
						statement.setString(10,
								scaninfo.getUser_no());
						statement.setString(11,
								scaninfo.getItem_id());
						statement.setString(12,
								scaninfo.getBarcode());
						statement.setDouble(13, scaninfo.getQty());

						statement.setDouble(14, scaninfo.getPrice());
						statement.setString(15,
								scaninfo.getUnit());
						statement.setDouble(16, scaninfo.getUnit_factor());
						
						// Parameter 17 is first set to SQL null and is replaced only when a pay
						// time string exists.
						statement.setDate(17, null);
						if(scaninfo.getPaytime()!=null)
						{
							statement.setString(17, scaninfo.getPaytime());

						}
						
						statement.setString(18, scaninfo.getOptime());
				 
						statement.setString(19,
								scaninfo.getBatch_no());
						statement.setString(20,
								scaninfo.getProductDate());
						statement.setString(21,
								scaninfo.getExpireDate());
						statement.setString(22,
								scaninfo.getColor_no());
						statement.setString(23,
								scaninfo.getSize_no());
						statement.setString(24,
								scaninfo.getMachine());
						statement.setString(25,
								scaninfo.getEncrypt());
						statement.setString(27, scaninfo.getRemark());
						
						// Parameter 26 is output only, while 27 carries the remark in and the
						// server's message out.
						statement.registerOutParameter(26, Types.INTEGER);

						statement.registerOutParameter(27,
								Types.VARCHAR);
						statement.execute();
						int modifyResult = statement.getInt(26);
						message = statement.getString(27);
						if (modifyResult != 0) {
							//上传错误
							scaninfo.setResult(message);// 原始错误信息  
							// The rejected record travels as msg.obj with what 0x28; the handler
							// decides how it is shown.
							handler.sendMessage(createMessage(scaninfo, 0x28)); 
							boolean waite = true;
							
							// 等待界面确认错误后再继续
							while(waite)
							{
								// This thread keeps sleeping in 200 ms steps for as long as
								// setAcked(true) has not been called.
								Thread.sleep(200);
								if(acked){
									waite = false;
									acked = false;
								}
							}  
						}else{
							//上传成功，修改本地记录状态  
							scaninfo.setResult("0");
                            BaseApplication.getInstance().getDaoSession().getScanInfoDao().update(scaninfo);							
						} 
					} else {
						// With saveLocalOnly set, the first record that would be sent stops the
						// task with false, and nothing reaches the server.
						message = "操作失败，单据已保存到本地";
						return result;
					}
				}
			}
			if (!saveLocalOnly) {
				ScanInfoDao scanInfoDao = BaseApplication.getInstance().getDaoSession().getScanInfoDao();
				// An empty sheet number (BillsActivity's upload of all bills) ends every stored sheet.
				List<ScanInfo> companyroyaltyLs = scanInfoDao.queryBuilder().where(ScanInfoDao.Properties.Sheet_no.like(this.sheetNo.isEmpty() ? "%" : this.sheetNo)).list();
				
                 // The upload statement is closed before the variable is reused, so the finally
                 // block only closes the end-procedure call.
                 statement.close();
                 statement = connection
						.prepareCall("{call pr_ZJJ_ScanInfo_end(?,?,?,?)}");
				 
				// Holds the last sheet ended, so the end procedure runs once for each change of
				// sheet number while walking the list; records A, A, B give two calls.
				String hasSheetNo = "";
				if(companyroyaltyLs.size()>0){
					for (ScanInfo scanInfo : companyroyaltyLs) {
						if(!scanInfo.getSheet_no().equals(hasSheetNo)){
							hasSheetNo = scanInfo.getSheet_no();
							statement.setInt(1, scanInfo.getType());
							statement.setString(2,scanInfo.getSheet_no());
							statement.registerOutParameter(3, Types.INTEGER);
							statement.registerOutParameter(4,
									Types.VARCHAR);
							statement.execute();
							message = statement.getString(4);
							// A nonzero status leaves the sheet's local records in place.
							if (statement.getInt(3) == 0) {
								//如果处理，删除本地记录
								scanInfoDao.deleteInTx(scanInfoDao.queryBuilder().where(ScanInfoDao.Properties.Sheet_no.eq(hasSheetNo)).list());
							}
						}
					}
				} 
			}
			// Reached once the loops complete, even when some records were rejected and
			// acknowledged.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			message = "操作失败," + e.getMessage();
			ErrorLogger.writeErrorLog(e, "billtasklog.txt");
		  
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 界面确认错误提示后调用，结束等待
	 */
	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	/**
	 * 是否仅保存本地不提交到服务器
	 */
	public void setSaveLocalOnly(boolean saveLocalOnly) {
		this.saveLocalOnly = saveLocalOnly;
	}

	/**
	 * 是否不提交成功的单据
	 * 
	 * @param skipUploaded true跳过提交成功的
	 */
	public void setSkipUploaded(boolean skipUploaded) {
		this.skipUploaded = skipUploaded;
	}

	/**
	 * 是否发送结果到UI
	 */
	public void setNotifyResult(boolean notifyResult) {
		this.notifyResult = notifyResult;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		postResult(result);
	}

	protected void postResult(Boolean result) {
		Result rs = new Result();
		rs.setSuccess(result);
		rs.setCode("SQL_BILL");
		rs.setType(resultType);
		// The Result is always built but is posted only when notifyResult is true, which is the
		// default.
		rs.setMsg(message);if(notifyResult)

		EventBusHelper.getInstance().post(rs);
	}

	/**
	 * 创建Message对象
	 */
	private Message createMessage(Object object, int what){
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		return msg;
	}
	 
}
