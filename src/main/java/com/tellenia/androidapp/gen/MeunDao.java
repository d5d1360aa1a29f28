/*
 * Maps Meun objects to the MEUN table for greenDAO. createTable and dropTable run plain SQL.
 * bindValues writes an entity's fields into an insert or update statement in column order, and
 * readEntity builds or refills an entity from a cursor row. The key methods let the base class
 * tell stored rows from new ones by whether id is null.
 */
package com.tellenia.androidapp.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEUN".
 */
public class MeunDao extends AbstractDao<Meun, Long> {

    public static final String TABLENAME = "MEUN";

    /**
     * Properties of entity Meun.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: readEntity adds it to the cursor
         * offset, and bindValues adds one to it because statement bindings count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Imgurl = new Property(3, String.class, "imgurl", false, "IMGURL");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Node = new Property(5, String.class, "node", false, "NODE");
        public final static Property ParentNode = new Property(6, String.class, "parentNode", false, "PARENT_NODE");
        public final static Property End = new Property(7, boolean.class, "end", false, "END");
        public final static Property IsBack = new Property(8, String.class, "isBack", false, "IS_BACK");
    }

    public MeunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, opening an existing database does not fail when the table is
        // already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEUN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ADDRESS\" TEXT," + // 1: address
                "\"CODE\" TEXT," + // 2: code
                "\"IMGURL\" TEXT," + // 3: imgurl
                "\"NAME\" TEXT," + // 4: name
                "\"NODE\" TEXT," + // 5: node
                "\"PARENT_NODE\" TEXT," + // 6: parentNode
                "\"END\" INTEGER NOT NULL ," + // 7: end
                "\"IS_BACK\" TEXT);"); // 8: isBack
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEUN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Meun entity) {
        // Clearing first matters because null fields are skipped below: a slot left unbound is
        // written as NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getAddress());
        bindString(stmt, 3, entity.getCode());
        bindString(stmt, 4, entity.getImgurl());
        bindString(stmt, 5, entity.getName());
        bindString(stmt, 6, entity.getNode());
        bindString(stmt, 7, entity.getParentNode());
        // true becomes 1 and false becomes 0, matching the NOT NULL INTEGER column.
        stmt.bindLong(8, entity.getEnd() ? 1L : 0L);
        bindString(stmt, 9, entity.getIsBack());
    }

    /**
     * Binds only non-null strings; nulls stay unbound and, thanks to clearBindings, are written as
     * NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Meun entity) {
        // Wraps the platform statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Meun readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so a NULL comes back as null instead
        // of 0 or an empty value; with offset 2, for example, address is read from column 3.
        return new Meun( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgurl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // node
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parentNode
                cursor.getShort(offset + 7) != 0, // end
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // isBack
        );
    }

    /**
     * Fills an existing object under the same column rules, so it can be reused without a new
     * allocation.
     */
    @Override
    public void readEntity(Cursor cursor, Meun entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentNode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEnd(cursor.getShort(offset + 7) != 0);
        entity.setIsBack(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Meun entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so hasKey is true
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Meun entity) {
        // A null entity yields null here, while hasKey needs a non-null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Meun entity) {
        // Reports true once id has been set, either by the caller or by an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
