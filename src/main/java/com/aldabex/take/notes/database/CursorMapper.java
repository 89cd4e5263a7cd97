package com.aldabex.take.notes.database;

import android.database.Cursor;

/**
 * Takes a cursor and reads its column data into a row object.
 */
public abstract class CursorMapper<Row extends CursorRow>
{
	/**
	 * Reads the columns at the cursor's current position into one Row.
	 */
	public abstract Row mapRow(Cursor cur);
}
