/*
 * Drives the songs screen the way a user reaches it. setUp switches the lock on, taps tile 7,
 * checks that the started intent names SongsActivity with pos 7, and then builds that activity
 * from the same intent. Each test then reads the lyric view, toggles playback or presses back on
 * that one screen.
 */
package com.britenia.entertainment.kids_new_music1;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The songs screen, opened from a tile on the main screen with "display text" switched on. */
@RunWith(RobolectricTestRunner.class)
public class SongsScreenTest {
    private SongsActivity songs;

    @Before
    public void setUp() {
        // Every data source reports a 60000 ms length with no preparation delay, so the player can
        // start as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.lockSwitch.performClick();
        main.tile7.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SongsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("pos", 0));
        songs = Robolectric.buildActivity(SongsActivity.class, started).setup().get();
        // Runs the tasks posted to the main looper so the player is already playing when a test
        // begins.
        idle();
    }

    @After
    public void tearDown() {
        songs.stopLyricTimer();
    }

    @Test
    public void lyricLineShowsOncePlayerPassesItsTime() {
        TextView lyric = songs.findViewById(R.id.lyric_view);
        assertEquals("Song 7 - line 1", lyricAt(4000, lyric));
        assertEquals("Song 7 - line 1", lyricAt(7999, lyric));
        assertEquals("Song 7 - line 2", lyricAt(8000, lyric));
    }

    @Test
    public void playButtonPausesAndResumes() {
        assertTrue(songs.player.isPlaying());
        songs.playButton.performClick();
        assertFalse(songs.player.isPlaying());
        songs.playButton.performClick();
        assertTrue(songs.player.isPlaying());
    }

    @Test
    public void backReleasesPlayerAndClosesScreen() {
        MediaPlayer player = songs.player;
        songs.getOnBackPressedDispatcher().onBackPressed();
        // END is the state the shadow player enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(songs.player);
        assertNull(songs.lyricTimer);
        assertTrue(songs.isFinishing());
    }

    /** Plays on until the player is at ms, then runs a tick of the lyric timer. */
    private String lyricAt(int ms, TextView lyric) {
        // Advances the clock by the gap between the target and the player's position, for example
        // 4000 - 0, then 7999 - 4000 = 3999.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - songs.player.getCurrentPosition()));
        // Runs one tick directly instead of waiting for the timer's schedule, so the text matches
        // exactly this position.
        songs.new LyricUpdateTask().run();
        return lyric.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
