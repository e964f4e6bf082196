/*
 * Swaps the loading dialog for the track-info dialog once metadata for the item is ready. Title
 * and description come from the item, and artist, album and year from the metadata. It then resets
 * the scroll, clears the load task, shows dialog 2 and logs an event.
 */
package com.mivorio.dev529694.app550333;

final class MetadataCallback4 implements MetadataCallback {
	final Podcast17368 podcast;
	final AudioItem item;
	
	MetadataCallback4(Podcast17368 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void onMetadataReady(MetadataInfo metadata) {
		this.podcast.removeDialog(3);
		
		Podcast17368.clearTrackInfoItem(this.podcast);
    	
		this.podcast.trackInfoTitle = this.item.getTitle();
	    
	    // Null metadata blanks artist, album and year, so values from an earlier track are not
	    // shown.
	    if (metadata != null) {
	    	this.podcast.trackInfoArtist = metadata.getArtist();
	    	this.podcast.trackInfoAlbum = metadata.getAlbum();
	    	this.podcast.trackInfoYear = metadata.getYear();
	    } else {
	    	this.podcast.trackInfoArtist = "";
	    	this.podcast.trackInfoAlbum = "";
	    	this.podcast.trackInfoYear = "";
	    }
	        
	    this.podcast.trackInfoShoutcast = "";
	    this.podcast.trackInfoDescription = this.item.getDescription();
		
		Podcast17368.resetTrackInfoScroll(this.podcast);
        this.podcast.showingTrackInfo = true;
		Podcast17368.clearLoadTask(this.podcast);
        this.podcast.showDialog(2);
        
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}

}
