/*
 * Calls the stored procedure pr_ZJJ_ResetPrices with values from a map keyed by parameter
 * position, and posts the returned status and text as a SQL_GOODS_UPDATE Result. doInBackground
 * builds the call string, binds inputs 1 to 9 and reads two output parameters. onPostExecute
 * always posts, with success false and an error text when binding, parsing or the call fails.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

public class UpdateGoodsTask extends AsyncTask<Void, Void, Boolean> {
    private String message = "操作失败";
    private Connection connection;
    /**
     * Keys are 1-based parameter positions. The fixed bindings below read keys 5 to 8, so the map
     * is expected to hold keys 1 to 8.
     */
    private Map<Integer, String> params;

    public UpdateGoodsTask(Connection connection, Map<Integer, String> params) {
        this.connection = connection;
        this.params = params;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        CallableStatement statement = null;
        try {
            if (this.connection == null || this.connection.isClosed()) {
                this.message = "操作失败";
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                return false;
            }
            // One placeholder per map entry plus three extra parameters
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            // Eight entries give 11 question marks: eight inputs, the empty ninth input and two
            // outputs. The trailing comma is cut off and ')}' closes the JDBC call escape.
            for (int i = 0; i < this.params.size() + 3; i++) {
                builder.append("?,");
            }
            String placeholders = builder.toString().substring(0, builder.toString().length() - 1) + ")}";
            statement = this.connection.prepareCall("{call pr_ZJJ_ResetPrices" + placeholders);
            // Binds positions 1 to size minus 4 as strings; with eight entries that is positions 1
            // to 4.
            for (int i = 0; i < this.params.size() - 4; i++) {
                statement.setString(i + 1, this.params.get(i + 1));
            }
            // Keys 5 to 7 must parse as numbers. A missing key or text such as abc throws, and the
            // catch turns that into a failed result.
            statement.setDouble(5, Double.valueOf(this.params.get(5)).doubleValue());
            statement.setDouble(6, Double.valueOf(this.params.get(6)).doubleValue());
            statement.setDouble(7, Double.valueOf(this.params.get(7)).doubleValue());
            statement.setString(8, this.params.get(8));
            statement.setString(9, "");
            statement.registerOutParameter(10, Types.VARCHAR);
            statement.registerOutParameter(11, Types.VARCHAR);
            statement.execute();
            // The message becomes the status and the text joined by a comma; for example, status 1
            // and text done give 1,done.
            this.message = statement.getInt(10) + ",";
            this.message = this.message + statement.getString(11);
            statement.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "修改出错," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "goods_update_tasklog.txt");
            return false;
        } finally {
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
    protected void onPostExecute(Boolean bool) {
        Result result = new Result();
        result.setSuccess(bool);
        result.setCode("SQL_GOODS_UPDATE");
        result.setMsg(this.message);
        EventBusHelper.getInstance().post(result);
    }
}
