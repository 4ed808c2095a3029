/*
 * Parses the JSON reader into one JSONObject, then reads the optional ad HTML, base URL and nested
 * ad object from it, leaving each field null when its key is missing.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponse {
  public final JSONObject root;
  public final String adHtml;
  public final String adBaseUrl;
  public final JSONObject adJson;

  public AdResponse(JsonReader jsonReader) throws IOException, JSONException {
    this.root = JsonParser.parse(jsonReader);
    this.adHtml = this.root.optString("ad_html", null);
    this.adBaseUrl = this.root.optString("ad_base_url", null);
    this.adJson = this.root.optJSONObject("ad_json");
  }
}
