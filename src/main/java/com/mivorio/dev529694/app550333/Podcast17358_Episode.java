/*
 * An activity that shows one episode of a playlist and drives its playback, download and deletion.
 * onStart fetches the playlist, shows a track, binds to the audio and cache services, and
 * registers three broadcast receivers. onStop saves the cache and undoes all of that, nulling the
 * service fields, so every service use checks for null or falls back to a startService intent.
 * showTrack is the central refresh: it sets currentTrack, fills the text views, and syncs the
 * status, seek bar, play controls and menus with whatever services are bound. Many fields are
 * package-visible so the receivers, listeners and service connection objects can read and change
 * the same state.
 */
package com.mivorio.dev529694.app550333;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast17358_Episode extends SherlockActivity {
   /**
    * Index of this screen in ActionBarHelper's list. It is -1 until onCreate resolves it, and -1
    * again when not found, in which case the app name is used as the title.
    */
   int titleIndex = -1;
   private ImageView albumArtView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private View buttonsView;
   final Handler handler = new Handler();
   AudioCacheService cacheService;
   boolean cacheBound;
   /**
    * True from bindService in onStart until onStop. It keeps onStart from binding a second time
    * before the connection reports back.
    */
   private boolean cacheBinding;
   boolean stateFlag;
   /**
    * Shared with FileDownloaderReceiver, which looks the view up lazily and stores it here.
    */
   ProgressBar downloadProgress;
   private Podcast17358_Episode$AudioCacheServiceReceiver cacheReceiver;
   private ServiceConnection cacheConnection = new Podcast17358_CacheServiceConnection(this);
   AudioService audioService;
   boolean audioBound = false;
   /**
    * Set by onStart and startAudio when they bind the audio service, and cleared in onStop
    * together with audioBound.
    */
   private boolean audioBinding = false;
   private Podcast17358_Episode$AudioServiceReceiver audioReceiver;
   private ServiceConnection audioConnection = new Podcast17358_AudioServiceConnection3(this);
   SeekBar seekBar;
   Playlist playlist;
   /**
    * Index into playlist of the shown track. -1 means none is shown yet, and getCurrentUrl then
    * returns "".
    */
   int currentTrack = -1;
   /**
    * The ticker callback gets this activity. startTimer and stopTimer start and pause the timer.
    */
   private ProgressTimer progressTimer = new ProgressTimer(new Podcast17358_TickerCallback3(this));
   private boolean shareEnabled = false;
   static private ThemeHelper themeHelper = new ThemeHelper();
   /**
    * Default only. onStart replaces it with the preference value every time the screen starts.
    */
   PlayMode playMode = PlayMode.STREAM;
   private TextView statusView;
   TextView timeCurrentView;
   private TextView timeTotalView;
   /**
    * Options menu items are null until onCreateOptionsMenu runs, so every update method checks
    * them first.
    */
   private MenuItem gotoCurrentItem;
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;
   private FileDownloaderReceiver downloaderReceiver;
   private Podcast17358_PlayClickListener4 playClickListener = new Podcast17358_PlayClickListener4(this);
   private Podcast17358_PauseClickListener4 pauseClickListener = new Podcast17358_PauseClickListener4(this);
   static private boolean downloadEnabled = true;

   /**
    * Looks the seek bar up lazily and caches it. Returns null when the layout has no such view,
    * and callers check that before using the field.
    */
   final SeekBar getSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      return seekBar;
   }
   
   /**
    * Prefers the cache's status for the URI and uses the shortcut only when that status is NONE.
    * For example, a DOWNLOADED item stays DOWNLOADED even while playing, while an uncached one or
    * an unbound cache yields the shortcut.
    */
   final CacheStatus resolveStatus(String uri, CacheStatus shortcut) {
      CacheStatus status = CacheStatus.NONE;
      
      if (cacheService != null) {
         status = cacheService.getStatus(uri);
      }

      if (status == CacheStatus.NONE) {
         status = shortcut;
      }
      
      return status;
   }

   /**
    * Does nothing when the playlist is null or has no item at the index. currentTrack only changes
    * when a real item is found.
    */
   void showTrack(int trackIndex) {
      if (playlist != null) {
         AudioItem item = playlist.getItem(trackIndex);

         if (item != null) {
            currentTrack = trackIndex;

            // Display the podcast data
            String title = item.getTitle();
            String description = item.getDescription();
            String pubDate = "";

            if (item.getPubDate() != null && item.getPubDate().length() > 0) {
               // A date that parses is shown as a span relative to now. One that does not parse is
               // shown as the raw string.
               Date date = DateParser.parse(item.getPubDate());
               Date now = new Date();

               if (date != null){
                  // The span is measured at minute resolution with abbreviated units and month
                  // names.
                  pubDate = DateUtils.getRelativeTimeSpanString(
                        date.getTime(), now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
                     .toString();
               }
               else{
                  pubDate = item.getPubDate();
               }
            }

            TextView titleView = (TextView) findViewById(R.id.title_text);

            if (titleView != null) {
               titleView.setText(title);
            }

            TextView trackView = (TextView) findViewById(R.id.track_text);

            if (currentTrack != -1 && playlist != null) {
               // The display is 1-based: index 2 in a 10-item playlist reads as the third of 10.
               String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());

               if (trackView != null) {
                  trackView.setText(trackText);
                  trackView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (trackView != null) {
                  trackView.setVisibility(View.GONE);
               }
            }

            TextView dateView = (TextView) findViewById(R.id.date_text);
            if (pubDate != null && pubDate.length() > 0) {
               if (dateView != null) {
                  dateView.setText(pubDate);
                  dateView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (dateView != null) {
                  dateView.setVisibility(View.GONE);
               }
            }

            TextView descriptionView = (TextView) findViewById(R.id.description_text);

            if (descriptionView != null) {
               if (description != null) {
                  descriptionView.setText(description);
               }
               else {
                  descriptionView.setText(getString(R.string.no_description));
               }
            }

            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);

            String artist = "";

            if (artist.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if (artistText != null) {
                  artistText.setText(artist);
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

            // Shows the cache's status for the item. This does nothing while the cache service is
            // unbound.
            refreshStatus(item.getUri());

            // Item duration is in seconds, and the seek bar works in milliseconds. For example, 90
            // s gives a total label from formatSeconds and a bar max of 90000.
            if (item.getDuration() > 0) {
               setTimeTotal(TimeFormatter.formatSeconds(item.getDuration()));

               if (getSeekBar() != null) {
                  seekBar.setMax(item.getDuration() * 1000);
               }
            }
            // Restores any position saved for this URI so the bar reflects where listening
            // stopped.
            updateProgress(item.getUri());

            updateMenuVisibility();
            updateDownloadMenu();

            if (audioService != null) {
               setPlayControls(audioService.isPlaying());
               PlayerState state = audioService.getPlayerState();

               // Playing and Paused are shown only when the service is on this playlist and this
               // track. The Stopped and Preparing branches apply whatever track the service holds.
               if (state == PlayerState.Playing && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
                  updateSeekBar();
                  startTimer();
                  setStatusView(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
               }
               else if (state == PlayerState.Paused && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
                  stopTimer();
                  setStatusView(CacheStatus.PAUSED);
               }
               else if (state == PlayerState.Stopped) {
                  resetSeekBar();
                  startTimer();
                  setStatusView(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
               }
               else if (state == PlayerState.Preparing) {
                  startTimer();
                  
                  if (playlist != null) {
                     AudioItem playlistItem = playlist.getItem(currentTrack);
                     if (playlistItem != null && playlistItem.isDownloadable()) {
                        if (cacheService == null || !cacheService.isDownloaded(playlistItem.getUri())) {
                           String message = getString(R.string.buffering);
                           setStatusText(message);
                        }
                     }
                  }
               }
            }
            
            Analytics.sendTrackingEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleIndex) + ")", "Show Track", title);
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Configure screen
      setContentView(R.layout.podcast_episode_podcast17358);

      Analytics.setAppContext(this);

      // A color string that fails to parse is ignored, and the status text keeps its layout color.
      TextView status = (TextView)findViewById(R.id.status_text);
      
      if (status != null) {
         try{
            status.setTextColor(ColorParser.parseColor("#bebebe"));
         }
         catch (IllegalArgumentException ex) {
            // Do nothing
         }
      }
      
      // Configure play and pause buttons
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null) {
         playButton.setOnClickListener(playClickListener);
         // Long-pressing the buttons opens the menu built in onCreateContextMenu.
         registerForContextMenu(playButton);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }

      if (pauseButton != null) {
         pauseButton.setOnClickListener(pauseClickListener);
         registerForContextMenu(pauseButton);
      }

      if (buttonsView == null) {
         buttonsView = findViewById(R.id.buttons);
      }

      if (buttonsView != null) {
         registerForContextMenu(buttonsView);
      }

      // Configure action bar
      if (titleIndex == -1) {
         // The key identifies this screen to ActionBarHelper. The lookup runs once, while
         // titleIndex is still -1.
         String key = "com.mivorio.dev529694.app550333" + ".Podcast17358";
         titleIndex = ActionBarHelper.getActivityIndex(this, key);
      }

      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null) {
         // Configure the action bar
         ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));

         if (titleIndex >= 0) {
            ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, titleIndex));
         }
         else {
            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
         }
      }

      // Configure content frosting
      View frosting = findViewById(R.id.background_frosting);

      if (frosting != null) {
         int color = 0x7f333333;
         frosting.setBackgroundColor(color);
      }

      // Check for restored state
      if (savedInstanceState != null) {
         // A restored index is displayed by onStart, which calls showTrack when currentTrack is
         // not -1.
         currentTrack = savedInstanceState.getInt("Track");

         if (playlist != null && currentTrack != -1) {
            showTrack(currentTrack);
         }
      }

      // Check for a track index passed in the intent
      if (playlist != null && currentTrack == -1) {
         Intent intent = getIntent();

         if (intent != null) {
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            playlist = Podcast17358_PlaylistManager.getCurrentPlaylist();
            showTrack(trackIndex);
         }
      }

      ActivityTracker.onCreate(this);
      // The hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      if (intent != null) {
         setIntent(intent);
         // A null playlist from the manager keeps the one already held, so the screen never loses
         // a working playlist here.
         Playlist playlistCheck = Podcast17358_PlaylistManager.getCurrentPlaylist();

         if (playlistCheck != null) {
            playlist = playlistCheck;
         }

         int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

         // -1 means the new intent names no track, and the current one stays shown.
         if (trackIndex != -1) {
            showTrack(trackIndex);
         }
      }
   }

   /**
    * Adds an item only if the id is not already present. This lets the branches below request the
    * same id, such as 16 or 17, without duplicating it.
    */
   private static void addMenuItem(ContextMenu menu, int id, int stringId) {
      android.view.MenuItem item = menu.findItem(id);

      if (item == null) {
         menu.add(0, id, 0, stringId);
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);

      if (menu != null) {
         menu.setHeaderTitle(R.string.audio_context_menu_title);

         // Without the cache service or a playlist, the menu has only its header, because every
         // option depends on both.
         if (cacheService == null || playlist == null) {
            return;
         }

         AudioItem item = playlist.getItem(currentTrack);

         // Items that cannot be downloaded or are already downloaded get playback controls. Items
         // still remote get download and stream choices instead.
         if (item == null || !item.isDownloadable() || cacheService.isDownloaded(getCurrentUrl())) {
            if (audioService != null) {
               // Play is offered unless this exact track is playing now. Pause is offered only
               // when it is, and Stop when it is playing or paused.
               if (!(isPlayingCurrentTrack() && audioService.isPlaying())) {
                  addMenuItem(menu, 15, R.string.audio_context_menu_play);
               }

               if (isPlayingCurrentTrack() && audioService.isPlaying()) {
                  addMenuItem(menu, 16, R.string.audio_context_menu_pause);
               }

               if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                  addMenuItem(menu, 17, R.string.audio_context_menu_stop);
               }
            }
            else {
               // The audio service is unbound, so isPlayingCurrentTrack is false and only Play is
               // offered.
               if (!(isPlayingCurrentTrack() && audioService.isPlaying())) {
                  addMenuItem(menu, 15, R.string.audio_context_menu_play);
               }
            }
         }
         else {
            // Ids 11 to 19 match the cases handled in onContextItemSelected.
            if (downloadEnabled && canDownload(getCurrentUrl())) {
               addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
               addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }

            if (isQueued(getCurrentUrl())) {
               addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            if (canStream(getCurrentUrl())) {
               addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }

            if (isPlayingCurrentTrack() && audioService.isPlaying()) {
               addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }

            if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
               addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
         }

         // Rewind needs a position above 0 on the seek bar.
         if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
         }

         if (cacheService.isDownloaded(getCurrentUrl())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
         }
      }
   }

   /**
    * Streaming is offered only when the item is not already streaming, downloading, downloaded,
    * playing or paused. For example, QUEUED or NONE gives true. An unbound cache gives false.
    */
   private boolean canStream(String uri) {
      if (cacheService != null) {
         CacheStatus status = cacheService.getStatus(uri);
         return status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
               && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
               && status != CacheStatus.PAUSED;
      }

      return false;
   }

   /**
    * Checks only that the service holds this screen's playlist, whatever track it is on.
    */
   private boolean isPlayingFromPlaylist() {
      if (audioService != null && playlist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         return playlist.isSamePlaylist(servicePlaylist);
      }

      return false;
   }

   /**
    * Both queued and in-progress downloads count, so Cancel is available before the transfer
    * starts.
    */
   private boolean isQueued(String uri) {
      if (cacheService != null) {
         CacheStatus status = cacheService.getStatus(uri);
         return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
      }

      return false;
   }

   /**
    * Any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING allows a download. For
    * example, a STREAMING or PAUSED item can still be downloaded.
    */
   private boolean canDownload(String uri) {
      if (cacheService != null) {
         CacheStatus status = cacheService.getStatus(uri);
         return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
               && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
      }

      return false;
   }

   /**
    * True when the service holds this playlist at the shown index. This says nothing about whether
    * it is playing or paused.
    */
   private boolean isPlayingCurrentTrack() {
      if (audioService != null && playlist != null) {
         boolean isMatched = playlist.isSamePlaylist(audioService.getPlaylist());

         if (isMatched) {
            int index = audioService.getTrackIndex();
            isMatched = (index == currentTrack);
         }

         return isMatched;
      }

      return false;
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      switch (item.getItemId()) {
      // In every branch the third requestDownload argument matches the AUTOPLAY extra used when
      // the cache service is unbound.
      case 11: // Download and play
         if (cacheService != null) {
            cacheService.requestDownload(getCurrentUrl(), false, true);
         }
         else{
            // When unbound, the request goes through startService, so the cache service receives
            // it as a DOWNLOAD action with the URI and autoplay flag.
            Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", true);
            startService(cacheIntent);
         }

         Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17358");
         return true;
      case 12: // Download
         if (cacheService != null) {
            cacheService.requestDownload(getCurrentUrl(), false, false);
         }
         else{
            Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
            startService(cacheIntent);
         }
         return true;
      case 13: // Cancel download
         // Cancelling works only through a bound cache service, and there is no intent fallback.
         if (cacheService != null) {
            cacheService.cancelDownload(getCurrentUrl());
         }
         return true;
      case 14: // Stream
         // Stream forces streaming whatever the saved play mode is. Play uses the preference.
         startPlayback(PlayMode.STREAM);
         Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17358");
         return true;
      case 15: // Play
         startPlayback(playMode);
         Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17358");
         return true;
      case 16: // Pause
         if (isPlayingCurrentTrack()) {
            pausePlayback();
         }

         return true;
      case 17: // Stop
         // Stops the service only when it is playing this playlist, whatever the track.
         if (isPlayingFromPlaylist()) {
            Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP",
                  null, getApplicationContext(), AudioService.class);
            startService(serviceIntent);
         }
         return true;
      case 18: // Rewind
         if (isPlayingFromPlaylist()) {
            // isPlayingFromPlaylist guarantees audioService is non-null here. The saved progress
            // is cleared for the playlist's current item, and the seek bar only when that item is
            // the shown track.
            audioService.seekTo(0);

            if (cacheService != null && playlist != null) {
               AudioItem currentItem = playlist.getCurrentItem();

               if (currentItem != null) {
                  cacheService.setProgress(currentItem.getUri(), 0);
               }
            }

            if (getSeekBar() != null && isPlayingCurrentTrack()) {
               seekBar.setProgress(0);
               setTimeCurrent("0:00");
            }
         }

         return true;
      case 19: // Delete
         if (cacheService != null) {
            cacheService.deleteItem(getCurrentUrl());
         }
         else {
            Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
            startService(cacheIntent);
         }
         return true;
      }

      return super.onContextItemSelected(item);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();

      inflater.inflate(R.menu.podcast_episode_options_menu, menu);
      // References are kept so that onPrepareOptionsMenu, updateDownloadMenu and
      // updateMenuVisibility can toggle the items later.
      gotoCurrentItem = menu.findItem(R.id.goto_current_track);
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);

      if (shareEnabled) {
         // Initialize share action provider
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               String shareText = "";
               String title = getTitle().toString();

               if (playlist != null) {
                  AudioItem item = playlist.getItem(currentTrack);

                  if (item != null) {
                     title = item.getTitle();

                     String artist = item.getArtist();
                     String album = item.getAlbum();
                     String pubDate = item.getPubDate();

                     boolean hasArtist = (artist != null && artist.length() > 0);
                     boolean hasAlbum = (album != null && album.length() > 0);
                     boolean hasPubDate = (pubDate != null && pubDate.length() > 0);

                     if (hasArtist || hasAlbum || hasPubDate) {
                        // Builds "Title (artist, album, date)" from whichever parts exist. For
                        // example, title T, artist A and album B give "T (A, B)". If only a date
                        // is present and it does not parse, the parentheses stay empty.
                        String text = title + " (";

                        if (hasArtist) {
                           text += artist;

                           if (hasAlbum) {
                              text += ", " + album;
                           }

                           if (hasPubDate) {
                              Date date = DateParser.parse(pubDate);

                              if (date != null) {
                                 text += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                       DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                              }
                           }
                        }
                        else if (hasAlbum) {
                           text += album;

                           if (hasPubDate) {
                              Date date = DateParser.parse(pubDate);

                              if (date != null) {
                                 text += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                       DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                              }
                           }
                        }

                        if (hasPubDate && !hasArtist && !hasAlbum) {
                           Date date = DateParser.parse(pubDate);

                           if (date != null) {
                              text += DateUtils.formatDateTime(this, date.getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                           }
                        }

                        text += ")";
                        title = text;
                     }

                     // The URI is appended after a space. Without a playlist, the share text is
                     // only the activity title.
                     shareText = title + " " + item.getUri();
                  }
               }
               else {
                  shareText = title;
               }

               Intent shareIntent = new Intent(Intent.ACTION_SEND);
               shareIntent.setType("text/plain");
               shareIntent.putExtra(Intent.EXTRA_TEXT,
                     getString(R.string.listening_to, shareText));

               shareProvider.setShareIntent(shareIntent);
            }
         }
      }
      else {
         // Sharing is off, so the share item is dropped from this menu.
         menu.removeItem(R.id.share);
      }

      ActionBarHelper.addMenuItems(inflater, menu);

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();

      if (albumArtView != null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
      case 0:
         // Dialog id 0 is built and refreshed by DialogFactory. All other ids go to the default
         // handling.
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

      switch (id) {
      case 0:
         DialogFactory.prepareDialog(dialog);
         break;
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.stop:
         if (isPlayingFromPlaylist()) {
            Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.STOP",
                  null, getApplicationContext(), AudioService.class);
            startService(serviceIntent);
         }
         return true;
      case R.id.preferences:
         Intent settingsActivity = new Intent(this, PodcastPreferences.class);
         startActivity(settingsActivity);
         return true;
      case R.id.goto_current_track:
         if (playlist != null) {
            // Jumps to the track the playlist marks as current. -1 means there is none, and a
            // toast says so.
            int trackIndex = playlist.getCurrentIndex();

            if (trackIndex != -1) {
               showTrack(trackIndex);
            }
            else {
               Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
         return true;
      case R.id.download:
         if (cacheService != null) {
            cacheService.requestDownload(getCurrentUrl(), false, false);
         }
         else{
            Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
            startService(cacheIntent);
         }
         return true;
      case R.id.cancel_download:
         if (cacheService != null) {
            cacheService.cancelDownload(getCurrentUrl());
         }
         return true;
      case R.id.rewind:
         // Same steps as the context menu's Rewind: reset the service, the saved progress of the
         // playlist's current item, and the seek bar when it is the shown track.
         if (isPlayingFromPlaylist()) {
            audioService.seekTo(0);

            if (cacheService != null && playlist != null) {
               AudioItem currentItem = playlist.getCurrentItem();

               if (currentItem != null) {
                  cacheService.setProgress(currentItem.getUri(), 0);
               }
            }

            if (getSeekBar() != null && isPlayingCurrentTrack()) {
               seekBar.setProgress(0);
               setTimeCurrent("0:00");
            }
         }

         return true;
      case R.id.delete:
         if (cacheService != null) {
            cacheService.deleteItem(getCurrentUrl());
         }
         else {
            Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
            cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FROM_URI", getCurrentUrl());
            startService(cacheIntent);
         }
         return true;
      default:
         // Items this screen does not know about go to ActionBarHelper first, then to the
         // superclass.
         if (ActionBarHelper.handleMenuItem(this, item)) {
            return true;
         }
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      if (gotoCurrentItem != null) {
         if (playlist != null && audioService != null) {
            boolean fromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            int index = playlist.getCurrentIndex();
            // Visible only when the service plays this playlist and its current index is set and
            // differs from the shown track. For example, showing 2 while 5 is current makes the
            // item visible.
            gotoCurrentItem.setVisible(fromPlaylist && index != -1 && index != currentTrack);
         }
         else {
            gotoCurrentItem.setVisible(false);
         }
      }

      if (downloadEnabled && cacheService != null && playlist != null) {
         String uri = getCurrentUrl();
         AudioItem item = playlist.getItem(currentTrack);
         // "Downloadable" here means the item can be downloaded and is not yet in the cache.
         // Download and Cancel depend on it, and Delete is the opposite case.
         boolean downloadable = (item != null && item.isDownloadable() && !cacheService.isDownloaded(uri));

         if (downloadItem != null) {
            downloadItem.setVisible(downloadable && canDownload(uri));
         }

         if (cancelDownloadItem != null) {
            // Cancel shows for QUEUED or DOWNLOADING here. updateDownloadMenu uses DOWNLOADING
            // alone.
            cancelDownloadItem.setVisible( downloadable && isQueued(uri));
         }

         if (deleteItem != null) {
            deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUrl()));
         }
      }
      else {
         if (downloadItem != null) {
            downloadItem.setVisible(false);
         }

         if (cancelDownloadItem != null) {
            cancelDownloadItem.setVisible(false);
         }

         if (deleteItem != null) {
            deleteItem.setVisible(false);
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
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
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Read back in onCreate under the same key, so a recreated screen shows the same track.
      outState.putInt("Track", currentTrack);
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);

      // Acquire playlist
      if (playlist == null) {
         // The playlist is fetched only when none is held. onNewIntent may already have set one.
         playlist = Podcast17358_PlaylistManager.getCurrentPlaylist();
         playlist = Podcast17358_PlaylistManager.getCurrentPlaylist();
      }

      if (playlist != null) {
         // Check for current track
         if (currentTrack != -1) {
            showTrack(currentTrack);
         }
         else {
            Intent intent = getIntent();

            if (intent != null) {
               int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

               if (trackIndex != -1) {
                  showTrack(trackIndex);
               }
            }
         }
      }

      // Read play mode from preferences
      playMode = PodcastPreferences.getPlayMode(this);

      // Binds only when neither bound nor binding. The flags are cleared in onStop so the next
      // start binds again.
      if (!audioBound && !audioBinding) {
         audioBinding = true;
         Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.START",
               null, getApplicationContext(), AudioService.class);
         // Player type 2 is the value the audio receiver checks before treating state broadcasts
         // as belonging to this screen.
         serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
         bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      if (!cacheBound && !cacheBinding) {
         cacheBinding = true;
         Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.START",
               null, getApplicationContext(), AudioCacheService.class);
         bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Receivers are created and registered only while their field is null. onStop unregisters
      // them and nulls the fields, so every start registers them once.
      if (audioReceiver == null) {
         // Register for updates from the audio playback service
         IntentFilter audioFilter = new IntentFilter("com.mivorio.dev529694.app550333.broadcast.STATE_CHANGED");
         audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.NOW_PLAYING_TEXT_CHANGED");
         audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.POSITION_CHANGED");
         audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.TRACK_CHANGED");
         audioFilter.addAction("com.mivorio.dev529694.app550333.broadcast.ERROR");
         audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

         audioReceiver = new Podcast17358_Episode$AudioServiceReceiver(this);

         if (audioReceiver != null) {
            registerReceiver(audioReceiver, audioFilter);
         }
      }

      if (downloaderReceiver == null) {
         // Register for updates from the file downloader service
         IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev529694.app550333.FileDownloader.broadcast.DOWNLOADED");
         downloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.PROGRESS");
         downloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.CANCELLED");
         downloaderFilter.addAction("com.mivorio.dev529694.app550333.FileDownloader.broadcast.ERROR");
         downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

         downloaderReceiver = new FileDownloaderReceiver(this);

         if (downloaderReceiver != null) {
            registerReceiver(downloaderReceiver, downloaderFilter);
         }
      }
      
      if (cacheReceiver == null) {
         IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED");
         cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE");
         cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE");
         cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED");
         cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED");
         cacheFilter.addAction("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR");
         cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
       
         cacheReceiver = new Podcast17358_Episode$AudioCacheServiceReceiver(this);
         
         if (cacheReceiver != null) {
            registerReceiver(cacheReceiver, cacheFilter);
         }
      }

      // Check the state of the buttons and timers
      updateSeekBar();

      Analytics.trackScreen(this, "Podcast Episode");
   }

   @Override
   protected void onStop() {
      super.onStop();

      if (cacheService != null) {
         // The cache is written to a file on every stop. When unbound, a SAVE_CACHE intent with
         // the same file name is sent instead.
         cacheService.saveCache("Podcast17358_cache.dat");
      }
      else{
         Intent cacheIntent = new Intent("com.mivorio.dev529694.app550333.AudioCache.action.SAVE_CACHE",
               null, getApplicationContext(), AudioCacheService.class);
         cacheIntent.putExtra("com.mivorio.dev529694.app550333.extra.FILENAME", "Podcast17358_cache.dat");
         startService(cacheIntent);
      }

      if (audioBound || audioBinding) {
         // Unbinding happens before the fields are cleared. After this, audioService is null until
         // the next onStart binds again.
         unbindService(audioConnection);
         audioBound = false;
         audioBinding = false;
         audioService = null;
      }

      if (cacheBound || cacheBinding) {
         unbindService(cacheConnection);
         cacheBound = false;
         cacheBinding = false;
         cacheService = null;
      }

      if (audioReceiver != null) {
         unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }

      if (downloaderReceiver != null) {
         unregisterReceiver(downloaderReceiver);
         downloaderReceiver = null;
      }
      
      if (cacheReceiver != null) {
         unregisterReceiver(cacheReceiver);
         cacheReceiver = null;
      }

      // Cleared so that the lazy lookups in setStatusText, setStatusView and getSeekBar find the
      // views again after a restart.
      statusView = null;
      seekBar = null;
      ActivityTracker.onStop(this);

      Analytics.startTracking(this);
   }
   
   /**
    * Null or empty input is never current. Without this check, an empty URI would match the ""
    * that getCurrentUrl returns when no track is shown.
    */
   final boolean isCurrentUrl(String uri) {
      if (uri != null && uri.length() > 0) {
         String currentUri = getCurrentUrl();
         return uri.equals(currentUri);
      }
      
      return false;
   }
   
   /**
    * Returns "" rather than null when there is no playlist or no item at currentTrack.
    */
   final String getCurrentUrl() {
      String url = "";
      if (playlist != null) {
         AudioItem item = playlist.getItem(currentTrack);
         if (item != null) {
            url = item.getUri();
         }
      }
      
      return url;
   }
   
   /**
    * Pauses only when the service holds this playlist on the shown track. The cache status becomes
    * PAUSED before the PAUSE intent is sent.
    */
   final void pausePlayback() {
      if (audioService != null && playlist != null) {
         int trackIndex = audioService.getTrackIndex();

         boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

         if (isPlaying) {
            isPlaying = (trackIndex == currentTrack);
         }
         
         if (isPlaying) {
            if (cacheService != null) {
               cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
            }
            
            Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PAUSE",
                  null, getApplicationContext(), AudioService.class);
            startService(serviceIntent);
         }
      }
   }
   
   /**
    * Gives 0 when the layout has no seek bar, so playback then starts from the beginning.
    */
   private int getSeekPosition() {
      int seekPosition = 0;
      
      if (getSeekBar() != null) {
         seekPosition = seekBar.getProgress();
      }
      
      return seekPosition;
   }
   
   /**
    * Exactly one of play and pause is visible. The buttons area's click listener is swapped to
    * match, so tapping it toggles playback.
    */
   void setPlayControls(boolean isPlaying) {
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }

      if (buttonsView == null) {
         buttonsView = findViewById(R.id.buttons);
      }

      if (buttonsView != null) {
         buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
      }

      if (playButton != null) {
         playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      }

      if (pauseButton != null) {
         pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
      }
   }
   
   /**
    * Requires a playlist and a valid currentTrack. Local and asset items play at once.
    * Downloadable non-live items play from the cache when downloaded. Otherwise they stream in
    * STREAM mode, or are queued for download with autoplay.
    */
   void startPlayback(PlayMode playMode) {
      if (playlist != null && playlist.isValidIndex(currentTrack)) {
         if (audioService != null) {
            // The service takes this playlist before the PLAY intent, so the intent's TRACK_INDEX
            // refers to it, and the play is marked as user-initiated.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setUserInitiated(true);
         }

         AudioItem item = playlist.getItem(currentTrack);

         if (item != null) {
            Intent serviceIntent;
            if (item.isLocalFile() || item.isAsset()) {
               serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
                     null, getApplicationContext(), AudioService.class);
               serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
               serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

               // Playback resumes from the seek bar position, and the same position is saved in
               // the cache for this URI.
               int seekTo = getSeekPosition();
               serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);

               if (cacheService != null) {
                  cacheService.setProgress(item.getUri(), seekTo);
               }

               setStatusView(CacheStatus.PLAYING);
               startAudio(serviceIntent);
            }
            else if (!item.isLiveStream() && item.isDownloadable()) {
               if (cacheService != null) {
                  if (cacheService.isDownloaded(item.getUri())) {
                     serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
                           null, getApplicationContext(), AudioService.class);
                     serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                     serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

                     int seekTo = getSeekPosition();
                     serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                     cacheService.setProgress(item.getUri(), seekTo);
                     
                     // Shows STREAMING only when the service is already streaming this same URI.
                     // Otherwise it shows PLAYING.
                     if (audioService == null || !isCurrentUrl(audioService.getCurrentItem().getUri())
                           || !audioService.isStreaming()) {
                        setStatusView(CacheStatus.PLAYING);
                     }
                     else {
                        setStatusView(CacheStatus.STREAMING);
                     }

                     startAudio(serviceIntent);
                  }
                  else {
                     if (playMode == PlayMode.STREAM) {
                        // Stream
                        serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
                              null, getApplicationContext(), AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", currentTrack);
                        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);

                        int seekTo = getSeekPosition();
                        serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.SEEK_TO", seekTo);
                        cacheService.setProgress(item.getUri(), seekTo);

                        // The mirror case: PLAYING when the service is already playing this URI
                        // locally, STREAMING otherwise.
                        if (audioService == null || !isCurrentUrl(audioService.getCurrentItem().getUri())
                              || !audioService.isPlayingLocal()) {
                           setStatusView(CacheStatus.STREAMING);
                        }
                        else {
                           setStatusView(CacheStatus.PLAYING);
                        }

                        startAudio(serviceIntent);
                     }
                     else {
                        if (canDownload(item.getUri())) {
                           // Download
                           String uri = item.getUri();

                           if (uri != null && uri.length() > 0) {
                              // Downloading needs external storage. Without it the user sees a
                              // toast and nothing is queued.
                              if (!StorageChecker.isExternalStorageAvailable()) {
                                 Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                              }
                              else {
                                 cacheService.setProgress(item.getUri(), getSeekPosition());
                                 
                                 // A false return from requestDownload means the download was not
                                 // started, and a toast reports it.
                                 if (!cacheService.requestDownload(uri, false, true)) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                 }
                              }
                           }
                        }
                     }
                  }
               }
               else {
                  // Downloadable items need the cache service to pick a path. When it is unbound,
                  // only a toast is shown.
                  Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }

   /**
    * startService keeps the service running on its own, and binding follows only if not yet bound.
    * When already bound, the seek bar is refreshed at once.
    */
   void startAudio(Intent serviceIntent) {
      startService(serviceIntent);

      if (!audioBound) {
         audioBinding = true;
         bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else {
         updateSeekBar();
      }
   }

   final void setStatusText(String message) {
      if (statusView == null) {
         statusView = (TextView) findViewById(R.id.status_text);
      }

      if (statusView != null) {
         statusView.setText(message);
      }
   }
   
   final void refreshStatus(String uri) {
      if (cacheService != null) {
         CacheStatus status = cacheService.getStatus(uri);
         setStatusView(status);
      }
   }

   /**
    * STOPPED and READY clear the text. Every other status shows its label.
    */
   void setStatusView(CacheStatus status) {
      if (statusView == null) {
         statusView = (TextView) findViewById(R.id.status_text);
      }

      if (statusView != null) {
         if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
            statusView.setText("");
         }
         else {
            statusView.setText(status.getLabel(this));
         }
      }
   }

   /**
    * Only a saved position above 0 moves the bar, so an unplayed item keeps its current display.
    */
   final void updateProgress(String uri) {
      if (cacheService != null) {
         int position = cacheService.getProgress(uri);

         if (position > 0 && getSeekBar() != null) {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.formatMillis(position));
         }
      }
   }

   /**
    * Shows "go to current track" when the service plays this playlist but its current index is not
    * the shown track. The menu is invalidated only when visibility actually flips.
    */
   final void updateMenuVisibility() {
      if (gotoCurrentItem != null) {
         boolean visible = gotoCurrentItem.isVisible();

         boolean isPlayingFromPlaylist = (audioService != null && currentTrack != -1) && isPlayingFromPlaylist();
         isPlayingFromPlaylist = isPlayingFromPlaylist && !(playlist != null && playlist.getCurrentIndex() == currentTrack);

         if (visible != isPlayingFromPlaylist) {
            gotoCurrentItem.setVisible(isPlayingFromPlaylist);
            invalidateOptionsMenu();
         }
      }
   }

   /**
    * Each item changes only when its visibility differs from what it should be, and the menu is
    * invalidated once at the end if any changed.
    */
   final void updateDownloadMenu() {
      boolean menuChanged = false;

      if (cacheService != null && playlist != null) {
         String uri = getCurrentUrl();
         AudioItem item = playlist.getItem(currentTrack);
         boolean downloadable = (item != null && item.isDownloadable() && !cacheService.isDownloaded(uri));

         if (downloadItem != null) {
            boolean visible = downloadItem.isVisible();

            if (visible != (downloadable && canDownload(uri))) {
               downloadItem.setVisible(downloadable && canDownload(uri));
               menuChanged = true;
            }
         }

         if (cancelDownloadItem != null) {
            boolean visible = cancelDownloadItem.isVisible();

            // Cancel is visible here only while the status is DOWNLOADING.
            if (visible != (downloadable && cacheService.getStatus(uri) == CacheStatus.DOWNLOADING)) {
               cancelDownloadItem.setVisible(downloadable && cacheService.getStatus(uri) == CacheStatus.DOWNLOADING);
               menuChanged = true;
            }
         }

         if (deleteItem != null) {
            boolean visible = deleteItem.isVisible();

            if (visible != (item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUrl()))) {
               deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isDownloaded(getCurrentUrl()));
               menuChanged = true;
            }
         }
      }
      else {
         if (downloadItem != null && downloadItem.isVisible()) {
            downloadItem.setVisible(false);
            menuChanged = true;
         }

         if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
            cancelDownloadItem.setVisible(false);
            menuChanged = true;
         }

         if (deleteItem != null && deleteItem.isVisible()) {
            deleteItem.setVisible(false);
            menuChanged = true;
         }
      }

      if (menuChanged) {
         invalidateOptionsMenu();
      }
   }

   private void setTimeTotal(String text) {
      if (timeTotalView == null) {
         timeTotalView = (TextView) findViewById(R.id.time_total);
      }

      if (timeTotalView != null) {
         timeTotalView.setText(text);
      }
   }

   final void setTimeCurrent(String text) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }

      if (timeCurrentView != null) {
         timeCurrentView.setText(text);
      }
   }

   final void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      if (seekBar != null) {
         seekBar.setProgress(0);
      }

      setTimeCurrent("0:00");
   }

   /**
    * Posted from updateSeekBar one second ahead while audio is playing.
    */
   Runnable positionUpdater = new Podcast17358_PositionUpdater(this);

   /**
    * Always looks the seek bar up again instead of using the cached field, then works only once
    * the audio service is bound.
    */
   final void updateSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);

      if (seekBar != null && audioService != null) {
         int trackIndex = 0;
         boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

         if (isPlaying) {
            trackIndex = audioService.getTrackIndex();
            isPlaying = (trackIndex == currentTrack);
         }

         // The service's duration and position, both in milliseconds, are used only when it is
         // prepared on this track. Otherwise the position saved in the cache is shown.
         if (audioService.isPrepared() && isPlaying) {
            seekBar.setMax(audioService.getDuration());

            int position = audioService.getPosition();

            if (position > 0) {
               seekBar.setProgress(position);
               setTimeCurrent(TimeFormatter.formatMillis(position));
            }
            else {
               seekBar.setProgress(0);
               setTimeCurrent("0:00");
            }

            int duration = audioService.getDuration();

            if (duration > 0) {
               setTimeTotal(TimeFormatter.formatMillis(duration));
            }
            else {
               setTimeTotal("0:00");
            }

            if (audioService.isPlaying()) {
               // Schedules a single position update in 1000 ms, and only while playing.
               seekBar.postDelayed(positionUpdater, 1000);
            }
         }
         else {
            AudioItem item  = playlist != null ? playlist.getItem(currentTrack) : null;

            if (cacheService != null && item != null) {
               int position = cacheService.getProgress(item.getUri());

               if (position > 0) {
                  seekBar.setProgress(position);
                  setTimeCurrent(TimeFormatter.formatMillis(position));
               }
               else {
                  seekBar.setProgress(0);
                  setTimeCurrent("0:00");
               }
            }
            else {
               seekBar.setProgress(0);
            }
         }

         // A new listener is attached on every call, replacing the previous one.
         seekBar.setOnSeekBarChangeListener(new Podcast17358_SeekBarListener2(this));
         setPlayControls(audioService.isPlaying() && isPlaying);
      }
   }

   /**
    * Starts only after timeCurrentView has been found, which setTimeCurrent does. Until then the
    * call is ignored.
    */
   final void startTimer() {
      if (progressTimer != null && timeCurrentView != null) {
         progressTimer.start();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Pauses the timer rather than discarding it, so startTimer can resume it.
    */
   final void stopTimer() {
      if (progressTimer != null) {
         progressTimer.pause();
      }
   }
   
   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      // Closes the screen directly after notifying ActivityTracker.
      finish();
   }
}
