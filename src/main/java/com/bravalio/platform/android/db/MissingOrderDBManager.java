/*
 * Keeps purchases keyed by tradeseq, with their order_sn and raw purchase data, in a one-table
 * SQLite database. One shared instance is built on the application context, and its insert and
 * delete are synchronized on that instance.
 */
package com.bravalio.platform.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchases that Google Play charged and the platform has not yet confirmed, by tradeseq.
 */
public class MissingOrderDBManager extends SQLiteOpenHelper {
    private static final String TABLE = "purchased_info";
    private static MissingOrderDBManager instance = null;

    private MissingOrderDBManager(Context context) {
        super(context, "missing_order.db", null, 1);
    }

    public static synchronized MissingOrderDBManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared instance from holding on to whichever
            // activity asked first.
            instance = new MissingOrderDBManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (tradeseq TEXT PRIMARY KEY, order_sn TEXT, purchase_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    public synchronized void insertPurchasedInfo(String orderSn, String tradeseq, String purchaseData) {
        ContentValues values = new ContentValues();
        values.put("tradeseq", tradeseq);
        values.put("order_sn", orderSn);
        values.put("purchase_data", purchaseData);
        // Saving the same tradeseq twice leaves one row that holds the latest order_sn and
        // purchase data.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deletePurchasedInfo(String tradeseq) {
        // Deleting a tradeseq that has no row changes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "tradeseq = ?", new String[]{tradeseq});
    }
}
