/*
 * Stand-in for the device vendor's system service android.os.IZNHService (NVRAM access on one
 * handset model). No such service runs here: asInterface gives a proxy whose calls fail as a
 * missing service does.
 */
package android.os;

public interface IZNHService {
    int ReadNvram(byte[] buffer, int length) throws RemoteException;

    int WriteNvram(byte[] buffer, int length) throws RemoteException;

    abstract class Stub {
        public static IZNHService asInterface(IBinder binder) {
            return new IZNHService() {
                public int ReadNvram(byte[] buffer, int length) throws RemoteException {
                    throw new RemoteException("ZNHService not present");
                }

                public int WriteNvram(byte[] buffer, int length) throws RemoteException {
                    throw new RemoteException("ZNHService not present");
                }
            };
        }
    }
}
