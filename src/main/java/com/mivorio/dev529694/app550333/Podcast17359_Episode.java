/*
 * Shows one episode of the current podcast playlist and controls its playback and offline caching
 * through AudioService and AudioCacheService. onStart loads the playlist and shows the track at
 * trackIndex or the intent's TRACK_INDEX. It then binds both services and registers three
 * broadcast receivers; onStop saves the cache, unbinds, clears the service fields and unregisters
 * the receivers. Play and pause buttons, a context menu and action bar items either call a bound
 * service directly or, when it is not bound, send it an intent. The receivers report service
 * events back through package-visible fields and through updateStatus, updateMenuVisibility and
 * syncPlaybackUi. Views are looked up lazily and kept in fields.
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

public class Podcast17359_Episode extends SherlockActivity {
	private static boolean cacheEnabled = true;

    /**
     * Position of this screen's entry for ActionBarHelper. onCreate looks it up once; a negative
     * result makes the action bar show the app name instead.
     */
    int titleIndex = -1;
	private boolean shareEnabled = false;

	private Podcast17359_Episode$AudioServiceReceiver audioReceiver;
    private Podcast17359_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast17359_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	private static ThemeHelper themeResolver = new ThemeHelper();
	
	/**
	 * The two listeners are swapped onto the buttons area by setControlMode, so a tap either
	 * starts or pauses playback depending on the current mode.
	 */
	private PlayClickListener6 playClickListener = new PlayClickListener6(this, (byte) 0);
	
	private ControlClickListener pauseClickListener = new ControlClickListener(this, (byte) 0); 
	
	SeekBar seekBar;
	
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView frostingImage;
	
	ProgressBar downloadProgress;
	private TextView statusText;
	TextView currentTimeText;
	private TextView totalTimeText;
	
	/**
	 * Connection objects for the two bound services; the same instances must be passed to
	 * unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
	
	/**
	 * Each bound flag pairs with a pending flag so that a repeated onStart does not bind a second
	 * time while a bind is still in flight. onStop clears both flags.
	 */
	boolean audioBound;
	private boolean audioBindPending;
	boolean cacheBound;
	private boolean cacheBindPending;
	
	final Handler mainHandler = new Handler();
	
	boolean autoPlayPending;
	/**
	 * Index of the shown track in playlist, or -1 when none is shown. showTrack only sets it after
	 * getItem returns an item, and onSaveInstanceState stores it under "Track".
	 */
	int trackIndex = -1;
	
	// Action bar menu items (ABS)
	private MenuItem gotoTrackMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	
	AudioService audioService;
	AudioCacheService cacheService;
	
	Playlist playlist;
	/**
	 * Overwritten in onStart with the user's preference. Context menu entry 15 passes this value
	 * to playTrack, while entry 14 always streams.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Finds the seek bar only while the field is null; onStop clears the field so the view is
	 * looked up again after a restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		return seekBar;
	}
	
    /**
     * Falls back to defaultStatus when the cache is unbound or reports NONE. For example,
     * resolveStatus(uri, PLAYING) gives DOWNLOADED for a cached file and PLAYING for one the cache
     * has no record of.
     */
    final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (cacheService != null) {
            status = cacheService.getStatus(uri);
        }

        return (status == CacheStatus.NONE) ? defaultStatus : status;
    }

	/**
	 * Displays the playlist item at index and makes it the current track. An index with no item
	 * changes nothing, not even trackIndex. The method fills the text views, takes the status and
	 * saved progress from the cache, and refreshes the menus. It then matches the controls to
	 * whatever the audio service is doing.
	 */
	void showTrack(int index) {
    	if (playlist != null) {
    		AudioItem audioItem = playlist.getItem(index);
    		if (audioItem != null) {
    			trackIndex = index;
    			
    			String trackTitle = audioItem.getTitle();
    			String trackDescription = audioItem.getDescription();
    			String formattedDate = "";
        		// A pubDate that DateParser can read is shown relative to now with abbreviated
        		// units. One it cannot read is shown as the raw string, and an empty or missing
        		// date hides the date view.
        		if (audioItem.getPubDate() != null && audioItem.getPubDate().length() > 0) {
        			Date date = DateParser.parse(audioItem.getPubDate());
	    			Date today = new Date();
	    			if (date != null)
	    				formattedDate = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
	    			else
	    				formattedDate = audioItem.getPubDate();
        		} 
    			TextView titleTextView = (TextView) findViewById(R.id.title_text);
        		if (titleTextView != null)
        			titleTextView.setText(trackTitle);
        		
        		TextView trackTextView = (TextView) findViewById(R.id.track_text);
        		String trackCount = "";
        		if (trackIndex != -1 && playlist != null) {
        			// The count is 1-based; the item at index 0 of a 5-item playlist reads through
        			// x_of_y with arguments 1 and 5.
        			trackCount = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
    				if (trackTextView != null) {
    					trackTextView.setText(trackCount);
    					trackTextView.setVisibility(View.VISIBLE);
    				}
        		}
        		else if (trackTextView != null)
        			trackTextView.setVisibility(View.GONE);

        		TextView dateTextView = (TextView) findViewById(R.id.date_text);
        		if (formattedDate != null && formattedDate.length() > 0) {
    				if (dateTextView != null) {
	    				dateTextView.setText(formattedDate);
	    				dateTextView.setVisibility(View.VISIBLE);
    				}
        		}
        		else if (dateTextView != null)
        			dateTextView.setVisibility(View.GONE);
        		
    			TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
        		if (descriptionTextView != null)
        			if (trackDescription != null)
	    				descriptionTextView.setText(trackDescription);
	    			else
	    				descriptionTextView.setText(getString(R.string.no_description));

    			TextView artistHeading = (TextView) this.findViewById(R.id.artist_heading);
    			View artistLine = findViewById(R.id.artist_line);
    			TextView artistText = (TextView) this.findViewById(R.id.artist_text);
    			
    			if ("".length() > 0) {
    				if (artistHeading != null)
    					artistHeading.setVisibility(View.VISIBLE);
    				if (artistLine != null)
    					artistLine.setVisibility(View.VISIBLE);
    				if (artistText != null) {
    					artistText.setText("");
    					artistText.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (artistHeading != null)
    					artistHeading.setVisibility(View.GONE);
    				if (artistLine != null)
    					artistLine.setVisibility(View.GONE);
    				if (artistText != null)
    					artistText.setVisibility(View.GONE);
    			}

    			// Without a bound cache the status text keeps whatever the previous track left
    			// there.
    			updateStatusFor(audioItem.getUri());
    			
        		// Durations are in seconds, while the seek bar works in milliseconds, as
        		// formatMillis does for positions. A 90-second episode therefore gets a max of
        		// 90000. A zero duration leaves the previous max and total time.
        		if (audioItem.getDuration() > 0) {
        			setTotalTimeText(TimeFormatter.formatSeconds(audioItem.getDuration()));
        			
        			if (getSeekBar() != null)
        				seekBar.setMax(audioItem.getDuration() * 1000);
        		}

    			// The saved position is only applied when it is above zero.
    			restoreProgress(audioItem.getUri());

				updateGotoMenuItem();
    			updateMenuVisibility();

	    		// Sync the controls with the audio service
	    		if (audioService != null) {
	    			// The controls follow isPlaying even when the service is playing a different
	    			// track; the branches below then refine this.
	    			setControlMode(audioService.isPlaying());
	    			
	    			// Sync play state
	    			PlayerState playbackState = audioService.getPlayerState();
	    			// Playing and Paused only change the screen when the service's playlist and
	    			// track index match this screen's. Stopped and Preparing are applied whatever
	    			// track the service holds.
	    			if (playbackState == PlayerState.Playing && isCurrentTrackActive()) {
	        			syncPlaybackUi();
	        			showPlayingUi();
	        			
	        			CacheStatus status = resolveStatus(getCurrentFileUri(), CacheStatus.PLAYING);
	        			updateStatus(status);
	    			}
	    			else if (playbackState == PlayerState.Paused && isCurrentTrackActive()) {
	        			showPausedUi();
	        			updateStatus(CacheStatus.PAUSED);
	    			}
	    			else if (playbackState == PlayerState.Stopped) {
	    				resetProgress();
	        			showPlayingUi();
	        			CacheStatus status = resolveStatus(getCurrentFileUri(), CacheStatus.STOPPED);
	        			updateStatus(status);
	    			}
	    			else if (playbackState == PlayerState.Preparing) {
	    				showPlayingUi();
	        			
	        			// Status is buffering IF it is not already in the cache
	    				if (playlist != null) {
		    	    		AudioItem item = playlist.getItem(trackIndex);
		    	    		// Buffering is only reported for downloadable items that the cache
		    	    		// does not hold; a downloaded file prepares without that label.
		    	    		if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isDownloaded(item.getUri()))) {
				    			if (statusText == null)
				    				statusText = (TextView) findViewById(R.id.status_text);
				    			
				    			if (statusText != null)
				    				statusText.setText(getString(R.string.buffering));
		    	    		}
	    				}
	    			}
	    		}

        		// The event title includes the screen title at titleIndex, and the event label is
        		// the track title.
        		Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleIndex) + ")", "Show Track", trackTitle);
    		}
    	}
    }

	/**
	 * Does nothing unless the service's playlist and track index match this screen. In that case
	 * it marks the file PAUSED in the cache before sending the PAUSE intent, so the cached status
	 * is already PAUSED when the service's state broadcast arrives.
	 */
	final void pausePlayback() {
		if (audioService != null) {
			boolean currentTrackPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
			if (currentTrackPlaying) {
				if (cacheService != null) {
					String uri = getCurrentFileUri();
					cacheService.setStatus(uri, CacheStatus.PAUSED);
				}
				
				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE",
						null, getApplicationContext(), AudioService.class);
				
				startService(audioIntent);
			}
		}
	}
	
	/**
	 * Only acts once onCreateOptionsMenu has set the item. It compares the item's old visibility
	 * with the new one and only asks for a menu rebuild when they differ.
	 */
	final void updateGotoMenuItem() {
		if (gotoTrackMenuItem != null) {
			boolean menuWasVisible = gotoTrackMenuItem.isVisible();
			
			boolean menuIsVisible = false;
			if (audioService != null) {
				// The item is shown when the service plays this playlist and its current index
				// differs from the shown track. For example, with current index 3 and trackIndex 1
				// it appears, and with both at 3 it hides.
				if (trackIndex != -1 && isCurrentTrackPlaying()) {
					if (playlist == null || playlist.getCurrentIndex() != trackIndex)
						menuIsVisible = true;
				}
			}
			
			if (menuWasVisible != menuIsVisible) {
				gotoTrackMenuItem.setVisible(menuIsVisible);
	    		invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Looks up the status view on first use. A layout without it makes the call a no-op.
	 */
	final void setStatusText(String text) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		
		if (statusText != null)
			statusText.setText(text);
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}
	
    /**
     * STOPPED and READY clear the text. Every other status shows the label from
     * CacheStatus.getLabel.
     */
    void updateStatus(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null) {
			// Empty text is used for STOPPED and READY, so a finished or idle episode shows no
			// status line.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
    }
    
	/**
	 * Brings the download, cancel and delete items in line with the cache status of the shown
	 * file. Only items whose visibility changes are touched, and one rebuild request covers all
	 * three.
	 */
	final void updateMenuVisibility() {
		boolean isDirty = false;
		
		if (cacheService != null && playlist != null) {
			String uri = getCurrentFileUri();
    		AudioItem item = playlist.getItem(trackIndex);
    		// Downloadable here means the item supports downloading and the cache does not already
    		// hold the file; the download, cancel and delete items below depend on it.
    		boolean isDownloadable = item != null && item.isDownloadable() && !cacheService.isDownloaded(uri);
			
    		if (downloadMenuItem != null) {
	    		boolean downloadWasVisible = downloadMenuItem.isVisible();
	    		// Also requires isDownloadable(uri), so a queued, downloading, downloaded or
	    		// playing file does not offer Download again.
	    		boolean downloadShouldBeVisible = isDownloadable && isDownloadable(uri);
	    		if (downloadWasVisible != downloadShouldBeVisible) {
		    		downloadMenuItem.setVisible(downloadShouldBeVisible);
		    		isDirty = true;
	    		}
    		}
    		if (cancelDownloadMenuItem != null) {
	    		boolean cancelWasVisible = cancelDownloadMenuItem.isVisible();
	    		// Only DOWNLOADING shows Cancel here, whereas onPrepareOptionsMenu also shows it
	    		// for QUEUED.
	    		boolean cancelShouldBeVisible = isDownloadable && cacheService != null && cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
	    		if (cancelWasVisible != cancelShouldBeVisible) {
	    			cancelDownloadMenuItem.setVisible(cancelShouldBeVisible);
		    		isDirty = true;
	    		}
    		}
    		if (deleteMenuItem != null) {
	    		boolean deleteWasVisible = deleteMenuItem.isVisible();
	    		boolean deleteShouldBeVisible = item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentFileUri());
	    		if (deleteWasVisible != deleteShouldBeVisible) {
		    		deleteMenuItem.setVisible(deleteShouldBeVisible);
		    		isDirty = true;
	    		}
    		}
    	}
		else {
    		if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
	    		downloadMenuItem.setVisible(false);
	    		isDirty = true;
    		}

    		if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
	    		cancelDownloadMenuItem.setVisible(false);
	    		isDirty = true;
    		}

    		if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
	    		deleteMenuItem.setVisible(false);
	    		isDirty = true;
    		}
		}
		
		if (isDirty)
			invalidateOptionsMenu();
    }

    /**
     * Null or empty URIs never match, so broadcasts without a file cannot refer to the shown track
     * even when getCurrentFileUri returns "".
     */
    final boolean isCurrentTrack(String uri) {
    	if (uri != null && uri.length() > 0)
    		return uri.equals(getCurrentFileUri());
    	
    	return false;
    }
    
    /**
     * True when the cache is bound and the status is none of QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. It is always false while cacheService is null.
     */
    private boolean isDownloadable(String uri) {
    	boolean isDownloadable = false;
    	
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			isDownloadable = (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
		}

    	return isDownloadable;
    }
    
    /**
     * Requires the same playlist and the same track index as the audio service. A true result also
     * means audioService is non-null.
     */
    private boolean isCurrentTrackActive() {
    	boolean currentTrackPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
    	
    	return currentTrackPlaying;
    }
    
    /**
     * Weaker than isCurrentTrackActive: it only checks that the service holds this playlist,
     * whatever track it is on. Stop and rewind use it.
     */
    private boolean isCurrentTrackPlaying() {
    	boolean currentTrackPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    	
    	return currentTrackPlaying;
    }

    /**
     * Skips ids already in the menu so an entry is never listed twice.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int title) {
    	if (menu.findItem(itemId) == null)
    		menu.add(0, itemId, 0, title);
    }
    
    /**
     * False while the cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String uri) {
    	boolean isQueuedOrDownloading = false;
    	
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			isQueuedOrDownloading = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}

    	return isQueuedOrDownloading;
    }
    
 
	/**
	 * Lets ActivityTracker see the back press before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		finish();
	}

	/**
	 * The ids 11 to 19 are the ones onCreateContextMenu adds: 11 download and play, 12 download,
	 * 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. Any other id goes to
	 * the superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    	boolean result = true;

    	switch (menuItem.getItemId()) {
    		case 14: {
    			playTrack(PlayMode.STREAM);
    			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17359");
    			break;
    		}
    		case 15: {
    			playTrack(playMode);
    			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17359");
    			break;
    		}
    		// When bound, the third requestDownload argument is true, which matches the AUTOPLAY
    		// true that the unbound fallback puts on its DOWNLOAD intent.
    		case 11: {
    			if (cacheService != null)
    				cacheService.requestDownload(getCurrentFileUri(), false, true);
    			else {
    		        Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
    		                null, getApplicationContext(), AudioCacheService.class);
    		            
    		        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUri());
    		        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
    		        
    		        startService(downloadIntent);
    			}
    			
    			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17359");
		    	break;
    		}
    		// Same as entry 11 but with the flag false and AUTOPLAY false, so the file is only
    		// cached.
    		case 12: {
    			if (cacheService != null) {
    				cacheService.requestDownload(getCurrentFileUri(), false, false);
    			}
    			else {
    		        Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
    		                null, getApplicationContext(), AudioCacheService.class);
    		            
    		        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUri());
    		        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
    		        
    		        startService(downloadIntent);
    			}
    			
		    	break;
    		}
    		// Cancel only works through the bound service; nothing is sent while it is unbound.
    		case 13: {
    			if (cacheService != null) {
    				cacheService.cancelDownload(getCurrentFileUri());
    			}
    			
		    	break;
    		}
    		case 16: {
    			if (isCurrentTrackActive())
    				pausePlayback();
    			
    			break;
    		}
    		// Stops playback whenever the service holds this playlist, even if it is on a
    		// different track.
    		case 17: {
    			if (isCurrentTrackPlaying()) {
    				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP",
    						null, getApplicationContext(), AudioService.class);
    				
    				startService(audioIntent);
    			}
    			
    			break;
    		}
    		// Seeks to 0 and records progress 0 for the playlist's current item, which may not be
    		// the shown track. The seek bar only returns to 0:00 when the shown track is the
    		// active one. isCurrentTrackPlaying true implies audioService is non-null.
    		case 18: { // Rewind
    			if (isCurrentTrackPlaying()) {
    				int position = 0;
    				
    				audioService.seekTo(position);
    				
    				if (cacheService != null && playlist != null) {
    					AudioItem item = playlist.getCurrentItem();
    					if (item != null) {
    						cacheService.setProgress(item.getUri(), position);
    					}
    				}
    				
	    			if (getSeekBar() != null && isCurrentTrackActive()) {
	    				seekBar.setProgress(position);
	    				setCurrentTimeText("0:00");
	    			}
    			}
    			break;
    		}
    		case 19: {
    			if (cacheService != null) {
    				cacheService.deleteItem(getCurrentFileUri());
    			}
    			else {
			        Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
			                null, getApplicationContext(), AudioCacheService.class);
			            
			        deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUri());
			        
			        startService(deleteIntent);
    			}
    			
    			break;
    		}
    		default: result = super.onContextItemSelected(menuItem);
    	}

    	return result;
    }

	/**
	 * Starts the shown track in one of three ways: directly for local files and assets, from the
	 * cache or by streaming for downloadable items, or by requesting a download. A playlist
	 * without a valid trackIndex makes it do nothing. Every PLAY intent carries TRACK_INDEX,
	 * PLAYER_TYPE 2 and SEEK_TO from the seek bar.
	 */
	void playTrack(PlayMode playMode) {
		if (playlist != null) {
			boolean currentIndexValid = playlist.isValidIndex(trackIndex);
			if (currentIndexValid) {
				// When bound, the service is given the playlist and marked as user-initiated
				// before the PLAY intent is sent.
				if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				
    				audioService.updatePlaylist();
    				
    				audioService.setUserInitiated(true);
				}
				
        		AudioItem item = playlist.getItem(trackIndex);
        		if (item != null) {
        			if (item.isLocalFile() || item.isAsset()) {
        				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
                        		null, getApplicationContext(), AudioService.class);

        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

        	            // The start position is the seek bar progress in milliseconds. For
        	            // example, a bar at 30000 of 90000 sends SEEK_TO 30000 and stores 30000 as
        	            // the item's progress.
        	            int seekPosition = getSeekPosition();
        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);

        	            if (cacheService != null)
        	            	cacheService.setProgress(item.getUri(), seekPosition);

        	        	updateStatus(CacheStatus.PLAYING);

    	        		startAndBindAudio(audioIntent);
        			}
        			else if (!item.isLiveStream() && item.isDownloadable()) {
            			if (cacheService != null) {
		    	       		if (cacheService.isDownloaded(item.getUri())) {
		        				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
		                        		null, getApplicationContext(), AudioService.class);
	
		        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
		        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
	
		        	            int seekPosition = getSeekPosition();
		        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
	
		        	            cacheService.setProgress(item.getUri(), seekPosition);

		       	        		// A file that is cached but that the service is already streaming
		       	        		// for this track is labelled STREAMING; otherwise it is PLAYING.
		       	        		if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
			        	        	updateStatus(CacheStatus.STREAMING);
		       	        		}
		       	        		else {
			        	        	updateStatus(CacheStatus.PLAYING);
		       	        		}

		        	            startAndBindAudio(audioIntent);
		    	       		}
		    	       		else if (playMode == PlayMode.STREAM) {
		        				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
		                        		null, getApplicationContext(), AudioService.class);
	
		        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
		       	        		audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
	
		        	            int seekPosition = getSeekPosition();
		        	            audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
	
		        	            cacheService.setProgress(item.getUri(), seekPosition);

		       	        		if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
			        	        	updateStatus(CacheStatus.PLAYING);
		       	        		}
		       	        		else {
			        	        	updateStatus(CacheStatus.STREAMING);
		       	        		}
		        				
		        	            startAndBindAudio(audioIntent);
		    	       		}
		    	       		else if (isDownloadable(item.getUri())) {// PlayMode.DOWNLOAD
	    	       				// Download file
		    	       			String uri = item.getUri();
		    	       			if (uri != null && uri.length() > 0) {
    	       						// External storage must be available before a download is
    	       						// requested; otherwise the user only sees a toast.
    	       						if (StorageChecker.isExternalStorageAvailable()) {
        								cacheService.setProgress(item.getUri(), getSeekPosition());

        								// The seek position is stored just before this call; a
        								// false result from requestDownload is reported as a
        								// toast.
        								if (!cacheService.requestDownload(uri, false, true)) {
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
			}
		}
	}

    /**
     * true shows the pause button and routes taps on the buttons area to pauseClickListener; false
     * shows the play button and uses playClickListener. Missing views are skipped.
     */
    void setControlMode(boolean playMode) {
    	// Get references to buttons
    	if (playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);

    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	
    	if (buttonsView == null)
    		buttonsView = findViewById(R.id.buttons);

    	if (buttonsView != null)
    		buttonsView.setOnClickListener(playMode ? pauseClickListener : playClickListener);
    	
    	// Set visibility
    	if (playButton != null)
    		playButton.setVisibility(playMode ? View.GONE : View.VISIBLE);
    	
    	if (pauseButton != null)
    		pauseButton.setVisibility(playMode ? View.VISIBLE : View.GONE);
    	
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17359);
		
		Analytics.setAppContext(this);

		// A local variable only colours the view. The statusText field stays null until
		// setStatusText or updateStatus looks the view up. ColorParser's IllegalArgumentException
		// is swallowed, so the layout's own colour stays.
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {}
		}
		
    	// Both buttons and the buttons area are registered for context menus, so a long press on
    	// any of them builds the menu in onCreateContextMenu.
    	if (playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);

    	if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
		
    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);

    	if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
		
    	if (buttonsView == null)
    		buttonsView = findViewById(R.id.buttons);
    	
    	if (buttonsView != null) {
    		registerForContextMenu(buttonsView);
    	}

    	// titleIndex starts at -1, so the lookup runs once per instance.
    	if (titleIndex == -1)
    		titleIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17359");
	
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.setupActionBar(actionBar, true, themeResolver.getIcon(this, "list"));
    		if (titleIndex >= 0) {
    			ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, titleIndex));
    		}
    		else {
    			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
    		}
    	}
    	
		View view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(2134061875);

	    if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) { 
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				
		    	playlist = Podcast17359_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

    	ActivityTracker.onCreate(this);

    	// Setting the stream volume 
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

	/**
	 * Called when the context menu for this view is being built. It is not
	 * safe to hold onto the menu after this method returns.
	 * 
	 * @param menu
	 *            The context menu that is being built
	 * @param v
	 *            The view for which the context menu is being built
	 * @param menuInfo
	 *            Extra information about the item for which the context menu
	 *            should be shown. This information will vary depending on the
	 *            class of v.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Menu items are only added when the cache service and playlist are available; otherwise
		// only the header title is set.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				// This branch is for downloadable items not yet in the cache. Download, cancel,
				// stream, pause and stop entries are offered here, each depending on the cache
				// status.
				if (item != null && item.isDownloadable() && !cacheService.isDownloaded(getCurrentFileUri())) {
	    			if (cacheEnabled && isDownloadable(getCurrentFileUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
	    			
	    			if (isQueuedOrDownloading(getCurrentFileUri())) {
	    				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	    			}
	    			
	    			// Streaming is offered unless the cache reports STREAMING, DOWNLOADING,
	    			// DOWNLOADED, PLAYING or PAUSED.
	    			boolean streamEnabled = false;
	    			String uri = getCurrentFileUri();
	    			if (cacheService != null) {
	    				CacheStatus status = cacheService.getStatus(uri);
	    				streamEnabled = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
	    			}
	    			
	    			if (streamEnabled) {
	    				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
	    			}
	    			
    				// isCurrentTrackActive only returns true when audioService is non-null, so the
    				// calls after && never see a null service.
    				if (isCurrentTrackActive() && audioService.isPlaying()) {
    					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
    				}
    				
    				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
    					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
    				}
				}
				else if (audioService != null) {
    				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
    					addMenuItem(menu, 15, R.string.audio_context_menu_play);
    				}
    			
	    			if (isCurrentTrackActive() && audioService.isPlaying()) {
	    				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	    			}
    			
	    			if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
	    				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    			}
				}
				else {
    				// Here audioService is null, so isCurrentTrackActive returns false, Play is
    				// always added and audioService is never dereferenced.
    				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
    					addMenuItem(menu, 15, R.string.audio_context_menu_play);
    				}
				}
				
    			// Rewind is only listed when the seek bar field is set and shows a position above
    			// zero.
    			if (seekBar != null && seekBar.getProgress() > 0) {
    				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
    			}

    			// Delete depends only on the cache holding the file, whichever branch ran above.
    			if (cacheService.isDownloaded(getCurrentFileUri())) {
    				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
    			}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// Dialog id 0 is built and later prepared by DialogFactory; other ids go to the
		// superclass.
		switch (id) {
    		case 0: dialog = DialogFactory.createDialog(this); break;
    		
    		default: dialog = super.onCreateDialog(id);
    	}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// The menu items are kept in fields so updateMenuVisibility and updateGotoMenuItem can
		// change them later. They stay null until this method runs, and those methods skip null
		// items.
		gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		
		// When sharing is off, the share item is removed from the inflated menu.
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");

					String shareText = "";
					
					String title = getTitle().toString();
					
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String body = item.getTitle();
							
			    			String trackArtist = item.getArtist();
			    			String album = item.getAlbum();
			    			String publishDate = item.getPubDate();
			    			
			    			boolean hasTrackArtist = trackArtist != null && trackArtist.length() > 0;
			    			boolean hasAlbum = album != null && album.length() > 0;
			    			boolean hasPublishDate = publishDate != null && publishDate.length() > 0;
			    			
			    			if (hasTrackArtist || hasAlbum || hasPublishDate) {
			    				body = body + " (";

		    					if (hasTrackArtist) {
		    						body = body + trackArtist;
				    				if (hasAlbum)
				    					body = body + ", " + album;
		    						
				    				if (hasPublishDate) {
				    					Date date = DateParser.parse(publishDate);
				    					if (date != null) {
				    						String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				    						body += ", " + formattedDate;
				    					}
				    				}
		    					}
		    					else if (hasAlbum) {
		    						body = body + album;
				    				if (hasPublishDate) {
				    					Date date = DateParser.parse(publishDate);
				    					if (date != null) {
				    						String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				    						body += ", " + formattedDate;
				    					}
				    				}
		    					}
		    					
		    					if (hasPublishDate && !hasTrackArtist && !hasAlbum) {
		    						Date date = DateParser.parse(publishDate);
		    						if (date != null) {
			    						String formattedDate = DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				    					body += formattedDate;
		    						}
			    				}
			    				
			    				body += ")";
			    			}

			    			body += " ";
			    			shareText = body + item.getUri();
						}
					}
					else
						shareText = title;
					
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
													
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		// ActionBarHelper adds its own items after this screen's; items it handles are processed
		// in onOptionsItemSelected's default branch.
		ActionBarHelper.addMenuItems(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	
		super.onDestroy();

    	// Get rid of cached bitmaps
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			
			frostingImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
	    	// The current playlist replaces the field only when one exists, so an intent that
	    	// arrives with no playlist keeps the one already shown.
	    	Playlist newPlaylist = Podcast17359_PlaylistManager.getCurrentPlaylist();
	    	if (newPlaylist != null) {
	    		playlist = newPlaylist;
	    	}

			// A TRACK_INDEX of -1 or a missing one leaves the shown track as it is.
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	
    	switch (item.getItemId()) {
	        case R.id.rewind:
	        {
    			// Works like context entry 18: the service seeks to 0 and the cache stores
    			// progress 0 for the playlist's current item. The seek bar only resets if the
    			// shown track is active.
    			if (isCurrentTrackPlaying()) {
    				int position = 0;
    				
    				audioService.seekTo(position);
    				
    				if (cacheService != null && playlist != null) {
    					AudioItem audioItem = playlist.getCurrentItem();
    					if (audioItem != null) {
    						cacheService.setProgress(audioItem.getUri(), position);
    					}
    				}
    				
	    			if (getSeekBar() != null) {
		    			if (isCurrentTrackActive()) {
			    			seekBar.setProgress(position);
			    			setCurrentTimeText("0:00");
		    			}
	    			}
    			}
    			break;
	        }
	        case R.id.stop:
	        {
    			if (isCurrentTrackPlaying()) {
    				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP",
    						null, getApplicationContext(), AudioService.class);
    				
    				startService(audioIntent);
    			}
    			
	        	break;
	        }
    		case R.id.download: {
    			if (cacheService != null)
    				cacheService.requestDownload(getCurrentFileUri(), false, false);
    			else {
    		        Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
    		                null, getApplicationContext(), AudioCacheService.class);
    		            
    		        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUri());
    		        downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
    		        
    		        startService(downloadIntent);
    			}
    			
		    	break;
    		}
    		case R.id.cancel_download: {
    			if (cacheService != null) {
    				cacheService.cancelDownload(getCurrentFileUri());
		    	}
    			break;
    		}
	        // Jumps to the playlist's current index. -1 or a missing playlist gives a toast
	        // instead.
	        case R.id.goto_current_track: {
	        	if (playlist != null) {
	        		int trackId = playlist.getCurrentIndex();
	        		if (trackId != -1)
	        			showTrack(trackId);
	        		else
	        			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	}
	        	else
		       		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	
		    	break;
        	}
	        case R.id.preferences:
	        {
	        	Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
	        	startActivity(preferencesIntent);
	        	
	        	break;
	        }
    		case R.id.delete: {
    			if (cacheService != null) {
    				cacheService.deleteItem(getCurrentFileUri());
    			}
    			else {
			        Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
			                null, getApplicationContext(), AudioCacheService.class);
			            
			        deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUri());

			        startService(deleteIntent);
    			}
    			
		    	break;
    		}
	        default:
	        	// Items ActionBarHelper does not handle go to the superclass, whose result is
	        	// returned.
	        	if (!ActionBarHelper.handleMenuItem(this, item))
	        		result = super.onOptionsItemSelected(item);
	}
		
		return result;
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
    		case 0: DialogFactory.prepareDialog(dialog); break;
    	}
	}
	
	/**
	 * Sets visibility outright each time the menu is prepared. updateMenuVisibility applies the
	 * same rules between rebuilds, but only for items whose visibility changed.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackId = playlist.getCurrentIndex();

				// Shown only when the service plays this playlist, the current index is known and
				// differs from the shown track. For example, current 2 with trackIndex 0 shows it.
				gotoTrackMenuItem.setVisible(playlistIsPlaying && currentTrackId != -1 && currentTrackId != trackIndex);
			}
			else
				gotoTrackMenuItem.setVisible(false);
		}

		if (cacheEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentFileUri();
    		AudioItem item = playlist.getItem(trackIndex);
    		boolean isDownloadable = item != null && item.isDownloadable() && !cacheService.isDownloaded(uri);

			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(isDownloadable && isDownloadable(uri));
			}
			if (cancelDownloadMenuItem != null) {
				// Cancel here also covers QUEUED, not only DOWNLOADING.
				cancelDownloadMenuItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentFileUri()));
			}
		}
		else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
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

		// Read back under the same key in onCreate.
		savedInstanceState.putInt("Track", trackIndex);
	}

	/**
	 * Sets up the screen each time it becomes visible: loads the playlist, shows a track, reads
	 * the play mode, binds both services and registers the receivers. onStop undoes each of these,
	 * so they pair one for one across restarts.
	 */
	@Override
	protected void onStart() {
		super.onStart();

    	ActivityTracker.onStart(this);

		if (playlist == null) {
			playlist = Podcast17359_PlaylistManager.getCurrentPlaylist();
			
			playlist = Podcast17359_PlaylistManager.getCurrentPlaylist();
		}

		// A track kept from before wins over the intent's TRACK_INDEX. With neither set, nothing
		// is shown.
		if (playlist != null) {
			if (trackIndex != -1)
				showTrack(trackIndex);
			else {
				Intent intent = getIntent();
				if (intent != null) { 
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						showTrack(index);
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);
		
		// Start and bind to the audio service
		if (!audioBound && !audioBindPending) {
			// The pending flag is set before bindService so that a second onStart before the
			// connection arrives does not bind twice.
			audioBindPending = true;
			Intent audioStartIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START",
					null, getApplicationContext(), AudioService.class);
			audioStartIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(audioStartIntent, audioConnection, BIND_AUTO_CREATE);
		}

		// Start and bind to the file cache service
		if (!cacheBound && !cacheBindPending) {
			// Same guard as the audio bind, using its own pair of flags.
			cacheBindPending = true;
			Intent audioCacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			
			bindService(audioCacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}

		// Create and register the audio service receiver
		if (audioReceiver == null) {
			// The receivers are created here and cleared in onStop, so a null field means no
			// receiver of that kind is registered.
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			
	        audioIntentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Podcast17359_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, audioIntentFilter);
		}
		
		if (downloaderReceiver == null) {
			IntentFilter downloadIntentFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
			downloadIntentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
			downloadIntentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
			downloadIntentFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
			downloadIntentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new Podcast17359_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerReceiver(downloaderReceiver, downloadIntentFilter);
		}

        if (cacheReceiver == null) {
            IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            cacheIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            cacheIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            cacheIntentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            cacheIntentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast17359_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, cacheIntentFilter);
        }
        
        // Until the audio service connects, audioService is null and this call only finds the seek
        // bar.
        syncPlaybackUi();

		Analytics.trackScreen(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
    	super.onStop();

    	// Saves under the same file name that the cache receiver checks in LOADED broadcasts; an
    	// unbound cache is asked to save through a SAVE_CACHE intent.
    	if (cacheService != null) {
    		cacheService.saveCache("Podcast17359_cache.dat");
    	}
    	else {
		    Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, 
		            getApplicationContext(), AudioCacheService.class);
		        
		    cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17359_cache.dat");
		    
		    startService(cacheIntent);
    	}

    	// A bind that is still pending is released too. Clearing audioService stops the receivers
    	// and menus from using a service that is no longer bound.
    	if (audioBound || audioBindPending) {
    		unbindService(audioConnection);
    		audioBound = false;
    		audioBindPending = false;
    		audioService = null;
    	}

    	if (cacheBound || cacheBindPending) {
    		unbindService(cacheConnection);
    		cacheBound = false;
    		cacheBindPending = false;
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

        // The cached views are dropped so getSeekBar, setStatusText and updateStatus look them up
        // again after the next start.
        statusText = null;
        seekBar = null;

        ActivityTracker.onStop(this);
		
		Analytics.startTracking(this);
	}

    /**
     * The PLAY intent is always started. It is also used to bind when not yet bound; when already
     * bound, the UI is synced straight away.
     */
    void startAndBindAudio(Intent audioIntent) {
        startService(audioIntent);
        
        if (!audioBound) {
            audioBindPending = true;
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }
        else
            syncPlaybackUi();
    }

    /**
     * Unlike getSeekBar, this always looks the seek bar up again. Nothing else happens until the
     * audio service is bound.
     */
    final void syncPlaybackUi() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
        	// If the service is prepared on this track, its own position and duration (in
        	// milliseconds) drive the bar and labels. Otherwise the progress saved in the cache is
        	// shown, or 0 when there is none.
        	boolean currentTrackPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
        	
        	// If audio is playing, then show the progress
        	if (audioService.isPrepared() && currentTrackPlaying) {
	    		// Sync the progress and current time
	        	seekBar.setMax(audioService.getDuration());
	        	
	            int position = audioService.getPosition();
	            if (position > 0) {
	            	seekBar.setProgress(position);
	            	setCurrentTimeText(TimeFormatter.formatMillis(position));
	            }
	            else {
	            	seekBar.setProgress(0);
	            	setCurrentTimeText("0:00");
	            }
	            
	            int duration = audioService.getDuration();
	            if (duration > 0)
	            	setTotalTimeText(TimeFormatter.formatMillis(duration));
	            else
	            	setTotalTimeText("0:00");
	            
	        	// The progress updater runs 1000 ms later, and only while the service is playing.
	        	if (audioService.isPlaying())
	        		seekBar.postDelayed(progressUpdater, 1000);
        	}
        	else {
        		AudioItem item = null;
        		if (playlist != null)
        			item = playlist.getItem(trackIndex);
        		
        		if (cacheService != null && item != null) {
        			int progress = cacheService.getProgress(item.getUri());
        			if (progress > 0) {
        				seekBar.setProgress(progress);
        				setCurrentTimeText(TimeFormatter.formatMillis(progress));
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

	        // Configure the SeekBar to change the playback position when the user
	        // modifies it
	        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
	        
	    	// The controls show pause only when the service is playing this exact track.
	    	Boolean playMode = audioService.isPlaying() && currentTrackPlaying;
	    	setControlMode(playMode);
       }
	}

    /**
     * The ticker drives a ToggleVisibilityRunnable. showPausedUi starts it and showPlayingUi
     * pauses it.
     */
    private ProgressTimer progressTicker = new ProgressTimer(new ToggleVisibilityRunnable(this));

	final void showPausedUi() {
		if (progressTicker != null)
			progressTicker.start();
	}
    
    /**
     * Nothing happens until currentTimeText has been looked up by setCurrentTimeText; after that,
     * pausing the ticker also leaves the time visible.
     */
    final void showPlayingUi() {
		if (progressTicker != null && currentTimeText != null) {
	    	progressTicker.pause();
	   	    currentTimeText.setVisibility(View.VISIBLE);
	    }

	}
	
    /**
     * Moves the seek bar to 0 and the time to 0:00 without touching the progress saved in the
     * cache.
     */
    final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
            seekBar.setProgress(0);
		}

		setCurrentTimeText("0:00");
    }

	/**
	 * Posted on the seek bar by syncPlaybackUi while playback runs.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	final void setCurrentTimeText(String time) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		
		if (currentTimeText != null)
			currentTimeText.setText(time);
	}
	
	/**
	 * Returns "" when there is no playlist or no item at trackIndex, including -1. Callers compare
	 * against this value, so an empty URI never matches a broadcast.
	 */
	final String getCurrentFileUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
				return item.getUri();
		}
		
		return "";
	}
	
	/**
	 * Only positive saved progress is applied; 0 leaves the seek bar and time label as they are.
	 */
	final void restoreProgress(String uri) {
		if (cacheService != null) {
    		int progress = cacheService.getProgress(uri);
    		
    		if (progress > 0 && getSeekBar() != null) {
    			seekBar.setProgress(progress);
    			setCurrentTimeText(TimeFormatter.formatMillis(progress));
    		}
		}
	}

	/**
	 * Copies the cache's status for uri into the status text; nothing changes while the cache is
	 * unbound.
	 */
	final void updateStatusFor(String uri) {
        if (cacheService != null) {
        	CacheStatus status = cacheService.getStatus(uri);
        	updateStatus(status);
        }
	}
	
    /**
     * The seek bar progress is in milliseconds; 0 is returned when the bar cannot be found.
     */
    private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
    }
}
