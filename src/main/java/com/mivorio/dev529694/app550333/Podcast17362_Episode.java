/*
 * Shows one episode of a podcast playlist and lets the user play, pause, seek, stream, download,
 * cancel, rewind or delete it. onStart loads the shared playlist, shows the chosen track, binds to
 * the audio player service and the audio cache service, and registers three broadcast receivers.
 * onStop saves the cache file, unbinds both services and unregisters the receivers. Between those
 * calls, service broadcasts and connection callbacks drive the status text, seek bar, download
 * progress bar, buttons and menus. All of them share the fields playlist, trackIndex, audioService
 * and audioCache. Most actions still work when a service is unbound: they start the service with
 * an intent that carries the episode URI.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

public class Podcast17362_Episode extends SherlockActivity
{
	/**
	 * Found lazily by setCurrentTime. startTimer does nothing until this has been looked up once.
	 */
	TextView currentTimeText;
	/**
	 * Cached seek bar whose progress and max are in milliseconds. onStop clears it, and
	 * getSeekBar, resetProgress and updateSeekBar find it again.
	 */
	SeekBar seekBar;
	/**
	 * Set by AudioServiceConnection and cleared on disconnect and in onStop. Every use checks it
	 * for null first.
	 */
	AudioService audioService;
	/**
	 * Becomes true in onServiceConnected even when the binder returned no service object.
	 */
	boolean serviceBound;
	/**
	 * Set before bindService is called, so a second onStart before the connection callback does
	 * not bind again. onStop unbinds when this flag or serviceBound is set.
	 */
	private boolean serviceBindRequested;
	/**
	 * The cache service object, or null while the cache service is not bound. Most download and
	 * status logic falls back to defaults or service intents when it is null.
	 */
	AudioCacheService audioCache;
	boolean cacheServiceBound;
	/**
	 * Plays the same role for the cache binding as serviceBindRequested does for the player
	 * binding.
	 */
	private boolean cacheBindRequested;
	/**
	 * Taken from Podcast17362_PlaylistManager in onStart or onNewIntent. It stays null until one
	 * of those runs.
	 */
	Playlist playlist;
	/**
	 * A value of -1 means not yet resolved. onCreate looks it up by activity name and uses it for
	 * the action bar title and analytics label.
	 */
	int themeId = -1;
	/**
	 * Index of the track being shown, or -1 when none is shown. It is saved under "Track" in
	 * onSaveInstanceState.
	 */
	int trackIndex = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item, so the share intent is never built.
	 */
	private boolean menuShareEnabled = false;
	/**
	 * Replaced from PodcastPreferences on every onStart. PlayClickListener and ACTION_PLAY pass it
	 * to startPlayback.
	 */
	PlayMode playMode = PlayMode.STREAM;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * One helper shared by all instances. It supplies the action bar icon.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Cached by onCreateOptionsMenu. These stay null until the menu exists, and the update methods
	 * skip null items.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Used to post ClearStatusTask after a deletion message.
	 */
	final Handler handler = new Handler();
	/**
	 * Looks up the seek bar on first use. Callers check the result and then use the seekBar field
	 * directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar==null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}
	/**
	 * A static flag that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean downloadsEnabled = true;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundFrosting;
	/**
	 * Looked up lazily by both download receivers, which show it while a download runs and hide it
	 * on completion, cancel or error.
	 */
	ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
    /**
     * The same two listener instances are swapped onto the buttons container by
     * updatePlaybackButtons, so a tap on the container plays or pauses.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * The cache's own status wins unless the cache is unbound or reports NONE. For example, a
     * cached DOWNLOADED status with default PLAYING gives DOWNLOADED, and an unbound cache gives
     * PLAYING.
     */
    final CacheStatus resolveStatus(String url, CacheStatus defaultValue) {
		final CacheStatus status = (audioCache!=null) ? audioCache.getStatus(url) : CacheStatus.NONE;
		return (status==CacheStatus.NONE) ? defaultValue : status;
	}

	/**
	 * Fills the screen for the playlist item at index and makes it the shown track. It then syncs
	 * download status, seek position, menus and playback state with the services. If there is no
	 * playlist or no item at index, nothing changes, not even trackIndex.
	 */
	private void showTrack(int index) {
		if (playlist!=null) {
			AudioItem item = playlist.getItem(index);
			if (item!=null) {
				trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				if (item.getPubDate()!=null && item.getPubDate().length()>0) {
					// A parsed date becomes a relative span with minute resolution and abbreviated
					// units. A date that cannot be parsed is shown as the raw feed string.
					Date pubDate = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (pubDate!=null) {
						date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						date = item.getPubDate();
					}
				}
				// Always empty, so the artist heading, line and text are hidden by the else branch
				// further down.
				String by = ""; //No artist is shown for episodes
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText!=null) titleText.setText(title);
				TextView trackText = (TextView) findViewById(R.id.track_text);
				String trackStr = null;
				// The format receives a one-based position and the playlist size. For example,
				// index 0 of a 12-item playlist passes 1 and 12.
				if (trackIndex!=-1 && playlist!=null) {
					trackStr = getString(R.string.x_of_y, trackIndex+1, playlist.size());
				}
				if (trackStr!=null) {
					if (trackText!=null) {
						trackText.setText(trackStr);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackText!=null) trackText.setVisibility(View.GONE);
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date!=null && date.length()>0) {
					if (dateText!=null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateText!=null) dateText.setVisibility(View.GONE);
				}
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText!=null) {
					// A null description falls back to the no_description string instead of
					// leaving the previous episode's text.
					if (description!=null) descriptionText.setText(description);
					else descriptionText.setText(getString(R.string.no_description));
				}
				TextView artistHeader = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if (by!=null && by.length()>0) {
					if (artistHeader!=null) artistHeader.setVisibility(View.VISIBLE);
					if (artistLine!=null) artistLine.setVisibility(View.VISIBLE);
					if (artistText!=null) {
						artistText.setText(by);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeader!=null) artistHeader.setVisibility(View.GONE);
					if (artistLine!=null) artistLine.setVisibility(View.GONE);
					if (artistText!=null) artistText.setVisibility(View.GONE);
				}

				// Status text is set first from the cache. If the cache is unbound,
				// updateDownloadStatus leaves the text untouched.
				updateDownloadStatus(item.getUri());
				// Item duration is in seconds and the seek bar works in milliseconds, so 90
				// seconds sets a max of 90000. The max is set before the cached position is
				// restored at the next step, so that position is not clamped to an older, smaller
				// max.
				if (item.getDuration()>0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar()!=null) seekBar.setMax(item.getDuration()*1000);
				}
				updateProgressFromCache(item.getUri());
				// The menus depend on trackIndex, which was just changed, so both are recomputed
				// here.
				updateGotoMenu();
				updateMenuVisibility();

				//Check if current playback...
				if (audioService!=null) {
					// Buttons follow the service's playing flag, whichever track the service
					// holds.
					updatePlaybackButtons(audioService.isPlaying());
					PlayerState state = audioService.getPlayerState();
					// Playing and Paused update this screen only when the service holds this
					// playlist and this track.
					if (state==PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						updateSeekBar();
						startTimer();
						setStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
					}
					else if (state==PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						pauseTimer();
						setStatusText(CacheStatus.PAUSED);
					}
					else if (state==PlayerState.Stopped) {
						resetProgress();
						startTimer();
						setStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
					}
					else if (state==PlayerState.Preparing) {
						startTimer();
						if (playlist!=null) {
							AudioItem selected = playlist.getItem(trackIndex);
							if (selected!=null) {
								if (selected.isDownloadable()) {
									if (audioCache==null || audioCache.isDownloaded(selected.getUri())==false) setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Starting the service keeps it running on its own after this activity unbinds. It binds only
	 * if not yet bound; if it is already bound, the seek bar is refreshed at once, because
	 * onServiceConnected will not run again.
	 */
	private void startAudioService(Intent audioServiceIntent) {
		startService(audioServiceIntent);
		if (serviceBound==false) {
			serviceBindRequested = true;
			bindService(audioServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}

	/**
	 * Takes the service out of the shared ServiceBinder type. Once the service object exists it
	 * refreshes the seek bar, which needs audioService.
	 */
	private class AudioServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName serviceName, IBinder binder) {
			ServiceBinder playerBinder = (ServiceBinder) binder;
			audioService = (AudioService) playerBinder.getService();
			serviceBound = true;
			if (audioService == null) return;
			updateSeekBar();
		}
		/**
		 * Clears both flags, so the next onStart binds again.
		 */
		public void onServiceDisconnected(ComponentName serviceName) {
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
	}
	private ServiceConnection audioServiceConnection = new AudioServiceConnection();

	/**
	 * On connect, refreshes status, saved position and menu visibility, but only when a track is
	 * already shown, because all three are keyed by the current track's URI.
	 */
	private class AudioCacheServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName serviceName, IBinder binder) {
			ServiceBinder cacheBinder = (ServiceBinder) binder;
			audioCache = (AudioCacheService) cacheBinder.getService();
			cacheServiceBound = true;
			if (audioCache == null) return;
			if (playlist!=null && trackIndex!=-1) {
				updateDownloadStatus(getCurrentFileUrl());
				updateProgressFromCache(getCurrentFileUrl());
				updateMenuVisibility();
			}
		}
		/**
		 * Clears both flags, so the next onStart binds again.
		 */
		public void onServiceDisconnected(ComponentName serviceName) {
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}
	}
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection();

	/**
	 * Handles cache service broadcasts. Except for LOADED, each branch acts only when the URI
	 * extra equals the shown track's URI, so events for other episodes are ignored. The handlers
	 * use the enclosing activity directly rather than the stored someActivity.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast17362_Episode someActivity;
		public AudioCacheServiceReceiver(Podcast17362_Episode parent) {
			someActivity = parent;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// LOADED counts only for this activity's cache file, the same name that onStop saves.
			if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
				if (fileName!=null) {
					if (fileName.equals("Podcast17362_cache.dat")) {
						updateMenuVisibility();
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri!=null && fromUri.length()>0) {
					if (fromUri.equals(getCurrentFileUrl())) {
						updateMenuVisibility();
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri!=null && fromUri.length()>0) {
					if (fromUri.equals(getCurrentFileUrl())) {

						if (downloadProgress==null) downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						if (downloadProgress!=null) {
							downloadProgress.setVisibility(View.GONE);
						}
						updateMenuVisibility();

						// AUTOPLAY is false when the extra is absent. Download-and-play requests
						// sent by intent from onContextItemSelected set it to true.
						boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
						if (autoPlay==true) {
							Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							setStatusText(CacheStatus.PLAYING);
							// The status is recorded together with the player's current position
							// when the service is bound. Otherwise only the status is recorded.
							if (fromUri!=null && audioCache!=null && playlist!=null) {
								int currentPosition = (audioService!=null) ? audioService.getPosition() : -1;
								if (currentPosition!=-1) audioCache.setStatusAt(fromUri, currentPosition, CacheStatus.PLAYING);
								else audioCache.setStatus(fromUri, CacheStatus.PLAYING);
							}
							// Player type 2 is the same value AudioServiceReceiver requires before
							// it updates this screen.
							audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
							audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
							startAudioService(audioServiceIntent);
						}
						else {
							setStatusText(CacheStatus.DOWNLOADED);
							if (fromUri!=null && audioCache!=null && playlist!=null) {
								int currentPosition = (audioService!=null) ? audioService.getPosition() : -1;
								if (currentPosition!=-1) audioCache.setStatusAt(fromUri, currentPosition, CacheStatus.DOWNLOADED);
								else audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri!=null && fromUri.length()>0) {
					if (fromUri.equals(getCurrentFileUrl())) {
						setStatusMessage(context.getString(R.string.status_deleted));
						if (handler!=null) handler.postDelayed(new ClearStatusTask(), 4500);
						Toast.makeText(Podcast17362_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri!=null && fromUri.length()>0) {
					if (fromUri.equals(getCurrentFileUrl())) {
						setStatusText(CacheStatus.CANCELLED);
						updateMenuVisibility();
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri!=null && fromUri.length()>0) {
					if (fromUri.equals(getCurrentFileUrl())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
						if (errorMessage!=null && errorMessage.length()>0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else {
							setStatusText(CacheStatus.ERROR);
						}
						updateMenuVisibility();
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
				if (fromUri!=null && fromUri.length()>0) {
					if (fromUri.equals(getCurrentFileUrl())) {
						String statusStr = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
						if (statusStr!=null) {
							CacheStatus status = CacheStatus.valueOf(statusStr);
							setStatusText(status);
							updateMenuVisibility();
						}
					}
				}
			}
		}
	}
	/**
	 * Handles progress, cancel and error broadcasts from the file downloader, each only for the
	 * shown track's URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		final Podcast17362_Episode someActivity;
		public FileDownloaderReceiver(Podcast17362_Episode parent) {
			someActivity = parent;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (url!=null && url.length()>0) {
					if (url.equals(getCurrentFileUrl())) {
						// Both byte counts default to 0. A total of 0, meaning an unknown length,
						// shows only the bytes received and leaves the progress bar unchanged.
						long progress = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0);
						if (total>0) {
							setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
							if (downloadProgress==null) downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							if (downloadProgress!=null) {
								// Max and progress are both converted with
								// TimeFormatter.toKilobytes so they share a unit that fits the
								// bar's int range. The bar hides itself once progress reaches the
								// total in those units.
								downloadProgress.setMax(TimeFormatter.toKilobytes(total));
								downloadProgress.setProgress(TimeFormatter.toKilobytes(progress));
								downloadProgress.setVisibility((TimeFormatter.toKilobytes(progress) < TimeFormatter.toKilobytes(total)) ? View.VISIBLE : View.GONE);
							}
						}
						else {
							setStatusMessage(TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
						}
						updateMenuVisibility();
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (url!=null && url.length()>0) {
					if (url.equals(getCurrentFileUrl())) {
						setStatusText(CacheStatus.CANCELLED);
						// Hides the progress bar, because no more progress will arrive for this
						// download.
						if (downloadProgress==null) downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						if (downloadProgress!=null) {
							downloadProgress.setVisibility(View.GONE);
						}
						updateMenuVisibility();
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (url!=null && url.length()>0) {
					if (url.equals(getCurrentFileUrl())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
						if (errorMessage!=null && errorMessage.length()>0) {
							setStatusMessage(context.getString(R.string.error_message, errorMessage));
						}
						else {
							setStatusText(CacheStatus.ERROR);
						}
						// Hides the progress bar, because no more progress will arrive for this
						// download.
						if (downloadProgress==null) downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						if (downloadProgress!=null) {
							downloadProgress.setVisibility(View.GONE);
						}
						updateMenuVisibility();
					}
				}
			}
		}
	}
	/**
	 * Adds the entry only if no item with that id exists, so repeated calls never add a duplicate.
	 * Each entry uses group 0 and order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int cmd, int menuRes) {
		android.view.MenuItem item = menu.findItem(cmd);
		if (item==null) menu.add(0, cmd, 0, menuRes);
	}
	/**
	 * Ids of the context menu entries built in onCreateContextMenu and handled in
	 * onContextItemSelected.
	 */
	private static final int ACTION_DOWNLOAD_AND_PLAY = 11;
	private static final int ACTION_DOWNLOAD_ONLY = 12;
	private static final int ACTION_CANCEL_DOWNLOAD = 13;
	private static final int ACTION_STREAM = 14;
	private static final int ACTION_PLAY = 15;
	private static final int ACTION_PAUSE = 16;
	private static final int ACTION_STOP = 17;
	private static final int ACTION_REWIND = 18;
	private static final int ACTION_DELETE = 19;
	/**
	 * STOPPED and READY clear the status line. Every other status shows its own label.
	 */
	private void setStatusText(CacheStatus status) {
		if (statusText==null) statusText = (TextView) findViewById(R.id.status_text);
		if (statusText!=null) {
			if (status==CacheStatus.STOPPED || status==CacheStatus.READY) statusText.setText("");
			else statusText.setText(status.getLabel(this));
		}
	}

	/**
	 * Picks one path per item. Local files and assets play at once; live streams and
	 * non-downloadable items do nothing; without the cache a toast is shown; cached files play;
	 * stream mode plays from the network; otherwise a download is requested if one is not already
	 * pending. Every play path passes the seek bar position as SEEK_TO and stores it in the cache.
	 */
	private void startPlayback(PlayMode playMode) {
		if (playlist==null) return;
		if (playlist.isValidIndex(trackIndex)==false) return;
		// The service gets this playlist and the user-initiated flag before the PLAY intent
		// reaches it, so the track index in the intent refers to this playlist.
		if (audioService!=null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item==null) return;
		if (item.isLocalFile() || item.isAsset()) {
			Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			// The seek bar position in milliseconds becomes the start point. The copy stored in
			// the cache keeps the resume point for later.
			int pos = getSeekProgress();
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", pos);
			if (audioCache!=null) audioCache.setProgress(item.getUri(), pos);
			setStatusText(CacheStatus.PLAYING);
			startAudioService(audioServiceIntent);
			return;
		}
		// Only downloadable, non-live items go on to the cache logic below.
		if (item.isLiveStream() || item.isDownloadable()==false) {
			return;
		}
		if (audioCache==null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}
		if (audioCache.isDownloaded(item.getUri())) {
			Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			int pos = getSeekProgress();
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", pos);
			audioCache.setProgress(item.getUri(), pos);
			// Even when the file is downloaded, the label says STREAMING if the service is already
			// streaming this same file.
			if (audioService!=null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
				setStatusText(CacheStatus.STREAMING);
			}
			else {
				setStatusText(CacheStatus.PLAYING);
			}
			startAudioService(audioServiceIntent);
		}
		else if (playMode==PlayMode.STREAM) {
			Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			int pos = getSeekProgress();
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", pos);
			audioCache.setProgress(item.getUri(), pos);
			// The reverse case: in stream mode, if the service is already playing this file
			// locally, the label says PLAYING.
			if (audioService!=null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
				setStatusText(CacheStatus.PLAYING);
			}
			else {
				setStatusText(CacheStatus.STREAMING);
			}
			startAudioService(audioServiceIntent);
		}
		else if (isDownloadable(item.getUri())) {
			final String link = item.getUri();
			if (link!=null && link.length()>0) {
				if (StorageChecker.isExternalStorageAvailable()) {
					audioCache.setProgress(item.getUri(), getSeekProgress());
					if (audioCache.requestDownload(link, false, true)==false) {
						Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows exactly one of play and pause, and points the container's click listener at the
	 * matching action.
	 */
	private void updatePlaybackButtons(boolean isPlaying) {
		if (playButton==null) playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton==null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView==null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView!=null) buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		if (playButton!=null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton!=null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * False when the cache is unbound or the episode is queued, downloading, downloaded or
	 * playing. Any other status, including NONE, allows a download.
	 */
	private boolean isDownloadable(String url) {
		if (audioCache==null) return false;
		CacheStatus status = audioCache.getStatus(url);
		if (status==CacheStatus.QUEUED) return false;
		if (status==CacheStatus.DOWNLOADING) return false;
		if (status==CacheStatus.DOWNLOADED) return false;
		if (status==CacheStatus.PLAYING) return false;
		return true;
	}
	/**
	 * True whenever the service holds the same playlist, whatever its track or player state.
	 */
	private boolean isPlaylistTrackPlaying() {
		if (audioService==null || playlist==null) return false;
		if (playlist.isSamePlaylist(audioService.getPlaylist())) return true;
		return false;
	}

	/**
	 * False when the cache is unbound.
	 */
	private boolean isQueuedOrDownloading(String url) {
		if (audioCache==null) return false;
		CacheStatus status = audioCache.getStatus(url);
		if (status==CacheStatus.QUEUED || status==CacheStatus.DOWNLOADING) return true;
		return false;
	}

	/**
	 * Checks only that the service holds the same playlist and is on the shown track; the player
	 * state is not checked.
	 */
	private boolean isCurrentTrackPlaying() {
		if (audioService==null || playlist==null) return false;
		if (playlist.isSamePlaylist(audioService.getPlaylist())==false) return false;
		if (audioService.getTrackIndex()==trackIndex) return true;
		return false;
	}
	/**
	 * A null or empty URL never matches, even when no track is shown.
	 */
	final boolean isCurrentFile(String url) {
		if (url==null || url.length()<=0) return false;
		String current = getCurrentFileUrl();
		return (url.equals(current));
	}

	/**
	 * Plays with the preferred mode and sends an analytics event.
	 */
	private class PlayClickListener implements View.OnClickListener {
		public void onClick(View view) {
			startPlayback(playMode);
			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17362");
		}
	}

	private class PauseClickListener implements View.OnClickListener {
		public void onClick(View view) {
			pausePlayback();
		}
	}

	/**
	 * Acts only when the service is on this playlist and this track. The cache is marked PAUSED
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService==null || playlist==null) return;
		if (playlist.isSamePlaylist(audioService.getPlaylist())==false) return;
		if (audioService.getTrackIndex()==trackIndex) {
			if (audioCache!=null) audioCache.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
			startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}
	/**
	 * Handles player service broadcasts: state, position, track and error changes.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast17362_Episode someActivity;
		public AudioServiceReceiver(Podcast17362_Episode parent) {
			someActivity = parent;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
				AudioItem changedItem = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
				// The screen changes only for player type 2, when the playlist's current index is
				// the shown track and the broadcast item matches that current item. Any other
				// state change is treated as another track playing: progress resets and the play
				// button shows.
				if (playerType==2 && playlist!=null && changedItem!=null && playlist.getCurrentIndex()==trackIndex && changedItem.isSameItem(playlist.getCurrentItem())) {
					// The STATE extra holds the name of a PlayerState constant.
					PlayerState state = PlayerState.valueOf(stateStr);
					updatePlaybackButtons(state==PlayerState.Playing);
					if (state==PlayerState.Playing) {
						updateSeekBar();
						startTimer();
						setStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
					}
					else if (state==PlayerState.Paused) {
						pauseTimer();
						setStatusText(CacheStatus.PAUSED);
					}
					else if (state==PlayerState.Stopped) {
						resetProgress();
						startTimer();
						setStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
					}
					else if (state==PlayerState.Preparing) {
						startTimer();
						if (playlist!=null) {
							AudioItem selected = playlist.getItem(trackIndex);
							if (selected!=null) {
								if (selected.isDownloadable()) {
									if (audioCache==null || audioCache.isDownloaded(selected.getUri())==false) setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
					// Once playback starts, the goto entry may need to change, so it is
					// recomputed.
					PlayerState currentState = PlayerState.valueOf(stateStr);
					if (currentState==PlayerState.Playing) {
						updateGotoMenu();
					}
				}
				else {
					resetProgress();
					updatePlaybackButtons(false);
					startTimer();
				}
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
				String url = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
				if (isCurrentFile(url)) {
					int pos = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
					if (getSeekBar()!=null) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatMillis(pos));
					}
					if (audioCache!=null) {
						audioCache.setProgress(url, pos);
					}
				}
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				//Nothing to update for this broadcast
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
				if (index!=trackIndex) showTrack(index);
			}
			else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
				if (audioService!=null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
	}
	/**
	 * Shows free text in the status line, in place of a CacheStatus label.
	 */
	final void setStatusMessage(String message) {
		if (statusText==null) statusText = (TextView) findViewById(R.id.status_text);
		if (statusText!=null) statusText.setText(message);
	}

	/**
	 * Returns 0 when the seek bar cannot be found.
	 */
	private int getSeekProgress() {
		return (getSeekBar()!=null) ? seekBar.getProgress() : 0;
	}
	/**
	 * Does nothing while the cache is unbound, so the previous status text remains.
	 */
	final void updateDownloadStatus(String url) {
		if (audioCache!=null) {
			CacheStatus status = (audioCache!=null) ? audioCache.getStatus(url) : CacheStatus.READY;
			setStatusText(status);
		}
	}

	/**
	 * The shown track's URI, or an empty string when there is no playlist or item. Every URI
	 * comparison in this class goes through here.
	 */
	final String getCurrentFileUrl() {
		AudioItem item = (playlist!=null) ? playlist.getItem(trackIndex) : null;
		return (item!=null) ? item.getUri() : "";
	}

	/**
	 * Only a positive saved position is applied. A position of 0 leaves the bar as it is.
	 */
	final void updateProgressFromCache(String url) {
		if (audioCache!=null) {
			int pos = audioCache.getProgress(url);
			if (pos>0 && getSeekBar()!=null) {
				seekBar.setProgress(pos);
				setCurrentTime(TimeFormatter.formatMillis(pos));
			}
		}
	}

	/**
	 * The goto entry is visible when the service is bound, a track is shown, the service holds
	 * this playlist, and the playlist's current index differs from the shown track. The menu is
	 * invalidated only when visibility actually changes.
	 */
	final void updateGotoMenu() {
		if (gotoTrackItem!=null) {
			boolean isVisible = gotoTrackItem.isVisible();
			boolean needsVisible = (audioService!=null && trackIndex!=-1 && isPlaylistTrackPlaying() && !(playlist!=null && playlist.getCurrentIndex()==trackIndex));
			if (isVisible!=needsVisible) {
				gotoTrackItem.setVisible(needsVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText==null) totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText!=null) totalTimeText.setText(time);
	}

	/**
	 * Works out the download, cancel and delete visibility and invalidates the options menu only
	 * if one of them changed. All three are hidden when the cache or playlist is missing. After
	 * invalidation, onPrepareOptionsMenu recomputes the same items.
	 */
	final void updateMenuVisibility() {
		boolean menuChanged = false;
		if (audioCache!=null && playlist!=null) {
			final String url = getCurrentFileUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			// True when the item is downloadable and not yet in the cache. Download and cancel
			// both require it.
			final boolean downloadable = (item!=null && item.isDownloadable() && audioCache.isDownloaded(url)==false);
			if (downloadItem!=null) {
				boolean isVisible = downloadItem.isVisible();
				boolean needsVisible = downloadable && isDownloadable(url);
				if (isVisible!=needsVisible) {
					downloadItem.setVisible(needsVisible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem!=null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				// Here cancel shows only while the status is DOWNLOADING. onPrepareOptionsMenu
				// also counts QUEUED.
				boolean needsVisible = downloadable && (audioCache!=null && audioCache.getStatus(url)==CacheStatus.DOWNLOADING);
				if (isVisible!=needsVisible) {
					cancelDownloadItem.setVisible(needsVisible);
					menuChanged = true;
				}
			}
			if (deleteItem!=null) {
				boolean isVisible = deleteItem.isVisible();
				boolean needsVisible = item != null && item.isDownloadable() && audioCache.isDownloaded(getCurrentFileUrl());
				if (isVisible!=needsVisible) {
					deleteItem.setVisible(needsVisible);
					menuChanged = true;
				}
			}
		}
		else {
			if (downloadItem!=null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem!=null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					menuChanged = true;
				}
			}
			if (deleteItem!=null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					menuChanged = true;
				}
			}
		}
		if (menuChanged) invalidateOptionsMenu();
	}

	final void setCurrentTime(String time) {
		if (currentTimeText==null) currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText!=null) currentTimeText.setText(time);
	}

	/**
	 * Sets both the bar and the time label back to the start.
	 */
	final void resetProgress() {
		if (seekBar==null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar!=null) seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * The seek bar is always found again. When the service is prepared and on this track, the bar,
	 * position and total time come from the service. Otherwise the position comes from the cache.
	 * Either way a new SeekListener is attached and the buttons follow whether this track is
	 * playing.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService==null) return;
		boolean isThisCurrent = playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex()==trackIndex;
		if (audioService.isPrepared() && isThisCurrent==true) {
			//Background position listener will update seek as it changes
			seekBar.setMax(audioService.getDuration());
			int pos = audioService.getPosition();
			if (pos>0) {
				seekBar.setProgress(pos);
				setCurrentTime(TimeFormatter.formatMillis(pos));
			}
			else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int duration = audioService.getDuration();
			if (duration>0) {
				setTotalTime(TimeFormatter.formatMillis(duration));
			}
			else {
				setTotalTime("0:00");
			}
			if (audioService.isPlaying()) {
				// Reschedules this method through progressRunnable once a second while the service
				// is playing this track. The loop ends when playback stops, the track changes or
				// onStop clears audioService.
				seekBar.postDelayed(progressRunnable, 1000);
			}
		}
		else {
			AudioItem item = (playlist!=null) ? playlist.getItem(trackIndex) : null;
			if (audioCache!=null && item!=null) {
				int pos = audioCache.getProgress(item.getUri());
				if (pos>0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatMillis(pos));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			else {
				// Without the cache, only the bar resets and the time label keeps its text.
				seekBar.setProgress(0);
			}
		}
		// Listener is reattached on every refresh because this method finds the seek bar again
		// each time.
		seekBar.setOnSeekBarChangeListener(new SeekListener());
		boolean isPlaying = false;
		if (audioService!=null) {
			isPlaying = (audioService.isPlaying() && isThisCurrent);
		}
		updatePlaybackButtons(isPlaying);
	}

	/**
	 * Reacts only to drags by the user. With the service bound it seeks the player and saves the
	 * position under the playlist's current item. Without the service it saves under the shown
	 * track, so the next play passes it as SEEK_TO.
	 */
	private final class SeekListener implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekCtrl, int progress, boolean fromUser) {
			if (fromUser==true) {
				if (audioService!=null) {
					audioService.seekTo(progress);
					if (playlist!=null && audioCache!=null) {
						AudioItem item = playlist.getCurrentItem();
						if (item!=null) audioCache.setProgress(item.getUri(), progress);
					}
				}
				else {
					if (playlist!=null && audioCache!=null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item!=null) audioCache.setProgress(item.getUri(), progress);
					}
				}
				// The time label follows the drag in both cases.
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
		public void onStartTrackingTouch(SeekBar seekCtrl) {}
		public void onStopTrackingTouch(SeekBar seekCtrl) {}
	}
	/**
	 * Posted after a deletion message to show the track's cache status again.
	 */
	private class ClearStatusTask implements Runnable {
		public void run() {
			updateDownloadStatus(getCurrentFileUrl());
		}
	}
	/**
	 * Posted by updateSeekBar to itself for the once-a-second refresh.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateSeekBar();
		}
	};
	final void pauseTimer() {
        if (progressTimer!=null) {
            progressTimer.pause();
        }
	}
    /**
     * Does nothing until currentTimeText has been looked up.
     */
    final void startTimer() {
        if (progressTimer!=null && currentTimeText!=null) {
            progressTimer.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer's notifications are ignored; the seek bar is driven by updateSeekBar and position
     * broadcasts.
     */
    private class ProgressCallback implements ProgressTimer.CallbackNotify {
        public void notifyChanged() {
        }

        public void notifyExpired() {
        }
    }

    private ProgressTimer progressTimer = new ProgressTimer(new ProgressCallback());

	/**
	 * Notifies ActivityTracker before finishing.
	 */
	@Override
	public void onBackPressed () {
		ActivityTracker.onBackPressed(this);
		finish();
	}
	/**
	 * Each download, cancel and delete entry calls the cache directly when it is bound. Otherwise
	 * download and delete start the cache service with the URI, and the download intent also
	 * carries AUTOPLAY; cancel does nothing while unbound.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		switch (item.getItemId()) {
			case ACTION_DOWNLOAD_AND_PLAY:
				if (audioCache!=null) {
					audioCache.requestDownload(getCurrentFileUrl(), false, true);
				}
				else {
					Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
					startService(cacheServiceIntent);
				}
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17362");
				return true;
			case ACTION_DOWNLOAD_ONLY:
				if (audioCache!=null) {
					audioCache.requestDownload(getCurrentFileUrl(), false, false);
				}
				else {
					Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(cacheServiceIntent);
				}
				return true;
			case ACTION_CANCEL_DOWNLOAD:
				if (audioCache!=null) {
					audioCache.cancelDownload(getCurrentFileUrl());
				}
				return true;
			case ACTION_STREAM:
				startPlayback(PlayMode.STREAM);
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17362");
				return true;
			case ACTION_PLAY:
				startPlayback(playMode);
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17362");
				return true;
			case ACTION_PAUSE:
				// Pause is sent only if the service is on this track.
				if (isCurrentTrackPlaying()==true) pausePlayback();
				return true;
			case ACTION_STOP:
				if (isPlaylistTrackPlaying()==true) startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				return true;
			// isPlaylistTrackPlaying already guarantees audioService is non-null. The saved
			// position is reset for the playlist's current item, while the bar is reset only if
			// that item is the shown track.
			case ACTION_REWIND:
				if (isPlaylistTrackPlaying()==true) {
					audioService.seekTo(0);
					if (playlist!=null && audioCache!=null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem!=null) audioCache.setProgress(currentItem.getUri(), 0);
					}
					if (getSeekBar()!=null && isCurrentTrackPlaying()==true) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case ACTION_DELETE:
				if (audioCache!=null) {
					audioCache.deleteItem(getCurrentFileUrl());
				}
				else {
					Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					startService(cacheServiceIntent);
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Sets up the layout, status color, button listeners and context menu registration, the action
	 * bar title and the overlay color. Long-pressing the play, pause or buttons views opens the
	 * context menu. The playlist and services are loaded later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17362);
		Analytics.setAppContext(this);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText!=null) {
			// An invalid color string throws IllegalArgumentException, and the status text then
			// keeps its layout color.
			try {
				int color = ColorParser.parseColor("#bebebe");
				statusText.setTextColor(color);
			}
			catch (IllegalArgumentException ex) {}
		}

		if (playButton==null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton!=null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton==null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton!=null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView==null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView!=null) registerForContextMenu(buttonsView);

		// A negative theme index falls back to the app name for the title.
		if (themeId==-1) {
			themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17362");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar!=null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
			if (themeId>=0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			}
			else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		View overlay = findViewById(R.id.background_frosting);
		if (overlay!=null) overlay.setBackgroundColor(0x7f333333);

		// The restored index is shown by onStart once the playlist is loaded.
		if (savedInstanceState!=null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist!=null && trackIndex!=-1) showTrack(trackIndex);
		}
		if (playlist!=null && trackIndex==-1) {
			Intent sourceIntent = getIntent();
			if (sourceIntent!=null) {
				int index = sourceIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17362_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}
		ActivityTracker.onCreate(this);
		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Built only when the cache and playlist are available. There are three cases: a downloadable
	 * episode not yet cached gets download, cancel, stream, pause and stop entries; otherwise,
	 * with the player bound, play, pause and stop; otherwise only play. Rewind and delete are
	 * added in every case when they apply.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu==null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (audioCache!=null && playlist!=null) {
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean downloadable = (item!=null && item.isDownloadable() && audioCache.isDownloaded(getCurrentFileUrl())==false);
			if (downloadable) {
				// Download entries need downloads enabled and no queued, downloading, downloaded
				// or playing status.
				if (downloadsEnabled==true && isDownloadable(getCurrentFileUrl())) {
					addMenuItem(menu, ACTION_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, ACTION_DOWNLOAD_ONLY, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFileUrl())) {
					addMenuItem(menu, ACTION_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				final String url = getCurrentFileUrl();
				// Streaming is offered unless the cache says streaming, downloading, downloaded,
				// playing or paused.
				boolean canStream = true;
				CacheStatus status = (audioCache!=null) ? audioCache.getStatus(url) : null;
				if (status==CacheStatus.STREAMING || status==CacheStatus.DOWNLOADING ||
						status==CacheStatus.DOWNLOADED || status==CacheStatus.PLAYING ||
						status==CacheStatus.PAUSED) canStream = false;
				if (canStream) {
					addMenuItem(menu, ACTION_STREAM, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying()==true && (audioService!=null && audioService.isPlaying())) {
					addMenuItem(menu, ACTION_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying()==true && (audioService!=null && (audioService.isPlaying() || audioService.isPaused()))) {
					addMenuItem(menu, ACTION_STOP, R.string.audio_context_menu_stop);
				}
			}
			else if (audioService!=null) {
				if (isCurrentTrackPlaying()==false || audioService.isPlaying()==false) {
					addMenuItem(menu, ACTION_PLAY, R.string.audio_context_menu_play);
				}
				if (isCurrentTrackPlaying()==true && (audioService!=null && audioService.isPlaying())) {
					addMenuItem(menu, ACTION_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying()==true && (audioService!=null && (audioService.isPlaying() || audioService.isPaused()))) {
					addMenuItem(menu, ACTION_STOP, R.string.audio_context_menu_stop);
				}
			}
			else {
				if (isCurrentTrackPlaying()==false || audioService.isPlaying()==false) {
					addMenuItem(menu, ACTION_PLAY, R.string.audio_context_menu_play);
				}
			}
			// Rewind is offered only after playback has moved past the start.
			if (seekBar!=null && seekBar.getProgress()>0) {
				addMenuItem(menu, ACTION_REWIND, R.string.audio_context_menu_rewind);
			}
			if (audioCache.isDownloaded(getCurrentFileUrl())) {
				addMenuItem(menu, ACTION_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Dialog id 0 is created and prepared by DialogFactory.
			case 0:
				return DialogFactory.createDialog(this);
		}
		return super.onCreateDialog(id);
	}
	/**
	 * Inflates the menu and caches the goto, download, cancel and delete items for the update
	 * methods. With sharing enabled it builds the share text from the shown item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Enable caching of menu items
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (menuShareEnabled==false) {
			menu.removeItem(R.id.share);
		}
		else {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem!=null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider!=null) {
					provider.setShareHistoryFileName("share_history.xml");
					String shareMessage = "";
					String activityTitle = getTitle().toString();
					if (playlist!=null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item!=null) {
							shareMessage = item.getTitle();
							String author = item.getArtist();
							String source = item.getAlbum();
							String pubDateStr = item.getPubDate();
							boolean hasAuthor = (author!=null && author.length()>0);
							boolean hasSource = (source!=null && source.length()>0);
							boolean hasPubDate = (pubDateStr!=null && pubDateStr.length()>0);
							// The builder appends available author, source and parsed date in
							// parentheses, separated by commas, then a space and the URI. For
							// example, a title with an author and a date gives title (author,
							// date) followed by the URI.
							if (hasAuthor || hasSource || hasPubDate) {
								shareMessage = shareMessage + " (";
								if (hasAuthor) {
									shareMessage = shareMessage + author;
									if (hasSource) shareMessage = shareMessage + ", " + source;
									if (hasPubDate) {
										Date pubDate = DateParser.parse(pubDateStr);
										if (pubDate!=null) shareMessage = shareMessage + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (hasSource) {
									shareMessage = shareMessage + source;
									if (hasPubDate) {
										Date pubDate = DateParser.parse(pubDateStr);
										if (pubDate!=null) shareMessage = shareMessage + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (hasPubDate) {
									Date pubDate = DateParser.parse(pubDateStr);
									if (pubDate!=null) shareMessage = shareMessage + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
								shareMessage = shareMessage + ")";
							}
							shareMessage = shareMessage + " ";
							shareMessage = shareMessage + item.getUri();
						}
					}
					else {
						// Without a playlist, the activity title is shared instead.
						shareMessage = activityTitle;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareMessage));
					provider.setShareIntent(shareIntent);
				}
			}
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Clears the overlay image and background drawables when the view is held.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (backgroundFrosting!=null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}
	/**
	 * Takes the manager's current playlist if there is one. A TRACK_INDEX of -1, or a missing
	 * extra, keeps the shown track.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		if (newIntent!=null) {
			setIntent(newIntent);
			Playlist currentPlaylist = Podcast17362_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist!=null) playlist = currentPlaylist;
            int index = newIntent.getIntExtra("TRACK_INDEX", -1);
            if (index!=-1) showTrack(index);
		}
	}
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			// Stop is sent whenever the service holds this playlist, whichever track it is on.
			case R.id.stop:
				if (isPlaylistTrackPlaying()) startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				return true;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.download:
				if (audioCache!=null) {
					audioCache.requestDownload(getCurrentFileUrl(), false, false);
				}
				else {
					Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(cacheServiceIntent);
				}
				return true;
			case R.id.cancel_download:
				if (audioCache!=null) {
					audioCache.cancelDownload(getCurrentFileUrl());
				}
				return true;
			// Jumps to the playlist's current index. A toast is shown when there is none or when
			// there is no playlist.
			case R.id.goto_current_track:
				if (playlist!=null) {
					int index = playlist.getCurrentIndex();
					if (index!=-1) {
						showTrack(index);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.rewind:
				if (isPlaylistTrackPlaying()==true) {
					audioService.seekTo(0);
					if (playlist!=null && audioCache!=null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem!=null) audioCache.setProgress(currentItem.getUri(), 0);
					}
					if (getSeekBar()!=null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			case R.id.delete:
				if (audioCache!=null) {
					audioCache.deleteItem(getCurrentFileUrl());
				}
				else {
					Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					startService(cacheServiceIntent);
				}
				return true;
		}
		// Unhandled items go to ActionBarHelper first and then to the superclass.
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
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
			case 0:
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}
	/**
	 * Recomputes visibility every time the menu is prepared. Goto shows when the service holds
	 * this playlist and the playlist's current index is set and differs from the shown track. The
	 * download entries need downloads enabled, the cache and the playlist; otherwise they are
	 * hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem!=null) {
			if (playlist!=null && audioService!=null) {
				boolean cond1 = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				boolean cond2 = (index!=-1 && index!=trackIndex);
				gotoTrackItem.setVisible(cond1 && cond2);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadsEnabled && audioCache!=null && playlist!=null) {
			final String url = getCurrentFileUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean downloadable = (item!=null && item.isDownloadable() && audioCache.isDownloaded(url)==false);
			if (downloadItem!=null) {
				downloadItem.setVisible(downloadable && isDownloadable(url));
			}
			if (cancelDownloadItem!=null) {
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(url));
			}
			if (deleteItem!=null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isDownloaded(getCurrentFileUrl()));
			}
		}
		else {
			if (downloadItem!=null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem!=null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem!=null) {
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
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// onCreate reads the track back under the same "Track" key.
		savedInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the playlist, shows the saved or requested track, reads the play mode, binds each
	 * service once, registers the receivers and refreshes the seek bar. Until the connection
	 * callbacks run, the parts that depend on the services show defaults.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		if (playlist==null) {
			playlist = Podcast17362_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast17362_PlaylistManager.getCurrentPlaylist();
			Playlist currentPlaylist = playlist;
		}
		if (playlist!=null) {
			// A track restored from saved state wins over the intent's TRACK_INDEX.
			if (trackIndex!=-1) {
				showTrack(trackIndex);
			}
			else {
				Intent startIntent = getIntent();
				if (startIntent!=null) {
					int index = startIntent.getIntExtra("TRACK_INDEX", -1);
					if (index!=-1) {
						showTrack(index);
					}
				}
			}
		}
		// Read again on each start so preference changes take effect.
		playMode = PodcastPreferences.getPlayMode(this);
		// Binding only, without starting the service. Playback later starts it in
		// startAudioService so it outlives the binding.
		if (serviceBound==false && serviceBindRequested==false) {
			serviceBindRequested = true;
			Intent audioServiceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(audioServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (cacheServiceBound==false && cacheBindRequested==false) {
			cacheBindRequested = true;
			Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(cacheServiceIntent, cacheServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null. onStop nulls them, so every
		// start registers a fresh set.
		if (audioServiceReceiver==null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver!=null) registerReceiver(audioServiceReceiver, filter);
		}
		if (downloaderReceiver==null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver!=null) registerReceiver(downloaderReceiver, filter);
		}
		if (audioCacheReceiver==null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver!=null) registerReceiver(audioCacheReceiver, filter);
		}
		// Returns early until the player service is connected; onServiceConnected repeats it.
		updateSeekBar();
		Analytics.trackScreen(this, "Podcast Episode");
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Saves under the file name that the LOADED broadcast is matched against. While unbound,
		// the save goes through a service intent.
		if (audioCache!=null) audioCache.saveCache("Podcast17362_cache.dat");
		else {
			Intent cacheServiceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			cacheServiceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17362_cache.dat");
			startService(cacheServiceIntent);
		}
		// Unbinds when a bind was merely requested, too, so a pending connection is released.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheBindRequested) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}
		if (audioServiceReceiver!=null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (downloaderReceiver!=null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (audioCacheReceiver!=null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// These views are found again on the next use.
		statusText = null;
		seekBar = null;
		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}
}
