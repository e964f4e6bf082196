/*
 * Shows one podcast's episodes as a list and turns taps, menus and buttons into requests to the
 * audio, audio cache, playlist manager and ringtone services. An expandable playlist is loaded
 * from, or expanded into, a JSON file by the playlist manager, whose broadcasts hand the result
 * back. Otherwise the playlist is built directly from track resource arrays. onStart binds the
 * audio and cache services and registers four receivers that update the shared fields here; onStop
 * undoes the bindings and registrations.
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

public class Podcast17364 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Playlist on screen. The playlist manager receiver replaces it on load or expand, and for an
     * expandable playlist it stays null until one arrives.
     */
    Playlist playlist;
    PlaylistListener playlistListener;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was requested before the refresh menu item existed, so
     * onCreateOptionsMenu shows it once the item is created. It is saved and restored across
     * recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe a playlist that the manager must expand. It decides
     * between loading a saved file and building the list from resources, and whether onStop saves
     * and onRestart reloads.
     */
    private boolean playlistExpandable;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * When set, the next updateListAdapter call with a playlist and a bound service starts track
     * 0, under the conditions checked there, and then clears it.
     */
    boolean needsListRefresh;
    /**
     * Added to a list row position to get the playlist index in list taps and the context menu.
     */
    private int listItemOffset;
    /**
     * List scroll state from the saved bundle; onResume applies it once and then clears it.
     */
    private Parcelable savedListState;
    private boolean retainingInstance;
    private ImageView frostingImage;
    /**
     * Action bar navigation index for this list; -1 until onCreate asks ActionBarHelper for it.
     */
    int selectedListIndex = -1;   
    boolean audioCacheBound;
    /**
     * serviceBinding marks a bind request in flight, so startAudioService never binds twice.
     * onStop unbinds if either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Gate the context menu's ringtone, notification, alarm and share actions; shareActionEnabled
     * gates the share provider in the options menu separately.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * Set when onStart requests the cache service bind. Together with audioCacheBound it stops
     * onStart from binding twice and tells onStop to unbind.
     */
    private boolean audioCacheBindPending;
    final ShuffleMode getShuffleMode() {
    	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    	if (shuffleMode == null) {
    		if (playlist != null) {
    			shuffleMode = playlist.getShuffleMode();
    		} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
    		} else {
    			shuffleMode = ShuffleMode.SEQUENTIAL;
    		}
    	}
    	return shuffleMode;
    }
    
    /**
     * Stores the first visible row and its pixel offset from the list top, which updateListAdapter
     * restores with setSelectionFromTop. An empty list has no child, so the offset is 0. The
     * playlist's player state name and current track are added when a playlist exists.
     */
    private void saveListPosition() {
        ListView listview = getListView();
        int position = listview.getFirstVisiblePosition();
        View view = listview.getChildAt(0);
        int offset = view == null ? 0 : view.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor ed = preferences.edit();
			if (ed != null) {
				ed.putInt("listIndex", position); 
				ed.putInt("listTop", offset);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously before returning.
				ed.commit(); 
			}
		}
    }
    
    /**
     * Created once and reused, so each repeat-mode tap changes the text of the same toast.
     */
    private Toast statusToast = null;   
    
    /**
     * Applies the mode to the service and the playlist when present, then stores its name under
     * REPEAT_MODE in the preferences file that onClick reads to cycle modes. statusString is shown
     * as a short toast only when non-empty; options menu callers pass null, so they show no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusString) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor ed = preferences.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if (statusString != null && statusString.length() > 0) {
			if (statusString != null && statusString.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(statusString);
					statusToast.show();
				}
			}
		}
    }
    
    /**
     * True only when both the service and a playlist exist and the service holds the same
     * playlist. Receivers and transport buttons use it to decide whether service actions apply to
     * this list.
     */
    final boolean isPlayingThisPlaylist() {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    /**
     * Chooses share text in order. While the service is active, it uses the now-playing text,
     * unless that is empty or the no-track string, followed by the current item's URI. When the
     * service is not active, it uses the label of this playlist's current track. If the text is
     * still empty, it uses a listening-to line with the list's title.
     */
    private Intent buildShareIntent() {
    	String playingText = "";
		boolean isPlaying = false;
		if (audioService != null) {
			isPlaying =  audioService.isActive();
			if (isPlaying) {
				String albumName = audioService.getNowPlayingText();
				if (albumName != null && albumName.length() > 0 && !albumName.equals(getString(R.string.no_track))) {
					playingText = getString(R.string.listening_to, albumName);
				}
				AudioItem playingItem = audioService.getCurrentItem();
				if (playingItem != null) {
					if (playingText.length() > 0) {
						playingText += " ";
					}
					playingText += playingItem.getUri();
				}
			}
		}
		if (!isPlaying) {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				playingText = buildTrackLabel(audioItem);
			}
		}
		if (playingText.length() == 0) {
			String listName = ActionBarHelper.getActivityTitle(this, selectedListIndex);
			playingText = getString(R.string.listening_to, listName);
		}
    	
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, playingText);
	    return intent;
    }

    /**
     * Shows the spinner in the refresh item when the menu exists. Otherwise it records the request
     * in refreshInProgress, and onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		refreshInProgress = true;
    	}
    }
    
    /**
     * Clears both the spinner and any pending request, so a later menu creation will not restart
     * it.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	refreshInProgress = false;
    }
    
    /**
     * Asks the playlist manager to save the playlist
     */
    final void savePlaylist() {
		Intent playlistManagerIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.action.SAVE", null, Podcast17364.this, Podcast17364_PlaylistManager.class);
		playlistManagerIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17364_playlist.json");
		// The manager reads the playlist from its static current slot, so the slot is filled
		// before the service starts.
		Podcast17364_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManagerIntent);
    }

    /**
     * Builds a playlist holding only its name, source, modes and detail activity, puts it in the
     * manager's current slot, and asks the manager to fill it from the four track resource arrays
     * and save it to the JSON file. The PLAYLIST_EXPANDED or ERROR broadcast later stops the
     * spinner. If the builder returns null, a toast reports the failure and the list is redrawn
     * with the existing playlist.
     */
    final void expandPlaylist() {
		Intent playlistManagerIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17364_PlaylistManager.class);
		PlaylistBuilder plb = new PlaylistBuilder(this).setName("Podcast17364/podcast_playlist_550333_529694_17364").setSource(PlaylistSource.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev529694.app550333.Podcast17364_Episode");
		// This local shadows the field; the field changes only when the manager's
		// PLAYLIST_EXPANDED broadcast arrives.
		Playlist playlist = plb.build();
		if (playlist != null) {
			Podcast17364_PlaylistManager.setCurrentPlaylist(playlist);
			playlistManagerIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17364_track_files);
			playlistManagerIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17364_track_titles);
			playlistManagerIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17364_track_descriptions);
			playlistManagerIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17364_track_types);
			playlistManagerIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17364_playlist.json");
			playlistManagerIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistManagerIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
    }

    /**
     * Dialog ids for showDialog and onCreateDialog. DIALOG_GETTING_TRACK_INFO shows a spinner
     * while track details are fetched, and DIALOG_TRACK_INFO holds the details view.
     */
    private static final int DIALOG_MAIN = 0;
    private static final int DIALOG_TRACK_INFO = 2; 
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Binds the audio service, creating it if needed, unless a bind exists or is in flight.
     * serviceBinding is set before bindService, so a second call before the connection reports
     * back does nothing. It is called from onStart and after an autoplay download.
     */
    final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, Podcast17364.this, AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
    }

    /**
     * The same connection object is passed to every bind and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new Podcast17364_AudioConnection3(this);
    
	/**
	 * Track info dialog state, kept in fields so onSaveInstanceState can write it and onCreate can
	 * restore it after recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	AudioItem trackInfoItem;
	String trackInfoDescription;
	String trackInfoShoutcast;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Declared volatile, so a write from another thread is visible to the main thread. A live
	 * stream whose URL equals this value is shown without fetching metadata.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True for a non-null URL that differs from lastBadHtml; a null URL gives false.
	 */
	boolean isNewBadHtml(String html) {
		return (html != null && !html.equals(lastBadHtml));
	}
	
	TrackInfoTask trackInfoTask;

	Podcast17364_CacheLoadTask3 cacheLoadTask;

	/**
	 * Clears the fetch task and the pending item, so onSaveInstanceState stops treating a fetch as
	 * in progress. The display is then posted to the handler's queue instead of running inline.
	 */
	void showTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Podcast17364_TrackInfoRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Fills the track info fields from the item and, for a live stream, its metadata.
	 */
	void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// Compared by reference, so only the shared empty instance counts as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the title becomes item title, two line separators, then the song
			// title. For example, "Radio" and "Song A" give "Radio", a blank line, "Song A".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Builds the metadata block: online or offline from a non-zero or zero status, then
			// current and unique listeners, peak listeners, maximum listeners and bitrate, each on
			// its own line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Always blanked here, so onPrepareDialog hides the artist, album and year rows for every
		// track shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Returns true if the item at the given URI has a cached file on disk.
	 */
	boolean isCachedFileAvailable(String uri) {
		// Short-circuits on an unbound cache service or an empty URI before asking the service for
		// the file path.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Field initialisers run while the activity is constructed on the main thread, so runnables
	 * posted here run on that thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Keeps the text in statusText, which is saved with the instance state. The view is looked up
	 * lazily because onStop and playTrack clear the cached reference.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Looks up the elapsed-time view on first use and caches it.
	 */
	void setTimeCurrentText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
    /**
     * Wraps "title (album, artist, date) uri" in the listening_to string, listing only the parts
     * present. For example, title Ep1, no album, artist Ann and a date give "Ep1 (Ann, <short
     * date>) <uri>". An untitled item uses only its URI, and a null item puts an empty string into
     * the template.
     */
    private String buildTrackLabel(AudioItem audioItem) {
    	String trackTitle = "";
    	if (audioItem != null) {
    		String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				trackTitle = title;
				String album = audioItem.getAlbum();
				boolean hasAlbum = (album != null && album.length() > 0);
				String artist = audioItem.getArtist();
				boolean hasArtist = (artist != null && artist.length() > 0);
				String dateString = audioItem.getPubDate();
				boolean hasDate = (dateString != null && dateString.length() > 0);
				if (hasAlbum || hasArtist || hasDate) {
					trackTitle += " (";
					if (hasAlbum) {
						trackTitle += album;
						if (hasArtist) {
							trackTitle += ", " + artist;
						}
						if (hasDate) {
							trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						trackTitle += artist;
						if (hasDate) {
							trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						trackTitle += DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					trackTitle += ")";
				}
				// trackTitle already holds the non-empty title here, so a space always separates
				// it from the URI.
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += audioItem.getUri();
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackTitle = audioItem.getUri();
				}
			}
		}
		String listeningTo = getString(R.string.listening_to, trackTitle);
		return listeningTo;
    }

    /**
     * Sends the item at offset to SetRingtoneService, whose result arrives at SetRingtoneReceiver.
     * It refuses with a toast when external storage is not mounted, there is no playlist, the
     * index gives no item, the item is a live stream, or a ringtone is requested on a device whose
     * phone type is none.
     */
    private void setAsRingtone(int offset, int ringtoneTypeFlags) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(offset)) {
					item = playlist.getItem(offset);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String ringtoneTypeName = getRingtoneTypeName(ringtoneTypeFlags);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// Assumes a phone network unless the telephony service exists and reports
						// PHONE_TYPE_NONE. Only TYPE_RINGTONE is refused without one; notification
						// and alarm sounds still go through.
						boolean onPhoneNetwork = true;
						if (telephonyManager != null) {
							int phoneType = telephonyManager.getPhoneType();
							if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
								onPhoneNetwork = false;
							}
						}
						if (!onPhoneNetwork && ringtoneTypeFlags == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneTypeFlags);
							startService(serviceIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
    	} else {
    		String toast = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneTypeFlags));
    		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
    }

    /**
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.setAppContext(this);
        
        // The field starts at -1, so every creation asks ActionBarHelper for the navigation index.
        if (selectedListIndex == -1) {
	         selectedListIndex = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
        	ActionBarHelper.setupActionBar(supportActionBar, false, themeHelper.getIcon(this, "list"));
        	ActionBarHelper.setupNavigation(this, supportActionBar, selectedListIndex);
        }
        
		ListView listView = getListView();
		
        registerForContextMenu(listView);
    	
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	// ARGB with alpha 0x7f, a roughly half-transparent dark gray laid over the background.
        	frostingView.setBackgroundColor(0x7f333333);
        }
        
        boolean restoringTrackInfo;
		// On recreation, reads back the track info and refresh fields under the keys
		// onSaveInstanceState wrote. restoringTrackInfo is true when a fetch was pending or the
		// info dialog was showing.
		if (savedInstanceState != null) {
		    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		    lastBadHtml = savedInstanceState.getString("LastBad7Html");	
		    String message = "got mLastBad7Html: " + lastBadHtml;
		    trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
		    restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
		    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
		    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		    statusText = savedInstanceState.getString("StatusText");
		    if (statusText != null) {
		    	setTrackTitle(statusText);
		    }
		    refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction =savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
	    
        needsListRefresh = false;
        // While the manager is already loading or expanding, no new request is sent; its broadcast
        // will deliver the playlist. Expandability is recomputed only on a fresh start, and the
        // spinner is shown if an expansion is running.
        if (Podcast17364_PlaylistManager.isLoadingOrExpanding(Podcast17364.this)) {
	        if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17364_track_types, R.array.Podcast17364_track_files);
	        	needRefreshAction = playlistExpandable;
	        }
	        if (Podcast17364_PlaylistManager.isExpanding(Podcast17364.this)) {
	        	showRefreshProgress();
	        }
        } else {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17364_track_types, R.array.Podcast17364_track_files);
	        if (playlistExpandable) {
	        	needRefreshAction = true;
        		// Accepts a saved playlist up to 86400000 ms (24 hours) old; while the track info
        		// dialog is being restored, 0 is passed instead.
        		long maxAge = 86400000L;
        		if (showingTrackInfo || restoringTrackInfo) {
        			maxAge = 0;
        		}
        		loadPlaylist(maxAge);
	        } else {
	        	// A non-expandable playlist is built synchronously from the four resource arrays
	        	// and shown at once.
	        	playlist = new PlaylistBuilder(this).setName("Podcast17364/podcast_playlist_550333_529694_17364").setTrackResources(this, R.array.Podcast17364_track_files, R.array.Podcast17364_track_titles, R.array.Podcast17364_track_descriptions, R.array.Podcast17364_track_types).setSource(PlaylistSource.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev529694.app550333.Podcast17364_Episode").build();
	        	updateListAdapter(listView); 
	        }
        }
        
        // Volume keys then adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ScreenHelper.init(this);     
        
        Display display = ( (WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display .getRotation();
        }

	}
    
    /**
     * Asks the manager to load the saved JSON file with the given age limit. It answers with
     * PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist
     * instead.
     */
    private void loadPlaylist(long maxAge) {
		Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.action.LOAD", null, this, Podcast17364_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17364_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
    }
    
    /**
     * Creates the adapter on the first call; later calls hand it the current playlist and, if
     * bound, the cache service. Then the scroll position from saveListPosition is restored,
     * defaulting to row 0 at offset 0. Nothing happens when listView is null.
     */
    void updateListAdapter(ListView listView) {
    	if (listView != null) {
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17364));
    		} else {
    			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null) {
    				adapter.setPlaylist(playlist); 
    				if (audioCacheService != null) {
    					adapter.setCacheService(audioCacheService);
    				}
    			}
    		}
    		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    		if (preferences != null) {
    			int position = preferences.getInt("listIndex", 0);
    			int offset = preferences.getInt("listTop", 0);
    			getListView().setSelectionFromTop(position, offset);
    		}
    		// Starts track 0 only if the service is stopped, or paused on a different playlist, so
    		// a paused session of this same list is left alone.
    		if (needsListRefresh && playlist != null && audioService != null) {
    			boolean playingAlready = playlist.isSamePlaylist(audioService.getPlaylist());
    			if (audioService.isStopped() || (audioService.isPaused() && !playingAlready)) {
    				playTrack(0);
    			}
    			needsListRefresh = false;
    		}
    	}
    }

    /**
     * Moves the new playlist to the track the audio service is playing and hands it to the service.
     */
    void syncWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds this very playlist object, the index is left
				// alone. Otherwise the new list must be the same playlist as the service's, or the
				// method returns without handing the service anything.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Try to set the track to the same item that's playing
					int track = servicePlaylist.getCurrentIndex();
					// The service list's current index is kept only if it points at the item
					// actually playing. Otherwise the playing item is searched in the new list,
					// first with indexOf and then by URI, so a re-expanded list whose items are
					// new objects can still match.
					if (track == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(track), audioService.getCurrentItem())) {
						// Try to find the playing item in the new list
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							track = newPlaylist.indexOf(playingItem);
							if (track == -1) {
								// Try url-matching 
								track = newPlaylist.indexOfUri(playingItem.getUri());
							}
						} else {
							track = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(track)) {
						newPlaylist.setCurrentIndex(track);
					}
				}
				// Copies the service's player state so the rows show playing or paused correctly.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service has no playlist, which hands it the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
    }

    /**
     * Cancels the previous cache load task before creating and executing a new one. The cache
     * receiver calls this when this list's cache file has loaded.
     */
    void startCacheLoadTask() {
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
		}
		cacheLoadTask = new Podcast17364_CacheLoadTask3(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
    }
    
    Runnable listRefresher = new Podcast17364_ListRefresher(this);
    
    /**
     * Binds both services and registers the four receivers. Each step is guarded by a flag or a
     * null check, so calling onStart again without onStop neither binds nor registers twice;
     * onStop releases all of it.
     */
    @Override
    protected void onStart() {    	
    	super.onStart();
    	ActivityTracker.onStart(this);
        
        ActionBarHelper.setSelectedIndex(getSupportActionBar(), selectedListIndex);
        
        // Reread on every start, so a change made on the preferences screen applies on return.
        playbackSource = PodcastPreferences.getPlayMode(this);
        
        startAudioService();
        if (!audioCacheBound && !audioCacheBindPending) {
    		audioCacheBindPending = true;
    		bindService(new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
    	}
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Podcast17364$AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
            	registerReceiver(audioCacheServiceReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17364$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {		        	
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast17364$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
            	registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {		        	
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev529694.app550333.Podcast17364.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast17364$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, intentFilter);
            }
		}        
    	Analytics.trackScreen(this, "Podcast"); 
	}

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. Then it
     * cancels the cache load, unbinds both services, detaches the cache service from the adapter,
     * unregisters every receiver and drops cached views.
     */
    @Override
	protected void onStop() {
    	super.onStop();

		if (playlistExpandable && !Podcast17364_PlaylistManager.isSavingOrExpanding(Podcast17364.this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
    	PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
		if (playlistAdapter != null) {
			// The adapter lets go of the cache service before that binding is released below.
			playlistAdapter.setCacheService((PlaylistListener) null);
		}
		
		if (audioCacheBound || audioCacheBindPending) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBindPending = false;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cleared so setTrackTitle looks the view up again; the position receiver checks
		// progressSeekBar for null.
		trackTitleView = null;
		progressSeekBar = null; 
		
        // Drops any pending spinner request, so the next options menu starts without one.
        hideRefreshProgress();
		
		ActivityTracker.onStop(this);
    	Analytics.startTracking(this);
	}
    
    /**
     * Cancels a track info fetch in flight and drops the pending item, the service reference and
     * the frosting image's drawables, so the destroyed activity holds none of them.
     */
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();
    	AudioService audioServiceCopy = audioService;
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
    	trackInfoItem = null;
    	audioService = null;
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
      }

    /**
     * Static, so every instance shares it; when false, the context menu omits the download
     * entries.
     */
    private static boolean showDownloadOptions = true;
    
	/**
	 * Each is created and registered in onStart and unregistered and nulled in onStop; null means
	 * not registered.
	 */
	private Podcast17364$AudioServiceReceiver audioServiceReceiver;
	private Podcast17364$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private Podcast17364$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast17364$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * For an expandable playlist, acts on the manager's status. EXPANDED runs the expansion again,
     * and SAVED reloads the file with the 24-hour age limit. Any other status sends no request.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Podcast17364_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		long maxAge = 86400000L;
        		loadPlaylist(maxAge);
        	}
        }
    }
    
  	/**
  	 * Keeps the list scroll state until onResume applies it.
  	 */
  	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        
        savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Saves the list scroll state, the track info fields under the keys onCreate reads, and the
	 * refresh flags. The info dialog's scroll offset is taken only while the dialog is showing and
	 * its view exists.
	 */
	@Override
  	public void onSaveInstanceState(Bundle savedInstanceState) {
  		super.onSaveInstanceState(savedInstanceState);
  		
  		savedListState = getListView().onSaveInstanceState();
  		savedInstanceState.putParcelable("listState", savedListState);
  		
        // Non-null from choosing track info until showTrackInfo runs, so a recreated activity
        // knows a fetch was pending.
        if (trackInfoItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
  		savedInstanceState.putString("LastBad7Html", lastBadHtml);
  		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
  		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
  		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
  		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
  		savedInstanceState.putString("StatusText", statusText);
  	}
  	
  	/**
  	 * Records the scroll position on every pause, so updateListAdapter can return to it.
  	 */
  	@Override
  	protected void onPause() {
  		ActivityTracker.onPause(this);
  		super.onPause();
  		saveListPosition();
  		retainingInstance = false;
      }
  	
	@Override
	protected void onResume() {
  		super.onResume();
		if (savedListState != null) {
  			getListView().onRestoreInstanceState(savedListState);
  			savedListState = null;
  		}
		ActivityTracker.onResume(this);
  	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
    	retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Inflates the menu and removes share unless the share provider is enabled, then adds the
	 * ActionBarHelper items. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested earlier through refreshInProgress is shown now that the item exists.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);            

    	if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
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
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (refreshInProgress) {
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    // Called before the options menu is shown
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Shows "go to current track" only when the service plays this playlist and the playlist
    	// has a current index.
    	MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean thisPlaylistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				menuItem.setVisible(thisPlaylistIsPlaying && currentTrack != -1);
			} else {
				menuItem.setVisible(false);
			}
		}
    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Each item's id carries the row position set in onCreateContextMenu, and its group id selects
     * the action. Adding listItemOffset gives the playlist index: row 3 with offset 0 acts on
     * track 3. An id of -1 or an unknown group goes to the superclass. Every handled group returns
     * true, even when its guards let nothing happen.
     */
    @Override 
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = false;
        int index = menuItem.getItemId();
        if (index != -1) {
	        int subIndex = index + listItemOffset; 
	        Intent intent = null;
	        int groupId = menuItem.getGroupId();
	    	switch (groupId) {
	    	case MENU_ITEM_PLAY:
        		playTrack(subIndex);
	    		Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17364");
	    		break;
	        case MENU_ITEM_STREAM:
        		playTrack(subIndex);
        		Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17364");
	    		break;
	    	case MENU_ITEM_DOWNLOAD_AND_PLAY:
	    		if (playlist != null) {
	    			AudioItem item = playlist.getItem(subIndex);
					if (item != null) {
						// Skips live streams and items that are not downloadable. The bound cache
						// service is asked directly; otherwise the service is started with a
						// DOWNLOAD intent whose AUTOPLAY extra is true, and the cache receiver
						// plays the track on DOWNLOADED or ALREADY_IN_CACHE.
						if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
				    		if (audioCacheService != null) {
				    			audioCacheService.requestDownload(item.getUri(), false, true);
							} else { 
						        Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
						        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
						        startService(serviceIntent);
							}
							Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17364");
						}
					}
	    		}
	    		break;
	    	case MENU_ITEM_DOWNLOAD:
	    		if (playlist != null) {
	    			AudioItem item = playlist.getItem(subIndex);
					if (item != null) {
						if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
				    		if (audioCacheService != null) {
				    			audioCacheService.requestDownload(item.getUri(), false, false);
							} else {
						        Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
						        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
						        startService(serviceIntent);
							}
						}
					}
	    		}
	    		break;
	    	case MENU_ITEM_CANCEL_DOWNLOAD:
	    		if (playlist != null) {
	    			// Cancelling needs the bound cache service; with no binding this item does
	    			// nothing.
	    			if (audioCacheService != null) {
		    			AudioItem item = playlist.getItem(subIndex);
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
	    			}
	    		}
	    		break;
	        case MENU_ITEM_DELETE:
	    		if (playlist != null) {
	    			AudioItem item = playlist.getItem(subIndex);
					if (item != null) {
						// Deletes through the bound service, or starts the service with a DELETE
						// intent when unbound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item.getUri());
						} else {
					        Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", item.getUri());
					        startService(serviceIntent);
						}
					}
	    		}
	    		break;
	    	case MENU_ITEM_RINGTONE:
				// Each ringtone kind runs only when its own menu flag is enabled.
				if (ringtoneMenuEnabled) {
					setAsRingtone(subIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
	    	case MENU_ITEM_ALARM:
				if (alarmMenuEnabled) {
					setAsRingtone(subIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
	    	case MENU_ITEM_NOTIFICATION:
				if (notificationMenuEnabled) {
					setAsRingtone(subIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
	    	case MENU_ITEM_SHARE:
	    		if (shareMenuEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(subIndex);
						if (audioItem != null) {
					    	// Shares one item's label as plain text, falling back to a
					    	// listening-to line with the list title if the label is empty.
					    	String playingText = buildTrackLabel(audioItem);
				    		if (playingText.length() == 0) {
				    			String listName = ActionBarHelper.getActivityTitle(this, selectedListIndex);
				    			playingText = getString(R.string.listening_to, listName);
				    		}

				    	    intent = new Intent(android.content.Intent.ACTION_SEND);
				    	    intent.setType("text/plain");
				    	    intent.putExtra(android.content.Intent.EXTRA_TEXT, playingText);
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
	            break;
	        case MENU_ITEM_PAUSE:
	    		// Pause and stop act only on the track this playlist is currently playing, using
	    		// the service's own action strings.
	    		if (audioService != null && playlist != null) {
					boolean thisPlaylistIsPlaying = isPlayingThisPlaylist();
					if (thisPlaylistIsPlaying && playlist.isCurrentIndex(subIndex)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent2 = new Intent(audioService.getPauseAction(), null, Podcast17364.this, audioService.getClass());
				        startService(intent2);
					}
	    		}
	            break;
	        case MENU_ITEM_STOP:
	    		if (audioService != null && playlist != null) {
					boolean thisPlaylistIsPlaying = isPlayingThisPlaylist();
					if (thisPlaylistIsPlaying && playlist.isCurrentIndex(subIndex)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent2 = new Intent(audioService.getStopAction(), null, Podcast17364.this, audioService.getClass());
				        startService(intent2);
					}
	    		}
	            break;
	        case MENU_ITEM_REWIND:
	    		if (audioService != null && playlist != null) {
	    			// For the playing track, seeks to 0 and resets its saved cache progress. For
	    			// any other track, only the saved progress is reset, which playTrack would
	    			// otherwise send as SEEK_TO. The list is redrawn when anything changed.
	    			boolean refresh = false;
					boolean thisPlaylistIsPlaying = isPlayingThisPlaylist();
					if (thisPlaylistIsPlaying && playlist.isCurrentIndex(subIndex)) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
	    	    		if (audioCacheService != null) {
	    	    			audioCacheService.setProgress(playlist.getUri(subIndex), 0);
	    	    		}
	    	    		refresh = true;
					} else {
	    	    		if (audioCacheService != null) {
	    	    			audioCacheService.setProgress(playlist.getUri(subIndex), 0);
	    	    			refresh = true;
	    	    		}
	    			}
	    	    	if (refresh) {
	    				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	    				if (listAdapter != null) {
	    					listAdapter.notifyDataSetChanged();
	    				}
	    	    	}
	    		}
	    		break;
	        case MENU_ITEM_TRACK_INFO:
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(subIndex);
		    		if (audioItem != null) {
		    			audioItem.getTrackType().isLiveStream();
		    			// Kept for onPrepareDialog, which starts the fetch that suits the item's
		    			// type.
		    			trackInfoItem = audioItem;
		    			showDialog(DIALOG_GETTING_TRACK_INFO);
		    		}
	        	}
	    		break;
	        default:
	    		return super.onContextItemSelected(menuItem);
	    	}
	    	result = true;
        } else {
    		result = super.onContextItemSelected(menuItem);
    	}        
        return result;
    }
    
    // Context menu group ids
    private static final int MENU_ITEM_RINGTONE = 1;
    private static final int MENU_ITEM_NOTIFICATION = 2;
    private static final int MENU_ITEM_ALARM = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_TRACK_INFO = 6;
    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_DOWNLOAD = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_STREAM = 14;
    private static final int MENU_ITEM_PLAY = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_REWIND = 18;
    private static final int MENU_ITEM_DELETE = 19;
    
    /**
     * Bound audio cache service, or null. When it is null, callers here skip the step or start the
     * service with an intent instead.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Makes index the current track, hands the playlist to the service and starts a PLAY intent
     * for that index. SEEK_TO is added with the cached progress when it is 0 or more. The list
     * adapter must already be set, since its item at index is read. If serviceBound is false, the
     * same intent is also used to bind.
     */
    final void playTrack(int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setUserInitiated(true);
	    	// Ask the AudioService to start playing
			Intent intent = new Intent(audioService.getPlayAction(), null, Podcast17364.this, audioService.getClass()); 
	        intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
	        if (audioCacheService != null) {
	        	int startTime = audioCacheService.getProgress(audioItem.getUri());
	        	if (startTime >= 0) {
	        		intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", startTime);
	        	}
	        }
	        startService(intent);
	        // Dropped so the next setTrackTitle looks the title view up again.
	        trackTitleView = null;
	        if (!serviceBound) {
	        	serviceBinding = true;
	        	bindService(intent, audioConnection, BIND_AUTO_CREATE);
	        }
    	}
    }
	
    /**
     * Cached on first lookup by setTrackTitle; playTrack and onStop clear it.
     */
    TextView trackTitleView;
    /**
     * Moved by the audio service receiver's position updates, which skip it while null.
     */
    SeekBar progressSeekBar;
    TextView timeCurrentView;
    /**
     * Last title text, saved and restored across recreation.
     */
    private String statusText;
	boolean playerHasBeenPrepared = false;
	/**
	 * Reread from preferences in every onStart.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
    
    private int displayRotation = -1;
    
    /**
     * Bound audio service, or null; onDestroy clears it.
     */
    AudioService audioService;
    
    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and plays its current index, or 0 without a
     * playlist. Previous and next go through the service when it plays this playlist; otherwise
     * they only move this playlist's current index and redraw. With no playlist they show a toast.
     */
    @Override
    public void onClick(View view) {
    	if (view != null) {
    		int id = view.getId();
    		if (id == R.id.play) {
    			if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.updatePlaylist();
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
    				startService(intent);
    				Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17364");
    			}
    		} else if (id == R.id.pause) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    		} else if (id == R.id.stop) {
    			if (audioService != null) {
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    		} else if (id == R.id.prev) {
    			if (isPlayingThisPlaylist()) {
    				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
    			} else if (playlist != null) {
    				playlist.moveToPrevious();
    				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
    				if (listAdapter != null) {
    					listAdapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		} else if (id == R.id.next) {
    			if (isPlayingThisPlaylist()) {
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    			} else if (playlist != null) {
    				playlist.moveToNext(AdvanceMode.MANUAL);
    				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
    				if (listAdapter != null) {
    					listAdapter.notifyDataSetChanged();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		} else if (id == R.id.indicator_shuffle_box) {
    			if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
    				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
    				getString(R.string.audio_shuffle_is_on);
    			} else {
    				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    				getString(R.string.audio_shuffle_is_off);
    			}
    		} else if (id == R.id.indicator_repeat_box) {
    			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the mode that
    			// setRepeatMode stored; with nothing stored it starts from OFF, so the first tap
    			// sets ONE_TRACK. A stored name that is not a RepeatMode constant makes valueOf
    			// throw.
    			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    			switch (repeatMode) {
    			case OFF:
    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    				break;
    			default:
    				break;
    			}
    		}
    	}
    }
    
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    
    private ServiceConnection audioCacheConnection = new Podcast17364_AudioCacheConnection3(this);

    /**
     * Opens the episode screen for the tapped track, passing its index and sharing the playlist
     * through the manager's current slot. CLEAR_TOP brings back an episode screen already in the
     * task and closes those above it.
     */
    @Override
	protected void onListItemClick(ListView listView, View view, int selectedItem, long id) {
		int mappedItem = listItemOffset + selectedItem;
		if (mappedItem >= 0) {
			Intent intent = new Intent(this, Podcast17364_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", mappedItem);
			Podcast17364_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}
		
		super.onListItemClick(listView, view, selectedItem, id);
	}
	
    private ProgressTimer progressTimer = new ProgressTimer(new Podcast17364_PlayerCallbacks(this));

    /**
     * Adds per-track actions, using the row position as each item's id, which
     * onContextItemSelected reads back. Nothing is added for an invalid playlist index. Without
     * the cache service, only share, when enabled, and track info appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);	
    	AdapterView.AdapterContextMenuInfo info;
    	info = (AdapterView.AdapterContextMenuInfo) menuInfo; 	

    	int selection = info.position + listItemOffset;
		AudioItem audioItem = null;
		if (playlist != null && playlist.isValidIndex(selection)) {
			audioItem = playlist.getItem(selection);
			
	        if (audioItem != null) {
	        	menu.setHeaderTitle(audioItem.getTitle());
	        } else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        
			if (audioCacheService != null) {
				// Items playable without a download: not downloadable, local, or already
				// downloaded. Play is offered unless this exact track is playing. Pause appears
				// while it plays or prepares, stop unless it is stopped, rewind when the player
				// position or saved progress is above 0, and delete for a downloaded file.
				if (audioItem == null || !audioItem.isDownloadable() || audioItem.isLocalFile() || audioCacheService.isDownloaded(audioItem.getUri())) {
					boolean thisPlaylistIsPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean playingSelectedTrack = (thisPlaylistIsPlaying && playlist.isCurrentIndex(selection));
					// Uses the playlist's own player state here, not the service's.
					PlayerState playerState = playlist.getPlayerState();
					if (!playingSelectedTrack || playerState != PlayerState.Playing) {
				        menu.add(MENU_ITEM_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}
					if (playingSelectedTrack) {		
						if (playerState == PlayerState.Playing ||
							playerState == PlayerState.Preparing) {
							menu.add(MENU_ITEM_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
					    }
						if (playerState != PlayerState.Stopped) {
							menu.add(MENU_ITEM_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
					        menu.add(MENU_ITEM_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
			    		if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
					        menu.add(MENU_ITEM_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
			    		}
					}
					if (audioItem != null && audioCacheService.isDownloaded(audioItem.getUri())) {
				        menu.add(MENU_ITEM_DELETE, info.position, 0, R.string.audio_context_menu_delete);
					}
				} else {

					// Remote items not yet downloaded. Download options appear when the status
					// allows them, cancel while downloading, and stream when the status permits.
					// Pause, stop and rewind follow the service's playing and paused state.
					if (showDownloadOptions) {
						if (isItemDownloadableOrCancellable(audioItem.getUri())) {
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(MENU_ITEM_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(MENU_ITEM_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					if (isDownloading(audioItem.getUri())) {
						menu.add(MENU_ITEM_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					
					if (isItemPlayable(audioItem.getUri())) {
				        menu.add(MENU_ITEM_STREAM, info.position, 0, R.string.audio_context_menu_stream);
					}
					
					boolean thisPlaylistIsPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
					boolean playingSelectedTrack = (thisPlaylistIsPlaying && playlist.isCurrentIndex(selection));
					if (playingSelectedTrack && audioService.isPlaying()) {
						menu.add(MENU_ITEM_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
				    }
					if (playingSelectedTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(MENU_ITEM_STOP, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
					        menu.add(MENU_ITEM_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
			    		if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
					        menu.add(MENU_ITEM_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
			    		}
					}
					
				}
			}

	        if (shareMenuEnabled) {
		        menu.add(MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
	        }
	        menu.add(MENU_ITEM_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
		}
    }
    
   /**
    * False when the cache service is not bound.
    */
   private boolean isDownloading(String item) {
    	boolean result = false;
    	if (audioCacheService != null) {
 	    	CacheStatus status = audioCacheService.getStatus(item);
 	    	result = (status == CacheStatus.DOWNLOADING);
	    } else {
	    	result = false;
	    }
    	return result;
    }

	/**
	 * True when bound and the item is in none of STREAMING, DOWNLOADING, DOWNLOADED or PLAYING;
	 * this decides whether streaming is offered.
	 */
	private boolean isItemPlayable(String item) {
    	boolean result = false;
    	if (audioCacheService != null) {
    		CacheStatus status = audioCacheService.getStatus(item);
	    	result = (status != CacheStatus.STREAMING &&
	    			status != CacheStatus.DOWNLOADING &&
	    			status != CacheStatus.DOWNLOADED &&
	    			status != CacheStatus.PLAYING);
    	} else {
	    	result = false;
	    }
    	return result;
	}
	
	/**
	 * True when bound and the item is not QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, so a queued
	 * item gets no second download entry.
	 */
	private boolean isItemDownloadableOrCancellable(String item) {
    	boolean result = false;
    	if (audioCacheService != null) {
    		CacheStatus status = audioCacheService.getStatus(item);
	    	result = (status != CacheStatus.QUEUED &&
	    			status != CacheStatus.DOWNLOADING &&
	    			status != CacheStatus.DOWNLOADED &&
	    			status != CacheStatus.PLAYING);
    	} else {
	    	result = false;
	    }
    	return result;
	}
	
    /**
     * Managed dialogs are created once per id and reused. The info dialog keeps its inflated view
     * in trackInfoView, where onPrepareDialog and onSaveInstanceState reach it.
     */
    @Override 
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_MAIN:
        	dialog = DialogFactory.createDialog(this);
        	break;
        case DIALOG_TRACK_INFO:
    	    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
										  .setPositiveButton(android.R.string.ok, new Podcast17364_DialogOkListener(this))
										  .setOnCancelListener(new Podcast17364_DialogCancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new Podcast17364_ProgressCancelListener2(this));
	        break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    // Do on-the-fly, just before showing
    @Override 
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// For the info dialog, fills each section from the track info fields and hides heading,
    	// divider and text when a field is empty. For the fetching dialog, starts the lookup that
    	// later shows the info.
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
    		if (showingTrackInfo) {
    			if (trackInfoView != null) {
	    			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
	    			String titleString = null;
					if (titleText != null) {
						// An empty title shows the no-title string instead of hiding the row.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleString = trackInfoTitle;
						} else {
							titleString = getString(R.string.track_has_no_title);
						}
						titleText.setText(titleString);
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	    	        View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					String artistString = null;
	    	        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
	    	            if (artistLine != null) {
	    	                artistLine.setVisibility(View.VISIBLE);
	    	            }
	    	            if (artistText != null) {
	    					artistString = trackInfoArtist;
	    					artistText.setText(artistString);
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
	    			
	    	        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	    	        View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					String albumString = null;
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
	    	            if (albumLine != null) {
	    	                albumLine.setVisibility(View.VISIBLE);
	    	            }
						if (albumText != null) {
							albumString = trackInfoAlbum;
							albumText.setText(albumString);
							albumText.setVisibility(View.VISIBLE);
	    	            }
					} else {
						if (albumHeading != null) {
		    				albumHeading.setVisibility(View.GONE);
						}
	    	            if (albumLine != null) {
	    	                albumLine.setVisibility(View.GONE);
	    	            }
	    				if (albumText != null) {
	    					albumText.setVisibility(View.GONE);
	    	            }
					}
				
	    	        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	    	        View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					String yearString = null;
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
	    	            if (yearLine != null) {
	    	                yearLine.setVisibility(View.VISIBLE);
	    	            }
						if (yearText != null) {
							yearString = trackInfoYear;
							yearText.setText(yearString);
							yearText.setVisibility(View.VISIBLE);
	    	            }
					} else {  
						if (yearHeading != null) {
		    				yearHeading.setVisibility(View.GONE);
						}
	    	            if (yearLine != null) {
	    	                yearLine.setVisibility(View.GONE);
	    	            }
	    				if (yearText != null) {
	    					yearText.setVisibility(View.GONE);
	    	            }
					}
					
	    	        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    	        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					String shoutcastString = null;
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
	    	            if (shoutcastLine != null) {
	    	                shoutcastLine.setVisibility(View.VISIBLE);
	    	            }
						if (shoutcastText != null) {
							shoutcastString = trackInfoShoutcast;
							shoutcastText.setText(shoutcastString);
							shoutcastText.setVisibility(View.VISIBLE);
	    	            }
					} else {  
						if (shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.GONE);
						}
	    	            if (shoutcastLine != null) {
	    	                shoutcastLine.setVisibility(View.GONE);
	    	            }
	    				if (shoutcastText != null) {
	    					shoutcastText.setVisibility(View.GONE);
	    	            }
					}
					
	    	        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	    	        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					String descriptionString = null;
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
	    	            if (descriptionLine != null) {
	    	                descriptionLine.setVisibility(View.VISIBLE);
	    	            }
						if (descriptionText != null) {
		    				descriptionString = trackInfoDescription;
							descriptionText.setText(descriptionString);
							descriptionText.setVisibility(View.VISIBLE);
	    	                
							// Posted to the scroll view, so it runs after the new description has
							// been laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Podcast17364_ScrollToBottomRunnable2(this, scrollView));
							}
	    	            }
					} else {  
						if (descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.GONE);
						}
	    	            if (descriptionLine != null) {
	    	                descriptionLine.setVisibility(View.GONE);
	    	            }
	    				if (descriptionText != null) {
	    					descriptionText.setVisibility(View.GONE);
	    	            }
					} 
    			}
    		}
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
    		// Chooses the fetcher by item type. A live stream's metadata is fetched from its URL,
    		// unless that URL equals lastBadHtml, in which case empty metadata is shown. An asset
    		// is opened through a file descriptor, and anything else is read from its URI. Each
    		// task is kept in trackInfoTask so onDestroy can cancel it.
    		final AudioItem audioItem = trackInfoItem;
    		if (audioItem != null) {
    			if (audioItem.getTrackType().isLiveStream()) {
    		    	final String urlString = audioItem.getUri();
    		    	if (isNewBadHtml(urlString)) {
    		        	trackInfoItem = audioItem;
    		        	Podcast17364_MetadataRunnable metadataRunnable = new Podcast17364_MetadataRunnable(this, audioItem);
		    	        MetadataFetchTask task = new MetadataFetchTask(metadataRunnable);
		    	        trackInfoTask = task;
			        	task.execute(audioItem.getUri());
    		    	} else {
    		    		showTrackInfo(audioItem, StreamMetadata.empty());
    		    	}
    			} else {
    				trackInfoItem = audioItem;
    				Podcast17364_MetadataCallback callback = new Podcast17364_MetadataCallback(this, audioItem);
    		        if (audioItem.isAsset()) {
		    	        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
		    	        trackInfoTask = task;
		    	        try {
		    	        	String filename = audioItem.getUri();
		    	        	String audioFolder = playlist != null ? playlist.getFolder() : null;
		    	        	// For example, folder "audio" and file "ep1.mp3" open "audio/ep1.mp3";
		    	        	// a null or empty folder opens the file name as it is.
		    	        	if (audioFolder != null && !"".equals(audioFolder)) {
		    	        		filename = audioFolder + "/" + filename;
		    	        	}
		    	        	AssetFileDescriptor afd = getAssets().openFd(filename);
				        	task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Podcast17364_TrackInfoErrorRunnable(this, audioItem));
							}
						}
		    	    } else {
		    	        StreamInfoTask task = new StreamInfoTask(callback);
		    	        trackInfoTask = task;
			        	task.execute(audioItem.getUri());
		    		}
    			} 
    		} else {
				// With no item there is nothing to fetch, so the no-track runnable is posted and
				// the event logged.
				if (handler != null) {
					handler.post(new Podcast17364_NoTrackRunnable(this));
				}
	    		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
    	} else if (id == DIALOG_MAIN) {
			DialogFactory.prepareDialog(dialog);
		}
    }    

    /**
     * Items not consumed here go to ActionBarHelper and then the superclass. The shuffle items set
     * the playlist's mode but leave consumed false, so they continue down that chain.
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        	boolean consumed = false; 
        	switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				consumed = true;
				break;
			case R.id.preferences:
				{
					consumed = true;
					Intent intent = new Intent(this, PodcastPreferences.class);
					startActivity(intent);
				}
				break;
			case R.id.refresh:
				// Saves the scroll position first, so updateListAdapter returns to it when the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();

				consumed = true;

				Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17364");
				Analytics.logSecondaryEvent("Podcast", "Refresh", null);
				break;
			case R.id.share:
				consumed = true;
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
			{
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
				consumed = false;
			}
			break;
			case R.id.shuffle_mode_off:
			{
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
				consumed = false;
			}
			break;
			case R.id.repeat_mode_off:
		    	// Repeat items need a playlist and pass no toast text.
		    	if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
		    	}
				break;
			case R.id.repeat_mode_single:
		    	if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
		    	}
				break;
			case R.id.repeat_mode_all:
		    	if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
		    	}
				break;
			// Opens the episode screen at the playing track, as a list tap does, or shows a toast
			// when this playlist is not the one playing or has no current track.
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean thisPlaylistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					if (!thisPlaylistIsPlaying || currentIndex == -1) {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					} else {	
						Intent intent = new Intent(this, Podcast17364_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentIndex);
						Podcast17364_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				consumed = true;
				break;
			}
        	return consumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
    	AudioService audioServiceCopy = audioService;
    }
    
}
