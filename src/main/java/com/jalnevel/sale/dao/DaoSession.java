/*
 * Holds one DAO per entity table for a single greenDAO session, built from the configs DaoMaster
 * registered. The constructor clones each shared config, gives the clone an identity scope of the
 * requested type, wraps it in a DAO that also receives this session, and registers that DAO under
 * its entity class so the base session can route entity-level calls. The cloned configs stay in
 * fields so clear can empty every per-session cache, and the getters hand out the same DAO
 * instances for the whole life of the session.
 */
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

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the registered configs; each carries this session's identity scope,
     * which its DAO and clear both work on.
     */
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig brandDaoConfig;
    private final DaoConfig unitDaoConfig;
    private final DaoConfig colorDaoConfig;
    private final DaoConfig sizeDaoConfig;
    private final DaoConfig otherDaoConfig;
    private final DaoConfig supcustDaoConfig;
    private final DaoConfig batchDaoConfig;
    private final DaoConfig branchDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userRightDaoConfig;
    private final DaoConfig vipsDaoConfig;
    private final DaoConfig stockDaoConfig;
    private final DaoConfig goodsDaoConfig;
    private final DaoConfig scanInfoDaoConfig;
    private final DaoConfig masterDaoConfig;
    private final DaoConfig detailDaoConfig;
    private final DaoConfig temporaryDaoConfig;
    private final DaoConfig latestPriceDaoConfig;
    private final DaoConfig fileFormatDaoConfig;
    private final DaoConfig exportTemporaryDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig checkGoodsDaoConfig;
    private final DaoConfig goodScanInfoDaoConfig;
    private final DaoConfig transFerDaoConfig;
    private final DaoConfig transferItemDaoConfig;
    private final DaoConfig transferItemCopyDaoConfig;

    /**
     * Assigned once in the constructor and never replaced, so a caller that keeps a DAO from a
     * getter keeps using this session's cache.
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
     * daoConfigMap must hold an entry for every DAO class used below; a missing one makes get
     * return null and the clone call throw NullPointerException before the session is built.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base session keeps the database handle for its own entity-level operations and for
        // running work in a transaction.
        super(db);
        // 获取配置
        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        // Cloning first puts the scope on this session's copy; initializing the shared map entry
        // instead would make every session opened from the same DaoMaster share one cache. With
        // IdentityScopeType.Session, loading Category key 5 twice in this session yields one
        // object.
        categoryDaoConfig.initIdentityScope(type);
        brandDaoConfig = daoConfigMap.get(BrandDao.class).clone();
        brandDaoConfig.initIdentityScope(type);
        unitDaoConfig = daoConfigMap.get(UnitDao.class).clone();
        unitDaoConfig.initIdentityScope(type);
        colorDaoConfig = daoConfigMap.get(ColorDao.class).clone();
        colorDaoConfig.initIdentityScope(type);
        sizeDaoConfig = daoConfigMap.get(SizeDao.class).clone();
        sizeDaoConfig.initIdentityScope(type);
        otherDaoConfig = daoConfigMap.get(OtherDao.class).clone();
        otherDaoConfig.initIdentityScope(type);
        supcustDaoConfig = daoConfigMap.get(SupcustDao.class).clone();
        supcustDaoConfig.initIdentityScope(type);
        batchDaoConfig = daoConfigMap.get(BatchDao.class).clone();
        batchDaoConfig.initIdentityScope(type);
        branchDaoConfig = daoConfigMap.get(BranchDao.class).clone();
        branchDaoConfig.initIdentityScope(type);
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        userRightDaoConfig = daoConfigMap.get(UserRightDao.class).clone();
        userRightDaoConfig.initIdentityScope(type);
        vipsDaoConfig = daoConfigMap.get(VipsDao.class).clone();
        vipsDaoConfig.initIdentityScope(type);
        stockDaoConfig = daoConfigMap.get(StockDao.class).clone();
        stockDaoConfig.initIdentityScope(type);
        goodsDaoConfig = daoConfigMap.get(GoodsDao.class).clone();
        goodsDaoConfig.initIdentityScope(type);
        scanInfoDaoConfig = daoConfigMap.get(ScanInfoDao.class).clone();
        scanInfoDaoConfig.initIdentityScope(type);
        masterDaoConfig = daoConfigMap.get(MasterDao.class).clone();
        masterDaoConfig.initIdentityScope(type);
        detailDaoConfig = daoConfigMap.get(DetailDao.class).clone();
        detailDaoConfig.initIdentityScope(type);
        temporaryDaoConfig = daoConfigMap.get(TemporaryDao.class).clone();
        temporaryDaoConfig.initIdentityScope(type);
        latestPriceDaoConfig = daoConfigMap.get(LatestPriceDao.class).clone();
        // Every table receives the same scope type, so the choice made in newSession applies
        // uniformly and no table caches differently from the others.
        latestPriceDaoConfig.initIdentityScope(type);
        fileFormatDaoConfig = daoConfigMap.get(FileFormatDao.class).clone();
        fileFormatDaoConfig.initIdentityScope(type);
        exportTemporaryDaoConfig = daoConfigMap.get(ExportTemporaryDao.class).clone();
        exportTemporaryDaoConfig.initIdentityScope(type);
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        checkGoodsDaoConfig = daoConfigMap.get(CheckGoodsDao.class).clone();
        checkGoodsDaoConfig.initIdentityScope(type);
        goodScanInfoDaoConfig = daoConfigMap.get(GoodScanInfoDao.class).clone();
        goodScanInfoDaoConfig.initIdentityScope(type);
        transFerDaoConfig = daoConfigMap.get(TransFerDao.class).clone();
        transFerDaoConfig.initIdentityScope(type);
        transferItemDaoConfig = daoConfigMap.get(TransferItemDao.class).clone();
        transferItemDaoConfig.initIdentityScope(type);
        transferItemCopyDaoConfig = daoConfigMap.get(TransferItemCopyDao.class).clone();
        // All configs must have their scope before the DAOs below are built, because each DAO
        // takes its cache from the config when it is constructed.
        transferItemCopyDaoConfig.initIdentityScope(type);
        // 映射数据库操作
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        // Each DAO receives its config object itself, so the DAO and clear operate on the same
        // scope, and it also receives this session so it knows the session it belongs to.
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
        // Each DAO is built once per session; a second DaoSession from the same DaoMaster builds a
        // separate set of DAOs over the same database with separate caches.
        transferItemCopyDao = new TransferItemCopyDao(transferItemCopyDaoConfig,this);

        // registerDao maps an entity class to its DAO in the base session, which is how
        // session-level calls such as insert(entity) or load(Category.class, key) find the right
        // DAO for the object or class they are given.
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
        // TransferItemCopy is registered under its own entity class, apart from TransferItem, so
        // session-level calls on either kind of object reach their own DAO.
        registerDao(TransferItemCopy.class,transferItemCopyDao);
    }
    // 清除缓存信息
    public void clear() {
        // Empties the entity cache of each table in this session; database rows are untouched, and
        // the next load of a key builds a fresh object from its row instead of returning the
        // cached one. Objects callers already hold are not changed by this.
        categoryDaoConfig.getIdentityScope().clear();
        brandDaoConfig.getIdentityScope().clear();
        unitDaoConfig.getIdentityScope().clear();
        colorDaoConfig.getIdentityScope().clear();
        sizeDaoConfig.getIdentityScope().clear();
        otherDaoConfig.getIdentityScope().clear();
        supcustDaoConfig.getIdentityScope().clear();
        batchDaoConfig.getIdentityScope().clear();
        branchDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        userRightDaoConfig.getIdentityScope().clear();
        vipsDaoConfig.getIdentityScope().clear();
        stockDaoConfig.getIdentityScope().clear();
        goodsDaoConfig.getIdentityScope().clear();
        scanInfoDaoConfig.getIdentityScope().clear();
        masterDaoConfig.getIdentityScope().clear();
        detailDaoConfig.getIdentityScope().clear();
        temporaryDaoConfig.getIdentityScope().clear();
        latestPriceDaoConfig.getIdentityScope().clear();
        fileFormatDaoConfig.getIdentityScope().clear();
        exportTemporaryDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        checkGoodsDaoConfig.getIdentityScope().clear();
        goodScanInfoDaoConfig.getIdentityScope().clear();
        transFerDaoConfig.getIdentityScope().clear();
        transferItemDaoConfig.getIdentityScope().clear();
        // Covers the same 27 configs as the constructor; a table added there needs a line here
        // too, or its cache keeps old objects after clear.
        transferItemCopyDaoConfig.getIdentityScope().clear();
    }

    public CategoryDao getCategoryDao() {
        // Returns the instance built in the constructor, so every call on this session gives back
        // the same DAO and the same cache.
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
        // Like the other getters, this DAO belongs to this session only; the same DAO type from
        // another session of the same DaoMaster has its own cache.
        return transferItemCopyDao;
    }
}
