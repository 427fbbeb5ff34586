-- Seed data of the shop's ERP database stand-in (see schema.sql): two stores, users, ten goods
-- with stock and prices, partners, members, payment kinds, one ERP purchase order, one
-- stocktake sheet and one transfer sheet.

INSERT INTO Stores (StoreID, StoreName, StoreType, Flag, Address) VALUES
  ('01', '总店', 1, 0, '人民路1号'), ('02', '东门分店', 3, 0, '东门街8号');

-- logins: 1001/123 and 1003/789 at 总店, 1002/456 at 东门分店
INSERT INTO ALLUsers (UserID, UserName, Password, StoreId) VALUES
  ('1001', '张三', fn_ZJJ_EncPass('123'), '01'), ('1002', '李四', fn_ZJJ_EncPass('456'), '02'),
  ('1003', '王五', fn_ZJJ_EncPass('789'), '01');
INSERT INTO v_ZJJ_userRight (user_no, Type, grant_type, grant_type2) VALUES
  ('1001', '1', '1', '1'), ('1001', '2', '1', '1'), ('1001', '4', '1', '1'), ('1002', '2', '1', '0'), ('1003', '5', '1', '0');

INSERT INTO v_ZJJ_color (color_no, color_name) VALUES ('01', '白色'), ('02', '黑色'), ('03', '红色');
INSERT INTO v_ZJJ_size (size_no, size_name) VALUES ('S', '小号'), ('M', '中号'), ('L', '大号'), ('XL', '加大号');
INSERT INTO v_ZJJ_item_brand (item_brand_no, item_brand_name) VALUES
  ('B01', '可口可乐'), ('B02', '农夫山泉'), ('B03', '乐事'), ('B04', '蓝月亮'), ('B05', '自有品牌');
INSERT INTO v_ZJJ_item_units (Item_units_no, item_units_name) VALUES
  ('01', '个'), ('02', '瓶'), ('03', '袋'), ('04', '盒'), ('05', '件'), ('06', '块'), ('07', '箱');
INSERT INTO v_ZJJ_item_clsno (item_clsno, parent_clsno, item_clsname) VALUES
  ('01', '', '食品'), ('0101', '01', '饮料'), ('0102', '01', '休闲零食'), ('0103', '01', '乳制品'),
  ('02', '', '日化'), ('0201', '02', '洗护用品'), ('03', '', '服装'), ('0301', '03', '上衣');
INSERT INTO v_ZJJ_supcust (supcust_no, supcust_name, type, supcust_linkman, supcus_phone) VALUES
  ('S001', '华东饮料供应公司', 'S', '陈经理', '021-61110001'), ('S002', '百味食品批发部', 'S', '刘先生', '021-61110002'),
  ('S003', '洁家日化贸易行', 'S', '周女士', '021-61110003'), ('C001', '幸福超市', 'C', '吴老板', '13700000001'),
  ('C002', '阳光便利店', 'C', '郑店长', '13700000002');
INSERT INTO v_ZJJ_vips (vip_no, vip_name, phone, birthday, integral) VALUES
  ('V0001', '王芳', '13800000001', '1990-05-01', 120), ('V0002', '李强', '13900000002', '1985-11-20', 360);
INSERT INTO v_ZJJ_other (name, type, remark) VALUES
  ('现金', '2', '01'), ('银行卡', '2', '02'), ('微信', '2', '03'), ('支付宝', '2', '04');

INSERT INTO Goods (GoodsID, ItemSubID, BarCode, Name, GoodsPY, Specification, Unit, Price, PFPrice, BuyPrice, VipPrice,
    KindCode, Brand, VendorID, ProductArea, ColorNo, SizeNo, Type, Period) VALUES
  ('100001', 'A001', '6901234567001', '可口可乐330ml', 'KKKL', '330ml', '瓶', 3.50, 3.00, 2.20, 3.20, '0101', 'B01', 'S001', '上海', '*', '*', 0, 365),
  ('100002', 'A002', '6901234567002', '雪碧330ml', 'XB', '330ml', '瓶', 3.50, 3.00, 2.20, 3.20, '0101', 'B01', 'S001', '上海', '*', '*', 0, 365),
  ('100003', 'A003', '6901234567003', '农夫山泉550ml', 'NFSQ', '550ml', '瓶', 2.00, 1.60, 1.10, 1.80, '0101', 'B02', 'S001', '杭州', '*', '*', 0, 540),
  ('100004', 'A004', '6901234567004', '乐事薯片70g', 'LSSP', '70g', '袋', 7.50, 6.50, 5.00, 7.00, '0102', 'B03', 'S002', '上海', '*', '*', 0, 270),
  ('100005', 'A005', '6901234567005', '原味苏打饼干400g', 'YWSDBG', '400g', '袋', 12.80, 11.00, 8.60, 12.00, '0102', 'B05', 'S002', '广州', '*', '*', 0, 300),
  ('100006', 'A006', '6901234567006', '蓝月亮洗衣液2kg', 'LYLXYY', '2kg', '瓶', 39.90, 35.00, 28.00, 36.90, '0201', 'B04', 'S003', '广州', '*', '*', 0, 0),
  ('100007', 'A007', '6901234567007', '檀香香皂125g', 'TXXZ', '125g', '块', 5.50, 4.80, 3.50, 5.00, '0201', 'B05', 'S003', '天津', '*', '*', 0, 0),
  ('100008', 'A008', '6901234567008', '纯棉T恤 白色 中号', 'CMTX', 'M', '件', 59.00, 45.00, 30.00, 55.00, '0301', 'B05', 'S003', '苏州', '01', 'M', 0, 0),
  ('100009', 'A009', '6901234567009', '纯棉T恤 黑色 大号', 'CMTX', 'L', '件', 59.00, 45.00, 30.00, 55.00, '0301', 'B05', 'S003', '苏州', '02', 'L', 0, 0),
  ('100010', 'A010', '6901234567010', '纯牛奶250ml', 'CNN', '250ml', '盒', 3.00, 2.60, 2.00, 2.80, '0103', 'B05', 'S002', '呼和浩特', '*', '*', 0, 180),
  ('999001', 'K001', '6909999999001', '绿茶500ml', 'LC', '500ml', '瓶', 3.00, 2.50, 1.80, 2.80, '0101', '', '', '杭州', '*', '*', 99, 365);

INSERT INTO Stock (StoreID, GoodsID, Quantity, StockPrice) VALUES
  ('01', '100001', 120, 2.20), ('01', '100002', 96, 2.20), ('01', '100003', 200, 1.10), ('01', '100004', 40, 5.00),
  ('01', '100005', 30, 8.60), ('01', '100006', 12, 28.00), ('01', '100007', 50, 3.50), ('01', '100008', 8, 30.00),
  ('01', '100009', 6, 30.00), ('01', '100010', 60, 2.00),
  ('02', '100001', 24, 2.20), ('02', '100003', 48, 1.10), ('02', '100004', 10, 5.00), ('02', '100010', 20, 2.00);
INSERT INTO v_ZJJ_goods_list (item_id, Branch_no, batch_no, productDate, expirDate, SN) VALUES
  ('100010', '01', 'N20240401', '2024-04-01', '2024-09-28', 'SN001');

-- an approved ERP purchase order of 总店 from S001, an earlier receipt, a delivery to C001 and a stocktake batch
INSERT INTO bills_master (type, sheet_no, pay_type, branch_no_in, branch_no_out, supcust_no, oper_id, user_no, optime, sub_amt, remark,
    approve_flag, InsertStatus, pda_end) VALUES
  (1, 'PO20240501001', '01', '01', '', 'S001', '1001', '1001', '2024-05-01 09:00:00', 160.60, '五月饮料补货', 1, 0, 0),
  (2, 'PI20240415001', '01', '01', '', 'S001', '1001', '1003', '2024-04-15 10:30:00', 100.80, '', 1, 0, 0),
  (4, 'WO20240420001', '02', '', '01', 'C001', '1001', '1001', '2024-04-20 14:00:00', 54.00, '', 1, 0, 0),
  (9, 'PC20240501001', '', '01', '', '', '1001', '1001', '2024-05-01 18:00:00', 0, '月末盘点批次', 0, 0, 0);
INSERT INTO bills_detail (type, sheet_no, item_id, barcode, unit, qty, qty2, price) VALUES
  (1, 'PO20240501001', '100001', '6901234567001', '瓶', 24, 24, 2.20), (1, 'PO20240501001', '100002', '6901234567002', '瓶', 24, 24, 2.20),
  (1, 'PO20240501001', '100003', '6901234567003', '瓶', 50, 50, 1.10),
  (2, 'PI20240415001', '100001', '6901234567001', '瓶', 24, 24, 2.10), (2, 'PI20240415001', '100003', '6901234567003', '瓶', 48, 48, 1.05),
  (4, 'WO20240420001', '100001', '6901234567001', '瓶', 12, 12, 3.00), (4, 'WO20240420001', '100004', '6901234567004', '袋', 3, 3, 6.00);

-- an open stocktake sheet of 总店 with five goods and two counters
INSERT INTO CheckStock (StoreID, SheetID, Status, CheckDate, Operator, Memo) VALUES ('01', 'PD20240501001', 1, '2024-05-01', '1001', '五月盘点');
INSERT INTO CheckGoods (StoreID, SheetID, GoodsID, Quantity)
  SELECT StoreID, 'PD20240501001', GoodsID, Quantity FROM Stock WHERE StoreID = '01' AND GoodsID <= '100005';
INSERT INTO Counter (StoreID, CID, CounterNO) VALUES ('01', 1, 'A01'), ('01', 2, 'A02'), ('02', 1, 'B01');

-- a transfer sheet from 总店 to 东门分店, sent and not yet received
INSERT INTO Transfer (StoreID, ReceiptNO, ToStoreID, Status, Sender, SendDate, Memo, OrdOperator) VALUES
  ('01', 'DB20240502001', '02', 1, '1001', '2024-05-02', '东门补货', '1001');
INSERT INTO TransferItems (StoreID, ReceiptNO, GoodsID, BuyPrice, StockPrice, SendQty, OrderQty) VALUES
  ('01', 'DB20240502001', '100003', 1.10, 1.10, 24, 24), ('01', 'DB20240502001', '100004', 5.00, 5.00, 10, 10);
