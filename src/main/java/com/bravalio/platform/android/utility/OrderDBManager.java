/*
 * Stores Order objects in one SQLite table keyed by order_sn, through static methods that open the
 * shared helper on first use. updateOrder writes every field and replaces any existing row,
 * getOrderBySn rebuilds an Order from a row, and updateOrderStatus changes only the status column.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalio.platform.android.model.Order;

/**
 * The local Google Play orders, by order_sn.
 */
public class OrderDBManager extends SQLiteOpenHelper {
    private static final String TABLE = "orders";
    private static OrderDBManager instance = null;

    private OrderDBManager(Context context) {
        super(context, "order.db", null, 1);
    }

    /**
     * Synchronized, so two first callers cannot create two helpers, and built on the application
     * context so no activity is held.
     */
    private static synchronized SQLiteDatabase database(Context context) {
        if (instance == null) {
            instance = new OrderDBManager(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (order_sn TEXT PRIMARY KEY, user_id TEXT, status INTEGER,"
                + " product_id INTEGER, purchase_data TEXT, tradeseq TEXT, sku TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * Inserts the order, or replaces the one with the same order_sn.
     */
    public static void updateOrder(Context context, Order order) {
        ContentValues values = new ContentValues();
        values.put("order_sn", order.getOrderSn());
        values.put("user_id", order.getUserId());
        values.put("status", order.getOrderStatus());
        values.put("product_id", order.getProductId());
        values.put("purchase_data", order.getPurchaseData());
        values.put("tradeseq", order.getTradeseq());
        values.put("sku", order.getSku());
        // Replacement: saving order-6 with status 2 and then with status 3 leaves one row with
        // status 3.
        database(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when there is no order with that order_sn.
     */
    public static Order getOrderBySn(Context context, String orderSn) {
        Cursor cursor = database(context).query(TABLE, null, "order_sn = ?", new String[]{orderSn}, null, null, null);
        try {
            // No row for that order_sn gives null, which callers must check before reading the
            // status.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are found by name, so their order in the table does not matter, and order_sn
            // comes from the argument.
            return new Order(cursor.getString(cursor.getColumnIndexOrThrow("user_id")), orderSn,
                    cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("product_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("purchase_data")),
                    cursor.getString(cursor.getColumnIndexOrThrow("tradeseq")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sku")));
        } finally {
            // Closed on every path, including the early null return.
            cursor.close();
        }
    }

    public static void updateOrderStatus(Context context, String orderSn, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // An unknown order_sn updates zero rows, inserts nothing and raises no error.
        database(context).update(TABLE, values, "order_sn = ?", new String[]{orderSn});
    }
}
