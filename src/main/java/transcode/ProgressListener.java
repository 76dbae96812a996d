/*
 * Callbacks from collectMedia: one queue snapshot first, then each path done or failed.
 */
package transcode;

import java.util.List;

public interface ProgressListener {

    void onQueueUpdated(List<String> pathList);
    void onItemDone(String path);
    void onItemFailed(String path);

}
