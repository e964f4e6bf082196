/*
 * Shows one episode of a podcast playlist and controls its playback and download. onStart takes
 * the shared playlist from Podcast17364_PlaylistManager, shows the selected track, binds the audio
 * and cache services and registers three receivers. Those receivers call back into package-private
 * methods such as setStatus, updateMenuItems and showTrack; onStop saves the cache, unbinds and
 * unregisters. trackIndex selects the item most methods work on, -1 meaning none. Requests from
 * the buttons, context menu and action-bar menu go straight to a bound service or, for some
 * actions, as intents when it is not bound.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast17364_Episode extends SherlockActivity {
	/**
	 * Supplies the action-bar icon in onCreate; created once for all instances in the static
	 * block.
	 */
	private final static ThemeHelper resourceHelper;
	private TextView statusText;
	/**
	 * Entry index used by ActionBarHelper for title lookups; it is -1 until onCreate resolves it,
	 * and a negative result falls back to the app name.
	 */
	int titleIndex;
	/**
	 * onCreateOptionsMenu fills the share item only when this is true; otherwise it removes the
	 * item.
	 */
	private boolean showShareMenu;
	private ImageView backgroundImage;
	
	static {
		// Download options in onCreateContextMenu and onPrepareOptionsMenu are shown only while
		// this is true.
		downloadsEnabled = true;
		resourceHelper = new ThemeHelper();
	}
	
	/**
	 * Creates the listeners, service connections, timer and progress runnable once per activity,
	 * each built with a reference back to it. trackIndex starts at -1 so no track counts as shown,
	 * and playback defaults to STREAM until onStart reads the preference.
	 */
	public Podcast17364_Episode() {
		this.titleIndex = -1;
		this.trackIndex = -1;
		this.showShareMenu = false;
		this.playbackMode = PlayMode.STREAM;
		this.handler = new Handler();
		this.playClickListener = new Podcast17364_PlayClickListener6(this, (byte) 0);
		this.pauseClickListener = new Podcast17364_PauseClickListener6(this, (byte) 0);
		this.audioConnection = new Podcast17364_AudioServiceConnection6(this);
		this.cacheConnection = new Podcast17364_CacheServiceConnection3(this);
		this.playbackTimer = new ProgressTimer(new Podcast17364_PlaybackTimerCallback(this));
		this.progressUpdater = new Podcast17364_ProgressRunnable3(this);
	}
	
	/**
	 * Looks the seek bar up lazily and caches it; onStop clears the cached reference so the next
	 * call finds it again.
	 */
	final SeekBar getSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		return this.seekBar;
	}
	
	/**
	 * Asks the cache service for the URI's status and substitutes fallback when the status is NONE
	 * or the service is unbound. E.g. unbound with fallback PLAYING gives PLAYING, while a cached
	 * DOWNLOADED status is returned as is.
	 */
	final CacheStatus resolveStatus(final String uri, final CacheStatus fallback) {
		CacheStatus status = null;
		if (this.cacheService != null) {
			status = this.cacheService.getStatus(uri);
		}
		else {
			status = CacheStatus.NONE;
		}
		if (status == CacheStatus.NONE) {
			status = fallback;
		}
		return status;
	}
	
	/**
	 * Makes the playlist item at index the selected track, fills its views, then syncs status,
	 * progress, menus and buttons with the audio service. Nothing happens without a playlist or
	 * when the index has no item, so trackIndex then keeps its old value.
	 */
	void showTrack(int index) {
		if (this.playlist != null) {
			AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				this.trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String dateText;
				// A missing or empty date hides the date view; a date that DateParser cannot read
				// is shown as the raw string.
				if (item.getPubDate() == null || item.getPubDate().length() <= 0) {
					dateText = "";
				}
				else {
					Date date = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (date != null) {
						// Relative wording with a minimum resolution of 60000 ms; the flags are
						// passed to DateUtils unchanged.
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), (long)60000, 327680).toString();
					}
					else {
						dateText = item.getPubDate();
					}
				}
				TextView titleView = (TextView)this.findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				TextView trackView = (TextView)this.findViewById(R.id.track_text);
				if (this.trackIndex != -1 && this.playlist != null) {
					// The display is 1-based: track index 2 in a playlist of 5 items gives the
					// arguments 3 and 5.
					String trackLabel = this.getString(R.string.x_of_y, new Object[] { this.trackIndex + 1, this.playlist.size() });
					if (trackView != null) {
						trackView.setText(trackLabel);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else if (trackView != null) {
					trackView.setVisibility(View.GONE);
				}
				TextView dateView = (TextView)this.findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (dateView != null) {
						dateView.setText(dateText);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else if (dateView != null) {
					dateView.setVisibility(View.GONE);
				}
				TextView descriptionView = (TextView)this.findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					}
					else {
						// A null description shows the no_description string, so the previous
						// track's text never lingers.
						descriptionView.setText(this.getString(R.string.no_description));
					}
				}
				TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
				View artistLine = this.findViewById(R.id.artist_line);
				TextView artistView = (TextView)this.findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				// Status comes straight from the cache service here and is overridden further down
				// when the audio service reports a matching state.
				this.updateStatus(item.getUri());
				// Durations are in seconds and the seek bar in milliseconds, so 90 s sets max
				// 90000; a zero duration leaves the previous max.
				if (item.getDuration() > 0) {
					this.setTimeTotal(TimeFormatter.formatSeconds(item.getDuration()));
					if (this.getSeekBar() != null) {
						this.seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Restores a saved position for this URI when one is positive.
				this.updateProgress(item.getUri());
				this.updateGotoMenuItem();
				this.updateMenuItems();
				if (this.audioService != null) {
					this.updateButtons(this.audioService.isPlaying());
					PlayerState state = this.audioService.getPlayerState();
					// Playing and Paused apply only when the service holds this playlist at this
					// track; Stopped and Preparing apply whatever the service is on.
					if (state == PlayerState.Playing && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex) {
						this.updateSeekBar();
						this.startTimer();
						this.setStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex) {
						this.pauseTimer();
						this.setStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped) {
						this.resetProgress();
						this.startTimer();
						this.setStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing) {
						this.startTimer();
						if (this.playlist != null) {
							AudioItem current = this.playlist.getItem(this.trackIndex);
							// Buffering is shown only while a downloadable item is not yet cached;
							// a cached copy plays without that text.
							if (current != null && current.isDownloadable() && (this.cacheService == null || !this.cacheService.isDownloaded(current.getUri()))) {
								this.setStatusText(this.getString(R.string.buffering));
							}
						}
					}
				}
				// The event category includes the screen title resolved from titleIndex.
				Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.titleIndex) + ")", "Show Track", title);
			}
		}
	}
	
	// Starts the audio service and binds to it unless it is already bound.
	void startAudioService(final Intent intent) {
		this.startService(intent);
		// serviceBinding is set before bindService so onStart does not bind again and onStop
		// unbinds even before the connection completes; flag 1 is BIND_AUTO_CREATE.
		if (!this.serviceBound) {
			this.serviceBinding = true;
			this.bindService(intent, this.audioConnection, 1);
			return;
		}
		// When already bound, the service is reachable, so the seek bar is synced at once.
		this.updateSeekBar();
	}
	
	/**
	 * Adds the entry only when its id is absent, so building the menu never duplicates an item.
	 */
	private static void addMenuItem(final ContextMenu menu, final int itemId, final int titleRes) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleRes);
		}
	}
	
	/**
	 * progress and max share one unit, kilobytes from the downloader receiver. The bar shows while
	 * progress < max and is GONE (8) at completion: 512 of 2048 visible, 2048 of 2048 hidden.
	 */
	void updateDownloadProgress(final int progress, final int max) {
		if (this.downloadProgress == null) {
			this.downloadProgress = (ProgressBar)this.findViewById(R.id.download_progress);
		}
		if (this.downloadProgress != null) {
			this.downloadProgress.setMax(max);
			this.downloadProgress.setProgress(progress);
			this.downloadProgress.setVisibility((progress < max) ? 0 : 8);
		}
	}
	
	/**
	 * Maps a player state onto buttons, timer, seek bar and status; any state other than the four
	 * handled only updates the buttons.
	 */
	void updatePlaybackState(final PlayerState state) {
		this.updateButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			this.updateSeekBar();
			this.startTimer();
			// While playing, a cache status such as DOWNLOADED is shown instead of PLAYING;
			// PLAYING appears only when the cache has none.
			this.setStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.PLAYING));
		}
		else if (state == PlayerState.Paused) {
			this.pauseTimer();
			this.setStatus(CacheStatus.PAUSED);
		}
		else if (state == PlayerState.Stopped) {
			this.resetProgress();
			this.startTimer();
			// Stopping zeroes the seek bar and time but still starts the timer.
			this.setStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.STOPPED));
		}
		else if (state == PlayerState.Preparing) {
			this.startTimer();
			if (this.playlist != null) {
				AudioItem item = this.playlist.getItem(this.trackIndex);
				if (item != null) {
					if (item.isDownloadable()) {
						if (this.cacheService != null && this.cacheService.isDownloaded(item.getUri())) {
							return;
						}
						this.setStatusText(this.getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	/**
	 * STOPPED and READY blank the status line, and every other status shows its label. The view is
	 * looked up lazily and its reference dropped in onStop.
	 */
	void setStatus(final CacheStatus status) {
		if (this.statusText == null) {
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		}
		if (this.statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				this.statusText.setText("");
			}
			else {
				this.statusText.setText(status.getLabel(this));
			}
		}
	}
	
	/**
	 * Starts the selected track only when the playlist holds that index. Local files and assets
	 * play at once. Remote items that are downloadable and not live streams go through the cache
	 * service, which must be bound; other remote items start nothing here.
	 */
	void startPlayback(final PlayMode mode) {
		if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
			if (this.audioService != null) {
				// The playlist is handed to the service before any PLAY intent, so TRACK_INDEX
				// refers to it.
				this.audioService.setPlaylist(this.playlist);
				this.audioService.updatePlaylist();
				this.audioService.setUserInitiated(true);
			}
			final AudioItem item = this.playlist.getItem(this.trackIndex);
			if (item != null) {
				if (!item.isLocalFile() && !item.isAsset()) {
					if (!item.isLiveStream() && item.isDownloadable()) {
						if (this.cacheService != null) {
							// A cached copy plays whatever the mode. The seek bar position in ms
							// goes out as SEEK_TO and is saved for the URI so it can be restored
							// later.
							if (this.cacheService.isDownloaded(item.getUri())) {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.trackIndex);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
								int seekTo = this.getSeekProgress();
								intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
								this.cacheService.setProgress(item.getUri(), seekTo);
								// The label stays STREAMING if the service is still streaming this
								// same URI; otherwise it reads PLAYING.
								if (this.audioService != null && this.isCurrentUri(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
									this.setStatus(CacheStatus.STREAMING);
								}
								else {
									this.setStatus(CacheStatus.PLAYING);
								}
								this.startAudioService(intent);
							}
							else if (mode == PlayMode.STREAM) {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.trackIndex);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
								int seekTo = this.getSeekProgress();
								intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
								this.cacheService.setProgress(item.getUri(), seekTo);
								if (this.audioService != null && this.isCurrentUri(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
									this.setStatus(CacheStatus.PLAYING);
								}
								else {
									this.setStatus(CacheStatus.STREAMING);
								}
								this.startAudioService(intent);
							}
							else if (this.isDownloadable(item.getUri())) {
								final String uri = item.getUri();
								if (uri != null && uri.length() > 0) {
									if (StorageChecker.isExternalStorageAvailable()) {
										this.cacheService.setProgress(item.getUri(), this.getSeekProgress());
										// A false result is reported with the
										// unable-to-start-download toast.
										if (!this.cacheService.requestDownload(uri, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}
									else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					// Local files and assets need no cache; their position is saved only if the
					// cache is bound.
					Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", this.trackIndex);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					int seekTo = this.getSeekProgress();
					intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
					if (this.cacheService != null) {
						this.cacheService.setProgress(item.getUri(), seekTo);
					}
					this.setStatus(CacheStatus.PLAYING);
					this.startAudioService(intent);
				}
			}
		}
	}
	
	/**
	 * Shows exactly one of play and pause and points the container's click listener at the
	 * matching action, so a tap on the container toggles. 0 is VISIBLE and 8 is GONE.
	 */
	void updateButtons(final boolean playing) {
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.buttonsView == null) {
			this.buttonsView = this.findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			this.buttonsView.setOnClickListener((!playing) ? this.playClickListener : this.pauseClickListener);
		}
		if (this.playButton != null) {
			this.playButton.setVisibility((!playing) ? 0 : 8);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setVisibility((playing) ? 0 : 8);
		}
	}
	
	/**
	 * True only when the cache is bound and the URI is not QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; an unbound cache gives false and hides the download options.
	 */
	private boolean isDownloadable(String uri) {
		boolean downloadable = false;
		if (this.cacheService != null) {
			CacheStatus status = this.cacheService.getStatus(uri);
			if (status != CacheStatus.QUEUED) {
				if (status != CacheStatus.DOWNLOADING) {
					if (status != CacheStatus.DOWNLOADED) {
						if (status != CacheStatus.PLAYING) {
							downloadable = true;
						}
					}
				}
			}
		}
		return downloadable;
	}
	
	/**
	 * True when the service is bound and holds this screen's playlist, whatever its track or play
	 * state; stop and rewind use this looser test.
	 */
	private boolean isCurrentTrackPlaying() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}
	
	/**
	 * True for QUEUED or DOWNLOADING, the states in which cancel is offered; false when the cache
	 * is unbound.
	 */
	private boolean isQueued(String uri) {
		boolean queued = false;
		if (this.cacheService != null) {
			CacheStatus status = this.cacheService.getStatus(uri);
			if (status != CacheStatus.QUEUED) {
				if (status != CacheStatus.DOWNLOADING) {
					queued = false;
				}
				else {
					queued = true;
				}
			}
			else {
				queued = true;
			}
		}
		return queued;
	}
	
	void hideDownloadProgress() {
		if (this.downloadProgress == null) {
			this.downloadProgress = (ProgressBar)this.findViewById(R.id.download_progress);
		}
		if (this.downloadProgress != null) {
			this.downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stricter than isCurrentTrackPlaying, because the service must also be at this screen's track
	 * index; it does not check whether audio is actually playing.
	 */
	private boolean isCurrentPlaying() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
	}
	
	/**
	 * Null or empty URIs never match, even when getCurrentUri returns an empty string.
	 */
	final boolean isCurrentUri(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(this.getCurrentUri());
	}
	
	/**
	 * Records PAUSED in the cache before sending PAUSE, and does nothing when the service is on
	 * another playlist or track.
	 */
	final void pausePlayback() {
		if (this.audioService != null && this.playlist != null && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex)) {
			if (this.cacheService != null) {
				this.cacheService.setStatus(this.getCurrentUri(), CacheStatus.PAUSED);
			}
			Intent pauseIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
			this.startService(pauseIntent);
		}
	}
	
	final void setStatusText(final String text) {
		if (this.statusText == null) {
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		}
		if (this.statusText != null) {
			this.statusText.setText(text);
		}
	}
	
	/**
	 * Seek position in milliseconds, or 0 without a seek bar.
	 */
	private int getSeekProgress() {
		if (this.getSeekBar() != null) {
			return this.seekBar.getProgress();
		}
		return 0;
	}
	
	final void updateStatus(String uri) {
		if (this.cacheService != null) {
			CacheStatus status = this.cacheService.getStatus(uri);
			this.setStatus(status);
		}
	}
	
	/**
	 * Returns an empty string without a playlist. With one, trackIndex must name an existing item,
	 * since the result of getItem is dereferenced directly.
	 */
	final String getCurrentUri() {
		if (this.playlist != null) {
			String uri = this.playlist.getItem(this.trackIndex).getUri();
			return uri;
		}
		return "";
	}
	
	/**
	 * Only a positive saved position moves the seek bar; 0 or less leaves it unchanged.
	 */
	final void updateProgress(String uri) {
		if (this.cacheService != null) {
			int progress = this.cacheService.getProgress(uri);
			if (progress <= 0) {
				return;
			}
			if (this.getSeekBar() != null) {
				this.seekBar.setProgress(progress);
				this.setTimeCurrent(TimeFormatter.formatMillis(progress));
			}
		}
	}
	
	/**
	 * The goto item shows while the service holds this playlist and the playlist's current index
	 * differs from the shown track. invalidateOptionsMenu runs only when visibility actually
	 * changes.
	 */
	final void updateGotoMenuItem() {
		if (this.gotoTrackItem != null) {
			boolean wasVisible = this.gotoTrackItem.isVisible();
			boolean visible = this.audioService != null && this.trackIndex != -1 && this.isCurrentTrackPlaying() && this.playlist != null && this.playlist.getCurrentIndex() != this.trackIndex;
			if (wasVisible != visible) {
				this.gotoTrackItem.setVisible(visible);
				this.invalidateOptionsMenu();
			}
		}
	}
	
	private void setTimeTotal(String text) {
		if (this.totalTimeText == null) {
			this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
		}
		if (this.totalTimeText != null) {
			this.totalTimeText.setText(text);
		}
	}
	
	/**
	 * Recomputes download, cancel and delete visibility from the cache status and rebuilds the
	 * menu once if any of them changed. Without a cache service or playlist, all three are hidden.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		if (this.cacheService != null && this.playlist != null) {
			String uri = this.getCurrentUri();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			boolean notDownloaded = false;
			if (item != null) {
				// notDownloaded holds for a downloadable item not yet cached. A DOWNLOADING item
				// is notDownloaded but not isDownloadable, so download hides and cancel shows.
				notDownloaded = (item.isDownloadable() && !this.cacheService.isDownloaded(uri));
			}
			if (this.downloadItem != null) {
				boolean wasVisible = this.downloadItem.isVisible();
				boolean visible = notDownloaded && this.isDownloadable(uri);
				if (wasVisible != visible) {
					this.downloadItem.setVisible(visible);
					changed = true;
				}
			}
			if (this.cancelDownloadItem != null) {
				boolean wasVisible = this.cancelDownloadItem.isVisible();
				boolean visible = notDownloaded && this.cacheService != null && this.cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
				if (wasVisible != visible) {
					this.cancelDownloadItem.setVisible(visible);
					changed = true;
				}
			}
			if (this.deleteItem != null) {
				boolean wasVisible = this.deleteItem.isVisible();
				boolean visible = item != null && item.isDownloadable() && this.cacheService.isDownloaded(this.getCurrentUri());
				if (wasVisible != visible) {
					this.deleteItem.setVisible(visible);
					changed = true;
				}
			}
		}
		else {
			if (this.downloadItem != null && this.downloadItem.isVisible()) {
				this.downloadItem.setVisible(false);
				changed = true;
			}
			if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
				this.cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (this.deleteItem != null && this.deleteItem.isVisible()) {
				this.deleteItem.setVisible(false);
				changed = true;
			}
		}
		if (changed) {
			this.invalidateOptionsMenu();
		}
	}
	
	final void setTimeCurrent(String text) {
		if (this.currentTimeText == null) {
			this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.currentTimeText != null) {
			this.currentTimeText.setText(text);
		}
	}
	
	/**
	 * Zeroes the seek bar and shows 0:00.
	 */
	final void resetProgress() {
		if (this.getSeekBar() != null) {
			this.seekBar.setProgress(0);
		}
		this.setTimeCurrent("0:00");
	}
	
	/**
	 * Always re-finds the seek bar and returns early without a bound audio service. When the
	 * service is prepared on this track, max, position and total time come from it; otherwise the
	 * cache's saved position for the track is shown.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar == null || this.audioService == null) {
			return;
		}
		boolean isCurrent = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
		if (this.audioService.isPrepared() && isCurrent) {
			this.seekBar.setMax(this.audioService.getDuration());
			int position = this.audioService.getPosition();
			if (position > 0) {
				this.seekBar.setProgress(position);
				this.setTimeCurrent(TimeFormatter.formatMillis(position));
			}
			else {
				this.seekBar.setProgress(0);
				this.setTimeCurrent("0:00");
			}
			int duration = this.audioService.getDuration();
			if (duration > 0) {
				this.setTimeTotal(TimeFormatter.formatMillis(duration));
			}
			else {
				this.setTimeTotal("0:00");
			}
			if (this.audioService.isPlaying()) {
				// The progress runnable is posted 1000 ms later, and only while audio is playing.
				this.seekBar.postDelayed(this.progressUpdater, 1000L);
			}
		}
		else {
			AudioItem item = null;
			if (this.playlist != null) {
				item = this.playlist.getItem(this.trackIndex);
			}
			if (this.cacheService != null && item != null) {
				int progress = this.cacheService.getProgress(item.getUri());
				if (progress > 0) {
					this.seekBar.setProgress(progress);
					this.setTimeCurrent(TimeFormatter.formatMillis(progress));
				}
				else {
					this.seekBar.setProgress(0);
					this.setTimeCurrent("0:00");
				}
			}
			else {
				this.seekBar.setProgress(0);
			}
		}
		// A new listener is installed on each call, replacing the previous one.
		this.seekBar.setOnSeekBarChangeListener(new Podcast17364_SeekChangeListener(this));
		// Pause shows only when the service is playing this exact track.
		this.updateButtons(this.audioService.isPlaying() && isCurrent);
	}
	
	final void pauseTimer() {
		if (this.playbackTimer != null) {
			this.playbackTimer.pause();
		}
	}
	
	/**
	 * Does nothing until setTimeCurrent has looked up the current-time view, because both the
	 * timer and the view are required.
	 */
	final void startTimer() {
		if (this.playbackTimer != null && this.currentTimeText != null) {
			this.playbackTimer.start();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		this.finish();
	}
	
	/**
	 * Writes a status for the URI into the cache, with the audio service's position when one is
	 * available; -1 marks no service and stores the status alone. A null URI, an unbound cache or
	 * a missing playlist writes nothing.
	 */
	void updateCacheStatus(final String uri, final CacheStatus status) {
		if (uri == null) {
			return;
		}
		if (this.cacheService != null && this.playlist != null) {
			int position = -1;
			if (this.audioService != null) {
				position = this.audioService.getPosition();
			}
			if (position != -1) {
				this.cacheService.setStatusAt(uri, position, status);
				return;
			}
			this.cacheService.setStatus(uri, status);
		}
	}
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Handles ids 11 to 19 added by onCreateContextMenu; 14 always streams, while 15 uses the
		// play mode read in onStart.
		switch (item.getItemId()) {
			default: {
				return super.onContextItemSelected(item);
			}
			case 14: {
				this.startPlayback(PlayMode.STREAM);
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17364");
				return true;
			}
			case 15: {
				this.startPlayback(this.playbackMode);
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17364");
				return true;
			}
			case 16: {
				if (this.isCurrentPlaying()) {
					this.pausePlayback();
					return true;
				}
				return true;
			}
			case 17: {
				if (this.isCurrentTrackPlaying()) {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					this.startService(intent);
					return true;
				}
				return true;
			}
			// Without a bound cache, delete and the download items send AudioCacheService an
			// intent carrying the URI in FROM_URI.
			case 19: {
				if (this.cacheService != null) {
					this.cacheService.deleteItem(this.getCurrentUri());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
					this.startService(intent);
				}
				return true;
			}
			// Rewind seeks the service to 0 and clears saved progress for the playlist's current
			// item; the seek bar resets only if that item is the one shown.
			case 18: {
				if (this.isCurrentTrackPlaying()) {
					this.audioService.seekTo(0);
					if (this.cacheService != null && this.playlist != null) {
						AudioItem current = this.playlist.getCurrentItem();
						if (current != null) {
							this.cacheService.setProgress(current.getUri(), 0);
						}
					}
					if (this.getSeekBar() != null && this.isCurrentPlaying()) {
						this.seekBar.setProgress(0);
						this.setTimeCurrent("0:00");
						return true;
					}
				}
				return true;
			}
			// Download and play: the intent fallback sets AUTOPLAY true, so the cache receiver
			// starts playback once the file is ready.
			case 11: {
				if (this.cacheService != null) {
					this.cacheService.requestDownload(this.getCurrentUri(), false, true);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
					this.startService(intent);
				}
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17364");
				return true;
			}
			case 13: {
				if (this.cacheService != null) {
					this.cacheService.cancelDownload(this.getCurrentUri());
					return true;
				}
				return true;
			}
			// Download only: AUTOPLAY is false, so the finished file is marked DOWNLOADED.
			case 12: {
				if (this.cacheService != null) {
					this.cacheService.requestDownload(this.getCurrentUri(), false, false);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					this.startService(intent);
				}
				return true;
			}
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast17364);
        Analytics.setAppContext(this);
        
        // An unparsable color throws IllegalArgumentException, which is ignored so the layout's
        // color stays.
        TextView text = (TextView)this.findViewById(R.id.status_text);
        if (text != null) {
                try {
                        text.setTextColor(ColorParser.parseColor("#bebebe"));
                } catch (IllegalArgumentException e) {}
        }
        if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			// Context-menu registration gives the buttons the long-press menu built in
			// onCreateContextMenu.
			this.registerForContextMenu(this.playButton);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			this.registerForContextMenu(this.pauseButton);
		}
		if (this.buttonsView == null) {
			this.buttonsView = this.findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			this.registerForContextMenu(this.buttonsView);
		}
		if (this.titleIndex == -1) {
			this.titleIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17364");
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, resourceHelper.getIcon(this, "list"));
			if (this.titleIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.titleIndex));
			}
			else {
				ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			}
		}
		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		// Restores the track index saved under "Track" by onSaveInstanceState.
		if (savedInstanceState != null) {
			this.trackIndex = savedInstanceState.getInt("Track");
			if (this.playlist != null && this.trackIndex != -1) {
				this.showTrack(this.trackIndex);
			}
		}
		if (this.playlist != null && this.trackIndex == -1) {
			Intent intent = this.getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast17364_PlaylistManager.getCurrentPlaylist();
				this.showTrack(index);
			}
		}
		ActivityTracker.onCreate(this);
		// Stream 3 is the music stream, so the hardware volume keys change playback volume.
		this.setVolumeControlStream(3);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	if (menu == null) {
    		return;
    	}
    	menu.setHeaderTitle(R.string.audio_context_menu_title);
    	if (this.cacheService == null) {
    		return;
    	}
    	if (this.playlist == null) {
    		return;
    	}
    	AudioItem item = this.playlist.getItem(this.trackIndex);
    	boolean notDownloaded = false;
    	if (item != null) {
    		notDownloaded = (item.isDownloadable() && !this.cacheService.isDownloaded(this.getCurrentUri()));
    	}
    	// A downloadable item not yet cached gets download, cancel and stream entries; other items
    	// get play, pause and stop.
    	if (notDownloaded) {
    		if (downloadsEnabled) {
	    		if (this.isDownloadable(this.getCurrentUri())) {
	    			addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	    			addMenuItem(menu, 12, R.string.audio_context_menu_download);
	    		}
    		}
    		if (this.isQueued(this.getCurrentUri())) {
    			addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
    		}
    		String uri = this.getCurrentUri();
    		boolean canStream = false;
    		if (this.cacheService != null) {
    			CacheStatus status = this.cacheService.getStatus(uri);
    			// Streaming is offered only when the URI is not already streaming, downloading,
    			// downloaded, playing or paused.
    			canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
    		}
    		if (canStream) {
    			addMenuItem(menu, 14, R.string.audio_context_menu_stream);
    		}
    		if (this.isCurrentPlaying() && this.audioService.isPlaying()) {
    			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
    		}
    		if (this.isCurrentPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
    			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
    		}
    	}
    	else if (this.audioService != null) {
    		if (!this.isCurrentPlaying() || !this.audioService.isPlaying()) {
    			addMenuItem(menu, 15, R.string.audio_context_menu_play);
    		}
    		if (this.isCurrentPlaying() && this.audioService.isPlaying()) {
    			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
    		}
    		if (this.isCurrentPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
    			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
    		}
    	}
    	else if (!this.isCurrentPlaying() || !this.audioService.isPlaying()) {
    		addMenuItem(menu, 15, R.string.audio_context_menu_play);
    	}
    	// Rewind appears only when the seek bar is past 0.
    	if (this.seekBar != null && this.seekBar.getProgress() > 0) {
    		addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
    	}
    	// Delete appears in both layouts once the URI is cached.
    	if (this.cacheService.isDownloaded(this.getCurrentUri())) {
    		addMenuItem(menu, 19, R.string.audio_context_menu_delete);
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
			// Dialog id 0 is built and later prepared by DialogFactory.
			case 0: {
				dialog = DialogFactory.createDialog(this);
				break;
			}
		}
		return dialog;
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Keeps the four items so updateMenuItems and onPrepareOptionsMenu can toggle them later.
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		if (this.showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					String shareText = "";
					String activityTitle = this.getTitle().toString();
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(this.trackIndex);
						if (item != null) {
							shareText = item.getTitle();
							String author = item.getArtist();
							String album = item.getAlbum();
							String date = item.getPubDate();
							boolean hasAuthor = author != null && author.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							// Builds "Title (author, album, date) URI" and leaves out missing
							// parts; with only author and date it reads "Title (Author, <date>)
							// URI". A date that cannot be parsed is left out.
							if (hasAuthor || hasAlbum || hasDate) {
								shareText += " (";
								if (hasAuthor) {
									shareText += author;
									if (hasAlbum) {
										shareText += ", " + album;
									}
									if (hasDate) {
										Date parsed = DateParser.parse(date);
										if (parsed != null) {
											shareText += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								else if (hasAlbum) {
									shareText += album;
									if (hasDate) {
										Date parsed = DateParser.parse(date);
										if (parsed != null) {
											shareText += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								else if (hasDate) {
									Date parsed = DateParser.parse(date);
									if (parsed != null) {
										shareText += DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								shareText += ")";
							}
							shareText += " " + item.getUri();
						}
					}
					else {
						shareText = activityTitle;
					}
					Intent shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("text/plain");
					// The composed text goes through the listening_to format string.
					shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[] { shareText }));
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
    
    @Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			this.setIntent(intent);
			Playlist current = Podcast17364_PlaylistManager.getCurrentPlaylist();
			if (current != null) {
				this.playlist = current;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				this.showTrack(index);
			}
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default: {
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					return super.onOptionsItemSelected(item);
				}
				return true;
			}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			}
			// The action-bar download never autoplays, like context id 12.
			case R.id.download: {
				if (this.cacheService != null) {
					this.cacheService.requestDownload(this.getCurrentUri(), false, false);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					this.startService(intent);
				}
				return true;
			}
			case R.id.cancel_download: {
				if (this.cacheService != null) {
					this.cacheService.cancelDownload(this.getCurrentUri());
					return true;
				}
				return true;
			}
			case R.id.delete: {
				if (this.cacheService != null) {
					this.cacheService.deleteItem(this.getCurrentUri());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", this.getCurrentUri());
					this.startService(intent);
				}
				return true;
			}
			case R.id.rewind: {
				if (this.isCurrentTrackPlaying()) {
					this.audioService.seekTo(0);
					if (this.cacheService != null && this.playlist != null) {
						AudioItem current = this.playlist.getCurrentItem();
						if (current != null) {
							this.cacheService.setProgress(current.getUri(), 0);
						}
					}
					if (this.getSeekBar() != null && this.isCurrentPlaying()) {
						this.seekBar.setProgress(0);
						this.setTimeCurrent("0:00");
						return true;
					}
				}
				return true;
			}
			case R.id.stop: {
				if (this.isCurrentTrackPlaying()) {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
					this.startService(intent);
					return true;
				}
				return true;
			}
			case R.id.goto_current_track: {
				if (this.playlist != null) {
					int currentIndex = this.playlist.getCurrentIndex();
					// -1 means the playlist has no current track, which is reported by toast.
					if (currentIndex != -1) {
						this.showTrack(currentIndex);
						return true;
					}
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					return true;
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					return true;
				}
			}
		}
	}
    
    @Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			default: {
				break;
			}
			case 0: {
				DialogFactory.prepareDialog(dialog);
				break;
			}
		}
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (this.gotoTrackItem != null) {
			if (this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int currentIndex = this.playlist.getCurrentIndex();
				// Goto shows only for the same playlist, with a current index that is set and
				// differs from the shown track.
				this.gotoTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != this.trackIndex);
			}
			else {
				this.gotoTrackItem.setVisible(false);
			}
		}
		if (downloadsEnabled && this.cacheService != null && this.playlist != null) {
			AudioItem item = this.playlist.getItem(this.trackIndex);
			String uri = (item != null) ? item.getUri() : "";
			boolean notDownloaded = false;
			if (item != null) {
				notDownloaded = (item.isDownloadable() && !this.cacheService.isDownloaded(uri));
			}
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(notDownloaded && this.isDownloadable(uri));
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(notDownloaded && this.isQueued(uri));
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible(item != null && item.isDownloadable() && this.cacheService.isDownloaded(this.getCurrentUri()));
			}
		}
		else {
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
    
    @Override
	public Object onRetainNonConfigurationInstance() {
		Object retained = super.onRetainNonConfigurationInstance();
		return retained;
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", this.trackIndex);
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		if (this.playlist == null) {
			this.playlist = Podcast17364_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast17364_PlaylistManager.getCurrentPlaylist();
		}
		if (this.playlist != null) {
			if (this.trackIndex != -1) {
				this.showTrack(this.trackIndex);
			}
			else {
				Intent intent = this.getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						this.showTrack(index);
					}
				}
			}
		}
		// The play-mode preference is reread on each start and used by the context menu's play
		// entry.
		this.playbackMode = PodcastPreferences.getPlayMode(this);
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			this.bindService(startIntent, this.audioConnection, 1);
		}
		if (!this.cacheServiceBound && !this.cacheServiceBinding) {
			this.cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			this.bindService(cacheIntent, this.cacheConnection, 1);
		}
		// A receiver is created only when null; onStop unregisters and nulls it, so each start
		// registers a fresh set.
		if (this.audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioReceiver = new Podcast17364_Episode$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, filter);
			}
		}
		if (this.downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.downloaderReceiver = new Podcast17364_Episode$FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				this.registerReceiver(this.downloaderReceiver, filter);
			}
		}
		if (this.cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.cacheReceiver = new Podcast17364_Episode$AudioCacheServiceReceiver(this);
			if (this.cacheReceiver != null) {
				this.registerReceiver(this.cacheReceiver, filter);
			}
		}
		// Binding has only been requested at this point, so while the audio service is still null
		// this returns without changes.
		this.updateSeekBar();
		Analytics.trackScreen(this, "Podcast Episode");
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		if (this.cacheService != null) {
			this.cacheService.saveCache("Podcast17364_cache.dat");
		}
		else {
			Intent saveIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17364_cache.dat");
			this.startService(saveIntent);
		}
		// Unbinds also while binding is still pending, since bindService was already called.
		if (this.serviceBound || this.serviceBinding) {
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
			this.audioService = null;
		}
		if (this.cacheServiceBound || this.cacheServiceBinding) {
			this.unbindService(this.cacheConnection);
			this.cacheServiceBound = false;
			this.cacheServiceBinding = false;
			this.cacheService = null;
		}
		if (this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.downloaderReceiver != null) {
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		// Both views are looked up again on next use.
		this.statusText = null;
		this.seekBar = null;
		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}
    
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Bound audio service, null after onStop; most uses check for null first.
     */
    AudioService audioService;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    ProgressBar downloadProgress;
    TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Index of the shown item in playlist; -1 means none.
     */
    int trackIndex;
    private ProgressTimer playbackTimer;
    private Podcast17364_Episode$AudioServiceReceiver audioReceiver;
    private Podcast17364_Episode$FileDownloaderReceiver downloaderReceiver;
    AudioCacheService cacheService;
    private Podcast17364_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean isSeeking;
    /**
     * Its range and progress are in milliseconds.
     */
    SeekBar seekBar;
    private static boolean downloadsEnabled;
    private Podcast17364_PlayClickListener6 playClickListener;
    private Podcast17364_PauseClickListener6 pauseClickListener;
    Playlist playlist;
    boolean serviceBound;
    /**
     * True from the bind request until onStop, which prevents a second bind.
     */
    private boolean serviceBinding;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    PlayMode playbackMode;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Posted on the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable progressUpdater;
    /**
     * Used by the cache receiver to post a delayed runnable after a delete.
     */
    final Handler handler;
}
