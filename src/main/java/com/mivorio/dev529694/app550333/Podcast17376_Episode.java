/*
 * Shows one episode of the podcast playlist and drives its playback and download. onStart loads
 * the shared playlist and picks the track from saved state or the TRACK_INDEX extra. It then binds
 * AudioService and AudioCacheService and registers three broadcast receivers. onStop saves the
 * cache to Podcast17376_cache.dat, unbinds both services, nulls their references and unregisters
 * the receivers. trackIndex picks the item, and getCurrentFileUrl turns it into the URI that every
 * receiver check and cache call is keyed by. The package-visible fields and methods are what the
 * receivers, listeners and connection helpers read and call, so status text, seek position,
 * play/pause buttons and menu visibility are all updated through them.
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

public class Podcast17376_Episode extends SherlockActivity {
	/**
	 * Shared by all instances and used here only to fetch the action bar's "list" icon.
	 */
	private static ThemeHelper themeResolver = new ThemeHelper();

	/**
	 * Never assigned after initialisation, so the download entries of the context menu and options
	 * menu depend only on the cache checks.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Shared playlist from Podcast17376_PlaylistManager, loaded in onStart and replaced in
	 * onNewIntent. While it is null, showTrack does nothing, the menus hide the download items and
	 * getCurrentFileUrl returns an empty string.
	 */
	Playlist playlist;

	@SuppressWarnings("unused")
	boolean pendingStartup;

	/**
	 * Bound audio service. onStop sets it back to null, and callers test it before use.
	 */
	AudioService audioService;

	/**
	 * Together with serviceBinding, this decides whether onStart binds and whether onStop must
	 * unbind.
	 */
	boolean serviceBound;

	/**
	 * Set before bindService, so a second onStart does not bind again while a bind is pending.
	 * onStop unbinds when either flag is set, then clears both.
	 */
	private boolean serviceBinding;

	/**
	 * Mirrors serviceBound for the cache service connection.
	 */
	boolean cacheBound;

	/**
	 * Bound cache service, null after onStop. While it is null, download, cancel and delete fall
	 * back to intents sent to AudioCacheService, or are skipped.
	 */
	AudioCacheService cacheService;

	/**
	 * Pending-bind flag for the cache connection, used the same way as serviceBinding.
	 */
	private boolean cacheBinding;

	/**
	 * Found lazily by setCurrentTime. startTicker does nothing while this is still null.
	 */
	TextView currentTimeText;

	/**
	 * Looked up lazily by the receivers, which show it while a download advances and hide it on
	 * completion, cancellation or error.
	 */
	ProgressBar downloadProgress;

	/**
	 * -1 means not yet resolved. onCreate looks it up once, and a negative result makes the title
	 * fall back to the app name.
	 */
	int themeId = -1;

	/**
	 * Index into playlist of the shown episode, -1 before any track is shown. It is saved under
	 * "Track" in onSaveInstanceState.
	 */
	int trackIndex = -1;

	/**
	 * Never set to true here, so onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;

	/**
	 * Refreshed from PodcastPreferences in each onStart. The context menu's play entry passes it
	 * to playTrack, while the stream entry always passes STREAM.
	 */
	PlayMode playbackSource = PlayMode.STREAM;

	SeekBar seekBar;

	private View buttonsView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private TextView totalTimeText;

	private ImageView backgroundImage;

	/**
	 * The cache receiver posts the delayed status-clearing runnable to this handler.
	 */
	final Handler handler = new Handler();

	private MenuItem gotoTrackItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	private TextView statusText;

	private Podcast17376_Episode$AudioServiceReceiver audioServiceReceiver;

	private Podcast17376_Episode$FileDownloaderReceiver downloaderReceiver;

	private Podcast17376_Episode$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * updatePlayPauseButtons swaps this listener and the play listener onto the buttons area.
	 */
	private Podcast17376_PauseClickListener pauseClickListener = new Podcast17376_PauseClickListener(this, (byte) 0);

	private Podcast17376_PlayClickListener playClickListener = new Podcast17376_PlayClickListener(this, (byte) 0);

	private ServiceConnection audioConnection = new Podcast17376_EpisodeAudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Podcast17376_AudioCacheServiceConnection(this);

	/**
	 * Ticker reporting to Podcast17376_TickerCallback. It is started and paused only through
	 * startTicker and stopTicker.
	 */
	private ProgressTimer ticker = new ProgressTimer(new Podcast17376_TickerCallback(this));

	/**
	 * updateProgress posts this on the seek bar one second later while the service is playing.
	 */
	Runnable progressUpdater = new Podcast17376_ProgressUpdater(this);

	/**
	 * Finds the seek bar once and caches it. Callers read the seekBar field directly after this
	 * returns non-null.
	 */
	final SeekBar getSeekBar() {
        if (seekBar == null) {
			seekBar = ((SeekBar) findViewById(R.id.seekbar));
        }

        return seekBar;
    }

	/**
	 * Prefers the cache's own status for the file and uses fallback only when the cache reports
	 * NONE or is unbound. For example, a file the cache reports as DOWNLOADED shows DOWNLOADED
	 * even while playing, but a file with status NONE shows PLAYING when PLAYING is the fallback.
	 */
	final CacheStatus resolveStatus(String file, CacheStatus fallback) {
        CacheStatus status = cacheService != null ? cacheService.getStatus(file) : CacheStatus.NONE;

        return status == CacheStatus.NONE ? fallback : status;
    }

	/**
	 * Makes index the current track and rebuilds the screen from its item. It sets the title, the
	 * "x of y" label, the relative date, the description, the artist rows, the cache status, the
	 * duration, the saved progress and the menus, then matches the play controls to the service
	 * state. An index with no item leaves everything unchanged, trackIndex included.
	 */
	void showTrack(int index) {
        if (playlist != null) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				this.trackIndex = index;

				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				String artist = "";

				// A date that DateParser can read is shown relative to now, abbreviated and to the
				// minute; a date it cannot read is shown as the raw string.
				if (item.getPubDate() != null && item.getPubDate().length() > 0) {
					Date itemDate = DateParser.parse(item.getPubDate());
					Date now = new Date();

					if (itemDate != null) {
						date = DateUtils.getRelativeTimeSpanString(itemDate.getTime(),
								now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getPubDate();
                    }
				}

				TextView titleView = ((TextView) findViewById(R.id.title_text));
				if (titleView != null) {
                    titleView.setText(title);
                }

				TextView trackView = ((TextView) findViewById(R.id.track_text));

				if (trackIndex != -1 && playlist != null) {
					// The label is one-based: trackIndex 0 in a playlist of 12 passes 1 and 12 to
					// the x_of_y string.
					String tracklabel = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

					if (trackView != null) {
						trackView.setText(tracklabel);
						trackView.setVisibility(View.VISIBLE);
					}
				} else if (trackView != null) {
					trackView.setVisibility(View.GONE);
				}

				TextView dateView = ((TextView) findViewById(R.id.date_text));

				if (date != null && date.length() > 0) {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				} else if (dateView != null) {
					dateView.setVisibility(View.GONE);
				}

				TextView descriptionView = ((TextView) findViewById(R.id.description_text));

				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeadingView = ((TextView) findViewById(R.id.artist_heading));
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistView = ((TextView) findViewById(R.id.artist_text));

				// With artist left empty, this takes the else branch and hides all three artist
				// views.
				if (artist.length() > 0) {
					if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

					if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

					if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

					if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
				}

				// Status comes from the cache first; the service-state checks below may overwrite
				// it.
				refreshStatus(item.getUri());

				// Duration is in seconds here: formatSeconds formats it, and the seek bar max is
				// scaled by 1000 to milliseconds, so 125 seconds gives a max of 125000. That
				// matches the millisecond positions used elsewhere.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration()*1000);
                    }
				}
				// Runs after the max is set, because ProgressBar clamps progress to its max.
				restoreProgress(item.getUri());

				updateGotoMenuItem();

                updateMenuItems();

				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());

                    PlayerState playerState = audioService.getPlayerState();

					// Playing and Paused count only when the service holds this playlist at this
					// track, while Stopped and Preparing are acted on whatever track the service
					// is on.
					if (playerState == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						updateProgress();
						startTicker();

						showStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
					} else if (playerState == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex) {
						stopTicker();

						showStatus(CacheStatus.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						resetProgress();
						startTicker();

						showStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						startTicker();

						if (playlist != null) {
							AudioItem current = playlist.getItem(trackIndex);

							if (current != null && current.isDownloadable()) {
								if (cacheService == null || !cacheService.isDownloaded(current.getUri())) {
									showStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}

				// The tracking event is labelled with the activity title for this theme and the
				// episode title.
				Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")",
						"Show Track",
						title);
			}
		}
	}

	/**
	 * Starts the service so it keeps running apart from any binding, then binds if not yet bound.
	 * When it is already bound, the seek bar is refreshed straight from the service instead.
	 */
	void startAudioService(Intent intent) {
		startService(intent);

		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateProgress();
		}
	}

	/**
	 * Skips ids already present, so rebuilding the menu does not add the same entry twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResource) {
        if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleResource);
        }
    }

	/**
	 * STOPPED and READY clear the text instead of showing a label; every other status shows its
	 * own label.
	 */
	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = ((TextView) findViewById(R.id.status_text));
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
	 * Does nothing unless trackIndex is valid in the playlist. Local files and assets play at
	 * once. Other items are handled only if downloadable and not live: from the cache when already
	 * downloaded, by streaming in STREAM mode, and otherwise by queuing a download. Any other item
	 * gets no action.
	 */
	void playTrack(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The bound service receives this playlist before the play intent, whose
				// TRACK_INDEX is an index into it.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setUserInitiated(true);
			}

			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

					// Playback starts from the seek bar position in milliseconds, and the same
					// value is stored as the file's progress in the cache.
					int seekTo = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);

					if (cacheService != null) {
						cacheService.setProgress(item.getUri(), seekTo);
					}

					showStatus(CacheStatus.PLAYING);
					startAudioService(playIntent);
				} else if (!item.isLiveStream() && item.isDownloadable()) {
					if (cacheService != null) {
						if (cacheService.isDownloaded(item.getUri())) {
							Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
									null, getApplicationContext(), AudioService.class);

							playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

							int seekTo = getSeekPosition();

							playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
							cacheService.setProgress(item.getUri(), seekTo);

							// The label is STREAMING only when the service is already streaming
							// this very file; otherwise it is PLAYING.
							boolean streamingCurrent = audioService != null &&
									isCurrentFile(
											audioService.getCurrentItem().getUri()) && audioService.isStreaming();
							if (streamingCurrent) {
								showStatus(CacheStatus.STREAMING);
							} else {
								showStatus(CacheStatus.PLAYING);
							}

							startAudioService(playIntent);
						} else {
							if (mode == PlayMode.STREAM) {
								Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
										null, getApplicationContext(), AudioService.class);

								playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

								int seekTo = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
								cacheService.setProgress(item.getUri(), seekTo);

								// The reverse of the downloaded case: the label is PLAYING only
								// when the service is already playing this file locally.
								boolean playingCurrentLocally = audioService != null &&
										isCurrentFile(
												audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal();

								if (playingCurrentLocally) {
									showStatus(CacheStatus.PLAYING);
								} else {
									showStatus(CacheStatus.STREAMING);
								}

								startAudioService(playIntent);
							} else {
								// In any mode other than STREAM, an item not yet downloaded is
								// downloaded instead of played, and only when canDownload allows
								// it and external storage is present. The true third argument is
								// the same value the context menu's "download and play" entry
								// passes, matching its AUTOPLAY extra.
								if (canDownload(item.getUri())) {
									String from = item.getUri();

									if (from != null && from.length() > 0) {
										if (StorageChecker.isExternalStorageAvailable()) {
											cacheService.setProgress(item.getUri(), getSeekPosition());

											// A false result from requestDownload is reported to
											// the user as a toast.
											if (!cacheService.requestDownload(from, false, true)) {
												Toast.makeText(this,
														R.string.error_unable_to_start_download,
													   	Toast.LENGTH_LONG)
														.show();
											}
										} else {
											Toast.makeText(this,
													R.string.error_external_storage_not_available,
													Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of play or pause, and points the whole buttons area at the matching
	 * listener, so tapping it while playing pauses.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = ((ImageButton) findViewById(R.id.play));
		}

		if (pauseButton == null) {
			pauseButton = ((ImageButton) findViewById(R.id.pause));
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
	 * Returns false when the cache is unbound, or when the file is QUEUED, DOWNLOADING, DOWNLOADED
	 * or PLAYING. Any other status, NONE included, allows a download.
	 */
	private boolean canDownload(String itemLocation) {
		boolean canDownload = false;

		if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(itemLocation);

			canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
		}

        return canDownload;
	}

	/**
	 * True when the service holds the same playlist, whatever track it is on;
	 * isCurrentTrackPlaying adds the track check.
	 */
	private boolean isPlaybackActive() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Unlike canDownload, this counts only the two in-progress statuses. With no cache it returns
	 * false.
	 */
	private boolean isQueuedOrDownloading(String itemLocation) {
		if (cacheService != null) {
		   CacheStatus status = cacheService.getStatus(itemLocation);

			return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		} else {
			return false;
		}
	}

	/**
	 * Checks playlist and track index only. The player may be paused or stopped, so callers test
	 * isPlaying or isPaused themselves.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * Null or empty locations never match.
	 */
	final boolean isCurrentFile(String location) {
		return location != null && location.length() > 0 && location.equals(getCurrentFileUrl());
	}

	/**
	 * Acts only when the service is on this track. It marks the file PAUSED in the cache, then
	 * sends the PAUSE action to the service.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null &&
                (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex)) {

			if (cacheService != null) {
				cacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
			}

			startService(new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class));

		}
	}

	final void showStatusMessage(String message) {
		if (statusText == null) {
			statusText = ((TextView) findViewById(R.id.status_text));
		}

		if (statusText != null) {
            statusText.setText(message);
        }
	}

	/**
	 * Seek bar progress in milliseconds, or 0 when no seek bar is found.
	 */
	private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Without a bound cache the status text is left unchanged.
	 */
	final void refreshStatus(String location) {
		if (cacheService != null) {
            showStatus(cacheService.getStatus(location));
        }
	}

	/**
	 * Returns "" when no playlist is set or it has no item at trackIndex. isCurrentFile and the
	 * receivers reject empty strings, so nothing matches in that case.
	 */
	final String getCurrentFileUrl() {
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;

        return item != null ? item.getUri() : "";
	}

	/**
	 * Only a positive saved progress moves the bar; 0 leaves the bar where it was.
	 */
	final void restoreProgress(String location) {
        if (cacheService != null) {
            int progress = cacheService.getProgress(location);

            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatMillis(progress));
            }
        }
	}

	/**
	 * The go-to item shows when the service is on this playlist but its current index differs from
	 * the shown track, for example while viewing track 2 when track 5 plays. It also needs a bound
	 * service and a shown track. The menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoTrackItem != null) {
            boolean wasVisible = gotoTrackItem.isVisible();
            boolean isVisible = audioService != null && trackIndex != -1 &&
                    (isPlaybackActive() && !(playlist != null &&
                            playlist.getCurrentIndex() == trackIndex));

            Playlist p = playlist;
            AudioService s = audioService;

            if (wasVisible != isVisible) {
				gotoTrackItem.setVisible(isVisible);

				invalidateOptionsMenu();
            }
        }
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = ((TextView) findViewById(R.id.time_total));
		}

		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * Derives the visibility of download, cancel and delete from the cache. Download needs a
	 * downloadable, not-yet-downloaded item that canDownload allows; cancel needs DOWNLOADING;
	 * delete needs a downloaded item. Only items whose visibility changes are touched, and without
	 * a cache or playlist all three are hidden.
	 */
	final void updateMenuItems() {
		boolean menuChanged = false;

		if (cacheService != null && playlist != null) {
            String location = getCurrentFileUrl();

            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownload = item != null && item.isDownloadable() &&
                    !cacheService.isDownloaded(location);

			if (downloadItem != null) {
                boolean wasVisible = downloadItem.isVisible();
                boolean showDownloadItem = isDownload && canDownload(location);

				if (wasVisible != showDownloadItem) {
					downloadItem.setVisible(showDownloadItem);

                    menuChanged = true;
                }
			}

			if (cancelDownloadItem != null) {
                boolean wasVisible = cancelDownloadItem.isVisible();
                boolean showCancelDownloadItem = isDownload && cacheService != null &&
                        cacheService.getStatus(location) == CacheStatus.DOWNLOADING;

				if (wasVisible != showCancelDownloadItem) {
					cancelDownloadItem.setVisible(showCancelDownloadItem);

					menuChanged = true;
                }
			}

            if (deleteItem != null) {
                boolean wasVisible = deleteItem.isVisible();
                boolean deleteVisible = item != null && item.isDownloadable() && cacheService.isDownloaded(
                        getCurrentFileUrl());

                if (wasVisible != deleteVisible) {
                    deleteItem.setVisible(deleteVisible);

                    menuChanged = true;
                }
            }
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);

				menuChanged = true;
            }

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);

				menuChanged = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);

                menuChanged = true;
            }
		}

		// invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, and it
		// recomputes these items itself.
		if (menuChanged) invalidateOptionsMenu();
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = ((TextView) findViewById(R.id.time_current));
		}

		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Returns the bar and the elapsed time to the start, "0:00".
	 */
	final void resetProgress() {
        if (seekBar == null) {
			seekBar = ((SeekBar) findViewById(R.id.seekbar));
        }

		if (seekBar != null) seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * Syncs the seek bar with the service. For the service's own current track it uses the live
	 * position and duration, and while playing it posts progressUpdater one second later. For any
	 * other track it shows the progress saved in the cache. It then reattaches the seek listener
	 * and sets the play/pause buttons. With no bound service it does nothing.
	 */
	final void updateProgress() {
		// Always looked up again, unlike getSeekBar, so the view reference is fresh after onStop
		// nulls it.
		seekBar = ((SeekBar) findViewById(R.id.seekbar));

		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.getTrackIndex() == trackIndex;

			// Live values are used only when the service is prepared and on this track; otherwise
			// the progress stored in the cache is shown.
			if (audioService.isPrepared() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();

				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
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
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
                AudioItem item = playlist != null ?
                        playlist.getItem(trackIndex) : null;

				if (cacheService != null && item != null) {
                    int progress = cacheService.getProgress(item.getUri());

					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Without a cache or item only the bar is zeroed, and the time text keeps its
					// value.
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new Podcast17376_SeekListener(this));

			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
    }

	final void stopTicker() {
        if (ticker != null) {
            ticker.pause();
        }
	}

	/**
	 * Needs currentTimeText to have been looked up, as setCurrentTime does; until then the ticker
	 * is not started.
	 */
	final void startTicker() {
        if (ticker != null && currentTimeText != null) {
            ticker.start();
            currentTimeText.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
			case 11: {
				if (cacheService != null) {
					// The third argument true matches the AUTOPLAY extra sent in the unbound
					// branch below.
					cacheService.requestDownload(getCurrentFileUrl(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
					startService(intent);
				}

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17376");
				return true;
			}
			case 12: {
				if (cacheService != null) {
					cacheService.requestDownload(getCurrentFileUrl(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(intent);
				}

				return true;
			}
			case 13: {
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentFileUrl());
				}

				return true;
			}
			case 14: {
				playTrack(PlayMode.STREAM);

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17376");
				return true;
			}
			case 15: {
				playTrack(playbackSource);

				Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17376");
				return true;
			}
			case 16: {
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}

				return true;
			}
			case 17: {
				if (isPlaybackActive()) {
					startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null,
							getApplicationContext(), AudioService.class));
				}

				return true;
			}
			case 18: {
				if (isPlaybackActive()) {
					// Rewinds the service's current item and zeroes its stored progress in the
					// cache. The bar is reset only when that item is the shown track.
					audioService.seekTo(0);

					if (cacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();

						if (current != null) {
							cacheService.setProgress(current.getUri(), 0);
                        }
					}

					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

                return true;
			}
			case 19: {
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentFileUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}

				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast17376);

		Analytics.setAppContext(this);

		TextView statusTextView = (TextView) findViewById(R.id.status_text);

		if (statusTextView != null) {
			// If ColorParser throws, the status text keeps its default color.
			try {
				statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Keep the default text color.
            }
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing play, pause or the buttons area opens the menu built in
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

		if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17376");
        }

		ActionBar bar = getSupportActionBar();

		if (bar != null) {
            ActionBarHelper.setupActionBar(bar, true,
                    themeResolver.getIcon(this, "list"));

			if (themeId >= 0) {
				ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, themeId));
			} else {
				ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			}
		}

		View frostingView = findViewById(R.id.background_frosting);

		// ARGB value: alpha 0x7F gives roughly half opacity over the background image.
		if (frostingView != null) frostingView.setBackgroundColor(0x7F333333);

        if (savedInstanceState != null) {
			// getInt returns 0 when the key is missing.
			trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();

			if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast17376_PlaylistManager.getCurrentPlaylist();

					showTrack(track);
			}
		}

		ActivityTracker.onCreate(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);

				if (item != null && item.isDownloadable() && !cacheService.isDownloaded(
						getCurrentFileUrl())) {
					if (downloadsEnabled && canDownload(getCurrentFileUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentFileUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String location = getCurrentFileUrl();

					boolean showStreamItem = false;

					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(location);

						// Stream is offered unless the file is already STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING or PAUSED, so a QUEUED file can still be streamed.
						showStreamItem = status != CacheStatus.STREAMING &&
								status != CacheStatus.DOWNLOADING &&
								status != CacheStatus.DOWNLOADED &&
								status != CacheStatus.PLAYING &&
								status != CacheStatus.PAUSED;
					}

					if (showStreamItem) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying() && (audioService.isPlaying() ||
							audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying() && (audioService.isPlaying() ||
							audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				// Reads the cached field, not getSeekBar, so rewind is offered only after the bar
				// has been found and has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (cacheService.isDownloaded(getCurrentFileUrl())) {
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
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
        }

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)
						shareItem.getActionProvider();

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");

					String text = "";
					String activityTitle = getTitle().toString();

					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);

						if (item != null) {
							String title = item.getTitle();
							String author = item.getArtist();
                            String album = item.getAlbum();
							String date = item.getPubDate();

							boolean hasAuthor = author != null && author.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;

							if (hasAuthor || hasAlbum || hasDate) {
								// Builds "title (author, album, date)" from the parts present; for
								// example, author "A" and album "B" with no date give "title (A,
								// B)".
								String details = title + " (";

								if (hasAuthor) {
									details += author;

                                    if (hasAlbum) {
                                        details += ", " + album;
                                    }

									if (hasDate) {
										Date itemDate = DateParser.parse(date);

										if (itemDate != null) {
											details += ", " + DateUtils.formatDateTime(this,
													itemDate.getTime(),
													DateUtils.FORMAT_ABBREV_ALL |
													DateUtils.FORMAT_SHOW_DATE);
										}
									}
                                } else if (hasAlbum) {
                                    details += album;

                                    if (hasDate) {
                                        Date itemDate = DateParser.parse(date);

                                        if (itemDate != null) {
                                            details += ", " + DateUtils.formatDateTime(this,
                                                    itemDate.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL |
                                                    DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                } else if (hasDate) {
									Date itemDate = DateParser.parse(date);

									if (itemDate != null) {
										details += DateUtils.formatDateTime(this,
												itemDate.getTime(),
												DateUtils.FORMAT_ABBREV_ALL |
												DateUtils.FORMAT_SHOW_DATE);
									}
								}

								title = details + ")";
							}

                            // The share text is the possibly extended title followed by the item
                            // URI.
                            text = title + " " + item.getUri();
						}
					} else {
						text = activityTitle;
					}

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, text));

					provider.setShareIntent(sharingIntent);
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

		// Dropping the image's drawables and reference lets the bitmaps be collected once the
		// activity is destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist p = Podcast17376_PlaylistManager.getCurrentPlaylist();

			if (p != null) {
                playlist = p;
            }

			int track = intent.getIntExtra("TRACK_INDEX", -1);

			if (track != -1) {
				showTrack(track);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.stop: {
				if (isPlaybackActive()) {
					startService(new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null,
							getApplicationContext(), AudioService.class));
				}
				break;
			}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			}
			case R.id.download: {
				if (cacheService != null) {
					cacheService.requestDownload(getCurrentFileUrl(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(intent);
				}

				break;
			}
			case R.id.cancel_download: {
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentFileUrl());
				}

				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					int current = playlist.getCurrentIndex();

					if (current != -1) {
						showTrack(current);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				break;
			}
			case R.id.rewind: {
				if (isPlaybackActive()) {
					audioService.seekTo(0);

					if (cacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();

						if (current != null) {
							cacheService.setProgress(current.getUri(), 0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

				break;
			}
            case R.id.delete: {
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentFileUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }

                break;
            }
            default: {
            	if (ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
            		return true;
				}

                return false;
            }
		}

		return true;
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			boolean showGotoItem = false;

			if (playlist != null && audioService != null) {
                boolean isCurrentList = playlist.isSamePlaylist(
                        audioService.getPlaylist());

                int current = playlist.getCurrentIndex();

                showGotoItem = isCurrentList &&
                        current != -1 && current != trackIndex;
			}

			gotoTrackItem.setVisible(showGotoItem);
        }

		if (downloadsEnabled && cacheService != null && playlist != null) {
			String location = getCurrentFileUrl();

			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownload = item != null && item.isDownloadable() &&
					!cacheService.isDownloaded(location);

			if (downloadItem != null) {
				downloadItem.setVisible(isDownload && canDownload(location));
            }

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownload && isQueuedOrDownloading(location));
            }

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentFileUrl()));
			}
		} else {
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Restored in onCreate and used by onStart to show the same track again.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		if (playlist == null) {
			playlist = Podcast17376_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast17376_PlaylistManager.getCurrentPlaylist();

			Playlist p = playlist;
		}

		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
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

		// Read on each start, so a change made in the preferences screen applies when returning
		// here.
		playbackSource = PodcastPreferences.getPlayMode(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

			// The START intent carries PLAYER_TYPE 2, the same episode player type used by the
			// play intents.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);

			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast17376_Episode$AudioServiceReceiver(this);

			registerReceiver(audioServiceReceiver, filter);
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new Podcast17376_Episode$FileDownloaderReceiver(this);

			registerReceiver(downloaderReceiver, filter);
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast17376_Episode$AudioCacheServiceReceiver(this);

			registerReceiver(cacheReceiver, filter);
		}

		// Has an effect only if audioService is already set, because bindService delivers the
		// service asynchronously.
		updateProgress();

		Analytics.trackScreen(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			cacheService.saveCache("Podcast17376_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17376_cache.dat");
			startService(intent);
		}

		// Unbinds even when the bind is still pending, then clears both flags so the next onStart
		// binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);

			serviceBound = false;
			serviceBinding = false;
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

		// Cleared so the next lookup finds the views again.
		statusText = null;
		seekBar = null;

		ActivityTracker.onStop(this);

		Analytics.startTracking(this);
	}
}
