-- Stand-in for the shop's ERP database (MariaDB dialect), reached through the app's MySQL path
-- (ConnectTask dbType 2, Connector/J). It holds the v_ZJJ_* objects the app reads, the store
-- system's tables of the stocktake and transfer screens, the bill tables the uploads write, and
-- the procedures the app calls (GetUserInfo, pr_ZJJ_*, PDACommitDate), which do their work over
-- these tables. Table names are looked up without case (load.sh sets lower_case_table_names=1),
-- as the app names one table in several cases (Checkinput, CheckInput; Goods, goods).

-- ---------------------------------------------------------------- dictionaries (read as they are)
CREATE TABLE v_ZJJ_color (color_no VARCHAR(10) PRIMARY KEY, color_name VARCHAR(30) NOT NULL, remark VARCHAR(100) NOT NULL DEFAULT '');
CREATE TABLE v_ZJJ_size (size_no VARCHAR(10) PRIMARY KEY, size_name VARCHAR(30) NOT NULL, remark VARCHAR(100) NOT NULL DEFAULT '');
CREATE TABLE v_ZJJ_item_brand (item_brand_no VARCHAR(10) PRIMARY KEY, item_brand_name VARCHAR(40) NOT NULL, remark VARCHAR(100) NOT NULL DEFAULT '');
CREATE TABLE v_ZJJ_item_units (Item_units_no VARCHAR(10) PRIMARY KEY, item_units_name VARCHAR(20) NOT NULL, remark VARCHAR(100) NOT NULL DEFAULT '');
-- top-level classes have parent_clsno '' (the app asks for len(parent_clsno)=0)
CREATE TABLE v_ZJJ_item_clsno (item_clsno VARCHAR(10) PRIMARY KEY, parent_clsno VARCHAR(10) NOT NULL DEFAULT '', item_clsname VARCHAR(40) NOT NULL, remark VARCHAR(100) NOT NULL DEFAULT '');
-- type S supplier, C customer
CREATE TABLE v_ZJJ_supcust (supcust_no VARCHAR(20) PRIMARY KEY, supcust_name VARCHAR(60) NOT NULL, type CHAR(1) NOT NULL,
  supcust_linkman VARCHAR(30) NOT NULL DEFAULT '', supcus_phone VARCHAR(30) NOT NULL DEFAULT '', remark VARCHAR(100) NOT NULL DEFAULT '');
CREATE TABLE v_ZJJ_vips (vip_no VARCHAR(20) PRIMARY KEY, vip_name VARCHAR(30) NOT NULL, phone VARCHAR(20) NOT NULL DEFAULT '',
  birthday DATE NULL, integral DECIMAL(12,2) NOT NULL DEFAULT 0, remark VARCHAR(100) NOT NULL DEFAULT '');
-- type 2 are the payment kinds; remark holds the payment code that bills carry as pay_type
CREATE TABLE v_ZJJ_other (name VARCHAR(30) NOT NULL, type VARCHAR(10) NOT NULL, remark VARCHAR(100) NOT NULL DEFAULT '', PRIMARY KEY (type, name));
-- Type is the bill type, grant_type the right to work it, grant_type2 the right to print it ('1' yes, '0' no)
CREATE TABLE v_ZJJ_userRight (user_no VARCHAR(20) NOT NULL, Type VARCHAR(10) NOT NULL, grant_type CHAR(1) NOT NULL DEFAULT '1',
  grant_type2 CHAR(1) NOT NULL DEFAULT '1', PRIMARY KEY (user_no, Type));

-- ---------------------------------------------------------------- stores, users, goods, stock
-- StoreType 1 head shop, 2 shop, 3 franchise (GetUserInfo lets users of these in); Flag 2 closed
CREATE TABLE Stores (StoreID VARCHAR(10) PRIMARY KEY, StoreName VARCHAR(60) NOT NULL, StoreType INT NOT NULL DEFAULT 1,
  Flag INT NOT NULL DEFAULT 0, Address VARCHAR(100) NOT NULL DEFAULT '', Remark VARCHAR(100) NOT NULL DEFAULT '');
-- Password holds fn_ZJJ_EncPass(the plain password), as GetUserInfo compares it
CREATE TABLE ALLUsers (UserID VARCHAR(20) PRIMARY KEY, UserName VARCHAR(30) NOT NULL, Password VARCHAR(32) NOT NULL,
  StoreId VARCHAR(10) NOT NULL);
-- one row per goods; Type <10 shop goods, 99 goods-library entries not yet sold (GoodsAddActivity looks them up)
CREATE TABLE Goods (GoodsID VARCHAR(20) PRIMARY KEY, ItemSubID VARCHAR(20) NOT NULL, BarCode VARCHAR(30) NOT NULL DEFAULT '',
  Name VARCHAR(60) NOT NULL, GoodsPY VARCHAR(30) NOT NULL DEFAULT '', Specification VARCHAR(40) NOT NULL DEFAULT '',
  Unit VARCHAR(10) NOT NULL DEFAULT '', UnitFactor DECIMAL(12,3) NOT NULL DEFAULT 1,
  Price DECIMAL(12,2) NOT NULL DEFAULT 0, PFPrice DECIMAL(12,2) NOT NULL DEFAULT 0, BuyPrice DECIMAL(12,2) NOT NULL DEFAULT 0,
  VipPrice DECIMAL(12,2) NOT NULL DEFAULT 0, InRate DECIMAL(5,2) NOT NULL DEFAULT 13, SaleRate DECIMAL(5,2) NOT NULL DEFAULT 13,
  KindCode VARCHAR(10) NOT NULL DEFAULT '', Brand VARCHAR(10) NOT NULL DEFAULT '', VendorID VARCHAR(20) NOT NULL DEFAULT '',
  ProductArea VARCHAR(30) NOT NULL DEFAULT '', ColorNo VARCHAR(10) NOT NULL DEFAULT '*', SizeNo VARCHAR(10) NOT NULL DEFAULT '*',
  Type INT NOT NULL DEFAULT 0, Period INT NOT NULL DEFAULT 0, Remark VARCHAR(100) NOT NULL DEFAULT '',
  KEY (BarCode), KEY (ItemSubID));
CREATE TABLE Stock (StoreID VARCHAR(10) NOT NULL, GoodsID VARCHAR(20) NOT NULL, Quantity DECIMAL(14,3) NOT NULL DEFAULT 0,
  PromQty DECIMAL(14,3) NOT NULL DEFAULT 0, StockPrice DECIMAL(12,2) NOT NULL DEFAULT 0, PRIMARY KEY (StoreID, GoodsID));
-- batches of batch goods
CREATE TABLE v_ZJJ_goods_list (item_id VARCHAR(20) NOT NULL, Branch_no VARCHAR(10) NOT NULL, batch_no VARCHAR(30) NOT NULL,
  productDate DATE NULL, expirDate DATE NULL, SN VARCHAR(30) NOT NULL DEFAULT '', remark VARCHAR(100) NOT NULL DEFAULT '',
  PRIMARY KEY (item_id, Branch_no, batch_no));

CREATE VIEW v_ZJJ_Branch AS
  SELECT StoreID AS branch_no, StoreName AS branch_name, Address AS branch_address, Remark AS remark FROM Stores WHERE Flag <> 2;
CREATE VIEW v_ZJJ_user AS
  SELECT UserID AS user_no, UserName AS user_name, Password AS user_password FROM ALLUsers;
CREATE VIEW v_ZJJ_item AS
  SELECT g.GoodsID AS item_id, g.ItemSubID AS item_subid, g.BarCode AS Barcode, g.Name AS Goodsname, g.GoodsPY,
    g.Specification AS spec, g.Unit AS unit, g.UnitFactor AS unit_factor, g.Price AS outprice, g.PFPrice AS outprice2,
    g.BuyPrice AS inprice, g.VipPrice AS vipprice, g.InRate AS in_rate, g.SaleRate AS sale_rate,
    g.VendorID AS supcust_no, s.supcust_name, g.ProductArea AS product_area, g.KindCode AS item_clsno, k.item_clsname,
    g.Brand AS item_brand_no, b.item_brand_name, g.ColorNo AS color_no, g.SizeNo AS size_no, g.Type AS type,
    g.Period AS period, g.Remark AS remark
  FROM Goods g LEFT JOIN v_ZJJ_supcust s ON s.supcust_no = g.VendorID
    LEFT JOIN v_ZJJ_item_clsno k ON k.item_clsno = g.KindCode LEFT JOIN v_ZJJ_item_brand b ON b.item_brand_no = g.Brand;
CREATE VIEW v_ZJJ_goods_stock_qty AS
  SELECT s.GoodsID AS item_id, s.StoreID AS branch_no, s.Quantity AS stock_qty, '*' AS batch_no, g.ColorNo AS color_no,
    g.SizeNo AS size_no, g.Unit AS unit, '' AS remark
  FROM Stock s JOIN Goods g ON g.GoodsID = s.GoodsID;

-- ---------------------------------------------------------------- bills
-- type: 1 purchase order, 2 purchase receipt, 3 wholesale order, 4 wholesale delivery, 5 stocktake,
-- 6 transfer, 8 replenishment, 9 stocktake batch, 10 purchase return, 11 wholesale return,
-- 12 price change, 14 distribution request, 15 distribution, 16 transfer out, 17 transfer in.
-- Bills made in the ERP have InsertStatus 0; bills uploaded from a terminal InsertStatus 1, and
-- pda_end 1 once pr_ZJJ_ScanInfo_end closed them. Uploaded bills wait for approval (approve_flag 0).
CREATE TABLE bills_master (type INT NOT NULL, sheet_no VARCHAR(30) NOT NULL, pay_type VARCHAR(20) NOT NULL DEFAULT '',
  voucher_no VARCHAR(30) NULL, branch_no_in VARCHAR(10) NOT NULL DEFAULT '', branch_no_out VARCHAR(10) NOT NULL DEFAULT '',
  supcust_no VARCHAR(20) NOT NULL DEFAULT '', vip_no VARCHAR(20) NOT NULL DEFAULT '', oper_id VARCHAR(20) NOT NULL DEFAULT '',
  user_no VARCHAR(20) NOT NULL DEFAULT '', optime DATETIME NOT NULL, paytime DATETIME NULL,
  sub_amt DECIMAL(14,2) NOT NULL DEFAULT 0, remark VARCHAR(200) NOT NULL DEFAULT '', machine VARCHAR(30) NOT NULL DEFAULT '',
  approve_flag INT NOT NULL DEFAULT 0, InsertStatus INT NOT NULL DEFAULT 0, pda_end INT NOT NULL DEFAULT 0,
  PRIMARY KEY (type, sheet_no));
-- price-change lines (type 12) carry the new prices in new_*; other lines leave them NULL
CREATE TABLE bills_detail (line_id INT AUTO_INCREMENT PRIMARY KEY, type INT NOT NULL, sheet_no VARCHAR(30) NOT NULL,
  item_id VARCHAR(20) NOT NULL, barcode VARCHAR(30) NOT NULL DEFAULT '', unit VARCHAR(10) NOT NULL DEFAULT '',
  unit_factor DECIMAL(12,3) NOT NULL DEFAULT 1, qty DECIMAL(14,3) NOT NULL DEFAULT 0, qty2 DECIMAL(14,3) NOT NULL DEFAULT 0,
  price DECIMAL(12,2) NOT NULL DEFAULT 0, batch_no VARCHAR(30) NOT NULL DEFAULT '*', productdate VARCHAR(30) NULL,
  expiredate VARCHAR(30) NULL, color_no VARCHAR(10) NOT NULL DEFAULT '*', size_no VARCHAR(10) NOT NULL DEFAULT '*',
  remark VARCHAR(200) NOT NULL DEFAULT '', new_inprice DECIMAL(12,2) NULL, new_outprice DECIMAL(12,2) NULL,
  new_outprice2 DECIMAL(12,2) NULL, new_vipprice DECIMAL(12,2) NULL, KEY (type, sheet_no));

CREATE VIEW v_ZJJ_Bills_master AS
  SELECT m.type, m.sheet_no, m.pay_type, p.name AS pay_name, m.voucher_no, m.branch_no_in, bi.StoreName AS branch_name_in,
    m.branch_no_out, bo.StoreName AS branch_name_out, m.supcust_no, s.supcust_name, s.supcust_linkman, m.vip_no, v.vip_name,
    m.oper_id, o.UserName AS oper_name, m.user_no, u.UserName AS user_name, DATE(m.optime) AS optime, m.sub_amt,
    DATE(m.paytime) AS paytime, m.remark, m.approve_flag, m.InsertStatus
  FROM bills_master m LEFT JOIN v_ZJJ_other p ON p.type = '2' AND p.remark = m.pay_type
    LEFT JOIN Stores bi ON bi.StoreID = m.branch_no_in LEFT JOIN Stores bo ON bo.StoreID = m.branch_no_out
    LEFT JOIN v_ZJJ_supcust s ON s.supcust_no = m.supcust_no LEFT JOIN v_ZJJ_vips v ON v.vip_no = m.vip_no
    LEFT JOIN ALLUsers o ON o.UserID = m.oper_id LEFT JOIN ALLUsers u ON u.UserID = m.user_no;
CREATE VIEW v_ZJJ_Bills_detail AS
  SELECT d.sheet_no, d.type, d.item_id, d.barcode AS Barcode, g.Name AS Goodsname, g.Specification AS spec, d.unit,
    g.Price AS outprice, g.PFPrice AS outprice2, g.BuyPrice AS inprice, g.VipPrice AS vipprice, d.price, d.qty, d.qty2,
    d.unit_factor, d.batch_no, d.productdate, d.expiredate, d.color_no, d.size_no, d.remark, d.remark AS Memo
  FROM bills_detail d JOIN Goods g ON g.GoodsID = d.item_id;
-- the last price of each goods and unit on the bills of each partner; Type is the partner's
-- type (S purchase prices, C sale prices), as the app joins and filters it
CREATE VIEW v_ZJJ_latest_price AS
  SELECT m.supcust_no, d.item_id, d.unit, s.type AS Type, DATE_FORMAT(m.optime, '%Y-%m-%d %H:%i:%s') AS optime,
    d.price AS Swap_Price, d.qty AS swap_qty, d.remark
  FROM bills_master m JOIN bills_detail d ON d.type = m.type AND d.sheet_no = m.sheet_no
    JOIN v_ZJJ_supcust s ON s.supcust_no = m.supcust_no
  WHERE d.line_id = (SELECT d2.line_id FROM bills_master m2
      JOIN bills_detail d2 ON d2.type = m2.type AND d2.sheet_no = m2.sheet_no
    WHERE m2.supcust_no = m.supcust_no AND d2.item_id = d.item_id AND d2.unit = d.unit
    ORDER BY m2.optime DESC, d2.line_id DESC LIMIT 1);

-- ---------------------------------------------------------------- store system: stocktake and transfer
-- Status 1 first count, 4 recount, 3 finished
CREATE TABLE CheckStock (StoreID VARCHAR(10) NOT NULL, SheetID VARCHAR(30) NOT NULL, Status INT NOT NULL DEFAULT 1,
  CheckDate DATE NULL, Operator VARCHAR(20) NOT NULL DEFAULT '', Memo VARCHAR(100) NOT NULL DEFAULT '', PRIMARY KEY (StoreID, SheetID));
-- Quantity is the book stock when the sheet was made; RealQty the counted sum over all counters
CREATE TABLE CheckGoods (StoreID VARCHAR(10) NOT NULL, SheetID VARCHAR(30) NOT NULL, GoodsID VARCHAR(20) NOT NULL,
  Quantity DECIMAL(14,3) NOT NULL DEFAULT 0, RealQty DECIMAL(14,3) NULL, PRIMARY KEY (StoreID, SheetID, GoodsID));
CREATE TABLE Counter (StoreID VARCHAR(10) NOT NULL, CID INT NOT NULL, CounterNO VARCHAR(10) NOT NULL, PRIMARY KEY (StoreID, CID));
CREATE TABLE CheckStockCounter (StoreID VARCHAR(10) NOT NULL, SheetID VARCHAR(30) NOT NULL, CounterNO VARCHAR(10) NOT NULL,
  GoodsID VARCHAR(20) NOT NULL, ValidDate DATE NULL, Quantity DECIMAL(14,3) NOT NULL DEFAULT 0, RealQty DECIMAL(14,3) NULL,
  Memo VARCHAR(100) NOT NULL DEFAULT '', KEY (StoreID, SheetID, GoodsID));
CREATE TABLE Checkinput (StoreID VARCHAR(10) NOT NULL, CounterNO VARCHAR(10) NOT NULL, GoodsID VARCHAR(20) NOT NULL,
  RealQty DECIMAL(14,3) NULL, RealQty2 DECIMAL(14,3) NULL, Operator VARCHAR(30) NOT NULL DEFAULT '', Status INT NOT NULL DEFAULT 0,
  PRIMARY KEY (StoreID, CounterNO, GoodsID));
-- Status bits: 1 sent, 4 cancelled, 8 received
CREATE TABLE Transfer (StoreID VARCHAR(10) NOT NULL, ReceiptNO VARCHAR(30) NOT NULL, ToStoreID VARCHAR(10) NOT NULL,
  Status INT NOT NULL DEFAULT 1, Sender VARCHAR(20) NOT NULL DEFAULT '', SendDate DATE NULL, Type INT NOT NULL DEFAULT 0,
  Memo VARCHAR(100) NOT NULL DEFAULT '', CheckOper VARCHAR(20) NOT NULL DEFAULT '', OrdOperator VARCHAR(20) NOT NULL DEFAULT '',
  Picker VARCHAR(20) NULL, InspectionDate DATETIME NULL, PRIMARY KEY (StoreID, ReceiptNO));
CREATE TABLE TransferItems (StoreID VARCHAR(10) NOT NULL, ReceiptNO VARCHAR(30) NOT NULL, GoodsID VARCHAR(20) NOT NULL,
  BuyPrice DECIMAL(12,2) NOT NULL DEFAULT 0, StockPrice DECIMAL(12,2) NOT NULL DEFAULT 0, SendQty DECIMAL(14,3) NULL,
  AQty DECIMAL(14,3) NULL, RecQty DECIMAL(14,3) NULL, OrderQty DECIMAL(14,3) NULL, PromFlag INT NOT NULL DEFAULT 0,
  PRIMARY KEY (StoreID, ReceiptNO, GoodsID));

-- the app asks "select 1 ... from sysobjects where name = '...'" before it reads an optional view
CREATE VIEW sysobjects AS
  SELECT TABLE_NAME AS name FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()
  UNION ALL SELECT ROUTINE_NAME FROM information_schema.ROUTINES WHERE ROUTINE_SCHEMA = DATABASE();

DELIMITER //

-- the password form ALLUsers keeps: the MD5 steps of the ERP's own login procedure
CREATE FUNCTION fn_ZJJ_EncPass(p_pass VARCHAR(50)) RETURNS VARCHAR(32) DETERMINISTIC
BEGIN
  DECLARE v_enc VARCHAR(32) DEFAULT SUBSTRING(MD5(p_pass), 9, 16);
  SET v_enc = CONCAT(SUBSTRING(v_enc, 9, 4), SUBSTRING(v_enc, 2, 3), SUBSTRING(v_enc, 13, 3), SUBSTRING(v_enc, 7, 2),
    SUBSTRING(v_enc, 15, 2));
  RETURN UPPER(SUBSTRING(MD5(UPPER(v_enc)), 9, 16));
END //

-- UserLoginTask: account, password, then user name, user id, store id, store name and the flag
-- (1 the account and password match a user of a store of type 1 to 3, else 0)
CREATE PROCEDURE GetUserInfo(IN Param1 VARCHAR(50), IN Param2 VARCHAR(50), INOUT UserName VARCHAR(30),
  INOUT UserId VARCHAR(20), INOUT StoreID VARCHAR(10), INOUT StoreName VARCHAR(100), OUT flag INT)
BEGIN
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET flag = 0;
  SET flag = 0, UserName = '', StoreID = '', StoreName = '', UserId = '';
  SELECT a.UserName, s.StoreID, s.StoreName, a.UserID, 1 INTO UserName, StoreID, StoreName, UserId, flag
    FROM ALLUsers a JOIN Stores s ON a.StoreId = s.StoreID
    WHERE a.UserID = Param1 AND a.Password = fn_ZJJ_EncPass(Param2) AND s.StoreType IN (1, 2, 3) LIMIT 1;
END //

-- ScanUploadTask: one bill line; the first line of a sheet makes the bill. Parameter 27 brings
-- the bill's remark and returns the message; 26 returns 0 on success. Storage bills (stocktake,
-- transfer) bring a store number as partner.
CREATE PROCEDURE pr_ZJJ_ScanInfo(IN p_type INT, IN p_sheet_no VARCHAR(30), IN p_pay_type VARCHAR(20),
  IN p_voucher_no VARCHAR(30), IN p_branch_no_in VARCHAR(10), IN p_branch_no_out VARCHAR(10), IN p_supcust_no VARCHAR(20),
  IN p_vip_no VARCHAR(20), IN p_oper_id VARCHAR(20), IN p_user_no VARCHAR(20), IN p_item_id VARCHAR(20),
  IN p_barcode VARCHAR(30), IN p_qty DECIMAL(14,3), IN p_price DECIMAL(12,2), IN p_unit VARCHAR(10),
  IN p_unit_factor DECIMAL(12,3), IN p_paytime VARCHAR(30), IN p_optime VARCHAR(30), IN p_batch_no VARCHAR(30),
  IN p_productdate VARCHAR(30), IN p_expiredate VARCHAR(30), IN p_color_no VARCHAR(10), IN p_size_no VARCHAR(10),
  IN p_machine VARCHAR(30), IN p_encrypt VARCHAR(100), OUT p_result INT, INOUT p_message VARCHAR(200))
BEGIN
  DECLARE v_remark VARCHAR(200) DEFAULT COALESCE(p_message, '');
  SET p_result = 0, p_message = '上传成功';
  IF COALESCE(p_sheet_no, '') = '' THEN
    SET p_result = 1, p_message = '单号不能为空';
  ELSEIF NOT EXISTS (SELECT 1 FROM Goods WHERE GoodsID = p_item_id) THEN
    SET p_result = 2, p_message = CONCAT('商品不存在:', COALESCE(p_item_id, ''));
  ELSEIF COALESCE(p_branch_no_in, '') <> '' AND NOT EXISTS (SELECT 1 FROM Stores WHERE StoreID = p_branch_no_in) THEN
    SET p_result = 3, p_message = CONCAT('仓库不存在:', p_branch_no_in);
  ELSEIF COALESCE(p_branch_no_out, '') <> '' AND NOT EXISTS (SELECT 1 FROM Stores WHERE StoreID = p_branch_no_out) THEN
    SET p_result = 3, p_message = CONCAT('仓库不存在:', p_branch_no_out);
  ELSEIF p_type = 6 AND p_branch_no_in = p_branch_no_out THEN
    SET p_result = 3, p_message = '出库仓库和入库仓库不能相同';
  ELSEIF COALESCE(p_supcust_no, '') <> '' AND NOT EXISTS (SELECT 1 FROM v_ZJJ_supcust WHERE supcust_no = p_supcust_no)
      AND NOT EXISTS (SELECT 1 FROM Stores WHERE StoreID = p_supcust_no) THEN
    SET p_result = 4, p_message = CONCAT('往来单位不存在:', p_supcust_no);
  ELSEIF EXISTS (SELECT 1 FROM bills_master WHERE type = p_type AND sheet_no = p_sheet_no AND pda_end = 1) THEN
    SET p_result = 5, p_message = CONCAT('单据已上传:', p_sheet_no);
  ELSE
    IF NOT EXISTS (SELECT 1 FROM bills_master WHERE type = p_type AND sheet_no = p_sheet_no) THEN
      INSERT INTO bills_master (type, sheet_no, pay_type, voucher_no, branch_no_in, branch_no_out, supcust_no, vip_no, oper_id,
          user_no, optime, paytime, remark, machine, approve_flag, InsertStatus)
        VALUES (p_type, p_sheet_no, COALESCE(p_pay_type, ''), NULLIF(p_voucher_no, ''), COALESCE(p_branch_no_in, ''),
          COALESCE(p_branch_no_out, ''), COALESCE(p_supcust_no, ''), COALESCE(p_vip_no, ''), COALESCE(p_oper_id, ''),
          COALESCE(p_user_no, ''), COALESCE(NULLIF(p_optime, ''), NOW()), NULLIF(p_paytime, ''), v_remark,
          COALESCE(p_machine, ''), 0, 1);
    END IF;
    INSERT INTO bills_detail (type, sheet_no, item_id, barcode, unit, unit_factor, qty, qty2, price, batch_no, productdate,
        expiredate, color_no, size_no)
      VALUES (p_type, p_sheet_no, p_item_id, COALESCE(p_barcode, ''), COALESCE(p_unit, ''), COALESCE(p_unit_factor, 1),
        p_qty, p_qty, p_price, COALESCE(NULLIF(p_batch_no, ''), '*'), NULLIF(p_productdate, ''), NULLIF(p_expiredate, ''),
        COALESCE(NULLIF(p_color_no, ''), '*'), COALESCE(NULLIF(p_size_no, ''), '*'));
  END IF;
END //

-- ScanUploadTask and PriceTask: closes an uploaded bill (its amount from its lines); 0 when done
CREATE PROCEDURE pr_ZJJ_ScanInfo_end(IN p_type INT, IN p_sheet_no VARCHAR(30), OUT p_result INT, OUT p_message VARCHAR(200))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM bills_master WHERE type = p_type AND sheet_no = p_sheet_no) THEN
    SET p_result = 1, p_message = CONCAT('单据不存在:', COALESCE(p_sheet_no, ''));
  ELSEIF EXISTS (SELECT 1 FROM bills_master WHERE type = p_type AND sheet_no = p_sheet_no AND pda_end = 1) THEN
    SET p_result = 0, p_message = CONCAT('单据已完成:', p_sheet_no);
  ELSE
    UPDATE bills_master SET pda_end = 1, sub_amt = (SELECT COALESCE(SUM(qty * price), 0) FROM bills_detail
        WHERE type = p_type AND sheet_no = p_sheet_no)
      WHERE type = p_type AND sheet_no = p_sheet_no;
    SET p_result = 0, p_message = CONCAT('单据上传完成:', p_sheet_no);
  END IF;
END //

-- PriceTask: one line of a price-change bill (type 12) with the goods' old and new prices
CREATE PROCEDURE pr_ZJJ_Modify_Price(IN p_sheet_no VARCHAR(30), IN p_branch_no VARCHAR(10), IN p_oper_id VARCHAR(20),
  IN p_user_no VARCHAR(20), IN p_item_id VARCHAR(20), IN p_barcode VARCHAR(30), IN p_unit VARCHAR(10), IN p_optime VARCHAR(30),
  IN p_inprice DECIMAL(12,2), IN p_new_inprice DECIMAL(12,2), IN p_outprice DECIMAL(12,2), IN p_new_outprice DECIMAL(12,2),
  IN p_outprice2 DECIMAL(12,2), IN p_new_outprice2 DECIMAL(12,2), IN p_vipprice DECIMAL(12,2), IN p_new_vipprice DECIMAL(12,2),
  IN p_encrypt VARCHAR(100), OUT p_result INT, OUT p_message VARCHAR(200))
BEGIN
  SET p_result = 0, p_message = '上传成功';
  IF COALESCE(p_sheet_no, '') = '' THEN
    SET p_result = 1, p_message = '单号不能为空';
  ELSEIF NOT EXISTS (SELECT 1 FROM Goods WHERE GoodsID = p_item_id) THEN
    SET p_result = 2, p_message = CONCAT('商品不存在:', COALESCE(p_item_id, ''));
  ELSEIF COALESCE(p_branch_no, '') <> '' AND NOT EXISTS (SELECT 1 FROM Stores WHERE StoreID = p_branch_no) THEN
    SET p_result = 3, p_message = CONCAT('仓库不存在:', p_branch_no);
  ELSEIF p_new_inprice < 0 OR p_new_outprice < 0 OR p_new_outprice2 < 0 OR p_new_vipprice < 0 THEN
    SET p_result = 4, p_message = '价格不能为负数';
  ELSEIF EXISTS (SELECT 1 FROM bills_master WHERE type = 12 AND sheet_no = p_sheet_no AND pda_end = 1) THEN
    SET p_result = 5, p_message = CONCAT('单据已上传:', p_sheet_no);
  ELSE
    IF NOT EXISTS (SELECT 1 FROM bills_master WHERE type = 12 AND sheet_no = p_sheet_no) THEN
      INSERT INTO bills_master (type, sheet_no, branch_no_in, oper_id, user_no, optime, approve_flag, InsertStatus)
        VALUES (12, p_sheet_no, COALESCE(p_branch_no, ''), COALESCE(p_oper_id, ''), COALESCE(p_user_no, ''),
          COALESCE(NULLIF(p_optime, ''), NOW()), 0, 1);
    END IF;
    INSERT INTO bills_detail (type, sheet_no, item_id, barcode, unit, price, remark, new_inprice, new_outprice, new_outprice2,
        new_vipprice)
      VALUES (12, p_sheet_no, p_item_id, COALESCE(p_barcode, ''), COALESCE(p_unit, ''), p_outprice,
        CONCAT('进价', p_inprice, ' 售价', p_outprice, ' 批发价', p_outprice2, ' 会员价', p_vipprice),
        p_new_inprice, p_new_outprice, p_new_outprice2, p_new_vipprice);
  END IF;
END //

-- AddGoodsTask: a new goods. Parameters 1 and 2 return its item_id and item_subid, 19 and 20
-- the code (0 done) and message.
CREATE PROCEDURE pr_ZJJ_Insert_Item(INOUT p_item_id VARCHAR(20), INOUT p_item_subid VARCHAR(20), IN p_barcode VARCHAR(30),
  IN p_goodsname VARCHAR(60), IN p_goodspy VARCHAR(30), IN p_item_clsno VARCHAR(10), IN p_item_brand_no VARCHAR(10),
  IN p_supcust_no VARCHAR(20), IN p_unit VARCHAR(10), IN p_spec VARCHAR(40), IN p_product_area VARCHAR(30),
  IN p_inprice DECIMAL(12,2), IN p_outprice DECIMAL(12,2), IN p_outprice2 DECIMAL(12,2), IN p_vipprice DECIMAL(12,2),
  IN p_type INT, IN p_oper_id VARCHAR(20), IN p_remark VARCHAR(100), INOUT p_code INT, INOUT p_message VARCHAR(200))
BEGIN
  SET p_code = 0;
  IF COALESCE(p_item_id, '') = '' THEN
    SELECT LPAD(COALESCE(MAX(CAST(GoodsID AS UNSIGNED)), 100000) + 1, 6, '0') INTO p_item_id FROM Goods WHERE Type < 10;
  END IF;
  SET p_item_subid = COALESCE(NULLIF(p_item_subid, ''), p_item_id);
  IF COALESCE(p_goodsname, '') = '' THEN
    SET p_code = 1, p_message = '商品名称不能为空';
  ELSEIF COALESCE(p_barcode, '') = '' THEN
    SET p_code = 1, p_message = '商品条码不能为空';
  ELSEIF EXISTS (SELECT 1 FROM Goods WHERE BarCode = p_barcode AND Type < 10) THEN
    SET p_code = 2, p_message = CONCAT('条码已存在:', p_barcode);
  ELSEIF EXISTS (SELECT 1 FROM Goods WHERE GoodsID = p_item_id OR (ItemSubID = p_item_subid AND Type < 10)) THEN
    SET p_code = 2, p_message = CONCAT('货号已存在:', p_item_subid);
  ELSEIF COALESCE(p_item_clsno, '') <> '' AND NOT EXISTS (SELECT 1 FROM v_ZJJ_item_clsno WHERE item_clsno = p_item_clsno) THEN
    SET p_code = 3, p_message = CONCAT('类别不存在:', p_item_clsno);
  ELSEIF COALESCE(p_item_brand_no, '') <> '' AND NOT EXISTS (SELECT 1 FROM v_ZJJ_item_brand WHERE item_brand_no = p_item_brand_no) THEN
    SET p_code = 3, p_message = CONCAT('品牌不存在:', p_item_brand_no);
  ELSEIF COALESCE(p_supcust_no, '') <> '' AND NOT EXISTS (SELECT 1 FROM v_ZJJ_supcust WHERE supcust_no = p_supcust_no AND type = 'S') THEN
    SET p_code = 3, p_message = CONCAT('供应商不存在:', p_supcust_no);
  ELSE
    INSERT INTO Goods (GoodsID, ItemSubID, BarCode, Name, GoodsPY, Specification, Unit, Price, PFPrice, BuyPrice, VipPrice,
        KindCode, Brand, VendorID, ProductArea, Type, Remark)
      VALUES (p_item_id, p_item_subid, p_barcode, p_goodsname, COALESCE(p_goodspy, ''), COALESCE(p_spec, ''),
        COALESCE(p_unit, ''), p_outprice, p_outprice2, p_inprice, p_vipprice, COALESCE(p_item_clsno, ''),
        COALESCE(p_item_brand_no, ''), COALESCE(p_supcust_no, ''), COALESCE(p_product_area, ''), COALESCE(p_type, 0),
        COALESCE(p_remark, ''));
    SET p_message = '新增成功';
  END IF;
END //

-- AddSupcustTask: a new supplier (S) or customer (C); an empty number gets the next free one
CREATE PROCEDURE pr_ZJJ_Insert_supcust(INOUT p_supcust_no VARCHAR(20), IN p_name VARCHAR(60), IN p_linkman VARCHAR(30),
  IN p_phone VARCHAR(30), IN p_type CHAR(1), IN p_remark VARCHAR(100), OUT p_code INT, OUT p_message VARCHAR(200))
BEGIN
  SET p_code = 0;
  IF COALESCE(p_name, '') = '' THEN
    SET p_code = 1, p_message = '名称不能为空';
  ELSEIF p_type IS NULL OR p_type NOT IN ('S', 'C') THEN
    SET p_code = 1, p_message = '类型只能是S或C';
  ELSE
    IF COALESCE(p_supcust_no, '') = '' THEN
      SELECT CONCAT(p_type, LPAD(COALESCE(MAX(CAST(SUBSTRING(supcust_no, 2) AS UNSIGNED)), 0) + 1, 3, '0'))
        INTO p_supcust_no FROM v_ZJJ_supcust WHERE type = p_type;
    END IF;
    IF EXISTS (SELECT 1 FROM v_ZJJ_supcust WHERE supcust_no = p_supcust_no) THEN
      SET p_code = 2, p_message = CONCAT('编号已存在:', p_supcust_no);
    ELSE
      INSERT INTO v_ZJJ_supcust (supcust_no, supcust_name, type, supcust_linkman, supcus_phone, remark)
        VALUES (p_supcust_no, p_name, p_type, COALESCE(p_linkman, ''), COALESCE(p_phone, ''), COALESCE(p_remark, ''));
      SET p_message = '新增成功';
    END IF;
  END IF;
END //

-- UpdateGoodsTask: new unit and prices of the goods with this item_subid and barcode
-- (in price comes as text); parameter 10 returns the code as text, 11 the message
CREATE PROCEDURE pr_ZJJ_ResetPrices(IN p_item_subid VARCHAR(20), IN p_unit VARCHAR(10), IN p_barcode VARCHAR(30),
  IN p_inprice VARCHAR(30), IN p_outprice DECIMAL(12,2), IN p_outprice2 DECIMAL(12,2), IN p_vipprice DECIMAL(12,2),
  IN p_oper_id VARCHAR(20), IN p_remark VARCHAR(100), OUT p_code VARCHAR(10), OUT p_message VARCHAR(200))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM Goods WHERE ItemSubID = p_item_subid AND BarCode = p_barcode AND Type < 10) THEN
    SET p_code = '1', p_message = CONCAT('商品不存在:', COALESCE(p_barcode, ''));
  ELSEIF COALESCE(p_inprice, '') NOT REGEXP '^[0-9]+(\\.[0-9]+)?$' THEN
    SET p_code = '2', p_message = CONCAT('进价格式错误:', COALESCE(p_inprice, ''));
  ELSEIF p_outprice < 0 OR p_outprice2 < 0 OR p_vipprice < 0 THEN
    SET p_code = '2', p_message = '价格不能为负数';
  ELSE
    UPDATE Goods SET Unit = COALESCE(NULLIF(p_unit, ''), Unit), BuyPrice = CAST(p_inprice AS DECIMAL(12,2)),
        Price = p_outprice, PFPrice = p_outprice2, VipPrice = p_vipprice
      WHERE ItemSubID = p_item_subid AND BarCode = p_barcode AND Type < 10;
    SET p_code = '0', p_message = '修改成功';
  END IF;
END //

-- ResetBarcodeTask: gives the goods with this item_subid and old barcode a new barcode
CREATE PROCEDURE pr_ZJJ_ResetBarcode(IN p_item_subid VARCHAR(20), IN p_old_barcode VARCHAR(30), IN p_new_barcode VARCHAR(30),
  IN p_remark VARCHAR(100), OUT p_code VARCHAR(10), OUT p_message VARCHAR(200))
BEGIN
  IF NOT EXISTS (SELECT 1 FROM Goods WHERE ItemSubID = p_item_subid AND BarCode = p_old_barcode AND Type < 10) THEN
    SET p_code = '1', p_message = CONCAT('商品不存在:', COALESCE(p_old_barcode, ''));
  ELSEIF COALESCE(p_new_barcode, '') = '' THEN
    SET p_code = '2', p_message = '新条码不能为空';
  ELSEIF EXISTS (SELECT 1 FROM Goods WHERE BarCode = p_new_barcode AND Type < 10) THEN
    SET p_code = '2', p_message = CONCAT('条码已存在:', p_new_barcode);
  ELSE
    UPDATE Goods SET BarCode = p_new_barcode WHERE ItemSubID = p_item_subid AND BarCode = p_old_barcode AND Type < 10;
    SET p_code = '0', p_message = '修改成功';
  END IF;
END //

-- UploadCheckGoodsTask: the count of one goods at one counter of an open stocktake sheet
-- (sheet, store, counter, quantity, goods); the goods' RealQty becomes the sum over its counters
CREATE PROCEDURE PDACommitDate(IN p_sheet_id VARCHAR(30), IN p_store_id VARCHAR(10), IN p_counter_no VARCHAR(10),
  IN p_qty INT, IN p_goods_id VARCHAR(20))
BEGIN
  DECLARE v_counter VARCHAR(10) DEFAULT COALESCE(p_counter_no, '');
  IF NOT EXISTS (SELECT 1 FROM CheckStock WHERE StoreID = p_store_id AND SheetID = p_sheet_id AND Status IN (1, 4)) THEN
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = '盘点单不存在或已结束';
  END IF;
  IF NOT EXISTS (SELECT 1 FROM CheckGoods WHERE StoreID = p_store_id AND SheetID = p_sheet_id AND GoodsID = p_goods_id) THEN
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = '盘点单无此商品';
  END IF;
  IF EXISTS (SELECT 1 FROM CheckStockCounter WHERE StoreID = p_store_id AND SheetID = p_sheet_id AND GoodsID = p_goods_id
      AND CounterNO = v_counter AND ValidDate IS NULL) THEN
    UPDATE CheckStockCounter SET RealQty = p_qty WHERE StoreID = p_store_id AND SheetID = p_sheet_id AND GoodsID = p_goods_id
      AND CounterNO = v_counter AND ValidDate IS NULL;
  ELSE
    INSERT INTO CheckStockCounter (StoreID, SheetID, CounterNO, GoodsID, Quantity, RealQty, Memo)
      SELECT p_store_id, p_sheet_id, v_counter, p_goods_id, Quantity, p_qty, 'PDA' FROM CheckGoods
        WHERE StoreID = p_store_id AND SheetID = p_sheet_id AND GoodsID = p_goods_id;
  END IF;
  UPDATE CheckGoods SET RealQty = (SELECT SUM(RealQty) FROM CheckStockCounter WHERE StoreID = p_store_id
      AND SheetID = p_sheet_id AND GoodsID = p_goods_id)
    WHERE StoreID = p_store_id AND SheetID = p_sheet_id AND GoodsID = p_goods_id;
END //

DELIMITER ;
