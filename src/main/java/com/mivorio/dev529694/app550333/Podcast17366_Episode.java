/*
 * Runs the screen for one episode of a podcast playlist. It shows the track's title, date,
 * description and playback progress, and offers play, pause, stop, rewind, stream, download,
 * cancel and delete through the options menu and a context menu on the play controls. onStart
 * takes the current playlist from Podcast17366_PlaylistManager, shows the track chosen by the
 * saved state or the launching intent, binds the audio and cache services and registers three
 * broadcast receivers. Those receivers call back into the package-visible methods here; onStop
 * saves the cache, unbinds both services and unregisters the receivers. trackIndex, playlist,
 * audioService and cacheService are state shared with the receivers, and either service reference
 * may be null, so most methods check it first.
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

public class Podcast17366_Episode extends SherlockActivity {
    /**
     * Name under which the cache is saved in onStop. AudioCacheServiceReceiver compares LOADED
     * broadcasts against it.
     */
    static final String CACHE_FILENAME = "Podcast17366_cache.dat";
    private static final int DIALOG_HELP = 0;
    /**
     * Gates the download entries of the context menu and the download items in
     * onPrepareOptionsMenu.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Package-visible because the receivers look it up and assign it themselves.
     */
    ProgressBar downloadProgress;
    TextView currentTimeText;
    private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoCurrentTrackItem;
	/**
	 * Stays -1 until onCreate resolves the index of the list screen. It feeds the action bar title
	 * and the analytics label in showTrack.
	 */
	int headerResId = -1;
	/**
	 * Index of the shown item in playlist, with -1 meaning none. getCurrentUri, the receivers' URI
	 * checks and every playback action depend on it, and it is saved under the key Track so it
	 * survives recreation.
	 */
	int trackIndex = -1;
	private boolean showShareMenu = false;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Cached seek bar view. onStop clears it, and getSeekBar, resetProgress or updateSeekBar find
	 * it again.
	 */
	SeekBar seekBar;

	/**
	 * Finds the seek bar once and caches it. Callers still check for null, because findViewById
	 * returns null when the layout lacks the view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Returns the cache's own status for uri unless that is NONE, in which case the given fallback
	 * is returned; with no cache bound the fallback is always returned. For example, DOWNLOADED
	 * stays DOWNLOADED, while NONE with fallback PLAYING gives PLAYING.
	 */
	final CacheStatus statusOr(String uri, CacheStatus status) {
    	CacheStatus itemStatus = CacheStatus.NONE;
    	if (cacheService != null) {
    		itemStatus = cacheService.getStatus(uri);
    	}
    	return (itemStatus == CacheStatus.NONE) ? status : itemStatus;
	}
	
	/**
	 * Shows playlist item index and makes it the current trackIndex. An index with no item leaves
	 * both the screen and trackIndex unchanged. After filling the text views it shows the cached
	 * status and saved progress and refreshes the menus. When the audio service is bound, it also
	 * brings the buttons, seek bar and status into line with the player.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
		        trackIndex = index;
				String title = audioItem.getTitle();
				String description = audioItem.getDescription();
				String pubDate = "";
				if (audioItem.getPubDate() != null && audioItem.getPubDate().length() > 0) {
					// A date that DateParser can read is shown relative to now, at minute
					// resolution with abbreviated units and months. An unreadable date is shown as
					// its raw string.
					Date pDate = DateParser.parse(audioItem.getPubDate());
					Date today = new Date();
					if (pDate != null) {
						pubDate = DateUtils.getRelativeTimeSpanString(pDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						pubDate = audioItem.getPubDate();
					}
				}
				
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				TextView trackView = (TextView) findViewById(R.id.track_text);
				// The line shows the 1-based position, so index 0 in a playlist of 12 items is
				// passed to the template as 1 and 12.
				if (trackIndex != -1 && playlist != null) {
					String trackDisplay = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackDisplay);
						trackView.setVisibility(View.VISIBLE);
					}
					
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (pubDate != null && pubDate.length() > 0) {
					if (dateView != null) {
						dateView.setText(pubDate);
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
						String noDescription = getString(R.string.no_description);
						descriptionView.setText(noDescription);
					}
				}
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				final String artist = "";
				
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
				// The cached status is shown first; the player-state block below may then
				// overwrite it.
				refreshStatus(audioItem.getUri());
				// The item's duration is in seconds but the bar works in milliseconds, so 1800
				// seconds gives a maximum of 1,800,000.
				if (audioItem.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(audioItem.getDuration()));
					if (getSeekBar() != null) {
					    seekBar.setMax(audioItem.getDuration() * 1000);
					}
				}
				// A saved position of 0 leaves the bar where it is.
				refreshSavedProgress(audioItem.getUri());
				updateGotoMenuItem();
				updateDownloadMenuItems();
				if (this.audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState state = audioService.getPlayerState();
					// Playing and Paused are reflected only when the service plays this playlist
					// at this index. Stopped and Preparing are applied whatever the service is
					// playing.
					if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						updateSeekBar();
						startProgressTimer();
						showStatus(statusOr(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						stopProgressTimer();
						showStatus(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						startProgressTimer();
						showStatus(statusOr(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
					    startProgressTimer();
			            if (playlist != null) {
			                AudioItem currentItem = playlist.getItem(trackIndex);
			                if (currentItem != null) {
			                	if (currentItem.isDownloadable()) {
								    if (cacheService == null || !cacheService.isDownloaded(currentItem.getUri())) {
							    	    String bufferingText = getString(R.string.buffering);
							    	    showStatusMessage(bufferingText);
							        }
			                    }
			                }
				        }
					}
				}
								
			    // The title derived from headerResId labels the analytics event for the shown
			    // track.
			    String header = ActionBarHelper.getActivityTitle(this, headerResId);
		        Analytics.sendTrackingEvent("Podcast (" + header + ")", "Show Track", title);
		    }
		}
	}
	
	/**
	 * Starts the playback service with the request and binds to it if not yet bound.
	 * serviceBinding marks the bind as pending, so onStart does not bind a second time and onStop
	 * still unbinds. When the service is already bound, the seek bar is synced at once instead.
	 */
	void startPlaybackService(Intent playIntent) {
	    startService(playIntent);
	    if (!serviceBound) {
	    	serviceBinding = true;
	    	bindService(playIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
	    } else {
	        updateSeekBar();
	    }
	}
	
	/**
	 * Adds an entry only when its id is not already in the menu, so onCreateContextMenu can ask
	 * for the same id from several branches without creating duplicates.
	 */
	private static void addMenuItem(ContextMenu contextMenu, int id, int labelId) {
		android.view.MenuItem menuItem = contextMenu.findItem(id);
		if (menuItem == null) {
			contextMenu.add(0, id, 0, labelId);
		}
	}
	
	/**
	 * STOPPED and READY clear the status text; every other status shows its label from getLabel.
	 */
	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
		    if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
		    	statusText.setText("");
		    } else {
		    	String statusValue = status.getLabel(this);
			    statusText.setText(statusValue);
		    }
		}
	}
	
	/**
	 * Starts the shown track according to its kind. Local files and assets play directly. A
	 * downloadable item plays from the cache when it is downloaded; otherwise it streams when mode
	 * is STREAM, or a background download is queued if canDownload allows one. Each play request
	 * sends the bar position as SEEK_TO and also stores it as saved progress.
	 */
	void playWithMode(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The bound service is given this playlist and marked user-initiated before any play
            // request is sent.
            if (audioService != null) {
		        audioService.setPlaylist(playlist);
			    audioService.updatePlaylist();
	            audioService.setUserInitiated(true);
		    }
			AudioItem audioItem = playlist.getItem(trackIndex);
	        if (audioItem != null) {
	        	if (audioItem.isLocalFile() || audioItem.isAsset()) {
				    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	                playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
	                playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
	                int seekPosition = getSeekPosition();
	                playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
	                if (cacheService != null) {
	                    cacheService.setProgress(audioItem.getUri(), seekPosition);
	                }
	            	showStatus(CacheStatus.PLAYING);
				    startPlaybackService(playIntent);
	        	} else if (audioItem.isLiveStream()) {
				    // Live streams are not started from here
	        	} else if (audioItem.isDownloadable()) {
			        if (cacheService != null) {
			    	    if (cacheService.isDownloaded(audioItem.getUri())) {
				    	    // Play the downloaded file
				    	    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					    	playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
					    	playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			                int seekPosition = getSeekPosition();
			                playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
			                cacheService.setProgress(audioItem.getUri(), seekPosition);
			                // STREAMING is shown when the service is still streaming this same
			                // file; otherwise PLAYING is shown.
			                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
			                	showStatus(CacheStatus.STREAMING);
			                } else {
			                	showStatus(CacheStatus.PLAYING);
			                }
				    	    startPlaybackService(playIntent);
					    } else {
					    	if (mode == PlayMode.STREAM) {
						    	// Stream from the network
						    	Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						    	playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
						    	playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
						    	int seekPosition = getSeekPosition();
					    	    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
					            cacheService.setProgress(audioItem.getUri(), seekPosition);
	                            // The reverse case: if the service already plays this file
	                            // locally, PLAYING is shown instead of STREAMING.
	                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
	                    	        showStatus(CacheStatus.PLAYING);
	                            } else {
	                	            showStatus(CacheStatus.STREAMING);
	                            }
						    	startPlaybackService(playIntent);
					    	} else if (canDownload(audioItem.getUri())) {
					    	    // Download in background
					    	    String uri = audioItem.getUri();
					            if (uri != null && uri.length() > 0) {
							        if (StorageChecker.isExternalStorageAvailable()) {
				            	        cacheService.setProgress(audioItem.getUri(), getSeekPosition());
				            	        // The same requestDownload(uri, false, true) call that the
				            	        // download-and-play context entry makes. A false return
				            	        // shows the unable-to-start toast.
				            	        if (!cacheService.requestDownload(uri, false, true)) {
					        	            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
					                    }
							        } else {
							  	        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							        }
					    		}
					    	}
					    }
				    } else {
				    	// Without a bound cache service the download state cannot be checked, so
				    	// nothing plays and a toast is shown.
				    	Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				    }
			    }
	        }
	    }
	}
	
	/**
	 * Shows exactly one of the play and pause buttons, and points the click on the whole buttons
	 * area at the listener of the button being shown.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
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
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Returns false when the cache is unbound, or when the item is already queued, downloading,
	 * downloaded or playing. NONE, CANCELLED and ERROR all allow a new download.
	 */
	private boolean canDownload(String uri) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			result = (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
		}
		return result;
	}
	
	/**
	 * True when the bound service holds this activity's playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
	    return (audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * In progress means QUEUED or DOWNLOADING. It decides whether the cancel context entry and the
	 * cancel options item are shown.
	 */
	private boolean isInProgress(String uri) {
		boolean result = false;
		if (this.cacheService != null) {
			CacheStatus status = cacheService.getStatus(uri);
			result = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}
		return result;
	}
	
	/**
	 * Like isPlaylistPlaying, but also requires the service's track index to be the one shown.
	 */
	private boolean isPlayingThisTrack() {
	    return (audioService != null && this.playlist != null && this.playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
	}
	
	/**
	 * Null and empty URIs never match, which matters because getCurrentUri returns an empty string
	 * when nothing is shown.
	 */
	final boolean isCurrentFile(String uri) {
		String fileName = uri;
		return (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri()));
	}
	
	/**
	 * Acts only when the service plays this exact track. It records PAUSED in the cache first,
	 * then sends a PAUSE action through startService.
	 */
	final void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
	        if (this.cacheService != null) {
	            this.cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
	        }
	    	Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
	    	startService(playIntent);
	    }
	}
	
	final void showStatusMessage(String message) {
		if (this.statusText == null) {
			this.statusText = (TextView) findViewById(R.id.status_text);
		}
		if (this.statusText != null) {
		    this.statusText.setText(message);
		}
	}
	
	/**
	 * Position in milliseconds taken from the bar, or 0 when the bar is missing. It is used as
	 * SEEK_TO and as the saved progress.
	 */
	private int getSeekPosition() {
	    return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}
	
	/**
	 * With no cache service bound, the status text is left as it is.
	 */
	final void refreshStatus(String uri) {
		if (cacheService != null) {
	        CacheStatus status = cacheService.getStatus(uri);
		    showStatus(status);
	    }
	}
	
	/**
	 * Returns an empty string, not null, when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentUri() {
		String uri = "";
		if (this.playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				uri = item.getUri();
			}
		}
		return uri;
	}
	
	/**
	 * Moves the bar and time text to the position saved for uri, but only when that position is
	 * above 0.
	 */
	final void refreshSavedProgress(String uri) {
		if (cacheService != null) {
	        int progress = cacheService.getProgress(uri);
	        if (progress > 0) {
	            if (getSeekBar() != null) {
	        	    this.seekBar.setProgress(progress);
	        	    setCurrentTimeText(TimeFormatter.formatMillis(progress));
	            }
		    }
	    }
	}
	
	/**
	 * Shows the goto-current-track item only when the service plays this playlist at a different
	 * index from the one shown, for example track 2 shown while index 4 plays. The menu is
	 * invalidated only when the visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoCurrentTrackItem != null) {
			boolean visibleState = gotoCurrentTrackItem.isVisible();
            boolean newVisState = (audioService != null) && trackIndex != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (newVisState != visibleState) {
			    gotoCurrentTrackItem.setVisible(newVisState);
			    invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTimeText(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}
	
	/**
	 * Recomputes the visibility of the download, cancel and delete items, then invalidates the
	 * options menu once if any of them changed. Download needs a downloadable, not-yet-downloaded
	 * item that canDownload accepts; cancel needs DOWNLOADING; delete needs the file downloaded.
	 * Without a cache service or playlist, all three are hidden.
	 */
	final void updateDownloadMenuItems() {
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean downloadableItem = (audioItem != null && audioItem.isDownloadable() && !cacheService.isDownloaded(uri));
		    if (downloadItem != null) {
		    	boolean visibleState = downloadItem.isVisible();
		    	boolean newVisState = downloadableItem && canDownload(uri);
		    	if (visibleState != newVisState) {
		    		downloadItem.setVisible(newVisState);
		    		invalidate = true;
		    	}
		    }
		    if (cancelDownloadItem != null) {
		    	boolean visibleState = cancelDownloadItem.isVisible();
		    	boolean newVisState = downloadableItem && (cacheService != null && cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
		    	if (visibleState != newVisState) {
		    		cancelDownloadItem.setVisible(newVisState);
		    		invalidate = true;
		    	}
		    }
		    if (deleteItem != null) {
		    	boolean visibleState = deleteItem.isVisible();
		    	boolean newVisState = audioItem != null && audioItem.isDownloadable() && cacheService.isDownloaded(getCurrentUri());
		    	if (visibleState != newVisState) {
		    		deleteItem.setVisible(newVisState);
		    		invalidate = true;
		    	}
		    }
		} else {
		    if (downloadItem != null) {
		    	boolean visibleState = downloadItem.isVisible();
		    	if (visibleState) {
		    		downloadItem.setVisible(false);
		    		invalidate = true;
		    	}
		    }
		    if (cancelDownloadItem != null) {
		    	boolean visibleState = cancelDownloadItem.isVisible();
		    	if (visibleState) {
		    		cancelDownloadItem.setVisible(false);
		    		invalidate = true;
		    	}
		    }
		    if (deleteItem != null) {
		    	boolean visibleState = deleteItem.isVisible();
		    	if (visibleState) {
		    		deleteItem.setVisible(false);
		    		invalidate = true;
		    	}
		    }
		}
	    if (invalidate) {
	        invalidateOptionsMenu();
	    }
	}
	
	/**
	 * Finds the current-time view on first use and caches it; startProgressTimer needs it to be
	 * set.
	 */
	final void setCurrentTimeText(String timeText) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
		    currentTimeText.setText(timeText);
		}
	}
	
	/**
	 * Zeroes the bar and sets the time text to 0:00. Used when playback stops or another file
	 * plays.
	 */
	final void resetProgress() {
        if (seekBar == null) {
        	seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
      	    seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
	}
	
	/**
	 * Always looks the bar up again and does nothing unless the audio service is bound. When the
	 * service is prepared on this exact track, the bar takes the player's duration and position,
	 * and the position updater is posted 1000 ms later while playing. Otherwise the bar shows the
	 * saved progress for the track, or 0.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
		    boolean isSameFile = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
		    if (audioService.isPrepared() && isSameFile) {
			    seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int totalTime = audioService.getDuration();
				if (totalTime > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(totalTime));
				} else {
					setTotalTimeText("0:00");
				}
			    if (audioService.isPlaying()) {
		     	    seekBar.postDelayed(positionUpdater, 1000);
			    }
		    } else {
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(trackIndex);
				}
		    	if (cacheService != null && audioItem != null) {
	    	        int position = cacheService.getProgress(audioItem.getUri());
			        if (position > 0) {
				        seekBar.setProgress(position);
				        setCurrentTimeText(TimeFormatter.formatMillis(position));
			        } else {
				        seekBar.setProgress(0);
				        setCurrentTimeText("0:00");
			        }
		    	} else {
		    	    seekBar.setProgress(0);
		    	}
		    }
		    // A new seek listener is attached on every call.
		    seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
		    boolean playing = (audioService.isPlaying() && isSameFile);
			updatePlayPauseButtons(playing);
		}
	}
	
	final void stopProgressTimer() {
		if (this.progressTimer != null) {
		    progressTimer.pause();
		}
	}
	
	final void startProgressTimer() {
		// Starts the timer only once currentTimeText has been found, and also makes that view
		// visible.
		if (this.progressTimer != null && currentTimeText != null) {
	        this.progressTimer.start();
	        currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
        // The tracker is notified before the screen finishes.
        ActivityTracker.onBackPressed(this);
        finish();
    }
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		// Ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
		// cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch (item.getItemId()) {
		    case 11:
	    		if (cacheService != null) {
	    		    // With the cache bound, the request goes straight to it; otherwise the same
	    		    // request is sent as a DOWNLOAD intent with AUTOPLAY set to true.
	    		    cacheService.requestDownload(getCurrentUri(), false, true);
	    		} else {
			    	Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
				    cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
				    startService(cacheIntent);
			    }
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17366");
				result = true;
				break;
			case 15:
				// Entry 15 uses the play mode read from preferences in onStart, while entry 14
				// always streams.
				playWithMode(playMode);
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17366");
				result = true;
				break;
			case 14:
			    playWithMode(PlayMode.STREAM);
				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17366");
				result = true;
				break;
			case 12:
				if (cacheService != null) {
				    cacheService.requestDownload(getCurrentUri(), false, false);
				} else {
				    Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
				    cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
				    startService(cacheIntent);
				}
				result = true;
				break;
			case 13:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUri());
				}
				result = true;
				break;
			case 16:
			    if (isPlayingThisTrack()) {
	    	        pausePlayback();
			    }
				result = true;
				break;
			case 17:
			    if (isPlaylistPlaying()) {
				    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				    startService(playIntent);
				}
				result = true;
				break;
			case 19:
			    if (cacheService != null) {
		            cacheService.deleteItem(getCurrentUri());
			    } else {
			    	Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    	cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
			    	startService(cacheIntent);
			    }
				result = true;
				break;
			case 18:
			    if (isPlaylistPlaying()) {
	        	    // Seeks the player to 0 and clears the saved progress of the playlist's
	        	    // current item, which may not be the shown track. The bar is zeroed only when
	        	    // the shown track is the one playing.
	        	    audioService.seekTo(0);
	        	    if (this.cacheService != null && playlist != null) {
	        	    	AudioItem currentItem = playlist.getCurrentItem();
	        	    	if (currentItem != null) {
	                	    this.cacheService.setProgress(currentItem.getUri(), 0);
	        	    	}
	        	    }
	        	    if (getSeekBar() != null && isPlayingThisTrack()) {
				        seekBar.setProgress(0);
				        setCurrentTimeText("0:00");
	        	    }
	            }
				result = true;
				break;
		}
		// Unhandled ids go to the superclass.
		return result ? result : super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast17366);
		
    	Analytics.setAppContext(this);
	    // The status color is parsed with ColorParser; an IllegalArgumentException keeps the
	    // layout's color.
	    final TextView statusText = (TextView) findViewById(R.id.status_text);
	    if (statusText != null) {
		    try {
			    statusText.setTextColor(ColorParser.parseColor("#bebebe"));
		    } catch (IllegalArgumentException e) {

		    }
	    }
	    if (playButton == null) {
	        this.playButton = (ImageButton) findViewById(R.id.play);
	    }
	    if (playButton != null) {
	        playButton.setOnClickListener(this.playClickListener);
	        // The play button, the pause button and the buttons area all open the same context
	        // menu on long press.
	        this.registerForContextMenu(playButton);
	    }
	    if (pauseButton == null) {
	        this.pauseButton = (ImageButton) findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {
	        pauseButton.setOnClickListener(this.pauseClickListener);
	        this.registerForContextMenu(pauseButton);
	    }
	    if (buttonsView == null) {
	    	this.buttonsView = findViewById(R.id.buttons);
	    }
	    if (buttonsView != null) {
	    	this.registerForContextMenu(buttonsView);
	    }
	    
	    // headerResId starts at -1, so the index is resolved on the first create. A negative
	    // result makes the title fall back to the app name.
	    if (this.headerResId == -1) {
			String menuDetailActivity = "com.mivorio.dev529694.app550333.Podcast17366";
			headerResId = ActionBarHelper.getActivityIndex(this, menuDetailActivity);
		}
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
		    if (headerResId >= 0) {
	    	    ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, headerResId));
		    } else {
		    	ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		    }
	    }
	    final View backgroundFrosting = findViewById(R.id.background_frosting);
	    if (backgroundFrosting != null) {
    		backgroundFrosting.setBackgroundColor(0x7f333333);
    	}
	    
	    // Restore the saved track
		if (savedInstanceState != null) {
			// A restored index is shown here only if a playlist is already set; otherwise onStart
			// shows it after fetching the playlist.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
			    showTrack(trackIndex);
			}
		}

		// Reached only when a playlist is set and no track was restored. The intent's TRACK_INDEX
		// is then shown using the manager's current playlist.
		if (this.playlist != null && this.trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17366_PlaylistManager.getCurrentPlaylist();
				showTrack(intentTrackIndex);
			}
		}
		ActivityTracker.onCreate(this);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Builds entries only while both the cache service and a playlist are present. A playable item
	 * gets play unless this track is playing, and pause or stop for the playing or paused track. A
	 * remote item not yet downloaded gets download, cancel, stream, pause and stop entries, each
	 * depending on its cache status. Rewind and delete are considered for both.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		if (contextMenu != null) {
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			if (this.cacheService != null && this.playlist != null) {
    	    	AudioItem audioItem = playlist.getItem(trackIndex);
    	    	// Downloadable items not yet in the cache take the download branch; all other
    	    	// items take the play branch.
    	    	boolean remoteNotDownloaded = audioItem != null && audioItem.isDownloadable() && !cacheService.isDownloaded(getCurrentUri());
    	    	if (!remoteNotDownloaded) {
				    if (this.audioService != null) {
	                    if (!isPlayingThisTrack() || !audioService.isPlaying()) {
				            addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
	                    }
	                    if (isPlayingThisTrack() && audioService.isPlaying()) {
					        addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
					    }
				        if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					        addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
				        }
				    } else {
			            if (!isPlayingThisTrack() || !audioService.isPlaying()) {
			    	        addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
			            }
				    }
    	        } else {
					// Download entries appear only when downloads are enabled and canDownload
					// accepts the current status.
					if (downloadsEnabled && canDownload(getCurrentUri())) {
				        addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
				        addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
    	        	}
				    if (isInProgress(getCurrentUri())) {
					    addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
				    }
					boolean streamable = true;
					String fileName = getCurrentUri();
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(fileName);
						// Stream is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused.
						streamable = (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
					} else {
						streamable = false;
					}
					if (streamable) {
		                addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
					}
                	if (isPlayingThisTrack() && audioService.isPlaying()) {
					    addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					    addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
					}
    	        }
				
				// Rewind appears only once the bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
			        addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete appears whenever the file is in the cache, whichever branch was taken
				// above.
				if (cacheService.isDownloaded(getCurrentUri())) {
			        addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_HELP:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Keeps references to the goto, download, cancel and delete items so that updateGotoMenuItem
	 * and updateDownloadMenuItems can change them later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
	    // The share item is set up only when showShareMenu is true; otherwise it is removed from
	    // the menu.
	    if (showShareMenu) {
		    MenuItem item = menu.findItem(R.id.share);
		    if (item != null) {
		        ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
		        if (shareProvider != null) {
                    String historyFileName = "share_history.xml";
				    shareProvider.setShareHistoryFileName(historyFileName);
				    String shareText = "";
					String activityTitle = this.getTitle().toString();
    				String titleText = "";
		    		if (playlist != null) {
				        AudioItem currentItem = playlist.getItem(trackIndex);
					    if (currentItem != null) {
    						titleText = currentItem.getTitle();
	    					String artistDivider = ", ";
		    				String closeBracket = ")";
			    			String artistText = currentItem.getArtist();
				    	    String albumText = currentItem.getAlbum();
						    String pubDateText = currentItem.getPubDate();
				    	    boolean artistPresent = (artistText != null && artistText.length() > 0);
					        boolean albumPresent = (albumText != null && albumText.length() > 0);
					        boolean pubDatePresent = (pubDateText != null && pubDateText.length() > 0);
					        // Extra details go in brackets after the title, comma-separated in the
					        // order artist, album, date. For example, title T with artist X and a
					        // readable date gives "T (X, formatted date)".
					        if (artistPresent || albumPresent || pubDatePresent) {
						        titleText += " (";
					            if (artistPresent) {
						            titleText += artistText;
					                if (albumPresent) {
					    	            titleText += artistDivider + albumText;
					                }
					                if (pubDatePresent) {
				    	           	    Date pDate = DateParser.parse(pubDateText);
						                if (pDate != null) {
					    	                titleText += artistDivider + DateUtils.formatDateTime(this, pDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						                }
				                    }
					            } else if (albumPresent) {
					    	        titleText += albumText;
					                if (pubDatePresent) {
				    	           	    Date pDate = DateParser.parse(pubDateText);
						                if (pDate != null) {
					    	                titleText += artistDivider + DateUtils.formatDateTime(this, pDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						                }
				                    }
					            } else if (pubDatePresent) {
				    	            Date pDate = DateParser.parse(pubDateText);
					                if (pDate != null) {
					    	           titleText += DateUtils.formatDateTime(this, pDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					                }
				                }
			
						        titleText += closeBracket;
					        }
					        // The share text is the title line, a space, then the item's URI.
					        shareText = titleText + " " + currentItem.getUri();
					    }
				    } else {
					    // Without a playlist, the activity title is shared instead.
					    shareText = activityTitle;
				    }
				    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    				shareIntent.setType("text/plain");
	    			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				    shareProvider.setShareIntent(shareIntent);
			    }
		    }
	    } else {
		    menu.removeItem(R.id.share);
	    } 
		
		ActionBarHelper.addMenuItems(inflater, menu);
	    
		// The superclass result is combined with the local result, so a false from either hides
		// the menu.
		result = super.onCreateOptionsMenu(menu) && result;
		return result;
	}

	@Override
	protected void onDestroy() {
		
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		
		// The background image's drawables are released after super.onDestroy, so the view holds
		// no images once the screen is gone.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Takes the manager's current playlist when there is one and shows the new intent's
		// TRACK_INDEX. An index of -1 leaves the shown track unchanged.
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast17366_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.playlist = newPlaylist;
			}
			int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				
			if (intentTrackIndex != -1) {
			    showTrack(intentTrackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The download, cancel, rewind and delete items repeat the matching context menu actions,
		// using the same fallbacks when the cache is unbound.
		switch (item.getItemId()) {
		case R.id.stop:
	        if (isPlaylistPlaying()) {
			    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
			    startService(playIntent);
			}
	        result = true;
			break;
		case R.id.preferences:
			Intent prefActivityIntent = new Intent(this, PodcastPreferences.class);
			startActivity(prefActivityIntent);
			result = true;
			break;
		case R.id.download:
			if (cacheService != null) {
			    cacheService.requestDownload(getCurrentUri(), false, false);
			} else {
			    Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
			    cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
			    startService(cacheIntent);
			}
			result = true;
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
			    cacheService.cancelDownload(getCurrentUri());
			}
			result = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				// -1 means the playlist has no current track, which a toast reports.
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
				    showTrack(currentIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		case R.id.rewind:
			if (isPlaylistPlaying()) {
        	    audioService.seekTo(0);
        	    if (this.cacheService != null && playlist != null) {
        	    	AudioItem currentItem = playlist.getCurrentItem();
        	    	if (currentItem != null) {
                	    this.cacheService.setProgress(currentItem.getUri(), 0);
        	    	}
        	    }
        	    if (getSeekBar() != null && isPlayingThisTrack()) {
			        seekBar.setProgress(0);
			        setCurrentTimeText("0:00");
        	    }
            }
			result = true;
			break;
		case R.id.delete:
		    if (cacheService != null) {
	            cacheService.deleteItem(getCurrentUri());
		    } else {
		    	Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    	cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
		    	startService(cacheIntent);
		    }
			result = true;
			break;
		default:
			// Other ids go first to ActionBarHelper and then to the superclass.
			result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
			break;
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
		case DIALOG_HELP:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Sets the menu item visibility directly each time the menu is prepared. The goto item
	    // needs the service on this playlist with a current index different from trackIndex. The
	    // cancel item appears for QUEUED as well as DOWNLOADING. No download item shows while
	    // downloads are disabled.
	    boolean result = true;
		if (this.gotoCurrentTrackItem != null) {
	    	if (playlist != null && audioService != null) {
        		boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
    	        int currentIndex = playlist.getCurrentIndex();
	    	    gotoCurrentTrackItem.setVisible(isSame && currentIndex != -1 && currentIndex != trackIndex);
	    	} else {
	    		this.gotoCurrentTrackItem.setVisible(false);
	    	}
		}
	    if (downloadsEnabled && this.cacheService != null && this.playlist != null) {
			String uri = getCurrentUri();
			AudioItem audioItem = this.playlist.getItem(trackIndex);
			boolean downloadableItem = (audioItem != null && audioItem.isDownloadable() && !cacheService.isDownloaded(uri));
		    if (this.downloadItem != null) {
		        downloadItem.setVisible(downloadableItem && canDownload(uri));
	        }
		    if (this.cancelDownloadItem != null) {
		        cancelDownloadItem.setVisible(downloadableItem && isInProgress(uri));
		    }
		    if (this.deleteItem != null) {
		        deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && cacheService.isDownloaded(getCurrentUri()));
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
		result = super.onPrepareOptionsMenu(menu) && result;
	    return result;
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
		Object result = null;
		result = super.onRetainNonConfigurationInstance();

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Stored under Track and read back in onCreate.
		savedInstanceState.putInt("Track", this.trackIndex);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		// The playlist comes from the manager only when none is set yet. A known trackIndex wins
		// over the intent's TRACK_INDEX.
		if (this.playlist == null) {
			this.playlist = Podcast17366_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast17366_PlaylistManager.getCurrentPlaylist();
		}
		if (this.playlist != null) {
    		if (this.trackIndex != -1) {
        		showTrack(this.trackIndex);
    		} else {
	    		Intent intent = getIntent();
	    		if (intent != null) {
	    			int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    			if (intentTrackIndex != -1) {
			    		showTrack(intentTrackIndex);
	    			}
	    		}
    		}
		}
		// The play mode is re-read on every start, so a change made in the preferences screen
		// applies on return.
		playMode = PodcastPreferences.getPlayMode(this);
		// serviceBinding prevents a second bindService while an earlier one is pending; onStop
		// unbinds in either state.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this.getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(startIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			bindService(cacheIntent, this.cacheServiceConnection, BIND_AUTO_CREATE);
		}
		// The receivers are null after onStop, so each start registers a fresh set and each stop
		// unregisters it.
		if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
		    filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
		    filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    this.audioServiceReceiver = new Podcast17366_Episode$AudioServiceReceiver(this);
		    if (this.audioServiceReceiver != null) {
		        registerReceiver(this.audioServiceReceiver, filter);
		    }
		}
		if (downloaderReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
		    filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
		    filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    downloaderReceiver = new Podcast17366_Episode$FileDownloaderReceiver(this);
		    if (downloaderReceiver != null) {
		        registerReceiver(downloaderReceiver, filter);
		    }
		}
		if (cacheReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
		    filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
		    filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
		    filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
		    filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    cacheReceiver = new Podcast17366_Episode$AudioCacheServiceReceiver(this);
		    if (cacheReceiver != null) {
		        registerReceiver(cacheReceiver, filter);
		    }
		}
		// Brings the bar into line with whatever audio service is already bound; with none bound
		// yet, updateSeekBar changes nothing.
		updateSeekBar();
		
    	Analytics.trackScreen(this, "Podcast Episode");
	}
	
    @Override
    protected void onStop() {
        super.onStop();
		// The cache is saved under CACHE_FILENAME directly when bound, or through a SAVE_CACHE
		// intent otherwise, before the services are unbound.
		if (this.cacheService != null) {
			this.cacheService.saveCache(CACHE_FILENAME);
		} else {
			Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", CACHE_FILENAME);
			startService(cacheIntent);
		}

        // Both flags and the service reference are cleared, so the next onStart binds again.
        if (this.serviceBound || this.serviceBinding) {
    	    this.unbindService(this.audioServiceConnection);
    	    this.serviceBound = false;
    	    this.serviceBinding = false;
    	    this.audioService = null;
        }
    	if (this.cacheServiceBound || this.cacheServiceBinding) {
            this.unbindService(this.cacheServiceConnection);
    	    this.cacheServiceBound = false;
    	    this.cacheServiceBinding = false;
    	    this.cacheService = null;
        }
    	if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
    	    this.audioServiceReceiver = null;
        }
  	    if (downloaderReceiver != null) {
           	unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
  	    if (cacheReceiver != null) {
           	unregisterReceiver(cacheReceiver);
	    	cacheReceiver = null;
        }
  	    // Cached views are dropped and looked up again after the next start.
  	    statusText = null;
  	    seekBar = null;
        
        ActivityTracker.onStop(this);
    	Analytics.startTracking(this);
    }
    
    /**
     * Created on the thread that constructs the activity, which is the main thread. The cache
     * receiver posts delayed refreshes on it.
     */
    final Handler handler = new Handler();
    /**
     * Posted on the seek bar by updateSeekBar 1000 ms after a sync while playing.
     */
    Runnable positionUpdater = new EpisodeProgressUpdater(this);
	
	private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this);
    private EpisodeControlClickListener pauseClickListener = new EpisodeControlClickListener(this);
	Playlist playlist;
	/**
	 * STREAM until onStart reads the preference.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	// Audio service state
	
    boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Null while unbound; every use checks for it first.
     */
    AudioService audioService;
    private Podcast17366_Episode$AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection audioServiceConnection = new EpisodePlaybackConnection(this);
    
    private Podcast17366_Episode$FileDownloaderReceiver downloaderReceiver;
    
    /**
     * Null while unbound. Most callers fall back to sending intents to AudioCacheService or skip
     * the step.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    private Podcast17366_Episode$AudioCacheServiceReceiver cacheReceiver;
    private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection2(this);
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    
    private ProgressTimer progressTimer = new ProgressTimer(new EpisodeBlinkRunnable2(this));

}
