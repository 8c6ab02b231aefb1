/*
 * Opens the location display screen for a place sent by a page. excute parses address, name, lat,
 * lng, spacing and radius from the params and passes them to DisplayLocationActivity.start, with
 * longitude before latitude. Any exception during parsing or launching is caught and printed. The
 * page receives no response in either case.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.session.location.activity.DisplayLocationActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

public class DisplayLocationAction extends JsAction {
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lng";
    private static final String KEY_SPACING = "spacing";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_NAME = "name";

    public DisplayLocationAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        String jsonStr = getJsMessage().params;
        Logger.debug("jsBridge", jsonStr);
        try {
            JSONObject json = JSON.parseObject(jsonStr);
            String address = json.getString(KEY_ADDRESS);
            String name = json.getString(KEY_NAME);
            double lat = 0;
            double lon = 0;
            // Defaults apply only when a key is absent: 0 for both coordinates, 17 for spacing and
            // -1 for radius. A key present with a null value yields 0 from getIntValue and
            // getDoubleValue instead.
            int spacing = 17;
            double radius = -1;
            if (json.containsKey(KEY_LAT)) {
                lat = json.getDoubleValue(KEY_LAT);
            }
            if (json.containsKey(KEY_LON)) {
                lon = json.getDoubleValue(KEY_LON);
            }
            if (json.containsKey(KEY_SPACING)) {
                spacing = json.getIntValue(KEY_SPACING);
            }
            if (json.containsKey(KEY_RADIUS)) {
                radius = json.getDoubleValue(KEY_RADIUS);
            }
            // start takes longitude before latitude, which is the reverse of the lat/lng order
            // read above.
            DisplayLocationActivity.start(mActivity, lon, lat, address, spacing, radius, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
