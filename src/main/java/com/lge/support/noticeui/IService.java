/*
 * Binder interface of the service that a bound-service permission request is made for.
 * NoticeUIActivity asks it for the app's GuideUiProvider, which it returns as a Serializable under
 * the key "ui_provider" of a Bundle. The service binder travels with the request to
 * NoticeUIActivity.startForBindService; the activity turns it back into this interface with
 * Stub.asInterface. Both sides must use the same descriptor and transaction code.
 */
package com.lge.support.noticeui;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IService extends IInterface {

	public abstract static class Stub extends Binder implements IService {

		private static final String DESCRIPTOR = "com.lge.support.noticeui.IService";

		static final int TRANSACTION_getUiProviderAsBundle = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);

			// A binder of this process is returned as it is, without parceling.
			if (((iin != null) && (iin instanceof IService))) {
				return ((IService) iin);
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

			case TRANSACTION_getUiProviderAsBundle: {
				data.enforceInterface(DESCRIPTOR);
				Bundle _result = getUiProviderAsBundle();
				reply.writeNoException();
				// A null Bundle is written as 0, any other as 1 followed by its contents.
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IService {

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
			public Bundle getUiProviderAsBundle() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getUiProviderAsBundle, _data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = Bundle.CREATOR.createFromParcel(_reply);
						// The provider's class belongs to this library, so it is read with its
						// class loader.
						_result.setClassLoader(IService.class.getClassLoader());
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	/** The service's GuideUiProvider, as a Serializable under "ui_provider". */
	Bundle getUiProviderAsBundle() throws RemoteException;

};
