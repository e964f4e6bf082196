/*
 * Holds three tag strings set once by the package-private constructor; each getter returns its
 * value unchanged.
 */
package com.mivorio.dev529694.app550333;

/**
 * Tags read from an audio file.
 */
public class MetadataInfo {
	private final String artist;
	private final String album;
	private final String year;

	MetadataInfo(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
