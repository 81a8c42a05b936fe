package app.games.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder base that sends user transaction codes to handleTransaction once the caller's interface
 * token has been checked.
 */
public class InterfaceStub extends Binder implements IInterface {
    public InterfaceStub(String interfaceDescriptor) {
        attachInterface(this, interfaceDescriptor);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean handleTransaction = false;
        // Codes above the user range go to the framework; user codes must carry this interface's token
        if (i > 16777215) {
            handleTransaction = super.onTransact(i, parcel, parcel2, i2);
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        if (handleTransaction) {
            return true;
        }
        // Framework codes that super did not handle also reach this call.
        return handleTransaction(i, parcel, parcel2, i2);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Subclasses must override this and return true for codes they handle. The default throws
     * NullPointerException.
     */
    public boolean handleTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        throw null;
    }
}
