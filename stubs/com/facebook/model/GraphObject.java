// Stand-in for the Facebook SDK's graph object: a JSON object from the stand-in Graph.
package com.facebook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class wrapping a JSON object here, whereas in the SDK GraphObject is an interface made by
 * GraphObject.Factory.
 */
public class GraphObject {

    private final JSONObject innerJSONObject;

    public GraphObject(JSONObject innerJSONObject) {
        this.innerJSONObject = innerJSONObject;
    }

    public JSONObject getInnerJSONObject() {
        return innerJSONObject;
    }

    public <T extends GraphObject> List<T> getPropertyAsList(String propertyName, Class<T> graphObjectClass) {
        List<T> list = new ArrayList<>();
        JSONArray array = innerJSONObject.optJSONArray(propertyName);
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                list.add(graphObjectClass.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return list;
    }
}
