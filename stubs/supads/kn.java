/*
 * Stand-in for the advertising SDK's settings (scrambled name kept; not served by any registry):
 * there is no ad server, so the settings are empty and every option reads its default.
 */
package supads;

import org.json.JSONObject;

public final class kn {

    public static JSONObject z() {
        return new JSONObject();
    }
}
