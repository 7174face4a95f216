/*
 * Parses a JSONObject into a result whose JsonParser subtype the caller chooses.
 */
package com.braroza.utils.net;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser {
    @SuppressWarnings("unchecked")
    public <T extends JsonParser> T parse(JSONObject object) throws JSONException;
}
