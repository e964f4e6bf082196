/*
 * Displays one episode of the Podcast17353 playlist (title, date, description, position and cache
 * status) and lets the user play, pause, stop, rewind, stream, download, cancel or delete it
 * through the buttons, a context menu and the action bar. Playback goes to AudioService and
 * caching to AudioCacheService: the activity binds to both for direct calls and also sends them
 * action Intents, which are the fallback when the cache service is unbound. The three receiver
 * classes call back into its package-private fields and methods, so playlist, currentTrack,
 * audioService, cacheService and the lazily found views are shared state. onStart loads the
 * playlist, shows the track, binds and registers receivers; onStop saves the cache, unbinds,
 * unregisters and drops cached views.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast17353_Episode extends SherlockActivity {
	/**
	 * Index of this activity's action-bar title entry, resolved once in onCreate; -1 means not yet
	 * resolved, and any negative result makes the bar show the app name.
	 */
	int titleIndex = -1;
	/**
	 * Static switch read by the context and options menus; when false no download items are
	 * offered there.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Bound service references; onStop resets both to null, and uses are guarded by null checks or
	 * by isCurrentPlaying/isCurrentTrackPlaying.
	 */
	AudioService audioService = null;
	AudioCacheService cacheService = null;

	Playlist playlist = null;
	/**
	 * Index of the shown episode in playlist, -1 until showTrack accepts one; saved as "Track" in
	 * onSaveInstanceState.
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;

	/**
	 * Default mode, replaced in onStart by the value from PodcastPreferences.
	 */
	PlayMode playbackMode = PlayMode.STREAM;

	/**
	 * onStart binds only when both the Bound and Binding flag of a service are false, so a bind in
	 * flight is not repeated; onStop unbinds when either is true and clears both.
	 */
	boolean audioBound = false;
	private boolean audioBinding = false;

	boolean cacheBound = false;
	private boolean cacheBinding = false;

	/**
	 * Created and registered in onStart, unregistered and nulled in onStop; the null checks in
	 * onStart prevent a second registration.
	 */
	private Podcast17353_Episode$AudioServiceReceiver audioReceiver;
	private Podcast17353_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast17353_Episode$AudioCacheServiceReceiver cacheReceiver;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Created with the activity on the main thread, so runnables posted to it, such as the cache
	 * receiver's delayed one, run on the UI thread.
	 */
	final Handler handler = new Handler();
	SeekBar seekBar = null;

	/**
	 * View references filled by lazy findViewById; statusText and seekBar are nulled in onStop and
	 * found again on next use.
	 */
	TextView currentTimeText = null;
	private TextView totalTimeText = null;
	private TextView statusText = null;
	ProgressBar downloadProgress = null;

	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	private View buttonsView = null;
	private ImageView backgroundFrosting = null;

	/**
	 * showPlayState swaps these two listener objects onto buttonsView.
	 */
	private Podcast17353_PlayClickListener playClickListener = new Podcast17353_PlayClickListener(this, (byte) 0);
	private Podcast17353_PauseClickListener pauseClickListener = new Podcast17353_PauseClickListener(this, (byte) 0);

	boolean visible;

	private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);

	/**
	 * Context-menu item ids; MENU_DOWNLOAD and MENU_DOWNLOAD_AND_PLAY share one handler and differ
	 * only in the autoplay flag.
	 */
	private static final int MENU_STREAM = 14;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_DELETE = 19;
	private static final int MENU_PLAY = 15;

	private static final int DIALOG_ABOUT = 0;

	/**
	 * Options-menu items captured in onCreateOptionsMenu; they stay null until the menu exists,
	 * which each updater checks.
	 */
	private MenuItem gotoCurrentItem = null;
	private MenuItem downloadItem = null;
	private MenuItem cancelDownloadItem = null;
	private MenuItem deleteItem = null;

	/**
	 * Started by startTicker and paused by stopTicker; it drives EpisodeBlinkRunnable.
	 */
	private ProgressTimer progressTicker = new ProgressTimer(new EpisodeBlinkRunnable(this));

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		finish();
	}

	/**
	 * Posted on the seek bar one second after setupSeekBar finds the service playing this track.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable(this);

	void showStatus(final CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// STOPPED and READY clear the status line; any other status shows its localized label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	final void showStatusText(final String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons and points the whole buttons area at the
	 * opposite action: while playing a tap on it pauses, otherwise it plays.
	 */
	void showPlayState(final boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	final void updateGotoItem() {
		if (gotoCurrentItem != null) {
			final boolean visible = gotoCurrentItem.isVisible();
			// isCurrentTrackPlaying only checks that the service holds this playlist, so the item
			// shows when that playlist is active but its current index is not the shown track,
			// e.g. index 4 playing while 2 is shown. Its true result also implies a non-null
			// playlist, which makes the later playlist call safe.
			final boolean enabled = audioService != null && currentTrack != -1 && isCurrentTrackPlaying() && playlist.getCurrentIndex() != currentTrack;

			// The menu is invalidated only when visibility really changes, so repeated broadcasts
			// do not rebuild it.
			if (visible != enabled) {
				gotoCurrentItem.setVisible(enabled);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * False while the cache service is unbound; otherwise true unless the URL is QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING, so NONE, CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(final String url) {
		boolean canDownload = false;

		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(url);
			canDownload = status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING;
		}

		return canDownload;
	}

	/**
	 * True for QUEUED or DOWNLOADING, the states in which a cancel is offered; false while
	 * unbound.
	 */
	private boolean isQueued(final String url) {
		boolean isQueued = false;

		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(url);
			isQueued = status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING;
		}

		return isQueued;
	}

	/**
	 * Recomputes visibility of the download, cancel and delete items for the current URL and
	 * invalidates the menu only if one changed; without a bound cache service or a playlist all
	 * three are hidden. Cancel here needs DOWNLOADING, while onPrepareOptionsMenu also accepts
	 * QUEUED.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		if (cacheService != null && playlist != null) {
			final String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);

			// Download and cancel need an item that can be cached and is not cached yet; delete
			// needs the opposite, an item already cached.
			boolean downloadable = item != null && item.isDownloadable() && !cacheService.isDownloaded(url);

			if (downloadItem != null) {
				final boolean visible = downloadItem.isVisible();
				final boolean enabled = downloadable && canDownload(url);

				if (visible != enabled) {
					downloadItem.setVisible(enabled);
					changed = true;
				}
			}

			if (cancelDownloadItem != null) {
				final boolean visible = cancelDownloadItem.isVisible();
				final boolean enabled = downloadable && (cacheService != null &&
						cacheService.getStatus(url) == CacheStatus.DOWNLOADING);

				if (visible != enabled) {
					cancelDownloadItem.setVisible(enabled);
					changed = true;
				}
			}

			if (deleteItem != null) {
				final boolean visible = deleteItem.isVisible();
				final boolean enabled = item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUrl());

				if (visible != enabled) {
					deleteItem.setVisible(enabled);
					changed = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}

		if (changed) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Returns the cache service's status for the file unless it is NONE or the service is unbound,
	 * then fallbackStatus; e.g. a cached file stays DOWNLOADED even when called with PLAYING.
	 */
	final CacheStatus resolveStatus(final String fileName, final CacheStatus fallbackStatus) {
		CacheStatus status = cacheService != null ? cacheService.getStatus(fileName) : CacheStatus.NONE;

		if (status == CacheStatus.NONE) {
			status = fallbackStatus;
		}

		return status;
	}

	/**
	 * Returns "" when there is no playlist or no item at currentTrack; isCurrentFile never
	 * matches an empty URL, so broadcasts are ignored in that case.
	 */
	final String getCurrentUrl() {
		final AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	final void showCachedStatus(final String file) {
		if (cacheService != null) {
			showStatus(cacheService.getStatus(file));
		}
	}

	/**
	 * Moves the seek bar to the position the cache service stored for the file; a stored 0 or less
	 * leaves bar and time text unchanged.
	 */
	final void restoreProgress(final String file) {
		if (cacheService != null) {
			final int position = cacheService.getProgress(file);
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}

	final boolean isCurrentFile(final String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}

	/**
	 * Makes track the shown episode and redraws the screen for it: texts, date, cached status,
	 * duration, saved position, menus and, when bound, the play state that matches the service. An
	 * index with no playlist item changes nothing, not even currentTrack.
	 */
	void showTrack(final int track) {
		if (playlist != null) {

			final AudioItem item = playlist.getItem(track);

			if (item != null) {
				currentTrack = track;

				String artist = "";
				String title = item.getTitle();
				String description = item.getDescription();

				String dateString = "";
				// A parsable pubDate becomes text relative to now at minute resolution with
				// abbreviated units; an unparsable one is shown as given, and a missing one hides
				// the date view.
				if (item.getPubDate() != null && item.getPubDate().length()>0) {
					Date date = DateParser.parse(item.getPubDate());
					Date dateNow = new Date();

					if (date != null) {
						dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), dateNow.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateString = item.getPubDate();
					}
				}

				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = (TextView) findViewById(R.id.track_text);

				if (currentTrack != -1 && playlist != null) {
					// x_of_y is one-based: currentTrack 0 in a 12-item playlist reads "1 of 12".
					String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (dateString != null && dateString.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateString);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}

				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistView = (TextView) findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// The cached status is shown first; the live player state below may overwrite it.
				showCachedStatus(item.getUri());

				// The item duration is scaled by 1000 to the seek bar's scale, e.g. 1800 gives a
				// max of 1800000; a duration of 0 or less keeps the previous max and total time.
				if (item.getDuration() > 0) {
					final String duration = TimeFormatter.formatSeconds(item.getDuration());
					setTotalTime(duration);

					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				restoreProgress(item.getUri());

				updateGotoItem();

				updateMenuItems();

				if (audioService != null) {
					showPlayState(audioService.isPlaying());

					PlayerState state = audioService.getPlayerState();
					// Playing and Paused are applied only when the service holds this playlist at
					// this track; Stopped and Preparing are applied whatever track the service
					// has.
					if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
						setupSeekBar();
						startTicker();
						showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
						stopTicker();
						showStatus(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						startTicker();
						showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						startTicker();

						if (playlist != null) {
							AudioItem current = playlist.getItem(currentTrack);
							if (current != null && current.isDownloadable() && (cacheService == null || !cacheService.isDownloaded(current.getUri()))) {
								showStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				// Log track change to analytics
				Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Starts the service with the intent, then binds with the same intent if not yet bound; when
	 * already bound the seek bar is refreshed at once instead.
	 */
	void startAudioService(final Intent intent) {
		startService(intent);

		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * Chooses a path by item kind: local files and assets play directly; downloadable non-live
	 * items play from the cache when downloaded, else stream when playbackMode is STREAM, else
	 * queue a download. Live streams and non-downloadable items do nothing here. Each play path
	 * stores the current seek position in the cache service and sends it as SEEK_TO.
	 */
	void playTrack(final PlayMode playbackMode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {

			if (audioService != null) {
				// The bound service gets this playlist and the user-initiated mark before the PLAY
				// intent reaches it.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();

				audioService.setUserInitiated(true);
			}

			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent play = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

					play.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
					play.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

					int position = getSeekProgress();
					play.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
					if (cacheService != null) {
						cacheService.setProgress(item.getUri(), position);
					}

					showStatus(CacheStatus.PLAYING);

					startAudioService(play);
				} else if (!(item.isLiveStream() || !item.isDownloadable())) {
					if (cacheService != null) {
						if (cacheService.isDownloaded(item.getUri())) {
							Intent stream = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

							stream.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
							stream.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

							int position = getSeekProgress();
							stream.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
							cacheService.setProgress(item.getUri(), position);

							// STREAMING is shown only if the service is already streaming this
							// very file; otherwise the cached file is reported as PLAYING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								showStatus(CacheStatus.STREAMING);
							} else {
								showStatus(CacheStatus.PLAYING);
							}

							startAudioService(stream);
						} else if (playbackMode == PlayMode.STREAM) {
							Intent stream = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

							stream.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
							stream.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

							int position = getSeekProgress();
							stream.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
							cacheService.setProgress(item.getUri(), position);

							// The reverse check: if the service is already playing this file
							// locally PLAYING is shown, otherwise STREAMING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
								showStatus(CacheStatus.PLAYING);
							} else {
								showStatus(CacheStatus.STREAMING);
							}

							startAudioService(stream);
						} else if (canDownload(item.getUri())) {
							final String url = item.getUri();

							if (url != null && url.length() > 0) {
								if (StorageChecker.isExternalStorageAvailable()) {
									cacheService.setProgress(item.getUri(), getSeekProgress());
									// The third argument is true, as for the context menu's
									// download-and-play; a false return means the download did not
									// start and a toast says so.
									if (!cacheService.requestDownload(url, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Finds the seek bar once and caches it; callers test the result and then use the seekBar
	 * field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Zeroes the seek bar if one exists; the time text is set to 0:00 even without a seek bar.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			SeekBar seek = (SeekBar) findViewById(R.id.seekbar);
			seekBar = seek;
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * True when the bound service holds this playlist at the shown track; isCurrentTrackPlaying
	 * below drops the track test and compares playlists only.
	 */
	private boolean isCurrentPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
	}

	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Acts only when the service is on this exact track: PAUSED is stored in the cache first, then
	 * a PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean current = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;

			if (current) {
				if (cacheService != null) {
					cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
				}

				Intent pause = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pause);
			}
		}
	}

	/**
	 * Re-finds the seek bar each call and needs a bound audio service. Prepared on this track, the
	 * service supplies max, position and total and the updater is scheduled while playing;
	 * otherwise the position saved in the cache service is shown. The seek listener and the
	 * play/pause buttons are set in both cases.
	 */
	final void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;

			if (audioService.isPrepared() && active) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int total = audioService.getDuration();
				if (total > 0) {
					setTotalTime(TimeFormatter.formatMillis(total));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {

				AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;

				if (cacheService != null && item != null) {
					int position = cacheService.getProgress(item.getUri());

					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Without a cache service or item the bar goes to 0 but the time text keeps
					// its old value.
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

			boolean playing = audioService.isPlaying() && active;
			showPlayState(playing);
		}
	}

	final void setCurrentTime(final String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	private void setTotalTime(final String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * Start point for SEEK_TO and the saved progress; 0 when the layout has no seek bar.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}

	final void stopTicker() {
		if (progressTicker != null) {
			progressTicker.pause();
		}
	}

	/**
	 * Has no effect until setCurrentTime has found currentTimeText, since that is the only place
	 * it is assigned.
	 */
	final void startTicker() {
		if (progressTicker != null && currentTimeText != null) {
			progressTicker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Unknown ids go to the superclass; each handled id returns true.
		switch (item.getItemId()) {
			case MENU_STREAM:
				playTrack(PlayMode.STREAM);

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17353");
				break;
			case MENU_REWIND:
				// Rewind needs only that the service holds this playlist; the saved progress is
				// reset for the playlist's current item, and the shown bar is zeroed only when the
				// service is on the shown track.
				if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							cacheService.setProgress(current.getUri(), 0);
						}
					}

					if (getSeekBar() != null && isCurrentPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case MENU_PLAY:
				playTrack(playbackMode);

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17353");
				break;
			case MENU_PAUSE:
				if (isCurrentPlaying()) {
					pausePlayback();
				}
				break;
			case MENU_STOP:
				if (isCurrentTrackPlaying()) {
					Intent stop = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stop);
				}
				break;
			case MENU_DOWNLOAD:
			case MENU_DOWNLOAD_AND_PLAY:
				// Unbound, the request goes out as a DOWNLOAD intent with the URI and an AUTOPLAY
				// extra, the extra name the cache receiver reads from DOWNLOADED broadcasts.
				if (cacheService != null) {
					cacheService.requestDownload(getCurrentUrl(), false, item.getItemId() == MENU_DOWNLOAD_AND_PLAY);
				} else {
					Intent download = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
					download.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", item.getItemId() == MENU_DOWNLOAD_AND_PLAY);
					startService(download);
				}

				if (item.getItemId() == MENU_DOWNLOAD_AND_PLAY) {
					Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17353");
				}
				break;
			case MENU_CANCEL_DOWNLOAD:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}
				break;
			case MENU_DELETE:
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentUrl());
				} else {
					Intent del = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					del.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
					startService(del);
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Adds the item only if its id is absent, so an id requested by several branches appears once.
	 */
	private static void addMenuItem(final ContextMenu menu, final int id, final int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleId);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17353);
		Analytics.setAppContext(this);

		// Set up status
		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// A parse failure is swallowed and the default text color stays.
				status.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}

		// Set up play and pause buttons
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// A long press on play, pause or the buttons area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (titleIndex == -1) {
			titleIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17353");
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The title comes from the resolved entry; with a negative index the app name is
			// shown.
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
			if (titleIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, titleIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB color with alpha 0x7F, about half opacity.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// currentTrack is restored here, but with no playlist loaded yet showTrack waits for
		// onStart, which shows any currentTrack other than -1.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17353_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}

		ActivityTracker.onCreate(this);
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without a bound cache service or playlist the menu holds only its header.
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isDownloadable() && !cacheService.isDownloaded(getCurrentUrl())) {

					if (downloadsEnabled && canDownload(getCurrentUrl())) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}

					if (isQueued(getCurrentUrl())) {
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}

					// Stream is offered only when the URL is in none of STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED.
					boolean streamable = false;

					String url = getCurrentUrl();
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(url);
						streamable = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING
								&& status != CacheStatus.PAUSED;
					}

					if (streamable) {
						addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
					}

					if (isCurrentPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}

					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					// For cached or non-downloadable items Play takes Stream's place; Pause
					// appears only while this track plays and Stop while it plays or is paused.
					if (audioService != null) {
						if (!isCurrentPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
						}

						if (isCurrentPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
						}

						if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
						}
					} else {
						// With no bound audio service isCurrentPlaying is false, so the test
						// short-circuits and Play is added without touching audioService.
						if (!isCurrentPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind is offered whenever the bar shows a position above 0, playing or not.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
				}

				if (cacheService.isDownloaded(getCurrentUrl())) {
					addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		// DIALOG_ABOUT is built by DialogFactory here and prepared again by onPrepareDialog each
		// time it is shown.
		switch (id) {
			case DIALOG_ABOUT:
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Kept so updateMenuItems, updateGotoItem and onPrepareOptionsMenu can toggle visibility
		// later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// The share text is "title (artist, album, date) uri", each part present only when
		// non-empty and the date only when parsable; e.g. title T with album A gives "T (A) uri".
		// With no playlist the activity title alone is shared, and with no item at currentTrack
		// the text stays empty.
		if (shareEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");

					String text = "";

					String title = getTitle().toString();
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(currentTrack);
						if (item2 != null) {
							title = item2.getTitle();

							String artist = item2.getArtist();
							String album = item2.getAlbum();
							String date = item2.getPubDate();

							boolean isArtist = artist != null && artist.length() > 0;
							boolean isAlbum = album != null && album.length() > 0;
							boolean isDate = date != null && date.length() > 0;

							if (isArtist || isAlbum || isDate) {
								title = title + " (";

								if (isArtist) {
									title = title + artist;

									if (isAlbum) {
										title = title + ", " + album;
									}

									if (isDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (isAlbum) {
									title = title + album;

									if (isDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											title = title + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (isDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										title = title + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}

								title = title + ")";
							}

							text = title + " ";
							text += item2.getUri();
						}
					} else {
						text = title;
					}

					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));

					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The options Download never autoplays (third argument false), unlike the context menu's
		// download-and-play.
		final int id = item.getItemId();

		switch (id) {
			case R.id.download:
				if (cacheService != null) {
					cacheService.requestDownload(getCurrentUrl(), false, false);
				} else {
					Intent download = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
					download.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(download);
				}

				break;

			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}

				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					// Jumps the screen to the playlist's current index; -1 means nothing is
					// current and a toast is shown.
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.stop:
				if (isCurrentTrackPlaying()) {
					Intent stop = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stop);
				}
				break;

			case R.id.rewind:
				if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);

					if (cacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							cacheService.setProgress(current.getUri(), 0);
						}
					}

					if (getSeekBar() != null && isCurrentPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;

			case R.id.delete:
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentUrl());
				} else {
					Intent del = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					del.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
					startService(del);
				}
				break;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;

			default:
				// Unhandled ids go to ActionBarHelper first and reach the superclass only if it
				// returns false.
				return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// The playlist is replaced only when the manager has one, and an absent or -1 TRACK_INDEX
		// keeps the shown track.
		if (intent != null) {
			setIntent(intent);

			Playlist pl = Podcast17353_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				playlist = pl;
			}

			final int index = intent.getIntExtra("TRACK_INDEX", -1);

			if (index != -1) {
				showTrack(index);
			}
		}
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case DIALOG_ABOUT:
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Goto-current shows when the service holds this playlist, it has a current index, and
		// that index is not the shown track; e.g. current 4 while 2 is shown.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean valid = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(valid && index != -1 && index != currentTrack);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}

		// Same rules as updateMenuItems, except that downloadsEnabled is also required and cancel
		// shows for QUEUED as well as DOWNLOADING through isQueued.
		if (downloadsEnabled && cacheService != null && playlist != null) {
			final String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);

			boolean downloadable = item != null && item.isDownloadable() && !cacheService.isDownloaded(url);

			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && canDownload(url));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable && isQueued(url));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUrl()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the track index is saved; the playlist is fetched again in onStart.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		// The playlist comes from Podcast17353_PlaylistManager only when none is held, so one set
		// by onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast17353_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast17353_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A restored or already shown track takes precedence over the intent's TRACK_INDEX.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}

		playbackMode = PodcastPreferences.getPlayMode(this);

		// The Binding flag is set before bindService so a second onStart before the connection
		// completes does not bind again.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}

		// Registered here and unregistered in onStop, so broadcasts are handled only while the
		// activity is started.
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			audioReceiver = new Podcast17353_Episode$AudioServiceReceiver(this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (downloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new Podcast17353_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast17353_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// With audioService still null this call does nothing; setupSeekBar runs again from the
		// state-changed receiver and from startAudioService.
		setupSeekBar();

		Analytics.trackScreen(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved under the file name that the cache receiver's LOADED check matches,
		// directly or through a SAVE_CACHE intent when unbound.
		if (cacheService != null) {
			cacheService.saveCache("Podcast17353_cache.dat");
		} else {
			Intent save = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			save.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17353_cache.dat");
			startService(save);
		}

		// A bind still in flight is unbound too, and the flags and references are cleared so the
		// next onStart binds afresh.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}

		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropped so the next start looks these views up again.
		statusText = null;
		seekBar = null;

		ActivityTracker.onStop(this);

		Analytics.startTracking(this);
	}

}
