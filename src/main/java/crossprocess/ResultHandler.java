/*
 * Receives either an installation entry or an exception and answers each with a boolean.
 */
package crossprocess;

import entries.InstallationEntry;

public interface ResultHandler {
  boolean handleResult(InstallationEntry entry);

  boolean handleException(Exception exception);
}
