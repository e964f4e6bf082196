/*
 * Shows one podcast's episodes as a list and connects that list to an audio playback service, a
 * download cache service and a playlist manager service. The playlist either comes straight from
 * resource arrays or, when expandable, is loaded or expanded by the manager, whose broadcasts the
 * nested receivers turn back into calls on this activity. onStart binds both services and
 * registers four receivers. onStop saves the playlist, unbinds the services and unregisters the
 * receivers, so the service and view fields are usable only between those calls and are
 * null-checked throughout. Playback, downloads, ringtones, sharing and a track-info dialog are
 * driven from the option menu, the player buttons and a per-row context menu.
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

public class Podcast17368 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Preference keys for the list scroll position and playback state written in
	 * savePlaylistState; bindListAdapter reads back the first two.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	/**
	 * Keys for the instance-state bundle. Each one pairs a put in onSaveInstanceState with a get
	 * in onCreate or onRestoreInstanceState.
	 */
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_BAD7_HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";
	/**
	 * File name sent with every LOAD, EXPAND and SAVE request, so the manager reads and writes a
	 * single file for this list.
	 */
	private static final String PLAYLIST_FILE_NAME = "Podcast17368_playlist.json";
	/**
	 * Detail screen recorded in each playlist built here.
	 */
	private static final String EPISODE_ACTIVITY_CLASS_NAME = "com.mivorio.dev529694.app550333.Podcast17368_Episode";
	private static boolean downloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Action-bar navigation index; it stays -1 until onCreate asks ActionBarHelper for it.
	 */
	int themeId = -1;
	/**
	 * Refresh menu item. It is null until onCreateOptionsMenu finds it, and stays null when
	 * canRefresh is false.
	 */
	private MenuItem refreshItem;
	private boolean canRefresh;
	/**
	 * Means a spinner is due but the menu item did not exist yet; onCreateOptionsMenu shows the
	 * spinner and the flag is cleared.
	 */
	private boolean refreshInProgress;
	/**
	 * List view state held from onRestoreInstanceState until onResume applies and clears it.
	 */
	private Parcelable listState;
	/**
	 * Playlist shown in the list. The manager receiver replaces it after loads and expansions, and
	 * it is handed to the audio service before playback.
	 */
	Playlist playlist;
	PlaylistListener playlistListener;
	private PlayMode playbackMode = PlayMode.STREAM;
	private Podcast17368$AudioServiceReceiver audioServiceReceiver;
	private Podcast17368$AudioCacheServiceReceiver cacheServiceReceiver;
	private Podcast17368$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17368$PlaylistManagerReceiver playlistManagerReceiver;
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Cached title view, cleared in onStop and by playTrack so that setStatusText looks it up
	 * again.
	 */
	private TextView trackTitleView;
	private Toast toast = null;
	/**
	 * Service objects read under null checks everywhere, because they are only available while the
	 * services are bound.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * serviceBound with bindRequested, and audioCacheBound with cacheBindStarted, pair a live
	 * binding with a bind in flight. As a result onStart binds at most once, and onStop unbinds
	 * whenever either flag is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean audioCacheBound;
	private boolean cacheBindStarted;
	private boolean playlistExpandable;
	/**
	 * Feature switches with fixed starting values that gate the ringtone actions, context-menu
	 * sharing and the action-bar share item.
	 */
	private boolean callRingtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * When set, bindListAdapter auto-plays track 0 once if the service is idle; onCreate clears
	 * it.
	 */
	boolean pendingResume;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Running track-info fetch. It is cleared when a result is handed back and cancelled in
	 * onDestroy.
	 */
	TrackInfoTask loadTask;
	/**
	 * Cache refresh task; startCacheRefresh replaces it and onStop cancels it.
	 */
	CacheRefreshTask2 metadataTask;
	/**
	 * Track-info dialog contents, filled before dialog 2 is shown and kept across recreation
	 * through the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. It is saved in the bundle so that onCreate can tell a
	 * fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Compared with a live stream's URI in differsFromLastHtml; an equal value skips a new
	 * metadata fetch.
	 */
	volatile String lastMetadataHtml;
	private boolean retainingInstance;
	/**
	 * Added to list positions to get playlist indexes in the click and context-menu handlers.
	 */
	private int listOffset;
	boolean flag = false;
	/**
	 * Handler created with the activity, used to post fetch results and errors back to the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	Runnable refreshRunnable = new ProgressUpdater4(this);

	/**
	 * Starts a fresh expansion of the playlist from the track resource arrays and shows the
	 * refresh spinner while it runs.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17368_PlaylistManager.class);
		// The new playlist starts empty, with repeat OFF and the current shuffle order. It is
		// published as the manager's current playlist, and the receiver later reads that slot back
		// with getCurrentPlaylist.
		Playlist newPlaylist = new PlaylistBuilder(this).setName("Podcast17368/podcast_playlist_550333_529694_17368").setSource(PlaylistSource.MANUAL).setShuffleMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(EPISODE_ACTIVITY_CLASS_NAME).build();
		if (newPlaylist != null) {
			Podcast17368_PlaylistManager.setCurrentPlaylist(newPlaylist);
			// The manager is given resource ids rather than track data: files, titles,
			// descriptions and types, plus the file name and SAVE_AFTER_EXPANDING true. The
			// PLAYLIST_EXPANDED handler does not call savePlaylist itself.
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17368_track_files);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17368_track_titles);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17368_track_descriptions);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17368_track_types);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status
			// calls hideRefreshProgress.
			showRefreshProgress();
		}
		else {
			// If the builder returns null, no request is sent, and the list is rebound to whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listViewLocal = getListView();
			bindListAdapter(listViewLocal);
		}
	}

	/**
	 * Shuffle order for new and reloaded playlists. Because the local starts as SEQUENTIAL, the
	 * result is SEQUENTIAL on every call, and the playlist and service are not consulted.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;
		if (playbackOrder == null) {
			if (playlist != null) {
				playbackOrder = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				playbackOrder = audioService.getShuffleMode();
			}
			else {
				playbackOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playbackOrder;
	}

	/**
	 * Stores the list's scroll position, plus the playlist's player state and current index, in
	 * the activity's private preferences.
	 */
	private void savePlaylistState() {
		ListView listViewLocal = getListView();
		int currentPosition = listViewLocal.getFirstVisiblePosition();
		// The first visible row's top offset is kept too, so bindListAdapter can restore the exact
		// pixel position; an empty list gives 0. Example: row 12 scrolled up by 40 pixels stores
		// index 12 and top -40.
		View v = listViewLocal.getChildAt(0);
		int child = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(PREF_LIST_INDEX, currentPosition);
				ed.putInt(PREF_LIST_TOP, child);
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					// getPlayerState must return a value here, since its name is what gets stored.
					ed.putString(PREF_PLAYER_STATE, state.name());
					int currentIndex = playlist.getCurrentIndex();
					ed.putInt(PREF_CURRENT_TRACK, currentIndex);
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				ed.commit();
			}
		}
	}

	/**
	 * Asks the manager to write the current playlist to the playlist file. The playlist is handed
	 * over through setCurrentPlaylist, not in the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.SAVE", null, this, Podcast17368_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Podcast17368_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Ends a fetch. Clearing loadTask and trackInfoItem marks nothing as in progress, so a
	 * recreated activity does not see a pending fetch. The display work is then posted to the UI
	 * handler.
	 */
	private void fetchMetadata(AudioItem item, StreamMetadata metadata) {
		loadTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoDisplayTask(this, item, metadata));
		}
	}

	/**
	 * True only for a non-null value that is unlike lastMetadataHtml. A null input gives false,
	 * and a null lastMetadataHtml makes any non-null input differ.
	 */
	private boolean differsFromLastHtml(String html) {
		boolean differs = false;
		if (html != null) {
			if (! html.equals(lastMetadataHtml)) {
				differs = true;
			}
		}
		return differs;
	}

	private String statusText;
	/**
	 * Keeps the text in statusText so onSaveInstanceState can save it, then shows it in the title
	 * view, which is looked up on first use.
	 */
	private void setStatusText(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * Applies a repeat mode to the service and the playlist when they exist, and stores its name
	 * under REPEAT_MODE, which the repeat indicator reads back to cycle modes. A non-empty message
	 * is shown through one reused toast, so quick taps replace its text instead of queueing
	 * toasts.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Starts playback of the track at index. A list adapter is required, and index must be valid
	 * for it, because the item is taken from the adapter without a range check.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				// The service is given this playlist and refreshed before PLAY, so TRACK_INDEX
				// indexes the same list.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setUserInitiated(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = index;
				intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
				// A saved listening position from the cache service is passed as SEEK_TO; a
				// negative value means none, and then no seek extra is sent. Example: 90000
				// resumes at that position, while -1 plays from the start.
				if (cacheService != null) {
					int cachedPosition = cacheService.getProgress(item.getUri());
					if (cachedPosition >= 0) {
						intent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", cachedPosition);
					}
				}
				startService(intent);
				// Cleared so the next status update looks up the title view again.
				trackTitleView = null;
				// If not yet bound, the same PLAY intent is used to bind. bindRequested stops
				// startAudioService from binding a second time.
				if (! serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Builds the share and info sentence: the title, then artist, album and publication date in
	 * parentheses when present, then the URI, all placed into R.string.listening_to. Example:
	 * title Intro, artist Host, no album or date, and URI a.mp3 give Intro (Host) a.mp3 inside
	 * that string.
	 */
	private String describeItem(AudioItem item) {
		String itemDescription = "";
		if (item != null) {
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getPubDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				itemDescription = itemTitle;
				if (hasArtist || hasAlbum || hasYear) {
					itemDescription += " (";
					if (hasArtist) {
						itemDescription += artist;
						if (hasAlbum) {
							itemDescription += ", " + album;
						}
						if (hasYear) {
							// The date string is parsed by DateParser and printed as an
							// abbreviated date by DateUtils.
							itemDescription += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasAlbum) {
						itemDescription += album;
						if (hasYear) {
							itemDescription += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear) {
						itemDescription += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					itemDescription += ")";
				}
				// With a non-empty title the text is never empty here, so a space always separates
				// it from the URI.
				if (itemDescription.length() > 0) {
					itemDescription += " ";
				}
				itemDescription += item.getUri();
			}
			else {
				String desc = item.getUri();
				if (desc != null && desc.length() > 0) {
					itemDescription = item.getUri();
				}
			}
		}
		String shoutcastDetail = getString(R.string.listening_to, itemDescription);
		return shoutcastDetail;
	}

	/**
	 * Label for a RingtoneManager type, used in toasts. Any other type throws
	 * IllegalArgumentException, so callers pass only the three constants.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Removes the spinner from the refresh item and clears the pending flag, so a later menu
	 * rebuild does not show it again.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			String getting = getString(R.string.getting_track_info);
			progressDialog.setMessage(getting);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			break;
		case 2:
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its fields and its scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog trackInfoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DismissCancelListener2(this)).create();
			dialog = trackInfoDialog;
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
		if (id == 2) {
			// Fields are filled only while showingTrackInfo is set.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView trackInfoTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackInfoTitleText != null) {
						// An empty title shows the no-title string instead of a blank line.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							trackInfoTitleText.setText(trackInfoTitle);
						}
						else {
							trackInfoTitleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					// Every section follows the same rule. A non-empty value shows its heading,
					// divider and text. An empty or null value hides all three with GONE, so no
					// gap is left.
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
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
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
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
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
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
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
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
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted to the scroll view so the saved offset is applied after
								// the new text has been laid out.
								scrollView.post(new ScrollToRunnable(this, scrollView));
							}
						}
					}
					else {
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
		}
		else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				boolean isLiveStream = false;
				if (item.getTrackType().isLiveStream()) {
					isLiveStream = true;
				}
				if (isLiveStream) {
					// A live stream is fetched again only when its URI differs from
					// lastMetadataHtml; otherwise the dialog is filled at once with empty
					// metadata.
					if (differsFromLastHtml(item.getUri())) {
						trackInfoItem = item;
						LoadCallback listener = new LoadCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						loadTask = task;
						String[] param = {item.getUri()};
						task.execute(param);
					}
					else {
						fetchMetadata(item, StreamMetadata.empty());
					}
				}
				else {
					// Other tracks are read from the file itself: assets through a file
					// descriptor, and anything else by URI.
					trackInfoItem = item;
					MetadataCallback4 listener = new MetadataCallback4(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
						loadTask = task;
						try {
							String uri = item.getUri();
							// An asset path is prefixed with the playlist folder when one is set.
							// Example: folder audio and uri ep1.mp3 open audio/ep1.mp3.
							String folder = playlist != null ? playlist.getFolder() : null;
							String targetUri = uri;
							if (folder != null && ! "".equals(folder)) {
								targetUri = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(targetUri);
							AssetFileDescriptor[] param = {afd};
							task.execute(param);
						}
						catch(IOException exc) {
							exc.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new AssetErrorTask(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(listener);
						loadTask = task;
						String[] param = {item.getUri()};
						task.execute(param);
					}
				}
			}
			else {
				// With no item to describe, an error task is posted and the case is logged.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
				Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Sends the track at selection to SetRingtoneService as a ringtone, notification or alarm
	 * sound. It first checks, with a separate toast for each failure, that external storage is
	 * mounted, a playlist exists, the index is valid and the track is not a live stream.
	 */
	private void setRingtone(int selection, int ringtoneType) {
		boolean mounted = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mounted = true;
		}
		if (mounted) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(selection)) {
					track = playlist.getItem(selection);
				}
				if (track != null) {
					if (! track.getTrackType().isLiveStream()) {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean isPhone = false;
						// A missing TelephonyManager counts as a phone. Only the call ringtone
						// needs one, so notification and alarm sounds are allowed on devices
						// without telephony.
						if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
							isPhone = true;
						}
						if (isPhone || ! (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", track);
							// The service gets the item itself, the playlist folder and the type.
							// Its RINGTONE_SET or ERROR broadcast goes to SetRingtoneReceiver.
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests the saved playlist file, with maxAgeMillis passed as MAX_AGE_MILLISECS. A
	 * PLAYLIST_NOT_LOADED reply makes the receiver expand instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.action.LOAD", null, this, Podcast17368_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * True only when both the service and the playlist exist and the service's playlist matches
	 * this one by isSamePlaylist.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThisPlaylist = false;
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			playingThisPlaylist = playlist.isSamePlaylist(currentPlaylist);
		}
		return playingThisPlaylist;
	}

	/**
	 * Binds the audio service with the START action. While a bind is pending or live, repeated
	 * calls from onStart and the cache receiver do nothing.
	 */
	final void startAudioService() {
		if (! serviceBound && ! bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Attaches the playlist to the list. The adapter is created on the first call and updated in
	 * place afterwards, the saved scroll position is restored, and a pending resume is settled
	 * once.
	 */
	private void bindListAdapter(ListView listViewLocal) {
		if (listViewLocal != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast17368));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cacheService leaves the adapter's previous cache reference in place.
					if (cacheService != null) {
						adapter.setCacheService(cacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(PREF_LIST_INDEX, 0);
				int top = prefs.getInt(PREF_LIST_TOP, 0);
				// Defaults of 0 put the list at the top when nothing was saved.
				getListView().setSelectionFromTop(index, top);
			}
			// Auto-plays track 0 when the service is stopped, or paused on another playlist; a
			// paused session of this playlist is left alone. pendingResume is cleared either way.
			if (pendingResume && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && ! isCurrentPlaylist)) {
					playTrack(0);
				}
				pendingResume = false;
			}
		}
	}

	/**
	 * With a menu item, the spinner is shown now. Without one, the request is recorded in
	 * refreshInProgress, and onCreateOptionsMenu replays it once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

	/**
	 * Share text priority: when the service is active, its now-playing text (unless it equals the
	 * no-track string) plus the current item's URI. Otherwise, the playlist's current item through
	 * describeItem. As a last resort, the activity title.
	 */
	private Intent buildShareIntent() {
		String detail = "";
		if (audioService != null && audioService.isActive()) {
			String currentTrack = audioService.getNowPlayingText();
			if (currentTrack != null && currentTrack.length() > 0 && ! currentTrack.equals(getString(R.string.no_track))) {
				detail = getString(R.string.listening_to, currentTrack);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (detail.length() > 0) {
					detail += " ";
				}
				detail = detail + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			detail = describeItem(playlist.getCurrentItem());
		}
		if (detail.length() == 0) {
			detail = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
		}
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, detail);
		return result;
	}

	/**
	 * The same connection objects are passed to bindService and unbindService, as the framework
	 * requires for unbinding.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection15(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

	private ProgressTimer progressHandler = new ProgressTimer(new VisibilityToggleTask(this));

	/**
	 * Text for a position in milliseconds, used for the elapsed-time label.
	 */
	static String formatTime(int position) {
		return TimeFormatter.formatMillis(position);
	}

	/**
	 * The static helpers from here on let the nested receivers and helper classes reach this
	 * activity's private members and fields.
	 */
	static void bindListAdapter(Podcast17368 podcast, ListView listViewLocal) {
		podcast.bindListAdapter(listViewLocal);
	}

	// Fills the track info fields from the item and, for live streams, from the stream metadata.
	static void fillTrackInfo(Podcast17368 podcast, AudioItem item, StreamMetadata metadata) {
		// With metadata, the song title goes under the item title after a blank line: Live Radio,
		// two line separators, then Now Song. With no song title or no metadata, only the item
		// title is used.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// The stream status block has five lines: online or offline from a nonzero status,
			// current and unique listeners, peak, maximum, and bitrate.
			podcast.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? podcast.getString(R.string.metadata_status_online)
							: podcast.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(podcast.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(podcast.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(podcast.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(podcast.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so the dialog hides those sections; the
		// description comes from the item.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
	}

	static boolean access$3100() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * cache service maps that URI to.
	 */
	static boolean isCached(Podcast17368 podcast, String uri) {
		return podcast.cacheService != null && uri != null && uri.length() > 0 && new File(podcast.cacheService.getPath(uri)).exists();
	}

	static void fetchMetadata(Podcast17368 podcast, AudioItem item, StreamMetadata metadata) {
		podcast.fetchMetadata(item, metadata);
	}

	// Keeps the current track and player state when the service is already playing this playlist.
	static void syncServicePlaylist(Podcast17368 podcast, Playlist loadedPlaylist) {
		// Nothing happens without a bound service or a loaded list. If the service had no
		// playlist, it simply receives the loaded one.
		if (podcast.audioService != null && loadedPlaylist != null) {
			Playlist oldPlaylist = podcast.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				// When the service still holds the activity's own instance, no index lookup is
				// needed. Otherwise, a service playlist that is a different list ends the sync
				// without touching the service.
				if (! oldPlaylist.isSameInstance(podcast.playlist)) {
					if (! oldPlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the item the service is
					// playing. Otherwise the item is looked up in the loaded list, first by item
					// and then by URI. Example: the service is on item B at old index 3, and B is
					// at index 5 of the loaded list, so 5 is set.
					if (index == -1 || ! AudioItem.isSameItem(oldPlaylist.getItem(index), podcast.audioService.getCurrentItem())) {
						AudioItem currentItem = podcast.audioService.getCurrentItem();
						if (currentItem != null) {
							index = loadedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one out of range, leaves the loaded list's index as it
					// was.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied so the list shows the same playing or paused state as
				// the service.
				loadedPlaylist.setPlayerState(podcast.audioService.getPlayerState());
			}
			podcast.audioService.setPlaylist(loadedPlaylist);
			podcast.audioService.updatePlaylist();
		}
	}

	static boolean access$3700() {
		return false;
	}

	static boolean differsFromLastHtml(Podcast17368 podcast, String html) {
		return podcast.differsFromLastHtml(html);
	}

	static boolean userInitiated() {
		return true;
	}

	/**
	 * Resets the saved dialog scroll so the next showing starts at the top, and returns the value
	 * it stored.
	 */
	static int resetTrackInfoScroll(Podcast17368 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Fixed at OFF; it does not read the REPEAT_MODE preference that setRepeatMode writes.
	 */
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Clearing helpers for nested classes; each one returns the value it stored.
	 */
	static AudioItem clearTrackInfoItem(Podcast17368 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	static boolean access$5000() {
		return false;
	}

	static TrackInfoTask clearLoadTask(Podcast17368 podcast) {
		podcast.loadTask = null;
		return null;
	}

	/**
	 * The label is looked up on first use and again after the field is cleared.
	 */
	static void setTimeCurrent(Podcast17368 podcast, String time) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(time);
		}
	}

	static void setStatusText(Podcast17368 podcast, String status) {
		podcast.setStatusText(status);
	}

	/**
	 * Cancels a previous refresh before starting a new one, so an older task is not left running
	 * beside it; onStop cancels it too.
	 */
	static void startCacheRefresh(Podcast17368 podcast) {
		if (podcast.metadataTask != null) {
			podcast.metadataTask.cancel(true);
		}
		podcast.metadataTask = new CacheRefreshTask2(podcast);
		if (podcast.metadataTask != null) {
			podcast.metadataTask.execute(new Void[0]);
		}
	}

	static void playFirstTrack(Podcast17368 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearPendingResume(Podcast17368 podcast) {
		podcast.pendingResume = false;
		return false;
	}

	static PlaylistListener clearPlaylistListener(Podcast17368 podcast) {
		podcast.playlistListener = null;
		return null;
	}

	private ImageView backgroundImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.setAppContext(this);
		if (themeId == -1) {
			themeId = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			boolean showLogo = false;
			ActionBarHelper.setupActionBar(ab, showLogo, themeHelper.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, ab, themeId);
		}
		ListView favoritesListView = getListView();
		this.registerForContextMenu(favoritesListView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		boolean trackInfoPending;
		// After recreation, restores the dialog fields, status text and refresh flags that
		// onSaveInstanceState saved.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastMetadataHtml = savedInstanceState.getString(STATE_LAST_BAD7_HTML);
			String msg = "got mLastBad7Html: " + lastMetadataHtml;
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			// A fetch under way, or an open dialog before recreation, counts as pending track
			// info.
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			canRefresh = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}
		else {
			trackInfoPending = false;
		}
		// Auto-resume starts off on every create.
		pendingResume = false;
		// If the manager is already loading or expanding, no second request is started, and its
		// broadcast reaches the playlist receiver.
		if (! Podcast17368_PlaylistManager.isLoadingOrExpanding(Podcast17368.this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17368_track_types, R.array.Podcast17368_track_files);
			if (playlistExpandable) {
				canRefresh = true;
				long maxAgeMillis = 86400000L; // One day
				// With track info pending, the load is sent with an age of 0 instead of one day.
				if (showingTrackInfo || trackInfoPending) {
					maxAgeMillis = 0L;
				}
				loadPlaylist(maxAgeMillis);
			}
			else {
				// A non-expandable playlist is built directly from the four resource arrays and
				// bound without the manager.
				playlist = new PlaylistBuilder(this).setName("Podcast17368/podcast_playlist_550333_529694_17368").setTrackResources(this, R.array.Podcast17368_track_files, R.array.Podcast17368_track_titles, R.array.Podcast17368_track_descriptions,R.array.Podcast17368_track_types).setSource(PlaylistSource.MANUAL).setShuffleMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity(EPISODE_ACTIVITY_CLASS_NAME).build();
				bindListAdapter(favoritesListView);
			}
		}
		else {
			// Only a fresh start recomputes expandability; after recreation the saved flags stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17368_track_types, R.array.Podcast17368_track_files);
				canRefresh = playlistExpandable;
			}
			// An expansion in progress gets the spinner again; if the menu item is not ready yet,
			// onCreateOptionsMenu shows it later.
			if (Podcast17368_PlaylistManager.isExpanding(Podcast17368.this)) {
				showRefreshProgress();
			}
		}
		// Volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		WindowManager wMgr = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wMgr.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Skipped while the manager is saving or expanding, so a second write of the playlist
			// file is not started.
			if (! Podcast17368_PlaylistManager.isSavingOrExpanding(Podcast17368.this)) {
				savePlaylist();
			}
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinding whenever a bind was requested covers the bindService calls from
		// startAudioService and playTrack. Both flags are reset so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
		if (listAdapter != null) {
			// The adapter lets go of the cache service before that service is unbound.
			listAdapter.setCacheService((PlaylistListener) null);
		}
		if (audioCacheBound || cacheBindStarted) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			cacheBindStarted = false;
		}
		// Receivers are set to null so onStart registers fresh ones.
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(Podcast17368.this);
		Analytics.startTracking(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(Podcast17368.this);
		super.onDestroy();
		AudioService service = audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, listState);
		// trackInfoItem is saved only while it is set, so onCreate reads null when no fetch was
		// under way.
		if (trackInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putString(STATE_LAST_BAD7_HTML, lastMetadataHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is read from its view only while it is showing; otherwise the
		// key is absent and onCreate uses 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, canRefresh);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable(STATE_LIST_STATE);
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
		savePlaylistState();
		retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Podcast17368_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeId);
		playbackMode = PodcastPreferences.getPlayMode(this);
		startAudioService();
		if (! audioCacheBound && ! cacheBindStarted) {
			cacheBindStarted = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheServiceReceiver == null) {
			// Cache broadcasts go to AudioCacheServiceReceiver; the three filters below feed the
			// audio, ringtone and playlist receivers.
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast17368$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17368$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17368$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17368.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast17368$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		Analytics.trackScreen(this, "Podcast");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (canRefresh) {
			// refreshItem is kept so the show and hide calls can set its action view.
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean isCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
				int trackIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && trackIndex != -1) {
					item.setVisible(true);
				}
				else {
					item.setVisible(false);
				}
			}
			else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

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
			Intent prefsIntent = new Intent(this, PodcastPreferences.class);
			startActivity(prefsIntent);
			consumed = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so bindListAdapter puts the refreshed
			// list back in place.
			savePlaylistState();
			expandPlaylist();
			Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17368");
			Analytics.logSecondaryEvent("Podcast", "Refresh", null);
			consumed = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			consumed = true;
			break;
		// Shuffle choices set the mode on the playlist but leave consumed false, so the item is
		// still passed on.
		case R.id.shuffle_mode_on:
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
			}
			break;
		case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
			}
			break;
		// Repeat choices count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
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
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && trackIndex != -1) {
					// The episode screen gets the index in the intent, and the playlist through
					// the manager's current-playlist slot.
					Intent intent = new Intent(this, Podcast17368_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					Podcast17368_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			consumed = true;
			break;
		}
		if (! consumed) {
			if (ActionBarHelper.handleMenuItem(this, item)) {
				consumed = true;
			}
		}
		if (! consumed) {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, the play request uses index 0.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17368");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					// Moving the cursor here does not start playback; it only changes which row is
					// marked current.
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				String toastMessage;
				if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
					toastMessage = getString(R.string.audio_shuffle_is_on);
				}
				else {
					ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
					toastMessage = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Reads the stored mode from the preference that setRepeatMode writes, defaulting
				// to OFF, and steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	protected void onListItemClick(ListView l, View v, int position,	long id) {
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast17368_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			String trackIndexName = "TRACK_INDEX";
			intent.putExtra(trackIndexName, trackIndex);
			Podcast17368_PlaylistManager.setCurrentPlaylist(playlist);
			// The launch goes through ActivityTracker, with the intent wrapped in IntentRunnable.
			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int menuItemIndex = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(menuItemIndex)) {
			AudioItem item = playlist.getItem(menuItemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (cacheService != null) {
				// Playback entries apply when nothing needs downloading: no item, an item that is
				// not downloadable, a local file, or a file already downloaded. Otherwise the
				// download entries below are used, and the item is non-null there.
				if (item == null || ! item.isDownloadable() || item.isLocalFile() || cacheService.isDownloaded(item.getUri())) {
					boolean isPlaying = false;
					if (audioService != null) {
						isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					}
					isPlaying = isPlaying && playlist.isCurrentIndex(menuItemIndex);
					PlayerState state = playlist.getPlayerState();
					// Play is offered unless this row is the current track and is already playing.
					if (! isPlaying || state != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isPlaying) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						// Rewind needs a nonzero position: from the service for the playing row,
						// or from the cache service's saved progress otherwise.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					if (item != null && cacheService.isDownloaded(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
				else {
					if (downloadEnabled) {
						String uri = item.getUri();
						boolean showDownload = false;
						if (cacheService != null) {
							CacheStatus status = cacheService.getStatus(uri);
							// Example: a status of QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
							// hides both download entries, while a STREAMING item keeps plain
							// download but loses download and play.
							showDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
						}
						if (showDownload) {
							if (cacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String uri = item.getUri();
					boolean showCancel = false;
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(uri);
						// Cancel appears only during DOWNLOADING, not while the item is QUEUED.
						if (status == CacheStatus.DOWNLOADING) {
							showCancel = true;
						}
					}
					if (showCancel) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String uriString = item.getUri();
					boolean showStream = false;
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(uriString);
						// Stream is hidden while the item is already streaming, downloading,
						// downloaded or playing.
						showStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
					}
					if (showStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					boolean isPlaying = false;
					if (audioService != null) {
						isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					}
					isPlaying = isPlaying && playlist.isCurrentIndex(menuItemIndex);
					if (isPlaying) {
						if (audioService.isPlaying()) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
					}
					if (isPlaying && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (cacheService.getProgress(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}
			}
			// Share and track info are added for every valid row, even when the cache service is
			// not bound.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int menuItemIndex = itemId + listOffset;
			switch (item.getGroupId()) {
			case 15:
				playTrack(menuItemIndex);
				Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17368");
				break;
			case 16:
				// Pause, stop and rewind act on the service only if this row is the service's
				// current track in this playlist.
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					isPlaying = isPlaying && playlist.isCurrentIndex(menuItemIndex);
					if (isPlaying) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					isPlaying = isPlaying && playlist.isCurrentIndex(menuItemIndex);
					if (isPlaying) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					isPlaying = isPlaying && playlist.isCurrentIndex(menuItemIndex);
					boolean update = false;
					if (isPlaying) {
						audioService.updatePlaylist();
						audioService.setUserInitiated(true);
						// Rewinding the playing row seeks to 0 and zeros its saved progress. For
						// any other row, only the saved progress is reset. The list is redrawn
						// whenever either change was made.
						audioService.seekTo(0);
						update = true;
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(menuItemIndex), 0);
						}
					}
					else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(menuItemIndex), 0);
							update = true;
						}
					}
					if (update) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Stream takes the same path as play.
			case 14:
				playTrack(menuItemIndex);
				Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17368");
				break;
			case 12:
				AudioItem listItem = null;
				if (playlist != null) {
					listItem = playlist.getItem(menuItemIndex);
					if (listItem != null) {
						String uri = listItem.getUri();
						if (listItem.isDownloadable() && ! listItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								// Download without autoplay. A bound cache service is called
								// directly; otherwise a DOWNLOAD intent starts the service with
								// AUTOPLAY false.
								cacheService.requestDownload(listItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", listItem.getUri());
								intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 11:
				AudioItem byteListItem = null;
				if (playlist != null) {
					byteListItem = playlist.getItem(menuItemIndex);
					if (byteListItem != null) {
						String uri = byteListItem.getUri();
						if (byteListItem.isDownloadable() && ! byteListItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								// Autoplay true makes the cache receiver start the track when its
								// DOWNLOADED or ALREADY_IN_CACHE broadcast arrives.
								cacheService.requestDownload(byteListItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", byteListItem.getUri());
								intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17368");
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					AudioItem listItem1 = null;
					if (cacheService != null) {
						listItem1 = playlist.getItem(menuItemIndex);
						if (listItem1 != null) {
							String uri = listItem1.getUri();
							cacheService.cancelDownload(uri);
						}
					}
				}
				break;
			case 1:
				// Ringtone groups 1 to 3 run only when their switch is on; setRingtone performs
				// the remaining checks.
				if (callRingtoneEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(menuItemIndex);
					boolean isLiveStream = false;
					if (item1 != null) {
						if (item1.getTrackType().isLiveStream()) {
							isLiveStream = true;
						}
						// The item is stored before showDialog(3), so onPrepareDialog has an item
						// to fetch.
						trackInfoItem = item1;
						showDialog(3);
					}
				}
				break;
			case 4:
				Intent shareIntent = null;
				if (shareEnabled) {
					AudioItem item1 = null;
					String detail = null;
					if (playlist != null) {
						item1 = playlist.getItem(menuItemIndex);
						if (item1 != null) {
							detail = describeItem(item1);
							// If the description is empty, the share text falls back to the
							// activity title.
							if (detail.length() == 0) {
								detail = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, detail);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 19:
				AudioItem delItem = null;
				if (playlist != null) {
					delItem = playlist.getItem(menuItemIndex);
					if (delItem != null) {
						String uri = delItem.getUri();
						if (cacheService != null) {
							// A DELETED broadcast for a URI in this playlist makes the cache
							// receiver show a toast.
							cacheService.deleteItem(uri);
						}
						else {
							Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", delItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				consumed = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
