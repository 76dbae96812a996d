/*
 * Declares a host contract: file extensions, settings, a log sink, and info and warning logging.
 */
package transcode;

import net.sydenia.util.LogSink;
import net.sydenia.util.SydeniaSettings;

public interface ProcessorHost {
    String[] getExtensions();
    SydeniaSettings getSettings();
    LogSink getContext();

    void logInfo(String text);
    void logWarning(String text);
}
