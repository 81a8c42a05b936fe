/*
 * Asynchronous source of an installation ID and its token, each delivered as a Task.
 */
package crossprocess;

import com.google.firebase.installations.InstallationTokenResult;

import tasks.Task;

public interface InstallationIdProvider {
  Task<String> getId();
  Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
