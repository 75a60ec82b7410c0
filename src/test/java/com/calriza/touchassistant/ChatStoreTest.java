/*
 * Robolectric tests for the stored app list: one taps rows of the app picker's adapter and reads
 * them back through AssistantEntryRepository, the other drives ChatContentProvider through a
 * ContentResolver for insert, query, update, delete and type lookups. The provider test expects
 * row ids to begin at 1.
 */
package com.calriza.touchassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calriza.touchassistant.data.ChatContentProvider;

import model.AssistantEntry;
import model.AssistantEntryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.picker.AppListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

    /**
     * Setting nonLocalizedLabel lets loadLabel return the package name directly instead of looking
     * up a label resource.
     */
    private static ApplicationInfo app(String packageName) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = packageName;
        return info;
    }

    @Test
    public void storesTappedAppsAndReadsThemBack() {
        // The list is copied into an ArrayList so the adapter gets a list that can grow and
        // shrink, which Arrays.asList cannot.
        AppListAdapter adapter = new AppListAdapter(new ArrayList<>(Arrays.asList(app("com.example.one"), app("com.example.two"))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        // Each row gets its own holder, bound to position i and clicked once, so both apps are
        // stored in row order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            holder.itemView.performClick();
            rows.add(holder);
        }

        // Rows come back sorted by _id, so the stored order matches the tap order.
        List<AssistantEntry> stored = AssistantEntryRepository.loadAll();
        assertEquals(2, stored.size());
        assertEquals("com.example.one", stored.get(0).content);
        assertEquals("com.example.two", stored.get(1).content);
        // A stored app's row is shaded gray.
        assertEquals(Color.GRAY, ((ColorDrawable) rows.get(0).itemView.getBackground()).getColor());

        // A second tap removes the app again.
        rows.get(0).itemView.performClick();
        stored = AssistantEntryRepository.loadAll();
        // The second tap deletes the row rather than marking it, so only the second app is read
        // back.
        assertEquals(1, stored.size());
        assertEquals("com.example.two", stored.get(0).content);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rows.get(0).itemView.getBackground()).getColor());
    }

    /**
     * A row with only content and status; the other columns stay null.
     */
    private static ContentValues row(String content, int status) {
        ContentValues values = new ContentValues();
        values.put("chatContent", content);
        values.put("chatStatus", status);
        return values;
    }

    /**
     * Counts the rows a query returns; try-with-resources closes the cursor afterwards.
     */
    private static int count(ContentResolver resolver, Uri uri, String selection) {
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void providerServesRowsAndSingleRowsAndRejectsOtherUris() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri chats = ChatContentProvider.chatsUri;
        // Three inserts: a and b with status 0, c with status 1; each insert returns the chats URI
        // with the new id appended.
        Uri first = resolver.insert(chats, row("a", 0));
        Uri second = resolver.insert(chats, row("b", 0));
        resolver.insert(chats, row("c", 1));
        assertEquals(Uri.withAppendedPath(chats, "1"), first);
        assertEquals(3, count(resolver, chats, null));
        // A URI ending in an id selects just that row.
        try (Cursor cursor = resolver.query(second, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getCount());
            assertEquals("b", cursor.getString(cursor.getColumnIndexOrThrow("chatContent")));
        }

        // Update by id, with selections that leave the row out and keep it, and by selection alone.
        ContentValues done = new ContentValues();
        done.put("chatStatus", 1);
        // Marks a done, so now a has status 1, b has 0 and c has 1.
        assertEquals(1, resolver.update(first, done, null, null));
        // The id and the selection are combined, so a selection that b fails updates nothing.
        assertEquals(0, resolver.update(second, done, "chatContent='x'", null));
        // b now also has status 1, so all three rows match the selection on the next line.
        assertEquals(1, resolver.update(second, done, "chatContent=?", new String[] {"b"}));
        assertEquals(3, resolver.update(chats, done, "chatStatus=?", new String[] {"1"}));

        // Delete by id with and without a selection, then by selection.
        assertEquals(0, resolver.delete(second, "chatContent=?", new String[] {"x"}));
        // Removes b; a and c, both with status 1, remain for the selection delete.
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals(2, resolver.delete(chats, "chatStatus=?", new String[] {"1"}));
        assertEquals(0, count(resolver, chats, null));

        // The collection URI and a single-row URI get the dir and item MIME types.
        assertEquals("vnd.android.cursor.dir/mt-chats", resolver.getType(chats));
        assertEquals("vnd.android.cursor.item/mt-chat", resolver.getType(first));
        Uri other = Uri.parse("content://com.calriza.touchassistant.data.ChatContentProvider/other");
        // An unmatched path has no type, and each operation on it throws; insert surfaces as
        // SQLException rather than IllegalArgumentException.
        assertNull(resolver.getType(other));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(SQLException.class, () -> resolver.insert(other, row("d", 0)));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, done, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }
}
