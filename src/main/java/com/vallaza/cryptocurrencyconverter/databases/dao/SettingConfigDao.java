/*
 * Maps SettingConfig entities to the SETTINGCONFIG table, a text NAME primary key with a text
 * VALUE, for greenDAO. It creates and drops the table, binds an entity's fields to insert and
 * update statements, and rebuilds entities from cursor rows. The entity's name is its key, so
 * lookups, updates and deletes go by name.
 */
package com.vallaza.cryptocurrencyconverter.databases.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.vallaza.cryptocurrencyconverter.databases.entities.SettingConfig;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SETTINGCONFIG".
*/
public class SettingConfigDao extends AbstractDao<SettingConfig, String> {

    public static final String TABLENAME = "SETTINGCONFIG";

    /**
     * Properties of entity SettingConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order the table is created with, which readKey and
         * readEntity add to the cursor offset.
         */
        public final static Property Name = new Property(0, String.class, "Name", true, "NAME");
        public final static Property Value = new Property(1, String.class, "Value", false, "VALUE");
    }


    public SettingConfigDao(DaoConfig config) {
        super(config);
    }
    
    public SettingConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SETTINGCONFIG' (" + //
                "'NAME' TEXT PRIMARY KEY ," + // 0: Name
                "'VALUE' TEXT);"); // 1: Value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SETTINGCONFIG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SettingConfig entity) {
        // Clearing first means a null field stays unbound and is written as NULL, not as the value
        // left from the previous entity.
        stmt.clearBindings();
 
        String Name = entity.getName();
        if (Name != null) {
            // Statement parameters count from 1, so column 0 binds at 1 and column 1 at 2.
            stmt.bindString(1, Name);
        }
 
        String Value = entity.getValue();
        if (Value != null) {
            stmt.bindString(2, Value);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SettingConfig readEntity(Cursor cursor, int offset) {
        SettingConfig entity = new SettingConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // Value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SettingConfig entity, int offset) {
        // Overwrites both fields of the given entity from the row at offset, setting null where
        // the column is NULL.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SettingConfig entity, long rowId) {
        // The key is the name the entity already carries, so the SQLite row id is ignored.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SettingConfig entity) {
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
