// Stand-in for ParseLiveQuery's BaseQuery (tgio.parselivequery): a LiveQuery query on one class
// ({className, where, keys}) that can be subscribed to through LiveQueryClient.
package tgio.parselivequery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseQuery {
    private final JSONObject query;

    private BaseQuery(JSONObject query) {
        this.query = query;
    }

    public Subscription subscribe() {
        return new Subscription(query);
    }

    public static class Builder {
        private final JSONObject query = new JSONObject();
        private final JSONObject where = new JSONObject();
        private final JSONArray fields = new JSONArray();

        public Builder(String className) {
            try {
                query.put("className", className);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public Builder where(String key, Object value) {
            try {
                where.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder addField(String field) {
            fields.put(field);
            return this;
        }

        public BaseQuery build() {
            try {
                query.put("where", where);
                // Today's LiveQuery servers name the returned fields "keys" (older ones said "fields").
                if (fields.length() > 0) query.put("keys", fields);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return new BaseQuery(query);
        }
    }
}
