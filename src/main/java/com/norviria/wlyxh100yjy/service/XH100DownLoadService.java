/*
 * Defines a one-method Binder interface for asking a download service to fetch a URL to a file
 * path, with a Stub for the service side and a Proxy for callers in other processes. The proxy
 * writes the descriptor token, url and path into a Parcel; the stub's onTransact reads them in the
 * same order, runs startDownLoad and replies with an exception header and the result as an int.
 */
package com.norviria.wlyxh100yjy.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * XH100 下载服务
 *
 */
public interface XH100DownLoadService extends IInterface {

	public boolean startDownLoad(String url, String path) throws RemoteException;
	
	
	abstract class Stub extends Binder implements XH100DownLoadService{

		private static final String DESCRIPTOR = "com.norviria.wlyxh100yjy.service.XH100DownLoadService";
		public Stub() {
			super();
			this.attachInterface(this, DESCRIPTOR);
		}
		static final int TRANSACTION_startDownLoad = (IBinder.FIRST_CALL_TRANSACTION + 0);
		
		public static XH100DownLoadService asInterface(IBinder obj){
			if(obj == null){
				return null;
			}
			// A binder from the same process returns the implementing object itself, so calls skip
			// marshalling; any other binder is wrapped in a Proxy.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof XH100DownLoadService){
				return  (XH100DownLoadService) iin;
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
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startDownLoad:
			{
				data.enforceInterface(DESCRIPTOR);
				String url = data.readString();
				String path = data.readString();
				boolean result = this.startDownLoad(url, path);
				reply.writeNoException();
				reply.writeInt((result)?1:0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements XH100DownLoadService{

			private IBinder mRemote;
			Proxy(IBinder remote){
				mRemote = remote;
			}
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			public String getInterfaceDescriptor(){
				return DESCRIPTOR;
			}
			@Override
			public boolean startDownLoad(String url, String path)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					_data.writeString(path);
					
					// Flags 0 makes this a blocking call that waits for the reply; readException
					// rethrows an exception reported by the remote side before the result is read.
					mRemote.transact(Stub.TRANSACTION_startDownLoad, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				}finally{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
		}
		
	}
}
