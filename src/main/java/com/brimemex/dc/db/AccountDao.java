/*
 * Declares account row lookup by id, insertion only when the id is new, and full-row update.
 */
package com.brimemex.dc.db;

import com.brimemex.dc.db.model.AccountInfo;

public interface AccountDao {

    AccountInfo findByAccountId(String id);
    void saveIfAbsent(AccountInfo account);
    void update(AccountInfo account);
}
