/*
 * Shows one podcast's playlist and routes row taps and context menu choices to the audio and cache
 * services. When the track resources are expandable the playlist comes from
 * Podcast17359_PlaylistManager, asked through intents and answered by broadcast; otherwise it is
 * built directly from resource arrays. The playlist is handed over through
 * Podcast17359_PlaylistManager.setCurrentPlaylist before each detail launch, save and expansion.
 * Track info takes two steps: a menu choice sets pendingTrackInfoItem and shows the progress
 * dialog, whose preparation starts a background task chosen by track kind. List scroll and player
 * state go to preferences on each pause; dialog text survives recreation through the saved bundle.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one podcast playlist. It binds to AudioService and AudioCacheService and listens
 * for broadcasts from them and from the playlist manager. It builds each
 * row's context menu from cache and player state. Receivers exist only between onStart and onStop.
 */
public class Podcast17359 extends SherlockListActivity {
	/**
	 * Static, so it is shared by every instance; when false the download entries are left out of
	 * the row menu.
	 */
	static private boolean downloadEnabled = true;

	// Context menu group ids
	private final static int ID_SHARE = 4;
	/**
	 * Each menu entry's group id names the action while its item id carries the row position;
	 * onContextItemSelected switches on the group.
	 */
	private final static int ID_SHOW_TRACK_INFO = 6;
	private final static int ID_DOWNLOAD_AND_PLAY = 11;
	private final static int ID_DOWNLOAD = 12;
	private final static int ID_CANCEL_DOWNLOAD = 13;
	private final static int ID_STREAM = 14;
	private final static int ID_PLAY = 15;
	private final static int ID_PAUSE = 16;
	private final static int ID_STOP = 17;
	private final static int ID_REWIND = 18;
	private final static int ID_DELETE = 19;
	// Dialog ids
	private final static int DIALOG_TRACK_INFO = 2;
	/**
	 * These ids go to showDialog and are dispatched in onCreateDialog and onPrepareDialog.
	 */
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not resolved yet; onCreate fills it once from ActionBarHelper and it selects the
	 * action bar navigation entry.
	 */
	int themeId = -1;
	AudioCacheService audioCacheService;
	AudioService audioService;
	Playlist playlist;
	/**
	 * Filled by applyTrackMetadata, shown by onPrepareDialog and kept across recreation in the
	 * saved bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and reapplied after
	 * the dialog is laid out.
	 */
	int trackInfoScrollY;
	/**
	 * At most one refresh is referenced: startCacheRefresh cancels the previous task before
	 * starting a new one, and onStop cancels and drops it.
	 */
	CacheStatusUpdateTask trackInfoTask;
	private View trackInfoView;
	boolean audioServiceBound;
	private boolean audioCacheBound;
	private Podcast17359$AudioServiceReceiver audioServiceReceiver;
	private Podcast17359$PlaylistManagerReceiver playlistManagerReceiver;
	private Podcast17359$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * serviceConnected and serviceBinding together stop a second bindService call for the audio
	 * service and tell onStop to unbind even while a bind is still pending.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	private boolean shareEnabled = true;
	/**
	 * Saved in the bundle; while it is true a recreated screen asks for the playlist with a
	 * maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * List scroll state taken from the bundle and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Item whose track info is being fetched; it survives recreation under the key
	 * "GettingTrackInfo" and is read when the progress dialog is prepared.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Background track info fetch; onDestroy cancels it.
	 */
	TrackInfoTask currentTask;
	/**
	 * Created while the activity is constructed, so its runnables run on that thread's queue.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * True when the track resources need expanding through the playlist manager; it decides
	 * whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter may start track 0 and then clears the flag.
	 */
	boolean pendingPlaylistScroll;
	/**
	 * Volatile because it is read and written from different threads; hasNewHtml compares live
	 * stream URIs against it.
	 */
	volatile String lastBadHtml;
	private ServiceConnection audioServiceConnection = new Podcast17359_ServiceConnection(this);
	 
	private ServiceConnection audioCacheConnection = new Podcast17359_CacheServiceConnection(this);
	
	/**
	 * Added to every adapter position before it is used as a playlist index.
	 */
	private int positionOffset;
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored, so a tap that maps before the first track opens nothing.
		int index = position + positionOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast17359_Episode.class);
			// If a detail screen is already in the task, the activities above it are cleared
			// instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			// The detail screen reads the playlist from the manager, so it is handed over before
			// the launch.
			Podcast17359_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because registerForContextMenu in onCreate attaches menus only to the
		// list view.
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int pos = mi.position;
		pos = pos + positionOffset;
		// A row with no valid playlist index gets no entries at all, not even share or track info.
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only share and track info are offered, since every
			// playback entry depends on cache state.
			if (audioCacheService != null) {
				// This branch covers downloadable remote items not yet on disk; the else branch
				// covers local, non downloadable or already downloaded items.
				if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isDownloaded(item.getUri())) {
					if (downloadEnabled) {
						CacheStatus downloadStatus = audioCacheService.getStatus(item.getUri());
						// Download is offered only when the item is idle in the cache: for example
						// STREAMING still passes here, but QUEUED, DOWNLOADING, DOWNLOADED and
						// PLAYING do not.
						boolean canDownload = downloadStatus != CacheStatus.QUEUED && downloadStatus != CacheStatus.DOWNLOADING
								&& downloadStatus != CacheStatus.DOWNLOADED && downloadStatus != CacheStatus.PLAYING;
						if (canDownload) {
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								// The item id stores the unshifted row position;
								// onContextItemSelected adds positionOffset again.
								menu.add(ID_DOWNLOAD_AND_PLAY, mi.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(ID_DOWNLOAD, mi.position, 0, R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
						menu.add(ID_CANCEL_DOWNLOAD, mi.position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheStatus streamStatus = audioCacheService.getStatus(item.getUri());
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = streamStatus != CacheStatus.STREAMING && streamStatus != CacheStatus.DOWNLOADING
							&& streamStatus != CacheStatus.DOWNLOADED && streamStatus != CacheStatus.PLAYING;
					if (canStream) {
						menu.add(ID_STREAM, mi.position, 0, R.string.audio_context_menu_stream);
					}

					// The row is current only when the service plays this same playlist and the
					// playlist's current index is this row.
					boolean isCurrent = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
					isCurrent = isCurrent && playlist.isCurrentIndex(pos);
					if (isCurrent && audioService.isPlaying()) {
						menu.add(ID_PAUSE, mi.position, 0, R.string.audio_context_menu_pause);
					}
					// Stop appears for the current row while playing or paused; rewind then
					// depends on the live player position.
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(ID_STOP, mi.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(ID_REWIND, mi.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						// For a row that is not current, rewind appears when the cache has a
						// stored resume position above 0.
						if (audioCacheService.getProgress(item.getUri()) > 0) {
							menu.add(ID_REWIND, mi.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					// This branch reads the player state recorded on the playlist rather than
					// asking the service.
					boolean isCurrent = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
					isCurrent = isCurrent && playlist.isCurrentIndex(pos);
					PlayerState state = playlist.getPlayerState();
					// Play is shown on every row except the current one while it is playing.
					if (!isCurrent || state != PlayerState.Playing) {
						menu.add(ID_PLAY, mi.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						// Pause is offered while the current row plays or is still preparing.
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(ID_PAUSE, mi.position, 0, R.string.audio_context_menu_pause);
						}
						// Stop is offered for the current row in any state but Stopped.
						if (state != PlayerState.Stopped) {
							menu.add(ID_STOP, mi.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(ID_REWIND, mi.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getProgress(item.getUri()) > 0) {
							menu.add(ID_REWIND, mi.position, 0, R.string.audio_context_menu_rewind);
						}
					}

					// Delete only makes sense for an item that has a downloaded copy in the cache.
					if (item != null && audioCacheService.isDownloaded(item.getUri())) {
						menu.add(ID_DELETE, mi.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Share and track info are added for any valid row, even when no cache service is
			// bound.
			if (shareEnabled) {
				menu.add(ID_SHARE, mi.position, 0, R.string.audio_context_menu_share);
			}
			menu.add(ID_SHOW_TRACK_INFO, mi.position, 0, R.string.track_info_dialog_title);
		}
	}

	/**
	 * Asks the playlist manager service to load Podcast17359_playlist.json, accepting a saved file
	 * up to maxAgeMilliSecs old. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the
	 * latter falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		// The intent targets the manager service explicitly; its answer comes back through the
		// broadcast receiver registered in onStart.
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.action.LOAD", null, this,
				Podcast17359_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17359_playlist.json");
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter; later calls hand the current playlist to the existing
	 * adapter, and the cache service only when it is bound.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17359));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheService(audioCacheService);
					}
				}
			}
			// Restores the scroll written by savePlaylistState; with no saved values both default
			// to 0, which shows the top of the list.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				 int position = settings.getInt("listIndex", 0);
				 int top = settings.getInt("listTop", 0);
				 ListView list = getListView();
				 list.setSelectionFromTop(position, top);
			}
			if (pendingPlaylistScroll && playlist != null && audioService != null) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Reads as stopped, or paused while on another playlist; for example a service
				// paused on this same playlist is left alone and nothing restarts.
				if (audioService.isStopped() || audioService.isPaused() && !playlistPlaying) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the automatic start is tried only
				// once.
				pendingPlaylistScroll = false;
			}
		}
	}

	/**
	 * Null never counts as new; any other value differing from lastBadHtml does.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Clearing the task and pending item first means a later onSaveInstanceState no longer stores
	 * the item as still being fetched.
	 */
	void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
		currentTask = null;
		pendingTrackInfoItem = null;
		if (mainHandler != null) {
			// Posting defers the work to the handler's queue instead of running it in the caller's
			// frame.
			mainHandler.post(new Podcast17359_LoadTrackInfoRunnable(this, item, metadata));
		}
	}

	void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity, so only that exact instance counts as no
		// metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// With a song title the dialog title becomes two lines apart, for example "Show",
				// a blank line, then "Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online; the text then lists current and unique listeners,
			// peak, maximum and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so onPrepareDialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI and a file that exists at the cache
	 * path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected when the
	 * service already plays a matching playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// The same instance needs no index reconciliation; only its player state is
				// refreshed and it is pushed back to the service.
				if (!servicePlaylist.isSameInstance(newPlaylist)) {
					// A different playlist leaves the service untouched, so another screen's
					// playback keeps its own playlist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept while it still points at the item the service is
					// playing; otherwise the item is looked up in the new playlist, first as an
					// item and then by URI.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = newPlaylist.indexOf(serviceItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An unfound item gives -1, which leaves the new playlist's current index as
					// it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// When the service had no playlist the new one is handed over with its own index and
			// state unchanged.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Cancels any running refresh with interruption before starting a fresh one, so results from
	 * an older run do not keep arriving.
	 */
	void startCacheRefresh() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new CacheStatusUpdateTask(this);
		if (trackInfoTask != null) {
			trackInfoTask.execute();
		}
	}

	/**
	 * position serves both as playlist index and as adapter position, so the two must line up.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// The playlist is pushed before the play intent so the service starts the track
				// from this screen's playlist.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setUserInitiated(true);
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);
				if (audioCacheService != null) {
					// The cached resume point becomes SEEK_TO; 0 is sent too, while a negative
					// value leaves the extra out.
					int offset = audioCacheService.getProgress(item.getUri());
					if (offset >= 0) {
						audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", offset);
					}
				}
				startService(audioIntent);
				// Binding here as well means the screen gets the service reference even when
				// playback was what started the service.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list_short);

		Analytics.setAppContext(this);
		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, themeHelper.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, ab, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);
		

		// A recreated screen restores dialog text, the pending track info item and the expandable
		// flag before deciding how to load the playlist.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingPlaylistScroll = false;
		// While the manager is already loading or expanding, no new request is sent; its broadcast
		// will arrive through the receiver registered in onStart.
		if (!Podcast17359_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17359_track_types, R.array.Podcast17359_track_files);
			if (playlistExpandable) {
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
				long maxAge = 24L * 60 * 60 * 1000; //24 hours
				// A pending or showing track info dialog makes the request pass 0 instead of one
				// day.
				if (showingTrackInfo || (pendingTrackInfoItem != null)) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
		    	// A non-expandable playlist is built directly from the resource arrays and shown
		    	// at once, with no manager round trip.
		    	playlist = new PlaylistBuilder(this).setName("Podcast17359/podcast_playlist_550333_529694_17359")
		    		.setTrackResources(this, R.array.Podcast17359_track_files, R.array.Podcast17359_track_titles, R.array.Podcast17359_track_descriptions, R.array.Podcast17359_track_types)
		    		.setSource(PlaylistSource.MANUAL)
		    		.setShuffleMode(getShuffleMode())
		    		.setRepeatMode(RepeatMode.OFF)
		    		.setDetailActivity(Podcast17359_Episode.class.getName())
		    		.build();	    	
				updateListAdapter(lv);
			}
		} else {
			// After recreation this flag comes from the bundle; on a fresh start it is
			// recomputed.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17359_track_types, R.array.Podcast17359_track_files);
			}
		}
		
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityTracker.onCreate(this, layout);
        ScreenHelper.init(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is held here and applied in onResume, then dropped so it is used only
		// once.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Scroll position and player state are written to preferences on every pause.
		savePlaylistState();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status expands again, SAVED reloads
		// with a one day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Podcast17359_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60 * 60 * 1000); //24 hours
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Also kept in listState so a resume without recreation reapplies the same scroll.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing and its view exists;
		// otherwise the key is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);				
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);				
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);				
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar ab = getSupportActionBar();
		ActionBarHelper.setSelectedIndex(ab, themeId);
		
		startAudioService();

		// The cache bind is guarded by both flags, so a repeated onStart does not bind twice
		// before onStop unbinds.
		if (!audioServiceBound) {
			if (!audioCacheBound) {
				audioCacheBound = true;
				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class);
				bindService(audioIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		// Each receiver is registered once and nulled in onStop, so the null check keeps
		// registrations paired with unregistrations.
		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17359$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17359$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast17359$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		Analytics.trackScreen(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Podcast17359_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds even while a bind is still pending, matching the bindService calls in
		// startAudioService and playTrack.
		if (serviceConnected || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter loses its cache service reference while the cache connection is unbound
			// below.
			adapter.setCacheService((PlaylistListener)null);
		}
		// Either flag means the cache connection was bound, so one unbind covers both.
		if (audioServiceBound || audioCacheBound) {
			unbindService(audioCacheConnection);
			audioServiceBound = false;
			audioCacheBound = false;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}

	/**
	 * Cancels any track-info load and drops the service reference.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// The inflated view is kept for onPrepareDialog and onSaveInstanceState, which look up
			// its child views.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);		
			AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
				.setOnCancelListener(new DismissCancelListener(this));
			dialog = adb.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog is handled by CancelDownloadListener.
			pd.setOnCancelListener(new CancelDownloadListener(this));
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
		// Each section's heading, line and text are shown together only when its string is
		// non-empty, and set to GONE otherwise so they take no space.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the text has been laid out in the
							// scroll view.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream is fetched only when its URI differs from lastBadHtml;
					// otherwise the dialog is filled at once from empty metadata.
					if (hasNewHtml(item.getUri())) {
						pendingTrackInfoItem = item;
						PodcastPlaybackListener callback = new PodcastPlaybackListener(this, item); 
						MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
						currentTask = metadataTask;
						metadataTask.execute(item.getUri());
					} else {
						loadTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					// Non-live tracks take the asset route or the stream info route, both
					// reporting through the same metadata callback.
					pendingTrackInfoItem = item;
					PodcastMetadataCallback callback = new PodcastMetadataCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
						currentTask = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist folder when one is set: folder "a" and
							// URI "b.mp3" open "a/b.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor fd = getAssets().openFd(fileName);
							assetTask.execute(fd);
						} catch (IOException ioerr) {
							ioerr.printStackTrace();
							currentTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ShowErrorTrackInfoRunnable(this, item));
							}
						}
					} else {
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						currentTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so an error toast is posted and
				// the case is logged.
				if (mainHandler != null) {
					mainHandler.post(new ShowTrackInfoErrorToast(this));
				}
				Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		// An item id of -1 skips every action and falls through to the superclass.
		if (index != -1) {
			// The row position from the menu entry gets the same offset that onCreateContextMenu
			// applied.
			index = index + positionOffset;
			switch (item.getGroupId()) {
			case ID_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// The share text comes from getItemDescription; an empty result falls
							// back to a message naming the screen.
							String msg = getItemDescription(audioItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case ID_SHOW_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						// Only the pending item is set here; preparing the progress dialog starts
						// the fetch.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case ID_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// The third argument matches the AUTOPLAY extra used when the cache
							// service is not bound, so both routes start playback after the
							// download.
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							// Without a bound cache service the request goes to the service as an
							// intent instead.
							Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17359");
					}
				}
				handled = true;
				break;
			case ID_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case ID_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case ID_STREAM:
				playTrack(index);
				Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17359");
				handled = true;
				break;
			case ID_PLAY:
				playTrack(index);
				Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17359");
				handled = true;
				break;
			case ID_PAUSE:
				// Pause and stop act only when the row is the current one in the playlist the
				// service is playing.
				if (audioService != null && playlist != null) {
					boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistPlaying && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case ID_STOP:
				if (audioService != null && playlist != null) {
					boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistPlaying && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case ID_REWIND:
				if (audioService != null && playlist != null) {
					boolean rewound;
    				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
    				// The current row is rewound in the player and its cached progress reset; any
    				// other row only has its cached progress reset to 0.
    				if (playlistPlaying && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						rewound = true;
	    			} else if (audioCacheService != null) {
    					audioCacheService.setProgress(playlist.getUri(index), 0);
    					rewound = true;
	    			} else {
	    				rewound = false;
	    			}
					// The list is redrawn so the row shows its reset progress.
					if (rewound) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case ID_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}

		// Groups not handled here go to the superclass.
		return handled ? true : super.onContextItemSelected(item);
	}

	private void savePlaylistState() {
		// The first visible row and its top pixel offset are stored; a row scrolled 20 px above
		// the list gives top -20, which setSelectionFromTop restores.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by enum name and the current track by index.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		if (audioService != null && playlist != null) {
			return playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return false;
	}

	final void startAudioService() {
		if (!serviceConnected) {
			if (!serviceBinding) {
				// The flag is set before binding so a second call before the connection arrives
				// does nothing.
				serviceBinding = true;
				Intent audioIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
				audioIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
				bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;		
	}

	final void savePlaylist() {
		// The intent carries only the file name; the playlist goes to the manager through
		// setCurrentPlaylist just before the service starts.
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.action.SAVE", null, this, Podcast17359_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17359_playlist.json");
		Podcast17359_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17359.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17359_PlaylistManager.class);
    	// The playlist is built without tracks; the manager fills it from the resource ids sent in
    	// the intent.
    	Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast17359/podcast_playlist_550333_529694_17359")
    			.setSource(PlaylistSource.MANUAL)
    			.setShuffleMode(getShuffleMode())
    			.setRepeatMode(RepeatMode.OFF)
    			.setDetailActivity(Podcast17359_Episode.class.getName())
    			.build();
    	if (newPlaylist != null) {
			Podcast17359_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17359_track_files);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17359_track_titles);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17359_track_descriptions);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17359_track_types);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17359_playlist.json");
			// Saving after expansion is left to the manager, which is why the receiver's expanded
			// branch does not save.
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
    	} else {
    		// If no playlist could be built, the user is told and the list is redrawn with the
    		// current playlist.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateListAdapter(getListView());
    	}
	}

	private String getItemDescription(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				description = title;
				String house = audioItem.getAlbum();
				String producer = audioItem.getArtist();
				String date = audioItem.getPubDate();
				boolean haveHouse = (house != null && house.length() > 0);
				boolean haveProducer = (producer != null && producer.length() > 0);
				boolean haveDate = (date != null && date.length() > 0);
				// For example title "Ep 1", album "A", no artist and a date give "Ep 1 (A, <short
				// date>) " followed by the URI.
				if (haveHouse || haveProducer || haveDate) {
					description += " (";
					if (haveHouse) {
						description += house;
						if (haveProducer) {
							description += ", " + producer;
						}
						if (haveDate) {
							description += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveProducer) {
						description += producer;
						if (haveDate) {
							description += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveDate) {
						description += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					description += ")";
				}
				if (description.length() > 0) {
					description += " ";
				}
				description += audioItem.getUri();
			} else {
				// Without a title the text is only the URI, or empty when there is none.
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					description = audioItem.getUri();
				}
			}
		}
		// Every result, even an empty one, is wrapped in the listening_to string.
		description = getString(R.string.listening_to, description);
		return description;
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this); 
		super.onBackPressed();
	}
}
