/*
 * Locks both screens by long press and unlocks them through LockManager's code dialog. The locked
 * flag is static and setUp does not reset it, so each test ends by unlocking through
 * unlockThroughDialog. setUp instead clears the static player and play count that the
 * blocked-controls checks read.
 */
package com.britenia.entertainment.kids_new_music1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import lock.LockManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The child lock on both screens: a long press locks, and only the shown code unlocks. */
@RunWith(RobolectricTestRunner.class)
public class ChildLockTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BaseActivity.musicPlayer = null;
        BaseActivity.playCount = 0;
    }

    @Test
    public void mainScreenLockBlocksControlsUntilCodeTyped() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();

        // performLongClick returns true only when a listener consumed the press.
        assertTrue(a.lockButton.performLongClick());
        assertTrue(LockManager.isLocked());
        assertFalse(a.lockSwitch.isEnabled());
        assertFalse(a.seekBar.isEnabled());
        // Kept so identity can show that the blocked play button swapped no icon.
        Drawable play = a.playButton.getDrawable();
        a.tile3.performClick();
        a.playButton.performClick();
        a.nextButton.performClick();
        a.loopButton.performClick();
        a.lockSwitch.performClick();
        idle();
        // Nothing the taps would start has happened: the values are still the ones onCreate left,
        // with no track, no loop and animal 1.
        assertEquals(0, BaseActivity.playCount);
        assertNull(BaseActivity.musicPlayer);
        assertSame(play, a.playButton.getDrawable());
        assertEquals(-1, a.trackIndex);
        assertFalse(a.loopFlag);
        assertEquals(1, a.currentAnimal);

        unlockThroughDialog(a.lockButton);
        assertEquals(R.drawable.open_lock, resId(a.lockButton));
        assertTrue(a.lockSwitch.isEnabled());
        assertTrue(a.seekBar.isEnabled());
    }

    @Test
    public void songsScreenLockAndUnlockThroughLogo() {
        Intent intent = new Intent().putExtra("pos", 2);
        SongsActivity s = Robolectric.buildActivity(SongsActivity.class, intent).setup().get();
        idle();

        assertTrue(s.logoImage.performLongClick());
        assertTrue(LockManager.isLocked());
        assertEquals(R.drawable.ic_action_unlocked, resId(s.logoImage));

        unlockThroughDialog(s.logoImage);
        assertEquals(R.drawable.ic_action_locked, resId(s.logoImage));
        s.stopLyricTimer();
    }

    /** Long press while locked: a wrong code keeps the lock, the shown code lifts it. */
    private static void unlockThroughDialog(ImageView lockControl) {
        // The first long press locked the screen; this one, made while locked, opens the code
        // dialog.
        lockControl.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String code = ((TextView) dialog.findViewById(R.id.txtCode)).getText().toString();
        EditText input = dialog.findViewById(R.id.edNumber);

        // Appending a digit gives five digits, which can never equal the four-digit code, so the
        // lock, the dialog and the wrong-password text all stay.
        input.setText(code + "0");
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(LockManager.isLocked());
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.wrong_password),
                ((TextView) dialog.findViewById(R.id.txtLockResult)).getText().toString());

        // The exact code unlocks and dismisses at once, and idle then runs anything that
        // onUnlocked posted.
        input.setText(code);
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertFalse(LockManager.isLocked());
        assertFalse(dialog.isShowing());
    }

    private static int resId(ImageView view) {
        // Gives the drawable resource the image was loaded from, to compare against R.drawable
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
