/*
 * Binder interface of the Exchange service that the e-mail app binds (action
 * com.android.email.EXCHANGE_INTENT): account validation and autodiscover, folder operations,
 * sending, body and attachment loading, search, out-of-office, IRM, security policy and cleanup.
 * Stub.asInterface turns an IBinder into this interface: the local object when the binder lives in
 * this process, otherwise a Proxy. Proxy calls write their arguments into a Parcel under one
 * transaction code per method, and Stub.onTransact reads them back in the same order and calls the
 * implementing subclass. Parcelable arguments and results (HostAuth, SearchParams, Bundle) travel
 * as a presence flag (1 or 0) followed by the object; a boolean travels as an int.
 */
package com.lge.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lge.android.emailcommon.provider.HostAuth;

/**
 * Callers hold this type whether the service runs in their process or another; in the first case
 * they hold the Stub subclass itself, otherwise a Proxy that forwards each call through the binder
 * and can throw RemoteException when the transaction fails.
 */
public interface IEmailService extends IInterface {

    /**
     * Subclasses supply the 24 methods declared at the end of the interface; the Stub supplies
     * only the dispatching, reading each call's arguments from the Parcel and writing the result
     * back, so a service implementation never touches Parcels itself.
     */
    public abstract static class Stub extends Binder implements IEmailService {

        /** Written by every Proxy call and checked by onTransact; both sides use this string. */
        private static final String DESCRIPTOR = "com.lge.android.emailcommon.service.IEmailService";

        /** One code per method, as offsets from FIRST_CALL_TRANSACTION. */
        static final int TRANSACTION_loadAttachment = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * The Proxy and onTransact must agree on these numbers, so an existing offset may not be
         * changed or reused; with FIRST_CALL_TRANSACTION equal to 1, validate travels as code 2,
         * and a service built with shifted codes would run a different method on the same bytes.
         */
        static final int TRANSACTION_validate = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_autoDiscover = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_updateFolderList = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setLogging = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_sendMeetingResponse = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_createFolder = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_deleteFolder = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_renameFolder = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_deleteAccountPIMData = (IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * searchMessages is code 1 + 10 = 11; each offset is used once, so the switch in
         * onTransact has one case per method and no two methods collide.
         */
        static final int TRANSACTION_searchMessages = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_sendMailEx = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_cleanup = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_syncBody = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_cancelRequestGeneric = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getOOF = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setOOF = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_removeIrmProtection = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getIrmTemplateList = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_updateFoldersToSync = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_updateSmsSyncSetting = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_upsyncSmsMail = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_inlineAttachmentDownload = (IBinder.FIRST_CALL_TRANSACTION + 22);
        /**
         * The highest offset is 23, one less than the 24 methods declared below; a new method
         * takes offset 24 and needs a matching case in onTransact and a matching Proxy method.
         */
        static final int TRANSACTION_updateSecurity = (IBinder.FIRST_CALL_TRANSACTION + 23);

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEmailService asInterface(IBinder obj) {
            // A null binder, for example before a service connection has delivered one, yields
            // null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object attached by the Stub constructor only when
            // the binder belongs to this process; for a binder from another process it returns
            // null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object registered under this descriptor but not
            // implementing this interface from being cast; such a binder falls through to a Proxy.
            if (((iin != null) && (iin instanceof IEmailService))) {
                // Local calls go straight to the implementation with no Parcel written, so the
                // HostAuth, Bundle or callback objects the caller passes reach it as the same
                // instances.
                return ((IEmailService) iin);
            }
            // Every remote binder is wrapped anew; two asInterface calls on one binder give two
            // Proxy objects that share the same mRemote.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder that the service hands out, so binder and interface
            // object are one instance.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case reads exactly what the matching Proxy method wrote, in the same order,
            // then writes the no-exception header and any result in the order the Proxy reads them
            // back.
            switch (code) {
                // The framework sends INTERFACE_TRANSACTION to ask a binder for its descriptor; it
                // carries no interface token, so this case answers without enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_loadAttachment: {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException when it names another interface, so a transaction meant
                    // for a different binder never reaches loadAttachment.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback crosses as a binder; IEmailServiceCallback.Stub.asInterface
                    // wraps it so the service can later call methods on the caller's callback
                    // object.
                    IEmailServiceCallback _arg0 = IEmailServiceCallback.Stub.asInterface(data.readStrongBinder());
                    // The attachment id is read before the boolean because the Proxy wrote them in
                    // that order; reordering only one side would mix up the two values.
                    long _arg1 = data.readLong();
                    // Any nonzero int counts as true; the Proxy writes 1 or 0.
                    boolean _arg2 = (0 != data.readInt());
                    this.loadAttachment(_arg0, _arg1, _arg2);
                    // For a void method the reply carries only this header; the Proxy's
                    // readException consumes it and reads nothing more.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_validate: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 means the caller passed null and no HostAuth follows; otherwise
                    // the HostAuth constructor reads address, port, flags, login, password,
                    // domain, certificate alias and then the credential flag, as
                    // HostAuth.writeToParcel wrote them.
                    HostAuth _arg0 = (0 != data.readInt()) ? HostAuth.CREATOR.createFromParcel(data) : null;
                    // validate receives whatever the caller sent, including null; the Stub does no
                    // checking of the HostAuth's contents.
                    Bundle _result = this.validate(_arg0);
                    reply.writeNoException();
                    // A null result is sent as a single 0 so the Proxy can return null; a non-null
                    // Bundle follows its 1.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the Bundle's writeToParcel that it
                        // is being written as a method's return value rather than as an argument.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_autoDiscover: {
                    data.enforceInterface(DESCRIPTOR);
                    // The three strings arrive in the Proxy's order, user name, password and
                    // domain; any of them may be null, since Parcel strings carry null.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // autoDiscover's Bundle, like validate's, is sent after the no-exception
                    // header with its presence flag.
                    Bundle _result = this.autoDiscover(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateFolderList: {
                    data.enforceInterface(DESCRIPTOR);
                    // updateFolderList takes only the account id and returns nothing; the caller
                    // still waits for this reply because the Proxy does not send the call one-way.
                    long _arg0 = data.readLong();
                    this.updateFolderList(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLogging: {
                    data.enforceInterface(DESCRIPTOR);
                    // setLogging's int is passed to the implementation unchanged; the Stub does
                    // not interpret its bits.
                    int _arg0 = data.readInt();
                    this.setLogging(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMeetingResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    int _arg1 = data.readInt();
                    // Int results are written right after the no-exception header with no presence
                    // flag, since an int cannot be null; the Proxy reads them with readInt at the
                    // same position.
                    int _result = this.sendMeetingResponse(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_createFolder: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // createFolder reads account id, folder name and parent folder id in that
                    // order; the Proxy writes the name before the parent id, so the two strings
                    // must not be reordered on one side only.
                    int _result = this.createFolder(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deleteFolder: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    int _result = this.deleteFolder(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_renameFolder: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // renameFolder's three strings are parent folder id, server id and new name,
                    // all plain strings, so swapping them on one side would reach the
                    // implementation unnoticed with the wrong meanings.
                    String _arg3 = data.readString();
                    int _result = this.renameFolder(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deleteAccountPIMData: {
                    data.enforceInterface(DESCRIPTOR);
                    // deleteAccountPIMData is keyed by e-mail address rather than account id; the
                    // string is its only argument.
                    String _arg0 = data.readString();
                    this.deleteAccountPIMData(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_searchMessages: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // searchMessages mixes types: a long, a flagged SearchParams, then another
                    // long; when SearchParams is null only the 0 is present, so destMailboxId is
                    // read directly after it.
                    SearchParams _arg1 = (0 != data.readInt()) ? SearchParams.CREATOR.createFromParcel(data) : null;
                    long _arg2 = data.readLong();
                    Bundle _result = this.searchMessages(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_sendMailEx: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // sendMailEx reads the account id first and the message id second, matching
                    // the Proxy.
                    long _arg1 = data.readLong();
                    this.sendMailEx(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cleanup: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // cleanup takes both the account id and the e-mail address and returns a
                    // Bundle, which may be null.
                    String _arg1 = data.readString();
                    Bundle _result = this.cleanup(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_syncBody: {
                    data.enforceInterface(DESCRIPTOR);
                    // syncBody takes its whole request as a Bundle; a null Bundle arrives as null
                    // and is still passed to the implementation.
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.syncBody(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelRequestGeneric: {
                    data.enforceInterface(DESCRIPTOR);
                    // cancelRequestGeneric decodes its Bundle the same way as syncBody; which keys
                    // the Bundle holds is left to the implementation.
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.cancelRequestGeneric(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOOF: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // getOOF's int argument follows the account id and is passed on unchanged.
                    int _arg1 = data.readInt();
                    Bundle _result = this.getOOF(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOOF: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // setOOF takes its settings as an optional Bundle after the account id and
                    // answers with a plain int.
                    Bundle _arg1 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    int _result = this.setOOF(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeIrmProtection: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // removeIrmProtection reads account id then message id, both longs.
                    long _arg1 = data.readLong();
                    int _result = this.removeIrmProtection(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getIrmTemplateList: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // getIrmTemplateList returns an int rather than a list; the reply holds
                    // nothing beyond that int.
                    int _result = this.getIrmTemplateList(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_updateFoldersToSync: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    this.updateFoldersToSync(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSmsSyncSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // The boolean setting travels as an int, 1 or 0, like loadAttachment's flag.
                    boolean _arg1 = (0 != data.readInt());
                    int _result = this.updateSmsSyncSetting(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_upsyncSmsMail: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // upsyncSmsMail's second argument is a string read after the account id.
                    String _arg1 = data.readString();
                    this.upsyncSmsMail(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_inlineAttachmentDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // inlineAttachmentDownload takes a message id only, with no account id.
                    this.inlineAttachmentDownload(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSecurity: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    // updateSecurity has the last code and returns an optional Bundle like
                    // validate.
                    Bundle _result = this.updateSecurity(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not in the switch go to Binder's own onTransact, which handles framework codes
            // and returns false for the rest, so an unknown method code reaches no method here.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A Proxy is created only by asInterface for a binder from another process; each method
         * marshals its arguments, runs one blocking transaction and unmarshals the reply, holding
         * no state beyond the binder.
         */
        private static class Proxy implements IEmailService {
            /**
             * The binder of the remote Stub; every call is sent through it and it is never
             * replaced.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder, not this Proxy, means that passing the interface on
                // through another binder call hands over the service's binder itself.
                return mRemote;
            }

            /**
             * Not declared in IEmailService; it only reports the descriptor this Proxy writes into
             * every call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void loadAttachment(IEmailServiceCallback cb, long attachmentId, boolean background) throws RemoteException {
                // Both Parcels come from the framework's pool and go back to it in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The interface token must be written first, since onTransact checks it before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, which the Stub hands to
                    // IEmailServiceCallback.Stub.asInterface.
                    _data.writeStrongBinder(((cb != null)) ? (cb.asBinder()) : (null));
                    _data.writeLong(attachmentId);
                    // The boolean is sent as 1 or 0 because the Stub reads it with readInt.
                    _data.writeInt(((background) ? (1) : (0)));
                    // Flag 0 makes the call two-way: the calling thread blocks until the service's
                    // onTransact returns, even for void methods such as this one.
                    mRemote.transact(Stub.TRANSACTION_loadAttachment, _data, _reply, 0);
                    // readException reads the header the Stub wrote with writeNoException and
                    // throws if the service reported an exception instead, so no result is read
                    // after a failure.
                    _reply.readException();
                } finally {
                    // The reply is recycled before the request; both happen after every read from
                    // the reply, so nothing reads a recycled Parcel.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle validate(HostAuth hostAuth) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // HostAuth travels as the Stub expects: 1 and the object, or 0 alone for null.
                    if ((hostAuth != null)) {
                        _data.writeInt(1);
                        // Flags 0 mark this as an argument; HostAuth.writeToParcel writes the
                        // credential only when present, preceded by its own 1 or 0.
                        hostAuth.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_validate, _data, _reply, 0);
                    _reply.readException();
                    // The Bundle is built from the reply here, before the finally block recycles
                    // it.
                    _result = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle autoDiscover(String userName, String password, String domain) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The strings go in the order userName, password, domain, which is the order
                    // the Stub's autoDiscover case reads them.
                    _data.writeString(userName);
                    _data.writeString(password);
                    _data.writeString(domain);
                    mRemote.transact(Stub.TRANSACTION_autoDiscover, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateFolderList(long accountId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    mRemote.transact(Stub.TRANSACTION_updateFolderList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLogging(int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // setLogging's flags are sent as the raw int.
                    _data.writeInt(flags);
                    mRemote.transact(Stub.TRANSACTION_setLogging, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendMeetingResponse(long messageId, int response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(messageId);
                    // The response code follows the message id as an int; the int result is read
                    // from the reply after the exception header.
                    _data.writeInt(response);
                    mRemote.transact(Stub.TRANSACTION_sendMeetingResponse, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int createFolder(long accountId, String name, String parentFolderId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // name precedes parentFolderId, matching the Stub's _arg1 and _arg2.
                    _data.writeString(name);
                    _data.writeString(parentFolderId);
                    mRemote.transact(Stub.TRANSACTION_createFolder, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int deleteFolder(long accountId, String folderId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // deleteFolder identifies the folder by a string id written after the account
                    // id.
                    _data.writeString(folderId);
                    mRemote.transact(Stub.TRANSACTION_deleteFolder, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int renameFolder(long accountId, String parentFolderId, String serverId, String newName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // renameFolder's three strings follow the account id as parent folder id,
                    // server id, new name.
                    _data.writeString(parentFolderId);
                    _data.writeString(serverId);
                    _data.writeString(newName);
                    mRemote.transact(Stub.TRANSACTION_renameFolder, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void deleteAccountPIMData(String emailAddress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(emailAddress);
                    mRemote.transact(Stub.TRANSACTION_deleteAccountPIMData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle searchMessages(long accountId, SearchParams searchParams, long destMailboxId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // SearchParams uses the same 1-or-0 presence flag as HostAuth; it sits between
                    // the two longs, so the Stub must read the flag before destMailboxId.
                    if ((searchParams != null)) {
                        _data.writeInt(1);
                        searchParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // destMailboxId is written after the optional SearchParams, whichever branch
                    // ran.
                    _data.writeLong(destMailboxId);
                    mRemote.transact(Stub.TRANSACTION_searchMessages, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendMailEx(long accountId, long messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // sendMailEx carries two longs and expects only the exception header back.
                    _data.writeLong(messageId);
                    mRemote.transact(Stub.TRANSACTION_sendMailEx, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle cleanup(long accountId, String emailAddress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // cleanup sends the e-mail address after the account id.
                    _data.writeString(emailAddress);
                    mRemote.transact(Stub.TRANSACTION_cleanup, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void syncBody(Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null extras Bundle goes as a single 0; the Stub then passes null to
                    // syncBody.
                    if ((extras != null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_syncBody, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelRequestGeneric(Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // cancelRequestGeneric writes its extras exactly as syncBody does.
                    if ((extras != null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_cancelRequestGeneric, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getOOF(long accountId, int bodyType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // bodyType follows the account id as an int.
                    _data.writeInt(bodyType);
                    mRemote.transact(Stub.TRANSACTION_getOOF, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setOOF(long accountId, Bundle oofSettings) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // oofSettings may be null and is sent with its presence flag after the account
                    // id.
                    if ((oofSettings != null)) {
                        _data.writeInt(1);
                        oofSettings.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setOOF, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int removeIrmProtection(long accountId, long messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // removeIrmProtection sends two longs, account id first.
                    _data.writeLong(messageId);
                    mRemote.transact(Stub.TRANSACTION_removeIrmProtection, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getIrmTemplateList(long accountId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // getIrmTemplateList sends the account id only and reads back one int.
                    _data.writeLong(accountId);
                    mRemote.transact(Stub.TRANSACTION_getIrmTemplateList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateFoldersToSync(long accountId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // updateFoldersToSync sends only the account id.
                    _data.writeLong(accountId);
                    mRemote.transact(Stub.TRANSACTION_updateFoldersToSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int updateSmsSyncSetting(long accountId, boolean settingValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // settingValue becomes 1 or 0, which the Stub's updateSmsSyncSetting case
                    // turns back into a boolean.
                    _data.writeInt(((settingValue) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_updateSmsSyncSetting, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void upsyncSmsMail(long accountId, String intentAction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    // intentAction is sent as a string after the account id; null goes through as
                    // null.
                    _data.writeString(intentAction);
                    mRemote.transact(Stub.TRANSACTION_upsyncSmsMail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void inlineAttachmentDownload(long messageId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // inlineAttachmentDownload sends only the message id.
                    _data.writeLong(messageId);
                    mRemote.transact(Stub.TRANSACTION_inlineAttachmentDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle updateSecurity(long accountId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(accountId);
                    mRemote.transact(Stub.TRANSACTION_updateSecurity, _data, _reply, 0);
                    _reply.readException();
                    // updateSecurity's Bundle is read after the exception header with its presence
                    // flag, like the other Bundle results.
                    _result = (0 != _reply.readInt()) ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * The declarations follow the order of the transaction codes; a new method needs a code, a
     * case in onTransact and a Proxy method, or remote callers cannot reach it.
     */
    void loadAttachment(IEmailServiceCallback cb, long attachmentId, boolean background) throws RemoteException;

    /**
     * A remote caller receives the returned Bundle as a new object read from the reply; a local
     * caller receives the implementation's own instance.
     */
    Bundle validate(HostAuth hostAuth) throws RemoteException;

    Bundle autoDiscover(String userName, String password, String domain) throws RemoteException;

    void updateFolderList(long accountId) throws RemoteException;

    void setLogging(int flags) throws RemoteException;

    int sendMeetingResponse(long messageId, int response) throws RemoteException;

    int createFolder(long accountId, String name, String parentFolderId) throws RemoteException;

    int deleteFolder(long accountId, String folderId) throws RemoteException;

    int renameFolder(long accountId, String parentFolderId, String serverId, String newName) throws RemoteException;

    void deleteAccountPIMData(String emailAddress) throws RemoteException;

    Bundle searchMessages(long accountId, SearchParams searchParams, long destMailboxId) throws RemoteException;

    void sendMailEx(long accountId, long messageId) throws RemoteException;

    Bundle cleanup(long accountId, String emailAddress) throws RemoteException;

    void syncBody(Bundle extras) throws RemoteException;

    void cancelRequestGeneric(Bundle extras) throws RemoteException;

    Bundle getOOF(long accountId, int bodyType) throws RemoteException;

    int setOOF(long accountId, Bundle oofSettings) throws RemoteException;

    int removeIrmProtection(long accountId, long messageId) throws RemoteException;

    int getIrmTemplateList(long accountId) throws RemoteException;

    void updateFoldersToSync(long accountId) throws RemoteException;

    int updateSmsSyncSetting(long accountId, boolean settingValue) throws RemoteException;

    void upsyncSmsMail(long accountId, String intentAction) throws RemoteException;

    void inlineAttachmentDownload(long messageId) throws RemoteException;

    Bundle updateSecurity(long accountId) throws RemoteException;
}
