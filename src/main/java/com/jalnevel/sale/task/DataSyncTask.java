/*
 * Runs in the background to replace the app's local tables with fresh copies of the server's
 * views, read over the given JDBC connection. doInBackground first empties every local DAO. It
 * then loads the tables one after another in a fixed order: for each it counts the rows, sets that
 * count on a shared Result, lets ResultSetLoader fill a list from the full query, stores the list
 * in one transaction and posts the Result on the event bus as progress. Three views are loaded
 * only when a probe query finds them in the server's catalog. currentTable and errorMessage are
 * updated as the load goes, so onPostExecute can report which stage failed.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Brand;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.Color;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.LatestPrice;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.Size;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.Unit;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.bean.UserRight;
import com.jalnevel.sale.bean.Vips;
import com.jalnevel.sale.dao.BatchDao;
import com.jalnevel.sale.dao.BranchDao;
import com.jalnevel.sale.dao.BrandDao;
import com.jalnevel.sale.dao.CategoryDao;
import com.jalnevel.sale.dao.ColorDao;
import com.jalnevel.sale.dao.DaoSession;
import com.jalnevel.sale.dao.GoodsDao;
import com.jalnevel.sale.dao.LatestPriceDao;
import com.jalnevel.sale.dao.MasterDao;
import com.jalnevel.sale.dao.OtherDao;
import com.jalnevel.sale.dao.SizeDao;
import com.jalnevel.sale.dao.StockDao;
import com.jalnevel.sale.dao.SupcustDao;
import com.jalnevel.sale.dao.UnitDao;
import com.jalnevel.sale.dao.UserDao;
import com.jalnevel.sale.dao.UserRightDao;
import com.jalnevel.sale.dao.VipsDao;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.ResultSetLoader;
import com.jalnevel.sale.util.UserRightHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress goes out through event-bus posts, not through publishProgress. The Boolean result tells
 * whether every stage finished.
 */
public class DataSyncTask extends AsyncTask<Void, Goods, Boolean> {
    /**
     * The caller opens and owns this connection. The task closes only the statements and result
     * sets it creates, never the connection itself.
     */
    private Connection connection;
    /**
     * Holds the label of the stage now loading. After an exception it still names the stage that
     * threw, which onPostExecute puts into the error text.
     */
    private String currentTable;
    /**
     * Default text used on failure. The catch block overwrites it with the exception's message.
     */
    private String errorMessage = "数据加载失败";
    /**
     * Limits the stock and batch queries to one branch. It is always passed through escapeSql
     * before it goes into SQL.
     */
    private String branchNo;

    /**
     * Nothing is validated here. A null or closed connection is only detected when doInBackground
     * runs.
     */
    public DataSyncTask(Connection con, String branchNo) {
        this.connection = con;
        this.branchNo = branchNo;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        ResultSet rs = null;
        Statement st = null;
        try {
            // Returns before anything is deleted, so the local data stays as it was. It posts a
            // Result with success false under code SQL_SUCCESS, and the false return makes
            // onPostExecute post an error string as well.
            if (connection == null || connection.isClosed() ) {
                Result res = new Result();
                res.setCode("SQL_SUCCESS");
                res.setSuccess(false);
                EventBusHelper.getInstance().post(res);
                return false;
            }

            // There is one list per table. Each is filled by a ResultSetLoader method, written in
            // a single transaction and then cleared.
            List<Branch> blist = new ArrayList<Branch>();
            List<Goods> glist = new ArrayList<Goods>();
            List<Supcust> slist = new ArrayList<Supcust>();
            List<Color> colorlist = new ArrayList<Color>();
            List<Brand> brandlist = new ArrayList<Brand>();
            List<Unit> unitlist = new ArrayList<Unit>();
            List<Size> sizelist = new ArrayList<Size>();
            List<Category> categorylist = new ArrayList<Category>();
            List<Vips> viplist = new ArrayList<Vips>();
            List<Stock> Stocklist = new ArrayList<Stock>();
            List<Other> Otherlist = new ArrayList<Other>();
            List<User> UserList = new ArrayList<User>();
            List<Master> Masterlist = new ArrayList<Master>();
            List<UserRight> UserRightList = new ArrayList<UserRight>();
            List<LatestPrice> LastPricelist = new ArrayList<LatestPrice>();
            List<Batch> Batchlist = new ArrayList<Batch>();

            // Every local table is wiped before any remote query runs. If a later stage throws,
            // the failing table and every table after it stay empty until a sync succeeds.
            DaoSession daoSession = BaseApplication.getInstance().getDaoSession();
            GoodsDao goodsDao = daoSession.getGoodsDao();
            goodsDao.deleteAll();
            SupcustDao supcustDao = daoSession.getSupcustDao();
            supcustDao.deleteAll();
            ColorDao colorDao = daoSession.getColorDao();
            colorDao.deleteAll();
            BrandDao brandDao = daoSession.getBrandDao();
            brandDao.deleteAll();
            BranchDao branchDao = daoSession.getBranchDao();
            branchDao.deleteAll();
            UnitDao unitDao = daoSession.getUnitDao();
            unitDao.deleteAll();
            SizeDao sizedao = daoSession.getSizeDao();
            sizedao.deleteAll();
            CategoryDao categoryDao = daoSession.getCategoryDao();
            categoryDao.deleteAll();
            VipsDao vipdao = daoSession.getVipsDao();
            vipdao.deleteAll();
            StockDao stockDao = daoSession.getStockDao();
            stockDao.deleteAll();
            OtherDao otherdao = daoSession.getOtherDao();
            otherdao.deleteAll();
            UserDao userdao = daoSession.getUserDao();
            userdao.deleteAll();
            UserRightDao UserrightDao = daoSession.getUserRightDao();
            UserrightDao.deleteAll();
            MasterDao masterDao = daoSession.getMasterDao();
            masterDao.deleteAll();
            LatestPriceDao lastPriceDao = daoSession.getLatestPriceDao();
            lastPriceDao.deleteAll();
            BatchDao batchDao = daoSession.getBatchDao();
            batchDao.deleteAll();
            // Clearing the session's cached entities means later reads cannot return objects for
            // rows that were just deleted.
            if (daoSession != null) {
                daoSession.clear();
            }

            // This one Result is reused and posted once per table (the last table gets its own, so
            // that its final event, which opens the login, is seen once). A subscriber that keeps
            // the reference sees it change as later tables overwrite code and sizes.
            Result result = new Result();
            // One Statement serves every query. Under JDBC, running a new query on it closes its
            // current ResultSet, so each count result is finished before the row query replaces
            // it.
            st = connection.createStatement();

            // 加载所有商品
            currentTable = "商品列表";
            // Each table follows the same pattern: count first, so totalsize is known before the
            // loader, which also receives result, starts reading. For example, 1200 matching goods
            // give totalsize 1200, and after the insert transferredBytes is also set to 1200, so
            // the posted event shows the table as complete.
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_item where type<10");
            // count(*) with no GROUP BY always yields exactly one row, so the return value of
            // next() is not checked.
            rs.next();
            int total = rs.getInt(1);

            result.setTotalsize(total);
            // Uses the same type<10 filter as the count, so totalsize matches the number of rows
            // the loader reads.
            rs = st.executeQuery("SELECT * FROM v_ZJJ_item where type<10");
            result.setCode("SQL_SYN_GOODS");
            ResultSetLoader.loadGoods(rs, glist, result);
            // Writes the whole list in one transaction. A row whose key repeats replaces the
            // earlier row instead of failing.
            goodsDao.insertOrReplaceInTx(glist);
            // Overwrites whatever progress the loader recorded with the full count, marking this
            // table as done in the posted event.
            result.setTransferredBytes(total);
            EventBusHelper.getInstance().post(result);
            // Frees the stored rows before the next table loads.
            glist.clear();


            // 加载所有供应商客户
            currentTable = "往来单位";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_supcust");
            rs.next();
            int sync_slist = rs.getInt(1);
            // Code and totalsize are both set before anything is posted, so their order here does
            // not matter.
            result.setCode("SQL_SYN_SUPCUST");
            result.setTotalsize(sync_slist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_supcust");
            ResultSetLoader.loadSupcusts(rs, slist, result);
            supcustDao.insertOrReplaceInTx(slist);
            result.setTransferredBytes(sync_slist);
            EventBusHelper.getInstance().post(result);
            slist.clear();



            // 加载所有颜色对照表
            currentTable = "颜色列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_color");
            rs.next();
            int sync_colorlist = rs.getInt(1);
            result.setCode("SQL_SYN_COLOR");
            result.setTotalsize(sync_colorlist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_color");
            ResultSetLoader.loadColors(rs, colorlist, result);
            colorDao.insertOrReplaceInTx(colorlist);
            result.setTransferredBytes(sync_colorlist);
            EventBusHelper.getInstance().post(result);
            colorlist.clear();

            // 加载所有品牌表
            currentTable = "品牌列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_item_brand");
            rs.next();
            int sync_brandlist = rs.getInt(1);
            result.setCode("SQL_SYN_BRAND");
            result.setTotalsize(sync_brandlist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_item_brand");
            ResultSetLoader.loadBrands(rs, brandlist, result);
            brandDao.insertOrReplaceInTx(brandlist);
            result.setTransferredBytes(sync_brandlist);
            EventBusHelper.getInstance().post(result);
            brandlist.clear();

            // 加载所有仓库表
            currentTable = "仓库列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_Branch");
            rs.next();
            int sync_blist = rs.getInt(1);
            result.setCode("SQL_SYN_BRANCH");
            result.setTotalsize(sync_blist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_Branch");
            ResultSetLoader.loadBranchList(rs, blist, result);
            branchDao.insertOrReplaceInTx(blist);
            result.setTransferredBytes(sync_blist);
            EventBusHelper.getInstance().post(result);
            blist.clear();

            // 加载所有单位表
            currentTable = "单位列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_item_units");
            rs.next();
            int sync_unitlist = rs.getInt(1);
            result.setCode("SQL_SYN_UNIT");
            result.setTotalsize(sync_unitlist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_item_units");
            ResultSetLoader.loadUnits(rs, unitlist, result);
            unitDao.insertOrReplaceInTx(unitlist);
            result.setTransferredBytes(sync_unitlist);
            EventBusHelper.getInstance().post(result);
            unitlist.clear();


            // 加载所有尺码对照表
            currentTable = "尺码列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_size");
            rs.next();
            int sync_sizelist = rs.getInt(1);
            result.setCode("SQL_SYN_SIZE");
            result.setTotalsize(sync_sizelist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_size");
            ResultSetLoader.loadSizes(rs, sizelist, result);
            sizedao.insertOrReplaceInTx(sizelist);
            result.setTransferredBytes(sync_sizelist);
            EventBusHelper.getInstance().post(result);
            sizelist.clear();


            // 加载所有分类表
            currentTable = "分类列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_item_clsno");
            rs.next();
            int sync_categorylist = rs.getInt(1);
            result.setCode("SQL_SYN_CATEGORY");
            result.setTotalsize(sync_categorylist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_item_clsno");
            ResultSetLoader.loadCategories(rs, categorylist, result);
            categoryDao.insertOrReplaceInTx(categorylist);
            result.setTransferredBytes(sync_categorylist);
            EventBusHelper.getInstance().post(result);
            categorylist.clear();


            // 加载所有会员表
            currentTable = "会员列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_vips");
            rs.next();
            int sync_viplist = rs.getInt(1);
            result.setCode("SQL_SYN_VIP");
            result.setTotalsize(sync_viplist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_vips");
            ResultSetLoader.loadVips(rs, viplist, result);
            vipdao.insertOrReplaceInTx(viplist);
            result.setTransferredBytes(sync_viplist);
            EventBusHelper.getInstance().post(result);
            viplist.clear();

            // 加载所有库存表
            currentTable = "库存列表";
            // The count and the row query share the branch filter, so totalsize matches the rows
            // loaded for this branch only.
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_goods_stock_qty where branch_no='" + escapeSql(branchNo) + "'");
            rs.next();
            int sync_stocklist = rs.getInt(1);
            result.setCode("SQL_SYN_STOCK");
            result.setTotalsize(sync_stocklist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_goods_stock_qty where branch_no='" + escapeSql(branchNo) + "'");
            ResultSetLoader.loadStocks(rs, Stocklist, result);
            stockDao.insertOrReplaceInTx(Stocklist);
            result.setTransferredBytes(sync_stocklist);
            EventBusHelper.getInstance().post(result);
            Stocklist.clear();

            // 加载其它表
            currentTable = "其它列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_other");
            rs.next();
            int sync_Otherlist = rs.getInt(1);
            result.setCode("SQL_SYN_OTHER");
            result.setTotalsize(sync_Otherlist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_other");
            ResultSetLoader.loadOthers(rs, Otherlist, result);
            otherdao.insertOrReplaceInTx(Otherlist);
            result.setTransferredBytes(sync_Otherlist);
            EventBusHelper.getInstance().post(result);
            Otherlist.clear();

            // Probes whether the optional view exists. The Oracle branch counts matching rows in
            // user_views, while the other branch returns one row of 1 only when sysobjects has the
            // name; hasPermission decides from that result. getSqlType() must not return null,
            // because equals is called on it.
            if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
                rs = st.executeQuery("select count(*) as permission from user_views where VIEW_NAME = 'v_ZJJ_goods_list'");
            } else {
                rs = st.executeQuery("select 1 as 'permission' from sysobjects where name = 'v_ZJJ_goods_list'");
            }
            // currentTable changes only inside this block. If the probe query itself throws, the
            // error names the previous stage.
            if (ResultSetLoader.hasPermission(rs)) {
                // 加载批号表
                currentTable = "批号表";
                rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_goods_list");
                rs.next();
                int sync_Batchlist = rs.getInt(1);
                result.setCode("SQL_SYN_USER");
                result.setTotalsize(sync_Batchlist);
                // The left join keeps every batch row even when this branch has no stock row for
                // it; stock_qty is then null. Rows match on item id, batch number and branch.
                rs = st.executeQuery("SELECT a.*,b.stock_qty FROM v_ZJJ_goods_list a left JOIN (select * from v_ZJJ_goods_stock_qty where branch_no ='" + escapeSql(branchNo) + "')b on a.item_id=b.item_id and a.batch_no=b.batch_no and a.Branch_no=b.branch_no ");
                ResultSetLoader.loadBatches(rs, Batchlist, result);
                batchDao.insertOrReplaceInTx(Batchlist);
                result.setTransferredBytes(sync_Batchlist);
                EventBusHelper.getInstance().post(result);
            }

            // 加载用户表
            currentTable = "用户列表";
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_user");
            rs.next();
            int sync_Userlist = rs.getInt(1);
            result.setCode("SQL_SYN_USER");
            result.setTotalsize(sync_Userlist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_user");
            ResultSetLoader.loadUsers(rs, UserList, result);
            userdao.insertOrReplaceInTx(UserList);
            result.setTransferredBytes(sync_Userlist);
            EventBusHelper.getInstance().post(result);
            UserList.clear();

            if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
                rs = st.executeQuery("select count(*) as permission from user_views where VIEW_NAME = 'v_ZJJ_userRight'");
            } else {
                rs = st.executeQuery("select 1 as 'permission' from sysobjects where name = 'v_ZJJ_userRight'");
            }
            if (ResultSetLoader.hasPermission(rs)) {
                // 加载用户权限列表
                currentTable = "用户权限列表";
                // There is no count query here, and loadUserRights takes no Result, so this table
                // posts no progress event.
                rs = st.executeQuery("SELECT * FROM v_ZJJ_userRight");
                ResultSetLoader.loadUserRights(rs, UserRightList);
                UserrightDao.insertOrReplaceInTx(UserRightList);
                // Requires a logged-in user on BaseApplication, because getCurrentUser() is dereferenced
                // here. Rights are applied right after they are stored.
                UserRightHelper.applyUserRights(BaseApplication.getInstance().getCurrentUser().getUser_no());

                // An empty rights view switches the SP_USER_RIGHT setting off. A non-empty view
                // leaves the setting unchanged.
                if (UserRightList.size() == 0){
                    BaseApplication.getInstance().getSettings().putBoolean("SP_USER_RIGHT", false);
                }
            }

            if (BaseApplication.getInstance().getSqlType().equals("Oracle")) {
                rs = st.executeQuery("select count(*) as permission from user_views where VIEW_NAME = 'v_ZJJ_latest_price'");
            } else {
                rs = st.executeQuery("select 1 as 'permission' from sysobjects where name = 'v_ZJJ_latest_price'");
            }
            if (ResultSetLoader.hasPermission(rs)) {
                // 加载历史价格表
                currentTable = "历史价格表";
                rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_latest_price");
                rs.next();
                int sync_LatePricelist = rs.getInt(1);
                result.setCode("SQL_SYN_LASTPRICE");
                result.setTotalsize(sync_LatePricelist);
                rs = st.executeQuery("SELECT * FROM v_ZJJ_latest_price");
                ResultSetLoader.loadLatestPrices(rs, LastPricelist, result);
                lastPriceDao.insertOrReplaceInTx(LastPricelist);
                result.setTransferredBytes(sync_LatePricelist);
                EventBusHelper.getInstance().post(result);
                LastPricelist.clear();
            }

            // 加载盘点批次号列表
            currentTable = "盘点批次号列表";
            // Both queries keep only rows with type 9 and approve_flag 0, so the count and the
            // loaded rows agree.
            rs = st.executeQuery("SELECT count(*) FROM v_ZJJ_Bills_master where type=9 and approve_flag=0");
            rs.next();
            int sync_Masterlist = rs.getInt(1);
            result = new Result();
            result.setCode("SQL_SYN_MASTER");
            result.setTotalsize(sync_Masterlist);
            rs = st.executeQuery("SELECT * FROM v_ZJJ_Bills_master where type=9 and approve_flag=0");
            ResultSetLoader.loadMasters(rs, Masterlist, result);
            masterDao.insertOrReplaceInTx(Masterlist);
            result.setTransferredBytes(sync_Masterlist);
            EventBusHelper.getInstance().post(result);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            ErrorLogger.writeErrorLog(e,"syntasklog.txt");
            return false;
        } finally {
            // Errors while closing are only printed, so they cannot change the value the method
            // returns.
            if (rs != null)
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            if (st != null)
                try {
                    st.close();
                } catch (SQLException sqlEx) {
                    sqlEx.printStackTrace();
                }
        }
        // Reached only when every stage ran without an exception.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // On success nothing is posted here, because each table already posted its Result. On
        // failure a plain String joins the stage label and errorMessage, so subscribers need a
        // String handler to receive it.
        if (!aBoolean) {
            EventBusHelper.getInstance().post(currentTable + "同步出错," + errorMessage);
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String s) {
        // String.valueOf turns null into the text "null" instead of throwing. For example, a'b
        // becomes a''b.
        return String.valueOf(s).replace("'", "''");
    }
}
