// Stand-in for the Drive API constants: the app-folder scope that sign-in may ask for.
package drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
