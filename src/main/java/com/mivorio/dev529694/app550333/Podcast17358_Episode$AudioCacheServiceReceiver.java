/*
 * Turns the audio cache service's broadcasts into updates of Podcast17358_Episode's status text,
 * download progress bar and download menu. After an autoplay download it also sends a play request
 * to the audio service. onReceive dispatches on the action string and calls the episode's view and
 * menu helpers. It reads the episode's cacheService, audioService, playlist and handler fields and
 * null-checks each before use.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Applies audio cache broadcasts to the episode screen. Every per-URL action is ignored unless it
 * names the URL of the episode currently shown.
 */
public class Podcast17358_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
   /**
    * The screen these broadcasts update; its fields are read and written directly.
    */
   final Podcast17358_Episode episode;
   
   public Podcast17358_Episode$AudioCacheServiceReceiver(Podcast17358_Episode episode) {
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Each action is compared with the constant first, so a null action matches no branch and
      // the broadcast is ignored.
      String action = intent.getAction();

      if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
         String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");

         // Reacts only to loads of this podcast's cache file, the name saved in onStop.
         if (fileName != null && fileName.equals("Podcast17358_cache.dat")) {
            episode.updateDownloadMenu();
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         // A download starting for the shown episode only refreshes the download menu; the
         // progress bar is not touched here.
         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            episode.updateDownloadMenu();
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action)
            || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            // The progress bar is looked up once and kept on the episode. If the layout has no
            // such view it stays null and is skipped.
            if (episode.downloadProgress == null) {
               episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }

            if (episode.downloadProgress != null) {
               episode.downloadProgress.setVisibility(View.GONE);
            }
            
            episode.updateDownloadMenu();
            // AUTOPLAY is the flag sent with the download request. Without it the file is only
            // marked downloaded.
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
            
            if (autoplay) {
               // The intent names AudioService explicitly with the PLAY action; its extras are
               // added below before it is sent.
               Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY",
                     null, episode.getApplicationContext(), AudioService.class);
               // The view shows PLAYING at once, before the service has reported any state.
               episode.setStatusView(CacheStatus.PLAYING);
               
               // The stored status is written only when the cache service and a playlist are
               // present; the view status above is set either way.
               if (uri != null && episode.cacheService != null && episode.playlist != null) {
                  // -1 stands for "no audio service". In that case the status is stored without a
                  // position.
                  int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                  
                  if (position != -1) {
                     episode.cacheService.setStatusAt(uri, position, CacheStatus.PLAYING);
                  }
                  else {
                     episode.cacheService.setStatus(uri, CacheStatus.PLAYING);
                  }
               }

               // The service gets the shown track's index. Player type 2 is the type the audio
               // service receiver accepts as this screen's playback.
               serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);
               serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
               episode.startAudio(serviceIntent);
            }
            else {
               // Without autoplay the row becomes DOWNLOADED and is stored the same way as the
               // playing case, with a position when one is known.
               episode.setStatusView(CacheStatus.DOWNLOADED);
               
               if (uri != null && episode.cacheService != null && episode.playlist != null) {
                  int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                  
                  if (position != -1) {
                     episode.cacheService.setStatusAt(uri, position, CacheStatus.DOWNLOADED);
                  }
                  else {
                     episode.cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                  }
               }
            }
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            // The deleted text stays in place until the delayed task shows the real status again.
            episode.setStatusText(context.getString(R.string.status_deleted));
            // With no handler nothing is posted, so the text stays until another broadcast changes
            // the status.
            if (episode.handler != null) {
               // The "deleted" text is cleared again after 4.5 seconds.
               episode.handler.postDelayed(new Podcast17358_ClearStatusTask(this), 4500);
            }

            String message = context.getString(R.string.downloaded_file_deleted);
            // The toast is shown whether or not the delayed task was posted.
            Toast.makeText(episode, message, Toast.LENGTH_LONG).show();
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)) {
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            episode.setStatusView(CacheStatus.CANCELLED);
            episode.updateDownloadMenu();
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
         // Update status area with error condition
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");

         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");

            // A non-empty message is placed inside the error_message text. A missing or empty one
            // falls back to the generic ERROR status.
            if (errorMessage != null && errorMessage.length() > 0) {
               episode.setStatusText(context.getString(R.string.error_message, errorMessage));
            }
            else{
               episode.setStatusView(CacheStatus.ERROR);
            }

            // The download menu is refreshed in both error cases.
            episode.updateDownloadMenu();
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
         // This action carries the URI under FILE, not FROM_URI like the others.
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
         
         if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
            String status = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
            
            // A missing STATUS extra leaves both the view and the menu unchanged.
            if (status != null) {
               // STATUS carries the name of a CacheStatus constant.
               CacheStatus cacheStatus = CacheStatus.valueOf(status);
               // Unlike the other actions, this status is applied as sent, without consulting the
               // player.
               episode.setStatusView(cacheStatus);
               episode.updateDownloadMenu();
            }
         }
      }
   }
}
