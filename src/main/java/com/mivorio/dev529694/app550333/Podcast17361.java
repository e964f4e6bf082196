/*
 * Shows a podcast episode list and drives playback and downloads through two bound services, an
 * audio service and a cache service. onCreate either builds the playlist straight from resource
 * arrays or, for an expandable playlist, asks the playlist manager service to load it; that result
 * arrives through the manager receiver and ends in refreshList. onStart binds both services and
 * registers four receivers, and onStop undoes all of it, so the service and receiver fields are
 * live only between those calls. Context menu items, list taps, buttons and the options menu
 * become service intents. Track info is fetched by background tasks into dialogs whose text
 * survives recreation through the saved state bundle.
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

public class Podcast17361 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static switch that gates the download entries of the context menu.
	 */
	private static boolean downloadsEnabled = true;
	
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills or
	 * starts it.
	 */
	private static final int ERROR_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	/**
	 * Set by the cache receiver on a LOADED broadcast for this activity's cache file, and
	 * cancelled in onStop.
	 */
	Podcast17361_CacheLoadTask4 cacheLoadTask;
	private View trackInfoView;
	/**
	 * The track info dialog's contents are kept in fields so onSaveInstanceState can carry them
	 * across recreation and onPrepareDialog can fill the view from them.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; while it is non-null onSaveInstanceState stores it as
	 * GettingTrackInfo and onCreate restores it.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewBadHtml: a live-stream URI equal to it shows empty stream metadata instead
	 * of starting a fetch.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the playlist comes from the playlist manager rather than straight from resource
	 * arrays; it turns on loading in onCreate, refresh on restart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set false in onCreate; when true, refreshList starts track 0 if the service is stopped, or
	 * paused on another playlist, and then clears it.
	 */
	boolean needsListRefresh;
	private boolean retainingConfig;
	/**
	 * List scroll state saved in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item, or null before the menu is built or when the menu has no refresh
	 * action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while refreshMenuItem is null; onCreateOptionsMenu starts the
	 * spinner once the item exists.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh action; true for expandable playlists.
	 */
	private boolean needsRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to every list position to form a playlist index.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistListener playlistListener;
	/**
	 * seekBar and currentTimeView are updated by the audio receiver on position broadcasts; onStop
	 * sets seekBar to null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView titleView;
	private ImageView albumArtView;
	private String statusText;
	/**
	 * Bound audio service; null until the connection sets it and again after onDestroy.
	 */
	AudioService audioService;
	private Podcast17361$AudioServiceReceiver audioReceiver;
	/**
	 * cacheBound and cacheBindPending make onStart bind only once and onStop unbind only when a
	 * bind was made or requested.
	 */
	boolean cacheBound;
	private boolean cacheBindPending;
	/**
	 * Cache service from the connection; the adapter and the menu code check it for null before
	 * use.
	 */
	AudioCacheService cacheService;
	private Podcast17361$AudioCacheServiceReceiver cacheReceiver;
	private Podcast17361$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17361$PlaylistManagerReceiver playlistReceiver;

	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;

	private PlayMode playerType = PlayMode.STREAM;
	private Toast toast = null;
	/**
	 * audioBound and audioBinding keep startAudioService and playTrack from binding twice; onStop
	 * unbinds if either is set.
	 */
	boolean audioBound = false;
	private boolean audioBinding = false;
	/**
	 * The ringtone, notification and alarm flags gate context menu groups 1, 2 and 3 in
	 * onContextItemSelected.
	 */
	private boolean ringtoneMenuEnabled = false, notificationMenuEnabled = false, alarmMenuEnabled = false;
	/**
	 * shareEnabled adds the context menu share item; shareMenuEnabled keeps the share action in
	 * the options menu.
	 */
	private boolean shareEnabled = true, shareMenuEnabled = false;
	boolean featureEnabled = false;
	
	/**
	 * Created along with the activity on its UI thread, so runnables posted by the track info code
	 * run there.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Rotation read at the end of onCreate; stays -1 when no display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Both connection objects are reused for bind and unbind, since Android matches an unbind to a
	 * binding by its ServiceConnection.
	 */
	private ServiceConnection audioConnection = new Podcast17361_AudioServiceConnection10(this);

	private ServiceConnection cacheConnection = new Podcast17361_CacheServiceConnection5(this);

	private ProgressTimer playlistObserver = new ProgressTimer(new Podcast17361_PlaylistChangeCallback(this));

	Runnable progressUpdater = new Podcast17361_ProgressUpdateRunnable3(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.setAppContext(this);
		if (themeId == -1)
			themeId = ActionBarHelper.getActivityIndex((Context) this);

		// Set up our action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333); // semi-transparent grey frosting
		}
		
		boolean restoreTrackInfo = false;
		
		// Restores the fields written by onSaveInstanceState under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String log = "got mLastBad7Html: " + lastBadHtml;
			
			AudioItem item = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch item counts as track info to restore; otherwise only a dialog that
			// was open counts.
			if (item != null) {
				restoreTrackInfo = true;
				trackInfoItem = item;
			} else {
				restoreTrackInfo = showingTrackInfo;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast	= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setStatusText(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsListRefresh = false;
		
		// When the manager is already loading or expanding, no new load is started; only the flags
		// are set, and the spinner shows if it is expanding.
		if (Podcast17361_PlaylistManager.isLoadingOrExpanding(this)) {
			// After recreation these flags came from the bundle, so they are computed only on a
			// fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17361_track_types, R.array.Podcast17361_track_files);
				needsRefreshAction = playlistExpandable;
			}
			
			if (Podcast17361_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17361_track_types, R.array.Podcast17361_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// A normal start passes 1000*60*60*24 = 86,400,000 ms as the maximum playlist age;
				// while track info is showing or being restored it passes 0 instead.
				boolean force = !showingTrackInfo && !restoreTrackInfo;
				loadPlaylist(force ? (1000 * 60 * 60 * 24) : 0);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once, with no manager round trip.
				playlist = new PlaylistBuilder(this)
					.setName("Podcast17361/podcast_playlist_550333_529694_17361")
					.setTrackResources(this, R.array.Podcast17361_track_files, 
						R.array.Podcast17361_track_titles, 
						R.array.Podcast17361_track_descriptions, 
						R.array.Podcast17361_track_types)
					.setSource(PlaylistSource.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17361_Episode")
					.build();
			
				refreshList(listView);
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Shows the current playlist: creates the adapter the first time, otherwise swaps the playlist
	 * into the existing one, then restores the scroll position written by savePreferences and
	 * handles any pending autoplay request.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast17361));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null service leaves the adapter's current cache service in place.
					if (cacheService != null)
						adapter.setCacheService(cacheService);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// The defaults 0 and 0 put the list at its top when nothing has been saved yet.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			
			// needsListRefresh is a one-shot request; it is cleared once handled, and handled only
			// when both a playlist and the service exist.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: a stopped service starts track 0, a service paused on another playlist
				// also starts track 0, and a pause on this same playlist is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && !isThisPlaylist)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	// Keeps the service's playlist in step with a freshly loaded or expanded playlist
	void syncServiceWithPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepareComparison();
				// If the service already holds the activity's playlist object, the index mapping
				// below is skipped.
				if (!current.isSameInstance(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						// The service is playing a different playlist, so it keeps that one and
						// nothing is pushed.
						return;
					}
					int index = current.getCurrentIndex();
					// The service's own index is trusted only if it points at the item the service
					// is actually handling; otherwise that item is looked up in the new playlist,
					// first as an item and then by URI.
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, so the list
				// shows the live state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service had no playlist, in which case the new one is simply
			// installed.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * Records the first visible row and its pixel offset so refreshList can restore the scroll,
	 * plus the playlist's player state and current index.
	 */
	private void savePreferences() {
		
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no rows laid out the offset is 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before the caller
				// continues.
				editor.commit();
			}
		}
	}

	/**
	 * True only with a bound service whose playlist matches this activity's; the receivers and
	 * buttons use it to choose between driving the service and just moving the local index.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// Whether the cache service already holds a downloaded file for this URI
	boolean isDownloaded(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Maps the type codes passed by onContextItemSelected (1, 2 and 4) to display names; any other
	 * value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = "";
		switch (ringtoneType) {
			case 1: name = getString(R.string.ringtone); break;
			case 2: name = getString(R.string.notification_sound); break;
			case 4: name = getString(R.string.alarm_sound); break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	/**
	 * Checks external storage, then the playlist, index and track type, and a phone for type 1,
	 * showing a toast at the first check that fails; otherwise hands the item, the folder and the
	 * type to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			if (playlist != null) {
				
				AudioItem selectedItem = null;
				
				if (playlist.isValidIndex(position))
					selectedItem = playlist.getItem(position);
				
				if (selectedItem != null) {
					
					// Live streams are refused with a toast naming the requested sound type.
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// A ringtone can't be set on a device with no phone
						TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						boolean hasPhone = (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						
						// Only type 1 needs a phone; notification and alarm sounds go ahead on
						// devices without one.
						if (!hasPhone && ringtoneType == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the row's menu from cache and playback state; each entry carries its action in the
	 * group id and the list position in the item id, and onContextItemSelected reads both back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Whether the selected row is the track the audio service is currently handling
		boolean isCurrent = true;
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		// Playlist index for the row; a row outside the playlist gets no header and no entries.
		int index = listOffset + position;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				// Downloadable remote items not yet downloaded get the download, cancel and stream
				// entries; local, non-downloadable or already downloaded items get the plain play
				// entries and, if cached, delete.
				if (item != null && item.isDownloadable() && !item.isLocalFile() && !cacheService.isDownloaded(item.getUri())) {
					if (downloadsEnabled) {
						String uri = item.getUri();
						CacheStatus state;
						// Example: a status of STREAMING still allows download (group 12) but not
						// download-and-play (group 11), while QUEUED, DOWNLOADING, DOWNLOADED or
						// PLAYING allow neither.
						boolean canDownload = cacheService != null && (state = cacheService.getStatus(uri)) != CacheStatus.QUEUED
								&& state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED
								&& state != CacheStatus.PLAYING;
						if (canDownload) {
							if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = item.getUri();
					boolean downloading = cacheService != null && cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
					if (downloading) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String streamUri = item.getUri();
					CacheStatus state;
					// Streaming is offered only when the item is not already streaming,
					// downloading, downloaded or playing.
					boolean canStream = cacheService != null && (state = cacheService.getStatus(streamUri)) != CacheStatus.STREAMING
							&& state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED
							&& state != CacheStatus.PLAYING;
					if (canStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					// A row is current only when the service plays this playlist and the row is
					// its current index.
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
						isCurrent = false;
					}
					// isCurrent can only still be true when audioService is non-null, from the
					// check just above.
					if (isCurrent && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) || !playlist.isCurrentIndex(index)) {
						isCurrent = false;
					}
					PlayerState state = playlist.getPlayerState();
					// Play is offered unless this very row is already playing.
					if (!isCurrent || state != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for files present in the cache.
					if (item != null && cacheService.isDownloaded(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			// Track info is offered for every valid row, even without a cache service.
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
		}
	}
	
	/**
	 * Dispatches on the group id, using the item id as the list position; groups not handled here,
	 * and items whose id is -1, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int index = item.getItemId();
		if (index != -1) {
			// Converts the list position to a playlist index the same way onCreateContextMenu did.
			index += listOffset;
			
			Intent share = null;
			
			switch (item.getGroupId()) {
				case 1: // Ringtone
					if (ringtoneMenuEnabled)
						setAsRingtone(index, 1);
					break;
					
				case 2: // Notification
					if (notificationMenuEnabled)
						setAsRingtone(index, 2);
					break;
					
				case 3: // Alarm
					if (alarmMenuEnabled)
						setAsRingtone(index, 4);
					break;
					
				case 4: // Share track
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								String trackText = buildTrackLabel(selectedItem);
								if (trackText.length() == 0)
									trackText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
								
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, trackText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					
						if (share != null) {
							startActivity(share);
						}
					}
					break;
					
				case 6: // Show track info
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();
							trackInfoItem = selectedItem;
							// The fetch itself starts in onPrepareDialog for
							// TRACK_INFO_PROGRESS_DIALOG, which reads trackInfoItem.
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
					
				case 11: // Download and play track
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						
							boolean autoplay = true;
							// A bound cache service gets the request directly; without one, a
							// DOWNLOAD intent starts the cache service with the URI and the
							// autoplay flag.
							if (cacheService != null) {
								cacheService.requestDownload(selectedItem.getUri(), false, true);
							} else {
								Intent download = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", selectedItem.getUri());
								download.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", autoplay);
								startService(download);
							}
							Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17361");
							
						}
					}
					break;
					
				case 12: // Download track
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
							boolean autoplay = false;
							if (cacheService != null) {
								cacheService.requestDownload(selectedItem.getUri(), autoplay, false);
							} else {
								Intent download = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", selectedItem.getUri());
								download.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", autoplay);
								startService(download);
							}
						}
					}
					break;
					
				case 13: // Cancel download
					if (playlist != null && cacheService != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
					
				case 14: // Stream track
					playTrack(index);
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17361");
					break;
					
				case 15: // Play track
					playTrack(index);
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17361");
					break;
					
				case 16: // Pause track
					// Pause and stop act only when the row is the service's current track in this
					// playlist, the same condition used when the menu was built.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				case 17: // Stop track
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				case 18: // Return to beginning
					if (audioService != null && playlist != null) {
						// For the track being played the service also seeks to 0; for any other
						// row only the saved cache progress is cleared.
						boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						
						boolean needsRefresh = false;
						if (playingPlaylist) {
							audioService.updatePlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (cacheService != null)
								cacheService.setProgress(playlist.getUri(index), 0);
							needsRefresh = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
								needsRefresh = true;
							}
						}
						// The list is redrawn so the cleared progress shows.
						if (needsRefresh) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
					
				case 19: // Remove from cache
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(selectedItem.getUri());
							} else {
								Intent remove = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								remove.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", selectedItem.getUri());
								startService(remove);
							}
						}
					}
					break;
					
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;

		// Any non-negative index opens the episode screen; the playlist goes into the manager's
		// static slot and only the index goes into the intent.
		int index = position + listOffset;
		
		if (index >= 0) { // Launch Episode activity for the selected track
			intent = new Intent(this, Podcast17361_Episode.class);
			
			// CLEAR_TOP reuses an episode screen already in the task, closing the activities above
			// it, instead of stacking another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			
			Podcast17361_PlaylistManager.setCurrentPlaylist(playlist);

			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the spinner in the refresh item, or records the request in progressPending when that
	 * item is not available yet.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears any pending request, so a later menu build does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	final void savePlaylist() {
		// Ask the playlist manager to save the playlist
		Intent savePlaylist = new Intent("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.action.SAVE", null, this, Podcast17361_PlaylistManager.class);
		savePlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17361_playlist.json");
		// The manager reads the playlist from its static slot, so the slot is set before the SAVE
		// intent is sent.
		Podcast17361_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylist);
	}

	final void startAudioService() {
		// Make sure the AudioService is running
		if (!audioBound && !audioBinding) {
			// Set before binding, so repeated calls while the bind is outstanding do not bind
			// again.
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// The share provider's intent is built when the menu is built, so its text reflects the
		// track at that moment.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);
		
		// The refresh item is kept only when needsRefreshAction is set; when it is removed,
		// refreshMenuItem stays null and showRefreshProgress just records requests.
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// If progress was requested before the menu existed, start it now that the menu is ready.
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem goToItem = menu.findItem(R.id.goto_current_track);
		if (goToItem != null) {
			// Only enable 'Goto Current Track' if playing from the same Playlist object that
			// the audio service is playing from.
			if (playlist != null && audioService != null) {
				boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				// A current index of -1 means the playlist has no current track, so the item is
				// hidden.
				goToItem.setVisible(isThisPlaylist && index != -1);
			} else {
				goToItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Returns true for items handled here; shuffle items, unhandled ids, and repeat items with no
	 * playlist fall through to ActionBarHelper and then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				// Launch AudioService to stop any playing track
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
				
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
				
			case R.id.refresh:
				// The scroll position is saved before expanding, so refreshList restores it when
				// the expanded playlist arrives.
				savePreferences();
				expandPlaylist();
				Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17361");
				Analytics.logSecondaryEvent("Podcast", "Refresh", null);
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				break;
				
			case R.id.shuffle_mode_on: {
				ShuffleMode mode = ShuffleMode.SHUFFLE;
				if (playlist != null) playlist.setShuffleMode(mode);
				// The shuffle items report false even after setting the mode, so the helper and
				// the superclass also see them.
				result = false;
				break;				
			}
			
			case R.id.shuffle_mode_off: {
				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
				result = false;
				if (playlist != null) playlist.setShuffleMode(mode);
				break;
			}
			
			// With no playlist the repeat item is left to the helper and the superclass.
			case R.id.repeat_mode_off:
				if (playlist != null)
					setRepeatMode(RepeatMode.OFF, null);
				else
					result = false;
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				else
					result = false;
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				else
					result = false;
				break;
				
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();
					if (isThisPlaylist && index != -1) {
	
						Intent showTrack = new Intent(this, Podcast17361_Episode.class);
						
						showTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						showTrack.putExtra("TRACK_INDEX", index);

						Podcast17361_PlaylistManager.setCurrentPlaylist(playlist);
						
						startActivity(showTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;
				
			default:
				result = false;
				break;
		}
		// Short-circuits: the helper runs only when this switch did not handle the item, and the
		// superclass only when neither did.
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the share text from what is playing: while the service is active, its now-playing
	 * text plus the current item's URI; otherwise a label for the playlist's current track; and if
	 * both are empty, the activity title.
	 */
	private Intent buildShareIntent() {
		String trackText = "";
		if (audioService != null && audioService.isActive()) {
			String text = audioService.getNowPlayingText();
			// The no_track placeholder text counts as no text.
			if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (trackText.length() > 0)
					trackText += " ";
				trackText += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				trackText = buildTrackLabel(item);
			}
		}
		if (trackText.length() == 0)
			trackText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, trackText);
		return share;
	}
	
	/**
	 * Formats 'Title (Album, Artist, Date) URI' wrapped in the listening_to string; with no title
	 * it uses just the URI, and a null item gives listening_to of an empty string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				text = title;

				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getPubDate();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);

				// Title (Album, Artist, Date) with any missing parts left out
				if (hasAlbum || hasArtist || hasDate) {
					text += " (";
					// Example: album A, no artist and a date d give 'T (A, d) uri' with d
					// abbreviated; artist B with no album or date gives 'T (B) uri'.
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasDate) {
							text += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if (hasArtist) {
							text += artist;
							if (hasDate) {
								text += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
						} else if (hasDate) {
							text += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					text += ")";
				}
				
				// text holds at least the title here, so the space always separates it from the
				// URI.
				if (text.length() > 0)
					text += " ";			
				
				text += item.getUri();
			} else {
				text = item.getUri();
				if (text == null || text.length() == 0) {
					text = "";
				}
			}
		}

		text = getString(R.string.listening_to, text);
		
		return text;
	}
	
	/**
	 * Runs when a fetch finishes. Clearing the task and item first marks that no fetch is pending,
	 * so onSaveInstanceState stops saving GettingTrackInfo. The dialog work is then posted to the
	 * UI thread through the handler.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			Runnable r = new Podcast17361_ShowTrackInfoRunnable(this, item, metadata);
			handler.post(r);
		}
	}

	// Fills the track info fields from an item and, for streams, its server metadata
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference, so only that shared instance counts as
		// empty.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline depending on whether the status is non-zero, then
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on both paths, so onPrepareDialog hides those rows
		// for info set by this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Managed dialogs are built once per id here; their contents are filled each time they are
	 * shown, in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case ERROR_DIALOG:
				dialog = DialogFactory.createDialog(this);
				break;
				
			case TRACK_INFO_DIALOG:
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its text views and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Podcast17361_TrackInfoPositiveListener(this))
					.setOnCancelListener(new Podcast17361_TrackInfoCancelListener3(this))
					.create();
				break;
				
			case TRACK_INFO_PROGRESS_DIALOG:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Podcast17361_ProgressCancelListener3(this));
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

		// Each info row (heading, divider line and text) is shown only when its field is non-empty
		// and hidden otherwise, so rows from a previous track do not stay visible.
		if (id == TRACK_INFO_DIALOG) {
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
					if (artistHeading != null) 
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) 
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) 
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) 
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) 
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) 
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) 
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) 
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) 
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the current pass
							// rather than during it.
							scrollView.post(new Podcast17361_ScrollToBottomRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) 
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}

			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			// Showing the progress dialog starts the fetch: live streams get stream metadata,
			// asset items are read from the app's assets, and other items are probed by URI, each
			// reporting back through its callback.
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				AudioItem itemCopy = item;

				if (item.getTrackType().isLiveStream()) {

					// A URI equal to lastBadHtml skips the fetch and shows the info with empty
					// metadata.
					boolean useCachedHtml = !isNewBadHtml(item.getUri());
					if (!useCachedHtml) {
						trackInfoItem = itemCopy;
						Podcast17361_MetadataCallback3 callback = new Podcast17361_MetadataCallback3(this, itemCopy);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(itemCopy, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = itemCopy;
					Podcast17361_TrackInfoCallback4 callback = new Podcast17361_TrackInfoCallback4(this, itemCopy);
					
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;
						try {
							String trackName = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// Asset names are resolved inside the playlist's folder when it has
							// one; for example, folder 'f' and URI 'a.mp3' open 'f/a.mp3'.
							if (folderName != null && !"".equals(folderName)) {
								trackName = folderName + "/" + trackName;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(trackName) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								Runnable r = new Podcast17361_TrackInfoErrorRunnable3(this, itemCopy);
								handler.post(r);
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item there is nothing to fetch; a runnable is posted to handle that and
				// the event is logged.
				if (handler != null) {
					Runnable r = new Podcast17361_NullTrackInfoRunnable(this);
					handler.post(r);
				}
				Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == ERROR_DIALOG) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	/**
	 * True for a non-null value that differs from lastBadHtml; null gives false, so a null URI
	 * counts as already seen.
	 */
	boolean isNewBadHtml(String result) {
		boolean newHtml = false;
		if (result != null)
			newHtml = !result.equals(lastBadHtml);
		return newHtml;
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than the given age in
	 * milliseconds; the manager receiver handles PLAYLIST_LOADED, and handles PLAYLIST_NOT_LOADED
	 * by expanding.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadPlaylist = new Intent("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.action.LOAD", null, this, Podcast17361_PlaylistManager.class);
		loadPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17361_playlist.json");
		loadPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylist);
	}
	
	/**
	 * Builds a named playlist without track resources, places it in the manager's static slot and
	 * sends EXPAND with the resource arrays to fill it from, asking the manager to save
	 * afterwards; the spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING error.
	 */
	final void expandPlaylist() {
		Intent expandPlaylist = new Intent("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17361_PlaylistManager.class);
		
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Podcast17361/podcast_playlist_550333_529694_17361")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17361_Episode")
			.build();
		
		if (newPlaylist != null) {
			Podcast17361_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17361_track_files);
			expandPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17361_track_titles);
			expandPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17361_track_descriptions);
			expandPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17361_track_types);
			expandPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17361_playlist.json");
			expandPlaylist.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
			startService(expandPlaylist);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Makes index current in the playlist. When a service is bound and the adapter has an item at
	 * that index, it hands the playlist to the service and sends PLAY with the index and any saved
	 * cache position as SEEK_TO.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The adapter must exist here, since it is read without a null check at the same index as
		// the playlist.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
			if (cacheService != null) {
				int when = cacheService.getProgress(item.getUri());
				// A saved position of 0 is still sent; only a negative value leaves SEEK_TO out.
				if (when >= 0)
					intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", when);
			}
			startService(intent);
			
			// Dropping the cached title view makes the next setStatusText look it up again.
			titleView = null;
			
			if (!audioBound) { // The service won't be bound when track is selected from the context menu
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Prev and next drive the service when it plays this playlist, and otherwise only move the
	 * playlist's current index and redraw. Play sends the playlist's current index, or 0 with no
	 * playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					startService(intent);
					
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17361");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode;
				String message;
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					mode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat mode is read from the same preferences file setRepeatMode writes,
				// defaulting to OFF; each tap steps OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode current = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String message = null;
				switch (current) {
					case OFF:
						message = getString(R.string.repeating_current_song);
						setRepeatMode(RepeatMode.ONE_TRACK, message);
						break;
					case ONE_TRACK:
						message = getString(R.string.repeating_all_songs);
						setRepeatMode(RepeatMode.ALL_TRACKS, message);
						break;
					case ALL_TRACKS:
						message = getString(R.string.repeat_is_off);
						setRepeatMode(RepeatMode.OFF, message);
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, stores it for the repeat button, and shows
	 * any non-empty message in a single reused toast, so quick taps replace its text rather than
	 * creating new toasts.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getShuffleMode();
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * The text is kept in statusText so onSaveInstanceState can save it; the title view is looked
	 * up lazily because onStop and playTrack clear it.
	 */
	void setStatusText(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set during a configuration change and cleared again in the next onPause.
		retainingConfig = true;
		Object obj = super.onRetainNonConfigurationInstance();
		return obj;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Saved only while a fetch is pending; onCreate restores it into trackInfoItem.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// The scroll offset is read from the dialog's scroll view at save time.
				trackInfoScrollY = view.getScrollY();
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
		savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// If listState exists then we saved state in onSaveInstanceState(), so
		// restore it here.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so a later resume without a new save does not jump back.
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// The scroll position and player state are saved on every pause.
		savePreferences();
		
		retainingConfig = false;
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed on return: EXPANDED reruns the expansion, SAVED
		// reloads data up to 86,400,000 ms old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Podcast17361_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24); // Load playlist data saved previously
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayMode(this);
		startAudioService();
		
		// The cache service is bound once; cacheBindPending stops a second bind request while the
		// first is outstanding.
		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and sets the field back to null, so registrations pair up across start
		// and stop.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast17361$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}
		
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast17361$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17361$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17361.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast17361$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		
		Analytics.trackScreen(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Podcast17361_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbinds when a bind was made or only requested, since bindService was called in both
		// cases.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			// The adapter's cache service is cleared before the service is unbound, so the list no
			// longer refers to it.
			adapter.setCacheService(null);
		}
		
		if (cacheBound || cacheBindPending) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
		}
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// The cached views are dropped; setStatusText looks the title up again, and position
		// broadcasts are skipped until a seek bar is set.
		titleView = null;
		seekBar = null;
		
		// This also clears any pending spinner request.
		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
		Analytics.startTracking(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();

		AudioService service = audioService;
		
		// A running info task is cancelled and forgotten, together with its item.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		audioService = null;
		// The drawables are detached from the album art view before the reference is dropped.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
    
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

}
