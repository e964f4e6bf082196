/*
 * Shows a podcast playlist and lets the user play, stream, download, share and inspect its tracks.
 * The playlist is built from string-array resources or, when expandable, loaded, expanded and
 * saved by a manager service that answers with broadcasts. Podcast17373_PlaylistManager's shared
 * current playlist carries the object between them and to the episode screen. Playback uses a
 * bound AudioService and downloads a bound AudioCacheService; both bindings and four receivers are
 * set up in onStart and released in onStop. Track info comes from background tasks whose results
 * are posted back and shown in a managed dialog.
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

public class Podcast17373 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so one helper serves every instance of the activity; here it only supplies the list
	 * icon for the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means the navigation index has not been looked up yet. onCreate resolves it through
	 * ActionBarHelper, and it then selects the action bar entry in onStart and gives the activity
	 * title used as fallback share text.
	 */
	int themeIndex = -1;

	/**
	 * Refreshed from the preferences in every onStart.
	 */
	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * A single toast reused by setRepeatMode, so quick taps replace its text instead of queuing
	 * new toasts.
	 */
	private Toast toast = null;

	private TextView trackTitleView;

	SeekBar seekBar;
	TextView timeCurrentView;

	/**
	 * The playlist on screen. The playlist receiver replaces it when the manager delivers one, and
	 * it stays null while a load or expansion is pending, which is why most methods check it
	 * first.
	 */
	Playlist playlist;
	PlaylistListener playlistListener;
	boolean playlistLoading = false;

	/**
	 * Null until a service connection supplies it and again after onDestroy; bindService finishes
	 * asynchronously, so every use checks it first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * audioServiceBound marks a live connection and audioServiceBindRequested a bindService call
	 * still pending. Together they keep startAudioService and playTrack from binding twice, and
	 * onStop unbinds when either is set, then clears both.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBindRequested = false;

	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	private boolean showShareMenu = false;

	private final Handler handler = new Handler();
	private boolean configChanging;
	private int displayRotation = -1;

	/**
	 * Static, so it applies to every instance; when false the context menu offers no download
	 * entries.
	 */
	private static boolean downloadAllowed = true;

	/**
	 * The same connection objects must be passed to unbindService in onStop, so they are created
	 * once per activity.
	 */
	private ServiceConnection audioConnection = new Podcast17373_AudioServiceConnection(this);

	boolean audioCacheBound;
	private boolean audioCacheBinding;

	private ServiceConnection cacheConnection = new Podcast17373_AudioCacheServiceConnection(this);

	private Podcast17373$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17373$AudioServiceReceiver audioServiceReceiver;
	private Podcast17373$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17373$PlaylistManagerReceiver playlistReceiver;

	/**
	 * True for expandable playlists; it decides whether onCreateOptionsMenu keeps the refresh
	 * item, and it is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu honours
	 * it once the item is found, and it is saved in instance state.
	 */
	private boolean progressWhenReady;
	private MenuItem refreshMenuItem;
	private boolean playlistExpandable;
	/**
	 * List scroll state read in onRestoreInstanceState and applied in onResume, then cleared so it
	 * is applied only once.
	 */
	private Parcelable listState;
	private ProgressTimer progressTimer = new ProgressTimer(new Podcast17373_ProgressTickListener(this));

	Runnable refreshRunnable = new Podcast17373_RefreshListRunnable(this);

	private ImageView frostingView;

	/**
	 * Hands the playlist to the audio service, carrying over the service's current track
	 * when the service is playing a matching playlist.
	 */
	static void applyPlaylist(Podcast17373 activity, Playlist playlist)
	{
		// Without a bound service there is nothing to hand over, and a null playlist is not passed
		// on.
		if (activity.audioService != null && playlist != null)
		{
			Playlist current = activity.audioService.getPlaylist();
			if (current != null)
			{
				Playlist.prepareComparison();
				// When the service already holds the activity's own playlist object, no index
				// mapping is needed and only the player state is copied below.
				if (!current.isSameInstance(activity.playlist))
				{
					// A different playlist in the service is left alone: the method returns before
					// the player state copy and before setPlaylist, so that playback is not
					// replaced.
					if (!current.isSamePlaylist(playlist))
					{
						return;
					}
					int index = current.getCurrentIndex();
					// The service's playlist index counts only if it points at the item the
					// service is playing. Otherwise that item is looked up in the new playlist,
					// first with indexOf and then by URI. For example, with the service at index 3
					// but its current item found at position 5, the new playlist's current index
					// becomes 5.
					if (index == -1 || !AudioItem.isSameItem(current.getItem(index), activity.audioService.getCurrentItem()))
					{
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null)
						{
							index = playlist.indexOf(audioItem);
							if (index == -1)
							{
								index = playlist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1, or one outside the new playlist, leaves its current index as
					// it was.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}

				// The service's player state is carried into the new playlist.
				playlist.setPlayerState(activity.audioService.getPlayerState());
			}

			activity.audioService.setPlaylist(playlist);
			activity.audioService.updatePlaylist();
		}
	}

	/**
	 * Fills the fields shown by the track info dialog from the item and its stream metadata.
	 */
	static void fillTrackInfo(Podcast17373 activity, AudioItem item, StreamMetadata meta)
	{
		// StreamMetadata.empty() is compared by reference, so only null and that shared instance
		// take the plain branch below.
		if (meta != null && meta != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title goes under the item title after a blank line, giving for
			// example title, separator, separator, song.
			if (meta.getSongTitle().length() > 0)
			{
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + meta.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. The remaining lines put the listener counts,
			// peak, maximum and bitrate into their format strings, one per line.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(meta.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							meta.getCurrentListeners(), meta.getUniqueListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners, meta.getMaxListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, meta.getBitrate()))
					.toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections for results filled by this method.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service and a non-empty URI whose cache path exists as a file;
	 * it checks the disk, not the service's download status.
	 */
	static boolean isFileCached(Podcast17373 activity, String uri)
	{
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Applies the repeat mode to the service and the playlist, stores it under REPEAT_MODE in the
	 * preferences file that the repeat indicator reads back in onClick, and shows the text, if
	 * any, in the reused toast.
	 */
	private void setRepeatMode(RepeatMode mode, String text)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// commit writes synchronously, so the next tap on the repeat indicator reads the
				// new mode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (text != null && text.length() > 0)
		{
			if (text != null && text.length() > 0)
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(text);
					toast.show();
				}
			}
		}
	}

	boolean hasNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	volatile String lastBadHtml;

	void playTrack(int index)
	{
		if (playlist != null)
		{
			// The current index is set before the service gets the playlist, so the service sees
			// the chosen track as current.
			playlist.setCurrentIndex(index);
		}
		// The item is taken from the list adapter at the same index, so here adapter positions and
		// playlist indexes must match.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setUserInitiated(true);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, Podcast17373.this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
				if (audioCacheService != null)
				{
					// A saved position of 0 or more becomes a SEEK_TO extra, so a partly heard
					// episode resumes where the cache service recorded it; a negative value adds
					// no extra.
					int pos = audioCacheService.getProgress(item.getUri());
					if (pos >= 0)
					{
						playIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", pos);
					}
				}
				startService(playIntent);
				
				// Dropped so setTrackTitle looks the view up again.
				trackTitleView = null;
				// The play intent doubles as the bind intent, and the requested flag stops
				// startAudioService from binding a second time before the connection arrives.
				if (!audioServiceBound)
				{
					audioServiceBindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	private String statusText;

	/**
	 * Stores the text in statusText, which is saved in instance state and reapplied in onCreate,
	 * then shows it in the track title view, which is looked up lazily and skipped if the layout
	 * has none.
	 */
	void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.setAppContext(this);

		// Resolved only while still -1.
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getActivityIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// An ARGB colour: alpha 0x7F (127 of 255) over the grey 0x333333, so the frosting
			// darkens the background at about half opacity.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean needTrackInfo = false;
		// Restores the track info dialog state and the status line. needTrackInfo records that a
		// fetch was pending when the activity went away, because onSaveInstanceState stores
		// trackInfoItem only while a fetch is under way.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String text = "got mLastBad7Html: " + lastBadHtml;

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				needTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoPlay = false;
		// When the manager is idle, the playlist is loaded or built here. When it is already
		// loading or expanding, no new request is sent and the result arrives through
		// PlaylistManagerReceiver.
		if (!Podcast17373_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17373_track_types, R.array.Podcast17373_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// While showing or fetching track info, the saved playlist is loaded regardless of its age.
				long maxAgeDays = 1;
				if (showingTrackInfo || needTrackInfo)
				{
					maxAgeDays = 0;
				}
				// The limit is in milliseconds: 1 day gives 1 × 24 × 60 × 60 × 1000 = 86,400,000,
				// and 0 days gives 0.
				loadPlaylist(maxAgeDays * 24L * 60L * 60L * 1000L);
			}
			else
			{
				// A non-expandable playlist is built at once from the string-array resources, so
				// it is shown without a round trip through the manager.
				playlist = new PlaylistBuilder(this)
					.setName("Podcast17373/podcast_playlist_550333_529694_17373")
						.setTrackResources(this, R.array.Podcast17373_track_files, R.array.Podcast17373_track_titles, R.array.Podcast17373_track_descriptions,
								R.array.Podcast17373_track_types)
					.setSource(PlaylistSource.MANUAL)
					.setShuffleMode(getPlayOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17373_Episode")
					.build();
				refreshList(listView);
			}
		}
		else
		{
			// On a fresh start with the manager busy, the expandable and refresh flags are
			// computed here; after recreation the restored values are kept.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17373_track_types, R.array.Podcast17373_track_files);
			}
			
			if (Podcast17373_PlaylistManager.isExpanding(this))
			{
				// showProgress only records the request if the refresh item does not exist yet.
				showProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null)
		{
			displayRotation = d.getRotation();
		}
	}

	/**
	 * Builds share text: the title, then in parentheses whichever of album, artist and publication
	 * date are non-empty, then a space and the URI, all put into the listening_to string. For
	 * example, title T with artist A and a date gives T (A, short date) followed by the URI. An
	 * item with no title contributes only its URI, and a null item leaves the argument empty.
	 */
	private String describeTrack(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				String album = item.getAlbum();
				if (album != null && album.length() > 0)
				{
					hasAlbum = true;
				}
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0)
				{
					hasArtist = true;
				}
				String year = item.getPubDate();
				if (year != null && year.length() > 0)
				{
					hasYear = true;
				}
				if (hasAlbum || hasArtist || hasYear)
				{
					StringBuilder trackInfo = new StringBuilder();
					trackInfo.append(trackTitle);
					trackInfo.append(" (");
					if (hasAlbum)
					{
						trackInfo.append(album);
						if (hasArtist)
						{
							trackInfo.append(", ");
							trackInfo.append(artist);
						}
						if (hasYear)
						{
							trackInfo.append(", ");
							// The stored publication date string is parsed and shown as an
							// abbreviated date only.
							trackInfo.append(DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					}
					else if (hasArtist)
					{
						trackInfo.append(artist);
						if (hasYear)
						{
							trackInfo.append(", ");
							trackInfo.append(DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
						}
					}
					else if (hasYear)
					{
						trackInfo.append(DateUtils.formatDateTime(this,
								DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					}
					trackInfo.append(")");
					trackTitle = trackInfo.toString();
				}
				text = trackTitle.length() > 0 ? trackTitle + " " : trackTitle;
				text += item.getUri();
			}
			else
			{
				String name = item.getUri();
				if (name != null && name.length() > 0)
				{
					text += item.getUri();
				}
			}
		}
		text = getString(R.string.listening_to, text);
		return text;
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers pass only the three types handled.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String name;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound after a
	 * chain of checks, each of which ends in a toast when it fails: external storage must be
	 * mounted, a playlist must exist, the index must be valid and the item must not be a live
	 * stream.
	 */
	private void setRingtone(int index, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem sound = null;
				if (playlist.isValidIndex(index))
				{
					sound = playlist.getItem(index);
				}
				if (sound != null)
				{
					if (sound.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						boolean canSetRingtoneOnWifi = true;

						TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
						// A device reporting PHONE_TYPE_NONE is refused only for the ringtone
						// type; notification and alarm sounds still go through.
						if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
						{
							canSetRingtoneOnWifi = false;
						}

						if (!canSetRingtoneOnWifi && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The service gets the item, the playlist folder and the type, and its
							// result comes back as a SetRingtoneService broadcast.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_ITEM", sound);
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the file name and maximum age to the manager service. The answer comes later as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, not as a return value.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent(
				"com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.LOAD",
				null, this, Podcast17373_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME",
				"Podcast17373_playlist.json");
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share action provider is wired up only when showShareMenu is set; otherwise the
		// share item is removed from the inflated menu.
		if (showShareMenu)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// The refresh item is kept only for expandable playlists. Holding it lets showProgress put
		// the spinner there, and a spinner requested before the menu existed is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
			{
				showProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Binds the audio service with the START action unless a connection exists or one is pending;
	 * player type 2 matches the value sent in the other play intents here.
	 */
	final void startAudioService()
	{
		if (!audioServiceBound && !audioServiceBindRequested)
		{
			audioServiceBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();

		AudioService service = audioService;
		// A running info task is cancelled and the pending item dropped, so no fetch result is
		// kept for this destroyed activity.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		// The frosting view's drawables are cleared so the view no longer holds them after the
		// activity ends.
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Managed dialogs: each id is created here once and then set up in onPrepareDialog every time
	 * showDialog displays it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case DIALOG_AD:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
		{
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its text fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Podcast17373_TrackInfoOkListener(this))
					.setOnCancelListener(new Podcast17373_TrackInfoCancelListener(this))
					.create();
			break;
		}
		case DIALOG_GETTING_TRACK_INFO:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Podcast17373_GettingTrackInfoCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
		case DIALOG_AD:
			DialogFactory.prepareDialog(dialog);
			break;
		case DIALOG_TRACK_INFO:
		{
			// Each section (title, artist, album, year, stream status, description) is filled from
			// its trackInfo field. A null or empty field hides the heading, underline and text
			// together, so the dialog shows only what fillTrackInfo or the track info callback
			// supplied. An empty title shows track_has_no_title instead.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View subHeading = trackInfoView.findViewById(R.id.artist_heading);
				View underLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.VISIBLE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.GONE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				subHeading = trackInfoView.findViewById(R.id.album_heading);
				underLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.VISIBLE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.GONE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				subHeading = trackInfoView.findViewById(R.id.year_heading);
				underLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.VISIBLE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.GONE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				subHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				underLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.VISIBLE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.GONE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				subHeading = trackInfoView.findViewById(R.id.description_heading);
				underLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.VISIBLE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The runnable is posted to the scroll view, so it runs after the
							// layout pass that measures the new description text.
							scrollView.post(new Podcast17373_ScrollRestoreRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (subHeading != null)
					{
						subHeading.setVisibility(View.GONE);
					}
					if (underLine != null)
					{
						underLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		case DIALOG_GETTING_TRACK_INFO:
		{
			// Showing the progress dialog is what starts the fetch. The item comes from
			// trackInfoItem, set by the info menu entry or restored from saved state.
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					// A live stream's metadata is fetched unless its URI equals lastBadHtml; in
					// that case the result is delivered at once with empty metadata.
					if (hasNewHtml(item.getUri()))
					{
						trackInfoItem = item;
						Podcast17373_MetadataCallback callback = new Podcast17373_MetadataCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
					else
					{
						updateTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					trackInfoItem = item;
					Podcast17373_TrackInfoCallback callback = new Podcast17373_TrackInfoCallback(this, item);

					if (item.isAsset())
					{
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						infoTask = task;
						try
						{
							String fileName = item.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							// Asset files sit under the playlist folder when one is set: folder f
							// and URI a.mp3 open f/a.mp3.
							if (playlistFolder != null && !"".equals(playlistFolder))
							{
								fileName = playlistFolder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						}
						catch (IOException e)
						{
							// If openFd fails no task runs, so the state is cleared and the
							// failure is posted to the handler, which runs it after
							// onPrepareDialog returns.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new Podcast17373_ShowTrackInfoFailedRunnable(this, item));
							}
						}
					}
					else
					{
						StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item nothing can be fetched, so the failure is posted and logged.
				if (handler != null)
				{
					handler.post(new Podcast17373_ShowAudioItemNullRunnable(this));
				}
				Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}
		}
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);

		super.onPause();

		// The scroll position and player state are written here, in onPause, so they are stored
		// even if the process is ended while the activity is in the background.
		saveListPosition();

		configChanging = false;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge, the pair
	 * setSelectionFromTop takes in refreshList: row 12 scrolled 40 pixels up is stored as 12 and
	 * -40, and an empty list stores top 0. With a playlist, its player state name and current
	 * index are stored too.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt(PREFS_LIST_INDEX, index);
				editor.putInt(PREFS_LIST_TOP, top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Applied once the list is set up, then cleared so a later resume does not jump back to
		// it.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The state is held until onResume, when the list can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// trackInfoItem is non-null only while a fetch is pending, which is how onCreate tells
		// that the fetch must be resumed.
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		// These keys must match those read back in onCreate and onRestoreInstanceState.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				// The scroll offset is read from the live dialog view; when the dialog is not
				// showing, the last stored value is written instead.
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	private final static String PREFS_LIST_INDEX = "listIndex";
	private final static String PREFS_LIST_TOP = "listTop";

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.setSelectedIndex(getSupportActionBar(), themeIndex);

		// Read on every start, so a change made in the preferences screen takes effect on return.
		playMode = PodcastPreferences.getPlayMode(this);

		// Services are bound here and unbound in onStop, so they are held only while the activity
		// is started.
		startAudioService();

		// The binding flag keeps a pending cache bind from being requested twice.
		if (!audioCacheBound && !audioCacheBinding)
		{
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop nulls the field
		// after unregistering, so each start registers it once.
		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17373$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17373$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev529694.app550333.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17373$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast17373$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		Analytics.trackScreen(this, "Podcast");
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Only expandable playlists are saved, and not while the manager is saving or expanding;
		// an expansion started by expandPlaylist saves its result itself.
		if (playlistExpandable && !Podcast17373_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (cacheLoadTask != null)
		{
			// Cancelled with interruption allowed, and the field cleared so the cache receiver
			// creates a fresh task next time.
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (audioServiceBound || audioServiceBindRequested)
		{
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBindRequested = false;
		}

		// The adapter drops its cache service before the cache binding is released below.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheService(null);
		}

		if (audioCacheBound || audioCacheBinding)
		{
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped and looked up again when needed.
		trackTitleView = null;
		seekBar = null;

		// Removes any spinner and clears a deferred spinner request.
		hideProgress();

		ActivityTracker.onStop(this);

		Analytics.startTracking(this);
	}

	/**
	 * The intent carries only the file name; the playlist reaches the manager through
	 * setCurrentPlaylist, which has to be set before the service is started.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.SAVE", null, this, Podcast17373_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17373_playlist.json");
		Podcast17373_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds a playlist with name, source, order, repeat mode and detail activity but no track
	 * resources, and makes it the manager's current playlist. It sends the resource ids so the
	 * manager can fill it, and SAVE_AFTER_EXPANDING asks for a save afterwards. The filled
	 * playlist comes back with PLAYLIST_EXPANDED, and the spinner runs until then or until an
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev529694.app550333.Podcast17373.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast17373_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Podcast17373/podcast_playlist_550333_529694_17373")
				.setSource(PlaylistSource.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev529694.app550333.Podcast17373_Episode")
				.build();
		if (newPlaylist != null)
		{
			Podcast17373_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17373_track_files);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17373_track_titles);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17373_track_descriptions);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17373_track_types);
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.FILENAME", "Podcast17373_playlist.json");
			intent.putExtra("com.mivorio.dev529694.app550333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * True only with a connected service whose playlist isSamePlaylist as the activity's. The
	 * audio receiver and the previous and next buttons rely on it.
	 */
	final boolean isPlayingThisPlaylist()
	{
		if (audioService != null && playlist != null)
		{
			if (playlist.isSamePlaylist(audioService.getPlaylist()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// listOffset maps list rows to playlist indexes, so with offset 0 row 4 is track 4.
		// CLEAR_TOP brings back an episode screen already in the task instead of stacking another,
		// and the playlist reaches it through setCurrentPlaylist, not the intent.
		int index = position + listOffset;

		if (index >= 0)
		{
			Intent intent = new Intent(this, Podcast17373_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("TRACK_INDEX", index);
			
			Podcast17373_PlaylistManager.setCurrentPlaylist(playlist);
			
			ActivityTracker.launch(this, new IntentRunnable(this, intent));
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Builds the menu for one track. Each entry's group id names the action and its item id is the
	 * list row, which onContextItemSelected turns back into a playlist index by adding listOffset.
	 * Remote downloadable tracks not yet downloaded get download, cancel and stream entries; other
	 * tracks get play controls and a delete entry once downloaded. Share and info follow for any
	 * valid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;

		position += listOffset;
		if (playlist != null)
		{
			if (playlist.isValidIndex(position))
			{
				AudioItem item = playlist.getItem(position);
				if (item != null)
				{
					menu.setHeaderTitle(item.getTitle());
				}
				else
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (audioCacheService != null)
				{
					// This branch covers items that can be downloaded, are not local files and are
					// not yet downloaded.
					if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isDownloaded(item.getUri()))
					{
						if (downloadAllowed)
						{
							if (audioCacheService != null)
							{
								CacheStatus status = audioCacheService.getStatus(item.getUri());
								// Download entries appear only when the item is not queued,
								// downloading, downloaded or playing; download-and-play is also
								// hidden while it is streaming.
								boolean addDownloadItems = (status != CacheStatus.QUEUED
										&& status != CacheStatus.DOWNLOADING
										&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
								if (addDownloadItems)
								{
									if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING)
									{
										menu.add(AUDIO_LIST_MENU_GROUP_DOWNLOAD_AND_PLAY, info.position, 0,
												R.string.audio_context_menu_download_and_play);
									}

									menu.add(AUDIO_LIST_MENU_GROUP_DOWNLOAD, info.position, 0,
											R.string.audio_context_menu_download);
								}
							}
						}
						if (audioCacheService != null)
						{
							if (audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0,
										R.string.audio_context_menu_cancel_download);
							}
						}
						if (audioCacheService != null)
						{
							CacheStatus status = audioCacheService.getStatus(item.getUri());
							// Stream appears unless the item is already streaming, downloading,
							// downloaded or playing.
							boolean addStreamingItem = (status != CacheStatus.STREAMING
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);

							if (addStreamingItem)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_STREAM_MUSIC, info.position, 0,
										R.string.audio_context_menu_stream);
							}
						}
						boolean isPlayingThisTrack = false;
						if (audioService != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
							{
								if (playlist.isCurrentIndex(position))
								{
									isPlayingThisTrack = true;
								}
							}
						}
						// isPlayingThisTrack is true only with a non-null audioService, so the
						// service calls after it cannot meet null.
						if (isPlayingThisTrack && audioService.isPlaying())
						{
							menu.add(AUDIO_LIST_MENU_GROUP_PAUSE_MUSIC, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						// Stop needs this track playing or paused, and rewind also needs a
						// position above 0. For any other track, rewind is offered when the cache
						// service holds a saved position above 0.
						if (isPlayingThisTrack && (audioService.isPlaying() || audioService.isPaused()))
						{
							menu.add(AUDIO_LIST_MENU_GROUP_STOP_MUSIC, info.position, 0,
									R.string.audio_context_menu_stop);

							if (audioService != null && audioService.getPosition() > 0)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_REWIND_MUSIC, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						}
						else
						{
							if (audioCacheService.getProgress(item.getUri()) > 0)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_REWIND_MUSIC, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						}
					}
					else
					{
						boolean isPlayingThisTrack = false;
						if (audioService != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()))
							{
								if (playlist.isCurrentIndex(position))
								{
									isPlayingThisTrack = true;
								}
							}
						}
						// Here the playlist's own player state decides the controls: play unless
						// this track is playing, pause while it is playing or preparing, and stop
						// unless it is stopped.
						PlayerState state = playlist.getPlayerState();
						if (!isPlayingThisTrack || state != PlayerState.Playing)
						{
							menu.add(AUDIO_LIST_MENU_GROUP_PLAY, info.position, 0,
									R.string.audio_context_menu_play);
						}
						if (isPlayingThisTrack)
						{
							if (state == PlayerState.Playing || state == PlayerState.Preparing)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_PAUSE_MUSIC, info.position, 0,
										R.string.audio_context_menu_pause);
							}
							if (state != PlayerState.Stopped)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_STOP_MUSIC, info.position, 0,
										R.string.audio_context_menu_stop);
							}
							if (audioService != null && audioService.getPosition() > 0)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_REWIND_MUSIC, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						}
						else
						{
							if (audioCacheService.getProgress(item.getUri()) > 0)
							{
								menu.add(AUDIO_LIST_MENU_GROUP_REWIND_MUSIC, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						}

						// Delete is offered only for items the cache service reports as
						// downloaded.
						if (item != null && audioCacheService.isDownloaded(item.getUri()))
						{
							menu.add(AUDIO_LIST_MENU_GROUP_DELETE_DOWNLOAD, info.position, 0,
									R.string.audio_context_menu_delete);
						}
					}
				}
				if (canShare)
				{
					menu.add(AUDIO_LIST_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
				menu.add(AUDIO_LIST_MENU_GROUP_INFO, info.position, 0, R.string.track_info_dialog_title);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int itemId = item.getItemId();
		// An item id of -1 carries no row and goes to the default handling.
		if (itemId == -1)
		{
			return super.onContextItemSelected(item);
		}
		// Item ids are list rows, as set in onCreateContextMenu, and adding listOffset gives the
		// playlist index.
		int index = itemId + listOffset;
		switch (item.getGroupId())
		{
		case AUDIO_LIST_MENU_GROUP_PLAY:
			playTrack(index);
			Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17373");
			break;

		case AUDIO_LIST_MENU_GROUP_STOP_MUSIC:
			if (audioService != null && playlist != null)
			{
				boolean isPlayingThisTrack = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
				{
					if (playlist.isCurrentIndex(index))
					{
						isPlayingThisTrack = true;
					}
				}

				// Stop, and pause below, act only on the service's current track of this playlist;
				// the service's playlist is refreshed and the action marked user initiated before
				// the intent is sent.
				if (isPlayingThisTrack)
				{
					audioService.updatePlaylist();
					audioService.setUserInitiated(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			break;
		case AUDIO_LIST_MENU_GROUP_PAUSE_MUSIC:
			if (audioService != null && playlist != null)
			{
				boolean isPlayingThisTrack = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
				{
					if (playlist.isCurrentIndex(index))
					{
						isPlayingThisTrack = true;
					}
				}

				if (isPlayingThisTrack)
				{
					audioService.updatePlaylist();
					audioService.setUserInitiated(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			break;
		case AUDIO_LIST_MENU_GROUP_REWIND_MUSIC:
			if (audioService != null && playlist != null)
			{
				boolean isPlayingThisTrack = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
				{
					if (playlist.isCurrentIndex(index))
					{
						isPlayingThisTrack = true;
					}
				}

				boolean updated = false;
				// Rewind seeks the service to 0 and clears the saved resume position when the
				// track is current. Otherwise it only clears the saved position, which needs the
				// cache service. The list is redrawn only when one of these happened.
				if (isPlayingThisTrack)
				{
					audioService.updatePlaylist();
					audioService.setUserInitiated(true);
					audioService.seekTo(0);
					updated = true;

					if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(index), 0);
					}
				}
				else
				{
					if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(index), 0);
						updated = true;
					}
				}
				if (updated)
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case AUDIO_LIST_MENU_GROUP_STREAM_MUSIC:
		{
			playTrack(index);
			Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17373");
			break;
		}
		case AUDIO_LIST_MENU_GROUP_DOWNLOAD:
			if (playlist != null)
			{
				AudioItem sound = playlist.getItem(index);
				if (sound != null)
				{
					if (sound.isDownloadable() && !sound.getTrackType().isLiveStream())
					{
						// With the cache service bound, the download is requested directly.
						// Otherwise a DOWNLOAD intent starts the service with the URI and the
						// autoplay flag, false here and true for download-and-play, whose
						// DOWNLOADED broadcast then lets the cache receiver start playback.
						if (audioCacheService != null)
						{
							audioCacheService.requestDownload(sound.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent(
									"com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", sound.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			break;

		case AUDIO_LIST_MENU_GROUP_DOWNLOAD_AND_PLAY:
			if (playlist != null)
			{
				AudioItem sound = playlist.getItem(index);
				if (sound != null)
				{
					if (sound.isDownloadable() && !sound.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.requestDownload(sound.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent(
									"com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", sound.getUri());
							intent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17373");
					}
				}
			}
			break;

		case AUDIO_LIST_MENU_GROUP_DELETE_DOWNLOAD:
			if (playlist != null)
			{
				AudioItem sound = playlist.getItem(index);
				if (sound != null)
				{
					if (audioCacheService != null)
					{
						// Deletion also goes direct when bound and through a DELETE intent
						// otherwise; the DELETED broadcast then shows a toast if the URI is in
						// this playlist.
						audioCacheService.deleteItem(sound.getUri());
					}
					else
					{
						Intent intent = new Intent(
								"com.mivorio.dev529694.app550333.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", sound.getUri());
						startService(intent);
					}
				}
			}
			break;

		case AUDIO_LIST_MENU_GROUP_CANCEL_DOWNLOAD:
			if (playlist != null && audioCacheService != null)
			{
				AudioItem sound = playlist.getItem(index);
				if (sound != null)
				{
					audioCacheService.cancelDownload(sound.getUri());
				}
			}
			break;
		case AUDIO_LIST_MENU_GROUP_INFO:
			if (playlist != null)
			{
				AudioItem info = playlist.getItem(index);
				if (info != null)
				{
					info.getTrackType().isLiveStream();
					// trackInfoItem has to be set before showDialog, because onPrepareDialog reads
					// it to start the fetch.
					trackInfoItem = info;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		case AUDIO_LIST_MENU_GROUP_SET_RINGTONE:
			// Each ringtone entry runs only when its capability flag is set.
			if (canSetRingtone)
			{
				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case AUDIO_LIST_MENU_GROUP_SET_NOTIFICATION_SOUND:
			if (canSetNotification)
			{
				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case AUDIO_LIST_MENU_GROUP_SET_ALARM_SOUND:
			if (canSetAlarm)
			{
				setRingtone(index, RingtoneManager.TYPE_ALARM);
			}
			break;
		case AUDIO_LIST_MENU_GROUP_SHARE:
			if (canShare)
			{
				String text = null;
				Intent intent = null;
				if (playlist != null)
				{
					AudioItem sound = playlist.getItem(index);
					if (sound != null)
					{
						text = describeTrack(sound);
					}
					else
					{
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				// text stays null after either error toast, so nothing is sent; an empty
				// description falls back to the activity title. The send intent goes straight to
				// startActivity without a chooser.
				if (text != null)
				{
					if (text.length() == 0)
					{
						text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
					}

					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, text);
				}
				if (intent != null)
				{
					startActivity(intent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		// Every group listed above returns true, even when a guard skipped its action.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null)
		{
			boolean visible = false;
			if (playlist != null && audioService != null)
			{
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
				{
					// Visible only when the service plays this playlist and the playlist has a
					// current index.
					visible = playlist.getCurrentIndex() != -1;
				}
			}
			menuItem.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
		// The shuffle items change the playlist but leave handled false, so the item then also
		// goes to ActionBarHelper and, failing that, to the superclass.
		case R.id.shuffle_mode_on:
		{
			ShuffleMode mode = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(mode);
			}
			break;
		}
		case R.id.shuffle_mode_off:
		{
			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(mode);
			}
			break;
		}
		case R.id.repeat_mode_off:
			// Repeat items need a playlist; without one they stay unhandled.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, so refreshList can return to it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			Analytics.sendTrackingEvent("Podcast", "Refresh", "Podcast17373");
			Analytics.logSecondaryEvent("Podcast", "Refresh", null);
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// Stop goes to the service whichever playlist it is playing.
		case R.id.stop:
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.goto_current_track:
			if (playlist != null && audioService != null)
			{
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				// The episode screen opens only for the current track of a playlist the service is
				// playing; otherwise a toast says there is no current track.
				if (isPlayingThisPlaylist && currentTrackIndex != -1)
				{
					Intent episodeIntent = new Intent(this, Podcast17373_Episode.class);
					episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					episodeIntent.putExtra("TRACK_INDEX", currentTrackIndex);
					
					Podcast17373_PlaylistManager.setCurrentPlaylist(playlist);
					
					startActivity(episodeIntent);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}

		// Items not handled above go to ActionBarHelper first, then to the superclass.
		if (!handled)
		{
			if (ActionBarHelper.handleMenuItem(this, item))
			{
				handled = true;
			}
			else
			{
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * Gives the shuffle mode set on each playlist this activity builds or receives from the
	 * manager, and the one the shuffle indicator starts from.
	 */
	final ShuffleMode getPlayOrder()
	{
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Chooses the share text in this order: while the service is active, its now-playing text
	 * (ignoring the no_track placeholder) plus the current item's URI; otherwise describeTrack of
	 * the playlist's current item; if still empty, listening_to with the activity title.
	 * onCreateOptionsMenu hands the result to the share action provider.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.isActive())
		{
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (text.length() > 0)
				{
					text += " ";
				}
				text += item.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				text = describeTrack(playlist.getCurrentItem());
			}
		}
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Puts the indeterminate spinner in the refresh item; if the menu is not built yet,
	 * progressWhenReady keeps the request for onCreateOptionsMenu.
	 */
	private void showProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the spinner and any deferred request, so a later menu build does not show a stale
	 * spinner.
	 */
	final void hideProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps in the current playlist; a null
	 * cache service does not replace one the adapter already has. The saved scroll position is
	 * then restored, and a pending autoplay starts track 0 when the service is stopped, or paused
	 * on a different playlist.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17373));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
					{
						adapter.setCacheService(audioCacheService);
					}
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt(PREFS_LIST_INDEX, 0);
				int top = prefs.getInt(PREFS_LIST_TOP, 0);

				getListView().setSelectionFromTop(index, top);
			}

			if (pendingAutoPlay)
			{
				if (playlist != null && audioService != null)
				{
					boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !playlistIsCurrent))
					{
						playTrack(0);
					}
					// Cleared only when both playlist and service exist, so a call made before the
					// service connects keeps the request for a later refresh.
					pendingAutoPlay = false;
				}
			}
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// On return to an expandable playlist, the manager's last status decides: EXPANDED starts
		// another expansion, SAVED reloads the saved file with a one-day limit of 86,400,000 ms,
		// and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();

			PlaylistStatus status = Podcast17373_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAgeDays = 1;
				loadPlaylist(maxAgeDays * 24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Play hands the playlist to the service and starts its current index, or 0 when there
			// is no playlist.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

					startService(playIntent);

					Analytics.sendTrackingEvent("Podcast", "Play", "Podcast17373");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, Podcast17373.this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, Podcast17373.this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// While the service plays this playlist, previous and next go to the service;
				// otherwise only the playlist's current index moves and the list is redrawn.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, Podcast17373.this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, Podcast17373.this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				ShuffleMode mode = getPlayOrder();
				String text = null;
				if (mode == ShuffleMode.SEQUENTIAL)
				{
					mode = ShuffleMode.SHUFFLE;
					text = getString(R.string.audio_shuffle_is_on);
				}
				else
				{
					mode = ShuffleMode.SEQUENTIAL;
					text = getString(R.string.audio_shuffle_is_off);
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Reads the stored mode and cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF;
				// valueOf throws if the stored string names no RepeatMode.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev529694.app550333.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String text = null;
				switch (mode)
				{
				case OFF:
					mode = RepeatMode.ONE_TRACK;
					text = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					text = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					mode = RepeatMode.OFF;
					text = getString(R.string.repeat_is_off);
					break;
				}

				// setRepeatMode stores the new mode, so the next tap continues the cycle from it.
				setRepeatMode(mode, text);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks a configuration change in progress; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	int trackInfoScrollY;

	/**
	 * Called with a fetched result. It clears the pending task and item, so onSaveInstanceState no
	 * longer records a fetch to resume, then posts the result to the handler created with the
	 * activity, which shows it.
	 */
	void updateTrackInfo(AudioItem item, StreamMetadata meta)
	{
		infoTask = null;
		trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new Podcast17373_TrackInfoResultRunnable(this, item, meta));
		}
	}

	/**
	 * infoTask is the running fetch, cancelled in onDestroy; trackInfoItem is the item being
	 * fetched and is non-null only while a fetch is pending.
	 */
	TrackInfoTask infoTask;
	AudioItem trackInfoItem;

	/**
	 * Texts shown by the track info dialog, all saved in instance state so the dialog can be
	 * rebuilt after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Managed dialog ids passed to showDialog and switched on in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_AD = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	Podcast17373_CacheLoadTask cacheLoadTask;
	/**
	 * Asks refreshList to play the first track once a playlist and a connected service are both
	 * present; onCreate clears it.
	 */
	boolean pendingAutoPlay;
	/**
	 * Added to list rows to give playlist indexes in the click and context menu handlers.
	 */
	private int listOffset;
	private View trackInfoView;

	/**
	 * Context menu group ids; onContextItemSelected switches on them, so each must be distinct.
	 */
	private static final int AUDIO_LIST_MENU_GROUP_PLAY = 15;
	private static final int AUDIO_LIST_MENU_GROUP_STOP_MUSIC = 17;
	private static final int AUDIO_LIST_MENU_GROUP_STREAM_MUSIC = 14;
	private static final int AUDIO_LIST_MENU_GROUP_PAUSE_MUSIC = 16;
	private static final int AUDIO_LIST_MENU_GROUP_REWIND_MUSIC = 18;
	private static final int AUDIO_LIST_MENU_GROUP_DOWNLOAD = 12;
	private static final int AUDIO_LIST_MENU_GROUP_DELETE_DOWNLOAD = 19;
	private static final int AUDIO_LIST_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int AUDIO_LIST_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int AUDIO_LIST_MENU_GROUP_INFO = 6;
	private static final int AUDIO_LIST_MENU_GROUP_SHARE = 4;
	private static final int AUDIO_LIST_MENU_GROUP_SET_RINGTONE = 1;
	private static final int AUDIO_LIST_MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
	private static final int AUDIO_LIST_MENU_GROUP_SET_ALARM_SOUND = 3;

	/**
	 * True while the track info dialog is showing. It is saved in instance state, and when
	 * restored in onCreate it lowers the saved playlist age limit to 0.
	 */
	boolean showingTrackInfo;
}
