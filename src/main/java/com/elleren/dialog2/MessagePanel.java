/*
 * A dialog member recording a name, a key, message text, a url and an integer level, each set once
 * in the constructor.
 */
package com.elleren.dialog2;

public final class MessagePanel extends Panel
{
    private int level;
    private String message;
    private String key;
    private String url;

	/**
	 * Parameters map by position: label to key, nfo to the panel name, valueName to message, name2
	 * to url, parseInt to level.
	 */
	public MessagePanel(String label, String nfo, String valueName, String name2, int parseInt) {
        this.key =label;
        this.setName(nfo);
        this.message =valueName;
        this.url=name2;
        this.level=parseInt;
    }
}
