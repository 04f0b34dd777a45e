/*
 * Runs request descriptors as HTTP POSTs on a two-thread pool and hands each result to its
 * listener through the UI handler. The public execute() checks connectivity, answers cacheable
 * requests from the cache, and otherwise submits a task and stores its Future under a random UUID.
 * That UUID also tags the HTTP call, so cancel() can stop both. The task parses the body and, for
 * some server error codes, repeats the request once with isRepeat set: to correct the clock, after
 * identity confirmation, or after a session restore. Every listener callback runs
 * onExecutionFinished before onSuccess or onFailure, and after shutdown() clears the handler no
 * callbacks are posted.
 */
package net.cytenix.alphacomm.network.executor;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.requests.LoginWithToken;
import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

public class RequestExecutor implements IRequestExecutor {
	private static final String TAG = RequestExecutor.class.getSimpleName();

	/**
	 * Timeouts are in milliseconds: 16 s to connect and 8 s for each read or write.
	 */
	private static final int CONNECTION_TIMEOUT = 16000;
	private static final int READ_WRITE_TIMEOUT = 8000;
	/**
	 * Field in the error data of REQUEST_IS_EXPIRED that carries the server's time.
	 */
	private static final String JSON_CURRENT_TIME = "currentTime";

	// pool of current requests
	private final Map<UUID, Future<?>> mRequests;
	// default thread pool
	private final ExecutorService mExecutorService;

	/**
	 * A separate single thread, so that cancelling the HTTP call never blocks the caller.
	 */
	private final ExecutorService mExecutorCancelerService;
	// these objects do interact with UI
	private Handler mUiHandler;
	/**
	 * Set through setUiContext and read only to show the identity-confirmation dialog; being weak,
	 * it can be null when that dialog is needed.
	 */
	private WeakReference<Context> mUiContext;

	// gson parser - create it only once!
	private final Gson mGson;

	// simple cache
	private final ResponseCache mSimpleCache;

	private final Context mAppContext;

	private final OkHttpClient mClient;

	/**
	 * Clock offset passed to every getHeaders call; it stays 0 until a REQUEST_IS_EXPIRED reply
	 * sets it.
	 */
	private long mTimeDiff;

	private static final int POOL_SIZE=2;

	public RequestExecutor(Handler uiHandler, Context appContext) {
		mUiHandler = uiHandler;
		mExecutorService = Executors.newFixedThreadPool(POOL_SIZE);
		mExecutorCancelerService = Executors.newSingleThreadExecutor();
		// Synchronized: the session restore puts its request from a worker thread.
		mRequests = Collections.synchronizedMap(new HashMap<UUID, Future<?>>());
		mGson = GsonFactory.create();
		mSimpleCache = new ResponseCache();
		mAppContext = appContext;

		mClient = new OkHttpClient();
		mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
		mClient.setReadTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
		mClient.setWriteTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
	}

	@Override
	public void setUiContext(Context uiContext) {
		mUiContext = new WeakReference<>(uiContext);
	}

	@Override
	public boolean isRunning() {
		// Entries leave the map only through a runnable posted when a task ends, so this can stay
		// true briefly after the last result.
		return mRequests.size() > 0;
	}

	@Override
	@Nullable
	public <Payload, Resp extends IResponse<Payload>> UUID execute(final IRequestDescriptor<Resp> descriptor, final ResultListener<Payload> resultListener) {

		// Without a network, the failure is posted and no task or UUID is created.
		if (!Utils.isNetworkConnected(mAppContext)) {
			notifyFailure(ErrorInfo.noInternetConnection(), resultListener);
			return null;
		}
		UUID uuid = UUID.randomUUID();
		// A null Future means the cache already answered, so there is nothing to track or cancel
		// and the caller gets null.
		Future<?> f = execute(descriptor, resultListener, uuid, false);
		if (f == null) {
			uuid = null;
		} else {
			mRequests.put(uuid, f);
		}

		return uuid;
	}

	@Nullable
	protected <Payload, Resp extends IResponse<Payload>> Future execute(final IRequestDescriptor<Resp> descriptor, final ResultListener<Payload> resultListener, final UUID tag,
			final boolean isRepeat) {
		// Cache hits skip the network entirely.
		if (descriptor.isCached()) {
			Payload cachedResp = mSimpleCache.getValue(descriptor);
			if (cachedResp != null) {
				logRequest(descriptor);
				CLogger.v(TAG, "RESPONSE FROM CACHE: " + cachedResp.toString());
				// Unlike the network path, this calls the listener directly on the calling thread,
				// before execute() returns.
				notifySuccessInUI(resultListener, cachedResp);
				return null;
			}
		}

		return mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				Response response = null;
				try {
					// The URL is built from the service base and the version segment.
					final String url = descriptor.getUrl("https://service.example/", "v2/");
					final RequestBody body = descriptor.getBody();
					final Headers headers = descriptor.getHeaders(mTimeDiff);

					logRequest(descriptor);
					// The UUID is the call's tag, which mClient.cancel(uuid) uses to find the
					// call.
					final Request requestHttp = new Request.Builder()
							.url(url)
							.post(body)
							.headers(headers)
							.tag(tag)
							.build();

					// Blocks this worker thread until the response or a timeout.
					response = mClient.newCall(requestHttp).execute();

					final String rawString = response.body().string();
					CLogger.v(TAG, "RESPONSE: [" + response.code() + "] " + rawString.replaceAll("\n", ""));

					// An unparseable body is reported by its HTTP status code.
					final Resp respParsed = descriptor.parse(mGson, rawString);
					if (respParsed == null) {
						notifyFailure(response, resultListener);
						return;
					}

					final ErrorInfo errorInfo = respParsed.getError();
					if (errorInfo != null) {
						// Repeats run with isRepeat true, so a request that fails again with the
						// same code is reported instead of looping.
						if (!isRepeat) {
							switch (respParsed.getError().getCode()) {
								// server time differs from the request time
								case ErrorCodes.REQUEST_IS_EXPIRED:
									final JsonElement data = errorInfo.getData();
									if (data != null && data.isJsonObject()) {
										JsonObject dataObject = (JsonObject) data;
										long currentTime = dataObject.getAsJsonPrimitive(JSON_CURRENT_TIME).getAsLong();
										// The server's time is estimated as the midpoint of the
										// send time and now, both in seconds: sent at 1000 and now
										// 1004 gives 1002, and a server time of 990 gives
										// mTimeDiff 12, which the repeat's headers then use.
										long predictedCurrentTime = (descriptor.getExecutionTime() + System.currentTimeMillis() / 1000) / 2;
										mTimeDiff = predictedCurrentTime - currentTime;
										RequestExecutor.this.execute(descriptor, resultListener, tag, true);
										return;
									}
									// Without usable time data, the error goes to the listener.
									break;
								case ErrorCodes.PASSWORD_REQUIRE:
									if (descriptor.isLogin()) {
									}
									break;
								case ErrorCodes.IDENTITY_MUST_BE_CONFIRMED:
									// 511 asks the user to confirm identity on the UI thread. OK
									// repeats the request and Cancel reports the original error.
									// With no live UI context, no dialog is shown and the listener
									// gets the original error.
									postIfAlive(new Runnable() {
										@Override
										public void run() {
											// Runs on the UI thread; without a live UI context,
											// the original error goes to the listener.
											if (mUiContext != null) {
												final Context uiContext = mUiContext.get();
												if (uiContext != null) {
													Dialogs.showConfirmIdentityDialog(uiContext, new Dialogs.OnOkCancelListener() {
														@Override
														public void onOk() {
															RequestExecutor.this.execute(descriptor, resultListener, tag, true);
														}

														@Override
														public void onCancel() {
															notifyFailure(errorInfo, resultListener);
														}
													});
													return;
												}
											}
											notifyFailure(errorInfo, resultListener);
										}
									});
									return;
								// session expired
								case ErrorCodes.SESSION_EXPIRED:
									// try to get new token
									final String token = Singletons.getAuthManager().getToken();
									// Restores only when a token is stored and the failing request
									// is not itself a restore, which would otherwise recurse.
									if (!TextUtils.isEmpty(token) && !descriptor.isRestoreSession()) {
										final String uid = Utils.getUid(mAppContext);

										// do restore session request
										RequestExecutor.this.execute(new LoginWithToken(uid, token), new ResultListenerStub<LoginResult>() {
											@Override
											public void onSuccess(@NonNull LoginResult loginResult) {
												// save new token and try to repeat original request
												Singletons.getAuthManager().updateSession(loginResult, true);
												RequestExecutor.this.execute(descriptor, resultListener, tag, true);
											}

											@Override
											public void onFailure(@NonNull ErrorInfo restoreErrorInfo) {
												// The listener gets the original session error, not
												// the restore's error.
												notifyFailure(errorInfo, resultListener);
											}
										});
										return;
									}
									break;
								default:
									break;
							}
						}
						// Any code not handled above, and every error on a repeat, reaches the
						// listener unchanged.
						notifyFailure(errorInfo, resultListener);
						return;
					}

					// A reply with neither an error nor a payload is reported by its HTTP code.
					if (respParsed.getPayload() == null) {
						notifyFailure(response, resultListener);
						return;
					}

					if (descriptor.isCached()) {
						mSimpleCache.putValue(descriptor, respParsed);
					}

					notifySuccess(respParsed, resultListener);
					return;
				} catch (IOException e) {
					CLogger.v(TAG, e.getMessage());
					notifyFailure(ErrorInfo.unableToConnectToServer(), resultListener);
					return;
				} catch (JsonSyntaxException ex) {
					// Parse and unexpected errors are only logged here; the failure is reported
					// after the finally block.
					CLogger.logStackTrace(ex);
				} catch (Throwable e) {
					CLogger.logStackTrace(e);
				} finally {
					// The run is over. Removed on the UI thread, where execute() has put the entry
					// by then.
					postIfAlive(new Runnable() {
						@Override
						public void run() {
							mRequests.remove(tag);
						}
					});
				}
				// Reached only after the two logging catches above; if the error came before a
				// response arrived, the code reported is 0.
				notifyFailure(response, resultListener);
			}
		});
	}

	protected void logRequest(IRequestDescriptor<?> descriptor) {
		// Recomputes the URL and headers only to log them; the same mTimeDiff gives the same
		// headers as the real request.
		final String url = descriptor.getUrl("https://service.example/", "v2/");
		final Headers headers = descriptor.getHeaders(mTimeDiff);
		CLogger.v(TAG, "REQUEST: URL=" + url + "   BODY=" + descriptor.getBodyString() + "  Headers=" + headers.toString().replaceAll("\n", "  "));
	}

	@Override
	public void cancel(final UUID uuid) {
		// Cancelling the HTTP call by tag runs on its own thread, off the UI thread.
		mExecutorCancelerService.submit(new Runnable() {
			@Override
			public void run() {
				mClient.cancel(uuid);
			}
		});

		Future<?> f = mRequests.get(uuid);
		if (f != null) {
			// Interrupts the worker if the task is running; the map entry is removed only when its
			// task ends.
			f.cancel(true);
		}
		notifyCancel();
	}

	@Override
	public void shutdown() {
		// Tasks already submitted still run, but with the handler cleared their results are never
		// delivered.
		mExecutorService.shutdown();
		mExecutorCancelerService.shutdown();
		mUiHandler = null;
		mRequests.clear();
	}

	@WorkerThread
	protected <Payload, Resp extends IResponse<Payload>> void notifySuccess(@NonNull final Resp resp, final ResultListener<Payload> resultListener) {
		final Payload payload = resp.getPayload();
		// A payload missing here is reported as a connection failure rather than an HTTP code.
		if (payload == null) {
			notifyFailure(ErrorInfo.unableToConnectToServer(), resultListener);
		} else {
			postIfAlive(new Runnable() {
				@Override
				public void run() {
					notifySuccessInUI(resultListener, payload);
				}
			});
		}
	}

	@UiThread
	protected <Payload> void notifySuccessInUI(final ResultListener<Payload> resultListener, @NonNull Payload payload) {
		resultListener.onExecutionFinished();
		resultListener.onSuccess(payload);
	}

	protected void notifyFailure(@Nullable Response response, final ResultListener<?> resultListener) {
		// Without a response, the error code is 0.
		notifyFailure(new ErrorInfo(response != null ? response.code() : 0), resultListener);
	}

	protected void notifyFailure(@NonNull final ErrorInfo errorInfo, final ResultListener<?> resultListener) {
		postIfAlive(new Runnable() {
			@Override
			public void run() {
				resultListener.onExecutionFinished();
				resultListener.onFailure(errorInfo);
			}
		});
	}

	/**
	 * Empty hook called after each cancel; subclasses can override it.
	 */
	protected void notifyCancel() {
	}

	/**
	 * After shutdown() the handler is null, so results are dropped silently.
	 */
	private void postIfAlive(Runnable runnable) {
		if (mUiHandler != null) {
			mUiHandler.post(runnable);
		}
	}
}
