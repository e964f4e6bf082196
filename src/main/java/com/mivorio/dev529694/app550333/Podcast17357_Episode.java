/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stream,
 * download, cancel, rewind or delete it. onStart loads the playlist, shows the track, binds the
 * playback and cache services and registers three broadcast receivers; onStop saves the cache,
 * unbinds, unregisters and clears the service fields. showTrack sets trackIndex, which
 * getCurrentUri and every receiver use to decide whether an event concerns this screen. Menus and
 * the status line come from the cache service's per-URI status and the playback service's state.
 * When the cache service is unbound, actions fall back to intents sent to it.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast17357_Episode extends SherlockActivity  {
	/**
	 * Read by onCreateContextMenu and onPrepareOptionsMenu; when false, the download items are not
	 * offered.
	 */
	private static boolean downloadEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * The cache receiver posts its delayed status reset here after a deletion.
	 */
	final Handler handler = new Handler();

	/**
	 * Stays -1 until onCreate looks up this activity's section; used for the action bar title and
	 * the analytics label.
	 */
	int sectionId = -1;
	/**
	 * Index of the displayed item in playlist. It stays -1 until showTrack finds an item, and it
	 * is saved under the key Track across recreation.
	 */
	int trackIndex = -1;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	Playlist playlist;
	private boolean showShare = false;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Replaced from PodcastPreferences on each onStart; play(playMode) uses it for the Play
	 * context item.
	 */
	PlayMode playMode = PlayMode.STREAM;
	private TextView statusText;
	/**
	 * Bound playback service, or null when unbound; onStop clears it.
	 */
	AudioService audioService;
	/**
	 * Marks a bind request in progress, so onStart does not bind twice; onStop unbinds when either
	 * this flag or audioBound is set.
	 */
	private boolean audioBinding;
	boolean audioBound;
	AudioCacheService cacheService;
	private boolean cacheBinding;
	boolean cacheBound;
	boolean cacheLoaded;
	private Podcast17357_PlayClickListener playClickListener = new Podcast17357_PlayClickListener(this, (byte) 0);
	private Podcast17357_PauseClickListener pauseClickListener = new Podcast17357_PauseClickListener(this, (byte) 0);
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ServiceConnection playbackConnection = new Podcast17357_PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Podcast17357_CacheConnection(this);
	private Podcast17357_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17357_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast17357_Episode$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Started and paused as the playback state changes; startProgressTimer starts it only after
	 * timeCurrentView has been looked up.
	 */
	private ProgressTimer progressTimer = new ProgressTimer(new Podcast17357_EpisodeTimerCallback(this));
	Runnable seekUpdater = new Podcast17357_SeekUpdater(this);
	private ImageView backgroundImage;
	ProgressBar downloadProgress;

	/**
	 * Returns the cache service's status for the URI. It falls back to defaultStatus when the
	 * service is unbound or reports NONE. Example: with PLAYING as the default, no cache entry
	 * gives PLAYING, while a cache status of PAUSED is returned as PAUSED.
	 */
	final CacheStatus resolveStatus(String s, CacheStatus defaultStatus) {
		CacheStatus status;

		if (cacheService != null) {
			status = cacheService.getStatus(s);
		} else {
			status = CacheStatus.NONE;
		}

		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}

		return status;
	}

	/**
	 * Looks up the seek bar once and keeps it; onStop clears the field, so the next call looks it
	 * up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		return seekBar;
	}
	
	/**
	 * Makes item i the displayed track. It fills in the title, position, date and description,
	 * restores the status and seek position from the cache, and refreshes the menus. When the
	 * service is on this track, it also mirrors the service's state. An index with no item leaves
	 * trackIndex and the screen unchanged.
	 */
	void showTrack(int i) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(i);

			if (item != null) {
				trackIndex = i;

				String title;
				String trackArtist;
				String date;

				title = item.getTitle();
				trackArtist  = null;
				date = item.getPubDate();

				// A date that parses becomes a relative span at minute resolution, with
				// abbreviated units and month; a date that does not parse is shown as received.
				if (date != null && date.length() > 0) {
					Date parsedDate = DateParser.parse(date);
					Date now = new Date();

					if (parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getPubDate();
					}
				}
				
				String description = item.getDescription();

				TextView titleView = (TextView)findViewById(R.id.title_text);

				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = (TextView)findViewById(R.id.track_text);
						
				if (trackIndex != -1 && playlist != null) {
					// Shown 1-based: trackIndex 2 in a 10-item playlist passes 3 and 10 to the
					// x_of_y string.
					String trackLabel = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

					if (trackView != null) {
						trackView.setText(trackLabel);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

				TextView dateView = (TextView)findViewById(R.id.date_text);

				if (date != null && date.length() > 0) {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}

				TextView descriptionView = (TextView)findViewById(R.id.description_text);

				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistView = (TextView)findViewById(R.id.artist_text);

				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(trackArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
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

				// The status comes from the cache first; the playback branch below may overwrite
				// it.
				refreshStatus(item.getUri());


				// The item's duration is in seconds (formatted with formatSeconds), while the seek
				// bar works in milliseconds, so 90 becomes a max of 90000. A duration of 0 or less
				// leaves the previous max and total time.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Done after setMax, because setProgress clamps to the max in effect at the time.
				refreshSeekPosition(item.getUri());

				updateGotoItem();
				updateMenuItems();

				if (audioService != null) {
					setPlayPauseVisible(audioService.isPlaying());

					PlayerState state = audioService.getPlayerState();

					// Playing and Paused are mirrored only when the service holds this playlist at
					// this index; Stopped and Preparing are applied whatever track the service
					// holds.
					if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						updateSeekBar();
						startProgressTimer();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						stopProgressTimer();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetSeekBar();
						startProgressTimer();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						startProgressTimer();

						if (playlist != null) {
							item = playlist.getItem(trackIndex);

							// Buffering is shown only for a downloadable item with no cached copy,
							// or when no cache service is bound.
							if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isDownloaded(item.getUri()))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}

				String actionLabel = "Show Track";

				// The event category includes the section title in parentheses, and the item title
				// is the label.
				Analytics.sendTrackingEvent("Podcast " + "(" + ActionBarHelper.getActivityTitle(Podcast17357_Episode.this, sectionId) + ")", actionLabel, title);
			}
		}
	}
	
	/**
	 * Sends the command with startService, then binds with the same intent if not yet bound; when
	 * already bound, only the seek bar is refreshed. audioBinding is set before bindService, so
	 * onStart will not issue a second bind and onStop will still unbind.
	 */
	void startPlaybackService(Intent intent) {
		startService(intent);

		if (!audioBound) {
			audioBinding = true;

			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Skips ids already in the menu, so no entry is added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int labelId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, labelId);
		}
	}

	/**
	 * FileDownloaderReceiver passes the values in kilobytes. The bar stays visible while
	 * downloaded is below totalSize, for example 512 of 2048, and hides once the two are equal,
	 * for example 2048 of 2048.
	 */
	void setDownloadProgress(int downloaded, int totalSize) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setMax(totalSize);
			downloadProgress.setProgress(downloaded);

			downloadProgress.setVisibility((downloaded < totalSize) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Maps a playback state onto the buttons, the timer, the seek bar and the status line; only
	 * Playing shows the pause button. Playing and Stopped go through resolveStatus, so any cache
	 * status other than NONE wins over the PLAYING or STOPPED default.
	 */
	void applyPlayerState(PlayerState state) {
		Podcast17357_Episode activity = this;

		activity.setPlayPauseVisible(state == PlayerState.Playing);

		if (state == PlayerState.Playing) {
			activity.updateSeekBar();
			activity.startProgressTimer();
			activity.setStatusText(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (state == PlayerState.Paused) {
			activity.stopProgressTimer();
			activity.setStatusText(CacheStatus.PAUSED);
		} else if (state == PlayerState.Stopped) {
			activity.resetSeekBar();
			activity.startProgressTimer();
			activity.setStatusText(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (state == PlayerState.Preparing) {
			activity.startProgressTimer();

			if (playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);

				// Same buffering rule as in showTrack.
				if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isDownloaded(item.getUri()))) {
					activity.setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * STOPPED and READY clear the status line; every other status shows its label. The view is
	 * looked up lazily, and again after onStop clears it.
	 */
	void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Starts the displayed item by the route its type needs. Local files and assets play directly,
	 * and live streams do nothing. A downloadable item plays its cached copy, streams in STREAM
	 * mode, or otherwise requests a download. Each playing route stores the seek bar position as
	 * the item's progress and sends it as SEEK_TO, so playback starts where the bar is.
	 */
	void play(PlayMode playMode) {
		// Nothing happens without a loaded playlist and a valid trackIndex.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// The bound service gets this playlist first, so the TRACK_INDEX in the intent below
		// refers to it.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
		}
		
		AudioItem item = playlist.getItem(trackIndex);

		if (item != null) {
			if (item.isLocalFile() || item.isAsset()) { // Play local file
				Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	
				intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
				// Player type 2 is what AudioServiceReceiver checks for before applying state
				// broadcasts to this screen.
				intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

				int progress = getSeekPosition();

				intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", progress);

				if (cacheService != null) {
					cacheService.setProgress(item.getUri(), progress);
				}

				setStatusText(CacheStatus.PLAYING);
	
				startPlaybackService(intent);
			} else if (item.isLiveStream()) { // Unavailable at this time
				;
			} else if (item.isDownloadable()) {
				/* Streaming an item... */

				if (cacheService != null) { // We're using the download cache
					if (cacheService.isDownloaded(item.getUri())) { // We have a local copy, play that
						Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

						intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

						int progress = getSeekPosition();

						intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", progress);

						cacheService.setProgress(item.getUri(), progress);

						// A cached copy is requested, but if the service is already on this URI
						// and streaming, the label shows STREAMING instead.
						if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
							setStatusText(CacheStatus.STREAMING);
						} else {
							setStatusText(CacheStatus.PLAYING);
						}

						startPlaybackService(intent);
					} else if (playMode == PlayMode.STREAM) { // Just stream the file
						Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

						intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

						int progress = getSeekPosition();

						intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", progress);

						cacheService.setProgress(item.getUri(), progress);

						// Conversely, if the service already plays this URI from a local file,
						// PLAYING is shown rather than STREAMING.
						if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
							setStatusText(CacheStatus.PLAYING);
						} else {
							setStatusText(CacheStatus.STREAMING);
						}

						startPlaybackService(intent);
					} else if (canDownload(item.getUri())) { // Download the item
						String uri = item.getUri();

						if (uri != null && uri.length() > 0) {
							if (StorageChecker.isExternalStorageAvailable()) {
								int progress = getSeekPosition();

								cacheService.setProgress(item.getUri(), progress);

								// Same call as the Download and play context item, whose intent
								// fallback sets AUTOPLAY to true; a false result only shows a
								// toast.
								if (!cacheService.requestDownload(uri, false, true)) {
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

	/**
	 * true shows pause and hides play. The buttons container gets the matching listener, so
	 * tapping it pauses while playing and plays otherwise.
	 */
	void setPlayPauseVisible(boolean isPlaying) {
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
			View.OnClickListener listenerToSet = isPlaying ? pauseClickListener : playClickListener;

			buttonsView.setOnClickListener(listenerToSet);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False when the cache service is unbound. Otherwise it is true unless the status is QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING, so NONE, CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(String uri) {
		boolean canDownload = false;

		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);

			canDownload = (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
		}

		return canDownload;
	}

	/**
	 * True whenever the bound service holds the same playlist, whether or not audio is playing;
	 * Stop and Rewind use it to act on any track of this playlist.
	 */
	private boolean isPlaylistPlaying() {
		boolean isPlaying = false;

		if (audioService != null && playlist != null) {
			isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return isPlaying;
	}

	/**
	 * True for QUEUED or DOWNLOADING; decides whether the context menu offers Cancel download.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean b = false;
		
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);

			b = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}

		return b;
	}

	void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Like isPlaylistPlaying, but also requires the service's track index to equal trackIndex; it
	 * still does not check whether audio is playing.
	 */
	private boolean isCurrentTrackPlaying() {
		boolean isPlaying = false;

		if (audioService != null && playlist != null) {
			isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
		}

		return isPlaying;
	}

	/**
	 * Null and empty URIs never match, so broadcasts without a file, or a screen with no current
	 * item, are ignored.
	 */
	final boolean isCurrentUri(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}
	
	/**
	 * Pauses only when the service is on this playlist and track. The cache status becomes PAUSED
	 * before the PAUSE command is sent.
	 */
	final void pausePlayback() {
		boolean isPlaying = false;

		if (audioService != null && playlist != null) {
			isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
		}

		if (isPlaying) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}

			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);

			startService(intent);
		}
	}

	/**
	 * Shows free text, such as progress or error messages, in the same view that setStatusText
	 * writes.
	 */
	final void setStatusMessage(String s) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(s);
		}
	}
	
	/**
	 * Seek bar progress in milliseconds, or 0 when the view is missing; play uses it as the start
	 * position.
	 */
	private int getSeekPosition() {
		int seekTo = 0;

		if (getSeekBar() != null) {
			seekTo = seekBar.getProgress();
		}

		return seekTo;
	}
	
	final void refreshStatus(String fileUri) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileUri);

			setStatusText(status);
		}
	}

	/**
	 * URI of the item at trackIndex, or an empty string when there is no playlist or no item
	 * there.
	 */
	final String getCurrentUri() {
		String uri = "";

		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
		
			if (item != null) {
				uri = item.getUri();
			}
		}

		return uri;
	}
	
	/**
	 * Only a stored position above 0 is applied; 0 leaves the bar where it is.
	 */
	final void refreshSeekPosition(String fileUri) {
		if (cacheService != null) {
			int pos = cacheService.getProgress(fileUri);

			if (pos > 0 && getSeekBar() != null) {
				seekBar.setProgress(pos);

				setCurrentTime(TimeFormatter.formatMillis(pos));
			}
		}
	}
	
	/**
	 * Shows Go to current track when the service holds this playlist and the playlist's current
	 * index differs from the displayed track, for example index 4 playing while index 2 is shown.
	 * The menu is invalidated only when the visibility changes.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean isInvalidated = false;
			boolean visible = gotoTrackItem.isVisible();
			boolean shouldSet = audioService != null && (trackIndex != -1) && isPlaylistPlaying() && !(playlist != null && (playlist.getCurrentIndex() == trackIndex));
			
			if (visible != shouldSet) {
				gotoTrackItem.setVisible(shouldSet);

				isInvalidated = true;
			}

			if (isInvalidated) {
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String s) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(s);
		}
	}

	/**
	 * Sets the visibility of Download, Cancel download and Delete for the displayed item from its
	 * cache status, and invalidates the menu only if something changed; without a cache service or
	 * playlist, all three are hidden. Unlike onPrepareOptionsMenu, Cancel is shown here only for
	 * DOWNLOADING, not QUEUED, and downloadEnabled is not consulted.
	 */
	final void updateMenuItems() {
		boolean isInvalidated = false;

		if (cacheService != null && playlist != null) {
			String fileUri = getCurrentUri();
			boolean isDownloadable = false;
			AudioItem item = playlist.getItem(trackIndex);

			// isDownloadable means a downloadable item with no cached copy yet. Download and
			// Cancel both require it, and Delete requires a cached copy instead.
			isDownloadable |= item != null && item.isDownloadable() && !cacheService.isDownloaded(fileUri);
				
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean shouldSet = (isDownloadable && canDownload(fileUri));

				if (visible != shouldSet) {
					downloadItem.setVisible(shouldSet);

					isInvalidated = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean shouldSet = (isDownloadable && cacheService != null && (cacheService.getStatus(fileUri) == CacheStatus.DOWNLOADING));

				if (visible != shouldSet) {
					cancelDownloadItem.setVisible(shouldSet);

					isInvalidated = true;
				}
			}

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean shouldSet = (item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUri()));

				if (visible != shouldSet) {
					deleteItem.setVisible(shouldSet);

					isInvalidated = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);

				isInvalidated = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);

				isInvalidated = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);

				isInvalidated = true;
			}
		}

		if (isInvalidated) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Looked up lazily; startProgressTimer needs this field, so this method must run once before
	 * the timer can start.
	 */
	final void setCurrentTime(String s) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}

	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. If the service is prepared and on this track, the bar
	 * takes the service's duration and position in milliseconds, and seekUpdater is scheduled 1 s
	 * later while audio plays; otherwise the position stored in the cache is shown. The listener
	 * is attached again on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean isPlaying = false;

			if (playlist != null) {
				isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
			}

			if (audioService.isPrepared() && isPlaying) {
				seekBar.setMax(audioService.getDuration());

				int pos = audioService.getPosition();

				if (pos > 0) {
					seekBar.setProgress(pos);

					setCurrentTime(TimeFormatter.formatMillis(pos));
				} else {
					seekBar.setProgress(0);

					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();

				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdater, 1000);
				}
			} else { // Update the seek bar from the stored progress
				AudioItem item = null;

				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}

				if (cacheService != null && item != null) {
					int pos = cacheService.getProgress(item.getUri());

					if (pos > 0) {
						seekBar.setProgress(pos);

						setCurrentTime(TimeFormatter.formatMillis(pos));
					} else {
						seekBar.setProgress(0);

						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new Podcast17357_SeekBarListener(this));

			// Equivalent to isPlaying && audioService.isPlaying(), so pause shows only when this
			// track is the service's and playing.
			setPlayPauseVisible(!audioService.isPlaying() || !isPlaying ? false : true);
		}
	}
	
	final void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.pause();
		}
	}

	/**
	 * Does nothing until setCurrentTime has set timeCurrentView, even if the timer exists.
	 */
	final void startProgressTimer() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.start();

			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes status into the cache entry for fileUri. When the playback service is bound, its
	 * current position is passed to setStatusAt; otherwise propId stays -1 and plain setStatus is
	 * used.
	 */
	void setCacheStatus(String fileUri, CacheStatus status) {
		if (fileUri != null && cacheService != null && playlist != null) {
			int propId = -1;

			if (audioService != null) {
				propId = audioService.getPosition();
			}

			/* Set the status on the downloaded file */
			if (propId != -1) {
				cacheService.setStatusAt(fileUri, propId, status);
			} else {
				cacheService.setStatus(fileUri, status);
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		finish();
	}

	/**
	 * Handles ids 11 to 19 added by onCreateContextMenu; any other id goes to the superclass.
	 * Download, download and play, and delete use the bound cache service directly, or start
	 * AudioCacheService with an equivalent intent when it is not bound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed;

		switch (item.getItemId()) {
			case 11: { // Download and play
				consumed = true;

				/* User wants to download and play this song */
				if (cacheService != null) {
					cacheService.requestDownload(getCurrentUri(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					// The cache receiver starts playback when a DOWNLOADED or ALREADY_IN_CACHE
					// broadcast for this URI carries AUTOPLAY true.
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);

					startService(intent);
				}

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17357");

				break;
			}
			case 12: { // Download only
				consumed = true;

				/* User wants to save this song for later */
				if (cacheService != null) {
					cacheService.requestDownload(getCurrentUri(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);

					startService(intent);
				}

				break;
			}
			case 13: { // Cancel download
				consumed = true;

				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				
				break;
			}
			case 14: { // Stream
				consumed = true;

				play(PlayMode.STREAM);

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17357");

				break;
			}
			case 15: // Play
				consumed = true;

				play(playMode);

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17357");

				break;
			case 16: // Pause
				consumed = true;

				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}

				break;
			case 17: // Stop
				consumed = true;

				// Stops whatever track of this playlist the service holds, not only the displayed
				// one.
				if (isPlaylistPlaying()) { // Stop all tracks in this playlist
					Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);

					startService(intent);
				}

				break;
			case 18: // Rewind
				consumed = true;

				if (isPlaylistPlaying()) { // Is one of our tracks playing?
					// Rewinds the service's track even if another track of the playlist is
					// displayed; the seek bar below is reset only when the displayed track is the
					// one in the service.
					audioService.seekTo(0);
					
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();

						if (currentItem != null) {
							// Progress is cleared for the playlist's current item, the one just
							// rewound.
							cacheService.setProgress(currentItem.getUri(), 0);
						}
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);

						setCurrentTime("0:00");
					}
				}

				break;
			case 19: // Delete
				consumed = true;

				/* User wants to delete the locally downloaded item */
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());

					startService(intent);
				}

				break;
			default:
				consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	/**
	 * Sets up the layout, the button listeners, the context menus and the action bar title;
	 * loading the playlist and binding the services happen in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17357);

		Analytics.setAppContext(this);

		TextView statusView = (TextView)findViewById(R.id.status_text);

		if (statusView != null) {
			try {
                // A color that cannot be parsed leaves the layout's color in place.
                statusView.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Ignore invalid text color
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			
			// Long-pressing play, pause or the button area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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

		if (sectionId == -1) {
			sectionId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17357");
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));

            if (sectionId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, sectionId));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
		}

		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null) {
			// ARGB value: alpha 0x7f over dark grey, so whatever is behind shows through at about
			// half strength.
			frostingView.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			// Restores the index stored by onSaveInstanceState; onStart shows it once the playlist
			// is loaded.
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();

			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast17357_PlaylistManager.getCurrentPlaylist();

				showTrack(index);
			}
		}

		ActivityTracker.onCreate(this);

		/* Make the volume keys control the music stream */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu from the item type and the cache and playback state; nothing is
	 * offered while the cache service or playlist is missing. A downloadable, uncached item gets
	 * the download, cancel, stream, pause and stop choices; other items get play, pause and stop.
	 * Rewind and delete are added for any item when they apply.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);

				if (item != null && item.isDownloadable() && !cacheService.isDownloaded(getCurrentUri())) { // Streamed track not explicitly downloaded/cached
					if (downloadEnabled && canDownload(getCurrentUri())) { // Not queued, downloading, downloaded or playing
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
	
					if (isQueuedOrDownloading(getCurrentUri())) { // Currently queued or downloading
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					CacheStatus status = CacheStatus.NONE;

					String uri = getCurrentUri();

					boolean showStream = true;

					if (cacheService != null) {
						status = cacheService.getStatus(uri);

						// Stream is hidden while the item is streaming, downloading, downloaded,
						// playing or paused; NONE or CANCELLED keeps it.
						if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING || status == CacheStatus.PAUSED) {
							showStream = false;
						}
					}
					
					if (showStream) { // Ready to stream
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					if (isCurrentTrackPlaying() && audioService.isPlaying()) { // Currently playing this one
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) { // Currently playing (or paused) this one
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) { // Local, not downloadable or already downloaded
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) { // Current selection isn't the one playing
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
	
					if (isCurrentTrackPlaying() && audioService.isPlaying()) { // Currently playing this one
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) { // Currently playing (or paused) this one
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) { // Current selection isn't the one playing
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}

				// Rewind is offered once the bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
	
				// Delete appears for any item with a cached copy, whichever branch ran above.
				if (cacheService.isDownloaded(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 0: {
				dialog = DialogFactory.createDialog(this);

				break;
			}
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Inflates the options menu and keeps the items that updateGotoItem, updateMenuItems and
	 * onPrepareOptionsMenu toggle. The share item is removed unless showShare is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShare) {
			/* Adding a ShareActionProvider... */
			MenuItem share = menu.findItem(R.id.share);

			if (share != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)share.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");

					String subject = "";
					String title = getTitle().toString();

					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						
						if (item != null) {
							String itemTitle = item.getTitle();
							String itemArtist = item.getArtist();
							String itemAlbum = item.getAlbum();
							String itemDate = item.getPubDate();
							boolean haveArtist = (itemArtist != null && itemArtist.length() > 0);
							boolean haveAlbum = (itemAlbum != null && itemAlbum.length() > 0);
							boolean haveDate = (itemDate != null && itemDate.length() > 0);

							// Example: title Ep 1, artist A, album B and a date that parses give
							// Ep 1 (A, B, date), then a space and the item URI; without a
							// playlist, the subject is the activity title.
							subject = itemTitle;
							
							if (haveArtist || haveAlbum || haveDate) {
								subject += " (";

								if (haveArtist) {
									subject += itemArtist;
									
									if (haveAlbum) {
										subject += ", " + itemAlbum;
									}
									
									if (haveDate) {
										Date date = DateParser.parse(itemDate);
										
										if (date != null) {
											subject += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (haveAlbum) {
									subject += itemAlbum;

									if (haveDate) {
										Date date = DateParser.parse(itemDate);
										
										if (date != null) {
											subject += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (haveDate) {
									Date date = DateParser.parse(itemDate);
									
									if (date != null) {
										subject += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								
								subject += ")";
							}

							subject += " ";
							subject += item.getUri();
						}
					} else {
						subject = title;
					}

					Intent intent = new Intent(Intent.ACTION_SEND);

					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));

					shareProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		// Releases the drawables held by the background view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);

			backgroundImage = null;
		}
	}

	/**
	 * Reuses this instance for a new track. The playlist is replaced only if the manager has one,
	 * and a TRACK_INDEX of -1 keeps the current track.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist p = Podcast17357_PlaylistManager.getCurrentPlaylist();

			if (p != null) {
				playlist = p;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);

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
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 0: {
				DialogFactory.prepareDialog(dialog);

				break;
			}
		}
	}

	/**
	 * Recomputes item visibility each time the menu is shown. Go to current track needs the
	 * service on this playlist, with a current index that is set and differs from the displayed
	 * one. Cancel download is shown for QUEUED as well as DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				boolean isGotoItemVisible = isSamePlaylist && currentIndex != -1 && currentIndex != trackIndex;

				gotoTrackItem.setVisible(isGotoItemVisible);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && cacheService != null && playlist != null) {
			boolean isDownloadable = false;
			String fileUri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);

			isDownloadable |= item != null && item.isDownloadable() && !cacheService.isDownloaded(fileUri);

			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(fileUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(fileUri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUri()));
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityTracker.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate under the same key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Mirrors the context menu actions: Download is download only, and Stop and Rewind act on
	 * whatever track of this playlist the service holds. Ids not handled here go to
	 * ActionBarHelper first, then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		
		switch (item.getItemId()) {
            case R.id.goto_current_track:
            	consumed = true;

    			if (playlist != null) {
    				int currentIndex = playlist.getCurrentIndex();

    				if (currentIndex != -1) {
    					showTrack(currentIndex);
    				} else {
    					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}

    			break;
            case R.id.stop:
            	consumed = true;

				if (isPlaylistPlaying()) { // Stop all tracks in this playlist
					Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);

					startService(intent);
				}

                break;
            case R.id.preferences:
            	consumed = true;

                startActivity(new Intent(this, PodcastPreferences.class));

                break;
			case R.id.download: {
				consumed = true;

				/* User wants to save this song for later */
				if (cacheService != null) {
					cacheService.requestDownload(getCurrentUri(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);

					startService(intent);
				}

				break;
			}
			case R.id.cancel_download: {
				consumed = true;

				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				
				break;
			}
			case R.id.rewind:
				consumed = true;

				if (isPlaylistPlaying()) { // Is one of our tracks playing?
					audioService.seekTo(0);
					
					if (cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();

						if (currentItem != null) {
							cacheService.setProgress(currentItem.getUri(), 0);
						}
					}
					
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);

						setCurrentTime("0:00");
					}
				}

				break;
			case R.id.delete:
				consumed = true;

				/* User wants to delete the locally downloaded item */
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());

					startService(intent);
				}

				break;
			default:
				consumed = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);

				break;
		}

		return consumed;
	}

	/**
	 * Loads the playlist and shows the saved or requested track, reloads the play mode, binds both
	 * services, registers the three receivers and refreshes the seek bar. Each step is guarded by
	 * a flag or a null field, so it runs again only after onStop has reset them.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		if (playlist == null) {
			playlist = Podcast17357_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast17357_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// trackIndex comes from an earlier start or from saved state; otherwise the launching
			// intent's TRACK_INDEX is used.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();

				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);

					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		// bindService does not deliver the START action to onStartCommand; here the intent only
		// selects the service.
		if (!audioBound && !audioBinding) {
			audioBinding = true;

			Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);

			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

			bindService(audioServiceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;

			Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

			bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");

			audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast17357_Episode$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (downloaderReceiver == null) {
			// The downloader filter also includes DOWNLOADED, which FileDownloaderReceiver has no
			// branch for.
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");

			downloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new Podcast17357_Episode$FileDownloaderReceiver(this);

			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, downloaderFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");

			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast17357_Episode$AudioCacheServiceReceiver(this);

			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		updateSeekBar();

		Analytics.trackScreen(this, "Podcast Episode");
	}

	/**
	 * Saves the cache to the file name the cache receiver matches for LOADED, directly or through
	 * a SAVE_CACHE intent when the service is unbound. It then unbinds both services, unregisters
	 * the receivers and clears the cached views. Resetting these fields and flags lets the next
	 * onStart bind and register again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			cacheService.saveCache("Podcast17357_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);

			intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17357_cache.dat");

			startService(intent);
		}

		// Covers a bind still in progress as well as a completed one.
		if (audioBound || audioBinding) {
			unbindService(playbackConnection);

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

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);

			audioServiceReceiver = null;
		}

		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);

			downloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);

			cacheReceiver = null;
		}

		// The next getSeekBar and setStatusText calls look these views up again.
		statusText = null;
		seekBar = null;

		ActivityTracker.onStop(this);

		Analytics.startTracking(this);
	}
}
