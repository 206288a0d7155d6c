/*
 * Runs a subclass's network call on a background thread and reports the outcome to optional
 * listeners on the UI thread. onPreExecute checks connectivity and aborts when offline.
 * doInBackground stores any thrown exception in a field instead of letting it escape.
 * onPostExecute then picks at most one branch: IO fault, other fault, or success. Listeners should
 * be set before execute, since the callbacks read them.
 */
package com.galdaro.visor.resourcesmanager;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;

import com.galdaro.visor.utils.NetworkUtils;

import java.io.IOException;

public abstract class NetworkTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public interface OnCompleteListener<Result> {
		public void onComplete(Result result);
	}

	public interface OnIOExceptionListener {
		public void onIOException(IOException e);
	}

	public interface OnExceptionListener {
		public void onException(Exception e);
	}

	public interface OnNetworkUnavailableListener {
		public void onNetworkException(NetworkErrorException e);
	}

	private IOException mIoException;
	private Exception mException;
	private OnCompleteListener<Result> mCompleteListener;
	private OnIOExceptionListener mIoExceptionListener;
	private OnExceptionListener mExceptionListener;
	/**
	 * Receives both IOException and other exceptions, each time after the matching specific
	 * listener.
	 */
	private OnExceptionListener mGenericExceptionListener;
	private OnNetworkUnavailableListener mNetworkUnavailableListener;
	private boolean mIsComplete = false;
	private boolean mIsAborted = false;

	public void abort() {
		mIsAborted = true;
		cancel(true);
	}

	@Override
	protected Result doInBackground(Params... params) {
		// A task aborted in onPreExecute is already cancelled, so doNetworkAction is skipped.
		if (isCancelled()) {
			return null;
		}

		// IOException is caught first so it is kept apart from other failures; either way the
		// result becomes null.
		try {
			return doNetworkAction();
		} catch (IOException ioe) {
			mIoException = ioe;
		} catch (Exception e) {
			mException = e;
		}

		return null;
	}

	public void execute() {
		// Passes two nulls as the varargs params, which doInBackground never reads.
		execute(null, null);
	}

	protected abstract Result doNetworkAction() throws IOException, Exception;

	protected void onPostFault(Exception e) {
	}

	protected void onPostSuccess(Result result) {
	}

	public boolean isAborted() {
		return mIsAborted;
	}

	public boolean isComplete() {
		return mIsComplete;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		mIsComplete = true;

		// A cancelled or aborted task is still marked complete but notifies no listener.
		if (isCancelled() || isAborted()) {
			return;
		}

		// Only one fault field can be set per run, because the two catch blocks are exclusive.
		if (mIoException != null) {
			onPostFault(mIoException);

			if (mIoExceptionListener != null) {
				mIoExceptionListener.onIOException(mIoException);
			}

			if (mGenericExceptionListener != null) {
				mGenericExceptionListener.onException(mIoException);
			}

		} else if (mException != null) {
			onPostFault(mException);

			if (mExceptionListener != null) {
				mExceptionListener.onException(mException);
			}

			if (mGenericExceptionListener != null) {
				mGenericExceptionListener.onException(mException);
			}

		} else {
			onPostSuccess(result);

			if (mCompleteListener != null) {
				mCompleteListener.onComplete(result);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The flags are reset before the connectivity check, so an abort made below survives.
		mIsComplete = false;
		mIsAborted = false;

		if (!NetworkUtils.isConnected()) {

			if (mNetworkUnavailableListener != null) {
				mNetworkUnavailableListener
						.onNetworkException(new NetworkErrorException(
								"Internet connection unavailable"));
			}

			// Called after the listener, so the listener runs before cancel(true) takes effect.
			abort();
		}
	}

	public void setOnCompleteListener(OnCompleteListener<Result> listener) {
		mCompleteListener = listener;
	}

	public void setOnExceptionListener(OnExceptionListener listener) {
		mExceptionListener = listener;
	}

	public void setOnGenericExceptionListener(OnExceptionListener listener) {
		mGenericExceptionListener = listener;
	}

	public void setOnIOExceptionListener(OnIOExceptionListener listener) {
		mIoExceptionListener = listener;
	}

	public void setOnNetworkUnavailableListener(
			OnNetworkUnavailableListener listener) {
		mNetworkUnavailableListener = listener;
	}
}
