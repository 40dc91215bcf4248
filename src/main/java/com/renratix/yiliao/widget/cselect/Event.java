/*
 * Carries the data passed to a listener callback: an optional view, a source object, an int
 * command, a message and a string-keyed map of extra values. Each constructor fills a different
 * subset and leaves the rest at null or 0. The fields are package-private, so classes in the same
 * package can read them directly.
 */
package com.renratix.yiliao.widget.cselect;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class Event {

    View view;
    Object source;
    int command;
    String message;
    /**
     * A second setAddtional call with the same key replaces the earlier value, and getAddtional
     * returns null for a key that was never set.
     */
    Map<String,Object> addtional = new HashMap<String,Object>();

    public Event() {
    }
    public Event(int command) {
        this.command = command;
    }

    public Event(int command,String message, Object source) {
        this.command = command;
        this.message = message;
        this.source = source;
    }

    public Event(View view) {
        this.view = view;
    }
    public Event(int command, Object source) {
        // Delegates to the three-argument constructor, leaving message null.
        this(command,null,source);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setAddtional(String key, Object value) {
        this.addtional.put(key,value);
    }

    public Object getAddtional(String key) {
        return this.addtional.get(key);
    }
}
