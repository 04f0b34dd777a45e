/*
 * Keeps successful responses in memory under a key made of the request URL plus body string, each
 * valid for two hours after it was stored. Expired entries are removed only when a lookup finds
 * them, so entries that are never read again stay in the map. putValue rejects responses that
 * carry an error or lack a payload, so a hit always has a payload available to return.
 */
package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;

/**
 * Simple responses cache
 */
class ResponseCache {
	private static final String TAG = ResponseCache.class.getSimpleName();

	private HashMap<String, CacheEntry> mValues = new HashMap<>();
	/**
	 * 2 × 3600 = 7200 seconds, which is two hours.
	 */
	private static final long CACHE_TIME_IN_SEC = 2 * (60 * 60);

	/**
	 * Get cached payload
	 *
	 * @param requestDescriptor request descriptor
	 * @param <Payload>         Payload class
	 * @param <T>               response class
	 * @return payload or NULL
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	<Payload, T extends IResponse<Payload>> Payload getValue(@NonNull IRequestDescriptor<T> requestDescriptor) {
		Payload payload = null;
		final String key = getKey(requestDescriptor);

		if (mValues.containsKey(key)) {
			CacheEntry<Payload, T> entry = null;

			try {
				entry = (CacheEntry<Payload, T>) mValues.get(key);
			} catch (ClassCastException ex) {
				CLogger.logStackTrace(ex);
				mValues.remove(key);
				return payload;
			}

			// An expired entry is removed and the lookup reports a miss, so the caller goes to the
			// network.
			if (entry.isExpired()) {
				mValues.remove(key);
			} else {
				payload = entry.getPayload();
			}
		}
		return payload;
	}

	/**
	 * Save response into cache
	 *
	 * @param requestDescriptor request descriptor
	 * @param value             IResponse object
	 * @param <Payload>         Payload class
	 * @param <T>               response class
	 * @return true iff response is saved
	 */
	<Payload, T extends IResponse<Payload>> boolean putValue(@NonNull IRequestDescriptor<T> requestDescriptor, @NonNull T value) {
		boolean saved = true;

		// Only error-free responses with a payload are stored; a second put with the same key
		// replaces the earlier entry and its expiry.
		if (value.getPayload() != null && value.getError() == null) {
			final String key = getKey(requestDescriptor);
			mValues.put(key, new CacheEntry<Payload, T>(value));
		} else {
			CLogger.e(TAG, "Trying to save error response");
			saved = false;
		}

		return saved;
	}

	private static String getKey(IRequestDescriptor<?> requestDescriptor) {
		final String url = requestDescriptor.getUrl("https://service.example/", "v2/");
		final String body = requestDescriptor.getBodyString();
		// Requests with the same URL and body string share an entry, whatever their headers.
		return url + body;
	}

	private class CacheEntry<Payload, T extends IResponse<Payload>> {
		/**
		 * Fixed when the entry is created: an entry stored at time t ms expires after t +
		 * 7,200,000 ms.
		 */
		private final long mExpiryTime = System.currentTimeMillis() + CACHE_TIME_IN_SEC * 1000;
		private final T mValue;

		CacheEntry(@NonNull T resp) {
			mValue = resp;
		}

		boolean isExpired() {
			// Strictly after the expiry time, so the entry is still valid at the exact expiry
			// millisecond.
			return System.currentTimeMillis() > mExpiryTime;
		}

		@Nullable
		Payload getPayload() {
			return mValue.getPayload();
		}
	}
}
