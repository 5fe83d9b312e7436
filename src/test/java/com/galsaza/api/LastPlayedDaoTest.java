/*
 * Checks the play-history store on the database that the host's WAApplication creates. It covers
 * saving, ordering newest first, replaying an item, deleting, notices to observers, recent local
 * ids, copying rows between databases and the storage prefix on local items. The save helper
 * pauses before each insert so that every row gets a distinct play time, which the ordering
 * asserts rely on.
 */
package com.galsaza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.PlayItem;
import com.galsaza.model.playback.PlaybackManager;
import com.galsaza.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class LastPlayedDaoTest {

    /**
     * The source type that marks an item as local in these tests; local items get the storage
     * prefix when read back.
     */
    private static final String LOCAL = org.teleal.cling.support.c.a.g.a_2.b;

    private final LastPlayedDao dao = new LastPlayedDao();

    private static PlayItem item(String playUri, String sourceType) {
        PlayItem item = new PlayItem();
        item.playUri = playUri;
        item.title = playUri.substring(playUri.lastIndexOf('/') + 1);
        item.albumArtUri = playUri + ".jpg";
        item.duration = 180000;
        item.sourceType = sourceType;
        return item;
    }

    /** Saves the items a moment apart, so that their play times differ. */
    private void save(PlayItem... items) throws InterruptedException {
        for (PlayItem item : items) {
            Thread.sleep(5);
            dao.savePlayed(item);
        }
    }

    private static List<String> uris(List<PlayItem> items) {
        List<String> uris = new ArrayList<String>();
        for (PlayItem item : items) uris.add(item.playUri);
        return uris;
    }

    @Test
    public void hostStartsTheAppWithTheHistoryTable() {
        // The assertSame shows that the host has already run onCreate, which set instance and
        // created the table.
        WAApplication app = (WAApplication) RuntimeEnvironment.getApplication();
        assertSame(app, WAApplication.instance);
        Cursor cursor = app.database.rawQuery("select name from sqlite_master where name=?", new String[]{"tb_last_played"});
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void recordsListsUpdatesAndDeletesWhatWasPlayed() throws InterruptedException {
        final List<Observable> heard = new ArrayList<Observable>();
        Observer listener = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                heard.add(observable);
            }
        };
        // PlaybackManager is one shared instance, so the listener is removed in finally to keep it
        // out of later tests.
        PlaybackManager.getInstance().addObserver(listener);
        try {
            PlayItem first = item("http://radio/a.mp3", "Radio");
            PlayItem second = item("http://radio/b.mp3", "Radio");
            save(first, second);
            // Each save sends one notice, so two saves give two notices.
            assertEquals(2, heard.size());
            assertEquals(Arrays.asList("http://radio/b.mp3", "http://radio/a.mp3"), uris(dao.getAllLastPlayed()));
            assertEquals("a.mp3", dao.getAllLastPlayed().get(1).title);

            // Saving a known item again sends one more notice but adds no row: the count stays 2,
            // the item moves to the front, and b becomes the oldest.
            save(first);
            assertEquals(3, heard.size());
            assertEquals(2, dao.getCount());
            assertEquals("http://radio/a.mp3", dao.getAllLastPlayed().get(0).playUri);
            assertEquals("http://radio/b.mp3", dao.getOldestPlayed().playUri);

            dao.deleteLastPlayed(first);
            assertFalse(dao.isPlayed(first));
            assertTrue(dao.isPlayed(second));
            assertEquals(1, dao.getCount());
        } finally {
            PlaybackManager.getInstance().deleteObserver(listener);
        }
    }

    @Test
    public void recentPlayUrisAreTheIdsOfLocalItems() throws InterruptedException {
        save(item("/Music/audio-item-42", LOCAL), item("http://radio/audio-item-7", "Radio"));
        // Only the local item counts, and its id is the text after "audio-item-":
        // "/Music/audio-item-42" gives "42".
        assertEquals(Arrays.asList("42"), dao.getDefaultRecentPlayUris());
    }

    @Test
    public void recentPlayUrisSkipOtherRowsAndKeepTheNewest() throws InterruptedException {
        save(item("/Music/audio-item-1", LOCAL), item("/Music/song.mp3", LOCAL), item("/Music/audio-item-2", LOCAL));
        // song.mp3 has no such id and is skipped. Ids come newest first, and the argument caps how
        // many are returned.
        assertEquals(Arrays.asList("2", "1"), dao.getRecentPlayUris(3));
        assertEquals(Arrays.asList("2"), dao.getRecentPlayUris(1));
    }

    @Test
    public void historyIsCopiedToAnotherDatabase() throws InterruptedException {
        save(item("/Music/a.mp3", LOCAL), item("http://radio/b.mp3", "Radio"));
        SQLiteDatabase source = WAApplication.instance.database;
        // create(null) opens an in-memory database, and the table is made there from the exact
        // schema text stored in sqlite_master.
        SQLiteDatabase copy = SQLiteDatabase.create(null);
        Cursor schema = source.rawQuery("select sql from sqlite_master where name=?", new String[]{"tb_last_played"});
        schema.moveToFirst();
        copy.execSQL(schema.getString(0));
        schema.close();

        List<PlayItem> rows = LastPlayedDao.queryAll(source);
        LastPlayedDao.insertAll(copy, rows);
        List<PlayItem> copied = LastPlayedDao.queryAll(copy);

        assertEquals(2, copied.size());
        for (int i = 0; i < rows.size(); i++) {
            // insertAll keeps each row's id and first play time rather than assigning new ones.
            assertEquals(rows.get(i).id, copied.get(i).id);
            assertEquals(rows.get(i).playUri, copied.get(i).playUri);
            assertEquals(rows.get(i).firstPlayedTime, copied.get(i).firstPlayedTime);
        }
        copy.close();
    }

    @Test
    public void localItemsAreStoredWithoutThePathPrefixAndReadWithIt() throws InterruptedException {
        // On an empty table getOldestPlayed still returns an item, with a null playUri.
        assertNull(dao.getOldestPlayed().playUri);

        save(item("/Music/a.mp3", LOCAL), item("http://radio/b.mp3", "Radio"));
        String prefix = PathUtils.getPathPrefix(WAApplication.instance);
        List<PlayItem> played = dao.getAllLastPlayed();
        assertEquals("http://radio/b.mp3", played.get(0).playUri);
        // Radio URIs come back as saved, while the local item's playUri and albumArtUri gain the
        // prefix.
        assertEquals(prefix + "/Music/a.mp3", played.get(1).playUri);
        assertEquals(prefix + "/Music/a.mp3.jpg", played.get(1).albumArtUri);
        assertEquals(prefix + "/Music/a.mp3", dao.getOldestPlayed().playUri);
        // queryAll returns rows as they are stored, without the prefix and oldest first.
        assertEquals("/Music/a.mp3", LastPlayedDao.queryAll(WAApplication.instance.database).get(0).playUri);
    }
}
