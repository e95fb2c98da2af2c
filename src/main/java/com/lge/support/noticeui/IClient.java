/*
 * Binder interface through which NoticeUIActivity tells a bound-service client how its permission
 * request ended: onPermissionGranted once every mandatory permission is granted, onPermissionDenied
 * when the user left some of them denied. The client passes its Stub to
 * NoticeUIActivity.startForBindService; the activity turns the binder back into this interface with
 * Stub.asInterface. Both sides must use the same descriptor and transaction codes.
 */
package com.lge.support.noticeui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClient extends IInterface {

	public abstract static class Stub extends Binder implements IClient {

		private static final String DESCRIPTOR = "com.lge.support.noticeui.IClient";

		static final int TRANSACTION_onPermissionGranted = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onPermissionDenied = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IClient asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);

			// A binder of this process is returned as it is, without parceling.
			if (((iin != null) && (iin instanceof IClient))) {
				return ((IClient) iin);
			}

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_onPermissionGranted: {
				data.enforceInterface(DESCRIPTOR);
				onPermissionGranted();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onPermissionDenied: {
				data.enforceInterface(DESCRIPTOR);
				onPermissionDenied();
				reply.writeNoException();
				return true;
			}
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IClient {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onPermissionGranted() throws RemoteException {
				call(TRANSACTION_onPermissionGranted);
			}

			@Override
			public void onPermissionDenied() throws RemoteException {
				call(TRANSACTION_onPermissionDenied);
			}

			/**
			 * Both calls carry only the interface token; readException rethrows what the client
			 * reported.
			 */
			private void call(int code) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/** Every mandatory permission of the request is granted. */
	void onPermissionGranted() throws RemoteException;

	/** The request ended with some mandatory permission still denied. */
	void onPermissionDenied() throws RemoteException;

};
