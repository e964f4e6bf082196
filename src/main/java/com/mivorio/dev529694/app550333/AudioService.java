/*
 * Plays one track at a time from the playlist set by a bound screen. It loads the data source in
 * play, prepares asynchronously and starts in onPrepared. In onCompletion it moves to the next
 * track or stops. Every state change goes through setState, which mirrors the state into the
 * playlist, broadcasts it, and restarts the one-second position ticker while playing. The service
 * binds AudioCacheService on creation so downloaded copies can be played instead of streams.
 */
package com.mivorio.dev529694.app550333;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current playlist with a MediaPlayer: a downloaded episode from the audio cache, an
 * asset from the playlist's folder, a local file, or else the stream at the track's URL. It is
 * bound by the screens and started with the PLAY, PAUSE, STOP, NEXT, PREVIOUS and PLAY_IF_PAUSED
 * actions, and reports through the STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String PREFIX = "com.mivorio.dev529694.app550333.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	private static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";
	/**
	 * The interval between POSITION_CHANGED broadcasts while playing, in milliseconds.
	 */
	private static final int POSITION_INTERVAL = 1000;

	private final Handler handler = new Handler();
	/**
	 * The ticker reposts itself only while the state is Playing, so pausing or stopping ends the
	 * chain. release also removes any pending run.
	 */
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (state == PlayerState.Playing) {
				broadcastPosition(getPosition());
				handler.postDelayed(this, POSITION_INTERVAL);
			}
		}
	};
	/**
	 * cache stays null until the binding completes. Until then play streams tracks that have a
	 * downloaded copy.
	 */
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cache = (AudioCacheService) ((ServiceBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cache = null;
		}
	};

	private AudioCacheService cache;
	private Playlist playlist;
	private MediaPlayer player;
	private AudioItem currentItem = AudioItem.empty();
	private int trackIndex = -1;
	private PlayerState state = PlayerState.Stopped;
	private boolean prepared;
	/**
	 * True for assets, local files and downloaded copies; false only when the track's URL is
	 * streamed.
	 */
	private boolean local;
	/**
	 * onPrepared applies this only when it is above 0, so both 0 and -1 start at the beginning.
	 */
	private int pendingSeek;
	private int playerMode;

	@Override
	public void onCreate() {
		super.onCreate();
		// The binding made here is released in onDestroy, after playback has been stopped.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The current mode is the default, so binding without the extra keeps the mode already
		// set.
		playerMode = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerMode);
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		stop();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			playerMode = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerMode);
			// Without extras, the playlist's current track is played with seek -1, which resumes a
			// loaded track where it was.
			play(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : -1), intent.getIntExtra(PREFIX + "extra.SEEK_TO", -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action) && playlist != null) {
			playlist.moveToNext(AdvanceMode.MANUAL);
			play(playlist.getCurrentIndex(), 0);
		} else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
			playlist.moveToPrevious();
			play(playlist.getCurrentIndex(), 0);
		} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			AudioItem item = intent.getParcelableExtra(PREFIX + "extra.AUDIO_ITEM");
			// Resumes only when paused on the same uri; otherwise the intent is ignored.
			if (state == PlayerState.Paused && AudioItem.isSameItem(currentItem, item)) {
				play(trackIndex, -1);
			}
		}
		// A killed service is not restarted, so a null intent here would come only from an
		// explicit start.
		return START_NOT_STICKY;
	}

	/** Plays the track; the track already loaded resumes, at seekTo when that is 0 or more. */
	private void play(int index, int seekTo) {
		// When there is no playlist or no item at that index, play does nothing, not even a state
		// change.
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item == null) {
			return;
		}
		playlist.setCurrentIndex(index);
		// Resume path: the same uri is still prepared and not stopped. Example: paused at 30 s
		// with seekTo -1, playback continues at 30 s.
		if (prepared && item.isSameItem(currentItem) && state != PlayerState.Stopped) {
			if (seekTo >= 0) {
				player.seekTo(seekTo);
			}
			player.start();
			setState(PlayerState.Playing);
			return;
		}
		// A new track always gets a new MediaPlayer; the old one is released first.
		release();
		currentItem = item;
		trackIndex = index;
		pendingSeek = seekTo;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			// Every source but the final streaming branch is local.
			local = true;
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// With folder "ep" and uri "a.mp3" the asset opened is "ep/a.mp3"; with no folder
				// it is "a.mp3".
				AssetFileDescriptor asset = getAssets().openFd(folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
				try {
					player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				} finally {
					// MediaPlayer's setDataSource with a descriptor lets the caller close the
					// descriptor once the call returns.
					asset.close();
				}
			} else if (item.isLocalFile()) {
				player.setDataSource(item.getUri());
			} else if (cache != null && cache.isDownloaded(item.getUri()) && new File(cache.getPath(item.getUri())).exists()) {
				player.setDataSource(cache.getPath(item.getUri()));
			} else {
				local = false;
				player.setDataSource(item.getUri());
			}
		} catch (IOException e) {
			// A source that cannot be opened leaves no player, the state Stopped and an ERROR
			// broadcast.
			release();
			setState(PlayerState.Stopped);
			broadcastError(e.getMessage());
			return;
		}
		// Screens learn the new track before preparation finishes.
		Intent changed = broadcast("TRACK_CHANGED");
		changed.putExtra(PREFIX + "extra.TRACK_INDEX", index);
		sendBroadcast(changed);
		sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED"));
		setState(PlayerState.Preparing);
		// Preparation is asynchronous; onPrepared starts playback, or onError reports the failure.
		player.prepareAsync();
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
		}
	}

	private void stop() {
		release();
		if (state != PlayerState.Stopped) {
			setState(PlayerState.Stopped);
		}
	}

	private void release() {
		// After release getPosition and getDuration return 0, because prepared is false.
		handler.removeCallbacks(positionTicker);
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (pendingSeek > 0) {
			mp.seekTo(pendingSeek);
		}
		mp.start();
		setState(PlayerState.Playing);
	}

	/** Moves on as the repeat and shuffle modes say, or stops at the end. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playlist.moveToNext(AdvanceMode.AUTOMATIC);
		if (playlist.isValidIndex(playlist.getCurrentIndex())) {
			// Releasing first clears prepared, so play loads the next track fresh even when it is
			// the same uri, as with repeating a single track.
			release();
			play(playlist.getCurrentIndex(), 0);
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		stop();
		broadcastError(getString(R.string.error_playing_track, what));
		return true;
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			// The playlist gets a copy of each new state so it matches the service.
			playlist.setPlayerState(newState);
		}
		Intent changed = broadcast("STATE_CHANGED");
		changed.putExtra(PREFIX + "extra.STATE", newState.name());
		changed.putExtra(PREFIX + "extra.PLAYER_TYPE", playerMode);
		changed.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
		sendBroadcast(changed);
		// A position is sent with every state change, so receivers update even when the ticker is
		// not running.
		broadcastPosition(getPosition());
		if (newState == PlayerState.Playing) {
			// Removing the ticker first keeps two chains from running after repeated Playing
			// states.
			handler.removeCallbacks(positionTicker);
			handler.postDelayed(positionTicker, POSITION_INTERVAL);
		}
	}

	private void broadcastPosition(int ms) {
		Intent position = broadcast("POSITION_CHANGED");
		position.putExtra(PREFIX + "extra.SEEK_POSITION", ms);
		// The uri lets a receiver ignore position updates for a track it is not showing.
		position.putExtra(PREFIX + "extra.FILE", currentItem.getUri());
		sendBroadcast(position);
	}

	private void broadcastError(String message) {
		Intent error = broadcast("ERROR");
		error.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
		sendBroadcast(error);
	}

	private Intent broadcast(String name) {
		// Every broadcast action has the form PREFIX + "broadcast." + name, with the default
		// category.
		Intent intent = new Intent(PREFIX + "broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Finds the loaded track in the playlist again, after the playlist was set or changed. */
	public void updatePlaylist() {
		if (playlist != null) {
			// trackIndex is recomputed from currentItem because the loaded track may sit at a new
			// index in a new or changed playlist.
			trackIndex = playlist.indexOf(currentItem);
		}
	}

	/** The next command comes from the user; the service carries out every command alike. */
	public void setUserInitiated(boolean userInitiated) {
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public PlayerState getPlayerState() {
		return state;
	}

	/** The PLAYER_TYPE the service was last bound or started with; 2 is the podcast player. */
	public int getPlayerMode() {
		return playerMode;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** A track is loaded and not stopped. */
	public boolean isActive() {
		// EMPTY is compared by reference, so only a track actually loaded by play counts.
		return currentItem != AudioItem.empty() && state != PlayerState.Stopped;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isStreaming() {
		// Both checks are false when no player exists, for example after stop.
		return player != null && !local;
	}

	public boolean isPlayingLocal() {
		return player != null && local;
	}

	/** AudioItem.empty() until a track is loaded. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public String getNowPlayingText() {
		return currentItem.getTitle() != null ? currentItem.getTitle() : "";
	}

	/** In ms. */
	public int getPosition() {
		// The player is queried only once prepared; before that and after release the result is 0.
		return prepared ? player.getCurrentPosition() : 0;
	}

	/** In ms. */
	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public void seekTo(int position) {
		// While unprepared the position is stored for onPrepared, which applies it only when it is
		// above 0.
		if (prepared) {
			player.seekTo(position);
			broadcastPosition(position);
		} else {
			pendingSeek = position;
		}
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
