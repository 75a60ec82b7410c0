/*
 * Content provider over the ChatHistory table: the chats URI addresses every row and
 * chats/<number> addresses one row by _id. Each operation matches the URI through uriMatcher, gets
 * a database from ChatDatabaseHelper and runs the matching SQL. Writes call notifyChange on the
 * request URI, and query registers its cursor for that URI, so observers of a chat URI see later
 * changes.
 */
package com.calriza.touchassistant.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import database.ChatDatabaseHelper;

public class ChatContentProvider extends ContentProvider {

    /**
     * Created in onCreate; every operation opens its database through it.
     */
    public ChatDatabaseHelper dbHelper;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int CHATS = 123;
    private static final int CHAT_ID = 456;

    static {
        // # matches only a numeric segment, so a path such as chats/abc matches nothing.
        uriMatcher.addURI("com.calriza.touchassistant.data.ChatContentProvider", "chats", CHATS);
        uriMatcher.addURI("com.calriza.touchassistant.data.ChatContentProvider", "chats/#", CHAT_ID);
    }

    /**
     * Collection URI that matches CHATS; appending an id, as insert does, gives a CHAT_ID URI.
     */
    public static final Uri chatsUri = Uri.parse("content://com.calriza.touchassistant.data.ChatContentProvider/chats");

    @Override
    public boolean onCreate() {
        dbHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Unknown URIs get null rather than an exception.
        switch (uriMatcher.match(uri)) {
            case CHATS:
                return "vnd.android.cursor.dir/mt-chats";
            case CHAT_ID:
                return "vnd.android.cursor.item/mt-chat";
        }
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String id;

        switch (uriMatcher.match(uri)) {
            case CHATS:
                queryBuilder.setTables("ChatHistory");
                break;
            case CHAT_ID:
                // Only digits reach here, since # had to match the last segment.
                id = uri.getLastPathSegment();
                queryBuilder.setTables("ChatHistory");
                // SQLiteQueryBuilder ANDs this clause with any caller selection, so the selection
                // can only narrow the single-row query.
                queryBuilder.appendWhere("_id="+id);
                break;
            default:
                throw new IllegalArgumentException("Error: URI wrong.");
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // No grouping or having; projection, selection and sort order come straight from the
        // caller.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Lets the cursor hear the notifyChange calls that the write methods send for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;

    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        int uriType = uriMatcher.match(uri);
        // Stays 0 for any URI but CHATS, and db.insert returns -1 on failure, so both cases fall
        // through to the SQLException below.
        long id = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriType) {
            case CHATS:
                id = db.insert("ChatHistory", null, contentValues);

                break;
        }
        if (id > 0) {
            // For example, a new row id of 5 on the chats URI gives chats/5.
            Uri insertedUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(uri, null);
            return insertedUri;
        }
        throw new SQLException("Error on creating new record for " + uri);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case CHATS:

                // Caller selection passes through unchanged; a null selection deletes every row.
                rowsDeleted = db.delete("ChatHistory", selection, selectionArgs);
                break;
            case CHAT_ID:
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection)) {

                    rowsDeleted = db.delete("ChatHistory", "_id=" + id, null);
                } else {

                    // The id test is appended with no placeholders, so selectionArgs still match
                    // the caller's ? marks.
                    rowsDeleted = db.delete("ChatHistory", selection + " and _id=" + id, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid URI " + uri);
        }

        // Sent even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsUpdated = 0;
        String id;
        String selectionCombine;

        switch (uriType) {
            case CHATS:

                // Caller selection passes through unchanged; a null selection updates every row.
                rowsUpdated = db.update("ChatHistory", contentValues, selection, selectionArgs);
                break;
            case CHAT_ID:
                id = uri.getLastPathSegment();
                selectionCombine = "_id="+id;
                if (!TextUtils.isEmpty(selection)) {
                    // The id test comes first and has no placeholders, so selectionArgs still
                    // line up with the caller selection's ? placeholders.
                    selectionCombine += " AND "+selection;
                }
                rowsUpdated = db.update("ChatHistory", contentValues, selectionCombine, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Error : URI Wrong");
        }

        // Sent even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }
}
