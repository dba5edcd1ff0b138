// Stand-in for the ads SDK, which the registry does not serve.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
