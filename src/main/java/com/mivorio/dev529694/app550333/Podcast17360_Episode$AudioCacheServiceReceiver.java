/*
 * Turns broadcasts from the audio cache service into updates on the episode screen it was built
 * with. Each branch matches the action string. Apart from LOADED, which is keyed by the cache file
 * name, every branch acts only when the broadcast's file URI equals the episode's current file, so
 * events about other episodes are ignored. A finished or already cached download hides the
 * progress bar, writes a status into the cache and, when autoplay was asked for, starts the audio
 * service on the current track. The other actions set the status line and refresh the download
 * menu items.
 */
package com.mivorio.dev529694.app550333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17360_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Keeps the activity so each callback can read and change its fields and views directly.
	 */
	public Podcast17360_Episode$AudioCacheServiceReceiver(Podcast17360_Episode episode) {
		super();
		this.episode = episode;
	}

	/**
	 * Runs on the main thread for each matching broadcast. The handlers rely on the activity's
	 * views still being attached.
	 */
	@Override
	public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.LOADED".equals(action)){
            String filename = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILENAME");
            // Only the cache file name that the episode saves in onStop counts here. Loads of any
            // other cache file are ignored.
            if(filename != null && filename.equals("Podcast17360_cache.dat"))
                episode.updateMenuItems();
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADING".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            // The empty-string test matters because getCurrentFile returns "" when no item is
            // loaded. Without it, an empty URI extra would match in that state.
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile()))
                episode.updateMenuItems();
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev529694.app550333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
                // The progress bar is found lazily and stored on the activity, so the downloader
                // receiver and later broadcasts reuse the same reference.
                if(episode.downloadProgress == null)
                	episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                	episode.downloadProgress.setVisibility(View.GONE);
                episode.updateMenuItems();
                // A missing AUTOPLAY extra counts as false, so the download just ends in the
                // DOWNLOADED state.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev529694.app550333.extra.AUTOPLAY", false);
                if(autoPlay){
                    Intent playIntent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    // The status line shows PLAYING before the play intent is sent, so it doesn't
                    // wait for the service's first state broadcast.
                    episode.setStatus(CacheStatus.PLAYING);
                    if(episode.audioCache != null && fileUrl != null && episode.playlist != null){
                        // -1 means "no position known", and it stays -1 when the audio service
                        // isn't bound. In that case the status is stored without a position.
                        int playbackPosition = -1;
                        if(episode.audioService != null)
                            playbackPosition = episode.audioService.getPosition();
                        if(playbackPosition != -1)
                        	episode.audioCache.setStatusAt(fileUrl, playbackPosition, CacheStatus.PLAYING);
                        else
                        	episode.audioCache.setStatus(fileUrl, CacheStatus.PLAYING);
                    }
                    // Player type 2 is the value AudioServiceReceiver requires before it applies a
                    // state broadcast to this screen. Both sides must keep sending and checking
                    // the same number.
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev529694.app550333.extra.PLAYER_TYPE", 2);
                    // Starts the service and binds to it if it isn't bound yet. If it is bound,
                    // only the seek bar is refreshed.
                    episode.startAudioIntent(playIntent);
                } else{
                	// This is the download-only path: the status is shown and recorded exactly as
                	// in the autoplay branch, but with DOWNLOADED and no play intent.
                	episode.setStatus(CacheStatus.DOWNLOADED);
                    if(episode.audioCache != null && fileUrl != null && episode.playlist != null){
                        int playbackPosition = -1;
                        if(episode.audioService != null)
                            playbackPosition = episode.audioService.getPosition();
                        if(playbackPosition != -1)
                        	episode.audioCache.setStatusAt(fileUrl, playbackPosition, CacheStatus.DOWNLOADED);
                        else
                        	episode.audioCache.setStatus(fileUrl, CacheStatus.DOWNLOADED);
                    }
                }
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.DELETED".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
            	// The "deleted" text is temporary. The task posted below runs 4500 ms later, with
            	// this receiver passed to it.
            	episode.setStatusText(context.getString(R.string.status_deleted));
                // The handler field is final and set at construction, so this check only guards
                // against use before the activity is fully built.
                if(episode.handler != null)
                	episode.handler.postDelayed(new Podcast17360_StatusResetTask(this), 4500L);
                // The episode activity is the Toast's context, so the toast belongs to that
                // screen.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.CANCELLED".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
            	// The status is set before the menu refresh so updateMenuItems reads the cancelled
            	// state from the cache.
            	episode.setStatus(CacheStatus.CANCELLED);
            	episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.ERROR".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FROM_URI");
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
                String errorMessage = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.ERROR_MESSAGE");
                // A non-empty message is shown through the error_message format string. Otherwise
                // the generic ERROR label is shown.
                if(errorMessage != null && errorMessage.length() > 0)
                	episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                else
                	episode.setStatus(CacheStatus.ERROR);
                episode.updateMenuItems();
            }
        } else
        if("com.mivorio.dev529694.app550333.AudioCache.broadcast.STATUS_CHANGE".equals(action)){
            String fileUrl = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.FILE");
            if(fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())){
                String statusString = intent.getStringExtra("com.mivorio.dev529694.app550333.extra.STATUS");
                if(statusString != null){
                    // STATUS must be the exact name of a CacheStatus constant. valueOf throws
                    // IllegalArgumentException for any other string, and that exception escapes
                    // onReceive.
                    CacheStatus status = CacheStatus.valueOf(statusString);
                    episode.setStatus(status);
                    episode.updateMenuItems();
                }
            }
        }
    }

	/**
	 * Owning activity. It is never null, since only the activity constructs this receiver, passing
	 * itself.
	 */
	final Podcast17360_Episode episode;
}
