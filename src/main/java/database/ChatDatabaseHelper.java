/*
 * Opens the app's SQLite database file at schema version 1 and, when the file is first created,
 * makes the ChatHistory table of autoincrementing ids and six data columns.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, whose ChatHistory table holds one row for each chosen app.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

    public ChatDatabaseHelper(Context context) {
        super(context, "touchassistant.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the strings AssistantEntryRepository passes to
        // getColumnIndexOrThrow, or reading the rows fails.
        db.execSQL("CREATE TABLE ChatHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatCreatedOn TEXT,"
                + " chatContent TEXT, chatStatus INTEGER, chatDateTime TEXT, chatAddInfo TEXT, whoIsFrom INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
