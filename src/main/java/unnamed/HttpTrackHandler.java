/*
 * Handles an httpTrack message from an ad web view, taking its URL from parameter "u". A missing
 * URL logs a warning and stops. When the view's settings are not enabled the URL is loaded
 * directly; otherwise an ActionTask built from the config, the ad info data and the URL is queued.
 */
package unnamed;

import java.util.Map;

public final class HttpTrackHandler implements GmsgHandler {

  public final UrlLoader urlLoader;
  public final TaskQueue queue;

  public HttpTrackHandler(UrlLoader urlLoader, TaskQueue queue) {
    this.urlLoader = urlLoader;
    this.queue = queue;
  }

  @Override
  public final void handle(Object adWebView, Map params) {
    UrlLoader urlLoader = this.urlLoader;
    TaskQueue queue = this.queue;

    AdWebViewImpl impl = (AdWebViewImpl) adWebView;

    String url = (String) params.get("u");
    if (url == null) {
      Log2.warn("URL missing from httpTrack GMSG.");
      return;
    }
    if (!impl.getSettings().enabled) {
      urlLoader.load(url, null);
    } else {
      queue.enqueue(new ActionTask(AdsConfigHolder.getInstance().getConfig(), ((AdInfoSource) impl).getAdInfo().data, url, 2));
    }
  }
}
