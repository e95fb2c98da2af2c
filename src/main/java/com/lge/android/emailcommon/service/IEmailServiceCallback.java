/*
 * Binder callback through which a service pushes attachment load progress to a listener, which may
 * be in another process. Stub.asInterface returns either the local implementation or a Proxy. The
 * Proxy packs message id, attachment id, status code, progress and error detail into a Parcel and
 * sends it one-way. Stub.onTransact unpacks the same fields in the same order and calls
 * loadAttachmentStatus on the receiving subclass.
 */
package com.lge.android.emailcommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface for reporting attachment load status.
 */
public interface IEmailServiceCallback extends IInterface {
    public static abstract class Stub extends Binder implements IEmailServiceCallback {
        private static final String DESCRIPTOR = "com.lge.android.emailcommon.service.IEmailServiceCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IEmailServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IEmailServiceCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            /**
             * If the binder is in the same process as our code, return the
             * local object.
             * Otherwise return a proxy object.
             */
            return iin != null && iin instanceof IEmailServiceCallback
                    ? (IEmailServiceCallback) iin
                    : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * This is the only call code: the Proxy sends it and onTransact dispatches on it, so both
         * rely on this one constant.
         */
        static final int TRANSACTION_loadAttachmentStatus = IBinder.FIRST_CALL_TRANSACTION;

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // No reply is written because the Proxy sends this call one-way with a null reply
                // Parcel. The reads must follow the Proxy's write order: two longs, then three
                // ints.
                case TRANSACTION_loadAttachmentStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    final long messageId = data.readLong();
                    final long attachmentId = data.readLong();
                    final int statusCode = data.readInt();
                    final int progress = data.readInt();
                    final int errorDetail = data.readInt();
                    this.loadAttachmentStatus(messageId, attachmentId, statusCode, progress, errorDetail);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEmailServiceCallback {
            private IBinder mRemote;

            Proxy(final IBinder remote) {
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
             * FLAG_ONEWAY makes transact return without waiting for the receiver. The caller
             * therefore never sees failures from the remote loadAttachmentStatus, and only the
             * request Parcel needs to be obtained and recycled.
             */
            @Override
            public void loadAttachmentStatus(final long messageId, final long attachmentId, final int statusCode,
                    final int progress, final int errorDetail) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(messageId);
                    _data.writeLong(attachmentId);
                    _data.writeInt(statusCode);
                    _data.writeInt(progress);
                    _data.writeInt(errorDetail);
                    mRemote.transact(Stub.TRANSACTION_loadAttachmentStatus, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void loadAttachmentStatus(long messageId, long attachmentId, int statusCode, int progress, int errorDetail)
            throws RemoteException;
}
