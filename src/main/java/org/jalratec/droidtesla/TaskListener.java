package org.jalratec.droidtesla;

/**
 * Receives the progress of an engine task (open, save). The engine finds the listener through its
 * native handle and may call it from any thread.
 */
public abstract class TaskListener {

	private final long nativeHandle;

	public TaskListener() {
		nativeHandle = native_create();
	}

	public long getNativeHandle() {
		return nativeHandle;
	}

	public abstract void taskStarted();

	public abstract void taskProgres(int progres);

	public abstract void taskFaild(int errorCode, String errorMsg);

	public abstract void taskEnded();

	public abstract void taskSucceed();

	private native long native_create();
}
