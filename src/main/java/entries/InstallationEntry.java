package entries;

/**
 * The stored state of this installation: its id and how far its registration got.
 */
public final class InstallationEntry {

  public enum Status { NOT_GENERATED, UNREGISTERED, REGISTERED, ERRORED }

  private final String installationId;
  private final Status status;

  public InstallationEntry(String installationId, Status status) {
    this.installationId = installationId;
    this.status = status;
  }

  public boolean isUnregistered() {
    return status == Status.UNREGISTERED;
  }

  public boolean isRegistered() {
    return status == Status.REGISTERED;
  }

  public boolean isErrored() {
    return status == Status.ERRORED;
  }

  public String getInstallationId() {
    return installationId;
  }
}
