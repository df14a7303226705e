/*
 * Holds one greenDAO session over a database. The constructor clones each DAO's shared config,
 * gives the clone its own identity scope, builds the coin and setting DAOs on it and registers
 * them by entity class. clear() empties those scopes, dropping the entities cached by this
 * session, and the getters return the DAOs.
 */
package com.vallaza.cryptocurrencyconverter.databases.dao;

import android.database.sqlite.SQLiteDatabase;

import com.vallaza.cryptocurrencyconverter.databases.entities.Coin;
import com.vallaza.cryptocurrencyconverter.databases.entities.SettingConfig;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the DAOs of all entities.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig coinDaoConfig;
    private final DaoConfig settingConfigDaoConfig;

    private final CoinDao coinDao;
    private final SettingConfigDao settingConfigDao;

    /**
     * Each DAO's config is cloned so this session gets its own identity scopes, which clear()
     * empties.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions made from the same
        // config map; the map must hold a config for each DAO class.
        coinDaoConfig = daoConfigMap.get(CoinDao.class).clone();
        coinDaoConfig.initIdentityScope(type);

        settingConfigDaoConfig = daoConfigMap.get(SettingConfigDao.class).clone();
        settingConfigDaoConfig.initIdentityScope(type);

        coinDao = new CoinDao(coinDaoConfig, this);
        settingConfigDao = new SettingConfigDao(settingConfigDaoConfig, this);

        registerDao(Coin.class, coinDao);
        registerDao(SettingConfig.class, settingConfigDao);
    }

    public void clear() {
        coinDaoConfig.getIdentityScope().clear();
        settingConfigDaoConfig.getIdentityScope().clear();
    }

    public CoinDao getCoinDao() {
        return coinDao;
    }

    public SettingConfigDao getSettingConfigDao() {
        return settingConfigDao;
    }

}
