package crossprocess;

import entries.InstallationEntry;

import tasks.TaskCompletionSource;

/**
 * Completes a String task with the installation ID once the entry is unregistered, registered or
 * errored, returning true. Any other state returns false and leaves the task pending. Exceptions
 * are never consumed here.
 */
public class TokenResultHandler implements ResultHandler {

  public final TaskCompletionSource<String> completer;

  public TokenResultHandler(TaskCompletionSource<String> completer) {
    this.completer = completer;
  }

  @Override
  public boolean handleResult(InstallationEntry entry) {
    if (entry.isUnregistered()
        || entry.isRegistered()
        || entry.isErrored()) {
      completer.setResult(entry.getInstallationId());
      return true;
    }
    return false;
  }

  @Override
  public boolean handleException(Exception exception) {
    return false;
  }
}
