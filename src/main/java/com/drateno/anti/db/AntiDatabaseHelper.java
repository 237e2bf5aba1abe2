/*
 * Lazily created singleton SQLiteOpenHelper for yodo1_anti.db at schema version 1, with one
 * receipts table created the first time the database is opened. It takes its context from
 * Yodo1Builder's remembered activity, so Yodo1Builder.onCreate must have run before the first
 * getInstance. execSql runs a statement, with or without bind arguments, and turns SQLite failures
 * into a false result plus a log entry.
 */
package com.drateno.anti.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;

/**
 * The module's database, on the application context of the game's activity. It holds the
 * players' product receipts.
 */
public final class AntiDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "yodo1_anti.db";
    private static AntiDatabaseHelper instance;

    private AntiDatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized AntiDatabaseHelper getInstance() {
        if (instance == null) {
            // The application context outlives the activity, so the singleton keeps that instead
            // of the activity itself.
            instance = new AntiDatabaseHelper(Yodo1Builder.getInstance().getActivity().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An integer primary key makes SQLite assign _id when an insert omits it.
        db.execSQL("create table AntiUserProductReceipt (_id integer primary key, playerId text, productId text, receipt text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return true when the statement ran, false when SQLite refused it
     */
    public boolean execSql(String sql, Object[] args) {
        try {
            // A null args goes to the overload without bind arguments, so callers can pass null
            // for statements that have no placeholders.
            if (args == null) {
                getWritableDatabase().execSQL(sql);
            } else {
                getWritableDatabase().execSQL(sql, args);
            }
            return true;
        } catch (SQLException e) {
            YLog.e("[Yodo1AntiAddiction][AntiDatabaseHelper]", "execSql failed: " + sql, e);
            return false;
        }
    }
}
