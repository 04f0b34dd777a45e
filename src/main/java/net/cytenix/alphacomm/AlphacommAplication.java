/*
 * Sets up crash reporting, then builds the shared request executor, REST API and auth manager once
 * at process start and registers them in the Singletons holder for the rest of the app. The
 * executor is the single object shared by the API and the holder. getRestApi is protected so a
 * subclass can supply a different API.
 */
package net.cytenix.alphacomm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import net.cytenix.alphacomm.auth.AuthManager;
import net.cytenix.alphacomm.auth.IAuthManager;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.api.RestApi;
import net.cytenix.alphacomm.network.executor.IRequestExecutor;
import net.cytenix.alphacomm.network.executor.RequestExecutor;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

public class AlphacommAplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		setupCrashlytics();

		// Bound to the main looper, so anything the executor posts through it runs on the UI
		// thread.
		Handler handler = new Handler(Looper.getMainLooper());

		SharedPreferenceHelper helper = new SharedPreferenceHelper(this);

		IRequestExecutor requestExecutor = new RequestExecutor(handler, this);
		Gson gson = GsonFactory.create();

		IRestApi api = getRestApi(requestExecutor, gson);
		IAuthManager authManager = new AuthManager(helper);

		// Registered only after all three objects exist, so code reading Singletons relies on
		// onCreate having finished.
		Singletons.getInstance().setRequestExecutor(requestExecutor);
		Singletons.getInstance().setRestApi(api);
		Singletons.getInstance().setAuthManager(authManager);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before classes in secondary dex files are loaded.
		MultiDex.install(this);
	}

	protected IRestApi getRestApi(IRequestExecutor requestExecutor, Gson gson) {
		return new RestApi(requestExecutor, gson);
	}

	protected void setupCrashlytics() {
		CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder().disabled(false).build();

		Fabric.Builder builder = new Fabric.Builder(this).kits(crashlyticsCore);
		// Fabric debug output is enabled only on devices DebugUtils flags; elsewhere the builder
		// default stays.
		if (DebugUtils.isDebugDevice(this)) {
			builder.debuggable(true);
		}

		Fabric.with(builder.build());
		// Needs Fabric.with to have run first, since getInstance returns the kit it registered.
		CrashlyticsCore.getInstance().setUserIdentifier(Utils.getUid(getApplicationContext()));
	}

}
