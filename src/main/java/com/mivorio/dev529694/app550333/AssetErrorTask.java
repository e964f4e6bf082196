/*
 * Builds the track-info dialog when loading the track's details has failed, using only what the
 * AudioItem already holds. It removes dialog 3 and calls the clear helpers for the track-info item
 * and the load task. It then fills the title and description, resets the scroll and shows dialog
 * 2.
 */
package com.mivorio.dev529694.app550333;

final class AssetErrorTask implements Runnable {
	final Podcast17368 podcast;
	final AudioItem item;
	
	AssetErrorTask(Podcast17368 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void run() {
        // clean up old state
		this.podcast.removeDialog(3);
		
		Podcast17368.clearTrackInfoItem(this.podcast);
		
		Podcast17368.clearLoadTask(this.podcast);
    	
    	// already have basic information
		this.podcast.trackInfoTitle = this.item.getTitle();
	        
	    // The metadata fields are set to empty strings so nothing left from the previous track
	    // shows up.
	    this.podcast.trackInfoArtist = "";
	    this.podcast.trackInfoAlbum = "";
	    this.podcast.trackInfoYear = "";
	    this.podcast.trackInfoShoutcast = "";
	    this.podcast.trackInfoDescription = this.item.getDescription();
		
		Podcast17368.resetTrackInfoScroll(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
