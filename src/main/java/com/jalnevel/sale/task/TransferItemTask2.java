/*
 * Loads the item lines of one receipt or sheet in one store on a background thread and publishes
 * them on the UI thread. doInBackground picks a SQL query by AppConfig.mode, runs it on the
 * supplied connection and has RecordMapper fill items. onPostExecute then hands the outcome to
 * postResult. postResult wraps items, message and a tag saying whether one barcode or all goods
 * ("*") were asked for into a Result with code CODE, and posts it through EventBusHelper. The
 * items and message fields carry data from the background step to the UI step, so each instance is
 * meant for a single execution.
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

public class TransferItemTask2 extends AsyncTask<Void, Void, Boolean> {
    String storeId;
    String receiptNo;
    String message="";
    private boolean flag=false;
    private String pickType="";
    private String counterNo="";
    private String barcode="";
    String sql;

    private String errorMessage="数据获取失败";
    private Connection connection;
    List<TransferItem> items=new ArrayList<TransferItem>();
    /**
     * Event code that subscribers match to recognise this task's Result.
     */
    public static String CODE="BARCODE_TRANSFER_ITEM";

    @Override
    protected void onPostExecute(Boolean result) {
        postResult(result);
    }

    /**
     * The connection is only borrowed: this task closes its own statement and result set but never
     * the connection. The flag argument is stored only.
     */
    public TransferItemTask2(Connection con, String storeId,String receiptNo,String pickType,String barcode,boolean flag){
        this.connection=con;
        this.storeId=storeId;
        this.receiptNo=receiptNo;
        this.flag=flag;
        this.pickType=pickType;
        this.barcode=barcode;

    }
    @Override
    protected Boolean doInBackground(Void... params) {
        ResultSet resultSet = null;
        Statement statement = null;

        try {
            // A missing or closed connection posts a separate failed Result with code
            // "SQL_SUCCESS". Returning false then makes postResult post a second, CODE-tagged
            // failure carrying the connection message.
            if(connection == null || connection.isClosed()){
                Result r = new Result();
                r.setCode("SQL_SUCCESS");
                r.setSuccess(false);
                EventBusHelper.getInstance().post(r);
                message = "网络连接失败";
                return false;
            }


            statement = connection.createStatement();
            switch (AppConfig.mode){
                case 1:

                    // STUFF(... FOR XML PATH('')) joins every counter holding the goods into one
                    // string. For example ",A1,B2" becomes "A1,B2" once STUFF drops the first
                    // character. StockQty adds promotional stock to normal stock for the same
                    // store and goods.
                    sql = "select i.ReceiptNO [ReceiptNO],i.StoreID,g.goodsID,g.name,i.BuyPrice Price,g.BarCode,g.Specification,0 AQty,i.StockPrice,i.BuyPrice,i.PromFlag,isnull(i.SendQty,0) SendQty,i.RecQty,isnull(i.SendQty,0) OrderQty ," +
                            "convert(varchar(500),STUFF((select ','+ c.CounterNO from  CounterGoods x,Counter c where x.StoreID=i.StoreID and c.CID=x.CID and x.StoreID=c.StoreID  and x.goodsid=i.goodsid  For XML path('')),1,1,'')) as CounterNO ," +
                            "'' ValidDate," +
                            "   (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where i.StoreID = s.StoreID AND i.GoodsID = s.GoodsID) as StockQty " +
                            "  FROM  TransferItems i ,goods g  WHERE i.GoodsID=g.GoodsID AND i.ReceiptNO=" +quote(receiptNo)+" AND i.StoreID="+quote(storeId)+" ORDER BY CounterNO";
                    break;
                // Same query as mode 1, except SendQty is read from i.AQty instead of i.SendQty.
                case 2:
                    sql = "select i.ReceiptNO [ReceiptNO],i.StoreID,g.goodsID,g.name,i.BuyPrice Price,g.BarCode,g.Specification,0 AQty,i.StockPrice,i.BuyPrice,i.PromFlag,isnull(i.AQty,0) SendQty,i.RecQty,isnull(i.SendQty,0) OrderQty ," +
                            "convert(varchar(500),STUFF((select ','+ c.CounterNO from  CounterGoods x,Counter c where x.StoreID=i.StoreID and c.CID=x.CID and x.StoreID=c.StoreID  and x.goodsid=i.goodsid  For XML path('')),1,1,'')) as CounterNO " +
                            "  ,'' ValidDate," +
                            "   (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where i.StoreID = s.StoreID AND i.GoodsID = s.GoodsID) as StockQty" +
                            "   FROM  TransferItems i ,goods g  WHERE i.GoodsID=g.GoodsID AND i.ReceiptNO=" +quote(receiptNo)+" AND i.StoreID="+quote(storeId)+" ORDER BY CounterNO";
                    break;
                case 10:
                    // Matches the sheet through Manifest.SheetID, joining Items to Manifest on
                    // ReceiptID and store. It reports RecQty as SendQty and leaves CounterNO
                    // empty.
                    sql="select m.SheetID [ReceiptNO],i.StoreID,g.goodsID,g.name,i.BuyPrice Price,g.BarCode,g.Specification,0 AQty,i.StockPrice,i.BuyPrice,i.PromFlag,RecQty SendQty,i.RecQty,i.OrderQty, '' CounterNO  , '' ValidDate, " +
                            " (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where i.StoreID = s.StoreID AND i.GoodsID = s.GoodsID) as StockQty " +
                            " from Items i,Goods g,Manifest m "+"\n"+
                            "where i.GoodsID=g.GoodsID and i.ReceiptID=m.ReceiptID and i.StoreID=m.StoreID "+"\n"+
                            "and i.StoreID="+quote(storeId)+" and m.SheetID="+quote(receiptNo);
                    sql=sql+" order by g.goodsID ";
                    break;
                // Modes 20 to 26 build an inner query sql2 of per-goods quantities and prices,
                // then wrap it with counter-task data from TaskStockCounterItems.
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    String sql2 = "";
                    switch (AppConfig.mode) {
                        case 20:
                        case 21:
                            // Receipt-based source. Qty is the absolute value of received plus
                            // pre-received quantity, with nulls counted as 0.
                            sql2="select m.StoreID, SheetID ReceiptNO ,GoodsID,abs(isnull(i.RecQty,0)+isnull(i.RecPreQty,0)) Qty,BuyPrice price, BuyPrice,isnull(StockPrice,0) StockPrice      from Manifest m,Items i where m.StoreID=i.StoreID and m.ReceiptID=i.ReceiptID and m.StoreID="+quote(storeId)+" and m.SheetID="+quote(receiptNo) ;
                            break;
                        case 22:
                        case 23:
                            // Transfer-based source. Qty is the absolute value of SendQty.
                            sql2="   select i.StoreID,  ReceiptNO ,GoodsID,abs(isnull(i.SendQty,0)) Qty,BuyPrice price, BuyPrice,isnull(StockPrice,0) StockPrice                             from TransferItems i                             where i.StoreID="+quote(storeId)+" and i.ReceiptNO="+quote(receiptNo);
                            break;
                        case 24:
                        case 25:
                        case 26:
                            // Client-purchase source. Qty is the absolute value of SendQty plus
                            // SendPreQty, and saleprice is exposed as BuyPrice.
                            sql2="   select  i.StoreID, i.SheetID ReceiptNO ,GoodsID,abs(isnull(i.SendQty,0)+isnull(i.SendPreQty,0)) Qty , price,saleprice BuyPrice,isnull(StockPrice,0) StockPrice                      from ClientPurItem i                     where i.StoreID="+quote(storeId)+" and i.SheetID="+quote(receiptNo);
                            break;

                    }

                    // The barcode "*" keeps every goods row. Any other value is appended after the
                    // goods join's ON clause as an extra condition, matching either the goods id
                    // or the barcode. For example, "6901" keeps goods whose id or barcode is
                    // "6901". barcode must not be null, because both this line and postResult call
                    // equals on it.
                    String whereProdSKU = " where  1=1  ";
                    if(!barcode.equals("*"))
                        whereProdSKU ="  and  ( cast(tmp.goodsid as varchar)="+quote(barcode)+" or isnull(g.barcode,'')="+quote(barcode)+") ";

                    // Modes 21, 23, 25 and 26 join source-counter totals and report picked
                    // quantity as SendQty and task quantity as OrderQty. Modes 20, 22 and 24 take
                    // the else branch.
                    if(AppConfig.mode!=20&&AppConfig.mode!=22&&AppConfig.mode!=24) {
                        // counterNo keeps its initial empty value, so the CounterNO column is the
                        // literal ''. The date is formatted to its first 10 characters with style
                        // 120, which is yyyy-mm-dd.
                        sql = "select distinct tmp.ReceiptNO,tmp.StoreID,tmp.goodsid,g.name,isnull(g.barcode,'') BarCode,g.Specification,tmp.Price,0 AQty,tmp.StockPrice, tmp.BuyPrice, 0 qty,isnull(t.PickQty,0) SendQty,t.Qty OrderQty ,0 PromFlag, \n " +
                                "    "+quote(counterNo)+ "  CounterNO, CONVERT(varchar(10), t.ValidDate,120)  ValidDate,         (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where tmp.StoreID = s.StoreID AND tmp.GoodsID = s.GoodsID) as StockQty                           \n" +
                                "from(  "+sql2+
                                ") tmp   left join ( select SheetID,GoodsID,SourceCounterNO CounterNO,ValidDate,sum(Qty) Qty,sum(PickQty) PickQty  from TaskStockCounterItems  where StoreID="+quote(storeId)+" and SheetID="+quote(receiptNo)+" and SourceCounterNO<>'' and (not SourceCounterNO is null) and  (not ValidDate is null)  group by SheetID,GoodsID,SourceCounterNO,ValidDate  ) t on tmp.GoodsID=t.GoodsID  " +
                                "   inner join goods g on tmp.GoodsID=g.GoodsID "+whereProdSKU+" order by tmp.ReceiptNO,tmp.StoreID,tmp.goodsid ";
                    }
                    else
                        sql = "select distinct  tmp.ReceiptNO,tmp.StoreID,tmp.goodsid,g.name,isnull(g.barcode,'') BarCode,g.Specification,tmp.Price,0 AQty,tmp.StockPrice, tmp.BuyPrice, 0 qty,0 SendQty,0 RecQty,0 OrderQty2 ,isnull(tmp.Qty,0)-isnull(t2.Qty,0) OrderQty ,0 PromFlag, \n " +
                                "   "+quote(counterNo)+ "  CounterNO,CONVERT(varchar(10), t.ValidDate,120) ValidDate, \n" +
                                "      (select (s.Quantity+isnull(s.PromQty,0)) Quantity  from Stock s  where tmp.StoreID = s.StoreID AND tmp.GoodsID = s.GoodsID) as StockQty                           \n" +
                                "from(  "+sql2+
                                ") tmp left join ( select SheetID,GoodsID,TargetCounterNO CounterNO,ValidDate,sum(Qty) Qty  from TaskStockCounterItems  where StoreID="+quote(storeId)+" and SheetID="+quote(receiptNo)+" and TargetCounterNO<>'' and (not TargetCounterNO is null) and  (not ValidDate is null)  group by SheetID,GoodsID,TargetCounterNO ,ValidDate  ) t on tmp.GoodsID=t.GoodsID  " +
                                "left join ( select SheetID,GoodsID,sum(Qty) Qty  from TaskStockCounterItems  where StoreID="+quote(storeId)+" and SheetID="+quote(receiptNo)+" and TargetCounterNO<>'' and (not TargetCounterNO is null) and  (not ValidDate is null)  group by SheetID,GoodsID  ) t2 on tmp.GoodsID=t2.GoodsID   inner join goods g on tmp.GoodsID=g.GoodsID "+whereProdSKU+" order by tmp.ReceiptNO,tmp.StoreID,tmp.goodsid";
                    break;
            }

            // If the mode matches no case above, sql keeps whatever value it already had.
            resultSet = statement.executeQuery(sql);
            // Rows are appended to items, tagged with this task's storeId and receiptNo.
            RecordMapper.readTransferItems(resultSet,storeId,receiptNo,items);


            return true;
        }catch (Exception e) {
            e.printStackTrace();
            // Both fields get the exception text, so the failed Result posted later explains the
            // cause. The exception is also written to a log file.
            errorMessage = "数据获取失败,"+e.getMessage();
            message = errorMessage;
            ErrorLogger.writeErrorLog(e, "TransferItemTask.txt");
            return false;
        } finally {
            // The result set is closed before its statement. A failure to close is only printed,
            // so it cannot mask the method's return value.
            if (resultSet != null) {
                try {
                    resultSet.close();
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
    }
    /**
     * Runs on the UI thread. The Result carries items even on failure, possibly partly filled if
     * mapping threw mid-way. Type is always 0.
     */
    protected void postResult(Boolean result) {
        Result r = new Result();
        r.setSuccess(result);
        r.setCode(CODE);
        r.setTransferItemList(items);
        r.setMsg(message);
        r.setType(0);
        if (barcode.equals("*"))
            r.setTag("all");
        else
            r.setTag("barcode");
        EventBusHelper.getInstance().post(r);

    }
    // Wraps a value as an SQL string literal, doubling embedded single quotes
    private String quote(String s){
        return "'"+String.valueOf(s).replace("'", "''")+"'";
    }
}
