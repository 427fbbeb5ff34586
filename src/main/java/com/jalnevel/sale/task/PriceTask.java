/*
 * Sends price changes for a sheet's scanned goods to a database stored procedure on a background
 * thread, then runs an end procedure for the sheet and removes the local scan rows it accepts.
 * doInBackground runs modifyPrices, and onPostExecute turns its Boolean and the last status text
 * into a Result tagged SQL_PRICE with the caller's type, posted through EventBusHelper. When the
 * procedure rejects an item, the worker hands it to the caller's Handler and waits until another
 * thread calls setAck(true). setCancelled stops the work between items.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

public class PriceTask extends AsyncTask<Void, Void, Boolean> {
    private Connection connection;
    private List<ScanInfo> scanInfos;
    private Handler handler;
    private String sheetNo = "";
    /**
     * Each procedure call and each failure path overwrites this text, and postResult sends
     * whatever it holds last. With no items and no local rows it keeps this default even when the
     * result is true.
     */
    private String statusMessage = "上传失败";
    /**
     * Volatile because setAck runs on another thread while the worker spins on this flag; the
     * worker clears it before each item and after each acknowledgement.
     */
    private volatile boolean ackReceived = false;
    /**
     * Checked only before each item, not while waiting for an acknowledgement, so a cancel during
     * that wait also needs setAck(true) before it can take effect.
     */
    private volatile boolean cancelled = false;
    private int type;

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean pricesSuccess = modifyPrices(voids);
        return pricesSuccess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        postResult(aBoolean);
    }


    /**
     * @param connection  sql连接
     * @param scanInfos   单据中的商品的扫描信息
     * @param sheetNo     单据号
     * @param handler     传入相关handler
     * @param type        操作类型
     */
    public PriceTask(Connection connection, List<ScanInfo> scanInfos, String sheetNo,
                     Handler handler, int type) {
        this.connection = connection;
        this.scanInfos = scanInfos;
        this.sheetNo = sheetNo;
        this.handler = handler;
        this.type = type;
    }

    /**
     * 改价
     */
    protected Boolean modifyPrices(Void... voids) {
        CallableStatement callableStatement = null;
        try {
            // Posts a separate failed Result coded SQL_SUCCESS here; returning false then makes
            // onPostExecute post the SQL_PRICE failure too, so listeners receive two events.
            if (connection == null || connection.isClosed()) {
                statusMessage = "操作失败，连接断开，单据已保存到本地";
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }
            //调用改价存储过程
            //调用存储过程，其中有19个参数
            StringBuilder builder = new StringBuilder();
            // Appends "?," 19 times, drops the final comma and adds ")}", giving the call text
            // with exactly 19 markers for the 17 inputs and 2 outputs below.
            builder.append("(");
            for (int i = 0; i < 19; i++) {
                builder.append("?,");
            }
            String substring = builder.toString().substring(0,
                    builder.toString().length() - 1) + ")}";
            callableStatement = connection.prepareCall("{call pr_ZJJ_Modify_Price" + substring);
            for (ScanInfo item : scanInfos) {
                if (cancelled) {
                    statusMessage = "操作失败，单据已保存到本地";
                    return false;
                }
                ackReceived = false;
                callableStatement.setString(1, item.getSheet_no());
                callableStatement.setString(2, item.getBranch_no_in());
                callableStatement.setString(3, item.getOper_id());
                callableStatement.setString(4, item.getUser_no());
                callableStatement.setString(5, item.getItem_id());
                callableStatement.setString(6, item.getBarcode());
                callableStatement.setString(7, item.getUnit());
                callableStatement.setString(8, item.getOptime());
                callableStatement.setDouble(9, item.getInprice());
                callableStatement.setDouble(10, item.getNew_inprice());
                callableStatement.setDouble(11, item.getOutprice());
                callableStatement.setDouble(12, item.getNew_outprice());
                callableStatement.setDouble(13, item.getOutprice2());
                callableStatement.setDouble(14, item.getNew_outprice2());
                callableStatement.setDouble(15, item.getVipprice());
                callableStatement.setDouble(16, item.getNew_vipprice());
                callableStatement.setString(17, item.getEncrypt());
                // Output 18 is a status code, and any non-zero value counts as a rejected item;
                // output 19 is the procedure's message, kept as statusMessage.
                callableStatement.registerOutParameter(18, Types.INTEGER);
                callableStatement.registerOutParameter(19, Types.VARCHAR);
                callableStatement.execute();
                int st = callableStatement.getInt(18);
                statusMessage = callableStatement.getString(19);
                Log.e("PriceTask", "st:" + st);
                if (st != 0) {
                    //通知handler改价失败的商品
                    item.setResult(statusMessage);
                    // what 40 tells the handler that this item failed; the item now carries the
                    // procedure's message as its result.
                    handler.sendMessage(buildMessage(item, 40));
                    while (true) {
                        //忙等待，直到调用setAck(true)
                        if (ackReceived) {
                            ackReceived = false;
                            break;
                        }
                    }
                }
            }

            if (!cancelled) {
                // pr_ZJJ_ScanInfo_end(类型,单据号,出错标识,错误说明)
                ScanInfoDao scanInfoDao = BaseApplication.getInstance().getDaoSession().getScanInfoDao();
                // Reads the local rows by sheetNo rather than from scanInfos, so every stored row
                // with this sheet number gets an end call.
                List<ScanInfo> infoList = scanInfoDao.queryBuilder().where(
                        ScanInfoDao.Properties.Sheet_no.eq(sheetNo)).list();
                // Closed before the variable is reused, because finally closes only the statement
                // it holds at the end.
                callableStatement.close();
                callableStatement = connection.prepareCall("{call pr_ZJJ_ScanInfo_end(?,?,?,?)}");
                for (ScanInfo scanInfo : infoList) {
                    callableStatement.setInt(1, scanInfo.getType());
                    callableStatement.setString(2, scanInfo.getSheet_no());
                    callableStatement.registerOutParameter(3, Types.INTEGER);
                    callableStatement.registerOutParameter(4, Types.VARCHAR);
                    callableStatement.execute();
                    statusMessage = callableStatement.getString(4);
                    int st = callableStatement.getInt(3);
                    // A row is deleted only after its end call returns 0. The first non-zero
                    // status stops the loop, which leaves that row and later ones stored, and the
                    // method still returns true.
                    if (st == 0) {
                        scanInfoDao.delete(scanInfo);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the handler or the DAO, becomes a false result
            // with its message, and is logged to pricetasklog.txt.
            statusMessage = "操作失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "pricetasklog.txt");
            return false;
        } finally {
            if (callableStatement != null) {
                try {
                    callableStatement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // True means every item was sent. Rejected items and a failed end call show up only
        // through the handler and statusMessage.
        return true;
    }

    /**
     * @param ack 是否收到回复
     */
    public void setAck(boolean ack) {
        this.ackReceived = ack;
    }

    /**
     * @param cancelled 是否取消
     */

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    protected void postResult(Boolean success) {
        Result result = new Result();
        result.setSuccess(success);
        result.setCode("SQL_PRICE");
        result.setType(type);
        result.setMsg(statusMessage);
        EventBusHelper.getInstance().post(result);
    }

    private Message buildMessage(Object obj, int what) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        return message;
    }
}
