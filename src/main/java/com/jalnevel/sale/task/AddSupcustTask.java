/*
 * Registers a supplier/customer record by calling the stored procedure pr_ZJJ_Insert_supcust on a
 * background thread, with fields taken from a Supcust bean. The procedure's returned number is
 * written back into the bean, and the bean is saved to the local SupcustDao only when the returned
 * status is 0. The status and the procedure's text are kept in the shared message field, which
 * onPostExecute posts in a Result with code SQL_ADD_SUPCUST through EventBusHelper.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.dao.SupcustDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class AddSupcustTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Supplied by the caller and never closed here; only the statement created from it is closed.
     */
    private final Connection connection;
    private final Supcust supcust;
    /**
     * Default failure text; each path that ends doInBackground either keeps it or replaces it
     * before onPostExecute reads it.
     */
    private String message = "\u64cd\u4f5c\u5931\u8d25";

    public AddSupcustTask(Connection connection, Supcust supcust) {

        this.connection = connection;
        this.supcust = supcust;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Declared outside the try so the finally block can close it after both success and
        // exception.
        CallableStatement cs = null;
        try {
            // On a closed or null connection an extra Result with code SQL_SUCCESS is posted, and
            // onPostExecute then posts a second one with SQL_ADD_SUPCUST, so subscribers see two
            // events.
            if (connection == null || connection.isClosed()) {
                message = "\u64cd\u4f5c\u5931\u8d25";
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }

            // builds the "(?,?,...)}" parameter list of the procedure call
            StringBuffer sbBuffer = new StringBuffer();
            sbBuffer.append("(");
            for (int i = 0; i < 8; i++) {
                sbBuffer.append("?,");
            }
            // Eight "?," give "(?,?,?,?,?,?,?,?,"; dropping the last comma and adding ")}" gives
            // "(?,?,?,?,?,?,?,?)}", which closes the "{call" begun on the next line.
            String property_condition = sbBuffer.toString().substring(0, sbBuffer.toString().length() - 1) + ")}";
            cs = connection.prepareCall("{call pr_ZJJ_Insert_supcust"
                    + property_condition);

            SupcustDao supcustDao = BaseApplication.getInstance().getDaoSession().getSupcustDao();

            // Parameter 1 is both input (the bean's number) and output; the output is read back
            // into the bean after execute.
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.setString(1, supcust.getSupcust_no());
            cs.setString(2, supcust.getSupcust_name());
            cs.setString(3, supcust.getSupcust_linkman());
            cs.setString(4, supcust.getSupcust_phone());
            cs.setString(5, supcust.getType());
            cs.setString(6, "");
            cs.registerOutParameter(7, Types.INTEGER);
            cs.registerOutParameter(8, Types.VARCHAR);
            cs.execute();
            // The bean gets the procedure's number before the local insert, so the stored row
            // carries that value.
            supcust.setSupcust_no(cs.getString(1));
            // Only status 0 leads to the local insert; any other status still returns true, with
            // the status carried in message.
            if (cs.getInt(7) == 0) {
                supcustDao.insert(supcust);
            }

            // message becomes "status,text", e.g. status 0 and text "ok" give "0,ok".
            message = "" + cs.getInt(7) + ",";
            message += cs.getString(8);
        } catch (Exception e) {
            e.printStackTrace();
            // A fixed prefix plus the exception text replaces the message, and the error is
            // written to addsupcusttasklog.txt.
            message = "\u65b0\u5efa\u5931\u8d25\uff0c" + e.getMessage();
            ErrorLogger.writeErrorLog(e, "addsupcusttasklog.txt");
            return false;
        } finally {
            if (cs != null) {
                try {
                    cs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        Result result1 = new Result();
        result1.setCode("SQL_ADD_SUPCUST");
        result1.setSuccess(result);
        result1.setMsg(message);
        EventBusHelper.getInstance().post(result1);
    }
}
