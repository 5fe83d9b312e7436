/*
 * Keeps a recently played list in table tb_last_played of the application's SQLiteDatabase and
 * reads it back as PlayItem objects. Each method that uses m_id derives it from playUri as the
 * text from its last "/" on. savePlayed first checks isPlayed, then either inserts a row or
 * refreshes first_played_time, and finally notifies PlaybackManager. The instance reads rewrite
 * playUri and albumArtUri with the path prefix for source types that pass a check. The static
 * queryAll and insertAll take a database argument and copy rows, ids and timestamps included,
 * without rewriting.
 */
package com.galsaza.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.api.internal.log.Logger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PlayItem;
import com.galsaza.model.playback.PlaybackManager;
import com.galsaza.utils.PathUtils;
import com.galsaza.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放 DAO
 */
public class LastPlayedDao {

    /**
     * Read from WAApplication.instance when the DAO is constructed, so the application's database
     * must exist before any LastPlayedDao is created.
     */
    SQLiteDatabase db = WAApplication.instance.database;

    public LastPlayedDao() {}

    /**
     * 查询最近播放的信息
     * @return
     */
    public List<PlayItem> getAllLastPlayed() {
        List<PlayItem> dataModels = new ArrayList<PlayItem>();
        String pathPrefix = PathUtils.getPathPrefix(WAApplication.instance);
        // Newest first by first_played_time, at most 100 rows. Because updatePlayTime overwrites
        // that column, a replayed item moves to the front.
        Cursor cursor = db.rawQuery("select playuri,title,album,creator,artist "
                + ",albumarturi ,duration ,source_type " // source_type 用于区分最近播放的来源
                + " from tb_last_played "
                + " order by first_played_time desc limit 100", null);
        while (cursor.moveToNext()) {
            PlayItem playItem = new PlayItem();
            playItem.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            playItem.creator = cursor.getString(cursor.getColumnIndex("creator"));
            playItem.artist = cursor.getString(cursor.getColumnIndex("artist"));
            playItem.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            playItem.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            playItem.album = cursor.getString(cursor.getColumnIndex("album"));
            playItem.title = cursor.getString(cursor.getColumnIndex("title"));

            playItem.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));

            // Only items whose sourceType passes this check have playUri and albumArtUri rewritten
            // with the path prefix; the rest are returned as stored.
            if (org.teleal.cling.support.c.a.g.b_2.b(playItem.sourceType)) {
                playItem.playUri = UriUtils.applyPrefix(pathPrefix, playItem.playUri);
                playItem.albumArtUri = UriUtils.applyPrefix(pathPrefix, playItem.albumArtUri);
            }

            dataModels.add(playItem);
        }
        cursor.close();

        return dataModels;
    }

    /**
     * 更新歌曲播放时间
     */
    public void updatePlayTime(PlayItem playItem) {
        long currentTime = System.currentTimeMillis();
        // m_id keeps the slash, e.g. a playUri ending in /music/song.mp3 gives /song.mp3. playUri
        // must contain "/", or substring(-1) throws. URIs with the same last segment share one
        // m_id and therefore one row.
        db.execSQL("update tb_last_played set first_played_time=? where m_id=?",
                new Object[]{currentTime, playItem.playUri.substring(playItem.playUri.lastIndexOf("/"))});
    }

    /**
     * 保存最近播放记录，已存在时更新播放时间
     */
    public synchronized void savePlayed(PlayItem playItem) {

        long currentTime = System.currentTimeMillis();

        // The check and the insert or update run inside this instance's monitor, so two threads
        // sharing one DAO cannot both insert the same m_id. Separate instances do not share the
        // lock.
        if (!isPlayed(playItem)) {
            Logger.log("lastplayedAction playUri = " + playItem.playUri);

            db.execSQL(
                    "insert into tb_last_played"
                            + "(playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type"
                            + ", first_played_time)" + " values(?,?,?,?,?,?,?,?,?,?,?) "

                    , new Object[]{
                            playItem.playUri, playItem.playUri.substring(playItem.playUri.lastIndexOf("/")), playItem.title, playItem.album,
                            playItem.creator, playItem.artist, playItem.albumArtUri, playItem.duration, "", playItem.sourceType, currentTime});
        } else {

            updatePlayTime(playItem);
        }

        // Runs after both the insert branch and the update branch.
        PlaybackManager.getInstance().onLastPlayedChanged();
    }

    public void deleteLastPlayed(PlayItem playItem) {
        db.execSQL("delete from tb_last_played where m_id=?",
                new String[]{playItem.playUri.substring(playItem.playUri.lastIndexOf("/"))});
    }

    /**
     * 查询最早播放的歌曲
     */
    public PlayItem getOldestPlayed() {
        // With an empty table the loop never runs, so a new, empty PlayItem is returned rather
        // than null. Limit 1 makes the loop run at most once.
        PlayItem oldestPlay = new PlayItem();
        String pathPrefix = PathUtils.getPathPrefix(WAApplication.instance);
        Cursor cursor = db.rawQuery("select playuri, title, album, creator, artist, albumarturi, duration, source_type "
                + " from tb_last_played "
                + " order by first_played_time asc limit 1", null);
        while (cursor.moveToNext()) {
            oldestPlay.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            oldestPlay.creator = cursor.getString(cursor.getColumnIndex("creator"));
            oldestPlay.artist = cursor.getString(cursor.getColumnIndex("artist"));
            oldestPlay.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            oldestPlay.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            oldestPlay.album = cursor.getString(cursor.getColumnIndex("album"));
            oldestPlay.title = cursor.getString(cursor.getColumnIndex("title"));

            oldestPlay.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));

            if (org.teleal.cling.support.c.a.g.b_2.b(oldestPlay.sourceType)) {
                oldestPlay.playUri = UriUtils.applyPrefix(pathPrefix, oldestPlay.playUri);
                oldestPlay.albumArtUri = UriUtils.applyPrefix(pathPrefix, oldestPlay.albumArtUri);
            }
        }
        cursor.close();

        return oldestPlay;
    }

    /**
     * 判断是否已存在该播放记录
     */
    public boolean isPlayed(PlayItem playItem) {
        Cursor cursor = db.rawQuery("select id from tb_last_played where m_id=?",
                new String[]{playItem.playUri.substring(playItem.playUri.lastIndexOf("/"))});
        boolean isPlayed = cursor.getCount() != 0;
        cursor.close();
        return isPlayed;
    }

    public int getCount() {

        int count = 0;
        // Counts at most 100 rows because of the limit, e.g. 150 stored rows give 100, the same
        // cap as getAllLastPlayed.
        Cursor cursor = db.rawQuery("select id from tb_last_played limit 100", new String[]{});

        count = cursor.getCount();
        cursor.close();
        return count;
    }

    public List<String> getRecentPlayUris(int number) {
        List<String> uris = new ArrayList<String>();
        try {
            String sql = "";
            // A positive number takes the newest matching rows up to that count. Zero or a
            // negative number takes every matching row, with no ordering.
            if (number > 0)
                sql = "select  playuri from tb_last_played where source_type=? order by first_played_time desc limit "
                        + number;
            else
                sql = "select  playuri from tb_last_played where source_type=?";

            Cursor cursor = db.rawQuery(sql, new String[]{org.teleal.cling.support.c.a.g.a_2.b});

            int index = 0;
            while (cursor.moveToNext()) {

                String s = cursor.getString(cursor.getColumnIndex("playuri"));
                // Keeps the text after the last audio-item- marker, e.g. .../audio-item-42 gives
                // 42. Rows whose playuri lacks the marker are skipped.
                index = s.lastIndexOf("audio-item-");
                if (index > -1) {
                    s = s.substring(index + "audio-item-".length());
                    uris.add(s);
                }

            }
            cursor.close();

        } catch (Exception e) {
            // Any exception is printed, and the URIs collected so far are returned.
            e.printStackTrace();
        }
        return uris;
    }

    public List<String> getDefaultRecentPlayUris() {
        return getRecentPlayUris(100);
    }

    /**
     * 查询全部的最近播放
     * @return
     */
    public static List<PlayItem> queryAll(SQLiteDatabase db) {
        List<PlayItem> dataModels = new ArrayList<PlayItem>();

        // Reads every row, including id and first_played_time, with no ordering and no path prefix
        // rewrite. These are the columns insertAll writes, so the result can be passed to it.
        Cursor cursor = db.rawQuery("select id,playuri,title,album,creator,artist "
                + ",albumarturi ,duration ,source_type,first_played_time " + " from tb_last_played", null);

        PlayItem dataModel;
        while (cursor.moveToNext()) {
            dataModel = new PlayItem();

            dataModel.id = cursor.getString(cursor.getColumnIndex("id"));

            dataModel.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            dataModel.title = cursor.getString(cursor.getColumnIndex("title"));
            dataModel.album = cursor.getString(cursor.getColumnIndex("album"));
            dataModel.creator = cursor.getString(cursor.getColumnIndex("creator"));
            dataModel.artist = cursor.getString(cursor.getColumnIndex("artist"));
            dataModel.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            dataModel.duration = cursor.getLong(cursor.getColumnIndex("duration"));

            dataModel.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));

            dataModel.firstPlayedTime = cursor.getString(cursor.getColumnIndex("first_played_time"));

            dataModels.add(dataModel);
        }
        cursor.close();

        return dataModels;
    }

    /**
     * 批量插入最近播放
     * @param playItems
     */
    public synchronized static void insertAll(SQLiteDatabase db, List<PlayItem> playItems) {

        // A null or empty list writes nothing.
        if (playItems == null || playItems.size() == 0)
            return;
        int size = playItems.size();
        for (int i = 0; i < size; i++) {
            PlayItem playItem = playItems.get(i);
            String m_id = playItem.playUri.substring(playItem.playUri.lastIndexOf("/"));

            // id and first_played_time are inserted as given, so copied rows keep their identity
            // and their order. m_id is derived as in the instance methods, and folder_name is left
            // empty.
            db.execSQL(
                    "insert into tb_last_played"
                            + "(id, playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type"
                            + ", first_played_time)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?) "

                    , new Object[]{
                            playItem.id, playItem.playUri, m_id, playItem.title, playItem.album, playItem.creator, playItem.artist,
                            playItem.albumArtUri, playItem.duration, "", playItem.sourceType, playItem.firstPlayedTime}

            );
        }

    }
}
