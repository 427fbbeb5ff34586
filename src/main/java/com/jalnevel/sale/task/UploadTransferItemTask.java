/*
 * Writes scanned quantities for one document (transfer out, transfer in, purchase receipt or
 * stock-counter task) to the database on a background thread, or finalizes that document. The
 * global AppConfig.mode picks the tables, and uploadMode picks the action: 0 writes each item in
 * items, and any other value runs whole-document checks and sets status. Each SQL string is built
 * by joining values passed through quote and is run on a single Statement over the caller's
 * Connection. onPostExecute posts the outcome, the message and the same items list through
 * EventBusHelper as a Result coded UPLOAD_TRANSFERITEM. setStepInfo only has an effect if it is
 * called before execute.
 */
package com.jalnevel.sale.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.jalnevel.sale.app.AppConfig;
import com.jalnevel.sale.bean.Result;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.event.EventBusHelper;
import com.jalnevel.sale.ui.BaseApplication;
import com.jalnevel.sale.util.ErrorLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * 同步保存调拨单Task
 */
public class UploadTransferItemTask  extends AsyncTask<Void, Void, Boolean>{

	/**
	 * Supplied and owned by the caller; doInBackground closes only its own Statement and
	 * ResultSet, never this connection.
	 */
	private Connection connection;
	private String storeId;
	private String receiptNo;
	private TransferItem targetItem;
	private Handler handler;
	/**
	 * Rows to write; read in doInBackground and handed back unchanged in the posted Result.
	 */
	List<TransferItem> items; 
	private String errorText="数据获取失败";
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	String message="";  
	/**
	 * 0 writes per-item quantities; any other value takes the finalize branch.
	 */
	private int uploadMode=0; 
	private int stepType=0;
	private int stepIndex=0;
	/**
	 * Used only in mode 1 with uploadMode 0: stepType 1 with stepIndex below 2 inserts new
	 * TransferItems rows, and anything else updates existing rows.
	 */
	public void setStepInfo(int stepType,int stepIndex)
	{
		this.stepType=stepType;
		this.stepIndex=stepIndex;
	}
	/**
	 * targetItem may be null; it is read only by the item branch for modes 20 to 27.
	 */
	public UploadTransferItemTask(Connection connection, String storeId,String receiptNo,
			TransferItem targetItem,List<TransferItem> items, Handler handler,
			int uploadMode) { 

		this.connection = connection;
		this.items = items;
		this.storeId = storeId;
		this.receiptNo = receiptNo;
		this.handler = handler;
		this.uploadMode = uploadMode;
		this.targetItem=targetItem;
	}
	@Override
	protected  Boolean doInBackground(Void... params) {
		Statement statement = null;
		ResultSet rs=null;
		try {
			// This path posts a separate Result coded SQL_SUCCESS with success false, and
			// onPostExecute then posts the UPLOAD_TRANSFERITEM failure too, so listeners receive
			// two events.
			if (connection == null || connection.isClosed()) {
				Result result = new Result();
				result.setCode("SQL_SUCCESS");
				result.setSuccess(false);
				EventBusHelper.getInstance().post(result);
				message="网络连接失败";
				return false;
			}

			// One Statement serves every query below; per JDBC, running it again closes the
			// ResultSet it last returned.
			statement = connection.createStatement();
			
		   if(uploadMode==0)
		   {
			// A mode not listed runs no SQL but still reports success with the save message.
			switch(AppConfig.mode)
			{
			case 1: //调拨出库,SendQty:=ScanQty
				for(TransferItem temp:items )
				{   
					String sql="";
					if(stepType==1 && stepIndex<2)
					{
						// The price column is chosen by the store's DCPriceType and scaled by
						// 1+DCRate/100; with DCRate 5 and BuyPrice 10 the price is 10.5. A type
						// outside 1 to 9 yields NULL. If the store holds no Stock row for the
						// goods, the select is empty and nothing is inserted, with no error.
						sql="insert into TransferItems(StoreID,ReceiptNo,GoodsID,BuyPrice,StockPrice,SendQty)"+
	       "       select s.StoreID," +quote(receiptNo) +" ,G.GoodsID, "+
	"  (case when t.DCPriceType=1  then  g.BuyPrice*(1+isnull(t.DCRate,0)/100) "+
		"when t.DCPriceType=6  then   g.DCPrice2*(1+isnull(t.DCRate,0)/100) "  +
		"  when t.DCPriceType=2  then  g.DCPrice*(1+isnull(t.DCRate,0)/100) "+  
		"  when t.DCPriceType=7  then   g.DCPrice3*(1+isnull(t.DCRate,0)/100) "+
	"    when t.DCPriceType=3  then  g.Price*(1+isnull(t.DCRate,0)/100)"+
		" when t.DCPriceType=8  then   g.DCPrice4*(1+isnull(t.DCRate,0)/100)"+
		"   when t.DCPriceType=9  then   g.DCPrice5*(1+isnull(t.DCRate,0)/100) "+
	"    when t.DCPriceType=4  then  s.StockPrice*(1+isnull(t.DCRate,0)/100)"+
		"  when t.DCPriceType=5  then   g.PFPrice*(1+isnull(t.DCRate,0)/100) "+
		"  end) "+
" ,s.StockPrice,"+(double)temp.getScanQty()+" from Goods g,Stock s,Stores t "  +
		"  where s.StoreID="+quote(storeId)+" AND S.GOODSID="+quote(temp.getGoodsID())+" "+
		"and s.StoreID=t.StoreID AND S.GOODSID=G.GOODSID ";
					}
					else
					{ 
					  // A row that does not exist is simply left unchanged, with no error.
					  sql="UPDATE dbo.TransferItems SET SendQty="+(double)temp.getScanQty()+" WHERE StoreID="+quote(storeId) + " AND ReceiptNO="+quote(receiptNo)+" and GoodsID="+quote(temp.getGoodsID()); 
					}
				
				   // An exception ends the loop, so later items are not written and the task
				   // reports failure.
				   statement.execute(sql);
				}
				break;
			case 2: //调拨入库,AQty:=ScanQty

				for(TransferItem temp:items )
				{
				   statement.execute("UPDATE dbo.TransferItems SET AQty="+(double)temp.getScanQty()+" WHERE StoreID="+quote(storeId)+" AND ReceiptNO="+quote(receiptNo)+" and GoodsID="+quote(temp.getGoodsID()));
				}
				break;
			case 10: //采购入库
				for(TransferItem temp:items )
				{
					// Items are found through Manifest, whose SheetID holds the document number.
					statement.execute("update i set i.RecQty="+(double)temp.getScanQty()+"  from Items i,Manifest m\n"+  
"where i.ReceiptID=m.ReceiptID and i.StoreID=m.StoreID\n"+
  "  and i.StoreID="+quote(storeId)+" and i.GoodsID="+quote(temp.getGoodsID())+" and m.SheetID="+quote(receiptNo)); 
				}
				
				break;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 27:
				
				for(TransferItem temp:items )
				{
					// Modes 21, 23, 25 and 27 only record picked quantities; modes 20, 22 and 24
					// take the delete-then-write path below.
					if(AppConfig.mode!=20 && AppConfig.mode!=22 && AppConfig.mode!=24)
					{
						//只回写拣货数量
						String where=" and (SourceCounterNO="+quote(temp.getCounterNO())+")";
						if(temp.getValidDate()!=null && temp.getValidDate().length()!=0)
						{
							where+=" and (ValidDate="+quote(temp.getValidDate())+")";
						}else
						{
							where+=" and (ValidDate is null)";
						}
						// Flag becomes 1 only when the picked amount equals the expected qty: with
						// qty 5, a scan of 5 gives 1 and a scan of 4 gives 0.
						String sql=" update  i set i.PickQty="+(double)temp.getScanQty()+",Picker="+quote(BaseApplication.getInstance().getUserInfo().getUserid())
								+",Flag=case when i.qty="+(double)temp.getScanQty()+" then 1 else 0 end  from TaskStockCounterItems i "
								+"  where i.StoreID="+quote(storeId)+" and i.GoodsID="+quote(temp.getGoodsID())+" and i.SheetID="+quote(receiptNo);
						statement.execute(sql+where);
						continue;
					}
					 // The base delete is run below several times, each time with a different
					 // counter and validity-date filter.
					 String sql=" delete from  TaskStockCounterItems   "
					 + " where StoreID="+quote(storeId)
					 + " and GoodsID="+quote(temp.getGoodsID())+" and SheetID="+quote(receiptNo) ;
					   // Removes the rows recorded under targetItem's counter and date before the
					   // scanned row is written.
					   if(targetItem!=null)
                       {
					   String targetWhere;
					   if(targetItem.getCounterNO()!=null && targetItem.getCounterNO().length()!=0)
					   {
						   targetWhere=" and (TargetCounterNO="+quote(targetItem.getCounterNO())+")";
					   }else
					   {
						   targetWhere=" and (TargetCounterNO is null)";
					   }
					   if(targetItem.getValidDate()!=null && targetItem.getValidDate().length()!=0)
					   {
						   targetWhere+=" and (ValidDate="+quote(targetItem.getValidDate())+")";
					   }else
					   {
						   targetWhere+=" and (ValidDate is null)";
					   }
					   statement.execute(sql+targetWhere);
                       }
					   // In these modes, rows that have neither a counter nor a date are removed
					   // as well.
					   if(AppConfig.mode==20 || AppConfig.mode==22 || AppConfig.mode==24)
					   {
						   statement.execute(sql+" and (TargetCounterNO is null)"+" and (ValidDate is null)");
					   }
					   String where="";
			         if(temp.getCounterNO()!=null && temp.getCounterNO().length()!=0)
					   {
						   where+=" and (TargetCounterNO="+quote(temp.getCounterNO())+")";
					   }else
					   {
						   where+=" and (TargetCounterNO is null)";
					   }
					   if(temp.getValidDate()!=null && temp.getValidDate().length()!=0)
					   {
						   where+=" and (ValidDate="+quote(temp.getValidDate())+")";
					   }else
					   {
						   where+=" and (ValidDate is null)";
					   } 
					   
					   statement.execute(sql+where); 

						 String countSql=" select count(*) diffcount from  TaskStockCounterItems   ";
						 countSql+=" where StoreID="+quote(storeId)
						 + " and GoodsID="+quote(temp.getGoodsID())+" and SheetID="+quote(receiptNo) ;
						   
						   boolean has=false;
						   // Counts rows for this goods that match the scanned counter and date,
						   // to choose between update and insert.
						   rs = statement.executeQuery(countSql+where);
							if (rs != null) {
								  
								if (rs.next()) {
									if(rs.getInt("diffcount")>0)
									{
									   has=true;	
									}
								}
							} 
						    // With no date, the literal null goes in unquoted, so the column
						    // receives SQL NULL.
						    String value="null";
							if(temp.getValidDate()!=null && temp.getValidDate().length()>0)
							{
								value=quote(temp.getValidDate());
							}
						   if(has)
						   {
							   sql=" update  i set i.Qty="+(double)temp.getScanQty()+",";
								sql+="ValidDate="+quote(temp.getValidDate())+",";
								sql+="TargetCounterNO="+quote(temp.getCounterNO())+" from TaskStockCounterItems i ";
								sql+="  where i.StoreID="+quote(storeId)
								 + " and i.GoodsID="+quote(temp.getGoodsID())+" and i.SheetID="+quote(receiptNo); 
								   statement.execute(sql+where);
						   }else
						   {
							   // OperType is mode minus 20, so mode 22 stores 2. One form records
							   // source partition 2 at the scanned counter with target 3 'FFFF';
							   // the other records source 1 'SSSS' with target 2 at the scanned
							   // counter.
							   sql=(AppConfig.mode!=20 && AppConfig.mode!=22 && AppConfig.mode!=24) ?
	"insert into TaskStockCounterItems(StoreID,SheetID,GoodsID,OperType," +
	   "SourcePartitionID,SourceCounterNO,TargetPartitionID,TargetCounterNO,ValidDate,Qty)" +
		" values("+quote(storeId)+","+quote(receiptNo) +","+quote(temp.getGoodsID())+","+(AppConfig.mode-20)+
		","+2+","+quote(temp.getCounterNO())+","+3+",'FFFF',"+value+","+temp.getScanQty()+")"
					     :
	"insert into TaskStockCounterItems(StoreID,SheetID,GoodsID,OperType," +
   "SourcePartitionID,SourceCounterNO,TargetPartitionID,TargetCounterNO,ValidDate,Qty)" +
	" values("+quote(storeId)+","+quote(receiptNo) +","+quote(temp.getGoodsID())+","+(AppConfig.mode-20)+
	","+1+",'SSSS',"+2+","+quote(temp.getCounterNO())+","+value+","+temp.getScanQty()+")";
								   statement.execute(sql); 
						   }
				}
				break;
			case 30:
				for(TransferItem temp:items )
				{   
					String sql=" update  i set i.Qty="+(double)temp.getScanQty()+",";
					// An empty or null date is written as SQL NULL.
					sql+="ValidDate="+(temp.getValidDate()!=null && temp.getValidDate().length()>0 ? quote(temp.getValidDate()) : "null")+"";
					sql+=" from TaskStockCounterItems i ";
					// Rows are matched by store, goods and SourceCounterNO.
					String where =" where i.StoreID="+quote(storeId)
					 + " and i.GoodsID="+quote(temp.getGoodsID())+" and i.SourceCounterNO="+quote(temp.getCounterNO()); 
					   statement.execute(sql+where);
				}
				 
			}		
		   // Set whichever mode ran, once no exception has occurred.
		   message="保存完成";
		    
		   } else
		   {
			   
			   switch(AppConfig.mode)
				{
				case 1: //调拨出库 
				{
					// Prefixes the memo with the picked marker and records the user's name,
					// whereas item mode records the user id as Picker.
					statement.execute("UPDATE Transfer SET Memo='已拣货  '+isnull(Memo,'') " +
							",Picker=  "+quote(BaseApplication.getInstance().getUserInfo().getUsername())+" WHERE StoreID="+quote(storeId)+" AND ReceiptNO="+quote(receiptNo));
				  break;
				}
				case 2: //调拨入库
				{
					// Status+(8-(Status&8)) sets bit 8; Status 3 becomes 11. The Status&8=0 guard
					// makes a repeat run change nothing, so InspectionDate keeps its first value.
					String sql="update Transfer set Status=Status+(8-(Status& 8)),InspectionDate=getdate()  WHERE StoreID="+quote(storeId)+" AND ReceiptNO="+quote(receiptNo)+" "+
					   "  and Status& 8=0 "; 
					   statement.execute(sql);
				  
				   break;
				}
				case 10: //采购入库
				break;
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 27:
				{
					 String sql="";
					 switch(AppConfig.mode)
						{
						case 20:
						case 21:
						 // Each branch selects the expected quantity per goods from the mode's
						 // source table; the queries of both later checks read only its GoodsID
						 // and Qty.
						 sql="select m.StoreID, SheetID ReceiptNO ,GoodsID,abs(isnull(i.RecQty,0)+isnull(i.RecPreQty,0)) Qty,"+
							 "BuyPrice price, BuyPrice,isnull(StockPrice,0) StockPrice      from "+
							"Manifest m,Items i "+
							"where m.StoreID=i.StoreID and m.ReceiptID=i.ReceiptID and m.StoreID="+quote(storeId)+" and m.SheetID="+quote(receiptNo);
						 break;
						case 22:
						case 23:
									
						 sql="   select i.StoreID,  ReceiptNO ,GoodsID,abs(isnull(i.SendQty,0)) Qty,BuyPrice price, BuyPrice,"
						 +"isnull(StockPrice,0) StockPrice                             from TransferItems i                             where i.StoreID="+quote(storeId)+" and i.ReceiptNO="+quote(receiptNo);								
						 break;
						case 24:
						case 25:
						case 27:
									
						 sql="   select  i.StoreID, i.SheetID ReceiptNO ,GoodsID,abs(isnull(i.SendQty,0)+isnull(i.SendPreQty,0))" +
						 " Qty , price,saleprice BuyPrice,isnull(StockPrice,0) StockPrice                      from ClientPurItem i                     where i.StoreID="+quote(storeId)+
						 " and i.SheetID="+quote(receiptNo);		 								
						 break;
						default:
							
						 break;

						}
				     //判断是否有一致
				     sql="select count(*) diffcount from(  "+sql+
						") tmp left join ( select SheetID,GoodsID,sum(Qty) Qty  from TaskStockCounterItems " +
						" where StoreID="+quote(storeId)  +" and SheetID="+quote(receiptNo)+" group by SheetID,GoodsID " +
								" ) t on tmp.GoodsID=t.GoodsID " +
								"  where 1=1  " ;
				      if(AppConfig.mode==20 || AppConfig.mode==22 || AppConfig.mode==24)
						 {
				    	  //此类模式只判断数量是否小于预收数量
				    	  sql+="and  tmp.Qty>isnull(t.Qty,0) ";
						 }else
						 {
				    	  sql+="and  tmp.Qty<>isnull(t.Qty,0) ";
						 }
					rs = statement.executeQuery(sql);
					// A count query always returns one row, so this exit covers a driver that
					// returns nothing.
					if (rs == null || !rs.next()) {
						message="未取到判断数据";
						return false;
					}
							if(rs.getInt("diffcount")>0)
							{
								//数量不一致
								if(AppConfig.mode==20 || AppConfig.mode==22 || AppConfig.mode==24)
								{
									message="还有商品数量小于预收数量，不能整单完成";
								}else
								{
									message="还有商品数量不符，不能整单完成";
								}
								return false;
								
							}
					
					//判断有无未定义的ValidDate
					sql=" select  count(*) diffcount from TaskStockCounterItems t,Goods g  \n"+ 
					 " where t.GoodsID =g.GoodsID and g.Property & 131072=0 and ValidDate is null \n"+ 
					 
                            "   and StoreID="+quote(storeId)  +"  and  SheetID="+quote(receiptNo);
					 rs = statement.executeQuery(sql);
						if (rs == null || !rs.next()) {
							message="未取到判断数据2";
							return false;
						}
								if(rs.getInt("diffcount")>0)
								{
									message="还有商品未完成(有效期未填)，不能整单完成";
									return false;
									
								}
					 
				     // Sets bit 2 of Status by the same arithmetic as for Transfer, and stamps
				     // checker and dates.
				     sql="update TaskStockCounter set Status= Status+(2-(Status& 2)) ,Checker="+quote(BaseApplication.getInstance().getUserInfo().getUsername())+","
				     		+ "checkdate=Getdate(),operdate=Getdate() WHERE StoreID="+quote(storeId)+" AND SheetID="+quote(receiptNo)+"";
					   statement.execute(sql);
				   break;
				}
				case 30:
				{
					//语句只构造,不执行
					String sql="select i.StoreID,i.SheetID,i.OperType,i.GoodsID,sum(isnull(i.Qty,0)) as Aqty from  TaskStockCounterItems i"			
					+" where  i.StoreID="+quote(storeId)+" and i.SheetID="+quote(receiptNo)+"group by i.StoreID,i.SheetID,i.GoodsID,i.OperType"; 
				    sql="update TaskStockCounter set Status= Status+(2-(Status& 2))  WHERE StoreID="+quote(storeId)+" AND SheetID="+quote(receiptNo)+"";
					   
				   break;
				}
			    }
				// Also set for modes 10 and 30, which write nothing in this branch.
				message="审核完成"; 
		   }

		} catch (Exception e) {
		    	e.printStackTrace();
		    	// The exception text is appended so the user sees the cause; the full trace goes
		    	// to the task's log file.
		    	errorText="数据获取失败"+","+e.getMessage();
		    	message=errorText; 
				ErrorLogger.writeErrorLog(e,"UploadTransferItemTask.txt");
				return false;
               
		} finally {
			// Runs on every exit, early returns included, releasing the ResultSet and Statement.
			if (rs != null) {
				try {
					rs.close();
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

		return true;
  }
	
	@Override
	protected void  onPostExecute( Boolean result)  {  
			// Runs on the UI thread; listeners match on the UPLOAD_TRANSFERITEM code and get the
			// same items list passed in.
			Result results=new Result(); 	 
			results.setSuccess(result);
			results.setCode("UPLOAD_TRANSFERITEM");
			results.setTransferItemList(items);
			results.setMsg(message);
			EventBusHelper.getInstance().post(results);
		}
	/**
	 * Doubles each single quote and wraps the value, so a'b becomes 'a''b'.
	 */
	private String quote(String str)
	{
		//单引号转义,避免拼接SQL被注入
		return "'"+(str==null ? null : str.replace("'", "''"))+"'";
	}
	
}
