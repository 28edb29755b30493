package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds a table operation for MadProvider from a selection and its arguments; the arguments stay
 * bound parameters.
 */
public final class SelectionBuilder {
	/**
	 * Must be set before delete or query, because both pass it straight to SQLiteDatabase.
	 */
	public String table;
	private String selection;
	private String[] selectionArgs;

	public SelectionBuilder where(String selection, String[] selectionArgs) {
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		return this;
	}

	/**
	 * Without a where call the selection is null, and every row of the table is deleted.
	 */
	public int delete(SQLiteDatabase db) {
		return db.delete(table, selection, selectionArgs);
	}

	public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
		return db.query(table, projection, selection, selectionArgs, null, null, orderBy);
	}
}
