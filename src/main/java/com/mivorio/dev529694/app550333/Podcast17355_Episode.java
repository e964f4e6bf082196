/*
 * Shows one episode of the podcast playlist held by the playlist manager and drives its playback
 * and offline copy through two bound services: the audio service plays, and the audio cache
 * service downloads and keeps a status and position per URL. onStart fetches the playlist, loads
 * the track, binds both services and registers the three broadcast receivers; onStop saves the
 * cache, unbinds and unregisters, so the pairs stay balanced. The receivers and click listeners
 * reach in through package-visible fields and the static entry points. Most methods first check
 * that audioService, audioCache and playlist are set. currentTrack is the index of the shown
 * track, with -1 meaning none.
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

public class Podcast17355_Episode extends SherlockActivity {
    // Cacheing
	AudioCacheService audioCache;
    /**
     * Bind flags for the cache: the request flag is set as soon as bindService is called, so
     * onStart does not bind twice, and onStop unbinds even when the connection has not reported
     * back yet.
     */
    private boolean cacheBindRequested;
    boolean cachePending;
    boolean cacheBound;
    /**
     * Static and never changed in this class, so the download entries of both menus are allowed
     * whenever their other conditions hold.
     */
    private static boolean downloadEnabled = true;
   
    // Theme
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Index of this screen in the action bar helper's list, -1 until onCreate looks it up; it
     * selects the action bar title and the analytics label.
     */
    int themeId = -1;

    // Places
    int currentTrack = -1;
    /**
     * Compared with the service's playlist through isSamePlaylist to tell whether the service is
     * playing this podcast at all.
     */
    Playlist playlist;            
    /**
     * Stays false in this class, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;

    // Components
    private Podcast17355_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast17355_Episode$AudioServiceReceiver audioReceiver;
    private Podcast17355_Episode$AudioCacheServiceReceiver cacheReceiver;
    /**
     * The view fields are found on first use and kept for later calls; the package-visible ones
     * are reused by the receivers, and onStop clears statusText and seekBar so they are looked up
     * again after a restart.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    
    /**
     * Options menu items captured in onCreateOptionsMenu and toggled later; they stay null until
     * the menu has been created, and every toggle checks for that.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    // Preferences
    PlayMode streamMode = PlayMode.STREAM;
    
	// Background thread control
	final Handler handler = new Handler();
	
	// Listeners
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * updateControlButtons swaps these two listeners on the buttons container depending on whether
	 * playback is running.
	 */
	private Podcast17355_PlayClickListener3 playClickListener;
	private Podcast17355_PauseClickListener3 pauseClickListener;
    /**
     * Created in onCreate; startTimer resumes it and stopTimer pauses it.
     */
    private ProgressTimer progressTimer;
	/**
	 * Posted on the seek bar one second ahead by syncProgress when it finds the service playing.
	 */
	Runnable progressUpdater;
	
	/**
	 * Finds the seek bar on first call and caches it; returns null when the layout has none, so
	 * callers check the result before using the field.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache's own status for the URL and falls back to defaultStatus when the cache is
	 * unbound or reports NONE; e.g. NONE with a default of PLAYING gives PLAYING, while DOWNLOADED
	 * is returned as it is.
	 */
	final CacheStatus resolveStatus(String playUri, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;
		if (audioCache != null)
			status = audioCache.getStatus(playUri);
		if (status == CacheStatus.NONE)
			return defaultStatus;
		return status;
	}
	
	/**
	 * Loads a track of the current podcast playlist and shows its details
	 * 
	 * @param trackIndex The index of the track to load
	 */
	private void loadTrack(int trackIndex) {
		// No point in doing anything here if we have no playlist
		if (playlist == null) {
			return;
		}
		
		// Try to get the item
		AudioItem item = playlist.getItem(trackIndex);
		// A null item leaves currentTrack and the whole display unchanged.
		if (item == null) {
			// This is an error
			return;
		}
		
		// Set the track index
		currentTrack = trackIndex;
		
		// Reset the display
        final String trackTitle = item.getTitle();
        // currentTrack is already set at this point, because getCurrentUrl, the menu updates and
        // the service checks below all read it.
        String trackDescription = item.getDescription();
        String dateText = "";
        String trackDate = item.getPubDate();
        // A parsable date becomes a relative time span with minute resolution (60000 ms); an
        // unparsable one is shown as the raw string, and an empty or missing one hides the date
        // view.
        if (trackDate != null && trackDate.length() > 0) {
            Date pubDate = DateParser.parse(trackDate);
            Date nowDate = new Date();
            if (pubDate != null) {
                dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), nowDate.getTime(), 60000l, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                dateText = trackDate;
            }
        }        

        // Fill in the text fields
        TextView text = (TextView) findViewById(R.id.title_text);
        if (text != null) {
            text.setText(trackTitle);
        }

        text = (TextView) findViewById(R.id.track_text);
        if (currentTrack != -1 && playlist != null) {
            // The position is shown 1-based: index 0 of a five-item playlist passes the arguments
            // 1 and 5.
            String trackInfo = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
            if (text != null) {
                text.setText(trackInfo);
                text.setVisibility(View.VISIBLE);
            }
        } else if (text != null){
            text.setVisibility(View.GONE);
        }

        text = (TextView) findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (text != null) {
                text.setText(dateText);
                text.setVisibility(View.VISIBLE);
            }
        } else if (text != null) {
            text.setVisibility(View.GONE);
        }
        
        text = (TextView) findViewById(R.id.description_text);
        if (text != null) {
            // A null description shows the no-description string instead.
            if (trackDescription != null) {
                text.setText(trackDescription);
            } else {
                text.setText(getString(R.string.no_description));
            }
        }
        
        // Get the artist where appropriate
        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistDivider = findViewById(R.id.artist_line);                
        TextView artistText = (TextView) findViewById(R.id.artist_text);
        String artistName = "";
        // artistName is empty at this point, so the else branch runs and hides the artist heading,
        // divider and text.
        if (artistName.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistDivider != null) {
                artistDivider.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
                artistText.setText(artistName);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistDivider != null) {
                artistDivider.setVisibility(View.GONE);
            }
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }                    
        }            

		// Status, total time and saved position are filled in first; the service-state block below
		// may then replace them.
		updateStatusFor(item.getUri());

		// Update the total length if available
        if (item.getDuration() > 0) {
            // The duration is in seconds while the bar works in milliseconds, so a 90-second item
            // gives a bar maximum of 90000.
            setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
            if (getSeekBar() != null)
                seekBar.setMax(item.getDuration() * 1000);
        }
		// Puts back the position the cache stored for this URL, if one above zero exists.
		restoreSavedProgress(item.getUri());
		
        // Update the menu items
        updateGotoTrackItem();
		updateDownloadMenu();

        // Start the timer
        if (audioService != null) {
        	// First update the control buttons
            updateControlButtons(audioService.isPlaying());

            // Get the current playback state
            PlayerState state = audioService.getPlayerState();
            // Playing and Paused are reflected only when the service holds this playlist on this
            // very track; Stopped and Preparing are applied whatever the service holds.
            if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
            	// Just sync with the service's progress
            	syncProgress();
            	startTimer();
            	showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
            } else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
            	// Just stop the timer
            	stopTimer();
            	showStatus(CacheStatus.PAUSED);
            } else if (state == PlayerState.Stopped) {
                // Reset the time elapsed text and start the timer
                resetProgress();            
                startTimer();
            	showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
            } else if (state == PlayerState.Preparing) {
                // Start the timer
                startTimer();
                
                // Check to see if we're buffering
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    // Buffering is shown only for a downloadable item that the cache has not
                    // downloaded.
                    if (currentItem != null && currentItem.isDownloadable() && (audioCache == null || !audioCache.isDownloaded(currentItem.getUri()))) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
        
        // Track it in the analytics
        Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", trackTitle);
	}

	/**
	 * Starts the service so it keeps running beyond the binding, then binds only if not yet bound;
	 * when already bound it syncs the progress straight away. Setting the request flag makes
	 * onStop unbind later.
	 */
	private void startAndBindService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBindRequested = true;
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
        	syncProgress();
        }
	}
    
	/**
	 * Adds an item only if its ID is not already in the menu, so repeated calls do not create
	 * duplicates; each item goes into group 0 with order 0.
	 */
	private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	// Entry points used by the receivers and listeners
	static void showTrack(Podcast17355_Episode episode, int trackIndex) {
		// These static wrappers let the receivers and listeners call private instance methods on
		// the activity they hold.
		episode.loadTrack(trackIndex);
	}

	/**
	 * The bar is found and cached on first use and stays visible only while progress is below
	 * total.
	 */
	static void showDownloadProgress(Podcast17355_Episode episode, int progress, int total) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(total);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		}
	}

	static void startAndBind(Podcast17355_Episode episode, Intent intent) {
		episode.startAndBindService(intent);
	}

	/**
	 * Maps a player state onto the controls, timer and status text; only Playing shows the pause
	 * button.
	 */
	static void applyPlaybackState(Podcast17355_Episode episode, PlayerState state) {
		episode.updateControlButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			// Start or resume the timer
			episode.syncProgress();
			// The bar is synced with the service before the timer is started.
			episode.startTimer();
			episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
		} else if (state == PlayerState.Paused) {
			episode.stopTimer();
			// Pausing always shows PAUSED, whatever status the cache holds.
			episode.showStatus(CacheStatus.PAUSED);
		} else if (state == PlayerState.Stopped) {
			// Reset the time elapsed text and start the timer
			episode.resetProgress();
			episode.startTimer();
			episode.showStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
		} else if (state == PlayerState.Preparing) {
			// Start the timer
			episode.startTimer();

			// Check to see if we're buffering
			if (episode.playlist != null) {
				AudioItem trackItem = episode.playlist.getItem(episode.currentTrack);
				if (trackItem != null && trackItem.isDownloadable() && (episode.audioCache == null || !episode.audioCache.isDownloaded(trackItem.getUri()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void displayStatus(Podcast17355_Episode episode, CacheStatus status) {
		episode.showStatus(status);
	}

	static void beginPlayback(Podcast17355_Episode episode, PlayMode mode) {
		episode.startPlayback(mode);
	}

	/**
	 * Records a status in the cache at the service's position, or without a position when no
	 * service is bound and the position is -1; nothing happens unless the URI, the cache and the
	 * playlist are all set.
	 */
	static void updateCacheStatus(Podcast17355_Episode episode, String uri, CacheStatus status) {
		if (uri != null && episode.audioCache != null && episode.playlist != null) {
			int currentTrackTime = episode.audioService != null ? episode.audioService.getPosition() : -1;
			if (currentTrackTime != -1) {
				episode.audioCache.setStatusAt(uri, currentTrackTime, status);
			} else {
				episode.audioCache.setStatus(uri, status);
			}
		}
	}

	/**
	 * true means playback is running: the pause button shows, the play button hides and a tap on
	 * the container pauses; false gives the reverse.
	 */
	private void updateControlButtons(boolean forPause) {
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
		    buttonsView.setOnClickListener(forPause ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
		    playButton.setVisibility(forPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
		    pauseButton.setVisibility(forPause ? View.VISIBLE : View.GONE);
		}
	}

	private void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the line instead of showing a label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	/**
	 * Plays the displayed track by its kind: local files and assets go straight to the service; a
	 * downloadable item plays its cached copy, streams, or is downloaded first; a live stream does
	 * nothing. An invalid track index returns before anything is sent.
	 */
	private void startPlayback(PlayMode mode) {
		if (playlist == null || !playlist.isValidIndex(currentTrack)) {
			return;
		}
		
		// Save the playlist in case we need it
		if (audioService != null) {
			// The service receives this playlist and is marked as user-initiated before any PLAY
			// intent is sent.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
		}
		
		// Get the audio item
		AudioItem item = playlist.getItem(currentTrack);
		if (item == null)
			return;
		
		if (item.isLocalFile() || item.isAsset()) {
			// Play these items directly in the service
			Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            i.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
			i.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			// The seek bar position is sent as SEEK_TO and saved in the cache, so playback starts
			// where the bar stands.
			int seekTo = getSeekProgress();
			i.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
			if (audioCache != null) {
				audioCache.setProgress(item.getUri(), seekTo);
			}
			showStatus(CacheStatus.PLAYING);
			startAndBindService(i);
		} else if (item.isLiveStream()) {
			// Don't know how to do anything here yet
		} else if (item.isDownloadable()) {
			if (audioCache != null) {
				// Three cases follow: a cached copy plays; otherwise STREAM mode streams;
				// otherwise a download is requested when the status allows one.
				if (audioCache.isDownloaded(item.getUri())) {
					Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekProgress();
					i.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                    audioCache.setProgress(item.getUri(), seekTo);

					// The file is in temporary storage, so play the cache item
                    if (audioService != null && isNowPlaying(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                        // Shown while the service is still streaming this same URL although a
                        // cached copy now exists; otherwise PLAYING is shown.
                        showStatus(CacheStatus.STREAMING);
                    } else {
                        showStatus(CacheStatus.PLAYING);
                    }
					startAndBindService(i);
				} else if (mode == PlayMode.STREAM) {
					Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                    i.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekProgress();
					i.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                    audioCache.setProgress(item.getUri(), seekTo);
					// The file is not in temporary storage, so stream it
                    if (audioService != null && isNowPlaying(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
                        // PLAYING is kept when the service is already playing a local copy of this
                        // URL; otherwise STREAMING is shown.
                        showStatus(CacheStatus.PLAYING);
                    } else {
                        showStatus(CacheStatus.STREAMING);
                    }
					startAndBindService(i);
				} else if (isDownloadable(item.getUri())){
					String downloadUri = item.getUri();
					if (downloadUri != null && downloadUri.length() > 0) {
						// The file is not in temporary storage, so download it and play it when it is downloaded
						// If no external storage is available then we can't play back the file
						if (!StorageChecker.isExternalStorageAvailable()) {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						} else {
                            // The third requestDownload argument is true here, the same value the
                            // download-and-play command passes; a false return means the download
                            // could not start, and a toast says so.
                            audioCache.setProgress(item.getUri(), getSeekProgress());
                            if (!audioCache.requestDownload(downloadUri, false, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} else {
				// The audio cache is not available
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}				
		}
	}

	/**
	 * False when the cache is unbound; otherwise true unless the status is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING, e.g. NONE or ERROR allow a download.
	 */
	private boolean isDownloadable(String uri) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}
		
		return false;
	}
	
	/**
	 * True when the service holds this playlist, on whichever track.
	 */
	private boolean isServiceTrackLoaded() {
	    return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
    /**
     * True only for QUEUED or DOWNLOADING; false when the cache is unbound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(uri);
            return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        
        return false;
    }
    
    // Hides the download progress bar; used by the broadcast receivers
    static void hideDownloadProgress(Podcast17355_Episode episode) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Stricter than isServiceTrackLoaded, because the service must also be on the displayed track.
     */
    private boolean isCurrentTrackActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack);
    }

    /**
     * Compares with the displayed track's URL, not with the service's item; a null or empty URI
     * never matches.
     */
    final boolean isNowPlaying(String uri) {
   		return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
    }

    /**
     * Does nothing unless the service is on the displayed track; the cache is marked PAUSED before
     * the PAUSE intent goes to the service.
     */
    final void pausePlayback() {		
		if (audioService == null || playlist == null || !(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack))
			return;

		// Tell the cache that we've paused the file
		if (audioCache != null)
			audioCache.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
    	Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
    	startService(i);
    }
    
    /**
     * Finds and caches the status view on first use and does nothing if the layout lacks it.
     */
    final void setStatusText(String text) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }    	
    }

	/**
	 * Bar position in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null)
			return seekBar.getProgress();

		return 0;
	}

	final void updateStatusFor(String url) {
		// Set the status
		if (audioCache != null) {
			showStatus(audioCache.getStatus(url));
		}
	}
	
	/**
	 * Returns an empty string when no playlist is set, which isNowPlaying and the receivers treat
	 * as no match.
	 */
	final String getCurrentUrl() {
	    return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}

	/**
	 * Only a stored position above 0 moves the bar; 0 leaves whatever position is shown.
	 */
	final void restoreSavedProgress(String url) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(url);
			if (progress > 0) {
				// Update the progress bar and the current time text				
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.formatMillis(progress));
				}
			}
		}
	}

    /**
     * Visible when the service holds this playlist and the playlist's current index differs from
     * the shown track, e.g. current index 3 while index 1 is shown; invalidateOptionsMenu runs
     * only when the visibility actually changes.
     */
    final void updateGotoTrackItem() {
    	if (gotoTrackItem != null) {
    		boolean oldVisible = gotoTrackItem.isVisible();
	        boolean newVisible = audioService != null && currentTrack != -1 && isServiceTrackLoaded()
	        		&& !(playlist != null && playlist.getCurrentIndex() == currentTrack);
	        if (oldVisible != newVisible) {
	            gotoTrackItem.setVisible(newVisible);
	            invalidateOptionsMenu();
	        }
    	}
    }

	private void setTotalTimeText(String totalTime) {
	    if (totalTimeText == null) {
	        totalTimeText = (TextView) findViewById(R.id.time_total);
	    }
	    if (totalTimeText != null) {
    	    totalTimeText.setText(totalTime);
	    }
	}

	/**
	 * Recomputes the three download items for the displayed track and rebuilds the options menu
	 * only if a visibility changed, so frequent progress broadcasts do not rebuild it each time.
	 */
	final void updateDownloadMenu() {
	    boolean changed = false;
	    
        if (audioCache != null && playlist != null) {
            // Get the current URL
            String uri = getCurrentUrl();
            
            AudioItem item = playlist.getItem(currentTrack);
            // canDownload needs a downloadable item without a cached copy. Download also needs
            // isDownloadable, cancel needs DOWNLOADING, and delete needs a cached copy.
            boolean canDownload = item != null && item.isDownloadable() && !audioCache.isDownloaded(uri);
            
            // Update the download item
            if (downloadItem != null) {
                boolean oldVisible = downloadItem.isVisible();
                boolean newVisible = canDownload && isDownloadable(uri);
                if (oldVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }            			
            }
            
            // Update the cancel item
            if (cancelDownloadItem != null) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean newVisible = canDownload && audioCache.getStatus(uri) == CacheStatus.DOWNLOADING;
                if (oldVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }            			
            }

            // Update the delete item
            if (deleteItem != null) {
                boolean oldVisible = deleteItem.isVisible();
                boolean newVisible = item != null && item.isDownloadable() && audioCache.isDownloaded(getCurrentUrl());
                if (oldVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    changed = true;
                }        
            }
        } else {
            // Hide all the download items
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

    final void setCurrentTimeText(String elapsedTime) {
	    if (currentTimeText == null) {
	        currentTimeText = (TextView) findViewById(R.id.time_current);
	    }
	    if (currentTimeText != null) {
    	    currentTimeText.setText(elapsedTime);
	    }
	}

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
     * Aligns the seek bar, time texts and buttons with the service. With the service prepared on
     * this track it copies duration and position; otherwise it shows the position the cache saved
     * for the displayed item.
     */
    final void syncProgress() {
        // Get the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The bar is looked up again on every call instead of reusing the field; without a bar or
        // a bound service nothing changes.
        if (seekBar == null || audioService == null)
            return;

        // Is this the current track?
        boolean currentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == this.currentTrack;

        // Set the current progress and length, and start the timer
        if (audioService.isPrepared() && currentTrack) {
            // Duration and position come from the service in milliseconds, the scale loadTrack
            // gives the bar.
            seekBar.setMax(audioService.getDuration());
            int seekPosition = audioService.getPosition();
            if (seekPosition > 0) {
                seekBar.setProgress(seekPosition);
                setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }
            int totalDuration = audioService.getDuration();
            if (totalDuration > 0) {
                setTotalTimeText(TimeFormatter.formatMillis(totalDuration));
            } else {
                setTotalTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                // The progress runnable is posted once, one second ahead, and only while the
                // service is playing.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            // Falls back to the position saved in the cache; without a cache or an item the bar
            // goes to 0 and the time text stays as it was.
            AudioItem currentItem = playlist != null ? playlist.getItem(this.currentTrack) : null;
            if (audioCache != null && currentItem != null) {
                int progress = audioCache.getProgress(currentItem.getUri());
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.formatMillis(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            } else {
                seekBar.setProgress(0);
            }
        }
        
        // Attach the listener
        seekBar.setOnSeekBarChangeListener(new Podcast17355_SeekBarListener(this));
        
        // The pause button shows only when the service is playing this very track; the local
        // boolean shadows the currentTrack field.
        updateControlButtons(audioService.isPlaying() && currentTrack);
    }

    final void stopTimer() {
        if (progressTimer != null) {
            progressTimer.pause();
        }
    }
    
    final void startTimer() {
        // The timer starts only once currentTimeText has been found, for example by
        // setCurrentTimeText or resetProgress.
        if (progressTimer != null && currentTimeText != null) {
            progressTimer.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    static void showPlayButton(Podcast17355_Episode episode) {
        episode.updateControlButtons(false);
    }

    @Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) { 
        // PLAY uses the play mode read from preferences in onStart, while STREAM always streams;
        // both send the same analytics event.
        int itemId = item.getItemId();
        if (itemId == CTXMENU_CMD_PLAY) {
        	startPlayback(streamMode);
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17355");
        } else if (itemId == CTXMENU_CMD_STREAM) {
        	startPlayback(PlayMode.STREAM);
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17355");
        } else if (itemId == CTXMENU_CMD_DOWNLOAD) {
        	// With the cache bound the request goes straight to it; otherwise a DOWNLOAD intent
        	// carrying the URL and AUTOPLAY false starts the cache service.
        	if (audioCache != null) {
        		audioCache.requestDownload(getCurrentUrl(), false, false);
        	} else {                
        		// Start and bind the audio cache service before we start playing audio
        		Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        		i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
        		i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
        		startService(i);
        	}
        } else if (itemId == CTXMENU_CMD_CANCEL_DOWNLOAD) {
        	if (audioCache != null) {
        		audioCache.cancelDownload(getCurrentUrl());
        	}
        } else if (itemId == CTXMENU_CMD_DOWNLOAD_AND_PLAY) {
            // Same as DOWNLOAD but with autoplay on; the cache receiver's DOWNLOADED branch reads
            // this AUTOPLAY extra to decide on playback.
            if (audioCache != null) {
                audioCache.requestDownload(getCurrentUrl(), false, true);
            } else {                
                // Start and bind the audio cache service before we start playing audio
                Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
                startService(i);
            }                    
            Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17355");
        } else if (itemId == CTXMENU_CMD_PAUSE) {
            // Pause is honoured only when the service is on the displayed track.
            if (isCurrentTrackActive())
                pausePlayback();
        } else if (itemId == CTXMENU_CMD_STOP) {
        	if (isServiceTrackLoaded()) {
	            // Stop is sent whenever the service holds this playlist, whichever track it is on.
	            Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	            startService(i);
        	}
        } else if (itemId == CTXMENU_CMD_REWIND) {
        	// Seeks the service to 0 and zeroes the saved position of the playlist's current item;
        	// the bar is reset only when that item is the displayed track.
        	if (isServiceTrackLoaded()) {
        		audioService.seekTo(0);

        		// Set the progress bar and current time text when we reset them
                if (audioCache != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        audioCache.setProgress(currentItem.getUri(), 0);                                            
                    }
                }
        		if (getSeekBar() != null && isCurrentTrackActive()) {
        			seekBar.setProgress(0);
        			setCurrentTimeText("0:00");
        		}
        	}
        } else if (itemId == CTXMENU_CMD_DELETE) {
            // Tell the audio cache service to delete the file from cache
            if (audioCache != null) {
                // Delete goes to the bound cache, or as a DELETE intent with the URL when the
                // cache is unbound.
                audioCache.deleteItem(getCurrentUrl());
            } else {
                Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                startService(i);
            }
        } else { 
            // Unknown IDs go to the superclass and its result is returned; every handled ID
            // returns true.
            return super.onContextItemSelected(item); 
        }

        return true;
    } 

	@Override
	public void onCreate(Bundle savedInstanceState) {	    
		super.onCreate(savedInstanceState);

		// Set the content view
		setContentView(R.layout.podcast_episode_podcast17355);	
		
		// Initialise analytics
		Analytics.setAppContext(this);

		// Initialise class members
		audioConnection = new Podcast17355_AudioServiceConnection2(this);
		// The connections, listeners, timer and runnable are created here, before onStart binds
		// with the connections and before any view receives a listener.
		cacheConnection = new Podcast17355_AudioCacheConnection2(this);
		playClickListener = new Podcast17355_PlayClickListener3(this);
		pauseClickListener = new Podcast17355_PauseClickListener3(this);
        progressTimer = new ProgressTimer(new Podcast17355_ProgressCallback(this));
		progressUpdater = new Podcast17355_ProgressRunnable2(this);
		
        // Set the status text
        TextView text = (TextView) findViewById(R.id.status_text);
        if (text != null) {
            try {
                // An invalid color string throws IllegalArgumentException, which leaves the view's
                // default color.
                text.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ex) {
                // Ignore
            }
        }

		// Set the click handler for the play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the buttons container all open the same context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		// Set the click handler for the pause button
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
		
		// Look up the index of this podcast
		if (this.themeId == -1) {
		    // Looks up this podcast's index once; a negative result makes the title fall back to
		    // the app name.
		    this.themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17355");
		}

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
            if (this.themeId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, this.themeId));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        // Get the frosting and set the transparency
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color with alpha 0x7f, so the frosting is about half transparent over the
            // background.
            frosting.setBackgroundColor(0x7f333333);
        }

		// Restore the UI
		if (savedInstanceState != null) {
		    // Restore the current track
		    currentTrack = savedInstanceState.getInt("Track");
		    // currentTrack comes from the value onSaveInstanceState stored under Track; it is
		    // loaded here only if a playlist is already set, and onStart loads it otherwise.
		    if (playlist != null && currentTrack != -1)
	            loadTrack(currentTrack);
		}
		
		// Check to see if we have a new intent
		if (playlist != null && currentTrack == -1) {
			Intent i = getIntent();
			if (i != null) {
	            int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
	            // The playlist is refreshed from the manager before the intent's track is loaded;
	            // TRACK_INDEX defaults to -1 when missing.
	            playlist = Podcast17355_PlaylistManager.getCurrentPlaylist();
	            loadTrack(trackIndex);
			}
		}

		// Register the task			
		ActivityTracker.onCreate(this);
		
		// Makes the volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Distinct IDs for the context menu commands added in onCreateContextMenu and dispatched in
	 * onContextItemSelected.
	 */
	private static final int CTXMENU_CMD_DOWNLOAD_AND_PLAY = 11;
    private static final int CTXMENU_CMD_DOWNLOAD = 12;
    private static final int CTXMENU_CMD_CANCEL_DOWNLOAD = 13;
    private static final int CTXMENU_CMD_STREAM = 14;
    private static final int CTXMENU_CMD_PLAY = 15;
    private static final int CTXMENU_CMD_PAUSE = 16;
    private static final int CTXMENU_CMD_STOP = 17;
	private static final int CTXMENU_CMD_REWIND = 18;
	private static final int CTXMENU_CMD_DELETE = 19;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null)
			return;
		
		// Set up the context menu title
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Without a bound cache or a playlist the menu gets only its title.
		if (audioCache == null || playlist == null) {
			return;
		}
		
		AudioItem item = playlist.getItem(currentTrack);
		// Items not yet cached get download, cancel, stream, pause and stop entries; cached or
		// non-downloadable items get play, pause and stop; rewind and delete are checked for both.
		boolean canDownload = item != null && item.isDownloadable() && !audioCache.isDownloaded(getCurrentUrl());
		if (canDownload) {
	        // Add download items if we don't have local files available
            if (downloadEnabled) {
                if (isDownloadable(getCurrentUrl())) {
                    addMenuItemIfMissing(menu, CTXMENU_CMD_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItemIfMissing(menu, CTXMENU_CMD_DOWNLOAD, R.string.audio_context_menu_download);
                }
            }
	        if (isQueuedOrDownloading(getCurrentUrl())) {
	            addMenuItemIfMissing(menu, CTXMENU_CMD_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
	        }
	        // Work out if we can stream it
			String uriString = getCurrentUrl();
	        boolean canStream = false;
	        if (audioCache != null) {
				CacheStatus status = audioCache.getStatus(uriString);
				// Streaming is offered only when the item is not streaming, downloading,
				// downloaded, playing or paused.
				canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED &&
						status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
			}
            if (canStream) {
                addMenuItemIfMissing(menu, CTXMENU_CMD_STREAM, R.string.audio_context_menu_stream);
            }
            // Add pause item if the current track is playing
            if (isCurrentTrackActive() && audioService.isPlaying()) {
                addMenuItemIfMissing(menu, CTXMENU_CMD_PAUSE, R.string.audio_context_menu_pause);
            }
            // Add stop item if the current track is either playing or preparing
            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItemIfMissing(menu, CTXMENU_CMD_STOP, R.string.audio_context_menu_stop);
            }
		} else if (audioService != null) {
            // Add play item if the item is available from cache or external source
            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                // Play is offered unless the displayed track is the one the service is playing.
                addMenuItemIfMissing(menu, CTXMENU_CMD_PLAY, R.string.audio_context_menu_play);
            }
            // Add pause item if the current track is playing
            if (isCurrentTrackActive() && audioService.isPlaying()) {
                addMenuItemIfMissing(menu, CTXMENU_CMD_PAUSE, R.string.audio_context_menu_pause);
            }            
            // Add stop item if the current track is either playing or preparing
            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItemIfMissing(menu, CTXMENU_CMD_STOP, R.string.audio_context_menu_stop);
            }
		} else {
            // Add play item if the item is available from cache or external source
            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                addMenuItemIfMissing(menu, CTXMENU_CMD_PLAY, R.string.audio_context_menu_play);
            }		    
		}
		// Rewind appears only once the bar has moved past 0.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItemIfMissing(menu, CTXMENU_CMD_REWIND, R.string.audio_context_menu_rewind);
		}
        if (audioCache.isDownloaded(getCurrentUrl())) {
            addMenuItemIfMissing(menu, CTXMENU_CMD_DELETE, R.string.audio_context_menu_delete);
        }
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			// Dialog 0 is built by DialogFactory and prepared again in onPrepareDialog; other IDs
			// go to the superclass.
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

		// The item references are kept for updateGotoTrackItem, updateDownloadMenu and
		// onPrepareOptionsMenu; findItem returns null for IDs missing from the inflated menu.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
	    		if (provider != null) {
	    			provider.setShareHistoryFileName("share_history.xml");
	    			String text = "";
	    			String defaultTitle = getTitle().toString();
	    			if (playlist != null) {
    					AudioItem currentItem = playlist.getItem(currentTrack);
    					if (currentItem != null) {
	    					String currentTitle = currentItem.getTitle();
	    					String currentArtist = currentItem.getArtist();
	    					String currentAlbum = currentItem.getAlbum();
	    					String currentDate = currentItem.getPubDate();
	    					
	    					boolean hasArtist = currentArtist != null && currentArtist.length() > 0;
	    					boolean hasAlbum = currentAlbum != null && currentAlbum.length() > 0;
	    					boolean hasDate = currentDate != null && currentDate.length() > 0;
	    					// Share text is the title, then artist, album and date in parentheses,
	    					// then a space and the URL; e.g. title T, artist A, album B and no
	    					// date give "T (A, B) " plus the URL, and no extras give "T " plus the
	    					// URL.
	    					if (hasArtist || hasAlbum || hasDate) {
	    						text = currentTitle + " (";
	    						if (hasArtist) {
	    							text = text + currentArtist;
	    							if (hasAlbum) {
	    								text = text + ", " + currentAlbum;
	    							}
	    							if (hasDate) {
	    								Date pubDate = DateParser.parse(currentDate);
	    								if (pubDate != null) {
	    									text = text + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    								}
	    							}
	    						} else if (hasAlbum) {
	    							text = text + currentAlbum;
	    							if (hasDate) {
	    								Date pubDate = DateParser.parse(currentDate);
	    								if (pubDate != null) {
	    									text = text + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    								}
	    							}
	    						}
	    						// A date with neither artist nor album is appended without a
	    						// leading comma, e.g. "T (date)".
	    						if (hasDate && !hasArtist && !hasAlbum) {
    								Date pubDate = DateParser.parse(currentDate);
    								if (pubDate != null) {
    									text = text + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    								}
	    						}
	    						text = text + ")";
	    					} else {
	    						text = currentTitle;
	    					}
	    					text = text + " ";
	    					text = text + currentItem.getUri();
    					}
	    			} else {
	    				text = defaultTitle;
	    			}		
		    		Intent share = new Intent(Intent.ACTION_SEND);
		    		share.setType("text/plain");
		    		// The text is passed as the argument of the listening_to string and shared as
		    		// plain text.
		    		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
		    		provider.setShareIntent(share);
	    		}				
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// The helper's items are added after this menu's own.
		ActionBarHelper.addMenuItems(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
        // Dropping the drawables releases the images the background view holds.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// The new intent replaces the stored one, so a later getIntent in onStart sees it.
			setIntent(intent);
			Playlist p = Podcast17355_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				// A null playlist from the manager keeps the current one.
				playlist = p;
			}
			int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrack != -1) {
				// Load the track but don't start playback
				loadTrack(newTrack);
			}
		}
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
        switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, which a toast reports.
				if (currentIndex != -1) {
					loadTrack(currentIndex);
				} else {
				    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
			    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
        case R.id.download:
            // Same steps as the context menu's download command.
            if (audioCache != null) {
                audioCache.requestDownload(getCurrentUrl(), false, false);                    
            } else {
                // Simply send the intent to the audio cache service.  Do not
                // bother initialising the cache from disk as this should have
                // already happened.
                Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                        AudioCacheService.class);
                i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                i.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                startService(i);
            }
            break;
        case R.id.cancel_download:
            if (audioCache != null) {
                audioCache.cancelDownload(getCurrentUrl());
            }
            break;
        case R.id.rewind:
            // Same rewind steps as the context menu command.
            if (isServiceTrackLoaded()) {
                audioService.seekTo(0);

                // Set the progress bar and current time text when we reset them
                if (audioCache != null && playlist != null) {
                    AudioItem item1 = playlist.getCurrentItem();
                    if (item1 != null) {
                        audioCache.setProgress(item1.getUri(), 0);                                            
                    }
                }
                if (getSeekBar() != null && isCurrentTrackActive()) {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
            }
            break;
        case R.id.delete:
            // Tell the audio cache service to delete the file from cache
            if (audioCache != null) {
                audioCache.deleteItem(getCurrentUrl());
            } else {
                Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
                startService(i);
            }
            break;
        case R.id.stop:
            // Tell the audio service to stop the current podcast
            if (isServiceTrackLoaded()) {
                Intent i = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(i);
            }
            break;
        case R.id.preferences:
            // Show the preferences activity
            startActivity(new Intent(this, PodcastPreferences.class));
            break;
		default:
	        // Unmatched items go to the action bar helper, then to the superclass; the result is
	        // false only when neither handles them.
	        if (!ActionBarHelper.handleMenuItem(this, item) &&
	        		!super.onOptionsItemSelected(item)) {
	        	handled = false;
	        }
		}

		return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	
		// Set up the dialog according to what dialog was requested
		switch (id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility is recomputed each time the menu is prepared; goto-track shows when the
		// service holds this playlist and the playlist's current index is set and differs from the
		// shown track.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean albumPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(albumPlaying && currentIndex != -1 && currentIndex != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		
        // Download entries need downloads enabled, a bound cache and a valid track index; cancel
        // here covers QUEUED as well as DOWNLOADING.
        if (downloadEnabled && audioCache != null && playlist != null && playlist.isValidIndex(currentTrack)) {
            String uri = getCurrentUrl();
            
            AudioItem item = playlist.getItem(currentTrack);
	        boolean canDownload = item != null && item.isDownloadable() && !audioCache.isDownloaded(uri);
	        
            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isDownloaded(getCurrentUrl()));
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

		// We'll register the activity for communications here
        ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate under the same key.
		savedInstanceState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {				
		super.onStart();

		// Set the sticky activity
		ActivityTracker.onStart(this);

		// Fetches the shared playlist only if none is set yet.
		if (playlist == null) {
	        playlist = Podcast17355_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast17355_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
	        // A restored track takes precedence; otherwise the intent's TRACK_INDEX is loaded
	        // without starting playback.
	        if (currentTrack != -1) {
	            loadTrack(currentTrack);
	        } else {
    	        Intent intent = getIntent();
    	        if (intent != null) {
    	            // Load the track but don't start playback
    	            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
    	            if (trackIndex != -1) {
    	                loadTrack(trackIndex);
    	            }
    	        }
	        }
		}
		
        // Get user preferences
        streamMode = PodcastPreferences.getPlayMode(this);

		// Start the audio service and bind to it if it isn't started already
        if (!serviceBound && !serviceBindRequested) {
            // The audio service is bound here, not started; BIND_AUTO_CREATE creates it if needed,
            // and the request flag blocks a second bind before the connection reports back.
            serviceBindRequested = true;
            Intent j = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
            j.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(j, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Start the audio cache service and bind to it if it isn't started already
        if (!cacheBound && !cacheBindRequested) {
            // The cache service is bound the same way, guarded by its own pair of flags.
            cacheBindRequested = true;
            Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
		}
        
        // Track the application in the audio and cache services
        if (audioReceiver == null) {
            // Each receiver is registered only while its field is null; onStop unregisters it and
            // clears the field, so every registration pairs with one unregistration.
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast17355_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (downloaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new Podcast17355_Episode$FileDownloaderReceiver(this);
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
	        cacheReceiver = new Podcast17355_Episode$AudioCacheServiceReceiver(this);
	        if (cacheReceiver != null) {
	        	registerReceiver(cacheReceiver, filter);
	        }
        }

		// Check the state of the seekBar
        syncProgress();
        
        Analytics.trackScreen(this, "Podcast Episode");
	}

	/**
	 * Bind bookkeeping for the audio service, matching cacheBindRequested and cacheBound for the
	 * cache.
	 */
	private boolean serviceBindRequested;
	boolean serviceBound;
	AudioService audioService;

	@Override
	protected void onStop() {
		// Save the audio cache
        super.onStop();
        // The cache is saved under the file name whose LOADED broadcast refreshes the download
        // menu; without a bound cache a SAVE_CACHE intent carries the file name to the service.
        if (audioCache != null) {
            audioCache.saveCache("Podcast17355_cache.dat");
        } else {
            Intent i = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            i.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17355_cache.dat");
            startService(i);            
        }

		// Unbind from the audio and cache services
		if (serviceBound || serviceBindRequested) {
			// Unbinding also when a bind was only requested matches the earlier bindService call,
			// and clearing the flags lets the next onStart bind again.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}
		
		// Unregister the broadcast listeners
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

		// Cleared so these views are looked up again after a restart.
		statusText = null;
		seekBar = null;

		// Unregister the activity
		ActivityTracker.onStop(this);

		// Register the stop
        Analytics.startTracking(this);
	}
}
