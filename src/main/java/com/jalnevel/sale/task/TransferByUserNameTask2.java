/*
 * Loads transfer and receipt sheets from a SQL database over a JDBC connection on a background
 * thread, then posts them as an event. The constructor stores the connection and the filters.
 * doInBackground builds one SQL string whose shape depends on AppConfig.mode and the filters, then
 * fills transferList through RecordMapper.readTransfers. onPostExecute wraps the list and message
 * in a Result tagged with resultCode. The statement and result set are closed here, but the
 * connection is left open for the caller to manage.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransFer;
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

public class TransferByUserNameTask2 extends AsyncTask<Void, Void, Boolean> {
    private Connection connection;

    String sql;
    private String errorMessage = "数据获取失败";
    /**
     * Static and public, so every instance tags its posted Result with this same code, and
     * subscribers can match on it.
     */
    public static String resultCode = "TRANSFER_BY_USER_NAME";
    /**
     * Posted even when the query fails, so receivers may get an empty or partly filled list.
     */
    List<TransFer> transferList = new ArrayList<>();
    private String keyword = "";
    String message = "";
    private int queryType = 0;// 查询类型:0-单号,1-制单员,2-发往门点
    /**
     * Used only in the mode >= 20 query, where it is appended as a plain number.
     */
    private int operType = 0;

    public TransferByUserNameTask2(Connection connection, String keyword, int queryType,int operType) {
        this.connection = connection;
        // Upper-casing dereferences keyword, so a null keyword throws here, before the task runs.
        this.keyword = keyword.toUpperCase();
        this.queryType = queryType;
        this.operType=operType;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Statement statement = null;
        ResultSet rs = null;
        try {
            // On a missing or closed connection, a failure Result coded SQL_SUCCESS is posted at
            // once, and returning false makes onPostExecute post a second Result with resultCode.
            if (connection == null || connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                message = "网络连接失败";
                return false;

            }
            statement = connection.createStatement();


            // Reads TaskStockCounter left-joined to Transfer. For OperType 2 or 3, VendorID and
            // CheckOper use the transfer's target store, falling back to m.StoreID when there is
            // no matching transfer row.
            if (AppConfig.mode >=20) {
                sql="select  m.Status & 3 ToStoreID,m.StoreID StoreID,tr.Tostoreid StockStoreID, case when OperType in (2,3) then isnull(tr.toStoreID,m.storeID) else m.storeID end VendorID,   (case OperType when  0 then '采购收货单'           when 1 then '采购退货单' when 2 then '直调收货单'         when 3 then '直调出库单' when 4 then '批发退货单'  when 5 then '批发销售单'  else '电商发货单' end)        +' ' +(case when OperType=3 then (select storename  from stores st where st.storeid=tr.Tostoreid)  else ' ' end) +' '  Vendor,m.SheetId ReceiptNO,      tr.StoreID +case when OperType in (2,3) then '->'+isnull(tr.toStoreID,m.storeID) else '' end CheckOper,OperType Memo   " +
                        "from TaskStockCounter  m left join Transfer tr  on m.storeid=tr.storeid and m.sheetid=tr.ReceiptNO  " +
                        "where 1=1   " ;
                // Mode 22 matches OperType 2 rows by the transfer's destination store instead of
                // m.StoreID.
                if (AppConfig.mode==22)
                    sql+=" and (case when OperType=2 then (select t.ToStoreID from Transfer t where t.StoreID=m.StoreID and t.ReceiptNO=m.SheetID) else m.StoreID end)="+quote(BaseApplication.getInstance().getUserInfo().getStoreid());
                else
                    sql+=" and m.StoreID="+quote(BaseApplication.getInstance().getUserInfo().getStoreid());

                // A queryType outside 0 to 2 adds no keyword filter in this branch.
                if (!TextUtils.isEmpty(keyword)){
                switch (queryType) {
                    case 0://单据
                        sql+=" and m.SheetId like " + quote("%" + keyword + "%");
                        break;
                    case 1:
                        sql+=" and m.OperType ="+quote(keyword);
                        break;
                    case 2:
                        sql+=" and m.Status & 3= "+quote(keyword);
                        break;

                }
                }
                // The operType and status filters apply always, whatever the keyword. Status 5
                // passes (5 & 3 = 1), while Status 2 or 3 does not.
                sql+=" and m.OperType ="+String.valueOf(operType);
                sql+=" and m.Status & 3= 1 ";
                sql += "  order by   m.StoreID,m.SheetID ";
            }   else if (AppConfig.mode==10)
                {

                // ReceiptStatus & 4097 = 1 requires bit 1 set and bit 4096 clear, and the & 2 = 0
                // test also requires bit 2 clear.
                sql = "select '' ToStoreID,m.StoreID StoreID,m.StoreID StockStoreID,  m.VendorID,v.Vendor,m.SheetId ReceiptNO,cast(m.VendorID as varchar)+'     '+v.Vendor  CheckOper,'' Memo from   " +
                        " Manifest m,Vendor v,Stores h\n" +
                        " where   m.VendorID=v.VendorID  and  ReceiptType=0  and  ReceiptStatus  &  4097=1  and m.StoreID=h.StoreID  and  m.ReceiptStatus & 2=0   \n" +
                        " and m.StoreID="+quote(BaseApplication.getInstance().getUserInfo().getStoreid());
                if (!TextUtils.isEmpty(keyword)){
                    sql+=" and m.SheetId like " + quote("%" + keyword + "%");
                }
                sql+=" order by   m.StoreID,m.SheetID " ;
            }
            else {
                // 4098 is 4096 + 2, so rows need status bit 1 set and bits 2 and 4096 clear.
                if (AppConfig.mode == 1) { //配货单
                    sql = "SELECT  ToStoreID, StoreID,"
                            + "StoreID StockStoreID,"
                            + "sender VendorID,"
                            + " isnull(sender,'')+'/'+(select storename  from stores st where st.storeid=tr.Tostoreid) Vendor,"
                            + "ReceiptNO,isnull(CheckOper,'') + isnull(memo,'') CheckOper,'' Memo FROM Transfer tr WHERE Status & 1=1 AND Status & 4098=0  ";
                }  else if (AppConfig.mode==2) {//配货单
                    // Selects every Transfer column and adds empty VendorID and Vendor columns for
                    // the mapper.
                    sql="SELECT *,'' VendorID,'' Vendor FROM Transfer WHERE Status& 8=0 and Status& 4096=0 and  Status & 4=0  ";
                }

                //按收货门点查询时不限定本门点
                if (queryType != 2) {
                    // Skipped for queryType 2, so a search by receiving store can return sheets
                    // from any sending store.
                    sql += " AND StoreID=" + quote(BaseApplication.getInstance().getUserInfo().getStoreid());
                }


                if (queryType == 1) {//制单员
                    if (!TextUtils.isEmpty(keyword)) sql += " AND OrdOperator=" + quote(keyword);
                } else if (queryType == 2) {//收货门点
                    if (!TextUtils.isEmpty(keyword)) sql += " AND ToStoreID=" + quote(keyword);
                } else if (queryType == 0) {//单号
                    if (!TextUtils.isEmpty(keyword)) sql += " and ReceiptNO like " + quote("%" + keyword + "%");
                } else {
                    // A queryType other than 0, 1 or 2 matches the keyword against either the
                    // receipt number or the operator.
                    if (!TextUtils.isEmpty(keyword))
                        sql += " and ( ReceiptNO like " + quote("%" + keyword + "%") + " or  OrdOperator  like " + quote("%" + keyword + "%") + " ) ";
                }

                if (AppConfig.mode == 1) {
                    // Within each store, sheets whose memo contains 已拣货 sort after the rest, then
                    // by ReceiptNO descending.
                    sql += " order by   StoreID ,case when  charindex('已拣货',isnull(memo,''),0)>0 then 1 else 0 end  ,ReceiptNO desc ";
                }  else if (AppConfig.mode == 2) {
                    sql += " order by   StoreID ,ReceiptNO desc ";
                }
            }

            rs = statement.executeQuery(sql);
            // Rows are appended into the shared transferList that sendResult later posts.
            RecordMapper.readTransfers(rs, transferList);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text replaces the default message and is what the posted Result
            // carries.
            errorMessage = "数据获取失败," + e.getMessage();
            message = errorMessage;
            ErrorLogger.writeErrorLog(e, "TransferByUserNameTask.txt");
            return false;
        } finally {
            // The result set is closed before its statement, and a close failure is only printed
            // so it cannot hide the earlier result.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground, so subscribers receive the Result there.
        sendResult(success);
    }

    protected void sendResult(Boolean success) {
        Result result = new Result();
        result.setSuccess(success);
        result.setCode(resultCode);
        result.setTransferList(transferList);
        result.setMsg(message);
        EventBusHelper.getInstance().post(result);
    }
    // 转义单引号，防止SQL注入
    private String quote(String s) {
        // Single quotes are doubled, so O'Neil becomes 'O''Neil'. A null input becomes the quoted
        // text 'null'.
        return "'" + (s == null ? null : s.replace("'", "''")) + "'";
    }
}
