/*
 * Builds delete statements that remove AntiUserProductReceipt rows by _id and runs them through
 * the shared AntiDatabaseHelper instance. Separately, it joins an account id, app key and publish
 * code into one player id.
 */
package com.drateno.anti.db.sql;

import android.text.TextUtils;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.anti.db.AntiDatabaseHelper;

import java.util.ArrayList;

public final class ProductReceiptSqlFunction {

    /**
     * Returns false for an empty list without touching the database; otherwise it returns what
     * execSql reports. A lone id goes straight into an _id= clause, without the empty-id skip used
     * for longer lists.
     */
    public static boolean deleteProductReceipts(ArrayList<String> list) {
        String idString = "(";
        String sql = "";
        // Two or more ids build an "in (...)" clause and empty ids are skipped, e.g. ["3", "",
        // "7"] and ["3", "7", ""] give "(3,7)".
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i);
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                // A length above 1 means an id already follows the opening parenthesis, so a comma
                // goes in first.
                if (idString.length() > 1) {
                    idString += ",";
                }
                idString += id;
            }
            idString += ")";

            sql = "delete from AntiUserProductReceipt where _id in " + idString;
        } else if (list.size() == 1) {
            idString = list.get(0);
            sql = "delete from AntiUserProductReceipt where _id=" + idString;
        } else {
            return false;
        }

        return AntiDatabaseHelper.getInstance().execSql(sql, (Object[]) null);
    }

    public static String getPlayerId(String accountId, String appkey,
                                     String publishCode) {
        // Fails only when all three parts are empty; otherwise an empty part stays as an empty
        // segment, e.g. "", "k", "p" gives "_k_p".
        if (TextUtils.isEmpty(accountId) && TextUtils.isEmpty(appkey) && TextUtils.isEmpty(publishCode)) {
            YLog.e("[Yodo1AntiAddiction][ProductReceiptSQLFunction]", "getPlayerId failed, params error : accountId = " + accountId
                    + ", appkey = " + appkey + ", publishCode = " + publishCode);
            return "";
        }
        return accountId + "_" + appkey + "_" + publishCode;
    }
}
