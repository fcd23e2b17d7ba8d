/*
 * Holds the event name and JSON payload that the controller emits together.
 */
package uk.co.welmenex.agents;

import org.json.JSONObject;

public class PostObject {

    public final String name;
    public final JSONObject obj;

    public PostObject(String name, JSONObject obj) {
        this.name = name;
        this.obj = obj;
    }
}
