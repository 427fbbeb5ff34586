/*
 * Loads the line items of one transfer or receiving sheet from a SQL database on a background
 * thread and publishes them through the app's event bus. The SQL is chosen by the static
 * AppConfig.mode. Modes 1, 2 and 10 read the item rows directly. Modes 20 to 25 and 27 wrap a
 * per-mode base query in counter-level joins on TaskStockCounterItems, filtered by counter number
 * and goods code. queryItems runs in doInBackground, filling transferItems and resultMessage.
 * onPostExecute then passes its Boolean to deliverResult, which posts a Result carrying that list
 * and message.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.util.ErrorLogger;
import com.jalnevel.sale.util.RecordMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TransferItemTask extends AsyncTask{
    /**
     * Failure text; queryItems replaces it with the same prefix plus the exception message when
     * the query throws.
     */
    private String errorMessage = "数据获取失败";
    /**
     * Filled by RecordMapper on the background thread and read by deliverResult on the main thread
     * afterwards; it stays empty when the query fails or the connection is unusable.
     */
    List<TransferItem> transferItems = new ArrayList<>();
    String sheetId;
    /**
     * Stays empty on success, so the posted Result only carries a message when something went
     * wrong.
     */
    String resultMessage = "";
    String storeId;
    private Connection connection;
    String sql;
    private boolean enabled = false;
    /**
     * Empty or "*" means no counter filter in the counter-based modes.
     */
    private String counterNo = "";
    /**
     * Matched against either the goods ID or the barcode; empty or "*" disables the filter and "*"
     * also sets the "all" tag on the result.
     */
    private String goodsFilter = "";
    public static String TRANSFER_ITEM_TYPE = "TRANSFER_ITEM";

    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute parameters are ignored; all inputs come from the constructor.
        return queryItems();
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast is safe to unbox because queryItems only returns the literals true or false.
        deliverResult((Boolean) o);
    }

    /**
     * Leaves counterNo and goodsFilter empty, so the counter modes run unfiltered and
     * deliverResult tags the result "barcode".
     */
    public TransferItemTask(Connection connection, String storeId,String sheetId){

        this.connection = connection;
        this.storeId = storeId;
        this.sheetId = sheetId;
        this.enabled = false;
    }

    public TransferItemTask(Connection connection,String storeId,String sheetId,String counterNo,String goodsFilter,boolean enabled){

        this.connection = connection;
        this.storeId = storeId;
        this.sheetId = sheetId;
        this.enabled = enabled;
        this.counterNo = counterNo;
        this.goodsFilter = goodsFilter;

    }

    /**
     * Builds one SELECT for the current mode, runs it on the shared connection and maps every row
     * into transferItems. Returns true on success and false on any exception or an unusable
     * connection. The statement and result set are closed here, but the connection is not.
     */
    protected  Boolean queryItems(Void... voids){
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            // In this case a separate Result with code "SQL_SUCCESS" and success false is posted
            // right away, before onPostExecute posts the normal TRANSFER_ITEM result.
            if (connection == null || connection.isClosed()) {
                Result result = new Result();
                result.setCode("SQL_SUCCESS");
                result.setSuccess(false);
                EventBusHelper.getInstance().post(result);
                resultMessage = "网络连接失败";
                return false;
            }
            statement = connection.createStatement();
            // Each branch only assigns sql. Any mode not listed leaves sql as it was before the
            // switch.
            switch (AppConfig.mode) {
                case 1:
                     // Reads TransferItems rows directly, with SendQty and OrderQty both taken
                     // from i.SendQty. CounterNO joins every counter holding the goods with
                     // commas, using FOR XML PATH and STUFF to drop the leading comma.
                     sql = "select i.ReceiptNO [ReceiptNO],i.StoreID,g.goodsID,g.name,i.BuyPrice Price,g.BarCode,g.Specification,0 AQty,i.StockPrice,i.BuyPrice,i.PromFlag,isnull(i.SendQty,0) SendQty," +
                            "i.RecQty,isnull(i.SendQty,0) OrderQty " +
                            ",convert(varchar(500),STUFF((select ','+ c.CounterNO from  CounterGoods x,Counter c where x.StoreID=i.StoreID and c.CID=x.CID and x.StoreID=c.StoreID  and x.goodsid=i.goodsid  For XML path('')),1,1,'')) as CounterNO " +
                            ",'' ValidDate, " +
                            "  (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where i.StoreID = s.StoreID AND i.GoodsID = s.GoodsID) as StockQty  " +
                            ",case when g.Property & 131072=131072 then 0 else 1 end Propertyflag " +
                            "  FROM  TransferItems i ,goods g  " +
                            "WHERE i.GoodsID=g.GoodsID AND i.ReceiptNO=" + quote(sheetId) + " AND i.StoreID=" + quote(storeId)+
                            " ORDER BY CounterNO" ;
                    break;
                case 2:
                       // Same as mode 1 except SendQty comes from i.AQty while OrderQty still
                       // comes from i.SendQty.
                       sql = "select i.ReceiptNO [ReceiptNO],i.StoreID,g.goodsID,g.name,i.BuyPrice Price,g.BarCode,g.Specification,0 AQty,i.StockPrice,i.BuyPrice,i.PromFlag,isnull(i.AQty,0) SendQty," +
                            "i.RecQty,isnull(i.SendQty,0) OrderQty " +
                            ",convert(varchar(500),STUFF((select ','+ c.CounterNO from  CounterGoods x,Counter c where x.StoreID=i.StoreID and c.CID=x.CID and x.StoreID=c.StoreID  and x.goodsid=i.goodsid  For XML path('')),1,1,'')) as CounterNO  " +
                            " ,'' ValidDate, " +
                            "  (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where i.StoreID = s.StoreID AND i.GoodsID = s.GoodsID) as StockQty  " +
                            " ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag  " +
                            " FROM  TransferItems i ,goods g  WHERE i.GoodsID=g.GoodsID AND i.ReceiptNO=" + quote(sheetId) + " AND i.StoreID=" + quote(storeId) +
                            " ORDER BY CounterNO" ;
                    break;
                case 10:
                    // Reads receipt Items through Manifest, matched by the sheet ID. It has no
                    // counter list, and RecQty is reported as SendQty.
                    sql = "select m.SheetID [ReceiptNO],i.StoreID,g.goodsID,g.name,i.BuyPrice Price,g.BarCode,g.Specification,0 AQty,i.StockPrice,i.BuyPrice,i.PromFlag,RecQty SendQty,i.RecQty,i.OrderQty, '' CounterNO  " +
                            ", '' ValidDate, " +
                            " (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where i.StoreID = s.StoreID AND i.GoodsID = s.GoodsID) as StockQty  " +
                            ",case when g.Property & 131072=131072 then 0 else 1 end Propertyflag  " +
                            "from Items i,Goods g,Manifest m \n" +
                            "where i.GoodsID=g.GoodsID and i.ReceiptID=m.ReceiptID and i.StoreID=m.StoreID \n" +
                            "and i.StoreID="+quote(storeId)+" and m.SheetID=" + quote(sheetId);
                    sql += " order by g.goodsID ";
                    break;
                // These modes first build a base query (sql2) of StoreID, ReceiptNO, GoodsID and
                // an absolute Qty. They then join it, aliased tmp, with counter task totals.
                case 20: case 21: case 22: case 23: case 24: case 25: case 27:

                    String sql2 = "";
                    String sWhere = "";

                    switch (AppConfig.mode) {

                        case 20: case 21:
                            // Qty adds received and pre-received quantity before taking the
                            // absolute value; for example RecQty -3 and RecPreQty null gives 3.
                            sql2 = "select m.StoreID, SheetID ReceiptNO ,GoodsID,abs(isnull(i.RecQty,0)+isnull(i.RecPreQty,0)) Qty,BuyPrice price, BuyPrice,isnull(StockPrice,0) StockPrice " +
                                    "      from Manifest m,Items i where m.StoreID=i.StoreID and m.ReceiptID=i.ReceiptID and m.StoreID=" + quote(storeId) + " and m.SheetID=" + quote(sheetId) ;
                            break;

                        case 22: case 23:
                            sql2 = "   select i.StoreID,  ReceiptNO ,GoodsID,abs(isnull(i.SendQty,0)) Qty,BuyPrice price, BuyPrice,isnull(StockPrice,0) StockPrice " +
                                    "                            from TransferItems i " +
                                    "                            where i.StoreID=" + quote(storeId) + " and i.ReceiptNO=" + quote(sheetId);
                            break;

                        case 24: case 25: case 27:
                            // Here the price column is the item's own price while BuyPrice is
                            // filled from saleprice.
                            sql2 = "   select  i.StoreID, i.SheetID ReceiptNO ,GoodsID,abs(isnull(i.SendQty,0)+isnull(i.SendPreQty,0)) Qty , price,saleprice BuyPrice,isnull(StockPrice,0) StockPrice " +
                                    "                     from ClientPurItem i" +
                                    "                     where i.StoreID=" + quote(storeId) + " and i.SheetID=" + quote(sheetId);
                            break;
                        default:
                            break;
                    }



                    // Each later condition assigns sWhere rather than appending. A goods filter
                    // replaces this store condition, and a counter filter replaces whichever came
                    // before.
                    sWhere = " and tmp.StoreID=" +quote(storeId);

                    if (!goodsFilter.equals("*") && !goodsFilter.equals("")){
                        sWhere = "  and  ( tmp.goodsid=" + quote(goodsFilter) +  " or isnull(g.barcode,'')=" + quote(goodsFilter) + ") ";
                    }


                    // Modes 20, 22 and 24 join on TargetCounterNO; modes 21, 23, 25 and 27 fall to
                    // the else branch, which joins on SourceCounterNO.
                    if ( AppConfig.mode==20 || AppConfig.mode==22 || AppConfig.mode==24){
                        // these modes list items by their target counters

                        if (!counterNo.equals("*")  && !counterNo.equals("")) {
                            sWhere = "  and   t.CounterNO="+ quote(counterNo);
                        }


                        // Mode 22 replaces the base query built above. It selects transfers sent
                        // to this store, so the StoreID filter applies to i2.toStoreID while
                        // StockStoreID keeps the sending store.
                        if (AppConfig.mode== 22){


                            // Both store columns are needed: StoreID for the outer filter and
                            // StockStoreID for the join with the task counter rows.
                            sql2 = "   select  i2.toStoreID StoreID ,i2.StoreID StockStoreID ,  i.ReceiptNO ,GoodsID,abs(isnull(i.SendQty,0)) Qty,BuyPrice price, BuyPrice,isnull(StockPrice,0) StockPrice " +
                                    "                            from TransferItems i ,Transfer i2" +
                                    "                            where i.StoreID=i2.StoreID and i.ReceiptNO=i2.ReceiptNO and  i2.toStoreID=" + quote(storeId) + " and i2.ReceiptNO=" + quote(sheetId);


                            // OrderQty is the base quantity minus what has already been assigned
                            // to target counters; for example base Qty 10 and t2 total 4 gives
                            // OrderQty 6. In this mode t2 only counts rows with a ValidDate. The
                            // row's StoreID is reported as the sending store.
                            sql = "select tmp.ReceiptNO,tmp.StockStoreID StoreID,tmp.goodsid,g.name,isnull(g.barcode,'') BarCode,g.Specification,tmp.Price,isnull(tmp.Qty,0) AQty,tmp.StockPrice, tmp.BuyPrice, isnull(t.Qty,0) qty,isnull(t.Qty,0) SendQty,isnull(t.Qty,0)  RecQty,isnull(tmp.Qty,0) OrderQty2 ,isnull(tmp.Qty,0)-isnull(t2.Qty,0) OrderQty ,0 PromFlag, \n" +
                                    "     isnull(t.CounterNO,'') CounterNO, isnull(CONVERT(varchar(10), t.ValidDate,120),'') ValidDate, \n"+
                                    " (select isnull(s.Quantity,0) Quantity  from StockCounter s  \n" +
                                    "      where tmp.StoreID = s.StoreID AND tmp.GoodsID = s.GoodsID AND t.CounterNO = s.CounterNO  AND isnull(t.ValidDate,'') = isnull(s.ValidDate,'') ) as StockQty"+
                                    "  , case when g.Property & 131072=131072 then 0 else 1 end Propertyflag                     \n" +
                                    "from(  " +
                                    sql2 +
                                    ") tmp " +
                                    "left join ( select SheetID,StoreID,GoodsID,TargetCounterNO CounterNO,ValidDate,sum(Qty) Qty  from TaskStockCounterItems  where   SheetID=" + quote(sheetId) + " and TargetCounterNO<>'' and (not TargetCounterNO is null)  group by SheetID,StoreID,GoodsID,TargetCounterNO ,ValidDate  ) t on tmp.StockStoreID=t.StoreID and  tmp.GoodsID=t.GoodsID " +
                                    " left join ( select SheetID,GoodsID,sum(Qty) Qty  from TaskStockCounterItems  where  SheetID=" + quote(sheetId) + " and TargetCounterNO<>'' and (not TargetCounterNO is null) and  (not ValidDate is null)  group by SheetID,GoodsID  ) t2 on    tmp.GoodsID=t2.GoodsID " +
                                    "  inner join goods g on tmp.GoodsID=g.GoodsID "+sWhere+" order by tmp.ReceiptNO,tmp.StoreID,t.CounterNO,tmp.goodsid";


                        }else {


                            // Same shape as mode 22, but the task rows are limited to this store
                            // and joined only on GoodsID. The t2 totals include rows without a
                            // ValidDate.
                            sql = "select tmp.ReceiptNO,tmp.StoreID,tmp.goodsid,g.name,isnull(g.barcode,'') BarCode,g.Specification,tmp.Price,isnull(tmp.Qty,0) AQty,tmp.StockPrice, tmp.BuyPrice, isnull(t.Qty,0) qty,isnull(t.Qty,0) SendQty,isnull(t.Qty,0)  RecQty,isnull(tmp.Qty,0) OrderQty2 ,isnull(tmp.Qty,0)-isnull(t2.Qty,0) OrderQty ,0 PromFlag, \n" +
                                    "     isnull(t.CounterNO,'') CounterNO, isnull(CONVERT(varchar(10), t.ValidDate,120),'') ValidDate, \n"+
                                    " (select isnull(s.Quantity,0) Quantity  from StockCounter s  \n" +
                                    "      where tmp.StoreID = s.StoreID AND tmp.GoodsID = s.GoodsID AND t.CounterNO = s.CounterNO  AND isnull(t.ValidDate,'') = isnull(s.ValidDate,'')) as StockQty"+
                                    "  ,case when g.Property & 131072=131072 then 0 else 1 end Propertyflag                     \n" +
                                    "from(  " +
                                    sql2 +
                                    ") tmp " +
                                    "left join ( select SheetID,StoreID,GoodsID,TargetCounterNO CounterNO,ValidDate,sum(Qty) Qty  from TaskStockCounterItems  where StoreID="+ quote(storeId) + " and SheetID=" + quote(sheetId) + " and TargetCounterNO<>'' and (not TargetCounterNO is null)  group by SheetID,StoreID,GoodsID,TargetCounterNO ,ValidDate  ) t on tmp.GoodsID=t.GoodsID " +
                                    " left join ( select SheetID,GoodsID,sum(Qty) Qty  from TaskStockCounterItems  where StoreID="+ quote(storeId) + " and SheetID=" + quote(sheetId) + " and TargetCounterNO<>'' and (not TargetCounterNO is null)  group by SheetID,GoodsID  ) t2 on tmp.GoodsID=t2.GoodsID " +
                                    "  inner join goods g on tmp.GoodsID=g.GoodsID "+sWhere+" order by tmp.ReceiptNO,tmp.StoreID,t.CounterNO,tmp.goodsid";

                        }
                    }else{
                        // the other modes list items by their source counters that still hold stock


                        if (!counterNo.equals("*") && !counterNo.equals(""))
                            sWhere = "  and   s.CounterNO="+ quote(counterNo);


                        // StockCounter rows from partition 2 are left-joined by goods, then kept
                        // only where the counter and valid date agree with the task's source
                        // counter or are null. ValidDate prefers the stock row's date over the
                        // task's.
                        sql = "select tmp.ReceiptNO,tmp.StoreID,tmp.goodsid,g.name,isnull(g.barcode,'') BarCode,g.Specification,tmp.Price,isnull(tmp.Qty,0) AQty,tmp.StockPrice, tmp.BuyPrice, isnull(t.Qty,0) qty,isnull(t.PickQty,0) SendQty,isnull(t.Qty,0)  RecQty,isnull(t.Qty,0)  OrderQty2 ,t.Qty OrderQty ,0 PromFlag, \n" +
                                "     s.CounterNO CounterNO,case when s. ValidDate is null then CONVERT(varchar(10), t.ValidDate,120) else  CONVERT(varchar(10), s.ValidDate,120) end ValidDate,"+
                                "  s.quantity  StockQty "+
                                ",case when g.Property & 131072=131072 then 0 else 1 end Propertyflag ,t.flag from(  " +
                                sql2 +
                                ") tmp left join (  select distinct StoreID, GoodsID,CounterNO,ValidDate,quantity " +
                                "from StockCounter m  " +
                                "where  m.StoreID="+ quote(storeId) + "   and PartitionID=2   ) "+
                                "   s   on tmp.GoodsID=s.GoodsID " +
                                 "inner join ( select SheetID,GoodsID,SourceCounterNO CounterNO,ValidDate,sum(Qty) Qty,sum(PickQty) PickQty,max(flag) flag   from TaskStockCounterItems  " +
                                "where StoreID="+ quote(storeId) + " and SheetID=" + quote(sheetId) + " and SourceCounterNO<>'' and (not SourceCounterNO is null)  group by SheetID,GoodsID,SourceCounterNO,ValidDate  " +
                                 ") t on tmp.GoodsID=t.GoodsID  " +
                                 "  and (s.CounterNO is null or s.CounterNO=t.CounterNO) " +
                                "  and (s.ValidDate is null or s.ValidDate=t.ValidDate) " +
                                "          inner join goods g on tmp.GoodsID=g.GoodsID "+sWhere;

                        // Wrapping in a derived table lets the StockQty alias be filtered, which
                        // keeps only source counters that still hold positive stock.
                        sql = " select * from ("+sql+") aa where aa.StockQty>0";

                        // Rows with a null or lowest flag come first, then rows by receipt and
                        // store. Within those, the requested counter sorts ahead of the others;
                        // for example with counterNo "A3", A3 rows get key 0 and all other
                        // counters get 1.
                        sql = sql + "  order by isnull(flag,0) asc, aa.ReceiptNO,aa.StoreID, case when  aa.CounterNO="+ quote(counterNo) + " then 0 else 1 end,aa.CounterNO,aa.goodsid  ";


                    }


                    break;
                default:
                    break;
            }
            resultSet = statement.executeQuery(sql);

            // The mapper is given storeId and sheetId besides the rows and appends into the shared
            // list.
            RecordMapper.readTransferItems(resultSet,storeId,sheetId,transferItems);


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from building, running or mapping the query lands here, so the task
            // reports failure instead of crashing the background thread.
            errorMessage = "数据获取失败," + e.getMessage();
            resultMessage = errorMessage;

            ErrorLogger.writeErrorLog(e, "TransferItemTask.txt");
        } finally {
            // Closed in reverse order of creation; a close failure is only printed so the other
            // resource still gets closed.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
            }
        }
        // Reached only after the catch block, because the success path returns inside try.
        return false;
    }

    /**
     * Runs on the main thread. It sends the same result type for success and failure, so
     * subscribers must check the success flag and message.
     */
    protected  void deliverResult(Boolean success){
        Result result = new Result();
        result.setSuccess(success);
        result.setCode(TRANSFER_ITEM_TYPE);
        result.setTransferItemList(transferItems);
        result.setMsg(resultMessage);
        result.setType(0);
        // Only an exact "*" gives "all"; an empty filter, as set by the short constructor, is
        // tagged "barcode".
        if (goodsFilter.equals("*")) {
            result.setTag("all");
        }else {
            result.setTag("barcode");
        }
        EventBusHelper.getInstance().post(result);
    }

    // wraps a value as an SQL string literal, doubling embedded quotes
    private String quote(String str){
        // String.valueOf turns a null argument into the text null, so null is quoted as 'null'.
        // For example O'Neil becomes 'O''Neil'.
        return "'"+String.valueOf(str).replace("'", "''")+"'";
    }

}
