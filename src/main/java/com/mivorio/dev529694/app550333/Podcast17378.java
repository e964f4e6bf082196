/*
 * Drives the podcast episode list screen. It shows a Playlist through a PlaylistAdapter, binds
 * AudioService for playback and AudioCacheService for downloads, and turns taps, context menu
 * picks and options items into service intents. Expandable playlists go through the
 * Podcast17378_PlaylistManager service, which gets the playlist from a static setter and answers
 * with broadcasts; the PlaylistManagerReceiver handles them by installing the new playlist and
 * repopulating the list. onStart binds both services and registers four receivers, and onStop
 * unbinds and unregisters each of them. Track info is fetched while the GETTING_TRACK_INFO dialog
 * is prepared; setTrackInfo fills the fields that DIALOG_TRACK_INFO shows, and these survive
 * recreation through the instance state.
 */
package com.mivorio.dev529694.app550333;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast17378 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Created with the activity on the main thread, so the track-info runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	private final static ThemeHelper styleHelper = new ThemeHelper();
	
	/**
	 * -1 means the theme index is not resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	private PlayMode playbackMode = PlayMode.STREAM; 
	Playlist playlist;
	/**
	 * Never assigned in this class, so it stays 0 and list positions equal playlist indices.
	 */
	private int positionOffset; // for featured item at top of list
	AudioService audioService;
	AudioCacheService audioCacheService;
	Podcast17378_MetadataTask metadataTask;
	PlaylistListener pendingLoader;
	TextView timeCurrentView;
	private String statusText;
	AudioItem infoItem;
	private View trackInfoView;
	boolean showingTrackInfo;
	TrackInfoTask trackInfoLoader;
	/**
	 * Read by differsFromLastHtml to decide whether a live stream's metadata is fetched again;
	 * saved and restored with the instance state.
	 */
	volatile String lastBad7Html;
	private int rotation = -1;
	
	private Toast statusToast = null;
	/**
	 * startAudioService sets serviceBinding before bindService. onStop unbinds when either flag is
	 * set and clears both, so a pending bind is never doubled and never leaks.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private Podcast17378$AudioServiceReceiver audioServiceReceiver;
	private Podcast17378$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17378$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17378$PlaylistManagerReceiver playlistReceiver;
	
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * List scroll state captured in onRestoreInstanceState and applied once in onResume, after the
	 * adapter can exist.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	/**
	 * Same pairing as serviceBound and serviceBinding, but for the cache service connection bound
	 * in onStart.
	 */
	boolean audioCacheBound;
	private boolean audioCacheConnecting;
	private ImageView frostingView;
	private boolean playlistIsExpandable;
	/**
	 * When true, populateList may start playback from track 0; onCreate clears it.
	 */
	boolean pendingScrollRestore;
	/**
	 * Scroll offset of the track info dialog, saved only while that dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * These strings are what DIALOG_TRACK_INFO shows; an empty or null string hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private MenuItem refreshItem;
	/**
	 * Set when the refresh spinner is asked for before the refresh menu item exists;
	 * onCreateOptionsMenu shows the spinner then.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the options menu keeps the refresh item; it is true only for expandable
	 * playlists.
	 */
	private boolean refreshActionNeeded;

	private static boolean cacheEnabled = true;
	/**
	 * These flags gate the context menu actions; share is the only one on by default.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	boolean unusedFlag = false;
	
	/**
	 * Group ids tell onContextItemSelected which context action was picked; the literals 3 and 4
	 * stand for alarm and share in both menu methods.
	 */
	private static final int RINGTONE_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_MENU_GROUP_ID = 2;
	private static final int GET_TRACK_INFO_GROUP_ID = 6;
	private static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
	private static final int DOWNLOAD_ONLY_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
	private static final int PLAY_FROM_HERE_GROUP_ID = 14;
	private static final int PLAY_GROUP_ID = 15;
	private static final int PAUSE_GROUP_ID = 16;
	private static final int STOP_GROUP_ID = 17;
	private static final int REWIND_GROUP_ID = 18;
	private static final int DELETE_GROUP_ID = 19;

	/**
	 * Dialog ids for showDialog; id 0 is built and prepared by DialogFactory.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int GETTING_TRACK_INFO = 3;

	private ServiceConnection audioServiceConnection = new Podcast17378_AudioServiceConnection3(this);
	private ServiceConnection audioCacheConnection = new Podcast17378_AudioCacheServiceConnection2(this);
	private ProgressTimer progressCallback = new ProgressTimer(new Podcast17378_ProgressListener(this));

	Runnable updateRunnable = new Podcast17378_UpdateRunnable(this);
  	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					
					audioService.updatePlaylist();
					// The command carries the playlist's current index, or 0 when there is no
					// playlist, and player type 2 as used for every play request here.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17378");
				}
		    } else if (id == R.id.pause) {
		    	if (audioService != null) startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		    } else if (id == R.id.stop) {
		    	if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    } else if (id == R.id.prev) {
		    	// While the service plays this playlist, the service moves the track. Otherwise
		    	// only the playlist cursor moves, and the redraw shows which track would play
		    	// next.
		    	if (isPlaylistPlaying()) {
				    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
		    	} else {
					// show the new track to be played
		    		if (playlist != null) {
				    	playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
		    		} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
		    	}
		    } else if (id == R.id.next) {
		    	if (isPlaylistPlaying()) {
				    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
		    	} else {
					// show the new track to be played
		    		if (playlist != null) {
				    	playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
		    		} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
		    	}
		    } else if (id == R.id.indicator_shuffle_box) {
		    	ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		    	String toast;
		    	if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
			    	mode = ShuffleMode.SHUFFLE;
			    	toast = getString(R.string.audio_shuffle_is_on);
		    	} else {
			    	mode = ShuffleMode.SEQUENTIAL;
			    	toast = getString(R.string.audio_shuffle_is_off);
		    	}
		    } else if (id == R.id.indicator_repeat_box) {
		    	// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, starting from the
		    	// mode setRepeatMode saved. valueOf throws if the stored name is not a RepeatMode.
		    	switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
		    		case OFF:
		    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    			break;
		    		case ONE_TRACK:
		    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    			break;
		    		case ALL_TRACKS:
		    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    			break;
		    	}
		    }
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		// Menu items are added with the list position as their item id. Adding positionOffset
		// turns that into a playlist index; for example, position 3 with offset 0 gives index 3.
		int position = item.getItemId();
		if (position != -1) {
			position += positionOffset;
	        switch (item.getGroupId()) { 
				case RINGTONE_MENU_GROUP_ID: 
					if (ringtoneEnabled) setRingtone(position, RingtoneManager.TYPE_RINGTONE); 
					// Each group returns true even when its feature flag is off, so the pick is
					// still counted as handled.
					result = true; 
					break; 
				case NOTIFICATION_MENU_GROUP_ID:  
					if (notificationEnabled) setRingtone(position, RingtoneManager.TYPE_NOTIFICATION); 
					result = true; 
					break; 
				case 3:   
					if (alarmEnabled) setRingtone(position, RingtoneManager.TYPE_ALARM); 
					result = true; 
					break; 
				case 4:   
					if (shareEnabled) {
						Intent share = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String message = describeItem(audioItem);
								// Falls back to naming the activity when the item description is
								// empty.
								if (message.length() == 0) message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (share != null) startActivity(share);
					}
					result = true; 
					break; 
				case GET_TRACK_INFO_GROUP_ID:   
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// The live-stream check has no effect here; the stream-or-file
							// decision is made again in onPrepareDialog.
							audioItem.getTrackType().isLiveStream();
							// infoItem is the request that onPrepareDialog for GETTING_TRACK_INFO
							// picks up; it is also saved with the instance state.
							infoItem = audioItem;
							showDialog(GETTING_TRACK_INFO);
						}
					}
					result = true; 
					break; 
		        case DOWNLOAD_AND_PLAY_GROUP_ID: {
		        	if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Live streams and items that cannot be downloaded are ignored.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							// A bound cache service is asked directly. Otherwise the service is
							// started with a DOWNLOAD intent that carries AUTOPLAY true, and the
							// AudioCacheServiceReceiver starts playback when the download is
							// reported.
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17378");
						}
					}
					result = true; 
					break; 
	        	}
	        	case DOWNLOAD_ONLY_GROUP_ID: 
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// Same as download-and-play except the third argument and AUTOPLAY
								// are false, so the file is only cached.
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					result = true; 
					break; 
	        	case CANCEL_DOWNLOAD_GROUP_ID:   {
					// Cancelling needs a bound cache service; no intent is sent when the service
					// is not bound.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					result = true; 
					break; 
	        	}
	        	case PLAY_FROM_HERE_GROUP_ID:   
					startPlayback(position);
		    		Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17378");
					result = true; 
					break; 
	        	case PLAY_GROUP_ID:   
					startPlayback(position);
		    		Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17378");
					result = true; 
					break; 
	        	case PAUSE_GROUP_ID: 
					if (audioService != null && playlist != null) {
						// Pause, stop and rewind only act on the track the service is currently
						// on, and only when the service holds this playlist.
						boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isPlaying) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
						    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					result = true; 
					break; 
	        	case STOP_GROUP_ID: 
					if (audioService != null && playlist != null) {
						boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isPlaying) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					result = true; 
					break; 
	        	case REWIND_GROUP_ID: {
					if (audioService != null && playlist != null) {
						boolean changed = false;
						boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isPlaying) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							// Rewinding the playing track seeks the player to 0 and also clears
							// the stored progress, so a later startPlayback does not resume from
							// the old position.
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							changed = true;
				        } else if (audioCacheService != null) {
				        	// For a track that is not playing, only the stored progress is
				        	// cleared.
				        	audioCacheService.setProgress(playlist.getUri(position), 0);
				        	changed = true;
				        }
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					result = true; 
					break; 
	        	}
	        	case DELETE_GROUP_ID: 
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Like downloads, deletion falls back to starting the cache
								// service with an intent when it is not bound; the DELETED
								// broadcast then shows a toast.
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					result = true; 
					break; 
	    	}
		}
		// Only picks that match no group reach the superclass.
		return result ? true : super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.setAppContext(this);
		// Keeps an index that is already set; only a new instance with -1 asks ActionBarHelper.
		if (themeId == -1) themeId = ActionBarHelper.getActivityIndex((Context) this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) frosting.setBackgroundColor(0x7F333333);
		
		boolean downloading = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved infoItem means a track-info request was pending when the activity went away.
			if (infoItem != null) downloading = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
		}
    	
		pendingScrollRestore = false;
		
		// If the manager is already loading or expanding, no new request is sent; its result
		// broadcast will reach the receiver registered in onStart.
		if (!Podcast17378_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17378_track_types, R.array.Podcast17378_track_files);
			if (playlistIsExpandable) {
				refreshActionNeeded = true;
				long maxAge = 24 * 60 * 60 * 1000; // 24 hours
				// Passes a max age of 0 while track info is showing or pending, and otherwise
				// 86,400,000 ms (24 × 60 × 60 × 1000, one day).
				loadPlaylist(showingTrackInfo || downloading ? 0 : maxAge);
			} else {
		    	// A playlist that cannot be expanded is built at once from the resource arrays and
		    	// shown without any manager round trip.
		    	playlist = new PlaylistBuilder(this)
		    		.setName("Podcast17378/podcast_playlist_550333_529694_17378")
		    		.setTrackResources(this, R.array.Podcast17378_track_files, R.array.Podcast17378_track_titles, R.array.Podcast17378_track_descriptions, R.array.Podcast17378_track_types)
		    		.setSource(PlaylistSource.MANUAL)
		    		.setShuffleMode(getPlayOrder())
		    		.setRepeatMode(RepeatMode.OFF)
		    		.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17378_Episode")
		    		.build();
	    		populateList(listView);
			}
		} else {
			// After recreation these flags came from the saved state; on a fresh start they must
			// be worked out here.
			if (savedInstanceState == null) {
				refreshActionNeeded = Playlist.isExpandable(this, R.array.Podcast17378_track_types, R.array.Podcast17378_track_files);
				playlistIsExpandable = refreshActionNeeded;
			}
			// Shows the spinner for an expansion that is already running; showRefreshProgress
			// defers it until the menu exists.
			if (Podcast17378_PlaylistManager.isExpanding(this)) showRefreshProgress();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay(); 
		if (d != null) rotation = d.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// info.position is the list row; the items below keep that row as their id, and
		// onContextItemSelected adds the offset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
		int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Without a bound cache service, only share and track info are offered.
			if (audioCacheService != null) {
				// This branch covers remote downloadable items that are not cached yet. The else
				// branch covers cached, local and non-downloadable items.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile() && !audioCacheService.isDownloaded(audioItem.getUri())) {
					CacheStatus status;
					String uri;
					if (cacheEnabled) {
				    	boolean canDownload = false;
				    	uri = audioItem.getUri();
				    	if (audioCacheService != null) {
				    		status = audioCacheService.getStatus(uri);
				    		// Download is offered only when the item is not queued, downloading,
				    		// downloaded or playing.
				    		canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
				    				&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
				    	}
						if (canDownload) {
							status = audioCacheService.getStatus(audioItem.getUri());
							// Download-and-play is also hidden while the item is streaming, but
							// download-only stays.
							if (status != CacheStatus.STREAMING) menu.add(DOWNLOAD_AND_PLAY_GROUP_ID, info.position, 0, R.string.audio_context_menu_download_and_play);
					        menu.add(DOWNLOAD_ONLY_GROUP_ID, info.position, 0, R.string.audio_context_menu_download);
					    }
					}
					
				    uri = audioItem.getUri();
				    boolean downloading = audioCacheService != null && audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
				    if (downloading) {
				    	menu.add(CANCEL_DOWNLOAD_GROUP_ID, info.position, 0, R.string.audio_context_menu_cancel_download);
			    	}
					
				    boolean canStream = false;
				    uri = audioItem.getUri();
				    if (audioCacheService != null) {
				    	status = audioCacheService.getStatus(uri);
				    	// Stream is offered only when the item is not already streaming,
				    	// downloading, downloaded or playing.
				    	canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
				    			&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
				    }
				    if (canStream) menu.add(PLAY_FROM_HERE_GROUP_ID, info.position, 0, R.string.audio_context_menu_stream);
				    boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlaying) {
						boolean playing = audioService.isPlaying();
						boolean paused = audioService.isPaused();
						if (playing) menu.add(PAUSE_GROUP_ID, info.position, 0, R.string.audio_context_menu_pause);
						if (playing || paused) {
						    menu.add(STOP_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);
							if (audioService != null && audioService.getPosition() > 0) menu.add(REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
						} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
							menu.add(REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
					    }
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
				    }
				} else {
					// playlist is non-null here because the outer check requires it.
					boolean isPlaying = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					
					PlayerState playerState = playlist.getPlayerState();
					
					// Play is offered unless this item is the current one and the playlist's
					// player state is Playing.
					if (!isPlaying || playerState != PlayerState.Playing) menu.add(PLAY_GROUP_ID, info.position, 0, R.string.audio_context_menu_play);
					if (isPlaying) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(PAUSE_GROUP_ID, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) menu.add(STOP_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) menu.add(REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
					} else if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
						menu.add(REWIND_GROUP_ID, info.position, 0, R.string.audio_context_menu_rewind);
				    }
					// Only cached files can be deleted.
					if (audioItem != null && audioCacheService.isDownloaded(audioItem.getUri())) menu.add(DELETE_GROUP_ID, info.position, 0, R.string.audio_context_menu_delete);
				}
			}
			if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			menu.add(GET_TRACK_INFO_GROUP_ID, info.position, 0, R.string.track_info_dialog_title);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater;
		switch (id) {
			case DIALOG_TRACK_INFO: {
				inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its rows and scroller.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Podcast17378_OkListener(this))
					.setOnCancelListener(new Podcast17378_DismissListener(this))
					.create();
				break;
			}
			case GETTING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Uses an indeterminate spinner because the track-info tasks report no progress;
				// cancelling goes to Podcast17378_CancelListener.
				progressDialog.setOnCancelListener(new Podcast17378_CancelListener(this));
				break;
			}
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
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// With shareMenuEnabled false by default, the share item is removed. When enabled, the
		// provider gets the same intent that the share action builds.
		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (refreshActionNeeded) {
			// Keeps a reference so showRefreshProgress and hideRefreshProgress can swap the item's
			// action view.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) showRefreshProgress();
		} else {
			refreshItem = null;
			// Clearing refreshItem makes later showRefreshProgress calls defer instead of touching
			// a removed item.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoLoader != null) {
			// Cancels any running track-info task so it does not deliver to a destroyed activity.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		infoItem = null;
		audioService = null;
		
		// Drops the image and background from the frosting view so the destroyed activity does not
		// keep them alive.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + positionOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast17378_Episode.class);
	        // CLEAR_TOP reuses an episode screen already in the task and clears the activities
	        // above it.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("TRACK_INDEX", index);
	        // The intent carries only the index, so the episode screen finds the playlist through
	        // the manager's static current playlist.
	        Podcast17378_PlaylistManager.setCurrentPlaylist(playlist);
	        ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
  	}
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;
			}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true; 
				break;
			}
			case R.id.refresh: {
				// Saves the scroll position first, so populateList can restore it when the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
		    	
				Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17378");
				Analytics.logSecondaryEvent("Podcast", "Refresh", null);
		    	
				handled = true; 
				break;
			}
			case R.id.share: {
				Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true; 
				break;
			}
			case R.id.shuffle_mode_on: {
				ShuffleMode mode = ShuffleMode.SHUFFLE;
				// The shuffle items leave handled false, so the item is also offered to
				// ActionBarHelper and the superclass.
				if (playlist != null) {
					playlist.setShuffleMode(mode);
				}
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					playlist.setShuffleMode(mode);
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null && audioService != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					// No current track when the service holds a different playlist or the playlist
					// has no current index (-1).
					if (!isPlaying || trackIndex == -1) {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					} else {
			    		Intent intent = new Intent(this, Podcast17378_Episode.class);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.putExtra("TRACK_INDEX", trackIndex);
				        Podcast17378_PlaylistManager.setCurrentPlaylist(playlist);
				        startActivity(intent);
					}
				} else Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}
		// Items not handled above go to ActionBarHelper first, then to the superclass.
		return (handled || ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item));
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
    
		super.onPause();
		// Saves the scroll position and player state on every pause, so populateList can restore
		// the list later.
		saveListPosition();
		// Cleared here and set again by onRetainNonConfigurationInstance during a configuration
		// change.
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// Rows are filled only while the info is meant to be showing and the dialog view
			// exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) title.setText(trackInfoTitle);
					else title.setText(getString(R.string.track_has_no_title));
				}
				
				// These artist_* views show trackInfoArtist. Each row's heading, line and text are
				// shown together or hidden with GONE together.
				View nameHeading = trackInfoView.findViewById(R.id.artist_heading);
				View nameLine = trackInfoView.findViewById(R.id.artist_line);
				TextView nameText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (nameHeading != null) nameHeading.setVisibility(View.VISIBLE);
					if (nameLine != null) nameLine.setVisibility(View.VISIBLE);
					if (nameText != null) { 
						nameText.setText(trackInfoArtist);
						nameText.setVisibility(View.VISIBLE);
					}
				} else {
					if (nameHeading != null) nameHeading.setVisibility(View.GONE);
					if (nameLine != null) nameLine.setVisibility(View.GONE);
					if (nameText != null) nameText.setVisibility(View.GONE);
				}
				
				// These locals hold the album_* views and show trackInfoAlbum.
				View artistHeading = trackInfoView.findViewById(R.id.album_heading);
				View artistLine = trackInfoView.findViewById(R.id.album_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) { 
						artistText.setText(trackInfoAlbum);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
				
				// These locals hold the year_* views and show trackInfoYear.
				View copyrightHeading = trackInfoView.findViewById(R.id.year_heading);
				View copyrightLine = trackInfoView.findViewById(R.id.year_line);
				TextView copyrightText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (copyrightHeading != null) copyrightHeading.setVisibility(View.VISIBLE);
					if (copyrightLine != null) copyrightLine.setVisibility(View.VISIBLE);
					if (copyrightText != null) { 
						copyrightText.setText(trackInfoYear);
						copyrightText.setVisibility(View.VISIBLE);
					}
				} else {
					if (copyrightHeading != null) copyrightHeading.setVisibility(View.GONE);
					if (copyrightLine != null) copyrightLine.setVisibility(View.GONE);
					if (copyrightText != null) copyrightText.setVisibility(View.GONE);
				}
				
				// These locals hold the shoutcast_* views and show trackInfoShoutcast, the status
				// text built by setTrackInfo.
				View metaDataHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View metaDataLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView metaDataText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (metaDataHeading != null) metaDataHeading.setVisibility(View.VISIBLE);
					if (metaDataLine != null) metaDataLine.setVisibility(View.VISIBLE);
					if (metaDataText != null) { 
						metaDataText.setText(trackInfoShoutcast);
						metaDataText.setVisibility(View.VISIBLE);
					}
				} else {
					if (metaDataHeading != null) metaDataHeading.setVisibility(View.GONE);
					if (metaDataLine != null) metaDataLine.setVisibility(View.GONE);
					if (metaDataText != null) metaDataText.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
					
						ScrollView contentScroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Posting runs the scroll runnable on a later pass of the UI thread, after
						// the description text has been set.
						if (contentScroller != null) contentScroller.post(new Podcast17378_ScrollToEndRunnable(this, contentScroller));
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == GETTING_TRACK_INFO) {
			AudioItem audioItem = infoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A live stream is fetched again only when its uri differs from lastBad7Html.
					// Otherwise empty metadata is shown at once, without a network task.
					if (differsFromLastHtml(audioItem.getUri())) {
						infoItem = audioItem;
						Podcast17378_TrackInfoCallback callback = new Podcast17378_TrackInfoCallback(this, audioItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						trackInfoLoader = fetchTask;
						fetchTask.execute(audioItem.getUri());
					} else {
						showMetadata(audioItem, StreamMetadata.empty());
					}
				} else {
					infoItem = audioItem;
					Podcast17378_TrackInfoListener listener = new Podcast17378_TrackInfoListener(this, audioItem);
					// Asset files are opened through the AssetManager, stream and file items
					// through StreamInfoTask. The task stored in trackInfoLoader is what onDestroy
					// cancels.
					if (audioItem.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
						trackInfoLoader = assetTask;
						try {
							String assetFileName = audioItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder; for example, folder
							// podcasts and uri ep1.mp3 give podcasts/ep1.mp3, and an empty folder
							// leaves the uri as it is.
							if (folderName != null && !"".equals(folderName)) assetFileName = folderName + "/" + assetFileName;
							AssetFileDescriptor descriptor = getAssets().openFd(assetFileName);
							assetTask.execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// When the file cannot be opened, the pending request is cleared so it
							// is not saved or retried, and the error is shown through the handler.
							trackInfoLoader = null;
							infoItem = null;
							if (handler != null) handler.post(new Podcast17378_TrackInfoErrorRunnable(this, audioItem));
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						trackInfoLoader = streamTask;
						streamTask.execute(audioItem.getUri());
					}
				}
			} else {
				// No item to describe, so a no-track message is posted and the case is logged.
				if (handler != null) handler.post(new Podcast17378_ShowNoTrackRunnable(this));
				Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackItem != null) {
			boolean show = false;
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				// Go to current track is visible only when the service holds this playlist and it
				// has a current index, the same test the item itself makes.
				if (isPlaying && trackIndex != -1) show = true;
			}
			gotoCurrentTrackItem.setVisible(show);
		}
		return super.onPrepareOptionsMenu(menu);
	}
    
	@Override
	protected void onRestart() {
		super.onRestart();
		// Brings expandable playlists back in step with the manager: EXPANDED expands again, SAVED
		// reloads with a one-day max age, and any other status leaves the list as it is.
		if (playlistIsExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Podcast17378_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24 * 60 * 60 * 1000; // 24 hours
				loadPlaylist(maxAge);
			}
		}
	}
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored rather than applied, because onResume runs after this and applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so later resumes do not jump back to this old position.
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
    
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys match the reads in onCreate and onRestoreInstanceState; changing one side
		// requires changing the other.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
			
		if (infoItem != null) savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is stored only while the dialog is showing; otherwise the key is
		// missing and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview); 
			if (scroller != null) { 
				trackInfoScrollY = scroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);

		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
		playbackMode = PodcastPreferences.getPlayMode(this);
		
		// Binding here means each onStart has a matching unbind in onStop.
		startAudioService();

		// The two flags stop a second cache bind while one is pending or already connected.
		if (!audioCacheBound && !audioCacheConnecting) {
			audioCacheConnecting = true;
			bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters it and sets it back to null, so it is never registered twice.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17378$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) registerReceiver(audioCacheReceiver, filter);
		}

        if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
	    	filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Podcast17378$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17378$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast17378$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
        }
      
		Analytics.trackScreen(this, "Podcast");
	}
  
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves the playlist on stop unless the manager is already saving or expanding, which
		// would also write the playlist file.
		if (playlistIsExpandable && !Podcast17378_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		
		if (metadataTask != null) {
			// Stops the metadata task started after the cache loaded, so it does not keep running
			// once the screen is gone.
			metadataTask.cancel(true);
			metadataTask = null;
		}
    
		// A pending bind must be unbound too, because bindService was already called for it.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
    
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		// Detaches the cache service from the adapter before the service is unbound.
		if (adapter != null) adapter.setCacheService((PlaylistListener) null);
		
		if (audioCacheBound || audioCacheConnecting) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheConnecting = false;
		}
		
    	if (audioCacheReceiver != null) {
    		unregisterReceiver(audioCacheReceiver);
    		audioCacheReceiver = null;
    	}
    	
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
    	if (ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
		
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
		
		// Nulling these makes setTrackTitle look the view up again, and makes the
		// AudioServiceReceiver skip seek bar updates.
		trackTitleView = null;
		seekBar = null;
    
		// Any spinner is hidden and the pending request cleared; a running expansion shows it
		// again through onCreate or onRestart.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		
		Analytics.startTracking(this);
	}
    
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Builds title (artist, album, date) followed by the uri, leaving out empty parts. For
	 * example, title Intro with only a date gives Intro (date) uri. Without a title only the uri
	 * is used. The result is always wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String message = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String source = item.getAlbum();
				String date = item.getPubDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasSource = source != null && source.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				message = title;
				if (hasArtist || hasSource || hasDate) {
					message += " (";
					if (hasArtist) {
						message += artist;
						if (hasSource) message += ", " + source;
						// The date string is parsed by DateParser and shown as an abbreviated
						// date.
						if (hasDate) message += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					} else if (hasSource) {
						message += source;
						if (hasDate) message += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					} else if (hasDate)  message += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					message += ")";
				}
				if (message.length() > 0) message += " ";
				message += item.getUri();
			} else {
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) message = item.getUri();
			}
		}
		return getString(R.string.listening_to, message);
	}
	
	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode goes to the service, the playlist and the saved preference, so later taps on
		// the repeat indicator cycle on from it.
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// One Toast is reused, so quick taps update its text instead of queueing new
				// toasts.
				if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}
    
	boolean differsFromLastHtml(String html) {
		// Whether the given address differs from lastBad7Html.
		return html != null && !html.equals(lastBad7Html);
	}

	boolean isFileCached(String uri) {
		// True only when the cache service is bound, the uri is not empty and a file exists at the
		// cache path for that uri.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	void startPlayback(int index) {
		// The current index is set before the service gets the playlist, so updatePlaylist sees
		// the chosen track.
		if (playlist != null) playlist.setCurrentIndex(index);
		// The adapter is indexed by list position, the same number as the playlist index while
		// positionOffset is 0.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
				
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
	    	if (audioCacheService != null) {
	    		int seekPosition = audioCacheService.getProgress(item.getUri()); 
	    		// Stored progress of 0 or more is sent as SEEK_TO, so playback resumes where the
	    		// cache last saw it; a negative value sends no seek.
	    		if (seekPosition >= 0) intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekPosition);
	    	}
			startService(intent);
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind it.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}
    
	static void attachPlaylist(Podcast17378 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			// With no old playlist in the service, the new one is simply set.
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null) {
				// We are replacing the playlist.
				Playlist.prepareComparison();
				// When the service's playlist is a different object from the screen's, the new
				// playlist replaces it only if isSamePlaylist says they match; otherwise the
				// method returns and the service keeps its playlist.
				if (!oldPlaylist.isSameInstance(activity.playlist)) {
					boolean compatible = oldPlaylist.isSamePlaylist(newPlaylist);
					if (!compatible) return;
					
					// Carry the current track over to the new playlist.
					int trackIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept only if its item is still the service's current item.
					// Otherwise the current item is looked up in the new playlist by identity,
					// then by uri; for example, an item that moved from 2 to 5 becomes index 5.
					if (trackIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) trackIndex = newPlaylist.indexOfUri(item.getUri());
						} else trackIndex = -1;
					}
					if (newPlaylist.isValidIndex(trackIndex)) newPlaylist.setCurrentIndex(trackIndex);
				}
				// Copies the service's player state so the rows show the right play state.
				newPlaylist.setPlayerState(activity.audioService.getPlayerState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.updatePlaylist();
		}
	}

	static void setTrackInfo(Podcast17378 activity, AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference, so only that shared instance counts as
		// no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// A non-empty song title goes under the item title after a blank line, using the
			// platform line separator.
			if (metadata.getSongTitle().length() > 0) activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			else activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
				.append(separator)
				.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(separator)
				.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(separator)
				.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(separator)
				.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared so their rows stay hidden; the description comes from
		// the item.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	private String ringtoneTypeName(int type) {
		String name = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound); break;
			// Only the three RingtoneManager types are valid; any other value throws
			// IllegalArgumentException.
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setRingtone(int position, int type) {
		// External storage must be mounted, because the sound is handed to SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) audioItem = playlist.getItem(position);
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						String typeName = ringtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						boolean onPhone = true; 
						// A device with PHONE_TYPE_NONE cannot take a ringtone, but notification
						// and alarm sounds are still allowed. A missing TelephonyManager counts as
						// a phone.
						if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) onPhone = false; 
						if (!onPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", type);
							// The outcome comes back as a RINGTONE_SET or ERROR broadcast to
							// SetRingtoneReceiver.
							startService(intent);
						}
					}
				} else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			String typeName = ringtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	// Asks the playlist manager to load the saved playlist, accepting it only if it is not older than maxAge.
	private void loadPlaylist(long maxAge) {
		// The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED when no playlist qualifies, both
		// handled by PlaylistManagerReceiver.
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.LOAD", null, this, Podcast17378_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17378_playlist.json");
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void populateList(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls swap the playlist into the same
			// adapter and attach the cache service once it is bound.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17378);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) { 
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) adapter.setCacheService(audioCacheService);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
		        // Reads the position saved by saveListPosition; with nothing saved it goes to row
		        // 0 at offset 0.
		        int index = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, y);
			}
			if (pendingScrollRestore && playlist != null && audioService != null) {
				boolean showNowPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Precedence groups this as isStopped() || (isPaused() && !showNowPlaying), so a
				// stopped service, or one paused on another playlist, starts this playlist at
				// track 0.
				if (audioService.isStopped() || audioService.isPaused() && !showNowPlaying) startPlayback(0);
				pendingScrollRestore = false;
			}
		}
	}
	
	void showMetadata(AudioItem item, StreamMetadata metadata) {
		// Clears the pending request before posting, so onSaveInstanceState no longer stores it.
		trackInfoLoader = null;
		infoItem = null;
		if (handler != null) handler.post(new Podcast17378_ShowMetadataRunnable(this, item, metadata));
	}
	
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17378_PlaylistManager.class);

		// The playlist handed to the manager has no tracks. The manager fills it from the resource
		// ids and saves it because of SAVE_AFTER_EXPANDING.
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Podcast17378/podcast_playlist_550333_529694_17378")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17378_Episode")
			.build();

		if (newPlaylist != null) {
			Podcast17378_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17378_track_files);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17378_track_titles);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17378_track_descriptions);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17378_track_types);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17378_playlist.json");
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until a PLAYLIST_EXPANDED reply or an ERROR reply with
			// ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If no playlist could be built, the list is redrawn with the playlist it already had.
			populateList(this.getListView());
		}
	}

	/**
	 * Compares playlists only: true while the service holds this playlist, whether it is playing,
	 * paused or stopped.
	 */
	final boolean isPlaylistPlaying() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			Playlist nowPlaying = audioService.getPlaylist();
			if (playlist.isSamePlaylist(nowPlaying)) isPlaying = true;
		}
		return isPlaying;
	}

	/**
	 * Gives the shuffle mode used for playlists built in onCreate and expandPlaylist and for
	 * playlists the manager returns; as written it returns ShuffleMode.SEQUENTIAL.
	 */
	final ShuffleMode getPlayOrder() {
	    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
	    if (mode == null) {
		    if (playlist != null) mode = playlist.getShuffleMode();
		    else if (audioService != null) mode = audioService.getShuffleMode();
		    else mode = ShuffleMode.SEQUENTIAL;
	    }
		return mode;
	}

	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		// top is the first row's pixel offset, negative when it is partly scrolled off. For
		// example, row 12 scrolled up by 30 px saves listIndex 12 and listTop -30, which
		// setSelectionFromTop restores exactly.
		int top = itemView == null ? 0 : itemView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					PlayerState playerState = playlist.getPlayerState();
					// Also records the player state and current track next to the scroll position.
					editor.putString("playerState", playerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	private Intent buildShareIntent() {
		Intent intent = null;
		String message = "";
		// With an active service, the message names the now-playing text unless it is the no_track
		// placeholder, followed by the current item's uri. Otherwise it describes the playlist's
		// current item. The activity title is the last fallback.
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) message = getString(R.string.listening_to, title);
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (message.length() > 0) message += " ";
				message += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) message = describeItem(playlist.getCurrentItem());
		}
		if (message.length() == 0) message = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	void setTrackTitle(String title) {
		// Keeping the text in statusText lets onSaveInstanceState carry it and onCreate show it
		// again.
		statusText = title;
		// The view is looked up lazily because onStop clears the cached reference.
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	void setTimeCurrent(String text) {
		if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}

	void startMetadataTask() {
		// Started after the cache file loads; onStop cancels it and clears the field.
		metadataTask = new Podcast17378_MetadataTask(this);
		if (metadataTask != null) metadataTask.execute();
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17378.PlaylistManager.action.SAVE", null, this, Podcast17378_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17378_playlist.json");
		// The manager reads the playlist from its static current playlist, so it must be set
		// before the SAVE intent is sent.
		Podcast17378_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
 
	private void showRefreshProgress() {
		// Before the options menu exists, the request is remembered in progressPending and
		// onCreateOptionsMenu calls this method again.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else progressPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) refreshItem.setActionView(null);
		progressPending = false;
	}

	final void startAudioService() {
		// Binds rather than starts the service, and only once until onStop clears the flags;
		// BIND_AUTO_CREATE creates the service if it is not running.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}
	
}
