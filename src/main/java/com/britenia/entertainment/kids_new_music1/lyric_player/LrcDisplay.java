package com.britenia.entertainment.kids_new_music1.lyric_player;

import java.util.List;

import lyric.LrcRow;

/**
 * Shows parsed lyric rows and follows the playback position.
 */
public interface LrcDisplay {
    void setLrc(List<LrcRow> rows);

    void updateTime(long ms);

    /** Text of the last row whose time has come; "" before the first row or with no rows. */
    String getCurrentLrc();
}
