/*
 * Wraps the app's SQLite database, which holds coins and name-value settings, behind one shared
 * manager. Each operation opens the database through the greenDAO helper, builds a fresh DaoMaster
 * and DaoSession, does its work and usually calls closeDbConnections. That call closes the
 * database and helper and also drops the shared instance, so the next getInstance builds a new
 * manager. Coin access goes through CoinDao, while settings are read and written by name with raw
 * SQL. Failures are printed and turned into null or false results.
 */
package com.vallaza.cryptocurrencyconverter.databases.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.vallaza.cryptocurrencyconverter.databases.dao.CoinDao;
import com.vallaza.cryptocurrencyconverter.databases.dao.DaoMaster;
import com.vallaza.cryptocurrencyconverter.databases.dao.DaoSession;
import com.vallaza.cryptocurrencyconverter.databases.entities.Coin;
import com.vallaza.cryptocurrencyconverter.databases.entities.SettingConfig;
import com.vallaza.cryptocurrencyconverter.interfaces.IUpdateSetting;

import java.util.List;

public class DatabaseManager {

    public static final String DATABASE = "crypto_currency_converter.sqlite";
    private final Context mContext;
    private static DatabaseManager mInstance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private SQLiteDatabase mDatabase;
    private DaoMaster.DevOpenHelper mHelper;
    private IUpdateSetting iUpdateSetting;

    public DatabaseManager(final Context pContext) {
        mContext = pContext;
        mHelper = new DaoMaster.DevOpenHelper(mContext, DATABASE, null);
    }

    /**
     * Lazily creates the shared manager; after closeDbConnections has cleared it, the next call
     * makes a new one with the given context.
     */
    public static DatabaseManager getInstance(final Context pContext) {
        if (mInstance == null) {
            mInstance = new DatabaseManager(pContext);
        }
        return mInstance;
    }

    private void openReadableDb() throws SQLiteException {
        // The helper is nulled by closeDbConnections, so it is rebuilt here before opening again.
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(mContext, DATABASE, null);
        }

        mDatabase = mHelper.getReadableDatabase();
        // A new master and session are built on each open so they wrap the database just returned.
        mDaoMaster = new DaoMaster(mDatabase);
        mDaoSession = mDaoMaster.newSession();
    }

    private void openWritableDb() throws SQLiteException {
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(mContext, DATABASE, null);
        }

        mDatabase = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mDatabase);
        mDaoSession = mDaoMaster.newSession();
    }

    public void closeDbConnections() {
        if (mDaoSession != null) {
            // Clearing the session drops its cached entities before the database behind them is
            // closed.
            mDaoSession.clear();
            mDaoSession = null;
        }

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }

        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }

        if (mInstance != null) {
            mInstance = null;
        }
    }

    public boolean insertCoins(final List<Coin> pCoins) {
        try {
            openWritableDb();
            if (!mDatabase.isOpen()) openWritableDb();
            // All coins go in one transaction. The method returns false if the insert throws, and
            // it leaves the database open.
            mDaoSession.getCoinDao().insertInTx(pCoins);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public Coin getCoinBySymbol(final String pSymbol) {
        Coin response = null;
        try {
            openReadableDb();
            de.greenrobot.dao.query.QueryBuilder qb = mDaoSession.getCoinDao().queryBuilder()
                    .where(CoinDao.Properties.Symbol.eq(pSymbol));
            // Expects at most one coin per symbol. On no match or any exception the result stays
            // null, and the connection is closed either way.
            response = (Coin) qb.unique();

        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDbConnections();
        return response;
    }

    public List<Coin> getAllCoins() {
        List<Coin> response = null;
        try {
            openReadableDb();
            if (!mDaoMaster.getDatabase().isOpen()) openReadableDb();

            CoinDao coinDao = mDaoSession.getCoinDao();
            de.greenrobot.dao.query.QueryBuilder qb = coinDao.queryBuilder();

            // Coins come back in ascending SortOrder; the result is null rather than an empty list
            // if the query fails.
            response = qb.orderAsc(CoinDao.Properties.SortOrder).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDbConnections();
        return response;
    }

    public SettingConfig getSettingConfig(final String pName) {
        SettingConfig response = null;
        try {
            openReadableDb();

            // The name is bound as a parameter, and only the first matching row is read, column 0
            // as the name and column 1 as the value.
            String sqlSelect = "SELECT " + " " + " * " + " " + " FROM SETTINGCONFIG WHERE NAME = ? LIMIT 1";

            Cursor cursor = mDaoMaster.getDatabase().rawQuery(sqlSelect, new String[]{pName});

            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String value = cursor.getString(1);
                response = new SettingConfig(name, value);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Does not close the connection, leaving that to callers such as getToSymbols and
        // getFromSymbol.
        return response;
    }

    public String getToSymbols() {
        String toSymbols = "";
        SettingConfig settingConfigNumberDisplay = getSettingConfig("number_display");
        // number_display holds the count of target coins, whose symbols are stored as coin_1,
        // coin_2 and so on.
        int numberDisplay = Integer.parseInt(settingConfigNumberDisplay.getValue());
        for (int i = 0; i < numberDisplay; i++) {
            SettingConfig toSymbol = getSettingConfig("coin_" + (i + 1));

            toSymbols = toSymbols + toSymbol.getValue() + ",";
        }
        closeDbConnections();
        // Drops the trailing comma: with number_display 2, coin_1 USD and coin_2 EUR, the loop
        // builds USD,EUR, and this returns USD,EUR.
        return toSymbols.substring(0, toSymbols.length() - 1);
    }

    public String getFromSymbol() {
        SettingConfig settingConfig = getSettingConfig("coin_key");
        closeDbConnections();
        return settingConfig.getValue();
    }

    public boolean updateSetting(final String pName, final String pValue) {
        boolean response = true;
        SettingConfig setting = null;
        try {
            openReadableDb();

            String sqlSelect = "SELECT " + " " + " * " + " " + " FROM SETTINGCONFIG WHERE NAME = ? LIMIT 1";

            Cursor cursor = mDaoMaster.getDatabase().rawQuery(sqlSelect, new String[]{pName});

            if (cursor.moveToFirst()) {
                setting = new SettingConfig();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The update runs only when the lookup found the name, so an unknown name writes nothing
        // and still returns true; false comes only from a failed update.
        if (setting != null) {
            try {
                openWritableDb();
                mDatabase.execSQL("update " + " SettingConfig " + " set " + " " + " Value " + "=" + "?" + " where " + " " + " Name " + "=" + "?", new Object[]{pValue, pName});
            } catch (Exception e) {
                e.printStackTrace();
                response = false;
            }
        }
        closeDbConnections();

        return response;
    }

    public IUpdateSetting getIUpdateSetting() {
        return iUpdateSetting;
    }

    public void setIUpdateSetting(IUpdateSetting iUpdateSetting) {
        this.iUpdateSetting = iUpdateSetting;
    }
}
