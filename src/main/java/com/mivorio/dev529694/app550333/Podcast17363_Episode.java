/*
 * Shows one episode from the current podcast playlist and lets the user play, stream, download,
 * cancel, delete or rewind it. onStart loads the playlist, shows the selected track, binds the
 * audio and cache services and registers three broadcast receivers. onStop saves the cache,
 * unbinds the services and unregisters the receivers, so the service fields are null outside the
 * started period. The receivers and the connection classes call back into package-visible fields
 * and methods such as setStatus, refreshMenuItems and showTrack. currentTrackIndex selects the
 * item, and the getCurrentUri value derived from it is the key for every cache lookup and
 * broadcast match.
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

public class Podcast17363_Episode extends SherlockActivity {
	
	/**
	 * Shared by all instances; set once in the static initializer and used only for the action bar
	 * icon.
	 */
	private static ThemeHelper themeHelper;
	int appTitleIndex = -1;
	private Podcast17363_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast17363_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17363_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Static switch read by both the options menu and the context menu; it starts true and no code
	 * in this class changes it.
	 */
	private static boolean downloadEnabled;
	/**
	 * Private and only ever false in this class, so onCreateOptionsMenu always removes the share
	 * item.
	 */
	private boolean showShareMenu;
	Playlist playlist;
	/**
	 * Index of the shown item in playlist, or -1 while none is shown; getCurrentUri and every
	 * status lookup derive from it.
	 */
	int currentTrackIndex;
	private MenuItem gotoCurrentTrack;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsContainer;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;
	ProgressBar downloadProgress;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	SeekBar seekBar;
    /**
     * Mode used by the context-menu play item; onStart reloads it from PodcastPreferences on each
     * start.
     */
    PlayMode playMode;
    /**
     * Created with the activity; the cache receiver uses it to post the delayed status reset after
     * a deletion.
     */
    final Handler handler;
	private Podcast17363_PlayClickListener playClickListener;
	private Podcast17363_PauseClickListener pauseClickListener;
	/**
	 * serviceBound is package-visible so the connection object can set it. serviceBinding marks a
	 * bind that is still pending, which stops onStart and startAudioService from binding twice;
	 * onStop unbinds when either flag is set.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	AudioService audioService;
	private ServiceConnection audioServiceConnection;
	boolean cacheServiceBound;
	/**
	 * cacheServiceBound2 and cacheServiceBinding guard the cache-service binding in the same way.
	 */
	boolean cacheServiceBound2;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheServiceConnection;
	/**
	 * Drives the pulsing time display while playback is paused; startPulse and stopPulse control
	 * it.
	 */
	private ProgressTimer pulseAnimator;
	/**
	 * Posted on the seek bar one second after updateSeekBar finds playback running.
	 */
	Runnable progressUpdater;
    
	// ===========================================================
	// Constructors
	// ===========================================================
    
	static {
        // Runs once when the class loads, before any instance exists.
        themeHelper = new ThemeHelper();
        
		Podcast17363_Episode.downloadEnabled = true;
	}
	
	public Podcast17363_Episode() {
		super();
        // -1 means no track is selected yet; onStart, onCreate or onNewIntent choose one.
        currentTrackIndex = -1;
        showShareMenu = false;
        playMode = PlayMode.STREAM;
        handler = new Handler();
		// The listeners, connections and timer callback receive this activity so they can call
		// back into it.
		playClickListener = new Podcast17363_PlayClickListener(this, (byte)0);
		pauseClickListener = new Podcast17363_PauseClickListener(this, (byte)0);
		audioServiceConnection = new Podcast17363_PlaybackConnection(this);
		audioCacheServiceConnection = new Podcast17363_CacheConnection(this);
		pulseAnimator = new ProgressTimer(new Podcast17363_ProgressCallback(this));
		progressUpdater = new Podcast17363_ProgressRunnable(this);
	}
	
	// ===========================================================
	// Menu 
	// ===========================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    	// The four items are kept in fields so onPrepareOptionsMenu, refreshMenuItems and
    	// updateGotoItem can toggle them without searching the menu again.
    	gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
    	downloadItem = menu.findItem(R.id.download);
    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
    	deleteItem = menu.findItem(R.id.delete);
        if(showShareMenu) {
        	MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
            	ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareProvider != null) {
                	// Set history filename
                	shareProvider.setShareHistoryFileName("share_history.xml");
                	// Build the share text and set the share intent.
                	String extra = "";
                	String title = getTitle().toString();
                	if(playlist != null) {
                		AudioItem trackInfo = playlist.getItem(currentTrackIndex);
                		if(trackInfo != null) {
                			String subject = trackInfo.getTitle();
                			String author = trackInfo.getArtist();
                			String artist = trackInfo.getAlbum();
                			String pubDate = trackInfo.getPubDate();
                			boolean hasAuthor = (author != null && author.length() > 0);
                			boolean hasArtist = (artist != null && artist.length() > 0);
                			boolean hasPubDate = (pubDate != null && pubDate.length() > 0);
                			// Builds "title (author, album, date) " followed by the URI, leaving
                			// out empty parts. For title T, author A, no album and a parsable
                			// date, the text is "T (A, date) uri"; an unparsable date adds
                			// nothing, so only a bad date yields "T () uri".
                			if(hasAuthor || hasArtist || hasPubDate) {
                				subject += " (";
                				if(hasAuthor) {
                					subject += author;
                					if(hasAuthor && hasArtist) {
                						subject += ", ";
                						subject += artist;
                					}
                					if(hasPubDate) {
                						Date pd = DateParser.parse(pubDate);
                						if(pd != null) {
                							subject += ", ";
                							subject += DateUtils.formatDateTime(Podcast17363_Episode.this, pd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                						}
                					}
                				}
                				else if(hasArtist) {
                					subject += artist;
                					if(hasPubDate) {
                						Date pd = DateParser.parse(pubDate);
                						if(pd != null) {
                							subject += ", ";
                							subject += DateUtils.formatDateTime(Podcast17363_Episode.this, pd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                						}
                					}
                				}
                				else if(hasPubDate) {
            						Date pd = DateParser.parse(pubDate);
            						if(pd != null) {
            							subject += DateUtils.formatDateTime(Podcast17363_Episode.this, pd.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            						}
                				}
                				subject += ")";
                			}
                			// A space separates the subject from the URI.
                			subject += " ";
                			extra = subject + trackInfo.getUri();
                		}
                	}
                	else {
                		// Without a playlist the activity title is shared. With a playlist but no
                		// item at currentTrackIndex, extra stays empty.
                		extra = title;
                	}
                	Intent shareIntent = new Intent(Intent.ACTION_SEND);
                	shareIntent.setType("text/plain");
        			// listening_to is a format string that receives the text built above.
        			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, extra));
                	shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
        	menu.removeItem(R.id.share);
        }
        // Helper menu items are added after this screen's own items.
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        	case R.id.preferences:
        	{
                Intent preferences = new Intent(this, PodcastPreferences.class);
                startActivity(preferences);
                break;
            }
        	case R.id.stop:
        	{
        		// Stop is sent whenever the audio service holds this same playlist, whatever track
        		// it is on.
        		if(isCurrentTrackPlaying()) {
        			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        			startService(intent);
        		}
        		break;
        	}
        	case R.id.rewind:
        	{
        		if(isCurrentTrackPlaying()) {
        			// Rewind seeks the service to 0 and clears the saved progress of the
        			// playlist's current item, which may not be the shown track. The seek bar is
        			// reset only when the shown track is the active one.
        			audioService.seekTo(0);
        			if(audioCacheService != null && playlist != null) {
                		AudioItem first = playlist.getCurrentItem();
                		if(first != null) {
                			audioCacheService.setProgress(first.getUri(), 0);
                		}
        			}
        			if(getSeekBar() != null && isCurrentTrackActive()) {
        				seekBar.setProgress(0);
        				setTimeCurrent("0:00");
                    }
        		}
        		break;
        	}
        	case R.id.download:
        	{
        		// With the cache service bound, the request goes straight to it; otherwise a
        		// DOWNLOAD intent starts the service with the same URI and autoplay false.
        		if(audioCacheService != null) {
        			audioCacheService.requestDownload(getCurrentUri(), false, false);
        		}
        		else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(intent);
        		}
        		break;
        	}
        	case R.id.cancel_download:
        	{
        		// Cancel does nothing while the cache service is unbound.
        		if(audioCacheService != null) {
        			audioCacheService.cancelDownload(getCurrentUri());
        		}
        		break;
        	}
        	case R.id.delete:
        	{
        		if(audioCacheService != null) {
        			audioCacheService.deleteItem(getCurrentUri());
        		}
        		else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					startService(intent);
        		}
        		break;
        	}
        	case R.id.goto_current_track:
        	{
        		if(playlist != null) {
            		int currentTrackInPlaylist = playlist.getCurrentIndex();
            		// A current index of -1 means the playlist has no current track, which is
            		// reported by toast.
            		if(currentTrackInPlaylist != -1) {
            			showTrack(currentTrackInPlaylist);
            		}
            		else {
            			Toast.makeText(Podcast17363_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            		}
        		}
        		else {
        			Toast.makeText(Podcast17363_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        		break;
        	}
        	default:
        	{
        		// Items this screen does not handle go to ActionBarHelper first, then to the
        		// superclass.
        		if(!ActionBarHelper.handleMenuItem(this, item)) {
        			handled = super.onOptionsItemSelected(item);
        		}
        		break;
        	}
        }
        return handled;
    }    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if(null != gotoCurrentTrack) {
			// Goto is shown only when the service holds this playlist and the playlist's current
			// index differs from the shown track. A current index of -1 counts as already being at
			// it, which hides the item.
			if(playlist != null && audioService != null) {
				boolean isPlayingRss = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isAtCurrent = true;
				int currentTrackInPlaylist = playlist.getCurrentIndex();
				if(currentTrackInPlaylist != -1) {
					isAtCurrent = currentTrackInPlaylist == currentTrackIndex;
				}
				gotoCurrentTrack.setVisible(isPlayingRss && !isAtCurrent);
			}
			else {
				gotoCurrentTrack.setVisible(false);
			}
    	}
        // Example: a downloadable track not yet downloaded whose status is QUEUED shows cancel but
        // not download. Once the cache reports it downloaded, only delete is shown.
        if(downloadEnabled && audioCacheService != null && playlist != null) {
        	String fileToUri = getCurrentUri();
        	AudioItem currentItem = playlist.getItem(currentTrackIndex);
        	boolean downloadable = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isDownloaded(fileToUri));
        	if(downloadItem != null) {
                downloadItem.setVisible(downloadable && isDownloadable(fileToUri));
        	}
        	if(cancelDownloadItem != null) {
            	cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(fileToUri));
        	}
        	if(deleteItem != null) {
            	deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isDownloaded(getCurrentUri()));
        	}
        }
        else {
        	if(downloadItem != null) {
            	downloadItem.setVisible(false);
        	}
        	if(cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
        	}
        	if(deleteItem != null) {
                deleteItem.setVisible(false);
        	}
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
	// ===========================================================
	// View Layout
	// ===========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast17363);
        Analytics.setAppContext(this);
        
        // This local shadows the statusText field, which stays null until setStatus or
        // setStatusText looks it up.
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null) {
            // An IllegalArgumentException from the parse is swallowed, leaving the color the
            // layout set.
            try {
            	statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch(IllegalArgumentException iae) {
            }
        }
        
		playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null) {
        	playButton.setOnClickListener(playClickListener);
        	// Both buttons and their container open the context menu built in onCreateContextMenu.
        	registerForContextMenu(playButton);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
        }
        buttonsContainer = findViewById(R.id.buttons);
        if(buttonsContainer != null) {
        	registerForContextMenu(buttonsContainer);
        }

        // The title index is looked up once per instance; a negative result makes the title fall
        // back to app_name.
        if(appTitleIndex == -1) {
            appTitleIndex = ActionBarHelper.getActivityIndex(this,"com.mivorio.dev529694.app550333.Podcast17363");
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
            if(appTitleIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, appTitleIndex));
            }
            else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // The saved index is restored here, but the track is drawn only if a playlist is already
        // set; otherwise onStart draws it after loading the playlist.
        if(savedInstanceState != null) {
            currentTrackIndex = savedInstanceState.getInt("Track");
            if(playlist != null && currentTrackIndex != -1) {
            	showTrack(currentTrackIndex);
            }
        }

        if(playlist != null) {
            if(currentTrackIndex == -1) {
            	Intent intent = getIntent();
                if(intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    playlist = Podcast17363_PlaylistManager.getCurrentPlaylist();
                    showTrack(trackIndex);
                }
            }
        }
        
        ActivityTracker.onCreate(this);

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    }
   
	// ===========================================================
	// Context Menu
	// ===========================================================

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(null != menu) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            // Only the header is added unless the cache service is bound and a playlist exists.
            if(audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrackIndex);
                // Here "downloadable" means a downloadable item the cache does not hold yet; such
                // items get download, cancel and stream choices instead of the plain play item.
                boolean downloadable = (item != null && item.isDownloadable() && !audioCacheService.isDownloaded(getCurrentUri()));
                if(downloadable) {
                	if(downloadEnabled && isDownloadable(getCurrentUri())) {
                		addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                    	addMenuItem(menu, 12, R.string.audio_context_menu_download);
                	}
                	if(isQueuedOrDownloading(getCurrentUri())) {
                		addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                	}
                    boolean playable = false;
                    String uri = getCurrentUri();
                    if(audioCacheService != null) {
                    	CacheStatus status = audioCacheService.getStatus(uri);
                    	// Stream is offered only when the cache status is none of STREAMING,
                    	// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED; QUEUED or NONE, for example,
                    	// still allow it.
                    	playable = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
                    }
                    if(playable) {
                    	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrackActive is false when audioService is null, so the
                    // short-circuit means isPlaying and isPaused are only called on a bound
                    // service.
                    if(isCurrentTrackActive() && audioService.isPlaying()) {
                    	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if(audioService != null) {
                    if(!isCurrentTrackActive() || !audioService.isPlaying()) {
                    	addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if(isCurrentTrackActive() && audioService.isPlaying()) {
                    	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if(!isCurrentTrackActive() || !audioService.isPlaying()) {
                	addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                // Rewind appears once the seek bar has moved past 0.
                if(seekBar != null && seekBar.getProgress() > 0) {
                	addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                // The cache service is known to be bound here because of the check above.
                if(audioCacheService.isDownloaded(getCurrentUri())) {
                	addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }
    
    /**
     * An id that is already present is skipped, so no id appears twice even when several branches
     * would add it.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
        if(menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, resourceId);
        }
    }
    
    /**
     * Starts the shown track according to where it lives. A local file or asset always plays. A
     * downloadable, non-live item plays from the cache when downloaded, streams in STREAM mode, or
     * else requests a download with the third argument true, as the download-and-play item does.
     * Live streams and other items start nothing.
     */
    void playOrStream(PlayMode mode) {
		if(null != playlist && playlist.isValidIndex(currentTrackIndex)) {
	        // Before playing, the service is given this playlist and the request is marked as
	        // user-initiated.
	        if(audioService != null) {
	            audioService.setPlaylist(playlist);
	            audioService.updatePlaylist();
	            audioService.setUserInitiated(true);
	        }
	        final AudioItem currentItem = playlist.getItem(currentTrackIndex);
	        if(currentItem != null) {
	        	if(currentItem.isLocalFile() || currentItem.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					// The seek bar position is passed as SEEK_TO and also saved in the cache, so a
					// later visit resumes at the same point.
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
					if(audioCacheService != null) {
						audioCacheService.setProgress(currentItem.getUri(), seekPosition);
					}
					setStatus(CacheStatus.PLAYING);
					startAudioService(intent);
		        	
	        	}
	        	else if(!currentItem.isLiveStream() && currentItem.isDownloadable()) {
					if(audioCacheService != null) {
						if(audioCacheService.isDownloaded(currentItem.getUri())) {
				        	Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				        	intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrackIndex);
				        	intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
				        	int seekPosition = getSeekPosition();
				        	intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
					        audioCacheService.setProgress(currentItem.getUri(), seekPosition);
				            // The label stays STREAMING if the service is already streaming this
				            // same file; otherwise it is PLAYING.
				            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
				            	setStatus(CacheStatus.STREAMING);
				            }
				            else {
				            	setStatus(CacheStatus.PLAYING);
				            }
		            		startAudioService(intent);
						}
						else {
							if(mode == PlayMode.STREAM) {
					        	Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					        	intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrackIndex);
					        	intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					        	int seekPosition = getSeekPosition();
					        	intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
						        audioCacheService.setProgress(currentItem.getUri(), seekPosition);
					            // The opposite check: the label is PLAYING only if the service is
					            // already playing this file locally; otherwise it is STREAMING.
					            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
					            	setStatus(CacheStatus.PLAYING);
					            }
					            else {
					            	setStatus(CacheStatus.STREAMING);
					            }
			            		startAudioService(intent);
							}
							else if(isDownloadable(currentItem.getUri())){
								String uri = currentItem.getUri();
								if(uri != null && uri.length() > 0) {
									// Downloads need external storage; without it a toast is shown
									// and nothing is requested.
									if(StorageChecker.isExternalStorageAvailable()) {
										audioCacheService.setProgress(currentItem.getUri(), getSeekPosition());
										boolean downloadStarted = audioCacheService.requestDownload(uri, false, true);
										// A false result from requestDownload is reported as a
										// failure to start the download.
										if(!downloadStarted) {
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
					else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
	        		
	        	}
	        }	        
		}
    }
    
    /**
     * startService keeps the service running on its own. It is bound with the same intent only
     * when not yet bound, with serviceBinding set first so onStart does not bind again; an
     * existing binding just refreshes the seek bar.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if(!serviceBound) {
        	serviceBinding = true;
        	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        else {
        	updateSeekBar();
        }
    }
    
	// ===========================================================
	// Playback UI
	// ===========================================================
    
    final SeekBar getSeekBar() {
    	// Cached after the first lookup; onStop clears the reference so the next start finds the
    	// view again.
    	if(seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	return seekBar;
    }

    final void setStatus(CacheStatus status) {
    	if(statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
    	}
        if(statusText != null) {
        	// STOPPED and READY clear the status line; every other status shows its label.
        	if(status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                statusText.setText(status.getLabel(this));
        	}
        	else {
        		statusText.setText("");
        	}
        }
    }

	final void setStatusText(String text) {
    	if(statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
    	}
        if(statusText != null) {
            statusText.setText(text);
        }
    }

	final void resetProgress() {
    	if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }
    
    final void setTimeCurrent(String text) {
    	if(currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
    	}
        if(currentTimeText != null) {
        	currentTimeText.setText(text);
        }
    }

    private void setTimeTotal(String text) {
    	if(totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
    	}
        if(totalTimeText != null) {
        	totalTimeText.setText(text);
        }
    }
    
    /**
     * The playback position is the seek bar's progress, or 0 when there is no bar.
     */
    private int getSeekPosition() {
        int position = 0;
        if(getSeekBar() != null) {
            position = seekBar.getProgress();
        }
        return position;
    }

    private boolean isCurrentTrackPlaying() {
        boolean current = false;
        if(audioService != null && playlist != null) {
        	// True whenever the service holds this same playlist, regardless of track index or
        	// player state.
        	current = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return current;
    }
    
    private boolean isCurrentTrackActive() {
        boolean current = false;
        if(audioService != null && playlist != null) {
        	// Also requires the service's track index to equal the shown one.
        	current = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
        }
        return current;
    }
    
    final void updateGotoItem() {
        if(gotoCurrentTrack != null) {
        	// The current visibility is compared with the wanted one, so the menu is invalidated
        	// only when it actually changes.
        	boolean playing = gotoCurrentTrack.isVisible();
        	boolean show = audioService != null && currentTrackIndex != -1 && isCurrentTrackPlaying() && (playlist == null || !(playlist.getCurrentIndex() == currentTrackIndex));
        	if(playing != show) {
				gotoCurrentTrack.setVisible(show);
				invalidateOptionsMenu();
        	}
        }
    }
    
    final void updateStatusFor(String uri) {
        if(audioCacheService != null) {
        	setStatus(audioCacheService.getStatus(uri));
        }
    }

    final void updateProgressFor(String uri) {
        if(audioCacheService != null) {
        	int progress = audioCacheService.getProgress(uri);
        	// Only a saved progress above 0 moves the bar; 0 leaves both the seek bar and the time
        	// text as they were.
        	if(progress > 0 && getSeekBar() != null) {
        		seekBar.setProgress(progress);
        		setTimeCurrent(TimeFormatter.formatMillis(progress));
        	}
        }
    }

    private boolean isDownloadable(String uri) {
    	boolean downloadable = false;
        if(audioCacheService != null) {
        	CacheStatus status = audioCacheService.getStatus(uri);
        	// False while the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and always
        	// false while the cache service is unbound.
        	downloadable = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        }
        return downloadable;
    }

    private boolean isQueuedOrDownloading(String uri) {
    	boolean queuedOrDownloading = false;
        if(audioCacheService != null) {
        	CacheStatus status = audioCacheService.getStatus(uri);
        	// True only for QUEUED or DOWNLOADING; an unbound cache service gives false.
        	queuedOrDownloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }
        return queuedOrDownloading;
    }

    /**
     * Applies the same visibility rules as onPrepareOptionsMenu, except that cancel shows only
     * while DOWNLOADING and not while QUEUED. invalidateOptionsMenu runs only if an item really
     * changed, so the frequent progress broadcasts do not rebuild the menu each time.
     */
    final void refreshMenuItems() {
    	boolean refresh = false;
        if(audioCacheService != null && playlist != null) {
        	String fileUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			boolean downloadableTrack = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isDownloaded(fileUri));
        	if(downloadItem != null) {
            	boolean visible = downloadableTrack && isDownloadable(fileUri);
                if(downloadItem.isVisible() != visible) {
                	downloadItem.setVisible(visible);
                	refresh = true;
                }
        	}
        	if(cancelDownloadItem != null) {
            	boolean visible = downloadableTrack && (audioCacheService != null && audioCacheService.getStatus(fileUri) == CacheStatus.DOWNLOADING);
                if(cancelDownloadItem.isVisible() != visible) {
                	cancelDownloadItem.setVisible(visible);
                	refresh = true;
                }
        	}
        	if(deleteItem != null) {
            	boolean visible = currentItem != null && currentItem.isDownloadable() && audioCacheService.isDownloaded(getCurrentUri());
                if(deleteItem.isVisible() != visible) {
                	deleteItem.setVisible(visible);
                	refresh = true;
                }
        	}
        }
        else {
        	if(downloadItem != null && downloadItem.isVisible()) {
            	downloadItem.setVisible(false);
            	refresh = true;
        	}
        	if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
            	cancelDownloadItem.setVisible(false);
            	refresh = true;
        	}
        	if(deleteItem != null && deleteItem.isVisible()) {
            	deleteItem.setVisible(false);
            	refresh = true;
        	}
        }
        if(refresh) {
            invalidateOptionsMenu();
        }
    }

    void updateButtons(boolean playing) {
    	if(playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if(pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if(buttonsContainer == null) {
    		buttonsContainer = findViewById(R.id.buttons);
    	}
    	if(buttonsContainer != null) {
    		// Exactly one of play and pause is visible, and a tap on the container pauses while
    		// playing and plays otherwise.
    		buttonsContainer.setOnClickListener(playing ? pauseClickListener : playClickListener);
    	}
    	if(playButton != null) {
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}
    	if(pauseButton != null) {
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
    }

    final void startPulse() {
    	if(pulseAnimator != null) {
    		pulseAnimator.start();
    	}
    }

    final void stopPulse() {
    	// Does nothing until currentTimeText has been looked up; after that it pauses the timer
    	// and forces the time text VISIBLE.
    	if(pulseAnimator != null && currentTimeText != null) {
    		pulseAnimator.pause();
        	currentTimeText.setVisibility(View.VISIBLE);
    	}
    }

	final boolean isCurrentFile(String uri) {
		// Null or empty never matches, so the empty URI returned when no track is shown is never
		// treated as current.
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
    }
	
    final void pausePlayback() {
    	if(audioService != null && playlist != null) {
    		// Only the active track can be paused. The cache is marked PAUSED before the PAUSE
    		// intent is sent.
    		if(isCurrentTrackActive()) {
    			if(audioCacheService != null) {
    				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
    			}
    			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
    			startService(intent);
    		}
    	}
    }

    final void updateSeekBar() {
        // The seek bar is found again on every call instead of relying on the cached reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null) {
        	boolean active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
        	// When the service is not prepared or is on another track, progress comes from the
        	// position saved in the cache. Otherwise max, position and total time come from the
        	// service: a duration of 125000 and a position of 61000 set max 125000 and progress
        	// 61000.
        	if(!audioService.isPrepared() || !active) {
            	AudioItem trackInfo = null;
            	if(playlist != null) {
            		trackInfo = playlist.getItem(currentTrackIndex);
            	}
                if(audioCacheService != null && trackInfo != null) {
                	int progress = audioCacheService.getProgress(trackInfo.getUri());
                    if(progress > 0) {
                        seekBar.setProgress(progress);
                		setTimeCurrent(TimeFormatter.formatMillis(progress));
                    }
                    else {
                    	seekBar.setProgress(0);
                		setTimeCurrent("0:00");
                    }
                }
                else {
                	// Without a cache service or a track, the bar is zeroed but the time text is
                	// left unchanged.
                	seekBar.setProgress(0);
                }
        	}
        	else {
	            seekBar.setMax(audioService.getDuration());
	            int seekTo = audioService.getPosition();
	            if(seekTo > 0) {
	                seekBar.setProgress(seekTo);
	        		setTimeCurrent(TimeFormatter.formatMillis(seekTo));
	            }
	            else {
	                seekBar.setProgress(0);
	        		setTimeCurrent("0:00");
	            }
	            int trackDuration = audioService.getDuration();
	            if(trackDuration > 0) {
	            	setTimeTotal(TimeFormatter.formatMillis(trackDuration));
	            }
	            else {
	            	setTimeTotal("0:00");
	            }
	            if(audioService.isPlaying()) {
		            // progressUpdater is posted once, one second later, and only while the service
		            // is playing.
		            seekBar.postDelayed(progressUpdater, 1000);
	            }
        	}
            // A new Podcast17363_SeekListener is attached on every call.
            seekBar.setOnSeekBarChangeListener(new Podcast17363_SeekListener(this));
            // Pause is shown only if the service is playing and on this track.
            updateButtons(audioService.isPlaying() && active);
        }
    }

	// ===========================================================
	// Show Current Track
	// ===========================================================

	void showTrack(int trackIndex) {

		// Draws every field for the item at trackIndex and makes it the shown track. An index with
		// no item leaves everything unchanged, including currentTrackIndex.
		if(playlist != null) {
        	AudioItem item = playlist.getItem(trackIndex);
			if(item != null) {

	        	final String title = item.getTitle();
				final String description = item.getDescription();
				final String artist = "";
	        	// Item durations are in seconds: formatSeconds formats them here, and they are
	        	// multiplied by 1000 for the seek bar, so 1800 gives a max of 1800000.
	        	final String duration = item.getDuration() > 0 ? TimeFormatter.formatSeconds(item.getDuration()) : "";
	        	String pubDate = "";
	        	if(item.getPubDate() != null && item.getPubDate().length() > 0) {
		        	pubDate = item.getPubDate();
		        	// A parsable date becomes abbreviated relative text measured from now; an
		        	// unparsable one is shown as the raw string.
		        	Date parsed = DateParser.parse(pubDate);
		        	Date now = new Date();
					if(parsed != null) {
						pubDate = DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					}
	        	}
	        	
	        	// The index is stored before the views are filled because getCurrentUri and the
	        	// later status and menu calls read it.
	        	currentTrackIndex = trackIndex;
				TextView titleView = (TextView)findViewById(R.id.title_text);
				if(titleView != null) {
					titleView.setText(title);
				}
				TextView trackView = (TextView)findViewById(R.id.track_text);
				if(currentTrackIndex == -1 || playlist == null) {
					if(trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				else {
					// The position is shown 1-based: index 0 in a playlist of 12 reads as "1 of
					// 12" through the x_of_y format.
					final String playlistDescription = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if(trackView != null) {
						trackView.setText(playlistDescription);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				TextView artistItemView = (TextView)findViewById(R.id.artist_text);
				TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				if(artist.length() > 0) {
					if(artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if(artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if(artistItemView != null) {
						artistItemView.setText(artist);
						artistItemView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if(artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if(artistItemView != null) {
						artistItemView.setVisibility(View.GONE);
					}
				}
				updateStatusFor(item.getUri());
				if(pubDate == null || pubDate.length() <= 0) {
					TextView dateText = (TextView)findViewById(R.id.date_text);
					if(dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				else {
					TextView dateText = (TextView)findViewById(R.id.date_text);
					if(dateText != null) {
						dateText.setText(pubDate);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				if(descriptionText != null) {
					if(description != null) {
						descriptionText.setText(description);
					}
					else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				// A zero or negative duration leaves the previous total time and seek bar max in
				// place.
				if(item.getDuration() > 0) {
					setTimeTotal(duration);
					if(getSeekBar() != null) {
						seekBar.setMax(item.getDuration()*1000);
					}
				}
				// Saved progress is applied after the seek bar max is set for this item.
				updateProgressFor(item.getUri());
				updateGotoItem();
				refreshMenuItems();
                // The player state then overrides the status. Playing and Paused apply only when
                // the service is on this playlist and track, while Stopped applies whatever track
                // the service holds.
                if(audioService != null) {
					updateButtons(audioService.isPlaying());
					final PlayerState state = audioService.getPlayerState();
					if(state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex) {
						updateSeekBar();
						stopPulse();
						setStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					}
					else if(state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex) {
						startPulse();
						setStatus(CacheStatus.PAUSED);
					}
					else if(state == PlayerState.Stopped) {
						resetProgress();
						stopPulse();
						setStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					}
					else if(state == PlayerState.Preparing) {
						stopPulse();
						if(playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrackIndex);
				        	if(currentItem != null && currentItem.isDownloadable()) {
								boolean downloaded = (audioCacheService != null && audioCacheService.isDownloaded(currentItem.getUri()));
				        		if(!downloaded) {
				        			setStatusText(getString(R.string.buffering));
				        		}
				        	}
						}
					}
                }
                // The event is labelled with the activity title found through appTitleIndex.
                Analytics.sendTrackingEvent("Podcast ("+ ActionBarHelper.getActivityTitle(this, appTitleIndex) +")", "Show Track", item.getTitle());
			}
		}		
	}

    /**
     * Returns the cache status for uri, or defaultState when the cache is unbound or reports NONE,
     * so a DOWNLOADED track stays DOWNLOADED when playback stops.
     */
    final CacheStatus resolveStatus(String uri, CacheStatus defaultState) {
        CacheStatus state = CacheStatus.NONE;
        if(audioCacheService != null) {
        	state = audioCacheService.getStatus(uri);
        }
        if(state == CacheStatus.NONE) {
        	state = defaultState;
        }
        return state;
    }
    
	final String getCurrentUri() {
		// Returns the empty string when there is no playlist or no item at currentTrackIndex, and
		// that result matches no URI-based broadcast.
		String uri = "";
		if(playlist != null) {
			final AudioItem currentItem = playlist.getItem(currentTrackIndex);
            if(currentItem != null) {
                uri = currentItem.getUri();
            }
		}
        return uri;
    }

	// ===========================================================
	// Context Menu Items
	// ===========================================================

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        // Ids 11 to 19 are the ones addMenuItem created in onCreateContextMenu.
        switch (item.getItemId()) {
        	case 15: // play
        	{
        		// Play follows the mode loaded from preferences in onStart, while stream always
        		// forces STREAM.
        		playOrStream(playMode);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17363");
        		break;
        	}
        	case 14: // stream
        	{
        		playOrStream(PlayMode.STREAM);
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17363");
        		break;
        	}
        	case 16: // pause
        	{
        		if(isCurrentTrackActive()) {
	        		pausePlayback();
        		}
        		break;
        	}
        	case 17: // stop
        	{
        		if(isCurrentTrackPlaying()) {
        			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        			startService(intent);
        		}
        		break;
        	}
        	case 18: // rewind
        	{
        		if(isCurrentTrackPlaying()) {
        			audioService.seekTo(0);
        			if(audioCacheService != null && playlist != null) {
                		AudioItem first = playlist.getCurrentItem();
                		if(first != null) {
                			audioCacheService.setProgress(first.getUri(), 0);
                		}
        			}
        			if(getSeekBar() != null && isCurrentTrackActive()) {
        				seekBar.setProgress(0);
        				setTimeCurrent("0:00");
                    }
        		}
        		break;
        	}
			case 11: // download and play
        	{
        		if(audioCacheService != null) {
        			// The third argument true asks for playback after the download. Without the
        			// service the intent carries AUTOPLAY true, which the cache receiver reads
        			// when the download finishes.
        			audioCacheService.requestDownload(getCurrentUri(), false, true);
        		}
        		else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
					startService(intent);
        		}
                Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17363");
        		break;
        	}
        	case 12: // download
        	{
        		if(audioCacheService != null) {
        			audioCacheService.requestDownload(getCurrentUri(), false, false);
        		}
        		else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(intent);
        		}
        		break;
        	}
        	case 13: // cancel download
        	{
        		if(audioCacheService != null) {
        			audioCacheService.cancelDownload(getCurrentUri());
        		}
        		break;
        	}
        	case 19: // delete
        	{
        		if(audioCacheService != null) {
        			audioCacheService.deleteItem(getCurrentUri());
        		}
        		else {
					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					startService(intent);
        		}
        		break;
        	}
        	default:
        	{
        		handled = super.onContextItemSelected(item);
        		break;
        	}
        }
        return handled;
    }
	
	// ===========================================================
	// Event Handlers
	// ===========================================================

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
    	switch(id) {
            // Dialog id 0 is built and prepared by DialogFactory; any other id goes to the
            // superclass.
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }    

    @Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Only the track index is saved; onCreate reads it back under the same "Track" key.
	    outState.putInt("Track", currentTrackIndex);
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
	    final Object o = super.onRetainNonConfigurationInstance();
	    return o;
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onStart(this);
        
        // The playlist is taken from the playlist manager only when none is set, so one set by
        // onNewIntent is kept.
        if(playlist == null) {
            playlist = Podcast17363_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast17363_PlaylistManager.getCurrentPlaylist();
        }

        if(playlist != null) {
            // An index restored or chosen earlier takes priority over the intent's TRACK_INDEX; -1
            // from both leaves nothing shown.
            if(currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
            else {
            	Intent intent = getIntent();
                if(intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        playMode = PodcastPreferences.getPlayMode(this);
        
        // serviceBinding is set before bindService so a second start, or startAudioService, does
        // not bind again while the connection is pending.
        if(!serviceBound && !serviceBinding) {
        	serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        
        // The cache service gets the same guard, using its own pair of flags.
        if(!cacheServiceBound2 && !cacheServiceBinding) {
        	cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, audioCacheServiceConnection, BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // and clears them, so each start registers each one once.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17363_Episode$AudioServiceReceiver(this);
            if(null != audioServiceReceiver) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if(fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast17363_Episode$FileDownloaderReceiver(this);
            if(null != fileDownloaderReceiver) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        
        if(audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17363_Episode$AudioCacheServiceReceiver(this);
            if(null != audioCacheReceiver) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        
        updateSeekBar();
        
        Analytics.trackScreen(this, "Podcast Episode");
    }

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved to this screen's cache file whether or not the service is bound; when
		// unbound, a SAVE_CACHE intent starts the service to do it.
		if(audioCacheService != null) {
			audioCacheService.saveCache("Podcast17363_cache.dat");
		}
		else {
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17363_cache.dat");
			startService(intent);
		}
        // Unbinding also runs when a bind is only pending, and the fields are cleared so menus and
        // receivers treat the services as gone until the next start.
        if(serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if(cacheServiceBound2 || cacheServiceBinding) {
            unbindService(audioCacheServiceConnection);
            cacheServiceBound2 = false;
            cacheServiceBinding = false;
            audioCacheService = null;
        }
        if(null != audioServiceReceiver) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(null != fileDownloaderReceiver) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(null != audioCacheReceiver) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // The cached views are dropped so the next start looks them up again.
        statusText = null;
        seekBar = null;
        ActivityTracker.onStop(this);
        Analytics.startTracking(this);
	}
	
	@Override
	protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
	}
	
	@Override
	protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
	
	@Override
	public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        // Back notifies the tracker and then finishes this activity.
        finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		if(intent != null) {
			// setIntent makes later getIntent calls, such as the one in onStart, see the new
			// extras. The playlist is replaced only when the manager has one, and a TRACK_INDEX of
			// -1 keeps the track already shown.
			setIntent(intent);
			Playlist pl = Podcast17363_PlaylistManager.getCurrentPlaylist();
			if(pl != null) {
				playlist = pl;
			}
	        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        if(trackIndex != -1) {
	            showTrack(trackIndex);
	        }
		}
		
	}

}
