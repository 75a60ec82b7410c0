/*
 * Turns every ChatHistory row served by ChatContentProvider into an AssistantEntry, copying each
 * column into the matching field, and returns the entries as a new list.
 */
package model;

import android.database.Cursor;

import com.calriza.touchassistant.AppTouchAssistant;
import com.calriza.touchassistant.data.ChatContentProvider;

import java.util.ArrayList;

/**
 * Reads the stored entries through ChatContentProvider.
 */
public final class AssistantEntryRepository {

    // Every stored row, in stored order
    public static ArrayList<AssistantEntry> loadAll() {
        ArrayList<AssistantEntry> entries = new ArrayList<>();
        // Sorting by _id gives insertion order, since the table's ids autoincrement;
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor cursor = AppTouchAssistant.context.getContentResolver().query(ChatContentProvider.chatsUri, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                AssistantEntry entry = new AssistantEntry();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so the read fails instead of filling fields from the wrong column.
                entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                entry.createdOn = cursor.getString(cursor.getColumnIndexOrThrow("chatCreatedOn"));
                entry.content = cursor.getString(cursor.getColumnIndexOrThrow("chatContent"));
                entry.status = cursor.getInt(cursor.getColumnIndexOrThrow("chatStatus"));
                entry.dateTime = cursor.getString(cursor.getColumnIndexOrThrow("chatDateTime"));
                entry.addInfo = cursor.getString(cursor.getColumnIndexOrThrow("chatAddInfo"));
                entry.whoIsFrom = cursor.getInt(cursor.getColumnIndexOrThrow("whoIsFrom"));
                entries.add(entry);
            }
        }
        // An empty table gives an empty list, never null.
        return entries;
    }
}
