/*
 * Checks a user id and password by calling the stored procedure GetUserInfo with seven parameters
 * on a background thread. Positions 3 to 7 are outputs; when status output 7 is 1, the executed
 * statement and the password go to RecordMapper.saveUserInfo. The status becomes message, which
 * onPostExecute posts in a Result with code USER_LOGIN_CODE.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

    private String userId = "";
    private String password = "";
    String message = "";

    /**
     * Code that subscribers compare against; it is public, static and not final.
     */
    public static String USER_LOGIN_CODE = "USER_LOGIN";

    private String errorMsg = "\u6570\u636e\u83b7\u53d6\u5931\u8d25";

    List<UserInfo> userList = new ArrayList<UserInfo>();

    private Connection connection;

    public UserLoginTask(Connection connection, String user, String pw) {
        this.connection = connection;
        userId = user;
        password = pw;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean bl = true;
        try {

            if (connection == null || connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }

            // builds the "(?,?,...)}" parameter list of the procedure call
            StringBuffer sbBuffer = new StringBuffer();
            sbBuffer.append("(");
            for (int i = 0; i < 7; i++) {
                sbBuffer.append("?,");
            }
            // Seven "?," trimmed and closed give "(?,?,?,?,?,?,?)}".
            String property_condition = sbBuffer.toString().substring(0, sbBuffer.toString().length() - 1) + ")}";
            CallableStatement cs = connection.prepareCall("{call GetUserInfo"
                    + property_condition);
            // The inner finally closes the statement even when execute throws; the exception then
            // reaches the outer catch.
            try {
            cs.setString(1, userId);
            cs.setString(2, password);

            // Positions 3 to 6 get empty strings and are also registered as VARCHAR outputs,
            // making them in/out parameters.
            cs.setString(3, "");
            cs.setString(4, "");
            cs.setString(5, "");
            cs.setString(6, "");

            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.registerOutParameter(6, Types.VARCHAR);

            cs.registerOutParameter(7, Types.INTEGER);

            cs.execute();

            // Only status 1 stores user info; any status still returns true.
            if (cs.getInt(7) == 1) {
                RecordMapper.saveUserInfo(cs, password);
            }

            // message holds the status as text, e.g. "1", so receivers learn the login outcome
            // from the message and not from the success flag.
            message = cs.getInt(7) + "";

            } finally {
                cs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // errorMsg is set and logged, but onPostExecute sends message, which is still "" if
            // the failure came before the status was read.
            errorMsg = "\u6570\u636e\u83b7\u53d6\u5931\u8d25," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "UserInfoTask.txt");
            return false;
        }
        return bl;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Result userresult = new Result();
        userresult.setSuccess(result);
        userresult.setCode(USER_LOGIN_CODE);
        userresult.setMsg(message);
        EventBusHelper.getInstance().post(userresult);
    }
}
