/*
 * Reads a summary of one transfer receipt's items over JDBC in the background and posts it as a
 * Result. doInBackground builds the query from storeId and receiptNo, lets RecordMapper fill
 * transferList, and records a message if anything fails. onPostExecute then always posts one
 * Result carrying the success flag, the list and the message under transferResultCode.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransFer;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.RecordMapper;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TransferByUserNameTask  extends AsyncTask<Void,Integer,Boolean> {
    private Connection connection;
    private String errorMessage = "数据获取失败";
    private String userName = "";
    /**
     * Public and static so subscribers can match the posted code. Changing it affects the Result
     * of every task posted after the change.
     */
    public static String transferResultCode = "TRANSFER_BILL_DATA";
    private int pageSize = 0;
    private int pageIndex = 0;
    String message = "";
    /**
     * Filled in the background and handed to the posted Result. It stays empty if the query fails
     * before mapping.
     */
    List<TransFer> transferList = new ArrayList<TransFer>();
    String sql;
    private String storeId;
    private String receiptNo;

    @Override
    protected Boolean doInBackground(Void... params) {
        ResultSet rs = null;
        Statement st = null;
        try {
            // Posts a failed SQL_SUCCESS Result here. onPostExecute then posts a second Result
            // under transferResultCode that carries the network message.
            if (connection == null || connection.isClosed() ) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                message = "网络连接失败";
                return false;
            }
            st = connection.createStatement();

            // Returns one aggregate row in TransFer's columns: Vendor holds the number of item
            // lines, VendorID holds the summed SendQty, and the other columns are blank. The
            // receipt is matched on both store and receipt number.
            if(AppConfig.mode>=20){
                sql="Select '' ReceiptNO,'' CheckOper,'' Memo,'' StoreID,'' ToStoreID,count(i.GoodsID) Vendor, sum(SendQty) VendorID from Transfer t,TransferItems i where t.StoreID=i.StoreID and t.ReceiptNO=i.ReceiptNO and t.StoreID="+TransferByUserNameTask.this.quote(storeId) +" and t.ReceiptNO="+TransferByUserNameTask.this.quote(receiptNo);
            }else  if(AppConfig.mode==10) {
            }
            rs = st.executeQuery(sql);
            RecordMapper.readTransfers(rs, transferList);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "数据获取失败," +e.getMessage();
            message = errorMessage;
            ErrorLogger.writeErrorLog(e,"TransferByUserNameTask.txt");
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException sqlEx) {sqlEx.printStackTrace();}
            }
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqlEx) { sqlEx.printStackTrace(); }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Result result = new Result();
        result.setSuccess(aBoolean);
        result.setCode(transferResultCode);
        result.setTransferList(transferList);
        result.setMsg(message);
        EventBusHelper.getInstance().post(result);
    }

    public TransferByUserNameTask(Connection connection, String userName , int pageSize, int pageIndex,String WarehouseId,String WarehousePlanNo){
        this.connection = connection;
        // toUpperCase throws if userName is null, so a null name fails at construction.
        this.userName = userName.toUpperCase();
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.storeId=WarehouseId;
        this.receiptNo=WarehousePlanNo;
    }

    // Wraps the value in a SQL string literal, doubling embedded single quotes
    private String quote(String s){
        // A null value becomes the literal 'null'. For example, a'b becomes 'a''b'.
        return "'"+String.valueOf(s).replace("'", "''")+"'";
    }
}
