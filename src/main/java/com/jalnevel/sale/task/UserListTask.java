/*
 * Reads every row of the view v_ZJJ_user on a background thread into userList through
 * ResultSetLoader.loadUsers. onPostExecute posts the list itself on success or the errorMsg string
 * on failure through EventBusHelper, so subscribers tell the outcome apart by the type of object
 * posted.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.ResultSetLoader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UserListTask extends AsyncTask<Void, Void, Boolean> {


    /**
     * The closed-connection path does not replace this, so on that path onPostExecute posts the
     * default text.
     */
    private String errorMsg = "\u6570\u636e\u83b7\u53d6\u5931\u8d25";
    private String extra = "";

    List<User> userList = new ArrayList<User>();

    private Connection connection;

    public UserListTask(Connection connection) {
        this.connection = connection;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Statement stmt = null;
        ResultSet rs = null;
        try {

            // This path also posts a Result with code SQL_SUCCESS before onPostExecute posts the
            // error string.
            if (connection == null || connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }
            stmt = connection.createStatement();
            // A hint to the driver for the number of rows fetched per round trip; it does not cap
            // how many rows are loaded.
            stmt.setFetchSize(200);
            rs = stmt.executeQuery("SELECT * FROM v_ZJJ_user");
            // A fresh Result is passed and not kept, so nothing the loader puts in it is read
            // here.
            ResultSetLoader.loadUsers(rs, userList, new Result());
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = "\u6570\u636e\u83b7\u53d6\u5931\u8d25," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "usertasklog.txt");

            return false;
        } finally {
            // The result set is closed before the statement that produced it.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            EventBusHelper.getInstance().post(userList);
        } else {
            EventBusHelper.getInstance().post(errorMsg);
        }
    }
}
