/*
 * Builds one session's three DAOs from the configurations DaoMaster registered and gives each DAO
 * its own identity scope. It then registers the DAOs by entity class so that the session's generic
 * calls reach the right DAO.
 */
package com.garnovex.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The DAOs of one session, in the form greenDAO's generator writes.
 */
public class DaoSession extends AbstractDaoSession {
    private final NetMobileItemsDao netMobileItemsDao;
    private final NetWifiItemsDao netWifiItemsDao;
    private final NetBlueItemsDao netBlueItemsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map entry is cloned so the identity scope set next belongs to this session only; a
        // DAO class missing from the map makes get return null and clone throw.
        DaoConfig mobileConfig = daoConfigMap.get(NetMobileItemsDao.class).clone();
        mobileConfig.initIdentityScope(type);
        DaoConfig wifiConfig = daoConfigMap.get(NetWifiItemsDao.class).clone();
        wifiConfig.initIdentityScope(type);
        DaoConfig blueConfig = daoConfigMap.get(NetBlueItemsDao.class).clone();
        blueConfig.initIdentityScope(type);

        netMobileItemsDao = new NetMobileItemsDao(mobileConfig, this);
        netWifiItemsDao = new NetWifiItemsDao(wifiConfig, this);
        netBlueItemsDao = new NetBlueItemsDao(blueConfig, this);

        // Maps each entity class to its DAO; the getters below return these same instances.
        registerDao(NetMobileItems.class, netMobileItemsDao);
        registerDao(NetWifiItems.class, netWifiItemsDao);
        registerDao(NetBlueItems.class, netBlueItemsDao);
    }

    public NetMobileItemsDao getNetMobileItemsDao() {
        return netMobileItemsDao;
    }

    public NetWifiItemsDao getNetWifiItemsDao() {
        return netWifiItemsDao;
    }

    public NetBlueItemsDao getNetBlueItemsDao() {
        return netBlueItemsDao;
    }
}
