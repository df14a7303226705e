/*
 * Maps Coin to the COIN table for greenDAO. The column order 0 to 4 is shared by Properties,
 * createTable, bindValues and both readEntity methods, so a change to one must be made in all of
 * them. bindValues fills the statement by 1-based index, the read methods read by 0-based offset,
 * and updateKeyAfterInsert copies SQLite's row id back into a Coin that was built with a null id.
 */
package com.vallaza.cryptocurrencyconverter.databases.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.vallaza.cryptocurrencyconverter.databases.entities.Coin;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COIN".
*/
public class CoinDao extends AbstractDao<Coin, Long> {

    public static final String TABLENAME = "COIN";

    /**
     * Properties of entity Coin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals match the column positions in createTable; only Id is the primary key,
         * mapped to column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Symbol = new Property(1, String.class, "Symbol", false, "SYMBOL");
        public final static Property FullName = new Property(2, String.class, "FullName", false, "FULL_NAME");
        public final static Property ImageUrl = new Property(3, String.class, "ImageUrl", false, "IMAGE_URL");
        public final static Property SortOrder = new Property(4, Integer.class, "SortOrder", false, "SORT_ORDER");
    }


    public CoinDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, creating a table that already exists throws; OpenHelper passes false because
        // a new database file has no tables yet.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "INTEGER PRIMARY KEY" makes _id an alias for SQLite's rowid, so an insert with a NULL id
        // receives the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'COIN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SYMBOL' TEXT," + // 1: Symbol
                "'FULL_NAME' TEXT," + // 2: FullName
                "'IMAGE_URL' TEXT," + // 3: ImageUrl
                "'SORT_ORDER' INTEGER);"); // 4: SortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COIN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Coin entity) {
        // The statement is reused; clearing first makes every skipped null field bind as NULL
        // instead of keeping the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null, slot 1 stays NULL, so SQLite chooses the row id.
            stmt.bindLong(1, id);
        }
 
        String Symbol = entity.getSymbol();
        if (Symbol != null) {
            stmt.bindString(2, Symbol);
        }
 
        String FullName = entity.getFullName();
        if (FullName != null) {
            stmt.bindString(3, FullName);
        }
 
        String ImageUrl = entity.getImageUrl();
        if (ImageUrl != null) {
            stmt.bindString(4, ImageUrl);
        }
 
        Integer SortOrder = entity.getSortOrder();
        if (SortOrder != null) {
            // The Integer is unboxed and widened to long for bindLong.
            stmt.bindLong(5, SortOrder);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is the column at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Coin readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that SQL NULL stays null rather than turning into
        // 0 or an empty value.
        Coin entity = new Coin( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Symbol
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FullName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // SortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Coin entity, int offset) {
        // Overwrites every field of an existing Coin, including ones that become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSymbol(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFullName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortOrder(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Coin entity, long rowId) {
        // Called after an insert, so a Coin saved with a null id then carries its new row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Coin entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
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
