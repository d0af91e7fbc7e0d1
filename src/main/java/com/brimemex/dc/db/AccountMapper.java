/*
 * Turns an AccountInfo into ContentValues for inserting a db_user row, putting defaults in place
 * of missing values.
 */
package com.brimemex.dc.db;

import android.content.ContentValues;

import com.brimemex.dc.db.model.AccountInfo;

public class AccountMapper extends BaseMapper<AccountInfo> {

    public ContentValues toContentValues(AccountInfo account) {

        ContentValues values = new ContentValues();
        values.put("accountid", account.accountId);
        // Negative type codes are stored as 0 and null strings as empty text, so bikeType -1
        // becomes 0 and a null bikeCode becomes "".
        values.put("bType", account.bikeType > -1 ? account.bikeType : 0);
        values.put("oType", account.orderType > -1 ? account.orderType : 0);
        values.put("bikecode", account.bikeCode != null ? account.bikeCode : "");
        values.put("lasttradetime", account.lastTradeTime != null ? account.lastTradeTime : "");
        values.put("begintime", account.beginTime != null ? account.beginTime : "");
        return values;
    }
}
