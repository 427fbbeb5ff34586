package com.jalnevel.sale.dao;

import android.database.sqlite.SQLiteDatabase;

import com.jalnevel.sale.bean.Batch;
import com.jalnevel.sale.bean.Branch;
import com.jalnevel.sale.bean.Brand;
import com.jalnevel.sale.bean.Category;
import com.jalnevel.sale.bean.CheckGoods;
import com.jalnevel.sale.bean.Color;
import com.jalnevel.sale.bean.Detail;
import com.jalnevel.sale.bean.ExportTemporary;
import com.jalnevel.sale.bean.FileFormat;
import com.jalnevel.sale.bean.GoodScanInfo;
import com.jalnevel.sale.bean.Goods;
import com.jalnevel.sale.bean.LatestPrice;
import com.jalnevel.sale.bean.Master;
import com.jalnevel.sale.bean.Other;
import com.jalnevel.sale.bean.ScanInfo;
import com.jalnevel.sale.bean.Size;
import com.jalnevel.sale.bean.Stock;
import com.jalnevel.sale.bean.Supcust;
import com.jalnevel.sale.bean.Temporary;
import com.jalnevel.sale.bean.TransFer;
import com.jalnevel.sale.bean.TransferItem;
import com.jalnevel.sale.bean.TransferItemCopy;
import com.jalnevel.sale.bean.Unit;
import com.jalnevel.sale.bean.User;
import com.jalnevel.sale.bean.UserInfo;
import com.jalnevel.sale.bean.UserRight;
import com.jalnevel.sale.bean.Vips;

import de.greenrobot.dao.a.a;
import de.greenrobot.dao.a_2;
import de.greenrobot.dao.c;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * DaoMaster.newSession builds a new instance on each call. Each session therefore gets its own
 * configs and DAOs while sharing one database.
 */
public class DaoSession extends c {

    /**
     * One config per DAO, taken from the master's map for this session and kept so clear() can
     * reach it. A new table needs a field here as well.
     */
    private final a categoryDaoConfig;
    private final a brandDaoConfig;
    private final a unitDaoConfig;
    private final a colorDaoConfig;
    private final a sizeDaoConfig;
    private final a otherDaoConfig;
    private final a supcustDaoConfig;
    private final a batchDaoConfig;
    private final a branchDaoConfig;
    private final a userDaoConfig;
    private final a userRightDaoConfig;
    private final a vipsDaoConfig;
    private final a stockDaoConfig;
    private final a goodsDaoConfig;
    private final a scanInfoDaoConfig;
    private final a masterDaoConfig;
    private final a detailDaoConfig;
    private final a temporaryDaoConfig;
    private final a latestPriceDaoConfig;
    private final a fileFormatDaoConfig;
    private final a exportTemporaryDaoConfig;
    private final a userInfoDaoConfig;
    private final a checkGoodsDaoConfig;
    private final a goodScanInfoDaoConfig;
    private final a transFerDaoConfig;
    private final a transferItemDaoConfig;
    private final a transferItemCopyDaoConfig;

    /**
     * Final and assigned once in the constructor, so the getters below always return these same
     * instances for the life of the session.
     */
    private final CategoryDao categoryDao;
    private final BrandDao brandDao;
    private final UnitDao unitDao;
    private final ColorDao colorDao;
    private final SizeDao sizeDao;
    private final OtherDao otherDao;
    private final SupcustDao supcustDao;
    private final BatchDao batchDao;
    private final BranchDao branchDao;
    private final UserDao userDao;
    private final UserRightDao userRightDao;
    private final VipsDao vipsDao;
    private final StockDao stockDao;
    private final GoodsDao goodsDao;
    private final ScanInfoDao scanInfoDao;
    private final MasterDao masterDao;
    private final DetailDao detailDao;
    private final TemporaryDao temporaryDao;
    private final LatestPriceDao latestPriceDao;
    private final FileFormatDao fileFormatDao;
    private final ExportTemporaryDao exportTemporaryDao;
    private final UserInfoDao userInfoDao;
    private final CheckGoodsDao checkGoodsDao;
    private final GoodScanInfoDao goodScanInfoDao;
    private final TransFerDao transFerDao;
    private final TransferItemDao transferItemDao;
    private final TransferItemCopyDao transferItemCopyDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below. Map.get returns null for a
     * missing key, and the chained call then throws NullPointerException. A DAO left unregistered
     * in DaoMaster therefore stops the whole session from being built.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends a_2<?, ?>>, a> daoConfigMap) {
        super(db);
        // 获取配置
        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).a();
        categoryDaoConfig.a(type);
        brandDaoConfig = daoConfigMap.get(BrandDao.class).a();
        brandDaoConfig.a(type);
        unitDaoConfig = daoConfigMap.get(UnitDao.class).a();
        unitDaoConfig.a(type);
        colorDaoConfig = daoConfigMap.get(ColorDao.class).a();
        colorDaoConfig.a(type);
        sizeDaoConfig = daoConfigMap.get(SizeDao.class).a();
        sizeDaoConfig.a(type);
        otherDaoConfig = daoConfigMap.get(OtherDao.class).a();
        otherDaoConfig.a(type);
        supcustDaoConfig = daoConfigMap.get(SupcustDao.class).a();
        supcustDaoConfig.a(type);
        batchDaoConfig = daoConfigMap.get(BatchDao.class).a();
        batchDaoConfig.a(type);
        branchDaoConfig = daoConfigMap.get(BranchDao.class).a();
        branchDaoConfig.a(type);
        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(type);
        userRightDaoConfig = daoConfigMap.get(UserRightDao.class).a();
        userRightDaoConfig.a(type);
        vipsDaoConfig = daoConfigMap.get(VipsDao.class).a();
        vipsDaoConfig.a(type);
        stockDaoConfig = daoConfigMap.get(StockDao.class).a();
        stockDaoConfig.a(type);
        goodsDaoConfig = daoConfigMap.get(GoodsDao.class).a();
        goodsDaoConfig.a(type);
        scanInfoDaoConfig = daoConfigMap.get(ScanInfoDao.class).a();
        scanInfoDaoConfig.a(type);
        masterDaoConfig = daoConfigMap.get(MasterDao.class).a();
        masterDaoConfig.a(type);
        detailDaoConfig = daoConfigMap.get(DetailDao.class).a();
        detailDaoConfig.a(type);
        temporaryDaoConfig = daoConfigMap.get(TemporaryDao.class).a();
        temporaryDaoConfig.a(type);
        latestPriceDaoConfig = daoConfigMap.get(LatestPriceDao.class).a();
        latestPriceDaoConfig.a(type);
        fileFormatDaoConfig = daoConfigMap.get(FileFormatDao.class).a();
        fileFormatDaoConfig.a(type);
        exportTemporaryDaoConfig = daoConfigMap.get(ExportTemporaryDao.class).a();
        exportTemporaryDaoConfig.a(type);
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).a();
        userInfoDaoConfig.a(type);
        checkGoodsDaoConfig = daoConfigMap.get(CheckGoodsDao.class).a();
        checkGoodsDaoConfig.a(type);
        goodScanInfoDaoConfig = daoConfigMap.get(GoodScanInfoDao.class).a();
        goodScanInfoDaoConfig.a(type);
        transFerDaoConfig = daoConfigMap.get(TransFerDao.class).a();
        transFerDaoConfig.a(type);
        transferItemDaoConfig = daoConfigMap.get(TransferItemDao.class).a();
        transferItemDaoConfig.a(type);
        transferItemCopyDaoConfig = daoConfigMap.get(TransferItemCopyDao.class).a();
        transferItemCopyDaoConfig.a(type);
        // 映射数据库操作
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        brandDao = new BrandDao(brandDaoConfig, this);
        unitDao = new UnitDao(unitDaoConfig, this);
        colorDao = new ColorDao(colorDaoConfig, this);
        sizeDao = new SizeDao(sizeDaoConfig, this);
        otherDao = new OtherDao(otherDaoConfig, this);
        supcustDao = new SupcustDao(supcustDaoConfig, this);
        batchDao = new BatchDao(batchDaoConfig, this);
        branchDao = new BranchDao(branchDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userRightDao = new UserRightDao(userRightDaoConfig, this);
        vipsDao = new VipsDao(vipsDaoConfig, this);
        stockDao = new StockDao(stockDaoConfig, this);
        goodsDao = new GoodsDao(goodsDaoConfig, this);
        scanInfoDao = new ScanInfoDao(scanInfoDaoConfig, this);
        masterDao = new MasterDao(masterDaoConfig, this);
        detailDao = new DetailDao(detailDaoConfig, this);
        temporaryDao = new TemporaryDao(temporaryDaoConfig, this);
        latestPriceDao = new LatestPriceDao(latestPriceDaoConfig, this);
        fileFormatDao = new FileFormatDao(fileFormatDaoConfig, this);
        exportTemporaryDao = new ExportTemporaryDao(exportTemporaryDaoConfig,this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig,this);
        checkGoodsDao = new CheckGoodsDao(checkGoodsDaoConfig,this);
        goodScanInfoDao = new GoodScanInfoDao(goodScanInfoDaoConfig,this);
        transFerDao = new TransFerDao(transFerDaoConfig,this);
        transferItemDao = new TransferItemDao(transferItemDaoConfig,this);
        transferItemCopyDao = new TransferItemCopyDao(transferItemCopyDaoConfig,this);

        // Maps each entity class to its DAO, so lookups by entity class through the session find
        // the matching DAO. Every entity needs exactly one line here, matching the DAO built for
        // it above.
        registerDao(Category.class, categoryDao);
        registerDao(Brand.class, brandDao);
        registerDao(Unit.class, unitDao);
        registerDao(Color.class, colorDao);
        registerDao(Size.class, sizeDao);
        registerDao(Other.class, otherDao);
        registerDao(Supcust.class, supcustDao);
        registerDao(Batch.class, batchDao);
        registerDao(Branch.class, branchDao);
        registerDao(User.class, userDao);
        registerDao(UserRight.class, userRightDao);
        registerDao(Vips.class, vipsDao);
        registerDao(Stock.class, stockDao);
        registerDao(Goods.class, goodsDao);
        registerDao(ScanInfo.class, scanInfoDao);
        registerDao(Master.class, masterDao);
        registerDao(Detail.class, detailDao);
        registerDao(Temporary.class, temporaryDao);
        registerDao(LatestPrice.class, latestPriceDao);
        registerDao(FileFormat.class, fileFormatDao);
        registerDao(ExportTemporary.class,exportTemporaryDao);
        registerDao(UserInfo.class,userInfoDao);
        registerDao(CheckGoods.class,checkGoodsDao);
        registerDao(GoodScanInfo.class,goodScanInfoDao);
        registerDao(TransFer.class,transFerDao);
        registerDao(TransferItem.class,transferItemDao);
        registerDao(TransferItemCopy.class,transferItemCopyDao);
    }
    // 清除缓存信息
    public void clear() {
        // Covers all 27 configs in field order. A config missing here is left untouched by
        // clear(), while the others are processed.
        categoryDaoConfig.b().a();
        brandDaoConfig.b().a();
        unitDaoConfig.b().a();
        colorDaoConfig.b().a();
        sizeDaoConfig.b().a();
        otherDaoConfig.b().a();
        supcustDaoConfig.b().a();
        batchDaoConfig.b().a();
        branchDaoConfig.b().a();
        userDaoConfig.b().a();
        userRightDaoConfig.b().a();
        vipsDaoConfig.b().a();
        stockDaoConfig.b().a();
        goodsDaoConfig.b().a();
        scanInfoDaoConfig.b().a();
        masterDaoConfig.b().a();
        detailDaoConfig.b().a();
        temporaryDaoConfig.b().a();
        latestPriceDaoConfig.b().a();
        fileFormatDaoConfig.b().a();
        exportTemporaryDaoConfig.b().a();
        userInfoDaoConfig.b().a();
        checkGoodsDaoConfig.b().a();
        goodScanInfoDaoConfig.b().a();
        transFerDaoConfig.b().a();
        transferItemDaoConfig.b().a();
        transferItemCopyDaoConfig.b().a();
    }

    /**
     * Plain getters. Each returns the DAO created in the constructor, which is never null once
     * construction has finished.
     */
    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public BrandDao getBrandDao() {
        return brandDao;
    }

    public UnitDao getUnitDao() {
        return unitDao;
    }

    public ColorDao getColorDao() {
        return colorDao;
    }

    public SizeDao getSizeDao() {
        return sizeDao;
    }

    public OtherDao getOtherDao() {
        return otherDao;
    }

    public SupcustDao getSupcustDao() {
        return supcustDao;
    }

    public BatchDao getBatchDao() {
        return batchDao;
    }

    public BranchDao getBranchDao() {
        return branchDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserRightDao getUserRightDao() {
        return userRightDao;
    }

    public VipsDao getVipsDao() {
        return vipsDao;
    }

    public StockDao getStockDao() {
        return stockDao;
    }

    public GoodsDao getGoodsDao() {
        return goodsDao;
    }

    public ScanInfoDao getScanInfoDao() {
        return scanInfoDao;
    }

    public MasterDao getMasterDao() {
        return masterDao;
    }

    public DetailDao getDetailDao() {
        return detailDao;
    }

    public TemporaryDao getTemporaryDao() {
        return temporaryDao;
    }

    public LatestPriceDao getLatestPriceDao() {
        return latestPriceDao;
    }

    public FileFormatDao getFileFormatDao() {
        return fileFormatDao;
    }

    public ExportTemporaryDao getExportTemporaryDao() {
        return exportTemporaryDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public CheckGoodsDao getCheckGoodsDao() {
        return checkGoodsDao;
    }

    public GoodScanInfoDao getGoodScanInfoDao() {
        return goodScanInfoDao;
    }

    public TransFerDao getTransFerDao() {
        return transFerDao;
    }

    public TransferItemDao getTransferItemDao() {
        return transferItemDao;
    }

    public TransferItemCopyDao getTransferItemCopyDao() {
        return transferItemCopyDao;
    }
}
