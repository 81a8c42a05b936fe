// Stand-in for the game-service library's remote call: one call made on a client, settling a
// completion source.
package calls;

import android.os.RemoteException;

public interface RemoteCall<A, B> {
    void accept(A client, B source) throws RemoteException;
}
