/*
 * Shows one podcast's playlist as a list screen, driving playback through a bound AudioService and
 * downloads through a bound AudioCacheService. When the track resources are expandable, the
 * playlist comes from Podcast17372_PlaylistManager through load, expand and save requests sent
 * with startService, and the playlist receiver applies the broadcasts that answer them; otherwise
 * it is built directly from resource arrays. onStart binds both services and registers four
 * broadcast receivers, and onStop undoes each of these, so the service fields are only dependable
 * between those calls. Row taps open an episode screen, context-menu groups map to download,
 * stream, play, pause, stop, rewind, delete, share and track-info actions, and the track-info
 * dialog is filled by background tasks whose results return through the handler.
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

public class Podcast17372 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so shared by every instance of this screen; when false, the context menu offers no
	 * download entries.
	 */
	private static boolean allowDownload = true;
	
	// Theme stuff
	int themeId = -1;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
    /**
     * Null until the service connection supplies it and again after onDestroy; nearly every use
     * checks it for null first.
     */
    AudioService audioService;
    /**
     * The same connection instance is passed to each bindService call and to unbindService in
     * onStop, so it must not be replaced.
     */
    private ServiceConnection audioConnection = new Podcast17372_AudioServiceConnection(this);
    private Podcast17372$AudioServiceReceiver audioReceiver;
    /**
     * The list shown on screen; the playlist receiver replaces it after a load or an expansion,
     * and it may differ from the playlist the audio service is playing, which isPlayingPlaylist
     * compares.
     */
    Playlist playlist;

	private PlayMode playMode = PlayMode.STREAM;
	
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Reused by setRepeatMode so quick repeat toggles replace the shown message instead of
     * stacking new toasts.
     */
    private Toast toast = null;
    
    boolean audioBound = false;
    /**
     * Marks a bind that was requested but may not be connected yet; with audioBound it keeps
     * bindAudioService from binding twice and tells onStop to unbind.
     */
    private boolean serviceStarting = false;
    private boolean allowRingtone = false;
    private boolean allowNotification = false;
    private boolean allowAlarm = false;
    private boolean allowShare = true;
    private boolean allowShareMenu = false;
    
    boolean fetchingInfo = false;
    
    AudioCacheService cacheService;
    private Podcast17372$AudioCacheServiceReceiver cacheReceiver;
    boolean audioCacheBound;
    /**
     * Cache-service counterpart of serviceStarting, set in onStart before bindService and cleared
     * in onStop.
     */
    private boolean audioCacheBindPending;
    private ServiceConnection cacheConnection = new Podcast17372_AudioCacheServiceConnection(this);

    private Podcast17372$SetRingtoneReceiver ringtoneReceiver;
    private Podcast17372$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Created with the activity on the main thread, so runnables posted from fetch callbacks run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    private ProgressTimer progressTicker = new ProgressTimer(new Podcast17372_ProgressTimerCallback(this));
    Runnable updateRunnable = new Podcast17372_UpdateRunnable(this);

	/**
	 * Added to each list position before it is used as a playlist index, in the context menu and
	 * on item clicks.
	 */
	private int pageOffset;
    
    private TextView titleView;
    private ImageView albumArt;
    SeekBar seekBar;
    TextView timeView;
    /**
     * Last text passed to setTrackTitle; saved in onSaveInstanceState and shown again in onCreate.
     */
    private String statusText;
    
    /**
     * Volatile so a write from another thread is visible here; isNewHtml compares a live stream's
     * URI against it before fetching metadata again.
     */
    volatile String lastHtml;
	/**
	 * onPrepareDialog fills the info dialog only while this is set, and onCreate asks for a max
	 * age of 0 when it was saved as true.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
    	trackInfoShoutcast, trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState and restored by a runnable
	 * posted after the description text is set.
	 */
	int trackInfoScrollY;
	
	/**
	 * Track whose info is being fetched or shown; saved in the bundle so a recreated activity
	 * knows a fetch was under way.
	 */
	AudioItem infoItem;
	/**
	 * The running info fetch; showTrackInfo clears it when results arrive and onDestroy cancels
	 * it.
	 */
	TrackInfoTask infoTask;
	Podcast17372_CacheRefreshTask cacheTask;
	
    /**
     * Holds the list view state from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    
    /**
     * updateList checks this once to decide whether to start playback, then clears it.
     */
    boolean pendingRestore;

	private int rotation = -1;

    private MenuItem refreshItem;

	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show it later.
	 */
	private boolean progressStarted;
	/**
	 * True when the playlist is built through the manager; this also decides whether onStop saves
	 * and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	PlaylistListener assetTask;
    
    // Constants
    private static final String PLAYLIST_FILENAME = "Podcast17372_playlist.json";
    private static final String GROUP_NAME = "Podcast";
    private static final String THEME_NAME = "list";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; sent as the maximum age with load requests,
     * except after track info, when 0 is sent.
     */
    private static final long PLAYLIST_MAX_AGE_MSECS = 24 * 60 * 60 * 1000;
    
    /**
     * Builds share text as "title (artist, album, date) uri" wrapped in the listening_to string,
     * where the parenthesis holds only the parts present, in that order. For example, title "Ep 1"
     * with no artist, album "Show" and a pub date gives "Ep 1 (Show, <date>) uri". Without a
     * title, the URI alone is used, and a null item formats listening_to with an empty string.
     */
    private String describeTrack(AudioItem item) {
    	String desc = "";
    	if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getPubDate();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					// All three branches format the date the same way; a leading ", " is added
					// only when artist or album comes before it.
					if (hasArtist) {
						title += artist;
						if (hasAlbum)
							title += ", " + album;
						if (hasYear) {
							year = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							year = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							title += ", " + year;
						}
					} else if (hasYear) {
						year = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						title += year;
					}
					title += ")";
				}
				if (title.length() > 0)
					title += " ";
				title += item.getUri();
				desc = title;
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					desc = item.getUri();
			}
    	}
    	desc = getString(R.string.listening_to, desc);
		return desc;
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and the device has telephony when TYPE_RINGTONE is asked for.
     * Only then does it start SetRingtoneService with the item, the playlist folder and the type;
     * each failed check shows its own toast.
     */
    private void setAsRingtone(int which, int ringtoneType) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(which)) ? playlist.getItem(which) : null;
		    	if (item != null) {
			    	if (item.getTrackType().isLiveStream()) {
			    		Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
			    				ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			    	} else {
			    		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			    		boolean isPhone = true;
			    		// A missing TelephonyManager leaves isPhone true, so only a device that
			    		// reports PHONE_TYPE_NONE is refused a ringtone.
			    		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			    			isPhone = false;
			    		// If not a phone and ringtone type is ringtone, display error
			    		if (isPhone || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
					    	Intent intent = new Intent(this, SetRingtoneService.class);
					    	intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
					    	intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					    	intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    	startService(intent);
			    		} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
			    		}
			    	}
		    	} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
		    	}
	    	} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
	    	}
    	} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
    }
    
	/**
	 * Asks the manager service to load PLAYLIST_FILENAME no older than maxAgeMillis; the playlist
	 * receiver applies the answer.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.action.LOAD", null, this,
				Podcast17372_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
    
    /**
     * Creates the PlaylistAdapter on the first call, and afterwards only swaps its playlist and,
     * when bound, its cache service. It then scrolls back to the position saveListState stored,
     * with 0/0 meaning the top. If pendingRestore is set and a playlist and service both exist, it
     * starts track 0 when the service is stopped, or paused on a different playlist.
     */
    void updateList(ListView listView) {
    	if (listView != null) {
	    	if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast17372);
				setListAdapter(adapter);
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    			if (cacheService != null)
	    				adapter.setCacheService(cacheService);
	    		}
	    	}
	    	// Restore the saved list position
	    	SharedPreferences pref = getPreferences(MODE_PRIVATE);
	    	if (pref != null) {
	    		int listIndex = pref.getInt("listIndex", 0);
	    		int listTop = pref.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(listIndex, listTop);
	    	}
	    	// Decide whether we should play a track now
	    	if (pendingRestore && playlist != null && audioService != null) {
	    		boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    		if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist))
	    			playTrack(0);
	    		pendingRestore = false;
	    	}
    	}
    }
    
    /**
     * Clears the in-flight task and item first so a new info request can start, then posts the
     * display work to the UI thread.
     */
    void showTrackInfo(AudioItem targetItem, StreamMetadata info) {
    	infoTask = null;
    	infoItem = null;
    	if (handler != null)
    		handler.post(new Podcast17372_ShowTrackInfoRunnable(this, targetItem, info));
    }
    
    // Fills the track info fields from the stream metadata
    static void fillTrackInfo(Podcast17372 podcast, AudioItem item, StreamMetadata metadata) {
    	// empty() is compared by identity, so only that shared instance counts as no data. With
    	// data, the current song title follows the item title after a blank line, and the stream
    	// field lists online status, current and unique listeners, peak, maximum and bitrate, one
    	// per line. Artist, album and year are always blanked here.
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String newline = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0)
    			podcast.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
    		else
    			podcast.trackInfoTitle = item.getTitle();
    		podcast.trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStatus() != 0
    						? podcast.getString(R.string.metadata_status_online)
    						: podcast.getString(R.string.metadata_status_offline))
    				.append(newline)
    				.append(podcast.getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
    				.append(newline)
    				.append(podcast.getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(metadata.getPeakListeners())))
    				.append(newline)
    				.append(podcast.getString(R.string.metadata_max_listeners,
    						Integer.valueOf(metadata.getMaxListeners())))
    				.append(newline)
    				.append(podcast.getString(R.string.metadata_bitrate,
    						Integer.valueOf(metadata.getBitrate())))
    				.toString();
    	} else {
    		podcast.trackInfoTitle = item.getTitle();
    		podcast.trackInfoShoutcast = "";
    	}
    	podcast.trackInfoArtist = "";
    	podcast.trackInfoAlbum = "";
    	podcast.trackInfoYear = "";
    	podcast.trackInfoDescription = item.getDescription();
    }
    
    /**
     * Applies the mode to the service and the on-screen playlist, and stores its name under
     * REPEAT_MODE in the SoundBoardActivity preferences, which the repeat toggle in onClick reads
     * back. It shows message in the shared toast only when it is non-empty; the menu items pass
     * null to skip the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so the next toggle reads the new value.
				edit.commit();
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
    
    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache's path for that URI.
     */
    static boolean hasCachedFile(Podcast17372 podcast, String uri) {
    	return podcast.cacheService != null && uri != null && uri.length() > 0
    			&& new File(podcast.cacheService.getPath(uri)).exists();
    }
    
    /**
     * A null value never counts as new.
     */
    private boolean isNewHtml(String html) {
    	return (html != null) && !html.equals(lastHtml);
    }
    
	/**
	 * Makes which the current track, hands the playlist to the service and sends its play action
	 * with TRACK_INDEX, plus SEEK_TO when the cache has a stored position. If the service is not
	 * yet connected, it also binds with the same intent. Nothing is sent when the service is
	 * unbound or the adapter has no item at which.
	 */
	private void playTrack(int which) {
		if (playlist != null)
			playlist.setCurrentIndex(which);
		// Requires the list adapter to exist, as updateList creates it; which is used both as the
		// adapter position and as the playlist index.
		AudioItem item = (AudioItem) getListAdapter().getItem(which);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", which);
			if (cacheService != null) {
				int seekTo = cacheService.getProgress(item.getUri());
				// Only a progress of 0 or more is forwarded; for example, -1 leaves SEEK_TO out
				// and playback starts from the beginning.
				if (seekTo >= 0)
					intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
			}
			startService(intent);
			// Force title view to be re-assigned from new view
			titleView = null;
			if (!audioBound) {
				// Set before binding so onStop unbinds even if the connection has not arrived yet.
				serviceStarting = true;
			    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	// Hands a playlist to the audio service, keeping its current track
	static void syncServicePlaylist(Podcast17372 podcast, Playlist newPlaylist) {
		// Acts only when the service is bound. If the service holds a different object than the
		// activity's playlist, the two must match by content or nothing changes. In that case the
		// service's current index is carried over; if it no longer points at the service's current
		// item, the item is looked up again by object and then by URI, and the index is applied
		// only when it is valid. The player state is copied from the service before the new
		// playlist is installed.
		if (podcast.audioService != null && newPlaylist != null) {
			Playlist lastPlaylist = podcast.audioService.getPlaylist();
			if (lastPlaylist != null) {
				Playlist.prepareComparison();
				if (!lastPlaylist.isSameInstance(podcast.playlist)) {
					if (!lastPlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = lastPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(lastPlaylist.getItem(index),
							podcast.audioService.getCurrentItem())) {
						AudioItem foundTrack = podcast.audioService.getCurrentItem();
						if (foundTrack != null) {
							index = newPlaylist.indexOf(foundTrack);
							if (index == -1)
								index = newPlaylist.indexOfUri(foundTrack.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(podcast.audioService.getPlayerState());
			}
			podcast.audioService.setPlaylist(newPlaylist);
			podcast.audioService.updatePlaylist();
		}
	}

	/**
	 * Stores the text first so it is kept even before the title view exists; the view is looked up
	 * again after playTrack or onStop clear it.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
	}
	
	/**
	 * Only the three RingtoneManager types have a name; any other value throws
	 * IllegalArgumentException to the caller.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		switch (type) {
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		}
		return name;
	}
	
	/**
	 * Builds a playlist shell with this screen's name, detail activity and modes, publishes it as
	 * the manager's current playlist, and asks the manager to fill it from the four track resource
	 * arrays and save it to PLAYLIST_FILENAME. The spinner runs until the playlist receiver calls
	 * hideRefreshing. If the builder returns null, a toast is shown and the list is redrawn with
	 * the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Podcast17372_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
    		.setName("Podcast17372/podcast_playlist_550333_529694_17372")
			.setSource(PlaylistSource.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17372_Episode")
			.build();
		if (newPlaylist != null) {
			Podcast17372_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17372_track_files);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17372_track_titles);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17372_track_descriptions);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17372_track_types);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
    final ShuffleMode getShuffleMode() {
		ShuffleMode order = ShuffleMode.SEQUENTIAL;
		if (order == null) {
			if (playlist != null)
				order = playlist.getShuffleMode();
			else if (audioService != null)
				order = audioService.getShuffleMode();
			else
				order = ShuffleMode.SEQUENTIAL;
		}
		return order;
	}

    /**
     * Stores the first visible row and its pixel offset from the top (0 when the list has no
     * children) so updateList can restore the exact scroll, plus the playlist's player state and
     * current index. These go into the activity's own preferences, separate from the
     * SoundBoardActivity file that setRepeatMode writes.
     */
    private void saveListState() {
    	// Save list position and current player state
    	int listIndex = getListView().getFirstVisiblePosition();
    	View view = getListView().getChildAt(0);
    	int listTop = (view == null) ? 0 : view.getTop();
    	SharedPreferences pref = Podcast17372.this.getPreferences(MODE_PRIVATE);
    	if (pref != null) {
    		SharedPreferences.Editor edit = pref.edit();
    		if (edit != null) {
	    		edit.putInt("listIndex", listIndex);
	    		edit.putInt("listTop", listTop);
	    		if (playlist != null) {
		    		edit.putString("playerState", playlist.getPlayerState().name());
		    		edit.putInt("currentTrack", playlist.getCurrentIndex());
	    		}
	    		edit.commit();
    		}
    	}
    }
	
	/**
	 * Requires both fields to be non-null; the receivers and the prev/next buttons use it to
	 * decide whether a command goes to the service or only moves the local playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Takes its text from the first source that yields some. While the service is active, it uses
	 * the now-playing text (unless it equals no_track) followed by the current item's URI.
	 * Otherwise it uses describeTrack of the playlist's current item. If the text is still empty,
	 * it uses listening_to with the activity title.
	 */
	private Intent buildShareIntent() {
		// Build message
    	String text = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				text += getString(R.string.listening_to, title);
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0)
					text += " ";
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeTrack(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = ActionBarHelper.getActivityTitle(this, themeId);
			text = getString(R.string.listening_to, text);
		}
		// Build share intent
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	    return shareIntent;
	}
	
	
    /**
     * Before the menu exists there is no refresh item, so progressStarted records the request and
     * onCreateOptionsMenu calls this again once the item exists.
     */
    private void showRefreshing() {
    	if (refreshItem != null) {
	    	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	progressStarted = false;
    	} else {
	    	progressStarted = true;
    	}
    }
	
    /**
     * Clears the pending flag too, so a spinner requested before the menu existed does not appear
     * later.
     */
    final void hideRefreshing() {
    	if (refreshItem != null)
    		refreshItem.setActionView(null);
    	progressStarted = false;
    }
    
	/**
	 * The playlist travels through the manager's static slot, so it is set there before the SAVE
	 * intent starts the service.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.action.SAVE", null, this, Podcast17372_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast17372_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Binds with the START action without sending a play command; the guard prevents a second bind
	 * while one is pending or connected, and onStop resets both flags.
	 */
	final void bindAudioService() {
		if (!audioBound && !serviceStarting) {
			serviceStarting = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
		super.onBackPressed();
    }

    /**
     * Play gives the service this playlist and sends its current index (0 without a playlist).
     * Pause and stop go straight to the service. Prev and next go to the service only when it
     * plays this playlist; otherwise they move the local current index and redraw the rows so the
     * selected row follows.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
	    	int id = v.getId();
	    	if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.sendTrackingEvent(GROUP_NAME, "Play", "Podcast17372");
				}
	    	} else if (id == R.id.pause) {
				if (audioService != null) {
					// Send to the audio service
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
	    	} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
	    	} else if (id == R.id.prev) {
	    		if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
	    		} else if (playlist != null) {
	    			playlist.moveToPrevious();
	    			// Make playlist display correct selected row
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
	    		} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
	    		}
	    	} else if (id == R.id.next) {
	    		if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
	    		} else if (playlist != null) {
	    			playlist.moveToNext(AdvanceMode.MANUAL);
	    			// Make playlist display correct selected row
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
	    		} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
	    		}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		String message;
	    		ShuffleMode newShuffle;
	    		if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
	    			newShuffle = ShuffleMode.SHUFFLE;
	    			message = getString(R.string.audio_shuffle_is_on);
	    		} else {
	    			newShuffle = ShuffleMode.SEQUENTIAL;
	    			message = getString(R.string.audio_shuffle_is_off);
	    		}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF from the stored REPEAT_MODE (default
	    		// OFF), not from the playlist; for example, a stored ONE_TRACK becomes ALL_TRACKS
	    		// with the repeating_all_songs toast. valueOf throws if the stored name is not a
	    		// RepeatMode constant.
	    		RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE)
	    				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	    		switch (mode) {
	    		case OFF:
    				setRepeatMode(RepeatMode.ONE_TRACK,
    						getString(R.string.repeating_current_song));
	    			break;
	    		case ONE_TRACK:
    				setRepeatMode(RepeatMode.ALL_TRACKS,
    						getString(R.string.repeating_all_songs));
	    			break;
	    		case ALL_TRACKS:
    				setRepeatMode(RepeatMode.OFF,
    						getString(R.string.repeat_is_off));
	    			break;
	    		default:
	    			break;
	    		}
	    	}
    	}
    }
    
    /**
     * The item id is the list position, because onCreateContextMenu passes info.position as the
     * id, and the group id picks the action from the same numbers used there; pageOffset turns the
     * position into a playlist index. Unknown groups and INVALID_POSITION ids go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = true;
    	int index = item.getItemId();
    	if (index != ListView.INVALID_POSITION) {
    		index += pageOffset;
	    	switch (item.getGroupId()) {
			case 1: // Ringtone
				if (allowRingtone)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // Notification sound
				if (allowNotification)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // Alarm sound
				if (allowAlarm)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // Share track info
				if (allowShare) {
					Intent shareIntent = null;
			    	if (playlist != null) {
			    		AudioItem selectedItem = playlist.getItem(index);
			    		if (selectedItem != null) {
				    		String text = describeTrack(selectedItem);
				    		if (text.length() == 0) {
				    			text = getString(R.string.listening_to,
				    					ActionBarHelper.getActivityTitle(this, themeId));
				    		}
						    shareIntent = new Intent(Intent.ACTION_SEND);
						    shareIntent.setType("text/plain");
						    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			    		} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
			    		}
			    	} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
			    	}
				    if (shareIntent != null)
						startActivity(shareIntent);
				}
		    	break;
			case 6: // Show Track Info
		    	if (playlist != null) {
		    		AudioItem selectedItem = playlist.getItem(index);
		    		if (selectedItem != null) {
		    			selectedItem.getTrackType().isLiveStream();
		    			infoItem = selectedItem;
					    showDialog(3);
		    		}
		    	}
				break;
			case 11: // Download from context menu and play when download complete
		    	if (playlist != null) {
		    		AudioItem requestItem = playlist.getItem(index);
		    		if (requestItem != null && requestItem.isDownloadable()
		    				&& !requestItem.getTrackType().isLiveStream()) {
		    			// With the cache bound the request is a direct call; otherwise a DOWNLOAD
		    			// intent starts the cache service with AUTOPLAY true, which the cache
		    			// receiver acts on when DOWNLOADED or ALREADY_IN_CACHE arrives.
		    			if (cacheService != null) {
		    	    		cacheService.requestDownload(requestItem.getUri(), false, true);
		    			} else {
	    					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
	    							null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", requestItem.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
							startService(intent);
		    			}
						Analytics.sendTrackingEvent(GROUP_NAME, "Play", "Podcast17372");
		    		}
		    	}
				break;
			case 12: // Download from context menu
				if (playlist != null) {
		    		AudioItem requestItem = playlist.getItem(index);
		    		if (requestItem != null && requestItem.isDownloadable()
		    				&& !requestItem.getTrackType().isLiveStream()) {
		    			// Same as group 11 except that AUTOPLAY is false, so completion does not
		    			// start playback.
		    			if (cacheService != null) {
		    	    		cacheService.requestDownload(requestItem.getUri(), false, false);
		    			} else {
	    					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
	    							null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", requestItem.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
							startService(intent);
		    			}
		    		}
		    	}
				break;
			case 13: // Cancel download from context menu
				if (playlist != null && cacheService != null) {
					AudioItem itemToCancel = playlist.getItem(index);
					if (itemToCancel != null)
						cacheService.cancelDownload(itemToCancel.getUri());
				}
		    	break;
			case 14: // Stream from context menu
				playTrack(index);
				Analytics.sendTrackingEvent(GROUP_NAME, "Play", "Podcast17372");
		    	break;
			case 15: // Play from context menu
		    	playTrack(index);
		    	Analytics.sendTrackingEvent(GROUP_NAME, "Play", "Podcast17372");
				break;
			case 16: // Pause from context menu
				// Pause and stop act only when the service plays this playlist and the row is its
				// current track; other rows do nothing.
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setUserInitiated(true);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
    			}
				break;
			case 17: // Stop from context menu
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setUserInitiated(true);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
    			}
				break;
			case 18: // Rewind from context menu
				// For the row the service is playing, the service seeks to 0 and the cached
				// progress is reset. For any other row, only the cached progress is reset, which
				// needs the cache bound. The rows are redrawn only when one of these happened.
				if (audioService != null && playlist != null) {
					boolean doRefresh = false;
					if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
						if (cacheService != null) {
				    		String uri = playlist.getUri(index);
				    		cacheService.setProgress(uri, 0);
				    	}
						doRefresh = true;
					} else if (cacheService != null) {
			    		String uri = playlist.getUri(index);
			    		cacheService.setProgress(uri, 0);
			    		doRefresh = true;
					}
					if (doRefresh) {
		    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    			if (adapter != null)
		    				adapter.notifyDataSetChanged();
					}
				}
		    	break;
	    	case 19: // Delete Downloaded file
	    		if (playlist != null) {
		    		AudioItem requestItem = playlist.getItem(index);
		    		if (requestItem != null) {
		    			// Direct call when the cache is bound, otherwise a DELETE intent to the
		    			// cache service carrying the same URI.
		    			if (cacheService != null) {
		    				cacheService.deleteItem(requestItem.getUri());
		    			} else {
	    					Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
	    							null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", requestItem.getUri());
							startService(intent);
		    			}
		    		}
	    		}
				break;
			default:
				handled = super.onContextItemSelected(item);
	    	}
    	} else {
    		handled = super.onContextItemSelected(item);
    	}
        return handled;
    }
    
    /**
     * Sets up the action bar, the list and its context menu, then restores the track-info and
     * status fields from the bundle. It then chooses how to get a playlist. If the manager is idle
     * and the resources are expandable, it requests a load. If they are not expandable, it builds
     * the playlist from the resource arrays and fills the list now. If a load or expansion is
     * already running, it only restores the refresh flags and spinner and waits for the broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        Analytics.setAppContext(this);
        if (themeId == -1)
        	themeId = ActionBarHelper.getActivityIndex(this);
		// Set up the action bar
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, THEME_NAME));
			ActionBarHelper.setupNavigation(this, actionBar, themeId);
		}
        ListView listView = getListView();
        registerForContextMenu(listView);
		// Semi-transparent frosting behind the list
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
        // Records that a track-info fetch was under way when the previous instance saved its
        // state.
        boolean had7 = false;
        if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	lastHtml = savedInstanceState.getString("LastBad7Html");
    		infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		had7 = (infoItem != null);
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	statusText = savedInstanceState.getString("StatusText");
	    	// setContentView has already run, so the title view can be found and the restored text
	    	// shown at once.
	    	if (statusText != null)
	    		setTrackTitle(statusText);
	    	progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // A load or expansion already in progress, such as one started before recreation, will be
        // answered by broadcast, so no new request is sent then.
        boolean isLoadingOrExpanding = Podcast17372_PlaylistManager.isLoadingOrExpanding(this);
        pendingRestore = false;
        if (!isLoadingOrExpanding) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17372_track_types, R.array.Podcast17372_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Track info was open or being fetched, so max age 0 is sent; otherwise the
				// one-day limit applies.
				loadPlaylist((showingTrackInfo || had7) ? 0 : PLAYLIST_MAX_AGE_MSECS);
			} else {
	    		playlist = new PlaylistBuilder(this)
					.setName("Podcast17372/podcast_playlist_550333_529694_17372")
	    			.setTrackResources(this, R.array.Podcast17372_track_files,
	    					R.array.Podcast17372_track_titles, R.array.Podcast17372_track_descriptions,
	    					R.array.Podcast17372_track_types)
	    			.setSource(PlaylistSource.MANUAL)
	    			.setShuffleMode(getShuffleMode())
	    			.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17372_Episode")
	    			.build();
	    		updateList(listView);
			}
        } else {
        	// A fresh start has no saved flags, so they are computed; after recreation the
        	// restored values are kept.
        	if (savedInstanceState == null)
        		needRefreshAction = playlistExpandable =
        			Playlist.isExpandable(this, R.array.Podcast17372_track_types, R.array.Podcast17372_track_files);
        	// Only an expansion shows the spinner; a load in progress does not.
        	if (Podcast17372_PlaylistManager.isExpanding(this))
        		showRefreshing();
        }
        
    	// While this screen is in front, the volume keys adjust the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.init(this);
        // Save current rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
        		.getDefaultDisplay();
        if (display != null) {
        	// Stays -1 when no default display is available.
        	rotation = display.getRotation();
        }
    }

    /**
     * Builds entries for the long-pressed row, using the position as the item id and the group
     * numbers that onContextItemSelected switches on; rows outside the playlist get no menu. With
     * the cache bound, downloadable remote tracks not yet downloaded get download, cancel, stream,
     * pause, stop and rewind entries, and other tracks get play, pause, stop, rewind and delete.
     * Track info is added for every valid row, and share when allowShare is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is an AdapterContextMenuInfo because onCreate registered the list view for
        // context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position;
        pos += pageOffset;
    	if (playlist != null && playlist.isValidIndex(pos)) {
    		AudioItem item = playlist.getItem(pos);
			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (cacheService != null) {
		    	if (item != null && item.isDownloadable() && !item.isLocalFile() &&
		    			!cacheService.isDownloaded(item.getUri())) {
			        if (allowDownload) {
				    	String itemUri = item.getUri();
				    	boolean doDownload = true;
				    	if (cacheService != null) {
						    CacheStatus status = cacheService.getStatus(itemUri);
						    // Queued, downloading, downloaded or playing tracks get no download
						    // entries; STREAMING still allows a plain download but not
						    // download-and-play.
						    if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
						    	doDownload = false;
						    } else if (status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
						    	doDownload = false;
						    }
				    	}
				    	if (doDownload) {
			    			if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
				    			menu.add(11, info.position, 0,
					        			R.string.audio_context_menu_download_and_play);
			    			}
			    			menu.add(12, info.position, 0,
			    					R.string.audio_context_menu_download);
				    	}
			        }
			    	String itemUri = item.getUri();
			    	boolean canCancel = false;
			    	if (cacheService != null) {
					    CacheStatus status = cacheService.getStatus(itemUri);
					    // Cancel is offered only while DOWNLOADING, not while QUEUED.
					    if (status == CacheStatus.DOWNLOADING) {
					    	canCancel = true;
					    }
			    	}
				    if (canCancel) {
				        menu.add(13, info.position, 0,
			        			R.string.audio_context_menu_cancel_download);
			        }
		        	if (item != null) {
				    	itemUri = item.getUri();
				    	boolean doStream = true;
				    	if (cacheService != null) {
						    CacheStatus status = cacheService.getStatus(itemUri);
						    // Stream is offered unless the track is already streaming,
						    // downloading, downloaded or playing.
						    if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING) {
						    	doStream = false;
						    } else if (status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
						    	doStream = false;
						    }
				    	}
				    	if (doStream) {
			    			menu.add(14, info.position, 0,
	        					R.string.audio_context_menu_stream);
			    		}
		        	}
					boolean playingPlaylist = (audioService != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos));
    	    		if (playingPlaylist && audioService.isPlaying()) {
            			menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
    	    		}
			        // Stop and rewind need this row to be the service's current track, playing or
			        // paused. Otherwise rewind is offered when the cache holds stored progress for
			        // the row.
			        if (playingPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
            			menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
            			if (audioService != null && audioService.getPosition() > 0)
            				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
			        } else if (cacheService.getProgress(item.getUri()) > 0) {
        				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
			        }
		    	} else {
					boolean playingPlaylist = (audioService != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos));
			        // Player state here is read from the playlist rather than the service; play is
			        // offered unless this row is the current one and Playing.
			        PlayerState status = playlist.getPlayerState();
    	    		if (!playingPlaylist || status != PlayerState.Playing) {
            			menu.add(15, info.position, 0, R.string.audio_context_menu_play);
    	    		}
			        if (playingPlaylist) {
			        	// Pause is offered while Playing or Preparing, and stop in any state
			        	// except Stopped.
			        	if (status == PlayerState.Playing || status == PlayerState.Preparing) {
            				menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
			        	}
		        		if (status != PlayerState.Stopped) {
            				menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		        		}
        				if (audioService != null && audioService.getPosition() > 0)
            				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
			        } else if (cacheService.getProgress(item.getUri()) > 0) {
        				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
			        }
			        if (item != null && cacheService.isDownloaded(item.getUri())) {
			        	menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
			        }
		    	}
		    }
			if (allowShare)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
    	}
    }
    
    /**
     * Dialog 2 inflates the track info layout and keeps it in trackInfoView, which onPrepareDialog
     * fills and onSaveInstanceState reads the scroll offset from. Dialog 3 is the indeterminate
     * progress shown while info is being fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
    	switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2: // Got track info to display in dialog
			trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Podcast17372_TrackInfoOkListener(this))
					.setOnCancelListener(new Podcast17372_TrackInfoCancelListener(this))
					.create();
			break;
		case 3: // Attempting to get track info to display in dialog
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Podcast17372_TrackInfoProgressCancelListener(this));
			dialog = progressDialog;
	        break;
		default: // Let the Android SDK handle the dialog
			dialog = super.onCreateDialog(id);
			break;
    	}
        return dialog;
    }
    
    /**
     * The share item is kept as an action provider only when allowShareMenu is set, and removed
     * otherwise. The refresh item exists only when needRefreshAction is set; once it exists, a
     * spinner requested earlier through progressStarted is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_list_options_menu, menu);
	    if (allowShareMenu) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	            ShareActionProvider shareActionProvider = (ShareActionProvider)
	            		item.getActionProvider();
	            if (shareActionProvider != null) {
	                shareActionProvider.setShareHistoryFileName("share_history.xml");
	                shareActionProvider.setShareIntent(buildShareIntent());
	            }
	        }
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    ActionBarHelper.addMenuItems(inflater, menu);
	    if (needRefreshAction) {
		    refreshItem = menu.findItem(R.id.refresh);
		    if (progressStarted)
		    	showRefreshing();
	    } else {
	    	refreshItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch, drops the service reference so later null checks skip service
	 * calls, and clears the album art drawables.
	 */
	@Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;
		audioService = null;
		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
    }
    
    /**
     * Hands the playlist to the manager's static slot before launching the episode screen with the
     * track index; CLEAR_TOP brings an existing episode screen forward and closes any activities
     * above it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Forward the selected item to the episode view
        int index = position + pageOffset;
        if (index >= 0) {
	    	Intent intent = new Intent(this, Podcast17372_Episode.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.putExtra("TRACK_INDEX", index);
	    	Podcast17372_PlaylistManager.setCurrentPlaylist(playlist);
	        ActivityTracker.launch(this, new IntentRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Items not fully handled here set handled to false and go to ActionBarHelper, then to the
     * superclass. Shuffle items change the playlist and still pass through; repeat items pass
     * through only when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
    	switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
    		break;
    	case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
    		break;
    	case R.id.refresh:
    		// The scroll position is saved before expanding so updateList can restore it when the
    		// new playlist arrives.
    		saveListState();
			expandPlaylist();
			Analytics.sendTrackingEvent(GROUP_NAME, "Refresh", "Podcast17372");
			Analytics.logSecondaryEvent(GROUP_NAME, "Refresh", null);
    		break;
    	case R.id.share:
   	    	startActivity(buildShareIntent());
    		break;
    	case R.id.shuffle_mode_on: {
    		ShuffleMode order = ShuffleMode.SHUFFLE;
    		if (playlist != null) {
    			playlist.setShuffleMode(order);
    		}
			handled = false;
			break;
    	}
    	case R.id.shuffle_mode_off: {
    		ShuffleMode order = ShuffleMode.SEQUENTIAL;
    		if (playlist != null) {
    			playlist.setShuffleMode(order);
    		}
			handled = false;
			break;
    	}
    	case R.id.repeat_mode_off:
        	if (playlist != null)
        		setRepeatMode(RepeatMode.OFF, null);
        	else
        		handled = false;
			break;
    	case R.id.repeat_mode_single:
        	if (playlist != null)
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
        	else
        		handled = false;
			break;
    	case R.id.repeat_mode_all:
        	if (playlist != null)
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
        	else
        		handled = false;
			break;
    	case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (playingPlaylist && currentTrack != -1) {
					// This reuses the intent variable declared in the preferences case, since all
					// cases share one switch scope.
					intent = new Intent(this, Podcast17372_Episode.class);
			    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	intent.putExtra("TRACK_INDEX", currentTrack);
			    	Podcast17372_PlaylistManager.setCurrentPlaylist(playlist);
			        startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			handled = false;
    	}
    	if (!handled) {
    		if (ActionBarHelper.handleMenuItem(this, item))
    			handled = true;
    		else
    			handled = super.onOptionsItemSelected(item);
    	}
        return handled;
    }
    
    /**
     * Saves list position and player state on every pause, where updateList can later read them,
     * and resets the flag set by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
		// Save the selected item and current player state when the app stops
        super.onPause();
        saveListState();
        retainingConfig = false;
    }
    
	/**
	 * Dialog 2 copies the trackInfo fields into the views, hides each section's heading, divider
	 * and text when its field is empty, and restores the description scroll offset. Dialog 3
	 * starts the fetch. A live stream uses MetadataFetchTask unless isNewHtml says its URI is not
	 * new, in which case empty metadata is shown at once. An asset opens its file descriptor under
	 * the playlist folder for AssetTrackInfoTask, and any other track uses StreamInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) { // Track Info dialog
			if (showingTrackInfo && trackInfoView != null) {
				final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						view.setText(trackInfoTitle);
					else
						view.setText(getString(R.string.track_has_no_title));
				}
				View heading = (View) trackInfoView.findViewById(R.id.artist_heading);
				View division = (View) trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (division != null)
						division.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (division != null)
						division.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.album_heading);
				division = (View) trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (division != null)
						division.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (division != null)
						division.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.year_heading);
				division = (View) trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (division != null)
						division.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (division != null)
						division.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				division = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (division != null)
						division.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (division != null)
						division.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
				heading = (View) trackInfoView.findViewById(R.id.description_heading);
				division = (View) trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (division != null)
						division.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackInfoDescription);
						view.setVisibility(View.VISIBLE);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text has been laid out and
							// the content height is known.
							scrollView.post(new Podcast17372_ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (division != null)
						division.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) { // Announcing track info attempt
			AudioItem item = infoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
		    			infoItem = item;
						Podcast17372_StreamMetadataCallback taskCallback = new Podcast17372_StreamMetadataCallback(this, item);
		    	    	MetadataFetchTask task = new MetadataFetchTask(taskCallback);
		    	    	infoTask = task;
		    	    	task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
    			} else {
	    			infoItem = item;
		    		Podcast17372_TrackInfoCallback taskCallback = new Podcast17372_TrackInfoCallback(this, item);
		    		if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(taskCallback);
						infoTask = task;
	        			try {
	        				String filename = item.getUri();
	        				String folder = playlist != null ? playlist.getFolder() : null;
	        				// For example, folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3";
	        				// a null or empty folder leaves the name as it is.
	        				if (folder != null && !"".equals(folder)) {
	        					filename = folder + "/" + filename;
	        				}
			    			task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and the
							// error runnable is posted to the UI thread instead of starting a
							// task.
							e.printStackTrace();
			    			infoTask = null;
			    			infoItem = null;
							if (handler != null)
								handler.post(new Podcast17372_TrackInfoErrorRunnable(this, item));
						}
		    		} else {
		    	    	StreamInfoTask task = new StreamInfoTask(taskCallback);
		    	    	infoTask = task;
		    	    	task.execute(new String[] { item.getUri() });
		    		}
	    		}
			} else {
				// No item was chosen, so the missing-info runnable is posted instead of starting
				// any fetch.
				if (handler != null)
					handler.post(new Podcast17372_MissingTrackInfoRunnable(this));
				Analytics.logSecondaryEvent(GROUP_NAME, "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
    /**
     * The go-to-current-track item is visible only when the service plays this playlist and it has
     * a current index, the same test onOptionsItemSelected makes before opening the episode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem goToItem = menu.findItem(R.id.goto_current_track);
    	if (goToItem != null) {
	    	boolean isVisible = false;
	    	if (playlist != null && audioService != null) {
	    		boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    		int currentTrack = playlist.getCurrentIndex();
	    		if (playingPlaylist && currentTrack != -1)
	    			isVisible = true;
	    	}
	    	goToItem.setVisible(isVisible);
    	}
		return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * On return from the background, an EXPANDED status re-expands from resources, SAVED reloads
	 * with the one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// Decide from status whether to expand or reload the playlist
			PlaylistStatus playlistStatus = Podcast17372_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				 loadPlaylist(PLAYLIST_MAX_AGE_MSECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
    	// Only stored here; onResume applies it to the list and clears it.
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
    
    /**
     * Marks that the instance is being retained across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance(); 
    }
    
    /**
     * Saves the list state, the in-flight info item, the track-info texts and scroll offset, the
     * spinner and refresh flags and the status text under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The state is also kept in the field, so onResume reapplies it if the activity resumes
    	// without being recreated.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	if (infoItem != null)
    		outState.putParcelable("GettingTrackInfo", infoItem);
    	outState.putString("LastBad7Html", lastHtml);
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
    		final View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		// The offset is only written while the dialog is showing; without it, onCreate falls
    		// back to 0.
    		if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
		    	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressStarted);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }
	
    /**
     * Binds both services and registers the four receivers. Each step is guarded by its flag or
     * field so that a repeated onStart does not bind or register twice, and onStop undoes every
     * step. Each filter lists exactly the actions its receiver tests.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
        playMode = PodcastPreferences.getPlayMode(this);
		bindAudioService();
        // The cache bind gets its own pending flag so onStop can unbind it even before the
        // connection arrives.
        if (!audioCacheBound && !audioCacheBindPending) {
        	audioCacheBindPending = true;
	    	Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this,
	    			AudioCacheService.class);
	    	bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
        if (cacheReceiver == null) {
	        IntentFilter cacheFilter = new IntentFilter(
	                "com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
	        cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
	        cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
	        cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
	        cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
	        cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
	        cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
	        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheReceiver = new Podcast17372$AudioCacheServiceReceiver(this);
	        if (cacheReceiver != null)
	        	registerReceiver(cacheReceiver, cacheFilter);
        }
        if (audioReceiver == null) {
	        IntentFilter audioFilter = new IntentFilter(
	                "com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
	        audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
	        audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
	        audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
	        audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new Podcast17372$AudioServiceReceiver(this);
	        if (audioReceiver != null)
	        	registerReceiver(audioReceiver, audioFilter);
        }
        if (ringtoneReceiver == null) {
	        IntentFilter ringtoneFilter = new IntentFilter(
	                "com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Podcast17372$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null)
	        	registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        if (playlistReceiver == null) {
	        IntentFilter playlistFilter = new IntentFilter(
	                "com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.mivorio.dev529694.app550333.Podcast17372.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Podcast17372$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null)
	        	registerReceiver(playlistReceiver, playlistFilter);
        }
    	Analytics.trackScreen(this, GROUP_NAME);
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the cache refresh task. It unbinds both services, including binds still pending, detaches
     * the cache service from the adapter, unregisters every receiver, drops cached views and stops
     * the spinner.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	// A resource-built playlist is rebuilt in onCreate, so only an expandable one is saved.
    	if (playlistExpandable && !Podcast17372_PlaylistManager.isSavingOrExpanding(this))
    		savePlaylist();
    	if (cacheTask != null) {
    		cacheTask.cancel(true);
    		cacheTask = null;
    	}
    	// serviceStarting also triggers the unbind, because bindService was already called even if
    	// the connection has not arrived.
    	if (audioBound || serviceStarting) {
    		unbindService(audioConnection);
    		audioBound = false;
    		serviceStarting = false;
    	}
    	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    	// updateList passes the cache service back to the adapter once it is bound again.
    	if (adapter != null)
    		adapter.setCacheService((PlaylistListener) null);
        if (audioCacheBound || audioCacheBindPending) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBindPending = false;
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
    	// Cleared so setTrackTitle looks the title view up again after the next start.
    	titleView = null;
    	seekBar = null;
		hideRefreshing();
        ActivityTracker.onStop(this);
    	Analytics.startTracking(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
		AudioService target = audioService;
    }
}
