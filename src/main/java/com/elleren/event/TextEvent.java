/*
 * Event carrying a fixed string, which is handed to TextListener.onText on each dispatch.
 */
package com.elleren.event;

public class TextEvent extends Event<TextListener> {

    private final String text;

    public TextEvent(Object source, String msg) {
        super(source);
        this.text = msg;
    }

    @Override
    public final void dispatch(TextListener listener) {
        listener.onText(text);
    }
}
