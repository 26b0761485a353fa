/*
 * Defines a binder IPC contract for a notification service, covering scheduling or cancelling
 * notifications by id, naming the foreground process by name or pid, passing a URL with a data
 * string and four integers, and stopping the service. Stub is the service-side base class, and its
 * onTransact decodes each incoming Parcel by transaction code and calls the matching method.
 * asInterface gives a caller either the in-process object or a Proxy. The Proxy writes arguments
 * in exactly the order the Stub reads them, transacts, rethrows any remote exception and recycles
 * both parcels.
 */
package com.drararix.pushservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Boolean results cross the process boundary as an int and are decoded back to a boolean by the
 * Proxy.
 */
public interface INotificationService
  extends IInterface
{
  /**
   * The Proxy writes the arguments and the Stub reads them in this same positional order: id,
   * delay, title, message, type.
   */
  public boolean scheduleNotification(int notificationId, int delay, String title, String message, int type)
    throws RemoteException;
  
  public boolean setForgroundProcName(String procName)
    throws RemoteException;
  
  public boolean setForgroundProcPid(int pid)
    throws RemoteException;
  
  /**
   * The four integers are passed through unchanged, and their meaning is left to the implementing
   * service.
   */
  public boolean setPushPollRequestUrlString(String url, String data, int first, int second, int third, int fourth)
    throws RemoteException;
  
  /**
   * Because this returns void, its reply carries only the exception header and no result int.
   */
  public void stopNotificationService()
    throws RemoteException;
  
  public boolean unscheduleAllNotifications()
    throws RemoteException;
  
  public boolean unscheduleNotification(int notificationId)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements INotificationService
  {
    /**
     * The Proxy writes this as the interface token, enforceInterface checks it, attachInterface
     * registers under it, and INTERFACE_TRANSACTION returns it, so changing it on one side only
     * makes every call fail.
     */
    private static final String DESCRIPTOR = "com.drararix.pushservice.aidl.INotificationService";
    /**
     * The codes do not follow declaration order (unscheduleNotification is 2, setForgroundProcName
     * is 4). Proxy passes the same constants, so both sides always agree.
     */
    static final int TRANSACTION_scheduleNotification = 1;
    static final int TRANSACTION_setForgroundProcName = 4;
    static final int TRANSACTION_setForgroundProcPid = 5;
    static final int TRANSACTION_setPushPollRequestUrlString = 6;
    static final int TRANSACTION_stopNotificationService = 7;
    /**
     * A new method needs an unused code, because onTransact dispatches on the value and a
     * duplicate value would not compile as a case label.
     */
    static final int TRANSACTION_unscheduleAllNotifications = 3;
    static final int TRANSACTION_unscheduleNotification = 2;
    
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface in the same process return this
      // object, so asInterface can skip the Proxy.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static INotificationService asInterface(IBinder binder)
    {
      // A null binder gives a null result, so callers must check before use.
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      // The object is returned directly only when it implements this interface; otherwise calls go
      // through a Proxy even in-process.
      if (localInterface != null && localInterface instanceof INotificationService) {
        return (INotificationService)localInterface;
      }
      return new Proxy(binder);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean result;
      switch (code)
      {
      default: 
        // Unknown codes go to Binder's default handling instead of being reported as handled.
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION: 
        // Answers the generic interface query with the descriptor, so the remote side can check
        // which interface it is talking to.
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_scheduleNotification: 
        // enforceInterface throws a SecurityException if the caller's token does not match
        // DESCRIPTOR, so no arguments are read from a foreign request.
        data.enforceInterface(DESCRIPTOR);
        // Parcel values carry no tags, so reads must follow the Proxy's write order; swapping
        // these two reads would put the delay into notificationId.
        int notificationId = data.readInt();
        int delay = data.readInt();
        String title = data.readString();
        String message = data.readString();
        int type = data.readInt();
        result = scheduleNotification(notificationId, delay, title, message, type);
        // The no-exception header must come before the result, because the Proxy calls
        // readException before readInt.
        reply.writeNoException();
        // True is written as 1 and false as 0, and the Proxy treats any nonzero value as true.
        reply.writeInt(result ? 1 : 0);
        return true;
      case TRANSACTION_unscheduleNotification: 
        data.enforceInterface(DESCRIPTOR);
        result = unscheduleNotification(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      case TRANSACTION_unscheduleAllNotifications: 
        data.enforceInterface(DESCRIPTOR);
        result = unscheduleAllNotifications();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      case TRANSACTION_setForgroundProcName: 
        data.enforceInterface(DESCRIPTOR);
        result = setForgroundProcName(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      case TRANSACTION_setForgroundProcPid: 
        data.enforceInterface(DESCRIPTOR);
        result = setForgroundProcPid(data.readInt());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      case TRANSACTION_setPushPollRequestUrlString: 
        data.enforceInterface(DESCRIPTOR);
        String url = data.readString();
        // The local is named urlData because data already names the incoming Parcel, and Java
        // rejects a local that reuses a parameter name.
        String urlData = data.readString();
        // The four integers are read as first, second, third, fourth, matching the Proxy's
        // writeInt calls one for one.
        int first = data.readInt();
        int second = data.readInt();
        int third = data.readInt();
        int fourth = data.readInt();
        result = setPushPollRequestUrlString(url, urlData, first, second, third, fourth);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      case TRANSACTION_stopNotificationService: 
        data.enforceInterface(DESCRIPTOR);
        // Only the header is written, matching the Proxy, which reads only the exception for this
        // call.
        stopNotificationService();
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements INotificationService
    {
      /**
       * This is the only state the Proxy holds; each call obtains its own pair of parcels.
       */
      private IBinder remote;
      
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      /**
       * This is not part of INotificationService; it returns the same descriptor the Stub
       * enforces.
       */
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      @Override
      public boolean scheduleNotification(int notificationId, int delay, String title, String message, int type)
        throws RemoteException
      {
        // Both parcels come from Parcel's pool and are recycled in the finally block, so they go
        // back even when transact throws a RemoteException.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be written first, because enforceInterface reads it before any
          // argument.
          request.writeInterfaceToken(DESCRIPTOR);
          request.writeInt(notificationId);
          request.writeInt(delay);
          request.writeString(title);
          request.writeString(message);
          request.writeInt(type);
          // Flags of 0 make this a blocking call that waits for the service's reply, which is
          // needed because the result is read from that reply.
          this.remote.transact(Stub.TRANSACTION_scheduleNotification, request, reply, 0);
          // readException rethrows an exception the service side wrote into the reply; on success
          // it consumes the header, so the next readInt is the result.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
      
      @Override
      public boolean setForgroundProcName(String procName)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken(DESCRIPTOR);
          request.writeString(procName);
          this.remote.transact(Stub.TRANSACTION_setForgroundProcName, request, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
      
      @Override
      public boolean setForgroundProcPid(int pid)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken(DESCRIPTOR);
          request.writeInt(pid);
          this.remote.transact(Stub.TRANSACTION_setForgroundProcPid, request, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
      
      @Override
      public boolean setPushPollRequestUrlString(String url, String data, int first, int second, int third, int fourth)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken(DESCRIPTOR);
          request.writeString(url);
          request.writeString(data);
          request.writeInt(first);
          request.writeInt(second);
          request.writeInt(third);
          request.writeInt(fourth);
          this.remote.transact(Stub.TRANSACTION_setPushPollRequestUrlString, request, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
      
      @Override
      public void stopNotificationService()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken(DESCRIPTOR);
          // Even with no result, the call blocks until the service has run stopNotificationService
          // and replied.
          this.remote.transact(Stub.TRANSACTION_stopNotificationService, request, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
      
      @Override
      public boolean unscheduleAllNotifications()
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(Stub.TRANSACTION_unscheduleAllNotifications, request, reply, 0);
          // readException is still needed here, because the result int follows the header in the
          // reply.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
      
      @Override
      public boolean unscheduleNotification(int notificationId)
        throws RemoteException
      {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          request.writeInterfaceToken(DESCRIPTOR);
          request.writeInt(notificationId);
          this.remote.transact(Stub.TRANSACTION_unscheduleNotification, request, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          request.recycle();
        }
      }
    }
  }
}
