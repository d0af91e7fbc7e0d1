/*
 * Keeps AccountInfo records in the db_user table through one process-wide instance that owns a
 * single DbOpenHelper. Each method opens the database, runs its statement and closes the database
 * before returning, so no connection stays open between calls. Inserts go through AccountMapper,
 * while reads and updates map columns by hand.
 */
package com.brimemex.dc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brimemex.dc.db.model.AccountInfo;

public class AccountDaoImpl implements AccountDao {

    /**
     * Created lazily by getInstance and stays null until a call passes a non-null context.
     */
    private static AccountDaoImpl instance = null;
    private DbOpenHelper dbHelper;

    private AccountDaoImpl(Context context) {
        // Uses the application context so the helper does not keep the caller's Activity or
        // Service alive.
        dbHelper = new DbOpenHelper(context.getApplicationContext());
    }

    public static AccountDaoImpl getInstance(Context context) {
        // Not synchronized; a null context before the first creation makes this return null.
        if (instance == null && context != null) {
            instance = new AccountDaoImpl(context);
        }
        return instance;
    }

    @Override
    public AccountInfo findByAccountId(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select accountid,btype,otype,bikecode,lasttradetime,begintime from db_user where accountid" + " = ?";
        Cursor c = db.rawQuery(sql, new String[]{id});

        AccountInfo account = null;
        // accountid is the primary key, so at most one row matches; with no match the method
        // returns null.
        while (c.moveToNext()) {
            account = new AccountInfo();
            account.accountId = c.getString(c.getColumnIndex("accountid"));
            account.bikeType = c.getInt(c.getColumnIndex("btype"));
            account.orderType = c.getInt(c.getColumnIndex("otype"));
            account.bikeCode = c.getString(c.getColumnIndex("bikecode"));
            account.lastTradeTime = c.getString(c.getColumnIndex("lasttradetime"));
            account.beginTime = c.getString(c.getColumnIndex("begintime"));
        }
        c.close();
        db.close();
        return account;
    }

    @Override
    public void saveIfAbsent(AccountInfo account) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        // The row count is checked first so an existing account is left untouched, never replaced.
        String sql = "select count(1) from db_user where accountid = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account.accountId)});
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        if (count <= 0) {
            AccountMapper mapper = new AccountMapper();
            ContentValues values = mapper.toContentValues(account);
            db.insert("db_user", null, values);
        }
        db.close();
    }

    @Override
    public void update(AccountInfo account) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Overwrites every column except the id; if no row has this id nothing changes, so the row
        // must already exist, for example via saveIfAbsent.
        String sql = "update db_user set btype = ? ,otype = ? ,bikecode = ? ,lasttradetime = ? , begintime = ? where accountid = ?";
        Object[] args = new Object[]{account.bikeType, account.orderType, account.bikeCode, account.lastTradeTime, account.beginTime, account.accountId};
        db.execSQL(sql, args);
        db.close();
    }
}
