/*
 * Creates a goods item on the database server through a stored procedure on a background thread,
 * and reports the outcome on the event bus. doInBackground binds the Goods fields and the operator
 * to a 20-parameter call. It copies the returned ids into the Goods and saves it locally when the
 * status is 0. The message field carries the resulting text to onPostExecute, which posts it in a
 * Result coded SQL_ADD_GOODS.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class AddGoodsTask extends
        AsyncTask<Void, Void, Boolean> {

    private final Goods goods;
    private final String operator;
    private final String sourceTag;
    /**
     * Owned by the caller: only the statement is closed here, never this connection.
     */
    private final Connection connection;
    private String message = "操作失败";

    public AddGoodsTask(Connection connection, Goods goods, String operator, String sourceTag) {
        this.connection = connection;
        this.goods = goods;
        this.operator = operator;
        this.sourceTag = sourceTag;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        CallableStatement callableStatement = null;
        try {

            // With no usable connection, a failed Result coded SQL_SUCCESS is posted here, and
            // onPostExecute then posts a second one coded SQL_ADD_GOODS with the default message.
            if (connection == null || connection.isClosed()) {
                message = "操作失败";
                Result r = new Result();
                r.setCode("SQL_SUCCESS");
                r.setSuccess(false);
                EventBusHelper.getInstance().post(r);
                return false;
            }
            // Parameter list "(?,?,...,?)}" for the 20 arguments of the procedure call
            StringBuilder placeHolder = new StringBuilder();
            placeHolder.append("(");
            for (int i = 0; i < 20; i++) {
                placeHolder.append("?,");
            }
            String sqlKey = placeHolder.toString();
            // Twenty "?," pieces after "(" give 41 characters; cutting the last one drops the
            // trailing comma, and ")}" closes both the list and the escape brace opened in
            // prepareCall.
            sqlKey = sqlKey.substring(0, sqlKey.length() - 1) + ")}";

            callableStatement = connection.prepareCall("{call pr_ZJJ_Insert_Item" + sqlKey);
            GoodsDao goodsDao = BaseApplication.getInstance().getDaoSession().getGoodsDao();
            // Parameters 1, 2, 19 and 20 are in-out: each gets an input value below and is also
            // registered for output, returning the item id, sub id, status code and status text.
            callableStatement.registerOutParameter(1, java.sql.Types.VARCHAR);
            callableStatement.registerOutParameter(2, java.sql.Types.VARCHAR);
            callableStatement.setString(1, "");
            callableStatement.setString(2, goods.getItem_subid());
            callableStatement.setString(3, goods.getBarcode());
            callableStatement.setString(4, goods.getGoodsname());
            callableStatement.setString(5, "");
            callableStatement.setString(6, goods.getItem_clsno());
            callableStatement.setString(7, goods.getItem_brand_no());
            callableStatement.setString(8, goods.getSupcust_no());
            callableStatement.setString(9, goods.getUnit());
            callableStatement.setString(10, goods.getSpec());
            callableStatement.setString(11, goods.getProduct_area());
            // A null price throws here, before execute, and ends in the catch block with the
            // exception text as the message.
            callableStatement.setDouble(12, goods.getInprice().doubleValue());
            callableStatement.setDouble(13, goods.getOutprice().doubleValue());
            callableStatement.setDouble(14, goods.getOutprice2().doubleValue());
            callableStatement.setDouble(15, goods.getVipprice().doubleValue());
            callableStatement.setInt(16, goods.getType());
            callableStatement.setString(17, operator);
            callableStatement.setString(18, "");
            callableStatement.setInt(19, 0);
            callableStatement.setString(20, "");
            callableStatement.registerOutParameter(19, java.sql.Types.INTEGER);
            callableStatement.registerOutParameter(20, java.sql.Types.VARCHAR);
            callableStatement.execute();
            // getMoreResults is false when the next result is an update count or there are none;
            // only then are the output values copied into the goods.
            if (!callableStatement.getMoreResults()) {
                goods.setItem_id(callableStatement.getString(1));
                goods.setItem_subid(callableStatement.getString(2));
                int type = callableStatement.getInt(19);
                if (0 == type) {
                    goodsDao.insertOrReplace(goods);
                }
            }
            // The message is built as status, comma, text even when the status is non-zero, and
            // the task still returns true, so a rejected insert shows only in this text.
            message = callableStatement.getInt(19) + ",";
            message += callableStatement.getString(20);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            message = "新建失败," + e.getMessage();
            ErrorLogger.writeErrorLog(e, "addgoodtasklog.txt");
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

    }


    @Override
    protected void onPostExecute(Boolean result) {
        Result r = new Result();
        r.setCode("SQL_ADD_GOODS");
        r.setSuccess(result);
        r.setMsg(message);
        EventBusHelper.getInstance().post(r);

    }

}
