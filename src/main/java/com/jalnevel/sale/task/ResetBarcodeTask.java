/*
 * Sends barcodes held in a position-keyed map to the stored procedure pr_ZJJ_ResetBarcode on a
 * background thread. The placeholder list is sized from the map, the map values fill the leading
 * positions, and the three trailing positions are fixed. The procedure's status and text go into
 * message, which onPostExecute posts in a Result with code SQL_BARCODE.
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

public class ResetBarcodeTask extends AsyncTask<Void, Void, Boolean> {

    private Connection connection;
    private String message = "\u64cd\u4f5c\u5931\u8d25";

    /**
     * Values are read by the keys 1 to size, so the value at key k becomes call parameter k.
     */
    private Map<Integer, String> barcodeMap;

    public ResetBarcodeTask(Connection connection, Map<Integer, String> barcodeMap) {
        this.connection = connection;
        this.barcodeMap = barcodeMap;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        CallableStatement cs = null;
        try {
            // A closed or null connection also posts a Result with code SQL_SUCCESS, so two events
            // reach subscribers on that path.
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
            // The placeholder count is the map size plus three; three entries give
            // "(?,?,?,?,?,?)}".
            for (int i = 0; i < barcodeMap.size() + 3; i++) {
                sbBuffer.append("?,");
            }
            String property_condition = sbBuffer.toString().substring(0, sbBuffer.toString().length() - 1) + ")}";
            cs = connection.prepareCall("{call pr_ZJJ_ResetBarcode"
                    + property_condition);

            for (int i = 0; i < barcodeMap.size(); i++) {
                // Binds positions 1 to size; a key missing from the map gives null from Map.get
                // for that position.
                cs.setString(i + 1, barcodeMap.get(i + 1));
            }

            // Positions 4 to 6 are fixed: an empty string, then two VARCHAR outputs, so with three
            // map entries they follow straight after the barcodes.
            cs.setString(4, "");
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.registerOutParameter(6, Types.VARCHAR);

            cs.execute();
            // message becomes "status,text", with output 5 read as an int and output 6 as text.
            message = "" + cs.getInt(5) + ",";
            message += cs.getString(6);

            // The finally block closes the statement again; under JDBC, closing a closed statement
            // has no effect.
            cs.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text is appended to a fixed prefix and logged to barcodetasklog.txt.
            message = "\u4fee\u6539\u51fa\u9519," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "barcodetasklog.txt");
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
        result1.setSuccess(result);
        result1.setCode("SQL_BARCODE");
        result1.setMsg(message);
        EventBusHelper.getInstance().post(result1);
    }
}
