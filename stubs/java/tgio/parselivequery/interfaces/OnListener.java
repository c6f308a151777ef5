// Stand-in for ParseLiveQuery's OnListener (tgio.parselivequery): receives one LiveQuery event message.
package tgio.parselivequery.interfaces;

import org.json.JSONObject;

public interface OnListener {
    void on(JSONObject object);
}
