package bootstrap;

import android.app.Activity;
import android.content.Context;

import com.yandex.mobile.ads.common.MobileAds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Starts the ads SDK with the application context and, once it has started, hands the screen to
 * the callback.
 */
public final class AdBootstrapper {

    public void start(Context appContext, Activity screen, Function1<Context, Unit> onStarted) {
        MobileAds.initialize(appContext, () -> onStarted.invoke(screen));
    }
}
