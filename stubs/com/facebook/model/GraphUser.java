// Stand-in for the Facebook SDK's graph user: a graph object with a name.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject innerJSONObject) {
        super(innerJSONObject);
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }
}
