/*
 * Shows one episode of the current podcast playlist: its title, position in the list, date,
 * description, playback status and seek position. Play, pause, download, cancel, delete, stop and
 * rewind are offered through an options menu and through a context menu on the playback controls.
 * onStart fetches the playlist, shows the selected track, binds the audio service and the audio
 * cache service, and registers three broadcast receivers. onStop saves the cache file, unbinds
 * both services and unregisters the receivers. currentTrack and getCurrentUri identify the
 * episode, and the receivers compare broadcast URIs against it. Most actions call the bound cache
 * service directly and fall back to a service start intent when it is not bound.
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

public class Podcast17374_Episode extends SherlockActivity
{
	/**
	 * Static, so shared by every instance of this screen; only used here to pick the action bar
	 * icon.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Index of this screen for ActionBarHelper. It is -1 until onCreate looks it up, and a
	 * negative result makes the title fall back to the app name.
	 */
	int appNameId = -1;
	/**
	 * Index into playlist of the episode on screen, or -1 when none is shown. showTrack sets it
	 * only when the index maps to an item, and it is saved under "Track" across recreation.
	 */
	int currentTrack = -1;
	Playlist playlist;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it,
	 * such as the status clearer, run there.
	 */
	final Handler handler = new Handler();

	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean showShare = false;
	
	/**
	 * Static switch that hides every download entry in both menus when false; shared by all
	 * instances.
	 */
	private static boolean downloadEnabled = true;
	
	AudioService audioService;
	boolean serviceBound;
	/**
	 * Marks a bind request as in flight, so onStart does not bind a second time before the
	 * connection reports back; onStop clears it.
	 */
	private boolean serviceBinding;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	/**
	 * Default used by the play action; onStart replaces it with the value from PodcastPreferences.
	 */
	PlayMode playMode = PlayMode.STREAM;

	//Views
	ProgressBar downloadProgress;
	private ImageView backgroundFrosting;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private MenuItem goToTrackItem;
		private MenuItem downloadItem;
		private MenuItem cancelDownloadItem;
		private MenuItem deleteItem;
	SeekBar seekBar;

	//broadcast receivers
	private Podcast17374_Episode$AudioServiceReceiver audioReceiver;
	private Podcast17374_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast17374_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	boolean cacheReady;

	/**
	 * Returns the seek bar, looking it up in the layout if it hasn't been found yet.
	 * @return the seek bar or null if it is not in the layout
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Prefers the cache's view of the file and falls back to newStatus when the cache service is
	 * unbound or reports NONE. For example, passing PLAYING while the cache says DOWNLOADED yields
	 * DOWNLOADED.
	 */
	final CacheStatus resolveStatus(String file, CacheStatus newStatus)
	{
		//prefer the status known to the cache, if any
		CacheStatus finalStatus = CacheStatus.NONE;
		
		if (cacheService != null)
		{
			CacheStatus cacheStatus = cacheService.getStatus(file);
			finalStatus = cacheStatus;
		}
		
		if (finalStatus == CacheStatus.NONE)
		{
			return newStatus;
		}
		
		return finalStatus;
	}
	
	/**
	 * Driven by startTimer and pauseTimer; the callback is handed this activity.
	 */
	private ProgressTimer elapsedTimer = new ProgressTimer(new Podcast17374_ElapsedTimeCallback(this));
	
	@Override
	public void onBackPressed()
	{
		// Notifies ActivityTracker, then ends the activity with finish rather than calling
		// super.onBackPressed.
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
    	// The numeric ids are the ones added in onCreateContextMenu. Handled ids return true, and
    	// anything else goes to the superclass.
    	switch (item.getItemId())
    	{
    		case 14: //stream
    			playTrack(PlayMode.STREAM);
    			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17374");
        		break;
    		case 13: //cancel download
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUri());
				}
				break;
    		case 11: //download and play
    			if (cacheService != null)
    			{
    				// The last argument is true here, as AUTOPLAY is in the fallback intent below;
    				// the download case passes false in both forms.
    				cacheService.requestDownload(getCurrentUri(), false, true);
    			}
    			else
    			{
    				// With no bound cache service, the request goes out as a start intent, which
    				// creates the service if it is not running.
    				Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    				downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
    				downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
    				startService(downloadIntent);
    			}
				
    			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17374");
    			break;
    		case 12: //download
    			if (cacheService != null)
    			{
    				cacheService.requestDownload(getCurrentUri(), false, false);
    			}
    			else
    			{
    				Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    				downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
    				downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
    				startService(downloadIntent);
    			}
    			
    			break;
    		case 19: //delete
    			if (cacheService != null)
    			{
    				cacheService.deleteItem(getCurrentUri());
    			}
    			else
    			{
    				Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    				deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
    				startService(deleteIntent);
    			}
				
				break;
    		case 17: //stop
    			//only send the stop command if the current playlist is being played
    	        if (isCurrentPlaying())
    	        {
    	        	Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
    	        	startService(stopIntent);
    	        }
	        	break;
        	case 15: //play
        		playTrack(this.playMode);
    			Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17374");
        		break;
    		case 16: //pause
    			//only send the pause command if the current track is being played
    			if (isCurrentTrackActive())
    			{
    				pausePlayback();
    			}
    			
    			break;
			case 18: //rewind
				//only rewind if the current playlist is being played
				if (isCurrentPlaying())
				{
					// audioService is non-null here, because isCurrentPlaying returns false
					// whenever it is unbound.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						
						// Resets the saved position to 0 for the item the playlist reports as
						// current, so reopening it does not restore the old spot.
						if (currentItem != null) cacheService.setProgress(currentItem.getUri(), 0);
					}
					
					// The on-screen bar is reset only when the track shown is the one playing,
					// since the bar belongs to currentTrack.
					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
            	
				break;
            default:
				return super.onContextItemSelected(item);
    	}

    	return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17374);
		
		Analytics.setAppContext(this);

		//initialize the status textview
		TextView statusText = (TextView) findViewById(R.id.status_text);
		
		if (statusText != null)
		{
			try
			{
				// An IllegalArgumentException from parsing is caught, so a bad color leaves the
				// layout's default text color in place.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
				//no appropriate status color specified
			}
		}
		
        //setup UI event handlers and context menus
		
        if (playButton == null)
		{
        	playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
        	// The same listener objects are swapped on buttonsView by updatePlaybackButtons.
        	// Registering for a context menu lets a long press open onCreateContextMenu.
        	playButton.setOnClickListener(playClickListener); 
			registerForContextMenu(playButton);
		}
        
		if (pauseButton == null)
		{
        	pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
		}
        
        if (buttonsView == null)
		{
        	buttonsView = findViewById(R.id.buttons);
		}
		
        if (buttonsView != null)
		{
        	registerForContextMenu(buttonsView);
		}
		
		if (appNameId == -1)
		{
			// Looked up only once per instance; the result decides between the screen title and
			// the app name below.
			appNameId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev529694.app550333.Podcast17374");
		}
		
		// Configure the action bar
		ActionBar bar = getSupportActionBar();
		
		if (bar != null)
		{
			ActionBarHelper.setupActionBar(bar, true, themeHelper.getIcon(this, "list"));
			
			if (appNameId >= 0)
			{
				ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, appNameId));
			}
			else
			{
				ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			}
		}

		//Initialize the image frosting
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(2134061875);
		}

		//extract state here
		if (savedInstanceState != null)
		{
			// Restores the track written by onSaveInstanceState; Bundle.getInt yields 0 if the key
			// is absent.
			currentTrack = savedInstanceState.getInt("Track");
			
			if (playlist != null && currentTrack != -1)
			{
				showTrack(currentTrack);
			}
		}
		
		//if playlist still exists and saved state wasn't loaded use intent to get extra state
    	if (playlist != null && currentTrack == -1)
    	{
    	    Intent intent = getIntent();
    	    
    	    if (intent != null)
    	    {
    	    	int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
    			playlist = Podcast17374_PlaylistManager.getCurrentPlaylist();
        		showTrack(newTrack);
    	    }
    	}

		// Setup lifecycle tracker
		ActivityTracker.onCreate(this);

		//use music stream for volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// setIntent makes later getIntent calls, such as the one in onStart, see the new
			// TRACK_INDEX extra.
			setIntent(intent);
			
			Playlist newPlaylist = Podcast17374_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager keeps the one already held, so the screen does not
			// lose its list.
			if (newPlaylist != null) playlist = newPlaylist;
			
			int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
			// -1 means the intent carried no track, so the episode on screen stays.
			if (newTrack != -1) showTrack(newTrack);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			//if there is no cacher ready, don't add anything
			if (cacheService == null || playlist == null) return;
			
			//streaming only or stream/download menu if item isn't already in the cache
			AudioItem item = playlist.getItem(currentTrack);
			// Downloadable items not yet cached get the download-oriented entries. Everything
			// else, including cached files, gets the play, pause and stop set in the else branch.
			if (item != null && item.isDownloadable() && !cacheService.isDownloaded(getCurrentUri()))
			{
				// isDownloadable refuses items that are QUEUED, DOWNLOADING, DOWNLOADED or
				// PLAYING, so a second download of the same file is not offered.
				if (downloadEnabled && isDownloadable(getCurrentUri()))
				{
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				
				if (isQueuedOrDownloading(getCurrentUri()))
				{
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				
				//add stream only if the file isn't already streaming, downloading, downloaded, playing or paused
				CacheStatus status = cacheService.getStatus(getCurrentUri());
				if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
						&& status != CacheStatus.PLAYING && status != CacheStatus.PAUSED)
				{
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
					
				// isCurrentTrackActive is true only with a bound audio service, so audioService is
				// non-null whenever isPlaying is reached here.
				if (isCurrentTrackActive() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
			else
			{				
				if (audioService != null)
				{
					if (!isCurrentTrackActive() || !audioService.isPlaying())
					{
						//only include play option if it isn't currently playing
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					
					if (isCurrentTrackActive() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					// audioService is null in this branch, so isCurrentTrackActive returns false
					// and the || stops before audioService is touched; play is therefore always
					// added.
					if (!isCurrentTrackActive() || !audioService.isPlaying())
					{
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
			}
			
			// Reads the field, not getSeekBar, so rewind is offered only once the bar has been
			// looked up and has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				//include rewind only if the track is progressed beyond the beginning
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			
			//now add other items that matter at all times
			if (cacheService.isDownloaded(getCurrentUri()))
			{
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	private boolean isDownloadable(String uri)
	{
		if (cacheService != null)
    	{
    		CacheStatus status = cacheService.getStatus(uri);
    		
    		if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING)
    		{
    			return false;
    		}
    		
    		return true;
    	}
    	
    	return false;
	}
	
	/**
	 * Helper utility method that avoids adding menu items with duplicate IDs. 
	 * If the menu item already exists, nothing happens, otherwise it is added.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resourceId)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(Menu.NONE, id, Menu.NONE, resourceId);
		}
	}
	
	/**
	 * Null and empty URIs return false, so a blank URI from a broadcast never matches the ""
	 * getCurrentUri returns when no track is shown.
	 */
	boolean isCurrentTrack(String uri)
	{
		if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks only that the player holds this playlist; the track it plays may differ from
	 * currentTrack, which isCurrentTrackActive also compares.
	 */
	private boolean isCurrentPlaying()
	{
		if (audioService == null || playlist == null) return false;
		
		return playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isCurrentTrackActive()
	{
		if (audioService == null || playlist == null) return false;
		
		if (!playlist.isSamePlaylist(audioService.getPlaylist())) return false;
		
		if (audioService.getTrackIndex() == currentTrack)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Used for the cancel entries: true only while the cache reports QUEUED or DOWNLOADING, and
	 * false with no bound cache service.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getStatus(uri);
			
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			// Dialog id 0 is built by DialogFactory and refreshed in onPrepareDialog; other ids go
			// to the superclass.
			case 0:
			{
				dialog = DialogFactory.createDialog(this);
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
			}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final SherlockActivity activity = this;
	    final MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
	    
	    goToTrackItem = menu.findItem(R.id.goto_current_track);
	    	downloadItem = menu.findItem(R.id.download);
	    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
	    	deleteItem = menu.findItem(R.id.delete);
    	
	    // Without sharing, the item is removed from the menu, so the later findItem lookups do not
	    // see it.
	    if (!showShare)
	    {
	    	menu.removeItem(R.id.share);
	    }
	    else
	    {
	    	final MenuItem shareItem = menu.findItem(R.id.share);
	    	
	    	if (shareItem != null)
	    	{
	    		ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

	    		if (shareProvider != null)
	    		{
	    			shareProvider.setShareHistoryFileName("share_history.xml");

	    			//A default text value
	    			String status = "";
	    			String tickerLabel = activity.getTitle().toString();
	    	    	
		    		// With a playlist but no item at currentTrack, the shared text stays empty;
		    		// the screen title is used only when there is no playlist at all.
		    		if (playlist != null)
	    			{
	    				AudioItem trackItem = playlist.getItem(currentTrack);
	    				
	    				if (trackItem != null)
	    				{
	    					String title = trackItem.getTitle();
	    					String artist = trackItem.getArtist();
	    					String album = trackItem.getAlbum();
	    					String detailDate = trackItem.getPubDate();
	    					
	    					boolean artistAvailable = (artist != null && artist.length() > 0);
	    					boolean albumAvailable = (album != null && album.length() > 0);
	    					boolean dateAvailable = (detailDate != null && detailDate.length() > 0);
	    					
	    					// Builds text such as "Title (Artist, Album, date) uri". The date is
	    					// appended only if DateParser returns a Date. For example, artist A
	    					// with no album and a parsed date gives "T (A, <date>) uri", and album
	    					// B alone gives "T (B) uri".
	    					if (artistAvailable || albumAvailable || dateAvailable)
	    					{
	    						title += " (";
	    						
	    						if (artistAvailable)
	    						{
	    							title += artist;
	    							
	    							if (albumAvailable)
	    							{
	    								title += ", " + album;
	    							}
	    							
	    							if (dateAvailable)
	    		    				{
	    		    					Date date = DateParser.parse(detailDate);
	    		    					
	    		    					if (date != null)
	    		    					{
	    		    						title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    		    					}
	    		    				}
	    						}
	    						else if (albumAvailable)
	    						{
	    							title += album;
	    							
	    							if (dateAvailable)
	    		    				{
	    		    					Date date = DateParser.parse(detailDate);
	    		    					
	    		    					if (date != null)
	    		    					{
	    		    						title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    		    					}
	    		    				}
	    						}
	    						else if (dateAvailable)
	    						{
	    							Date date = DateParser.parse(detailDate);
	    							
	    							if (date != null)
	    							{
	    								title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    							}
	    						}
	    						
	    						title += ")";
	    					}
	    					
	    					title += " ";
	    					title += trackItem.getUri();
	    					
	    					status = title;
	    	    		}
	    			}
	    			else
	    			{
	    				status = tickerLabel;
	    			}

	    			// The built text goes through the listening_to format string as plain text,
	    			// and the provider offers it to share targets.
	    			Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, status));
				
	    			shareProvider.setShareIntent(shareIntent);
	    		}
	    	}
	    }

		// ActionBarHelper adds its own entries after this screen's menu is inflated and
		// configured.
		ActionBarHelper.addMenuItems(inflater, menu);

	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		if (backgroundFrosting != null)
		{
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.preferences:
			{
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			}
			case R.id.download:
			{
				if (cacheService != null)
				{
					// Same request as the context menu download entry: no autoplay, with an intent
					// fallback when the cache service is unbound.
					cacheService.requestDownload(getCurrentUri(), false, false);
				}
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				
				break;
			}
			case R.id.cancel_download:
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUri());
				}
				break;
			case R.id.delete:
			{
				if (cacheService != null)
				{
					cacheService.deleteItem(getCurrentUri());
				}
				else
				{
					Intent deleteIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					// getCurrentIndex is the playlist's current position; -1 means unknown and is
					// reported with a toast instead of moving.
					int newTrack = playlist.getCurrentIndex();
					
					if (newTrack != -1)
					{
						showTrack(newTrack);
					}
					else //new track isn't in the playlist or is unknown
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.stop:
			{
				//only send a stop command if the current playlist is being played
				if (isCurrentPlaying())
				{
					Intent stopIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
            	
				break;
			}
			case R.id.rewind:
				//only rewind if the current playlist is being played
				if (isCurrentPlaying())
				{
					// Safe to dereference because isCurrentPlaying is false without a bound audio
					// service; the steps match the context menu rewind.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						
						if (currentItem != null) cacheService.setProgress(currentItem.getUri(), 0);
					}
					
					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
            	
				break;
			default:
			{
				return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case 0:
			{
				DialogFactory.prepareDialog(dialog);
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Go-to-track is visible only when a bound player holds this playlist and its current
		// index is known and differs from the track shown.
		if (goToTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
			    boolean visible = true;
			    
				if (!playlist.isSamePlaylist(audioService.getPlaylist()))
				{
					visible = false;
				}
				
				int newTrack = playlist.getCurrentIndex();
				if (newTrack == -1 || newTrack == currentTrack)
				{
					visible = false;
				}
				
				goToTrackItem.setVisible(visible);
			}
			else
			{
				goToTrackItem.setVisible(false);
			}
		}
		
		if (!downloadEnabled || cacheService == null || playlist == null)
		{
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
		}
		else
		{
			String currentUri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean visible = false;
			// Same rule as the context menu: download and cancel apply only to cacheable items that
			// are not yet downloaded.
			if (item != null && item.isDownloadable() && !cacheService.isDownloaded(currentUri)) visible = true;
				
			// Download and cancel need a cacheable, not yet downloaded item; download also needs
			// isDownloadable, and cancel needs QUEUED or DOWNLOADING.
			if (downloadItem != null) downloadItem.setVisible(visible && isDownloadable(currentUri));
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(visible && isQueuedOrDownloading(currentUri));
			// Delete needs a cacheable item that the cache reports as downloaded.
			if (deleteItem != null) deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUri()));
		}

	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written under "Track" for onCreate to restore; -1 is written when no track is shown.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);

        //Attempt to retrieve the playlist if we don't have one yet
        if (playlist == null)
        {
            // The playlist is fetched only while none is held, so one set by onNewIntent is kept.
            playlist = Podcast17374_PlaylistManager.getCurrentPlaylist();
        }
        
        if (playlist != null)
        {
		    //show the current track, or the one passed in the intent
		    if (currentTrack != -1)
		    {
		    	// A track already chosen wins over the intent's TRACK_INDEX, so returning to the
		    	// screen keeps the episode that was shown.
		    	showTrack(currentTrack);
		    }
		    else
		    {
			    Intent intent = getIntent();
			    
			    if (intent != null)
			    {
			    	int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
			    	if (newTrack != -1) showTrack(newTrack);
			    }
		    }
    	}

		// Read on every start, so a preference change applies when the user comes back to this
		// screen.
		playMode = PodcastPreferences.getPlayMode(this);
		
		// bind the audio service as the playlist player
      	if (!serviceBound && !serviceBinding)
      	{
      		// The flag is set before bindService, so a repeated onStart before the connection
      		// reports back does not bind twice.
      		serviceBinding = true;
      		Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, getApplicationContext(), AudioService.class);
      		// Binds with the same PLAYER_TYPE 2 used on every PLAY intent from this screen.
      		intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
      		bindService(intent, audioConnection, BIND_AUTO_CREATE);
      	}

		// bind the audio cache service
      	if (!cacheServiceBound && !cacheServiceBinding)
      	{
      		cacheServiceBinding = true;
      		bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
      	}
		

        //create and register broadcast receivers here
		if (audioReceiver == null)
		{
    		// The receivers are registered only when null; onStop unregisters and nulls them, so
    		// each start registers exactly one of each.
    		IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
    		intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
    		intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
    		intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioReceiver = new Podcast17374_Episode$AudioServiceReceiver(this);
    		
    		if (audioReceiver != null)
    		{
    			registerReceiver(audioReceiver, intentFilter);
    		}
		}

		if (downloaderReceiver == null)
		{
    		IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
    		filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		downloaderReceiver = new Podcast17374_Episode$FileDownloaderReceiver(this);
    		
    		if (downloaderReceiver != null)
    		{
    			registerReceiver(downloaderReceiver, filter);
    		}
		}
		
		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
    		filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
    		filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
    		filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		cacheReceiver = new Podcast17374_Episode$AudioCacheServiceReceiver(this);
    		
    		if (cacheReceiver != null)
    		{
    			registerReceiver(cacheReceiver, filter);
    		}
		}
		
		// Has an effect only if audioService is already set; onStop clears it, so after a restart
		// this call does nothing until audioService is set again.
		syncPlaybackUi();
		
		// track the screen view
		Analytics.trackScreen(this, "Podcast Episode");
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		//save the playlist cache
		if (cacheService != null)
		{
			// The cache is saved on every stop: directly when bound, otherwise through a
			// SAVE_CACHE intent naming the same file.
			cacheService.saveCache("Podcast17374_cache.dat");
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17374_cache.dat");
			startService(intent);
		}
		
		//always unbind when stopped or destroyed
		if (serviceBound || serviceBinding)
		{
			// Unbinding also while a bind is only pending releases that request. The flags and
			// reference are reset so the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		//always unbind when stopped or destroyed
		if (cacheServiceBound || cacheServiceBinding)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			cacheService = null;
		}
		
		// Each receiver is unregistered and nulled, so the null checks in onStart register fresh
		// ones.
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		//release UI references for GC
		statusText = null;
		// Nulled so the next getSeekBar or syncPlaybackUi call looks the bar up again.
		seekBar = null;

		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}

	/**
	 * Returns "" when there is no playlist or no item at currentTrack.
	 */
	final String getCurrentUri()
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			
			if (item != null) return item.getUri();
		}
		
		//return a URI that won't work for starters
		return "";
	}
	
	/**
	 * Acts only when the bound player holds this playlist at currentTrack. It marks the cache
	 * entry PAUSED before sending PAUSE, so the stored status changes even before the player
	 * reacts.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			if (playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				if (audioService.getTrackIndex() == currentTrack)
				{
	    			if (cacheService != null) cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
	    			
	    	        Intent pauseIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
	    	    	startService(pauseIntent);
				}
			}
		}
	}
	
	private int getSeekPosition()
	{
		// Yields 0 when the bar is absent, so playback then starts from the beginning.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Chooses how to play currentTrack. Local files and assets play directly. Cacheable non-live
	 * items play from the cache when downloaded, stream in STREAM mode, and are otherwise
	 * downloaded with autoplay. Each direct play puts the seek bar position into the intent and
	 * the cache, so playback resumes from it.
	 */
	final void playTrack(PlayMode mode)
	{
		if (playlist != null && playlist.isValidIndex(currentTrack))
		{
        	if (audioService != null)
            {
				// The shown playlist is handed to the player before any PLAY intent, so
				// TRACK_INDEX refers to this playlist's items.
				audioService.setPlaylist(playlist);
            	audioService.updatePlaylist();
            	audioService.setUserInitiated(true);
            }

			AudioItem item = playlist.getItem(currentTrack);
			
			if (item != null)
			{
	        	int seekPosition;
				
				//audio content not downloadable at all, just stream it already
				if (item.isLocalFile() || item.isAsset())
				{
					Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

		        	//store seek position
		        	seekPosition = getSeekPosition();

					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
		        	
		        	if (cacheService != null)
		        	{
			        	//also store seek position in the cache
		        		cacheService.setProgress(item.getUri(), seekPosition);
		        	}
		        	
		        	showStatus(CacheStatus.PLAYING);
		        	startAudioService(playIntent);
				}
				else if (!item.isLiveStream() && item.isDownloadable()) //item can be cached
				{
					if (cacheService != null)
					{
						if (cacheService.isDownloaded(item.getUri()))
						{
							Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

				        	//store seek position
				        	seekPosition = getSeekPosition();

				        	playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
				        	cacheService.setProgress(item.getUri(), seekPosition);
				        	
				        	// The label reflects how the player already serves this track:
				        	// STREAMING while it is streaming it, PLAYING otherwise.
				        	if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
				        	{
				        		showStatus(CacheStatus.STREAMING);
				        	}
				        	else
				        	{
				        		showStatus(CacheStatus.PLAYING);
				        	}
				        	
				        	startAudioService(playIntent);
						}
						else if (mode == PlayMode.STREAM)
						{
							Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

				        	//store seek position
				        	seekPosition = getSeekPosition();

				        	playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
				        	cacheService.setProgress(item.getUri(), seekPosition);
				        	
				        	// The inverse of the cached case: PLAYING if the player is already
				        	// playing this track locally, STREAMING otherwise.
				        	if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
				        	{
				        		showStatus(CacheStatus.PLAYING);
				        	}
				        	else
				        	{
				        		showStatus(CacheStatus.STREAMING);
				        	}
				        	
				        	startAudioService(playIntent);
						}
						else if (isDownloadable(item.getUri()))
						{
							String uri = item.getUri();
							
							if (uri != null && uri.length() > 0)
							{
								// Without external storage no download is requested, and the user
								// is told why.
								if (StorageChecker.isExternalStorageAvailable())
								{
									//store seek position
									cacheService.setProgress(item.getUri(), getSeekPosition());
									
									// A false return means the cache service did not accept the
									// request, so the user is told instead of waiting for a
									// broadcast.
									if (cacheService.requestDownload(uri, false, true) == false)
									{
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else
								{
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else
					{
						// With no bound cache service, a cacheable item can be neither checked nor
						// downloaded, so only a toast is shown.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	//periodic position update while playing
	Runnable positionUpdater = new Podcast17374_PositionUpdater(this);

	
	final void setCurrentTime(String txt)
	{
		// Looked up once and kept; startTimer depends on this lookup having happened.
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null)
		{
			currentTimeText.setText(txt);
		}
	}
	
	private void setTotalTime(String txt)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null)
		{
			totalTimeText.setText(txt);
		}
	}
	
	/**
	 * Does nothing unless playlist has an item at newTrack, so a bad index from a broadcast leaves
	 * the screen unchanged. Otherwise it sets currentTrack, fills the views, restores status and
	 * position from the cache and refreshes both menus. With a bound player, it also matches the
	 * timer and status to the player's state.
	 */
	final void showTrack(int newTrack)
	{
		//don't show new track unless there's an actual one
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(newTrack);
		
			if (item != null)
			{
				currentTrack = newTrack;

				String title = item.getTitle();
				// artist starts empty and is not reassigned, so the branch below hides the artist
				// heading, line and text.
				String artist = "";
				String detailDate = item.getPubDate();
				String detailDateText = "";
				
				//If necessary, try to convert the date into something more user-friendly
				if (detailDate != null && detailDate.length() > 0)
				{
					Date date = DateParser.parse(detailDate);
					Date now = new Date();
					
					if (date != null)
					{
						// Relative span against now at minute resolution, abbreviated; a date
						// string DateParser cannot parse is shown as given.
						detailDateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						detailDateText = detailDate;
					}
				}
				
				//set the track title
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText(title);
				}
				
				//set the track index
				TextView trackText = (TextView) findViewById(R.id.track_text);
				
				//show the position in the playlist only for a valid index
				if (currentTrack == -1 || playlist == null)
			    {
			    	//bogus index so just hide the track text
			    	if (trackText != null)
			    	{
			    		trackText.setVisibility(View.GONE);
			    	}
			    }
			    else
			    {
			    	//we have a real track so show us in playlist context by showing index and count
					String trackString = getString(R.string.x_of_y, (currentTrack + 1), playlist.size());

					if (trackText != null)
					{
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
			    }
				
				//set the date text if available, else hide the element
				TextView dateText = (TextView) findViewById(R.id.date_text);
				
				if (detailDateText == null || detailDateText.length() == 0)
				{
					if (dateText != null)
					{
						dateText.setVisibility(View.GONE);
					}
				}
				else
				{
					if (dateText != null)
					{
						dateText.setText(detailDateText);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				
				//set the track description, or a placeholder if there is none
			    TextView descText = (TextView) findViewById(R.id.description_text);
			    
		    	if (descText != null)
		    	{
		    		if (item.getDescription() != null)
			    	{
		    			descText.setText(item.getDescription());
			    	}
			    	else
			    	{
			    		descText.setText(getString(R.string.no_description));
			    	}
		    	}
			    
				//set the artist if available, else hide the element
				TextView artistLabelText = (TextView) findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				
			    if (artist == null || artist.length() == 0)
			    {
			    	if (artistLabelText != null)
			    	{
			    		artistLabelText.setVisibility(View.GONE);
			    	}
			    	
			    	if (artistLineView != null)
			    	{
			    		artistLineView.setVisibility(View.GONE);
			    	}
			    	
			    	if (artistText != null)
			    	{
			    		artistText.setVisibility(View.GONE);
			    	}
			    }
			    else
			    {
			    	if (artistLabelText != null)
			    	{
			    		artistLabelText.setVisibility(View.VISIBLE);
			    	}
			    	
			    	if (artistLineView != null)
			    	{
			    		artistLineView.setVisibility(View.VISIBLE);
			    	}
			    	
			    	if (artistText != null)
			    	{
			    		artistText.setText(artist);
			    		artistText.setVisibility(View.VISIBLE);
			    	}
			    }
			    
			    // Status comes from the cache first and may be replaced below from the player's
			    // state.
			    refreshStatus(item.getUri());
			    			    
			    //display the maximum length of the track and set the seekbar max if necessary
			    if (item.getDuration() > 0)
			    {
			    	setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					SeekBar seekBar = getSeekBar();
			    	
			    	if (seekBar != null)
			    	{
			    		// Duration is in seconds and the bar in milliseconds, so 90 s gives a max
			    		// of 90000, the unit of the positions set elsewhere.
			    		seekBar.setMax(item.getDuration() * 1000);
			    	}
			    }
			    // Only a saved position above 0 is applied to the bar and the time text.
			    refreshProgress(item.getUri());
			    
				updateMenuVisibility();
				updateDownloadMenu();
			    
				if (audioService != null)
				{
	        		updatePlaybackButtons(audioService.isPlaying());
	        		
					//update the timers and status for the current player state
					PlayerState state = audioService.getPlayerState();
					
					// Playing and Paused apply only when the player holds this playlist at this
					// track; Stopped and Preparing apply whatever the player is on.
					if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
					{
						syncPlaybackUi();
						startTimer();
						showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
					{
						pauseTimer();
						showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetProgress();
						startTimer();
						showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						startTimer();
						
						//we might be buffering, so let the user know if we're not using cached file
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getItem(currentTrack);
							
							if (currentItem != null)
							{
								if (currentItem.isDownloadable() && (cacheService == null || !cacheService.isDownloaded(currentItem.getUri())))
								{
									showStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				// The event label uses the screen title found through appNameId, and the event
				// value is the episode title.
				Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, appNameId) + ")", "Show Track", title);
			}
		}
	}

	final void startAudioService(Intent intent)
	{
		// Started before binding, so the service keeps running on its own after this activity
		// unbinds in onStop.
		this.startService(intent);
		
      	if (!serviceBound)
      	{
            // Marks the bind as pending, so onStart does not bind a second time and onStop unbinds
            // it.
            serviceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
      	}
      	else
      	{
      		// Already bound, so the seek bar and buttons can be synced at once.
      		syncPlaybackUi();
      	}
	}
	
	final void onPlayerStateChanged(PlayerState state)
	{
		// The buttons follow the state first: pause is shown only for Playing.
		updatePlaybackButtons(state == PlayerState.Playing);
		
		if (state == PlayerState.Playing)
		{
			syncPlaybackUi();
			startTimer();
			// For example, Playing while the cache reports DOWNLOADED shows DOWNLOADED; with NONE
			// it shows PLAYING.
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
		}
		else if (state == PlayerState.Paused)
		{
			pauseTimer();
			showStatus(CacheStatus.PAUSED);
		}
		else if (state == PlayerState.Stopped)
		{
			resetProgress();
			startTimer();
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
		}
		else if (state == PlayerState.Preparing)
		{
			startTimer();
			
			//we might be buffering, so let the user know if we're not using cached file
			if (playlist != null)
			{
				AudioItem currentItem = playlist.getItem(currentTrack);
				
				// Buffering is announced only for cacheable items with no local copy, or when the
				// cache cannot be asked.
				if (currentItem != null && currentItem.isDownloadable() && (cacheService == null || !cacheService.isDownloaded(currentItem.getUri())))
				{
					showStatusText(getString(R.string.buffering));
				}
			}
		}
	}
	
	final void refreshProgress(String uri)
	{
		if (cacheService != null)
		{
			int progress = cacheService.getProgress(uri);
			
			// Zero or negative saved positions are not applied.
			if (progress > 0)
			{
				SeekBar seekBar = getSeekBar();
				
				if (seekBar != null)
				{
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
			}
		}
	}
	
	final void refreshStatus(String uri)
	{
		if (cacheService != null)
		{
			// Without a bound cache service, the status text keeps whatever it showed before.
			showStatus(cacheService.getStatus(uri));
		}
	}
	
	final void resetProgress()
	{
        if (seekBar == null)
		{
        	seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
        if (seekBar != null)
		{
        	seekBar.setProgress(0);
		}
        
		setCurrentTime("0:00");
	}
	
	final void showStatus(CacheStatus status)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null)
		{
			// STOPPED and READY clear the text instead of showing a label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	final void showStatusText(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}
	
	final void startTimer()
	{
        // The timer starts only once currentTimeText has been looked up, which setCurrentTime
        // does; otherwise this call has no effect.
        if (elapsedTimer != null && currentTimeText != null)
		{
			elapsedTimer.start();
        	
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	final void pauseTimer()
	{
		if (elapsedTimer != null)
		{
			elapsedTimer.pause();
		}
	}

	final void syncPlaybackUi()
	{
		// Always looked up again, because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null)
		{
	        boolean isCurrentPlaying = false;
	        
	        // The player counts as current only when it holds this playlist at currentTrack;
	        // otherwise the cached position is used.
	        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
	        {
	        	isCurrentPlaying = true;
	        }
	        
			//update seek bar max and elapsed time
			if (audioService.isPrepared() && isCurrentPlaying)
			{
				//take the length from the audio service
				seekBar.setMax(audioService.getDuration());
				
				//get current position
				int position = audioService.getPosition();
				
				// A position of 0 or less resets both the bar and the time text to the start.
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				//set total time
				int duration = audioService.getDuration();
				
				// The total comes from the player in milliseconds here, unlike the item duration
				// in seconds used in showTrack.
				if (duration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else
				{
					setTotalTime("0:00");
				}
				
				//keep updating the position while playing
				if (audioService.isPlaying())
				{
					// Posts positionUpdater through the seek bar to run once on the UI thread
					// after 1000 ms, and only while playing.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
			else //reuse the seek position from the cache if possible
			{
				// When the player is not on this track, the last position saved in the cache is
				// shown instead.
				AudioItem item = null;
				
				if (playlist != null)
				{
					item = playlist.getItem(currentTrack);
				}
				
				if (cacheService != null && item != null)
				{
					int position = cacheService.getProgress(item.getUri());
					
					if (position > 0)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					// With no cache service or no item, only the bar is reset; the time text keeps
					// its value.
					seekBar.setProgress(0);
				}
			}
			
			// A new handler is attached on every sync and is given this activity.
			seekBar.setOnSeekBarChangeListener(new Podcast17374_SeekBarChangeHandler(this));
			
			// Pause is shown only when the player is playing this very track.
			updatePlaybackButtons(audioService.isPlaying() && isCurrentPlaying);
		}
	}

	/** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection audioConnection = new Podcast17374_Episode_AudioServiceConnection(this);
 	/**
 	 * Both connections are created with the activity, before onStart or startAudioService pass
 	 * them to bindService and onStop to unbindService.
 	 */
 	private ServiceConnection cacheConnection = new Podcast17374_Episode_AudioCacheConnection(this);
 	
    /**
     * Shows exactly one of the play and pause buttons. The whole buttons area gets the matching
     * listener, so a tap on it pauses while playing and plays otherwise.
     */
    final void updatePlaybackButtons(boolean playing)
    {
    	//look up the controls if they haven't been found yet
    	if (playButton == null)
    	{
        	playButton = (ImageButton) findViewById(R.id.play);
    	}
    	
    	if (pauseButton == null)
    	{
        	pauseButton = (ImageButton) findViewById(R.id.pause);
    	}

    	if (buttonsView == null)
		{
        	buttonsView = findViewById(R.id.buttons);
		}
		
        if (buttonsView != null)
    	{
        	buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
    	}

    	if (playButton != null)
    	{
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}

    	if (pauseButton != null)
    	{
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
    }
    
    final void updateMenuVisibility()
    {
    	if (goToTrackItem != null)
    	{
    		final boolean canSeeGoTo = goToTrackItem.isVisible();
			boolean shouldSeeGoTo = true;
			
			// Hidden when no player is bound, no track is shown, the player is on another
			// playlist, or the playlist's current index already equals the shown track.
			if (audioService == null || currentTrack == -1 || !isCurrentPlaying() || (playlist != null && playlist.getCurrentIndex() == currentTrack))
			{
				shouldSeeGoTo = false;
			}
			
			// Visibility is changed and the menu rebuilt only on an actual change, so frequent
			// broadcasts do not rebuild the menu each time.
			if (canSeeGoTo != shouldSeeGoTo)
			{
				goToTrackItem.setVisible(shouldSeeGoTo);
				invalidateOptionsMenu();
			}
		}
    }
    
    /**
     * Recomputes download, cancel and delete visibility from the cache state and compares each
     * with its current visibility. invalidateOptionsMenu is called once at the end, and only if
     * something changed.
     */
    final void updateDownloadMenu()
    {
    	boolean invalidate = false;
    	
		if (cacheService != null && playlist != null)
		{
			String currentUri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			
			boolean shouldSeeMenuOptions = false;
			
			// Download and cancel are candidates only for cacheable items the cache does not yet
			// hold.
			if (item != null && item.isDownloadable() && !cacheService.isDownloaded(currentUri))
			{
				shouldSeeMenuOptions = true;
			}

			if (downloadItem != null)
			{
				final boolean canSeeDownload = downloadItem.isVisible();
				boolean shouldSeeDownload = false;
				
				if (shouldSeeMenuOptions && isDownloadable(currentUri))
				{
					shouldSeeDownload = true;
				}

				if (canSeeDownload != shouldSeeDownload)
				{
					downloadItem.setVisible(shouldSeeDownload);
					invalidate = true;
				}
			}

			if (cancelDownloadItem != null)
			{				
				final boolean canSeeCancel = cancelDownloadItem.isVisible();
				boolean shouldSeeCancel = false;

				// Cancel is shown here only while the status is DOWNLOADING.
				if (shouldSeeMenuOptions && (cacheService != null && cacheService.getStatus(currentUri) == CacheStatus.DOWNLOADING))
				{
					shouldSeeCancel = true;
				}
				
				if (canSeeCancel != shouldSeeCancel)
				{
					cancelDownloadItem.setVisible(shouldSeeCancel);
					invalidate = true;
				}
			}
			
			if (deleteItem != null)
			{
				final boolean canSeeDelete = deleteItem.isVisible();
				boolean shouldSeeDelete = false;
				
				// Delete is shown for a cacheable item the cache reports as downloaded.
				if (item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUri()))
				{
					shouldSeeDelete = true;
				}
				
				if (canSeeDelete != shouldSeeDelete)
				{
					deleteItem.setVisible(shouldSeeDelete);
					invalidate = true;
				}
			}
		}
		else
		{
			//assume we can't see any options if there is no cache service
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					invalidate = true;
				}
			}
			
			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					invalidate = true;
				}
			}
			
			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					invalidate = true;
				}
			}
		}

    	// A single invalidation covers any number of changed items.
    	if (invalidate)
    	{
    		invalidateOptionsMenu();
    	}
    }
    
	/**
	 * Click handlers for the play and pause controls
	 */
    private Podcast17374_PlayClickListener playClickListener = new Podcast17374_PlayClickListener(this, (byte) 0);
    /**
     * Field initializers run while the activity is constructed, so both listeners exist before
     * onCreate and updatePlaybackButtons attach them.
     */
    private Podcast17374_PauseClickListener pauseClickListener = new Podcast17374_PauseClickListener(this, (byte) 0);

}
