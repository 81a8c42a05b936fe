package crossprocess;

import entries.InstallationEntry;

/**
 * Each method returns true when the handler has consumed the input.
 */
public interface ResultHandler {
  boolean handleResult(InstallationEntry shardedPrefsFileResult);

  boolean handleException(Exception fileException);
}
