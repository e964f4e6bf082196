/*
 * Reacts to broadcasts from the audio cache service on behalf of the list activity passed to its
 * constructor, reading and replacing that activity's fields directly. A status change redraws the
 * list adapter, and so does a finished load of the cache file, which first restarts the activity's
 * cache-load task. A download or an already-cached notice for a URI found in the activity's
 * playlist can start playback through AudioService when the AUTOPLAY extra is true. A delete of a
 * playlist URI and any non-empty error message become long toasts. The activity registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * The local receiver which handles broadcast intents fired to update the status
 * in the main activity.
 */
public class Podcast17360$AudioCacheServiceReceiver extends BroadcastReceiver
{
   /**
    * The activity whose playlist, services, list adapter and cache-load task this receiver reads
    * and replaces.
    */
   final Podcast17360 podcast;

   public Podcast17360$AudioCacheServiceReceiver(Podcast17360 podcast)
   {
      this.podcast = podcast;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      // Action strings are compared with the constant on the left, so a null action falls through
      // every branch without throwing.
      if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
         // The cast to BaseAdapter is there only to reach notifyDataSetChanged, which makes the
         // rows redraw with the new cache status; the adapter is null until updateList has set
         // one.
         BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
         if (adapter != null)
         {
            adapter.notifyDataSetChanged();
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) ||
            "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
      {
         String fileName = intent
               .getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
         // A missing or empty FROM_URI extra is ignored. Otherwise the URI is matched with
         // indexOfUri, and -1 (no playlist, or no row with that URI) ends the handling, so
         // downloads for items outside this playlist start nothing here.
         if (fileName != null && fileName.length() > 0)
         {
            int position = (podcast.playlist != null)
                  ? podcast.playlist.indexOfUri(fileName)
                  : -1;

            if (position != -1)
            {
               boolean playOnDownload = intent.getBooleanExtra(
                     "com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
               // Only downloads that asked for autoplay start playback; when the AUTOPLAY extra is
               // absent the default false leaves everything as it is.
               if (playOnDownload)
               {
            	   // A bound service is handed the current playlist first, so the TRACK_INDEX sent
            	   // below names a row of the same list the user sees.
            	   if (podcast.audioService != null)
            	   {
            		   podcast.audioService.setPlaylist(podcast.playlist);
	
            		   podcast.audioService.updatePlaylist();
	
            		   podcast.audioService.setUserInitiated(true);
            	   }
		
            	   // Playback is requested with a PLAY intent with player type 2 instead of a
            	   // direct call, so it is sent even while audioService is still null.
            	   Intent serviceIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, podcast, AudioService.class);
                   serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", position);
                   serviceIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                   podcast.startService(serviceIntent);

                   // bindPlayer does nothing when a bind is already established or pending.
                   podcast.bindPlayer();
               }
            }
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action))
      {
         // Same lookup as the download branch, so the deletion toast appears only for files that
         // belong to this playlist.
         String fileName = intent
               .getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
         if (fileName != null && fileName.length() > 0)
         {
            int position = (podcast.playlist != null)
                  ? podcast.playlist.indexOfUri(fileName)
                  : -1;
            if (position != -1)
            {
               Toast.makeText(podcast, R.string.downloaded_file_deleted,
                     Toast.LENGTH_LONG).show();
            }
         }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action))
      {
    	  String fileName = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
    	  // Only the cache file named Podcast17360_cache.dat leads to a reload. A task already in
    	  // cacheLoadTask is asked to cancel before a new one replaces it in that field and is
    	  // executed, then the list redraws.
    	  if (fileName != null && fileName.equals("Podcast17360_cache.dat")) {
    		  if (podcast.cacheLoadTask != null) {
    		      podcast.cacheLoadTask.cancel(true);
    		  }
    		  podcast.cacheLoadTask = new Podcast17360_CacheLoadTask3(podcast);
	 		  if (podcast.cacheLoadTask != null)
	 		  {
	 			  podcast.cacheLoadTask.execute();
	 		  }
    		  
    		  BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
    		  if (adapter != null)
    		  {
    			  adapter.notifyDataSetChanged();
    		  }
    	  }
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action))
      {
      }
      else if ("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action))
      {
         String errorMessage = intent
               .getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
         // A null or empty error message produces no toast.
         if (errorMessage != null && errorMessage.length() > 0)
         {
            Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
         }
      }
   }
}
