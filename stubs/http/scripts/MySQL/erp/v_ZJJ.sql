-- 示例ERP对接视图(MySQL)
CREATE OR REPLACE VIEW v_ZJJ_Branch AS
  SELECT StoreID AS branch_no, StoreName AS branch_name, Address AS branch_address, Remark AS remark FROM Stores WHERE Flag <> 2
go
CREATE OR REPLACE VIEW v_ZJJ_user AS
  SELECT UserID AS user_no, UserName AS user_name, Password AS user_password FROM ALLUsers
go
