/*
 * Binder interface for two account operations that may cross process boundaries: asking whether an
 * address may sync under the current roaming state, and deactivating a set of accounts.
 * Stub.asInterface turns an IBinder into this interface. Calls on the resulting Proxy are written
 * into a Parcel, sent under a transaction code, and decoded by Stub.onTransact, which invokes the
 * implementing subclass. Both sides must write and read arguments in the same order under the same
 * codes.
 */
package com.lge.android.emailcommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountService extends IInterface {

	public abstract static class Stub extends Binder implements
			IAccountService {

		/**
		 * Every Proxy call writes this token and enforceInterface checks it, so both sides must
		 * use the same string.
		 */
		private static final String DESCRIPTOR = "com.lge.android.emailcommon.service.IAccountService";

		/**
		 * Transaction codes are offsets from FIRST_CALL_TRANSACTION; renumbering one side without
		 * the other would route calls to the wrong method.
		 */
		static final int TRANSACTION_canSyncRoamingArea = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_deactivateAccount = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAccountService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);

			// A non-null local interface means the binder lives in this process, so that object is
			// returned directly and no parceling happens.
			if (((iin != null) && (iin instanceof IAccountService))) {
				return ((IAccountService) iin);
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

            case TRANSACTION_canSyncRoamingArea:
				  data.enforceInterface(DESCRIPTOR);
				  String _emailAddress = data.readString();
				  boolean _result = canSyncRoamingArea(_emailAddress);
				  reply.writeNoException();
				  // The boolean travels as an int, 1 for true and 0 for false; the Proxy reads any
				  // non-zero value as true.
				  reply.writeInt(((_result) ? (1) : (0)));
				  return true;

            case TRANSACTION_deactivateAccount: {
                data.enforceInterface(DESCRIPTOR);
                int[] _arg0;
                _arg0 = data.createIntArray();

                deactivateAccount(_arg0);
                reply.writeNoException();
                return true;
			}
        }

        return super.onTransact(code, data, reply, flags);
    	}

		private static class Proxy implements IAccountService {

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

			/**
			 * Check whether syncing is possible in this account, considering
			 * the device roaming status
			 */
			@Override
			public boolean canSyncRoamingArea(String emailAddress)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(emailAddress);
					mRemote.transact(TRANSACTION_canSyncRoamingArea, _data,
							_reply, 0);
					// readException rethrows an exception the service reported in the reply,
					// before the result is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * Deactivate accounts
			 * @param accountId the set of AccountId
			 */
            @Override
			public void deactivateAccount(int[] accountId)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeIntArray(accountId);

					mRemote.transact(TRANSACTION_deactivateAccount, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	boolean canSyncRoamingArea(String emailAddress) throws RemoteException;

	/** Deactivate the given accounts. */
	void deactivateAccount(int[] accountId) throws RemoteException;

};
