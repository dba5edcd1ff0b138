/*
 * Plays one numbered song with a synced lyric display, a child lock and a banner ad. onCreate
 * reads the song number from the "pos" extra, loads the matching LRC asset through readAsset and
 * LrcParser into the lyric view, and starts the matching raw audio through getTrackRes and
 * playTrack. Each new MediaPlayer reports to onTrackPrepared, which starts playback and a
 * repeating LyricUpdateTask, and to onTrackCompleted, which replays or closes based on trackLoads.
 * The player and lyricTimer are shared state: stopLyricTimer must null the timer before a new one
 * can be scheduled, and the back handler and onDestroy both release the player.
 */
package com.britenia.entertainment.kids_new_music1;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.britenia.entertainment.kids_new_music1.lyric_player.LrcDisplay;
import com.britenia.entertainment.kids_new_music1.lyric_player.LrcView;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import kotlin.Unit;

import lock.LockManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import utils.ToastHelper;
import lyric.LrcParser;

public class SongsActivity extends BaseActivity
{
	public int[][] timeline;
	public LrcDisplay lrcView;
	public TextView lyricView;
	public MediaPlayer player;
	/**
	 * Set true or false by the play button and set false by the back handler.
	 */
	public boolean playing=true;
	/**
	 * Counts playTrack calls, including the first one from onCreate; onTrackCompleted compares it
	 * with 2 to choose between replaying and closing.
	 */
	public int trackLoads = 0;
	public Timer lyricTimer;
	/**
	 * Milliseconds between LyricUpdateTask runs, so a new lyric line can appear up to about one
	 * second after the audio reaches it.
	 */
	public int lyricPeriod = 1000;
	public TimerTask lyricTask;

	public BannerAdView bannerAd;

	public TextView titleView;
	public TextView subtitleView;
	public Button playButton;
	public LinearLayout bottomBar;
	public ImageView thumbView;
public LinearLayout lyricContainer;
	public LinearLayout promoLayout;
	public TextView promoTitle;
	public TextView lockLabel;
	public ImageView iconView;

	// Lyric timing: { startMs, endMs, stringResId }
	public int[][] lineTimings= {
		{500, 2000, R.string.text0101},
		{2000, 4500, R.string.text0102},
		{4500, 6500, R.string.text0103},
		{6500, 9000, R.string.text0104},
		{9000, 11000, R.string.text0101},
		{11000, 13000, R.string.text0102},
		{13000, 15000, R.string.text0103},
		{15000, 17500, R.string.text0104},
		{18000, 20000, R.string.text0105},
		{20000, 22000, R.string.text0106},
		{22000, 24500, R.string.text0105},
		{24500, 26500, R.string.text0106},
		{26500, 27500, R.string.text0107},
		{27500, 29000, R.string.text0108},
		{28000, 31000, R.string.text0109},
		{31000, 32000, R.string.text0107},
		{32000, 33000, R.string.text0108},
		{33000, 35000, R.string.text0109},
		{35500, 39500, R.string.text0201},
		{39500, 41000, R.string.text0202},
		{66000, 68000, R.string.text0101},
		{68000, 69500, R.string.text0102},
		{69500, 72000, R.string.text0103},
		{72000, 74000, R.string.text0104},
		{74000, 76000, R.string.text0101},
		{76000, 78000, R.string.text0102},
		{78000, 80000, R.string.text0103},
		{80000, 82000, R.string.text0104},
		{107000, 108000, R.string.text0105},
		{108000, 111000, R.string.text0106},
		{111000, 113000, R.string.text0105},
		{113000, 115000, R.string.text0106},
		{115000, 116000, R.string.text0107},
		{116000, 117000, R.string.text0108},
		{117000, 119000, R.string.text0109},
		{119000, 120000, R.string.text0107},
		{120000, 121000, R.string.text0108},
		{121000, 123000, R.string.text0109},
		{123000, 128000, R.string.text0201},
		{128000, 130000, R.string.text0202}
	};

	/**
	 * Views are looked up before anything uses them, and the song number must be read from the
	 * extras before it builds both the lyric asset name and the audio resource.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3_app);
		
		LockManager.setLocked(false);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		titleView = findViewById(R.id.genre_text);
		subtitleView = findViewById(R.id.item_text);
		playButton = findViewById(R.id.play_button);
		logoLayout = findViewById(R.id.top_bar);
		logoImage = findViewById(R.id.ad_logo);

		bottomBar = findViewById(R.id.bottom_bar);

		thumbView = findViewById(R.id.thumb_image);
		lyricView = findViewById(R.id.lyric_view);
		lyricContainer = findViewById(R.id.lyric_container);

		promoLayout = findViewById(R.id.promo_layout);
		promoTitle = findViewById(R.id.promo_title);
		lockLabel = findViewById(R.id.lock_label);
		iconView = findViewById(R.id.icon_image);

		final int variant = G.appVariant;

		if (variant == 4 || variant == 6) {
			// English labels, promo hidden
			promoLayout.setVisibility(View.GONE);
			promoTitle.setText("Mrs Mango");
			lockLabel.setText("Lock");
		} else {
			// Persian labels, promo shown
			promoLayout.setVisibility(View.VISIBLE);
			promoTitle.setText("خانم انبه");
			lockLabel.setText("قفل کودک");
		}

		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		fadeOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.rotate_img);
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// With extras present but no "pos" key, playCount becomes 0, so the lyric asset is
			// lyric/s0.lrc while getTrackRes(0) falls back to s1; with no extras at all, playCount
			// keeps its previous value.
			playCount = extras.getInt("pos", 0);
		}
		
		timeline = lineTimings;

		lrcView = new LrcView(this, null);
		// Only the LrcDisplay from the layout is kept and receives the parsed lines; the LrcView
		// built on the line above is replaced before it is used.
		lrcView = (LrcDisplay) this.findViewById(R.id.lrcRender);
		// For playCount 3 this reads lyric/s3.lrc; if the asset is missing, readAsset returns an
		// empty string and that is what gets parsed.
		String lrcStatements = readAsset("lyric/s" + BaseActivity.playCount + ".lrc");
		Log.d("ActivityGifPlay", "lrc:" + lrcStatements);
		LrcParser parser = new LrcParser();
		List lrcList = parser.parse(lrcStatements);
		lrcView.setLrc(lrcList);

		playTrack(getTrackRes(BaseActivity.playCount), false, false);

		promoLayout.setOnClickListener(v -> openPromoApp(v));

        // Initialize banner ad
        setupBannerAd();

		// A short tap only animates and shows the text100 toast. A long press goes to toggleLock,
		// which returns true to consume the press, so the tap handler does not also run.
		logoImage.setOnClickListener(v -> showLockedToast(v));

		logoImage.setOnLongClickListener(v -> toggleLock(v));

		registerBackHandler();
	}



	/**
	 * The player is stopped before it is released. If the back handler already ran, player is null
	 * and this step is skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (player != null){
			player.stop();
			player.release();
		}
		stopLyricTimer();
		if (bannerAd != null) bannerAd.destroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Clears the lock every time the screen becomes visible, as onCreate does, so a lock set
	 * before leaving is not kept on return.
	 */
	@Override
	public void onStart() {
		
		super.onStart();	
		
		LockManager.setLocked(false);
	}
	
	/**
	 * In variant 6 the screen finishes whenever it stops being visible, so it is never resumed
	 * later.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if(G.appVariant == 6){this.finish();}
		
	}
	

		/**
		 * The stream is closed by try-with-resources. For example, the asset lines "a", "", " b"
		 * give "a\r\n b\r\n": the blank line is dropped, and kept lines are not trimmed.
		 */
		public String readAsset(String name) {
		    String lrcStatements = "";
		    
		    // Read the asset line by line, skipping blank lines
        try (InputStream is = this.getResources().getAssets().open(name)) {

                InputStreamReader is2 = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(is2);
                String output = "";
                        while ((output = reader.readLine()) != null) {
                            // Blank or whitespace-only lines are dropped, and every kept line ends
                            // in \r\n. If opening or reading fails, it is logged and the text
                            // read so far is returned, which may be empty.
                            if (!output.trim().equals("")) {
                                lrcStatements += output + "\r\n";
                            }

		            }
            } catch (Exception e) {
				   Log.e("ActivityGifPlay", "readAsset: " + name, e);
			}

		    return lrcStatements;
		}



	 // A timer task that updates the lyrics display.
    public class LyricUpdateTask extends TimerTask {
         public long startTime = -1;
         public String sLyric = "";
         
         @Override
         public void run() {
              runOnUiThread(new Runnable() {
                   public void run() {
                       try {
                           if (startTime == -1) {
                               startTime = System.currentTimeMillis();
                           }
                           // The lyric follows the player position, not elapsed wall time, so
                           // pausing the player also holds the current lyric line.
                           long curTime = player.getCurrentPosition();
                           lrcView.updateTime(curTime);

                           try {
                               // The old text is saved before it is replaced, so the zoom
                               // animation runs only when the line changed and the text view is
                               // showing.
                               sLyric = lyricView.getText().toString();
                               lyricView.setText(lrcView.getCurrentLrc() );

                               if (!sLyric.equals(lyricView.getText()) && lyricView.getVisibility() == View.VISIBLE) {
                                   lyricView.startAnimation(zoomAnim);
                               }
                           } catch (Exception e){
                               e.printStackTrace();
                           }

                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
              });

         }
    };
   
	// Maps a song position to its raw audio resource
private	int getTrackRes(int position){
		int trackResId = R.raw.s1;
		switch (position) {
		case 2:
			trackResId = R.raw.s2;
			break;
		case 3:
			trackResId = R.raw.s3;
			break;
		case 4:
			trackResId = R.raw.s4;
			break;
		case 5:
			trackResId = R.raw.s5;
			break;
		case 6:
			trackResId = R.raw.s6;
			break;
		case 7:
			trackResId = R.raw.s7;
			break;
		case 8:
			trackResId = R.raw.s8;
			break;
		case 9:
			trackResId = R.raw.s9;
			break;
		case 10:
			trackResId = R.raw.s10;
			break;
		case 11:
			trackResId = R.raw.s11;
			break;
		case 12:
			trackResId = R.raw.s12;
			break;
		case 13:
			trackResId = R.raw.s13;
			break;
		case 14:
			trackResId = R.raw.s14;
			break;
		case 15:
			trackResId = R.raw.s15;
			break;
		case 16:
			trackResId = R.raw.s16;
			break;
		case 17:
			trackResId = R.raw.s17;
			break;
		case 18:
			trackResId = R.raw.s18;
			break;
		case 19:
			trackResId = R.raw.s19;
			break;
		case 20:
			trackResId = R.raw.s20;
			break;
		case 21:
			trackResId = R.raw.s21;
			break;
		case 22:
			trackResId = R.raw.s22;
			break;
		case 23:
			trackResId = R.raw.s23;
			break;
		case 24:
			trackResId = R.raw.s24;
			break;
		case 25:
			trackResId = R.raw.s25;
			break;
		default:
			break;
		}
		return trackResId;
	}

	/**
	 * Releasing and nulling the player here means onDestroy later finds it null and skips its own
	 * stop and release; the timer is stopped so no further tick reads the player.
	 */
	private void registerBackHandler() {
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if(player != null){
					player.release();
				}
				player=null;
				stopLyricTimer();

				playing = false;
				finish();
			}
		});
	}

	/**
	 * The banner has a fixed 320x50 size and uses the unit id from G. Any exception during lookup
	 * or setup is caught, so the screen carries on without a banner.
	 */
	private void setupBannerAd() {
		try {
			bannerAd = findViewById(R.id.yandex_banner_ad);
			bannerAd.setAdSize(BannerAdSize.fixedSize(getApplicationContext(), 320, 50));
			bannerAd.setAdUnitId(G.bannerAdUnitId);
			bannerAd.setBannerAdEventListener(new BannerAdEventListener() {
				@Override
				public void onAdLoaded() {
					// A load can finish after the activity is destroyed; in that case the banner
					// is destroyed at once rather than kept.
					if (SongsActivity.this.isDestroyed()) {
						bannerAd.destroy();
					}
				}

				@Override
				public void onAdFailedToLoad(AdRequestError adRequestError) {
				}

				@Override
				public void onAdClicked() {
				}

				@Override
				public void onLeftApplication() {
				}

				@Override
				public void onReturnedToApplication() {
				}

				@Override
				public void onImpression(ImpressionData impressionData) {
				}
			});

			final AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Does nothing while locked; otherwise it animates the promo row and opens the store page for
	 * a fixed package.
	 */
	private void openPromoApp(View view) {
		if (!LockManager.isLocked()) {
			promoLayout.startAnimation(slideInAnim);
			openStorePage("com.example.entertainment.kids_fruit", this);
		}
	}

	/**
	 * Handed to LockManager.requestUnlock as its callback. It restores the ic_action_locked logo
	 * and returns null in place of a Unit value.
	 */
	public final Unit resetLockIcon() {
		logoImage.setImageResource(R.drawable.ic_action_locked);
		return null;
	}

	public final void showLockedToast(View view) {
		view.startAnimation(slideInAnim);
		Toast.makeText(getApplicationContext(), getString(R.string.text100), Toast.LENGTH_SHORT).show();
	}

	/**
	 * When unlocked, it locks, sets the logo to ic_action_unlocked and shows text70. When locked,
	 * it asks for unlock through showLockScreen. Returning true consumes the long press.
	 */
	public final boolean toggleLock(View view) {
		if (LockManager.isLocked()) {
			showLockScreen();
		} else {
			LockManager.setLocked(true);
			logoImage.setImageResource(R.drawable.ic_action_unlocked);
			ToastHelper.show(getApplicationContext(), getString(R.string.text70));
		}
		return true;
	}

	/**
	 * Only play_button is handled. It pauses or starts based on the player's live state, then sets
	 * the button image and playing to match. It expects player to be non-null.
	 */
	public void btnclick2(View view){

		switch(view.getId()){
		case R.id.play_button:{
			if(player.isPlaying()){
				player.pause();
				playButton.setBackgroundResource(R.drawable.ic_action_play);
				playing = false;
			}
			else{
				player.start();	
				playButton.setBackgroundResource(R.drawable.ic_action_pause);
				playing = true;
			}
			break;
		}		    	
		}
	}//end of btnClick2
	
	
	/**
	 * When locked, it requests unlock with resetLockIcon as the callback. Otherwise it only shows
	 * a short toast.
	 */
	public void showLockScreen() {
		if (LockManager.isLocked()) {
			LockManager.requestUnlock(this, this::resetLockIcon);
		} else {
			Toast.makeText(getApplicationContext(), "صفحه قفل شد", Toast.LENGTH_SHORT).show();
		}
	} 


	 /**
	  * A cancelled Timer cannot be scheduled again, so the field is nulled; this lets
	  * onTrackPrepared create a fresh one.
	  */
	 public void stopLyricTimer() {
		if (lyricTimer != null) {
				lyricTimer.cancel();
				lyricTimer = null;
		}
	 }

	/**
	 * Trace: onCreate leaves trackLoads at 1, so the first completion replays (2), and the second
	 * replays again (3). From the third completion on, it finishes if lyricView is visible and
	 * otherwise keeps replaying. The timer is stopped afterwards so the next prepare schedules a
	 * new one.
	 */
	public final void onTrackCompleted(int trackResId, MediaPlayer player) {
		if (trackLoads <= 2) {
			// Replay while the track has been loaded at most twice
			playTrack(trackResId, false, false);
		} else if (lyricView.getVisibility() == View.VISIBLE) {
			// After that: close only when text is visible
			finish();
		} else {
			playTrack(trackResId, false, false);
		}
		stopLyricTimer();
	}

	/**
	 * The null check keeps a single timer. The first lyric tick runs at once, then one runs every
	 * lyricPeriod milliseconds.
	 */
	public final void onTrackPrepared(MediaPlayer player) {
		Log.d("ActivityGifPlay", "onPrepared");
		player.start();
		if (lyricTimer == null) {
			lyricTimer = new Timer();
			lyricTask = new LyricUpdateTask();
			lyricTimer.schedule(lyricTask, 0, lyricPeriod);
		}
	}

	/**
	 * Each call counts toward trackLoads and releases any previous player before creating the
	 * next, so the field never holds more than one live player.
	 */
	public void playTrack(int trackResId, boolean shouldPlay, boolean isPlaying) {
		trackLoads++;
		if (player != null) {
			player.release();
			player = null;
		}

		player = MediaPlayer.create(this, trackResId);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The listener captures trackResId, so a replay from onTrackCompleted loads the same
		// resource.
		player.setOnCompletionListener(mp -> onTrackCompleted(trackResId, mp));
		// Hands this player to onTrackPrepared, which starts playback and the lyric timer.
		player.setOnPreparedListener(mp -> onTrackPrepared(mp));
	}

}
