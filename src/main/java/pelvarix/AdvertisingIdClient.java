package pelvarix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * for Google Play Device ID
 * 
 * Utility methods to deal with retrieving Google Advertising ID. Such ID is not physical hardware ID - it's a user-resettable ID, used especially for marketing 
 * purposes so user can reset it to clear his advertising trace (such as clearing the advertising cookie on web browsers).
 */
public final class AdvertisingIdClient {
    /**
     * Fails with IllegalStateException on the main thread, and with any checked exception rethrown
     * unchecked, so callers must catch Throwable broadly.
     */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        try {
            /* This should not be called from the main thread of the application. */
            if (Looper.myLooper() == Looper.getMainLooper()) {
            	Logger.w("AdvertisingIdClient",  "Cannot be called from the main thread");
                throw new IllegalStateException("Cannot be called from the main thread");
            }
            
            /* Look up the actual package to execute against. */
            try {
                PackageManager pm = context.getPackageManager();
                // Throws when the Play Store package is not installed, which ends lookup before
                // binding.
                pm.getPackageInfo("com.android.vending", 0);            
            } catch (Exception e) {
            	Logger.e("AdvertisingIdClient",  "getPackageManager throw Exception", e);
                throw e;
            }

            /*
             * Bind to the Advertising ID Service, retrieve the params, and return the data. Note that
             * we must call unbindService on the bound service once we're done to release resources.
             */
            ServiceWaiter serviceWaiter = new ServiceWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            
            // Bind and retrieve the ID and preferences if the ping was succesful.
            if (context.bindService(intent, serviceWaiter, Context.BIND_AUTO_CREATE)) {
                try {
                    // Blocks until onServiceConnected delivers the binder, with no timeout.
                    AdvertisingIdBinder adInfoBinder = new AdvertisingIdBinder(serviceWaiter.take());
                    return new AdvertisingIdInfo(adInfoBinder.getId(),
                            adInfoBinder.isAdTrackingLimited(true));
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Unbinds on both success and failure so the connection is always released.
                    context.unbindService(serviceWaiter);
                }            
            }

            Logger.w("AdvertisingIdClient",  "Google Play connection failed");
            throw new IOException("Google Play connection failed");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic cast is unchecked at runtime, letting a checked exception leave without a throws
        // clause; the return type only lets callers write "throw".
        throw (T) thrown;
    }

    static final class AdvertisingIdBinder implements IInterface {
        private IBinder binder;
        public AdvertisingIdBinder(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                // Interface token must match the remote service descriptor or the call is
                // rejected.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal" +
                        ".IAdvertisingIdService");
                // Transaction code 1 returns the ID string.
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        /**
         * Transaction code 2 sends the flag as an int and reads back a nonzero int as true.
         */
        public boolean isAdTrackingLimited(boolean limitTracking) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal" +
                        ".IAdvertisingIdService");
                data.writeInt(limitTracking ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    /**
     * Class used for retrieving a bound binder service callback without requiring the caller to
     * implement its own ServiceConnection.
     */
    static final class ServiceWaiter implements ServiceConnection {
        private final LinkedBlockingQueue<IBinder> binderQueue;
        boolean connected = false;
        private ServiceWaiter() {
            // Capacity 1: only one binder is ever expected.
            this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
        }

        public IBinder take() throws InterruptedException {
            // take() may run only once per waiter; a second call throws.
            if (connected) {
                throw new IllegalStateException();
            }
            connected = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                /* Ignored, interrupted during put isn't an issue. */
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            /* ignored */
        }
    }

    public static final class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String pId, boolean pLimitTrackingEnabled) {
            this.id = pId;
            this.limitAdTracking = pLimitTrackingEnabled;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTracking;
        }
    }
}
