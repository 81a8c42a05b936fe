package crossprocess;

import tasks.Task;

/**
 * Both lookups are asynchronous; callers read results from the returned tasks.
 */
public interface InstallationIdProvider {
  Task<String> getId();
  Task<com.google.firebase.installations.e_2> getToken(boolean forceRefresh);
}
