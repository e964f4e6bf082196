/*
 * Single-episode player screen for a podcast playlist, showing the track at currentTrack. onStart
 * binds an audio playback service and an audio cache service and registers three receivers that
 * push their events back into this activity's package-private fields and methods. onStop saves the
 * cache, unbinds both services, unregisters the receivers and drops the cached view references.
 * getCurrentUri, derived from currentTrack, decides which broadcasts and menu actions apply.
 * Playback goes to the audio service as intents. Downloads and deletions call the cache service
 * directly when it is bound and are sent as intents otherwise.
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

public class Podcast17354_Episode extends SherlockActivity {
	/**
	 * Null until the playback service is bound and again after onStop, so every caller checks it
	 * before use.
	 */
	AudioService audioService;
	/**
	 * audioBinding is true from the bindService call until onStop, whether or not the connection
	 * has completed; onStart checks both flags so it does not bind twice.
	 */
	boolean audioBound = false;
	private boolean audioBinding = false;
	
	/**
	 * Null while the cache service is unbound; download, delete and cancel actions then fall back
	 * to intents or do nothing.
	 */
	AudioCacheService audioCache;
	private boolean cacheServiceBinding;
	boolean cacheServiceBound;
	boolean seeking;
	
	/**
	 * Static and true; it gates the download items in the context menu and in
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;

	Playlist playlist;
	
	private TextView statusText;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	ProgressBar downloadProgress;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	/**
	 * -1 means the theme index is not resolved yet; onCreate looks it up only in that case.
	 */
	int themeId = -1;
	private static ThemeHelper themePrefs = new ThemeHelper();

	
	/**
	 * Index of the shown playlist item, or -1 before any track is shown; showTrack sets it only
	 * after finding an item at the index.
	 */
	int currentTrack = -1;
	private MenuItem goToCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building its share
	 * intent.
	 */
	private boolean showShareMenu = false ;
	
	/**
	 * Replaced in onStart with the user's preference; only the Play context action reads it.
	 */
	PlayMode streamMode = PlayMode.STREAM;

	/**
	 * Final and constructed with the activity; the cache receiver posts the delayed reset of the
	 * deleted status on it.
	 */
	final Handler handler = new Handler();

	/**
	 * updatePlayPauseButtons swaps these two listeners on the buttons container.
	 */
	private Podcast17354_PlayClickListener2 playClickListener = new Podcast17354_PlayClickListener2(this);
	private Podcast17354_PauseClickListener2 pauseClickListener = new Podcast17354_PauseClickListener2(this);

	
	
	/**
	 * Returns the cache's status for the URI, unless the cache is not bound or reports NONE, in
	 * which case the caller's default is returned; for example, DOWNLOADED stays DOWNLOADED, while
	 * NONE with a default of STOPPED gives STOPPED.
	 */
	final CacheStatus resolveStatus(String currentUri, CacheStatus defaultStatus){
		CacheStatus cacheStatus = (audioCache != null) ? audioCache.getStatus(currentUri) : CacheStatus.NONE;
		if (cacheStatus == CacheStatus.NONE) return defaultStatus;
		return cacheStatus;
	}
	/**
	 * Looks up the bar lazily; onStop clears the field, so the bar is fetched again after a
	 * restart.
	 */
	final SeekBar getSeekBar(){
		if (seekBar == null){
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	private ServiceConnection audioConnection = new Podcast17354_AudioConnection2(this);

	private ServiceConnection cacheConnection = new Podcast17354_CacheConnection2(this);

	/**
	 * showPlaybackTimer starts this ticker and showPausedUi pauses it.
	 */
	private ProgressTimer playbackTicker = new ProgressTimer(new Podcast17354_TickerCallback2(this));
	private Podcast17354_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17354_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17354_Episode$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Shows the playlist item at trackIndex and makes it current; with no playlist or no item it
	 * returns without changing anything. After the text views it refreshes the cache status, seek
	 * range, saved position and menus, then makes the buttons and status match the service's
	 * player state.
	 */
	void showTrack(int trackIndex){
		if (playlist == null) return;
		
		AudioItem track = playlist.getItem(trackIndex);
		if (track == null) return;
		
		// currentTrack is set before anything else because getCurrentUri and the menu helpers
		// called below read it.
		currentTrack = trackIndex;
	
		String title = track.getTitle();
		String description = track.getDescription();
		
		String pubDate = "";
		// A parsable date is shown as an abbreviated span relative to now, at minute resolution;
		// an unparsable one is shown as its raw text.
		if (track.getPubDate() != null && track.getPubDate().length() > 0) {
			//get date relative to now
			Date pub = DateParser.parse(track.getPubDate());
			Date now = new Date();
			if (pub != null){
				pubDate = DateUtils.getRelativeTimeSpanString(pub.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else {
				//fallback to text value
				pubDate = track.getPubDate();
			}
		}
		// artist is an empty string, so the else branch below hides the artist heading, line and
		// value.
		String artist = "";

		
		TextView titleTextView = (TextView)findViewById(R.id.title_text);
		
		if (titleTextView != null){
			titleTextView.setText(title);
		}
		//show the track #
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null){
			// The label is one-based; for example, currentTrack 0 in a 12-item playlist is
			// formatted with 1 and 12.
			String trackTextValue = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (trackText  != null){
				trackText.setText(trackTextValue);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else if (trackText != null){
			trackText.setVisibility(View.GONE);
		}
		TextView pubDateTextView = (TextView)findViewById(R.id.date_text);
		if (pubDate != null && pubDate.length() > 0){
			if (pubDateTextView != null){
				pubDateTextView.setText(pubDate);
				pubDateTextView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (pubDateTextView != null){
				pubDateTextView.setVisibility(View.GONE);
			}
		}
		
		TextView descriptionTextView = (TextView)findViewById(R.id.description_text);
		
		if (descriptionTextView != null){
			if (description != null){
				descriptionTextView.setText(description);
			}
			else {
				descriptionTextView.setText(getString(R.string.no_description));
			}
		}
		TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);
		TextView artistValueText = (TextView)findViewById(R.id.artist_text);
		if (artist != null && artist.length() > 0){
			if (artistHeadingText != null){
				artistHeadingText.setVisibility(View.VISIBLE);
			}
			if (artistLineView != null){
				artistLineView.setVisibility(View.VISIBLE);
			}
			if (artistValueText!= null){
				artistValueText.setText(artist);
				artistValueText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistHeadingText != null){
				artistHeadingText.setVisibility(View.GONE);
			}
			if (artistLineView != null){
				artistLineView.setVisibility(View.GONE);
			}

			if (artistValueText != null){
				artistValueText.setVisibility(View.GONE);
			}
		}
		
		updateCacheStatus(track.getUri());
		
		
		// The duration is in seconds and the bar works in milliseconds, so a 95-second track gives
		// a maximum of 95000; a duration of 0 leaves the previous maximum and total text.
		if (track.getDuration() > 0){
			setTotalTimeText(TimeFormatter.formatSeconds(track.getDuration()));
			if (getSeekBar() != null){
				seekBar.setMax(track.getDuration() * 1000);
			}
		}
		// The saved progress is applied after the maximum is set, because ProgressBar clamps
		// progress to its maximum.
		restoreSavedProgress(track.getUri());
		updateGoToMenuItem();
		
		updateMenuItems();
		
		// Playing and Paused are shown only when the service holds this playlist and this track;
		// Stopped and Preparing are applied whichever track the service holds.
		if (audioService != null){
			updatePlayPauseButtons(audioService.isPlaying());
			PlayerState playbackState = audioService.getPlayerState();
			if (playbackState == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
				syncPlayerUi();
				showPlaybackTimer();
				updateStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
			}
			else if (playbackState == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack){
				showPausedUi();
				updateStatus(CacheStatus.PAUSED);
			}
			else if (playbackState  == PlayerState.Stopped){
				resetProgress();
				showPlaybackTimer();
				updateStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
			}
			else if (playbackState == PlayerState.Preparing){
				showPlaybackTimer();
				//Check if we're buffering
				if (playlist != null){
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null && currentItem.isDownloadable()){
						if (audioCache == null || !audioCache.isDownloaded(currentItem.getUri())){
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
		// The analytics label includes the activity title resolved from themeId.
		Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
	}
	/**
	 * Calling startService first keeps the service running on its own after this activity unbinds;
	 * a second startService on a running service just delivers the new intent.
	 */
	void startAndBindService(Intent serviceIntent){
		//Start the service and bind to it. It's OK to call startService even if the service is running.
		startService(serviceIntent);
		// When already bound, no new binding is made, and the UI is resynced from the bound
		// service instead.
		if (!audioBound){
			audioBinding = true;
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			syncPlayerUi();
		}
	}
	/**
	 * Skips an id that is already in the menu, so building the menu more than once adds no
	 * duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resourceId){
		if (menu.findItem(id) == null){
			menu.add(Menu.NONE, id, Menu.NONE, resourceId);
		}
	}
	void updateStatus(CacheStatus status){
		//Update the status message
		if (statusText == null){
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null){
			// STOPPED and READY blank the status text; every other status shows its label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY){
				//Hide these statuses
				statusText.setText("");
			}
			else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Picks how to play the current item. Local files and assets play directly. A downloadable,
	 * non-live item plays from the cache if downloaded; otherwise it streams in STREAM mode or
	 * queues a download in other modes. Each play sends PLAY with the track index, player type 2
	 * and the seek bar position, and saves that position in the cache first. Items that fit none
	 * of these cases get no action.
	 */
	void playWithMode(PlayMode mode){
		if (playlist == null || !playlist.isValidIndex(currentTrack)) return;
		
		// The service gets this playlist and the user-initiated flag before any PLAY intent is
		// sent.
		if (audioService != null){
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
		}
		
		AudioItem currentItem = playlist.getItem(currentTrack);
		
		if (currentItem == null) return;
		
		//If the item is complete, play it.
		if (currentItem.isLocalFile() || currentItem.isAsset()){
			// Local files and assets skip the cache checks and are shown as PLAYING at once.
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			int seekPosition = getSeekProgress();
			intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
			if (audioCache != null){
				audioCache.setProgress(currentItem.getUri(), seekPosition);
			}
			updateStatus(CacheStatus.PLAYING);
			startAndBindService(intent);
		}
		else if (!currentItem.isLiveStream() && currentItem.isDownloadable()) {
			//Check if it's in the cache. If so, go for local playback.
			if (audioCache != null){
				// A cached copy is played through the service from the current seek position.
				if (audioCache.isDownloaded(currentItem.getUri())){
					//Load the media file into the service and start it
					Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekProgress();
					intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
					audioCache.setProgress(currentItem.getUri(), seekPosition);
					// STREAMING stays shown when the service is already streaming this URI, even
					// though a cached copy now exists.
					if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isStreaming()){
						updateStatus(CacheStatus.STREAMING);
					}
					else {
						updateStatus(CacheStatus.PLAYING);
					}
					startAndBindService(intent);
				}
				else {
					//Check the user's preference to either stream or download and cache
					if (mode == PlayMode.STREAM){
						//Play via the background service
						Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
						intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekProgress();
						intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
						audioCache.setProgress(currentItem.getUri(), seekPosition);
						// Shows STREAMING unless the service is already playing this same URI from
						// a local file.
						if (audioService == null || !isCurrentUri(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocal()){
							updateStatus(CacheStatus.STREAMING);
						}
						else {
							updateStatus(CacheStatus.PLAYING);
						}
						startAndBindService(intent);
					}
					else {
						//Start a download
						if (isDownloadable(currentItem.getUri())){
							// Reached only when isDownloadable reports the URI is not already
							// queued, downloading, downloaded or playing, so a second request is
							// not queued; true is passed as the third argument, as in the Download
							// & Play action.
							String fromUri = currentItem.getUri();
							if (fromUri != null && fromUri.length() > 0){
								if (StorageChecker.isExternalStorageAvailable()){
									audioCache.setProgress(currentItem.getUri(), getSeekProgress());
									boolean queued = audioCache.requestDownload(fromUri, false, true);
									// A false return means the cache did not accept the request,
									// and the user gets a toast.
									if (!queued){
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			}
			else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Shows exactly one of play and pause, and points the container's click at the matching
	 * listener, so a tap on the container pauses while playing and plays otherwise.
	 */
	void updatePlayPauseButtons(boolean showPause){
		if (playButton == null){
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null){
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null){
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null){
			buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
		}
		if (playButton != null){
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null){
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * False when no cache is bound; for example, NONE gives true, while QUEUED or DOWNLOADED gives
	 * false.
	 */
	private boolean isDownloadable(String uri){
		boolean downloadable = false;

		if (audioCache != null){
			CacheStatus status = audioCache.getStatus(uri);
			downloadable = (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
		}
		return downloadable;
	}
	/**
	 * Checks only that the service holds this playlist, not the track index or player state;
	 * isCurrentTrackActive adds the track check.
	 */
	private boolean isCurrentTrackPlaying(){
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	private boolean isQueuedOrDownloading(String uri){
		boolean queuedOrDownloading = false;

		if (audioCache != null){
			CacheStatus status = audioCache.getStatus(uri);
			queuedOrDownloading = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}
		return queuedOrDownloading;
	}
	private boolean isCurrentTrackActive(){
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack);
	}
	/**
	 * Null and empty strings never match, so a missing extra is not mistaken for the empty URI
	 * that getCurrentUri returns.
	 */
	final boolean isCurrentUri(String uri){
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}
	
	final void pausePlayback(){
		if (audioService == null || playlist == null) return;
		
		// Pausing applies only when the service is on this playlist and this track; otherwise the
		// call does nothing.
		boolean current = (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack);
		
		if (current){
			if (audioCache != null){
				// The cache is marked PAUSED before the PAUSE intent is sent.
				audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			Intent pauseIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
		
	}
	final void setStatusText(String text){
		if (statusText == null){
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null){
			statusText.setText(text);
		}
	}
	/**
	 * Returns 0 when the seek bar cannot be found, so playback then starts from the beginning.
	 */
	private int getSeekProgress(){
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}
	/**
	 * Without a bound cache the status text is left as it was.
	 */
	final void updateCacheStatus(String uri){
		if (audioCache != null){
			CacheStatus status = audioCache.getStatus(uri);
			updateStatus(status);
		}
	}
	/**
	 * Returns an empty string when there is no playlist or no item at the current index, so
	 * isCurrentUri never matches and the receivers ignore every URI.
	 */
	final String getCurrentUri(){
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}
	final void restoreSavedProgress(String uri){
		if (audioCache != null){
			int progress = audioCache.getProgress(uri);
			// A saved position of 0 or less is ignored, so a track with no saved progress keeps
			// the bar as it is.
			if (progress > 0 && getSeekBar() != null){
				seekBar.setProgress(progress);
				setCurrentTimeText(TimeFormatter.formatMillis(progress));
			}
		}
	}
	final void updateGoToMenuItem(){
		if (goToCurrentItem != null){
			boolean isVisible = goToCurrentItem.isVisible();

			// Visible when the service plays this playlist but the playlist's current index is
			// another track; for example, current index 3 while track 1 is shown makes it visible.
			boolean shouldBeVisible = (audioService != null && currentTrack != -1 && isCurrentTrackPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrack));
			// The menu is invalidated only on a real change, so repeated calls cost nothing.
			if (isVisible != shouldBeVisible){
				goToCurrentItem.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
			}
		}
	}
	private void setTotalTimeText(String timeText){
		if (totalTimeText == null){
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null){
			totalTimeText.setText(timeText);
		}
	}
	/**
	 * Recomputes the download, cancel and delete items: download for an uncached, downloadable
	 * item that isDownloadable accepts; cancel only while the status is DOWNLOADING; delete for a
	 * cached, downloadable item. With no cache or no playlist, all three are hidden.
	 */
	final void updateMenuItems(){
		boolean dirty = false;
		if (audioCache != null && playlist != null){
			String uri = getCurrentUri();
			
			AudioItem item = playlist.getItem(currentTrack);
			
			// An item that is already cached is never a download candidate, which hides both
			// download and cancel.
			boolean downloadCandidate = (item != null && item.isDownloadable() && !audioCache.isDownloaded(uri));
			
			if (downloadItem != null){
				boolean wasVisible = downloadItem.isVisible();
				boolean isVisible = (downloadCandidate && isDownloadable(uri));
				if (wasVisible != isVisible){
					downloadItem.setVisible(isVisible);
					dirty = true;
				}
			}
			if (cancelDownloadItem != null){
				
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean isVisible = (downloadCandidate && (audioCache != null && audioCache.getStatus(uri) == CacheStatus.DOWNLOADING));
				
				if (wasVisible != isVisible){
					cancelDownloadItem.setVisible(isVisible);
					dirty = true;
				}
			}
			if (deleteItem != null){
				boolean wasVisible = deleteItem.isVisible();
				boolean isVisible = (item != null && item.isDownloadable() && audioCache.isDownloaded(getCurrentUri()));
				if (wasVisible != isVisible){
					deleteItem.setVisible(isVisible);
					dirty = true;
				}
			}
		}
		else {
			//all invisible
			if (downloadItem != null && downloadItem.isVisible()){
				downloadItem.setVisible(false);
				dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()){
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible()){
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		
		// invalidateOptionsMenu runs only if at least one item changed.
		if (dirty){
			invalidateOptionsMenu();
		}
	}
	final void setCurrentTimeText(String text){
		if (currentTimeText == null){
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null){
			currentTimeText.setText(text);
		}
	}
	final void resetProgress(){
		//update the state of the UI (time slider etc.)
		if (seekBar == null){
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null){
			seekBar.setProgress(0);
		}
		// The text is reset even when the seek bar is missing.
		setCurrentTimeText("0:00");

	}
	/**
	 * Query the audio service and update the UI based on the current playing position.
	 */
	final void syncPlayerUi(){
		// The bar is looked up on every call, replacing any cached reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null){
			boolean isPlaying = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) 
				&& audioService.getTrackIndex() == currentTrack);
			
			// The live position is used only when the service is prepared and holds this playlist
			// and track; otherwise the position saved in the cache is shown.
			if (audioService.isPrepared() && isPlaying) {
				//update the total duration if it's known
				seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getPosition();
				if (currentPosition > 0){
					seekBar.setProgress(currentPosition);
					setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int totalPosition = audioService.getDuration();
				if (totalPosition > 0){
					setTotalTimeText(TimeFormatter.formatMillis(totalPosition));
				}
				else {
					setTotalTimeText("0:00");
				}
				// progressRunnable is posted once, after 1000 ms, and only while the service is
				// playing.
				if (audioService.isPlaying()){
					seekBar.postDelayed(progressRunnable, 1000);
				}
			}
			else {
				// Without a cache or an item, the bar goes to 0 and the time text is left
				// unchanged.
				AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
				//Get any saved position and set that
				if (audioCache != null && item != null){
					int savedPosition = audioCache.getProgress(item.getUri());
					if (savedPosition > 0){
						seekBar.setProgress(savedPosition);
						setCurrentTimeText(TimeFormatter.formatMillis(savedPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			// A new seek listener is attached on each sync.
			seekBar.setOnSeekBarChangeListener(new Podcast17354_SeekListener2(this));
			// Pause is shown only when the service is playing and it is this track.
			updatePlayPauseButtons(audioService.isPlaying() && isPlaying);
		}
	}
	final void showPausedUi(){
		//Stop the play timer
		if (playbackTicker != null){
			playbackTicker.pause();
		}
	}

	/**
	 * Starts nothing until currentTimeText has been looked up, which setCurrentTimeText does on
	 * its first call.
	 */
	final void showPlaybackTimer(){
		//Start the play timer and show the current time
		if (playbackTicker != null && currentTimeText!= null){
			playbackTicker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}

	}


	Runnable progressRunnable = new Podcast17354_ProgressRunnable(this);
	
	
	/**
	 * ActivityTracker is told about the back press before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		
		boolean processed = false;
		
		// The ids 11 to 19 match those that onCreateContextMenu adds with addMenuItem.
		switch (item.getItemId()){
		// Stream always forces PlayMode.STREAM; Play below uses the user's preferred mode.
		case 14: //Stream
		{
			playWithMode(PlayMode.STREAM);
			
			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17354");
			processed = true;
		}
		break;
		case 15: //Play
		{
			playWithMode(streamMode);
			
			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17354");
			processed = true;
		}
		break;
		case 11: //Download & Play
		{
			// With the cache bound the request goes straight to it; otherwise a DOWNLOAD intent
			// with AUTOPLAY true is sent. The cache receiver starts playback when a DOWNLOADED
			// broadcast carries AUTOPLAY true.
			if(audioCache != null){
				audioCache.requestDownload(getCurrentUri(), false, true);
			}
			else {
				Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17354");

			processed = true;
		}
		break;
		case 12: //Download
		{
			if(audioCache != null){
				audioCache.requestDownload(getCurrentUri(), false, false);
			}
			else {
				Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
				startService(intent);
			}
			processed = true;
		}
		break;
		case 13: //Cancel download
		{
			if (audioCache != null){
				audioCache.cancelDownload(getCurrentUri());
			}
			processed = true;
		}
		break;
		case 16: //Pause
		{
			// Pause is sent only when the service holds this playlist and track.
			if (isCurrentTrackActive()){
				pausePlayback();
			}
			processed = true;
		}
		break;
		case 17: //Stop
		{
			// Stop requires only that the service holds this playlist, whichever track it is on.
			if (isCurrentTrackPlaying()){
				Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			processed = true;
		}
		break;
		case 18: //Rewind
		{
			//Seek to the beginning
			if (isCurrentTrackPlaying()){
				// The service is rewound and the saved progress of the playlist's current item is
				// zeroed; the shown bar is zeroed only if the shown track is the active one.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null){
					AudioItem startItem = playlist.getCurrentItem();
					if (startItem != null){
						audioCache.setProgress(startItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()){
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			processed = true;
		}
		break;
		case 19: //Delete from cache
		{
			// Deletion goes to the bound cache directly, or is sent to the cache service as a
			// DELETE intent when it is not bound.
			if (audioCache != null){
				audioCache.deleteItem(getCurrentUri());
			}
			else {
				final Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
				startService(deleteIntent);
			}
			processed = true;
		}
		break;
		}
		// Ids not handled here are passed to the superclass.
		return (processed || super.onContextItemSelected(item));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17354);

		Analytics.setAppContext(this);

		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null){
			// If the status text color cannot be parsed, the default color is kept.
			try {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException ex){
				//keep the default color
			}
		}
		//Hook up the buttons
		if (playButton == null){
			playButton = (ImageButton)findViewById(R.id.play);
		}
		// The play, pause and container views are all registered, so a long press on any of them
		// opens the audio context menu.
		if (playButton != null){
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null){
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null){
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null){
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null){
			registerForContextMenu(buttonsView);
		}
		
		// The theme index is looked up only while it is still -1.
		if (themeId == -1){
			themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17354");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null){
			ActionBarHelper.setupActionBar(actionBar, true, themePrefs.getIcon(this, "list"));
			//Set the title
			if (themeId >= 0){
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			}
			else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		// 0x7F333333 is an ARGB value with alpha 0x7F, about half opacity.
		if (backgroundFrosting != null){
			//mostly transparent
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		//Restore saved state
		if (savedInstanceState != null) {
			// Restore value from our saved state
			currentTrack = savedInstanceState.getInt("Track");
			// The saved index is shown here only when a playlist is already present; onStart
			// otherwise shows it after loading the playlist.
			if (playlist != null && currentTrack != -1){
				//Render the playlist item
				showTrack(currentTrack);
			}
		}
		//Provided we have a playlist, show the requested entry
		if (playlist != null && currentTrack == -1){
			Intent intent = getIntent();
			if (intent != null){
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17354_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		ActivityTracker.onCreate(this);
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	/**
	 * The menu is built fresh from the cache and service state each time it opens; nothing is
	 * added unless a cache is bound and a playlist is present. An uncached, downloadable item
	 * offers download, cancel, stream, pause and stop; any other item offers play, pause and stop;
	 * rewind and delete are added after either case.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu != null){
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null){

				AudioItem item = playlist.getItem(currentTrack);

				boolean downloadCandidate = (item != null && item.isDownloadable() && !audioCache.isDownloaded(getCurrentUri()));
				if (downloadCandidate){

					// Download and Download & Play appear only while downloads are enabled and
					// isDownloadable accepts the URI.
					if (downloadEnabled && isDownloadable(getCurrentUri())){
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					//If downloading, show button to cancel download.
					if (isQueuedOrDownloading(getCurrentUri())){
						// Cancel appears for both QUEUED and DOWNLOADING, unlike updateMenuItems,
						// which checks DOWNLOADING only.
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					//Show the stream item based on the cache state
					boolean isStreaming = false;

					String uri = getCurrentUri();

					if (audioCache != null){

						CacheStatus status = audioCache.getStatus(uri);
						// Despite its name, isStreaming controls whether Stream is offered: true
						// unless the status is STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or
						// PAUSED; for example, NONE or QUEUED offers Stream.
						isStreaming =  (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
					}

					if  (isStreaming){
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isCurrentTrackActive() && audioService.isPlaying()){
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())){
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {
					if (audioService != null){
						if (!isCurrentTrackActive() || !audioService.isPlaying()){
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()){
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())){
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else {
						// Reached with no service bound; isCurrentTrackActive is then false, so
						// the condition short-circuits before audioService is used and Play is
						// added.
						if (!isCurrentTrackActive() || !audioService.isPlaying()){
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
				
				// Rewind is offered only when the bar is past 0; the field is read as it is,
				// without a lookup.
				if (seekBar != null && seekBar.getProgress() > 0){
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete is offered whenever the current URI is cached, whichever branch ran
				// above.
				if (audioCache.isDownloaded(getCurrentUri())){
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Dialog id 0 is built by DialogFactory and prepared in onPrepareDialog; any other id goes
		// to the superclass.
		switch(id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// These references are kept so that updateMenuItems and onPrepareOptionsMenu can change
		// visibility later; each stays null if the menu resource lacks that id.
		goToCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareMenu){
			//provide a share menu item
			MenuItem item = menu.findItem(R.id.share);
			if (item != null){
				ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
				if (sap != null){
					//Set up the share action provider
					//We'll share the current episode's url
					sap.setShareHistoryFileName("share_history.xml");
					// The share text is built once, from the track shown at menu creation.
					String toShare = "";
					String mediaTitle = getTitle().toString();
					if (playlist != null){
						AudioItem ai = playlist.getItem(this.currentTrack);
						if (ai != null){
							//Build the string from: title (author, season, date) url
							StringBuilder sb = new StringBuilder();
							String episodeTitle = ai.getTitle();
							String episodeAuthor = ai.getArtist();
							String season = ai.getAlbum();
							String episodeDate = ai.getPubDate();

							boolean hasAuthor = (episodeAuthor != null && episodeAuthor.length() > 0);
							boolean hasSeason = (season != null && season.length() > 0);
							boolean hasDate = (episodeDate != null && episodeDate.length() > 0);

							// The text reads title, then a bracket of author, season and date,
							// then the URI, with missing parts skipped; for example, author A with
							// a date and no season gives "T (A, date) uri", and with none of the
							// three it is just "T uri".
							if (hasAuthor || hasSeason || hasDate){

								sb.append(episodeTitle);
								sb.append(" (");
								if (hasAuthor){
									sb.append(episodeAuthor);
									if (hasSeason){
										sb.append(", ");
										sb.append(season);
									}
									if (hasDate){
										Date episodeRealDate = DateParser.parse(episodeDate);
										if (episodeRealDate != null){
											sb.append(", ");
											sb.append(DateUtils.formatDateTime(this, episodeRealDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
										}
									}
								}
								else if (hasSeason) {
									sb.append(season);
									if (hasDate){
										Date episodeRealDate = DateParser.parse(episodeDate);
										if (episodeRealDate != null){
											sb.append(", ");
											sb.append(DateUtils.formatDateTime(this, episodeRealDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
										}
									}
								}
								// A date on its own is appended without a leading comma.
								if (hasDate && !hasAuthor && !hasSeason){
									Date episodeRealDate = DateParser.parse(episodeDate);
									if (episodeRealDate != null){
										sb.append(DateUtils.formatDateTime(this, episodeRealDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
								sb.append(")");
								episodeTitle = sb.toString();
							}
							toShare = episodeTitle + " " + ai.getUri();
						}
					}
					else {
						// With no playlist, the activity title is shared in place of an episode.
						toShare = mediaTitle;
					}
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					// The final text is placed inside the listening_to string resource.
					i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, toShare));
					sap.setShareIntent(i);
				}
			}
		}
		else {
			//remove the share menu item
			menu.removeItem(R.id.share);
		}

		// ActionBarHelper adds its own items after this screen's menu has been inflated.
		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		// Any background image's drawables and reference are released when the activity is
		// destroyed.
		if (backgroundImage != null){
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null){
			// setIntent makes later getIntent calls in onStart return this new intent.
			setIntent(intent);
			Playlist playlist = Podcast17354_PlaylistManager.getCurrentPlaylist();
			// The playlist is replaced only when the manager has one, so a null result keeps the
			// current playlist.
			if (playlist != null){
				this.playlist = playlist;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			// Without TRACK_INDEX the shown track stays as it is.
			if (newTrackIndex != -1){
				showTrack(newTrackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		// These actions mirror the context menu's, keyed by menu resource ids instead of numbers.
		switch (item.getItemId()){
		case R.id.download:
		{
			// The options-menu Download sends AUTOPLAY false, or the equivalent direct call, so it
			// only caches the file.
			if(audioCache != null){
				audioCache.requestDownload(getCurrentUri(), false, false);
			}
			else {
				Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
				startService(intent);
			}
		}
		processed = true;
		break;
		case R.id.stop:
		{
			// Stop, like its context-menu version, checks only that the service holds this
			// playlist.
			if (isCurrentTrackPlaying()){
				Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
		}
		processed = true;
		break;
		case R.id.rewind:
		{
			//Seek to the beginning
			if (isCurrentTrackPlaying()){
				// The service is rewound and the playlist's current item has its saved progress
				// zeroed; the bar is reset only if the shown track is active.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null){
					AudioItem startItem = playlist.getCurrentItem();
					if (startItem != null){
						audioCache.setProgress(startItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()){
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			processed = true;
		}
		break;
		case R.id.delete:
		{
			//Delegate to the service
			if (audioCache != null){
				// Delete and Cancel behave the same as their context-menu versions.
				audioCache.deleteItem(getCurrentUri());
			}
			else {
				final Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
				startService(deleteIntent);
			}
			processed = true;
		}
		break;
		case R.id.cancel_download:
		{
			if (audioCache != null){
				audioCache.cancelDownload(getCurrentUri());
			}
			processed = true;
		}
		break;
		case R.id.preferences:
		{
			//Show preferences page
			startActivity(new Intent(this, PodcastPreferences.class));
		}
		processed = true;
		break;
		case R.id.goto_current_track:
		{
			if (playlist != null){
				int index = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, so a toast is shown instead of
				// switching tracks.
				if (index != -1){
					showTrack(index);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		processed = true;
		break;
		}
		// Items not handled here go to ActionBarHelper first and then to the superclass.
		return processed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (goToCurrentItem != null){
			//Show the goto current if the track is playing
			if (playlist != null && audioService != null){
				// Go-to-current is shown when the service holds this playlist and its current
				// index is valid and differs from the shown track.
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				boolean isValidIndex = currentIndex != -1; 
				boolean isDifferentIndex = currentIndex != currentTrack;
				goToCurrentItem.setVisible(isPlaying && isValidIndex && isDifferentIndex);
			}
			else {
				goToCurrentItem.setVisible(false);
			}
		}
		// The three download items are recomputed on every prepare; without a cache, a playlist or
		// enabled downloads they are all hidden.
		if (downloadEnabled && audioCache != null && playlist != null){
			String uri = getCurrentUri();

			AudioItem item = playlist.getItem(currentTrack);
			boolean downloadCandidate = (item != null && item.isDownloadable() && !audioCache.isDownloaded(uri));
			if (downloadItem != null){
				downloadItem.setVisible(downloadCandidate && isDownloadable(uri));
			}
			if (cancelDownloadItem != null){
				// Here cancel counts QUEUED as well as DOWNLOADING.
				cancelDownloadItem.setVisible(downloadCandidate && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null){
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isDownloaded(getCurrentUri()));
			}
		}
		else {
			if (downloadItem != null){
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null){
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null){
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
		// Saved under "Track" and read back in onCreate; -1 is saved when no track is shown.
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Loads the playlist if it is absent and shows the saved track or the intent's TRACK_INDEX,
	 * then reads the play mode. It then binds both services and registers the three receivers,
	 * each only if not already done, and finally syncs the player UI.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		//Populate playlist if not present
		if (playlist == null){
			// The playlist comes from the shared playlist manager rather than from this activity.
			playlist = Podcast17354_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast17354_PlaylistManager.getCurrentPlaylist();
			@SuppressWarnings("unused")
			Playlist current  = playlist;
		}

		// A saved or previously shown track takes priority over the intent's TRACK_INDEX.
		if (playlist != null){
			if (currentTrack != -1){
				//Render the playlist item
				showTrack(currentTrack);
			}
			else {
				Intent intent = getIntent();
				if (intent != null){
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1){
						showTrack(trackIndex);
					}
				}
			}
		}

		//get the current audio options (streaming vs. download)
		streamMode = PodcastPreferences.getPlayMode(this);
		//Bind to the playback and audio caching services
		if (!audioBound && !audioBinding){
			// The flag is set before bindService so that a repeated onStart before the connection
			// completes does not bind again.
			audioBinding = true;

			Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound with its START action, guarded by its own pair of flags.
		if (!cacheServiceBound && !cacheServiceBinding){
			cacheServiceBinding = true;

			bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only while its field is null; onStop unregisters it and nulls
		// the field, so each start registers exactly one.
		if (audioServiceReceiver  == null){
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17354_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null){
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver  == null){
			IntentFilter dlFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
			dlFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
			dlFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
			dlFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
			dlFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast17354_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null){
				registerReceiver(fileDownloaderReceiver, dlFilter);
			}
		}
		// The cache receiver listens only for the actions added to this filter, all with the
		// default category.
		if (cacheReceiver == null){
			IntentFilter acFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			acFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			acFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			acFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			acFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			acFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			acFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast17354_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null){
				registerReceiver(cacheReceiver, acFilter);
			}
		}
		// bindService completes asynchronously, so audioService may still be null here, in which
		// case syncPlayerUi does nothing.
		syncPlayerUi();
		Analytics.trackScreen(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved under the same file name that the cache receiver's LOADED branch
		// matches.
		if (audioCache != null){
			//Ask it to save its cache contents
			audioCache.saveCache("Podcast17354_cache.dat");
		}
		else {
			final Intent saveCacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17354_cache.dat");
			startService(saveCacheIntent);
		}

		// Unbind the audio service whether its binding is complete or still pending. Clearing
		// audioService keeps later UI calls from using the service after this point.
		if (audioBound || audioBinding){
			unbindService(audioConnection);
			audioBound = audioBinding = false;
			audioService = null;
		}
		// Clearing audioCache after unbinding makes later menu actions fall back to intents.
		if (cacheServiceBound || cacheServiceBinding){
			unbindService(cacheConnection);
			cacheServiceBound = cacheServiceBinding = false;
			audioCache = null;
		}
		// All three receivers are unregistered here, matching their registration in onStart.
		if (audioServiceReceiver != null){
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null){
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null){
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// The cached view references are dropped so that the lazy lookups fetch them again after
		// the next start.
		statusText = null;
		seekBar = null;


		// The tracker and analytics calls come last, after the services and receivers are
		// released.
		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}
}
