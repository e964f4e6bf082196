package com.mivorio.dev529694.app550333;

import java.util.ArrayList;
import java.util.List;

/**
 * One configuration entry whose name, url, label, description and item list all start empty rather
 * than null, with a parent fixed at construction.
 */
final class ConfigEntry {

	final AdConfigEntry parent;
	String name;
	String url;
	String label;
	String description;
	List items;
	
	private ConfigEntry(AdConfigEntry parent) {
		this.parent = parent;
		name = "";
		url = "";
		label = "";
		description = "";
		items = new ArrayList();
	}

	ConfigEntry(AdConfigEntry parent, byte ignored) {
		this(parent);
	}

}
