/*
 * Plain mutable holder for one db_user row, whose public fields the DAO and mapper read and write
 * directly.
 */
package com.brimemex.dc.db.model;

public class AccountInfo {

    public AccountInfo(){}
    public AccountInfo(String accountId){ this.accountId = accountId;}

    public String accountId;
    public int bikeType;
    public int orderType;
    public String bikeCode;
    public String lastTradeTime;
    public String beginTime;
}
