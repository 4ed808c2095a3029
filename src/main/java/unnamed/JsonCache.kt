/*
 * Process-wide concurrent map of JSON objects by key; a repeated put replaces the value, unknown
 * keys give null.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

object JsonCache {
  private val cache: ConcurrentHashMap<String, JSONObject> = ConcurrentHashMap<String, JSONObject>()

  @JvmStatic
  fun put(key: String, value: JSONObject) {
    cache[key] = value
  }
  @JvmStatic
  fun get(key: String): JSONObject? {
    return cache[key]
  }
}
