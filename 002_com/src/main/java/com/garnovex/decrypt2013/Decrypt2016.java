/*
 * Wraps a native object through southreglibJNI: the public constructor creates and owns it, each
 * method hands the stored pointer to a native call, and delete releases it.
 */
package com.garnovex.decrypt2013;

public class Decrypt2016 {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	protected Decrypt2016(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Gives 0 for a null wrapper.
	 */
	protected static long getCPtr(Decrypt2016 obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public Decrypt2016() {
		this(southreglibJNI.new_Decrypt2016(), true);
	}

	public int DecryptAuth(String StrPort, String StrCardInfo, String StrDAInfo,String StrComID, byte[] id1) {
		return southreglibJNI.Decrypt2016_DecryptAuth(swigCPtr, this, StrPort, StrCardInfo,StrDAInfo, StrComID, id1);
	}

	public void EncodeBase64MSG(String Buf, int len, byte[] Msg) {
		southreglibJNI.Decrypt2016_EncodeBase64MSG(swigCPtr, this, Buf, len, Msg);
	}

	/**
	 * Releases only an owned object; zeroing the pointer makes later calls, including from
	 * finalize, do nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				southreglibJNI.delete_Decrypt2016(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	protected void finalize() {
		delete();
	}

}
