package com.brimemex.dc.db;

import android.content.ContentValues;

import com.brimemex.dc.db.model.AccountInfo;

public class AccountMapper extends BaseMapper<AccountInfo> {

    public ContentValues toContentValues(AccountInfo param) {

        ContentValues values = new ContentValues();
        values.put("accountid", param.accountId);
        values.put("bType", param.bikeType > -1 ? param.bikeType : 0);
        values.put("oType", param.orderType > -1 ? param.orderType : 0);
        values.put("bikecode", param.bikeCode != null ? param.bikeCode : "");
        values.put("lasttradetime", param.lastTradeTime != null ? param.lastTradeTime : "");
        values.put("begintime", param.beginTime != null ? param.beginTime : "");
        return values;
    }
}
