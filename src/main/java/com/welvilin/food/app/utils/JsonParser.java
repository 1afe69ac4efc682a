package com.welvilin.food.app.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Reads the speech recogniser's dictation result, shaped
 * {"ws":[{"cw":[{"w":"五花肉"}]},{"cw":[{"w":"五斤"}]}]}. Each word slot ("ws") holds candidates
 * ("cw"); the first candidate of each slot is taken and the slots are joined, giving "五花肉五斤".
 */
public class JsonParser {

    /**
     * Returns "" for empty or malformed input.
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JsonElement root = com.google.gson.JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return "";
            }
            JsonElement ws = ((JsonObject) root).get("ws");
            if (ws == null || !ws.isJsonArray()) {
                return "";
            }
            for (JsonElement slot : (JsonArray) ws) {
                if (!slot.isJsonObject()) {
                    continue;
                }
                JsonElement cw = ((JsonObject) slot).get("cw");
                if (cw == null || !cw.isJsonArray() || ((JsonArray) cw).size() == 0) {
                    continue;
                }
                JsonElement first = ((JsonArray) cw).get(0);
                if (first.isJsonObject()) {
                    JsonElement w = ((JsonObject) first).get("w");
                    if (w != null && w.isJsonPrimitive()) {
                        ret.append(w.getAsString());
                    }
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            return "";
        }
        return ret.toString();
    }
}
