/*
 * Creates a transfer bill header in the database on a background thread. updateCheckInput calls
 * the stored procedure GetNo with the store ID and two fixed values to obtain a new sheet number
 * and receipt number as output parameters. It then inserts a Transfer row with that receipt
 * number, the source and target stores, the current user as sender and the server's current date.
 * onPostExecute posts a CREATE_BILL Result whose message is the receipt number on success or a
 * failure text otherwise.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class UpdateCheckInputTask2 extends AsyncTask<Void, Integer, Boolean> {

    private Connection connection;
    private String errorMessage = "数据获取失败";
    /**
     * Holds the new receipt number on success, the exception text on error, or a
     * connection-failure text when no open connection was given.
     */
    String resultMessage="";
    private Handler handler;
    private String storeId="";
    private String sheetNo="";
    private String receiptNo="";
    private String toStoreId="";
    /**
     * Default 5; the constructor always overwrites it.
     */
    private int status=5;

    public UpdateCheckInputTask2(Connection connection, String sheetno,String storeId,String
            toStoreId,
                                 Handler handler,int status) {
        // The sheetno argument goes into receiptNo, but updateCheckInput replaces it with GetNo's
        // fifth parameter before the insert.
        this.receiptNo = sheetno;
        this.storeId=storeId;
        this.toStoreId=toStoreId;
        this.connection = connection;
        this.handler = handler;
        this.status=status;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return updateCheckInput(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        postResult(aBoolean);
    }

    protected Boolean updateCheckInput(Void... voids) {
        ResultSet resultSet = null;
        Statement statement = null;
        CallableStatement proc = null;
        try {

            if (connection == null || connection.isClosed()) {
                Result resultModel = new Result();
                resultModel.setCode("SQL_SUCCESS");
                resultModel.setSuccess(false);
                EventBusHelper.getInstance().post(resultModel);
                resultMessage="网络连接失败";
                return false;
            }
            // Parameters 1 to 3 are inputs (store ID, 6, 1); 4 and 5 are VARCHAR outputs, which
            // must be registered before execute and read only after it.
            proc =
                    connection.prepareCall("{call GetNo ?,?,?,?,? }");
            proc.setString(1,storeId);
            proc.setInt(2,6);
            proc.setInt(3,1);
            proc.registerOutParameter(4,Types.VARCHAR);
            proc.registerOutParameter(5,Types.VARCHAR);
            proc.execute();
            sheetNo=proc.getString(4);
            receiptNo=proc.getString(5);
            // Status 1, Type 0 and Memo 'PDA' are fixed; SendDate is built on the server with SQL
            // Server's GETDATE and CONVERT style 23, which gives a yyyy-mm-dd string.
            String ins=" insert into Transfer(StoreID,ReceiptNO,ToStoreID,Status,Sender,SendDate,Type,Memo) values(" +
                    "?,?,?,1,?,CONVERT(varchar(100), GETDATE(), 23),0,'PDA' )";
            PreparedStatement insert = connection.prepareStatement(ins);
            // Kept in statement so the finally block closes the insert.
            statement = insert;
            insert.setString(1, storeId);
            insert.setString(2, receiptNo);
            insert.setString(3, toStoreId);
            // Sender is the logged-in user's ID taken from BaseApplication.
            insert.setString(4, BaseApplication.getInstance().getUserInfo().getUserid());
            insert.execute();
            // Logs the SQL text with its placeholders, not the bound values.
            Log.e("UpdateCheckInputTask",ins);

            resultMessage=receiptNo;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            resultMessage="操作失败,"+e.getMessage();
            ErrorLogger.writeErrorLog(e,"UpdateCheckInputTask.txt");
            return false;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();	 // 关闭记录集
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // The procedure call and the insert are closed separately; close failures are only
            // printed.
            if (proc != null) {
                try {
                    proc.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (statement != null) {
                try {
                    statement.close();		 // 关闭会话
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posted for both outcomes; subscribers read the success flag before treating the message as a
     * receipt number.
     */
    protected void postResult(Boolean aBoolean) {
        Result result = new Result();
        result.setSuccess(aBoolean);
        result.setCode("CREATE_BILL");
        result.setMsg(resultMessage);
        EventBusHelper.getInstance().post(result);

    }

}
