/*
 * Applies a source's log session id to an AudioTrack.
 */
package unnamed;

import android.media.AudioTrack;
import android.media.metrics.LogSessionId;

public final class AudioTrackUtil {
    public static void applyLogSessionId(AudioTrack audioTrack, LogSessionSource logSessionSource) {
        LogSessionId logSessionId = logSessionSource.getLogSessionId();
        // The NONE id is not set, which leaves the track's current id untouched.
        if (logSessionId.equals(LogSessionId.LOG_SESSION_ID_NONE)) {
            return;
        }
        audioTrack.setLogSessionId(logSessionId);
    }
}
