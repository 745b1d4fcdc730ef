// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): it serves no ad,
// so every load with a listener reports onError to it.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

	/**
	 * The placementId and adSize arguments are ignored.
	 */
	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
	}

	public AdViewLoadConfig buildLoadAdConfig() {
		return new AdViewLoadConfig();
	}

	public void loadAd(AdViewLoadConfig config) {
		if (config.listener != null) {
			// Fails at once on the calling thread, where the SDK reports results later.
			config.listener.onError(this, new AdError());
		}
	}

	/** No listener is set, so there is no one to tell that no ad came. */
	public void loadAd() {
	}

	/** No ad was loaded, so there is nothing to release. */
	public void destroy() {
	}

	/** Its own builder: withAdListener and build return the same config. */
	public static class AdViewLoadConfig {
		private AdListener listener;

		public AdViewLoadConfig withAdListener(AdListener listener) {
			this.listener = listener;
			return this;
		}

		public AdViewLoadConfig build() {
			return this;
		}
	}
}
