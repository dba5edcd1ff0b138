/*
 * Builds ActivityMain and checks what onCreate sets up and how the tile player (musicPlayer) and
 * the playlist player (effectPlayer) behave. Both players and screenWidth are static on
 * BaseActivity and outlive one activity, so setUp clears them before building the screen. Clicks
 * and the shadow's completion callbacks drive playback. idle drains the main looper so that posted
 * work runs, such as playback starting after preparation.
 */
package com.britenia.entertainment.kids_new_music1;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import bootstrap.AdBootstrapper;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as onCreate builds it: tiles, labels, the tile player, the playlist player and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityMain a;

    @Before
    public void setUp() {
        // The device's decoder: every sound lasts 2:05.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        BaseActivity.musicPlayer = null;
        BaseActivity.effectPlayer = null;
        // Zeroed so that opensWithTilesAndVariantLabels proves onCreate sets it to the display
        // width.
        BaseActivity.screenWidth = 0;
        a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up an R field by name, so the tile1 to tile25 ids and drawables can be checked in a
     * loop. A missing one throws NoSuchFieldException.
     */
    private static int res(Class<?> type, String name) throws Exception {
        return type.getField(name).getInt(null);
    }

    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Gives the raw resource id the player was created from.
     */
    private static int source(MediaPlayer p) {
        return shadowOf(p).getSourceResId();
    }

    private void tap(int tile) throws Exception {
        a.findViewById(res(R.id.class, "tile" + tile)).performClick();
    }

    @Test
    public void opensWithTilesAndVariantLabels() throws Exception {
        for (int i = 1; i <= 25; i++) {
            ImageView tile = a.findViewById(res(R.id.class, "tile" + i));
            assertNotNull("tile" + i, tile.getDrawable());
            assertEquals("tile" + i, res(R.drawable.class, "tile" + i), icon(tile));
        }
        // 2 is the default variant; ExitDialogTest changes it and then puts 2 back.
        assertEquals(2, G.appVariant);
        assertEquals("قفل کودک", a.lockText.getText().toString());
        assertEquals("نمایش متن", a.displayText.getText().toString());
        assertEquals("آقای قوقولی", a.titleText.getText().toString());
        assertEquals("تکرار همه", a.repeatText.getText().toString());
        assertEquals(View.GONE, a.playerPanel.getVisibility());
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, BaseActivity.screenWidth);
    }

    @Test
    public void tileTapPlaysItsTrackWithDuration() throws Exception {
        tap(7);
        assertEquals(R.raw.track7, source(BaseActivity.musicPlayer));
        assertEquals(View.VISIBLE, a.playerPanel.getVisibility());
        // The duration is set on tap, but playback starts only once the looper runs.
        assertEquals("2:05", a.durationText.getText().toString());
        idle();
        assertTrue(BaseActivity.musicPlayer.isPlaying());
        assertEquals(125000, a.seekBar.getMax());
    }

    @Test
    public void playPauseTogglesAndUserDragSeeks() throws Exception {
        tap(3);
        idle();
        MediaPlayer p = BaseActivity.musicPlayer;
        a.playButton.performClick();
        assertFalse(p.isPlaying());
        assertEquals(R.drawable.ic_play2, icon(a.playButton));

        // Paused, so the position moves only by seeking.
        SeekBar bar = a.seekBar;
        // A change reported as coming from the user seeks. setProgress below reports it as not
        // from the user, so the position stays where it was.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idle();
        assertEquals(30000, p.getCurrentPosition());
        // Progress set by the app (not a drag) does not seek.
        bar.setProgress(90000);
        idle();
        assertEquals(30000, p.getCurrentPosition());

        a.playButton.performClick();
        assertTrue(p.isPlaying());
        assertEquals(R.drawable.ic_pause_red, icon(a.playButton));
    }

    @Test
    public void repeatDecidesWhatTheEndOfATrackDoes() throws Exception {
        tap(12);
        idle();
        a.loopButton.performClick();
        assertTrue(BaseActivity.musicPlayer.isLooping());
        assertEquals(R.drawable.loop2, icon(a.loopButton));

        MediaPlayer first = BaseActivity.musicPlayer;
        // With looping on, completion replaces the player with a new one on the same track that
        // also loops, and the panel stays visible.
        shadowOf(first).invokeCompletionListener();
        MediaPlayer again = BaseActivity.musicPlayer;
        assertNotSame(first, again);
        assertEquals(R.raw.track12, source(again));
        assertTrue(again.isLooping());
        assertEquals(View.VISIBLE, a.playerPanel.getVisibility());

        a.loopButton.performClick();
        assertFalse(again.isLooping());
        assertEquals(R.drawable.loop1, icon(a.loopButton));
        idle();
        shadowOf(again).invokeCompletionListener();
        assertEquals(View.GONE, a.playerPanel.getVisibility());
    }

    @Test
    public void playlistPlayerWrapsPausesAndAdvances() throws Exception {
        // Expanding swaps the panels and loads track 1 into the playlist player, with the counter
        // starting from 1.
        a.expandButton.performClick();
        assertEquals(View.VISIBLE, a.expandedPanel.getVisibility());
        assertEquals(View.GONE, a.playerPanel.getVisibility());
        assertEquals("1 / 25", a.trackCounterText.getText().toString());
        assertEquals(R.raw.track1, source(BaseActivity.effectPlayer));

        // prev from track 1 wraps to 25, and next from 25 wraps back to 1.
        a.prevButton.performClick();
        assertEquals("25 / 25", a.trackCounterText.getText().toString());
        assertEquals(R.raw.track25, source(BaseActivity.effectPlayer));
        a.nextButton.performClick();
        assertEquals("1 / 25", a.trackCounterText.getText().toString());
        assertEquals(R.raw.track1, source(BaseActivity.effectPlayer));
        a.nextButton.performClick();
        assertEquals("2 / 25", a.trackCounterText.getText().toString());
        idle();
        MediaPlayer p = BaseActivity.effectPlayer;
        assertTrue(p.isPlaying());

        a.secondPlayButton.performClick();
        assertFalse(p.isPlaying());
        assertEquals(R.drawable.ic_play2, icon(a.secondPlayButton));
        a.secondPlayButton.performClick();
        assertTrue(p.isPlaying());
        assertEquals(R.drawable.ic_pause_red, icon(a.secondPlayButton));

        // Completion advances the playlist: track 2 ends and track 3 loads.
        shadowOf(p).invokeCompletionListener();
        assertEquals("3 / 25", a.trackCounterText.getText().toString());
        assertEquals(R.raw.track3, source(BaseActivity.effectPlayer));
    }

    @Test
    public void everyEighthTapShowsAndReleasesAnInterstitial() throws Exception {
        // Tiles 1 to 7 leave no ad pending. The eighth sets adShowPending, and once the looper
        // runs the flag clears and loadedInterstitialAd is null.
        for (int i = 1; i <= 7; i++) tap(i);
        assertFalse(a.adShowPending);
        tap(8);
        assertTrue(a.adShowPending);
        idle();
        assertFalse(a.adShowPending);
        assertNull(a.loadedInterstitialAd);
    }

    @Test
    public void adBootstrapperHandsTheScreenOnOnceStarted() {
        // A one-element array lets the lambda record the screen it was handed.
        Activity[] seen = new Activity[1];
        new AdBootstrapper().start(a.getApplicationContext(), a, (Context screen) -> {
            seen[0] = (Activity) screen;
            return Unit.INSTANCE;
        });
        // start returns before the callback runs. The callback arrives, with the activity as its
        // argument, once the main looper is drained.
        assertNull(seen[0]);
        idle();
        assertSame(a, seen[0]);
    }
}
