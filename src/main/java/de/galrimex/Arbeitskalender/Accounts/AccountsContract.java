/*
 * Defines the SQLite schema for the local accounts table, which stores chosen calendars keyed by
 * account name, account type and display name, plus holiday, selected and sync_type columns. The
 * column names in AccountsEntry feed the CREATE TABLE statement and the full projection, and the
 * ACCOUNT_IDX_* constants give each column's position within that projection.
 */
package de.galrimex.Arbeitskalender.Accounts;

import android.provider.BaseColumns;

public class AccountsContract {
    public static final String DATABASE_TABLE_ACCOUNT = "accounts";

    public static final int ACCOUNT_IDX_ID = 0;
    public static final int ACCOUNT_IDX_NAME = 1;
    public static final int ACCOUNT_IDX_ACCOUNT = 2;
    public static final int ACCOUNT_IDX_CAL_ID = 3;
    public static final int ACCOUNT_IDX_HOLIDAY = 4;
    public static final int ACCOUNT_IDX_SELECTED = 5;
    public static final int ACCOUNT_IDX_SYNCTYP = 6;
    public static final int ACCOUNT_IDX_ACCOUNT_TYPE = 7;

    /**
     * Spaltenreihenfolge entspricht den ACCOUNT_IDX_* Konstanten
     */
    public static final String[] ACCOUNT_PROJECTION_ALL = new String[]{AccountsContract.AccountsEntry.ACCOUNT_ROW_ID,
            AccountsContract.AccountsEntry.ACCOUNT_ROW_NAME, AccountsEntry.ACCOUNT_ROW_ACCOUNT, AccountsEntry.ACCOUNT_ROW_CAL_ID, AccountsEntry.ACCOUNT_ROW_HOLIDAY,
            AccountsEntry.ACCOUNT_ROW_SELECTED, AccountsEntry.ACCOUNT_ROW_IS_SYNCED, AccountsEntry.ACCOUNT_ROW_ACCOUNT_TYPE};

    /**
     * The table declares account_type as the fourth column, while the projection puts it last. The
     * ACCOUNT_IDX_* positions therefore hold only for cursors queried with ACCOUNT_PROJECTION_ALL,
     * not for SELECT * results. The holiday and selected columns default to 0 when an insert omits
     * them.
     */
    public static final String SQL_CREATE_TABLE_ACCOUNTS =
            "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ACCOUNT + " (" + AccountsEntry.ACCOUNT_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    AccountsEntry.ACCOUNT_ROW_NAME + " TEXT NOT NULL," +
                    AccountsEntry.ACCOUNT_ROW_ACCOUNT + " TEXT," +
                    AccountsEntry.ACCOUNT_ROW_ACCOUNT_TYPE + " TEXT," +
                    AccountsEntry.ACCOUNT_ROW_CAL_ID + " INTEGER," +
                    AccountsEntry.ACCOUNT_ROW_HOLIDAY + " INTEGER DEFAULT 0," +
                    AccountsEntry.ACCOUNT_ROW_SELECTED + " INTEGER DEFAULT 0," +
                    AccountsEntry.ACCOUNT_ROW_IS_SYNCED + " TEXT);";

    /**
     * ACCOUNT_ROW_ID uses the same "_id" name as BaseColumns._ID, so the key column is found under
     * either constant.
     */
    public static abstract class AccountsEntry implements BaseColumns {
        public static final String ACCOUNT_ROW_ID = "_id";
        public static final String ACCOUNT_ROW_NAME = "name";
        public static final String ACCOUNT_ROW_ACCOUNT = "account";
        public static final String ACCOUNT_ROW_ACCOUNT_TYPE = "account_type";
        public static final String ACCOUNT_ROW_CAL_ID = "calid";
        public static final String ACCOUNT_ROW_HOLIDAY = "holiday";
        public static final String ACCOUNT_ROW_SELECTED = "selected";
        public static final String ACCOUNT_ROW_IS_SYNCED = "sync_type";
    }
}
