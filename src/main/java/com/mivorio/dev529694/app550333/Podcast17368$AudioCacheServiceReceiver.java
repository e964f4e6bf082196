/*
 * Reacts to cache-service broadcasts on behalf of the list activity it holds, which registers it
 * in onStart and unregisters it in onStop. Status changes and cache reloads redraw the list. A
 * finished or already-cached download that asked for autoplay starts that track through the audio
 * service. Deletes of a track in this playlist, and cache errors that carry a message, are shown
 * as toasts. All work goes through the activity's playlist, adapter and audioService fields, and
 * any of these may be null when a broadcast arrives.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast17368$AudioCacheServiceReceiver extends BroadcastReceiver {
   /**
    * Activity whose fields and helpers every branch reads and updates; it is set once in the
    * constructor.
    */
   final Podcast17368 podcast;

   public Podcast17368$AudioCacheServiceReceiver(Podcast17368 podcast) {
      this.podcast = podcast;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
         // A change in one item's cache status can alter any row, so the whole list is redrawn.
         BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      } else if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         // Reached for DOWNLOADED and ALREADY_IN_CACHE. The source URI locates the track in the
         // current playlist, and nothing happens if the URI is missing, empty or not in the list.
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
         if(uri != null && uri.length() > 0) {
            int index = -1;
            if(this.podcast.playlist != null) {
               index = this.podcast.playlist.indexOfUri(uri);
            }

            // Playback starts only when the download request carried AUTOPLAY true, as the
            // download-and-play context menu entry sends. A plain download leaves the player
            // alone.
            if(index != -1 && intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false)) {
               // When the service is bound, it is given this playlist first so that TRACK_INDEX
               // below refers to the same list the index was taken from.
               if(this.podcast.audioService != null) {
                  this.podcast.audioService.setPlaylist(this.podcast.playlist);
                  this.podcast.audioService.updatePlaylist();
                  AudioService service = this.podcast.audioService;
                  service.setUserInitiated(true);
               }

               // The PLAY intent is sent even if the service is not yet bound. startAudioService
               // then binds, unless the service is already bound or a bind is pending.
               Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, this.podcast, AudioService.class);
               playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", index);
               playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
               this.podcast.startService(playIntent);
               this.podcast.startAudioService();
            }
         }
      } else if(!"com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)) {
         // Only a reload of the cache data file named below triggers a refresh; LOADED broadcasts
         // for other files are ignored.
         if("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            if(fileName != null && fileName.equals("Podcast17368_cache.dat")) {
               Podcast17368.startCacheRefresh(this.podcast);

               BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
         } else if(!"com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)) {
            // CANCELLED falls through without effect. ERROR shows the service's message in a long
            // toast when the message is non-empty.
            String message = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
            if(message != null && message.length() > 0) {
               Toast.makeText(this.podcast, message, Toast.LENGTH_LONG).show();
            }
         }
      } else {
         // DELETED branch: a toast is shown only when the removed file belongs to a track in this
         // playlist.
         String uri = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
         if(uri != null && uri.length() > 0 && this.podcast.playlist != null && this.podcast.playlist.indexOfUri(uri) != -1) {
            Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
         }
      }

   }
}
