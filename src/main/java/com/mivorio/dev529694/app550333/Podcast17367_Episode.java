/*
 * Shows one episode of a playlist and drives its playback and offline download through two bound
 * services: an audio player service and an audio cache service. Three broadcast receivers,
 * registered in onStart and unregistered in onStop, turn service broadcasts into updates of the
 * seek bar, time labels, status line, play/pause buttons and menu items. Most of their branches
 * act only when the broadcast names the file returned by getCurrentFile. showTrack is the central
 * refresh: it sets currentTrack, fills the text views and reads status and position from both
 * services. Menu and button actions call a bound service directly or, when it is not bound, send
 * it a start intent; onStop saves the cache, unbinds and drops cached view references.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

public class Podcast17367_Episode extends SherlockActivity {
	/**
	 * Passed to saveCache in onStop and compared with the FILENAME extra of LOADED broadcasts, so
	 * only a load of this cache file refreshes the menu items.
	 */
	private static final String CACHE_FILE_NAME = "Podcast17367_cache.dat";
	
    /**
     * Handles player broadcasts for state, position, track changes and errors.
     * NOW_PLAYING_TEXT_CHANGED is in the filter but its branch does nothing.
     */
    private class AudioServiceReceiver extends BroadcastReceiver {

    	/**
    	 * Used only by the POSITION_CHANGED branch; the other branches reach the enclosing
    	 * activity directly.
    	 */
    	private final Podcast17367_Episode episode;
    	
    	AudioServiceReceiver(Podcast17367_Episode episode) {
    		super();
    		
    		this.episode = episode;
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateText = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev529694.app550333.extra.CURRENT_ITEM");
				
				// The broadcast counts as being about this screen only if it comes from player
				// type 2, a playlist is loaded, the playlist's current index equals currentTrack,
				// and the broadcast item matches the playlist's current item. Example: viewing
				// track 3 while the playlist index is 5 takes the reset branch, which shows 0:00
				// and the play button.
				if (playerType != 2 || source == null || currentItem == null || source.getCurrentIndex() != currentTrack || !currentItem.isSameItem(source.getCurrentItem())) {
					resetProgress();
					setPlaybackControls(false);
					// The ticker is started even in the reset branch, so the time display keeps
					// refreshing for whichever track comes up next.
					startProgressTicker();
				} else {
					// The STATE extra must be the exact name of a PlayerState constant, because
					// valueOf accepts nothing else.
					PlayerState playerState = PlayerState.valueOf(playerStateText);
					
					// Only Playing shows the pause button; every other state shows play.
					setPlaybackControls(playerState == PlayerState.Playing);
					
					if (playerState == PlayerState.Playing) {
						updateProgress();
						startProgressTicker();
						// resolveStatus lets a known cache status, such as DOWNLOADING, replace
						// the generic PLAYING label.
						setStatusText(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
					} else if (playerState == PlayerState.Paused) {
						stopProgressTicker();
						// Paused is shown directly, without asking the cache service for a status.
						setStatusText(CacheStatus.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						resetProgress();
						startProgressTicker();
						setStatusText(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						// While preparing, "buffering" is shown only for a downloadable item that
						// is not yet in the cache, or when the cache service is not bound; local
						// or cached items keep their current status text.
						startProgressTicker();
						if (source != null) {
							AudioItem item = source.getItem(currentTrack);
							if (item != null) {
								if (item.isDownloadable()) {
									if (audioCacheService == null || !audioCacheService.isDownloaded(item.getUri())) {
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
					}
					
					// The state is parsed a second time here; the goto menu item is refreshed only
					// while playing.
					if (PlayerState.valueOf(playerStateText) == PlayerState.Playing) {
						updateGotoMenuItem();
					}
				}
			} else if ("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are applied only when the FILE extra equals the shown file; the
				// value is in milliseconds, matching the seek bar scale set in showTrack.
				String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
				if (episode.isCurrentFile(fileName)) {
					int position = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.SEEK_POSITION", 0);
					// getSeekBar looks the view up if needed, and the lines below then use the
					// seekBar field it has just filled.
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					
					if (audioCacheService != null) {
						// Storing the position in the cache service makes it the resume point that
						// updateCachedPosition and updateProgress read later.
						audioCacheService.setProgress(fileName, position);
					}
				}
			} else if ("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED".equals(action)) {
				// A missing TRACK_INDEX extra gives -1. When the player moves to a different
				// index, the screen follows it through showTrack.
				int trackIndex = intent.getIntExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", -1);
				if (trackIndex != currentTrack) {
					showTrack(trackIndex);
				}
			} else if ("com.mivorio.dev529694.app550333.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the player service is bound.
				if (audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
    }

    /**
     * Handles download progress, cancellation and errors for the shown file. The filter also lists
     * DOWNLOADED, which has no branch here.
     */
    private class FileDownloaderReceiver extends BroadcastReceiver {

    	private final Podcast17367_Episode episode;
    	
    	FileDownloaderReceiver(Podcast17367_Episode episode) {
    		super();
    		
    		this.episode = episode;
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				// Same test as isCurrentFile: a null or empty URI never matches, and neither does
				// a broadcast about another file.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					long bytesRead = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.PROGRESS_BYTES", 0L);
					long maxValue = intent.getLongExtra("com.mivorio.dev529694.app550333.extra.TOTAL_BYTES", 0L);
					
					// With a known total size, a progress bar and an "x of y" message are shown;
					// when the total is 0 or missing, only the bytes read are shown.
					if (maxValue > 0) {
						setStatusMessage(TimeFormatter.formatDownloadProgress(context, bytesRead, maxValue, context.getString(R.string.downloading_x_of_y_bytesize)));
						
						// ProgressBar takes int values, so both byte counts are converted with
						// TimeFormatter.toKilobytes before use.
						int progress = TimeFormatter.toKilobytes(bytesRead);
						int max = TimeFormatter.toKilobytes(maxValue);
						
						// The bar is looked up lazily; the same lookup is repeated in every branch
						// that touches it.
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						
						if (downloadProgress != null) {
							downloadProgress.setMax(max);
							downloadProgress.setProgress(progress);
							// The bar hides itself once progress reaches max, so a completed
							// download leaves no bar on screen.
							downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(TimeFormatter.formatDownloadProgress(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
					}
					
					// Refreshing the menu items keeps the download and cancel entries in step with
					// the new download state.
					updateMenuItems();
				}
			} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// A cancelled download shows the CANCELLED label and hides the progress bar.
					setStatusText(CacheStatus.CANCELLED);
					
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					
					updateMenuItems();
				}
			} else if ("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
					// A non-empty error text from the downloader is shown inside the error_message
					// string; otherwise the generic ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheStatus.ERROR);
					}
					
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					
					updateMenuItems();
				}
			}
		}
    }
    
    /**
     * Handles cache-service broadcasts about loading, downloading, completion, deletion,
     * cancellation, errors and status changes of the shown file.
     */
    private class AudioCacheServiceReceiver extends BroadcastReceiver {

    	private final Podcast17367_Episode episode;
    	
    	AudioCacheServiceReceiver(Podcast17367_Episode episode) {
    		super();
    		
    		this.episode = episode;
    	}
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
				// Only a load of this screen's cache file refreshes the menu items.
				if (fileName != null && fileName.equals(CACHE_FILE_NAME)) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					updateMenuItems();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					
					updateMenuItems();
					
					// AUTOPLAY true starts playback of the downloaded file at once. The
					// download-and-play entry sends it as true when the cache service is not
					// bound.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					if (autoPlay) {
						// The play intent is built before the status is recorded, but it is sent
						// only after the cache status below has been updated.
						Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						
						setStatusText(CacheStatus.PLAYING);
						
						if (fromUri != null && audioCacheService != null && source != null) {
		    				// -1 marks "no player bound"; in that case the status is stored
		    				// without a position.
		    				int offsetInMilliseconds = audioService != null ? audioService.getPosition() : -1;
		    				if (offsetInMilliseconds != -1) {
		    					audioCacheService.setStatusAt(fromUri, offsetInMilliseconds, CacheStatus.PLAYING);
		    				} else {
		    					audioCacheService.setStatus(fromUri, CacheStatus.PLAYING);
		    				}
		    			}
						
						// Track index and player type 2 are the values the state check in
						// AudioServiceReceiver expects, so later state broadcasts are matched to
						// this screen.
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
						// startAudioService starts the player and binds to it if no binding exists
						// yet.
						startAudioService(playIntent);
					} else {
						// Without autoplay the file is only marked DOWNLOADED, both on screen and
						// in the cache service.
						setStatusText(CacheStatus.DOWNLOADED);
						
						if (fromUri != null && audioCacheService != null && source != null) {
		    				int offsetInMilliseconds = audioService != null ? audioService.getPosition() : -1;
		    				if (offsetInMilliseconds != -1) {
		    					audioCacheService.setStatusAt(fromUri, offsetInMilliseconds, CacheStatus.DOWNLOADED);
		    				} else {
		    					audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
		    				}
		    			}
					}
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					// The "deleted" text is replaced 4500 ms later by ClearStatusRunnable, which
					// sets the NONE label; a toast also confirms the deletion.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						handler.postDelayed(new ClearStatusRunnable(), 4500);
					}
					Toast.makeText(Podcast17367_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					setStatusText(CacheStatus.CANCELLED);
					
					updateMenuItems();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					} else {
						setStatusText(CacheStatus.ERROR);
					}
					
					updateMenuItems();
				}
			} else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
				if (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile())) {
					String statusText = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
					
					if (statusText != null) {
						CacheStatus status = CacheStatus.valueOf(statusText);
						setStatusText(status);
						updateMenuItems();
					}
				}
			}
		}
    }
    
	/**
	 * Bound player service; most uses check it for null because onStop clears it.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioReceiver;
    /**
     * With audioBindRequested, decides in onStart and startAudioService whether to bind, and in
     * onStop whether to unbind.
     */
    boolean audioBound;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Bound cache service; when null, actions fall back to start intents or hide the download menu
     * items.
     */
    AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    boolean cacheBound;
    /**
     * Set before bindService so onStart does not request the binding twice before the connection
     * completes; cleared in onStop.
     */
    private boolean cacheBindRequested;
    private boolean audioBindRequested;
	/**
	 * Download progress bar, looked up lazily by the receivers.
	 */
	ProgressBar downloadProgress;
	private MenuItem gotoCurrentTrackItem;
	/**
	 * Static switch that gates the download entries in the context menu and the download items in
	 * the options menu.
	 */
	private static boolean downloadsEnabled = true;
	private MenuItem deleteItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	/**
	 * Supplies the action bar icon in onCreate.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	
	/**
	 * Lazy lookup of the seek bar; it returns null if the layout has no seek bar, and callers then
	 * skip their seek bar updates.
	 */
	final SeekBar getSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	
    	return seekBar;
    }
    
    /**
     * Returns the cache service's status for the file, or defaultStatus when that status is NONE;
     * an unbound cache counts as NONE. Example: getStatus gives DOWNLOADING, so the result is
     * DOWNLOADING; it gives NONE, so the result is the default, such as PLAYING.
     */
    final CacheStatus resolveStatus(String fileName, CacheStatus defaultStatus) {
    	CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(fileName) : CacheStatus.NONE;
    	
    	return status == CacheStatus.NONE ? defaultStatus : status;
    }
    
	/**
	 * Displays the item at trackIndex and syncs every control with the services. An index that
	 * gives no item leaves the screen and currentTrack unchanged.
	 */
	void showTrack(int trackIndex) {
    	if (source != null) {
    		AudioItem item = source.getItem(trackIndex);
    		if (item != null) {
    			// currentTrack changes only after the item is found, so every later call in this
    			// method reads the new index.
    			currentTrack = trackIndex;
    			
    			String title = item.getTitle();
    			String description = item.getDescription();
    			// artist stays empty in this method, so the branch below hides the artist heading,
    			// line and text.
    			String artist = "";
    			String date = "";
    			
    			// A parsable publication date is shown as an abbreviated relative span with minute
    			// resolution; an unparsable one is shown as the raw string.
    			if (item.getPubDate() != null && item.getPubDate().length() > 0) {
    				Date hVal = DateParser.parse(item.getPubDate());
    				Date now = new Date();
    				if (hVal != null) {
    					date = DateUtils.getRelativeTimeSpanString(hVal.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
    				} else {
    					date = item.getPubDate();
    				}
    			}
    			
    			TextView titleText = (TextView) findViewById(R.id.title_text);
    			if (titleText != null) {
    				titleText.setText(title);
    			}
    			
    			TextView trackText = (TextView) findViewById(R.id.track_text);
    			if (currentTrack != -1 && source != null) {
    				// Track numbers are shown 1-based: currentTrack 0 in a list of 12 gives the
    				// x_of_y string filled with 1 and 12.
    				String trackNumber = getString(R.string.x_of_y, currentTrack + 1, source.size());
    				if (trackText != null) {
    					trackText.setText(trackNumber);
    					trackText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (trackText != null) {
    					trackText.setVisibility(View.GONE);
    				}
    			}
    			
    			TextView dateText = (TextView) findViewById(R.id.date_text);
    			if (date != null && date.length() > 0) {
    				if (dateText != null) {
    					dateText.setText(date);
    					dateText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (dateText != null) {
    					dateText.setVisibility(View.GONE);
    				}
    			}
    			
    			TextView descriptionText = (TextView) findViewById(R.id.description_text);
    			if (descriptionText != null) {
    				// A null description is replaced by the no_description text, so old text from
    				// a previous track never remains.
    				if (description != null) {
    					descriptionText.setText(description);
    				} else {
    					descriptionText.setText(getString(R.string.no_description));
    				}
    			}
    			
    			TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
    			View artistLine = findViewById(R.id.artist_line);
    			TextView artistText = (TextView) findViewById(R.id.artist_text);
    			if (artist.length() > 0) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (artistText != null) {
    					artistText.setText(artist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (artistText != null) {
    					artistText.setVisibility(View.GONE);
    				}
    			}
    			
    			// The status line is set from the cache before the time and progress views are
    			// updated.
    			updateCacheStatus(item.getUri());
    			
    			// Durations are in seconds, while the seek bar works in milliseconds: a 90 s item
    			// gives a seek bar max of 90000.
    			int duration = item.getDuration();
    			if (duration > 0) {
    				setTotalTime(TimeFormatter.formatSeconds(duration));
    				if (getSeekBar() != null) {
    					seekBar.setMax(duration * 1000);
    				}
    			}
    			// A stored resume position above zero then moves the bar and the current time to
    			// that point.
    			updateCachedPosition(item.getUri());
    			
    			updateGotoMenuItem();
    			updateMenuItems();
    			
    			// Uses the same state mapping as AudioServiceReceiver, but checks the service's
    			// playlist and track index directly. Stopped and Preparing apply whichever track
    			// the service holds.
    			if (audioService != null) {
    				setPlaybackControls(audioService.isPlaying());
    				
    				PlayerState playerState = audioService.getPlayerState();
    				
    				if (playerState == PlayerState.Playing && source.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
						updateProgress();
						startProgressTicker();
						setStatusText(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
					} else if (playerState == PlayerState.Paused && source.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
						stopProgressTicker();
						setStatusText(CacheStatus.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						resetProgress();
						startProgressTicker();
						setStatusText(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						startProgressTicker();
						if (source != null) {
							AudioItem currentAudioItem = source.getItem(currentTrack);
							if (currentAudioItem != null) {
								if (currentAudioItem.isDownloadable()) {
									if (audioCacheService == null || !audioCacheService.isDownloaded(currentAudioItem.getUri())) {
										setStatusMessage(getString(R.string.buffering));
									}
								}
							}
						}
					}
    			}
    			
    			// Sends a tracking event labelled with the activity title and the item title.
    			Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, appIndex) + ")", "Show Track", title);
    		}
    	}
    }

	/**
	 * Starts the service so it keeps running beyond any binding. It binds only when no binding
	 * exists; otherwise it refreshes the progress at once.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateProgress();
		}
	}

	/**
	 * Skips ids already in the menu, so repeated calls never add duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, resourceId);
		}
	}

	/**
	 * Posted by the DELETED branch to clear the "deleted" message after a delay.
	 */
	private class ClearStatusRunnable implements Runnable {

		@Override
		public void run() {
			setStatusText(CacheStatus.NONE);
		}
	}

	private void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			// STOPPED and READY show an empty status line; every other status shows its label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(Podcast17367_Episode.this));
			}
		}
	}

    /**
     * Plays the shown track by one of three paths. Local files and assets play at once. A
     * downloadable item that is not a live stream plays from the cache if downloaded, streams in
     * STREAM mode, and otherwise is queued for download. Any other item only has the playlist
     * handed to the player.
     */
    void playTrack(PlayMode playMode) {
    	if (source != null && source.isValidIndex(currentTrack)) {
    		if (audioService != null) {
    			// The playlist goes to the player before the play intent, so TRACK_INDEX refers to
    			// this list.
    			audioService.setPlaylist(source);
    			audioService.updatePlaylist();
    			audioService.setUserInitiated(true);
    		}
    		
    		AudioItem currentItem = source.getItem(currentTrack);
    		if (currentItem != null) {
    			if (currentItem.isLocalFile() || currentItem.isAsset()) {
    				Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		        	
		            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
		            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
		            
		            // Playback starts at the seek bar position, and the same position is saved as
		            // the cache progress.
		            int position = getSeekPosition();
		            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
		            
		            if (audioCacheService != null) {
		            	audioCacheService.setProgress(currentItem.getUri(), position);
		            }
		            
		            setStatusText(CacheStatus.PLAYING);
		            
		            startAudioService(playIntent);
    			} else if (!currentItem.isLiveStream() && currentItem.isDownloadable()) {
    				if (audioCacheService != null) {
    					if (audioCacheService.isDownloaded(currentItem.getUri())) {
    						Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    		    			
    		    			playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
    		   	            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
    		   	            
    		   	            int position = getSeekPosition();
    		   	            playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
    		    			
    		    			audioCacheService.setProgress(currentItem.getUri(), position);
    		    			
    		    			// The label is STREAMING if the player is already streaming this file;
    		    			// otherwise PLAYING.
    		    			if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
    		    				setStatusText(CacheStatus.STREAMING);
    		    			} else {
    		    				setStatusText(CacheStatus.PLAYING);
    		    			}
    		    			
    		    			startAudioService(playIntent);
	    				} else if (playMode == PlayMode.STREAM) {
	    					Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		    			
		    				playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
		    				playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
		    	   	            
		    				int position = getSeekPosition();
		    				playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", position);
		    				    			
		    				audioCacheService.setProgress(currentItem.getUri(), position);
		    				
		    				if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
		    					setStatusText(CacheStatus.PLAYING);
		    				} else {
		    					setStatusText(CacheStatus.STREAMING);
		    				}
		    			
		    				startAudioService(playIntent);
	    				} else {
	    					// In any other play mode the file is downloaded first, unless
	    					// canDownload reports it as already queued, downloading, downloaded or
	    					// playing, in which case nothing happens.
	    					if (canDownload(currentItem.getUri())) {
		    					String fromUri = currentItem != null ? currentItem.getUri() : null;
		    					if (fromUri != null && fromUri.length() > 0) {
		    						if (StorageChecker.isExternalStorageAvailable()) {
		    							// The seek position is saved before the download starts,
		    							// so playback can later resume from it.
		    							audioCacheService.setProgress(currentItem.getUri(), getSeekPosition());
		    							if (!audioCacheService.requestDownload(fromUri, false, true)) {
		    								// A false return from requestDownload means the
		    								// download was not started; a toast reports it.
		    								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
		    							}
		    						} else {
		    							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
		    						}
		    					}
		    				}
		    			}
    				} else {
    					// Without the cache service a downloadable item can neither be checked nor
    					// fetched, so only a toast is shown.
    					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    	}
	}

	/**
	 * Swaps the play and pause buttons and points the click handler of the buttons container at
	 * pause while playing and at play otherwise.
	 */
	private void setPlaybackControls(boolean isPlaying) {
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (buttonsView == null) {
    		buttonsView = findViewById(R.id.buttons);
    	}
    	
    	if (buttonsView != null) {
    		buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
    	}
    	
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
    }

	/**
	 * True only when the cache service is bound and the status is none of QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. Example: NONE or PAUSED gives true; DOWNLOADED gives false.
	 */
	private boolean canDownload(String fileName) {
		boolean result = false;
		
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fileName);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				result = true;
			}
		}
		
		return result;
	}

    /**
     * True when the player holds this playlist, whichever track it is on.
     */
    private boolean hasServiceTrack() {
    	return audioService != null && source != null && source.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * True for QUEUED or DOWNLOADING; false when the cache service is not bound.
     */
    private boolean isQueued(String fileName) {
		boolean result = false;
		
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(fileName);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Like hasServiceTrack, but also requires the player's track to be the shown one; it does not
	 * check whether playback is running.
	 */
	private boolean isServicePlayingCurrent() {
    	return audioService != null && source != null && source.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
    }
    
    /**
     * Null or empty names never match, so the "" that getCurrentFile returns when no track is
     * shown never counts as current.
     */
    final boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
	}
    
    /**
     * Pauses only if the player is on this playlist and track. PAUSED is recorded in the cache
     * before the PAUSE intent is sent.
     */
    final void pausePlayback() {
		if (audioService != null && source != null && source.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			
			Intent pauseIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}
    
    /**
     * Shows free text in the status line, unlike setStatusText, which shows a CacheStatus label.
     */
    final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(message);
		}
	}
    
    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
    
    /**
     * With no cache service bound, the status text is left unchanged.
     */
    final void updateCacheStatus(String fileName) {
		if (audioCacheService != null) {
			setStatusText(audioCacheService.getStatus(fileName));
		}
	}
    
    /**
     * Returns "" when there is no playlist or when currentTrack does not point at an existing
     * item.
     */
    final String getCurrentFile() {
		// The item is looked up twice; both calls use the same currentTrack.
		return source != null && source.getItem(currentTrack) != null ? source.getItem(currentTrack).getUri() : "";
	}
    
    /**
     * A stored position of 0 or less leaves the seek bar and current time unchanged.
     */
    final void updateCachedPosition(String fileName) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(fileName);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}
    
    /**
     * Keeps the goto-current-track item visible only while the player holds this playlist and the
     * playlist's current index differs from the shown track. The menu is invalidated only when
     * visibility changes.
     */
    final void updateGotoMenuItem() {
    	if (gotoCurrentTrackItem != null) {
    		boolean currentIsVisible = gotoCurrentTrackItem.isVisible();
    		
    		boolean newVisibility = audioService != null && currentTrack != -1 && hasServiceTrack() && source.getCurrentIndex() != currentTrack;
    		
    		if (currentIsVisible != newVisibility) {
    			gotoCurrentTrackItem.setVisible(newVisibility);
    			invalidateOptionsMenu();
    		}
    	}
    }

    private void setTotalTime(String totalTime) {
    	if (totalTimeText == null) {
    		totalTimeText = (TextView) findViewById(R.id.time_total);
    	}
    	
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}
    
    /**
     * Recomputes the visibility of the download, cancel and delete items and invalidates the menu
     * only if at least one of them changed. Without the cache service or a playlist, all three are
     * hidden.
     */
    final void updateMenuItems() {
		boolean changed = false;
		
		if (audioCacheService != null && source != null) {
			String fileName = getCurrentFile();
			AudioItem currentItem = source.getItem(currentTrack);
			
			// True for a downloadable item that is not yet in the cache.
			boolean hasNonSerializedTrack = false;
			if (currentItem != null) {
				hasNonSerializedTrack = currentItem.isDownloadable() && !audioCacheService.isDownloaded(fileName);
			}
			
			if (downloadItem != null) {
				boolean itemVisible = downloadItem.isVisible();
				// The download item needs such an item and a status that canDownload accepts.
				boolean newItemVisible = hasNonSerializedTrack && canDownload(fileName);
				if (itemVisible != newItemVisible) {
					changed = true;
					downloadItem.setVisible(newItemVisible);
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean itemVisible = cancelDownloadItem.isVisible();
				// Here the cancel item appears only while DOWNLOADING; onPrepareOptionsMenu also
				// shows it for QUEUED.
				boolean newItemVisible = hasNonSerializedTrack && audioCacheService != null && audioCacheService.getStatus(fileName) == CacheStatus.DOWNLOADING;
				if (itemVisible != newItemVisible) {
					changed = true;
					cancelDownloadItem.setVisible(newItemVisible);
				}
			}
			
			if (deleteItem != null) {
				boolean itemVisible = deleteItem.isVisible();
				// The delete item needs a downloadable item that is already in the cache.
				boolean newItemVisible = currentItem != null && currentItem.isDownloadable() && audioCacheService.isDownloaded(getCurrentFile());
				if (itemVisible != newItemVisible) {
					changed = true;
					deleteItem.setVisible(newItemVisible);
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				changed = true;
				downloadItem.setVisible(false);
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				changed = true;
				cancelDownloadItem.setVisible(false);
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				changed = true;
				deleteItem.setVisible(false);
			}
		}
		
		if (changed) {
			invalidateOptionsMenu();
		}
	}

    final void setCurrentTime(String currentTime) {
    	if (currentTimeText == null) {
    		currentTimeText = (TextView) findViewById(R.id.time_current);
    	}
    	
		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}
    
    
	/**
	 * Resets the bar to 0 and the time label to 0:00 without touching the total time.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
        
        if (seekBar != null) {
			seekBar.setProgress(0);
		}
        
        setCurrentTime("0:00");
	}
	
	/**
	 * Shows the live position when the player has prepared the shown track, and the cached resume
	 * position otherwise. The seek bar is looked up again on every call. Nothing happens while no
	 * seek bar exists or the player is not bound.
	 */
	final void updateProgress() {
		boolean isPlaying = false;
        
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        
        if (seekBar != null && audioService != null) {
        	if (source != null && source.isSamePlaylist(audioService.getPlaylist())) {
        		// isPlaying here only means "the player holds this track", not that audio is
        		// running.
        		if (audioService.getTrackIndex() == currentTrack) {
        			isPlaying = true;
        		}
        	}
        	
        	if (audioService.isPrepared() && isPlaying) {
        		// In this branch the seek bar max comes from the player's duration in
        		// milliseconds, replacing the value that showTrack computed from the item's
        		// duration.
        		seekBar.setMax(audioService.getDuration());
            
	            int progress = audioService.getPosition();
	            if (progress > 0) {
	            	seekBar.setProgress(progress);
	            	setCurrentTime(TimeFormatter.formatMillis(progress));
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
	            	// While audio runs, progressRunnable is posted to run again after 1000 ms.
	            	seekBar.postDelayed(progressRunnable, 1000);
	            }
        	} else {
        		// Without a live position, the cache's stored progress for the item is shown, or 0
        		// if none is stored.
        		AudioItem item = source != null ? source.getItem(currentTrack) : null;
        		if (audioCacheService != null && item != null) {
        			int progress = audioCacheService.getProgress(item.getUri());
                	if (progress > 0) {
            			seekBar.setProgress(progress);
                		setCurrentTime(TimeFormatter.formatMillis(progress));
                	} else {
                		seekBar.setProgress(0);
                		setCurrentTime("0:00");
                	}
        		} else {
        			// With no cache service or item, only the bar is zeroed; the time label is
        			// left unchanged.
        			seekBar.setProgress(0);
        		}
        	}
        	
        	// A new listener is attached on every call.
        	seekBar.setOnSeekBarChangeListener(new Podcast17367_SeekBarListener3(this));
       
        	// The pause button is shown only if the player is running and holds this track.
        	setPlaybackControls(audioService.isPlaying() && isPlaying);
        }
	}
	
	/**
	 * Pausing the ticker stops periodic time updates; startProgressTicker resumes them.
	 */
	final void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.pause();
		}
	}
	
	/**
	 * The ticker starts only after currentTimeText has been looked up by setCurrentTime; before
	 * that the call does nothing.
	 */
	final void startProgressTicker() {
		if (progressTicker != null && currentTimeText != null) {
			progressTicker.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * -1 until onCreate looks up the activity index; a negative value makes the action bar show
	 * the app name.
	 */
	int appIndex = -1;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	SeekBar seekBar;
	/**
	 * -1 means no track is shown. Saved under "Track" in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int currentTrack = -1;
	/**
	 * Playlist shown by this screen, taken from Podcast17367_PlaylistManager.
	 */
	Playlist source;
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	/**
	 * STREAM until onStart reads the play mode from the preferences.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Used to post the delayed clearing of the "deleted" message.
	 */
	final Handler handler = new Handler();
	private Podcast17367_PlayClickListener7 playListener = new Podcast17367_PlayClickListener7(this);
	private Podcast17367_PauseClickListener7 pauseListener = new Podcast17367_PauseClickListener7(this);
	
	private ServiceConnection audioConnection = new Podcast17367_AudioConnection4(this);
    
    private ServiceConnection cacheConnection = new Podcast17367_CacheConnection3(this);
	/**
	 * Periodic ticker driven by startProgressTicker and stopProgressTicker.
	 */
	private ProgressTimer progressTicker = new ProgressTimer(new Podcast17367_TickerCallback4(this));
    Runnable progressRunnable = new Podcast17367_ProgressRunnable4(this);
    
	@Override
	public void onBackPressed() {
		// Notifies ActivityTracker, then finishes the activity.
		ActivityTracker.onBackPressed(this);
    	finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = true;
		
		// Item ids match the ones added in onCreateContextMenu.
		switch (item.getItemId()) {
		case 15:
			// 15 plays in the preferred play mode, while 14 below always streams.
			playTrack(playMode);
			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17367");
			break;
		case 16:
			// 16 pauses only when the player is on the shown track.
			if (isServicePlayingCurrent()) {
				pausePlayback();
			}
			break;
		case 17:
			if (hasServiceTrack()) {
				// 17 stops through an intent, and only when the player holds this playlist.
				startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case 14:
			playTrack(PlayMode.STREAM);
			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17367");
			break;
		case 18:
			if (hasServiceTrack()) {
				// 18 rewinds the player and zeroes the stored progress of the playlist's current
				// item. The seek bar is reset only if that item is also the shown track.
				audioService.seekTo(0);
				if (audioCacheService != null && source != null) {
					AudioItem currentItem = source.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isServicePlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 13:
			if (audioCacheService != null) {
				// 13 cancels the download of the shown file.
				audioCacheService.cancelDownload(getCurrentFile());
			}
			break;
		case 11:
			if (audioCacheService != null) {
				// 11 downloads and then plays; when the cache service is not bound, a DOWNLOAD
				// intent with AUTOPLAY true does the same.
				audioCacheService.requestDownload(getCurrentFile(), false, true);
			} else {
				Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
				startService(cacheIntent);
			}
			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17367");
			break;
		case 19:
			if (audioCacheService != null) {
				// 19 deletes the cached file, directly or through a DELETE intent.
				audioCacheService.deleteItem(getCurrentFile());
			} else {
				Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
				startService(cacheIntent);
			}
			break;
		case 12:
			if (audioCacheService != null) {
				// 12 downloads only: the fallback intent carries AUTOPLAY false.
				audioCacheService.requestDownload(getCurrentFile(), false, false);
			} else {
				Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
				startService(cacheIntent);
			}
			break;
		default:
			processed = super.onContextItemSelected(item);
			break;
		}
		
		return processed;
	}
	
	/**
	 * Builds the layout, wires buttons and the action bar, then shows the saved track or the track
	 * named by the launching intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast17367);
		
		Analytics.setAppContext(this);
        
		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// If ColorParser rejects the value with IllegalArgumentException, the default text
				// colour stays.
				status.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Leave status default
			}
		}
		
        // Play, pause and the buttons container get click listeners and context menus, so a long
        // press opens the menu built in onCreateContextMenu.
        if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(playListener);
    		registerForContextMenu(playButton);
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(pauseListener);
    		registerForContextMenu(pauseButton);
		}
    	
    	if (buttonsView == null) {
    		buttonsView = findViewById(R.id.buttons);
    	}
    	
    	if (buttonsView != null) {
	        registerForContextMenu(buttonsView);
    	}
    	
    	if (appIndex == -1) {
			// The activity index is looked up by name only once; the title comes from it when it
			// is 0 or more.
			appIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17367");
		}
    	
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.setupActionBar(actionBar, true, styleHelper.getIcon(this, "list"));
    		
    		if (appIndex >= 0) {
    			ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, appIndex));
    		} else {
    			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
    		}
    	}
    	
    	View frosting = findViewById(R.id.background_frosting);
    	if (frosting != null) {
    		frosting.setBackgroundColor(0x7f333333);
    	}
    	
    	if (savedInstanceState != null) {
        	// Restores the index saved by onSaveInstanceState and shows it when a playlist is
        	// available.
        	currentTrack = savedInstanceState.getInt("Track");
        	
        	if (source != null && currentTrack != -1) {
        		showTrack(currentTrack);
        	}
        }
        
        // Only when a playlist is set and no track is chosen: TRACK_INDEX from the launching
        // intent is read, the playlist is refreshed from the manager and that item is shown.
        if (source != null && currentTrack == -1) {
        	Intent intent = getIntent();
    		if (intent != null) {
    			int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
    			source = Podcast17367_PlaylistManager.getCurrentPlaylist();
    			showTrack(itemIndex);
    		}
        }
        
        ActivityTracker.onCreate(this);
        // Volume keys control the music stream while this screen is active.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Builds the long-press menu only when the cache service is bound and a playlist is loaded;
	 * the entries depend on the cache status and player state of the shown track.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCacheService != null) {
				if (source != null) {
					AudioItem currentItem = source.getItem(currentTrack);
					boolean hasNonSerializedTrack = false;
					if (currentItem != null) {
						hasNonSerializedTrack = currentItem.isDownloadable() && !audioCacheService.isDownloaded(getCurrentFile());
					}
					if (hasNonSerializedTrack) {
						// Download entries need downloads enabled and a status that canDownload
						// accepts.
						if (downloadsEnabled) {
							if (canDownload(getCurrentFile())) {
								addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
								addMenuItem(menu, 12, R.string.audio_context_menu_download);
							}
						}
						if (isQueued(getCurrentFile())) {
							addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
						}
						
						String fileName = getCurrentFile();
						// Streaming is offered unless the file is STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING or PAUSED.
						boolean streamingAllowed = true;
						
						if (audioCacheService != null) {
							CacheStatus st = audioCacheService.getStatus(fileName);
							streamingAllowed = st != CacheStatus.STREAMING && st != CacheStatus.DOWNLOADING && st != CacheStatus.DOWNLOADED && st != CacheStatus.PLAYING && st != CacheStatus.PAUSED;
						}
						
						if (streamingAllowed) {
							addMenuItem(menu, 14, R.string.audio_context_menu_stream);
						}
					} else if (audioService != null) {
						if (!isServicePlayingCurrent() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					} else if (!isServicePlayingCurrent() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isServicePlayingCurrent() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					// Stop is offered when the shown track is playing or paused.
					if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
					// Rewind is offered whenever the seek bar is past 0.
					if (seekBar != null && seekBar.getProgress() > 0) {
						addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
					}
					// Delete is offered whenever the file is in the cache.
					if (audioCacheService.isDownloaded(getCurrentFile())) {
						addMenuItem(menu, 19, R.string.audio_context_menu_delete);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Dialog id 0 comes from DialogFactory; other ids go to the superclass.
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// The four items are kept so updateMenuItems and onPrepareOptionsMenu can change their
		// visibility later.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					
					// The shared text is "title (artist, album, date) uri", and absent parts are
					// left out. Example: title "Ep 4", artist "A", no album and no date give "Ep 4
					// (A) uri". If the item is missing, the text stays empty.
					String toShare = "";
					String pageTitle = getTitle().toString();
					
					if (source != null) {
						boolean hasArtist;
						boolean hasAlbum;
						boolean hasDate;
						
						AudioItem item = source.getItem(currentTrack);
						if (item != null) {
							String tMeta = item.getTitle();
							
							String iArtist = item.getArtist();
							String iAlbum = item.getAlbum();
							String iDate = item.getPubDate();
							
							hasArtist = iArtist != null && iArtist.length() > 0;
							hasAlbum = iAlbum != null && iAlbum.length() > 0;
							hasDate = iDate != null && iDate.length() > 0;
							
							if (hasArtist || hasAlbum || hasDate) {
								tMeta = tMeta + " (";
								
								if (hasArtist) {
									tMeta = tMeta + iArtist;
									if (hasAlbum) {
										tMeta = tMeta + ", " + iAlbum;
									}
									if (hasDate) {
										Date hVal = DateParser.parse(iDate);
										if (hVal != null) {
											tMeta = tMeta + ", " + DateUtils.formatDateTime(this, hVal.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasAlbum) {
									tMeta = tMeta + iAlbum;
									if (hasDate) {
										Date hVal = DateParser.parse(iDate);
										if (hVal != null) {
											tMeta = tMeta + ", " + DateUtils.formatDateTime(this, hVal.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								
								if (hasDate && !hasArtist && !hasAlbum) {
									Date hVal = DateParser.parse(iDate);
									if (hVal != null) {
										tMeta = tMeta + DateUtils.formatDateTime(this, hVal.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								
								tMeta = tMeta + ")";
							}
							
							tMeta += " ";
							tMeta += item.getUri();
							
							toShare = tMeta;
						}
					} else {
						toShare = pageTitle;
					}

					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			        shareIntent.setType("text/plain");
			        // The text is wrapped in the listening_to string before it is shared.
			        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, toShare));
			        
			        shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			// With sharing off, the share item is removed from the menu.
			menu.removeItem(R.id.share);
		}
		
		// Adds the shared action-bar items after this screen's own items.
		ActionBarHelper.addMenuItems(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        // Releases the image and background drawables of frostingView if it was set.
        if (frostingView != null) {
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
    }
	
	/**
	 * Replaces the playlist only when the manager returns one, and shows the new TRACK_INDEX only
	 * if it is not -1.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			Playlist nSource = Podcast17367_PlaylistManager.getCurrentPlaylist();
			if (nSource != null) {
				source = nSource;
			}
			
	    	int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (itemIndex != -1) {
	    		showTrack(itemIndex);
	    	}
		}
	}

	/**
	 * Same actions as the matching context-menu entries; any other item goes to ActionBarHelper
	 * first and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (hasServiceTrack()) {
				startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			
			break;
		case R.id.rewind:
			if (hasServiceTrack()) {
				audioService.seekTo(0);
				if (audioCacheService != null && source != null) {
					AudioItem currentItem = source.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isServicePlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			
			break;
		case R.id.preferences:
			startActivity(new Intent(Podcast17367_Episode.this, PodcastPreferences.class));
			break;
		case R.id.goto_current_track:
			if (source != null) {
				// This local variable hides the field; showTrack sets the field itself.
				int currentTrack = source.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
				} else {
					// A playlist without a current index shows a toast instead.
					Toast.makeText(Podcast17367_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast17367_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFile());
			}
			
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.requestDownload(getCurrentFile(), false, false);
			} else {
				Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
				startService(cacheIntent);
			}
			
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentFile());
			} else {
				Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFile());
				startService(cacheIntent);
			}
			
			break;
		default:
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				processed = super.onOptionsItemSelected(item);
			}
			break;
		}
		
		return processed;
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
	 * Recomputes the visibility of every managed item each time the menu is prepared, unlike
	 * updateMenuItems, which changes only what differs.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			boolean allowGoToCurrent = source != null && audioService != null && source.isSamePlaylist(audioService.getPlaylist());
			int currentAudioTrack = source != null ? source.getCurrentIndex() : -1;
			
			// The goto item shows when the player holds this playlist, the playlist has a current
			// index, and that index differs from the shown track.
			boolean newGotoItemState = allowGoToCurrent && currentAudioTrack != -1 && currentAudioTrack != currentTrack;
			
			gotoCurrentTrackItem.setVisible(newGotoItemState);
		}
		
		if (downloadsEnabled && audioCacheService != null && source != null) {
			String fileName = getCurrentFile();
			AudioItem currentItem = source.getItem(currentTrack);

			boolean hasNonSerializedTrack = false;
			if (currentItem != null) {
				hasNonSerializedTrack = currentItem.isDownloadable() && !audioCacheService.isDownloaded(fileName);
			}
			
			if (downloadItem != null) {
				downloadItem.setVisible(hasNonSerializedTrack && canDownload(fileName));
			}
			if (cancelDownloadItem != null) {
				// Cancel shows for QUEUED as well as DOWNLOADING here, through isQueued.
				cancelDownloadItem.setVisible(hasNonSerializedTrack && isQueued(fileName));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isDownloaded(getCurrentFile()));
			}
		} else {
			// Downloads disabled or the cache service not bound: all three download items are
			// hidden.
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
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the shown index so onCreate can restore it after recreation.
		savedInstanceState.putInt("Track", currentTrack);
	}
	
	/**
	 * Loads the playlist, shows a track, reads the play mode, binds both services, registers the
	 * three receivers and then refreshes the progress.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		if (source == null) {
			source = Podcast17367_PlaylistManager.getCurrentPlaylist();
			source = Podcast17367_PlaylistManager.getCurrentPlaylist();
		}
        
        if (source != null) {
        	// An existing track is shown again; otherwise the launching intent's TRACK_INDEX is
        	// used if it is not -1.
        	if (currentTrack != -1) {
        		showTrack(currentTrack);
        	} else {
        		Intent intent = getIntent();
        		if (intent != null) {
        			int itemIndex = intent.getIntExtra("TRACK_INDEX", -1);
        			if (itemIndex != -1) {
        				showTrack(itemIndex);
        			}
        		}
        	}
		}
        
        playMode = PodcastPreferences.getPlayMode(this);
		
		// Binds with a START intent for player type 2; the requested flag blocks a second bind
		// before the connection completes.
		if (!audioBound && !audioBindRequested) {
    		audioBindRequested = true;
    		Intent i1 = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
    		i1.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
    		bindService(i1, audioConnection, Context.BIND_AUTO_CREATE);
    	}
		
		// The cache service is bound the same way, with its own flags.
		if (!cacheBound && !cacheBindRequested) {
    		cacheBindRequested = true;
    		Intent i2 = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
    		bindService(i2, cacheConnection, Context.BIND_AUTO_CREATE);
    	}
		
		// Receivers are created and registered once per start; onStop unregisters them and sets
		// them to null.
		if (audioReceiver == null) {
    		IntentFilter iF = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
    		iF.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		iF.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
    		iF.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
    		iF.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
    		// The filter requires CATEGORY_DEFAULT; broadcasts without categories still match it.
    		iF.addCategory(Intent.CATEGORY_DEFAULT);
    		
    		audioReceiver = new AudioServiceReceiver(this);
    		if (audioReceiver != null) {
    			registerReceiver(audioReceiver, iF);
    		}
    	}
    	
    	if (downloaderReceiver == null) {
    		IntentFilter iF = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
    		iF.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
    		iF.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
    		iF.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
    		iF.addCategory(Intent.CATEGORY_DEFAULT);
    		downloaderReceiver = new FileDownloaderReceiver(this);
    		if (downloaderReceiver != null) {
    			registerReceiver(downloaderReceiver, iF);
    		}
    	}
    	
    	if (cacheReceiver == null) {
    		IntentFilter iF = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
    		iF.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
    		iF.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING");
    		iF.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
    		iF.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
    		iF.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
    		iF.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
    		iF.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
    		iF.addCategory(Intent.CATEGORY_DEFAULT);
    		cacheReceiver = new AudioCacheServiceReceiver(this);
    		if (cacheReceiver != null) {
    			registerReceiver(cacheReceiver, iF);
    		}
    	}
        
        // If the player is not connected yet, audioService is null and this call changes nothing.
        updateProgress();
        
        Analytics.trackScreen(this, "Podcast Episode");
	}
	
	/**
	 * Saves the cache, directly or through a SAVE_CACHE intent, then undoes every binding and
	 * registration made in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCacheService != null) {
			audioCacheService.saveCache(CACHE_FILE_NAME);
		} else {
			Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", CACHE_FILE_NAME);
			startService(cacheIntent);
		}
		
		// Unbinds even when the bind was only requested, and clears both flags so the next onStart
		// binds again.
		if (audioBound || audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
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
		
		// Dropping these references makes the next use look the views up again.
		statusText = null;
		seekBar = null;
		
		ActivityTracker.onStop(this);
		Analytics.syncAnalyticsOptIn(this);
	}
}
