// Stand-in for the ad network's settings, which is not rebuilt here: only the placement the
// screens name.
package com.mivorio.dev811354.app1058238;

public final class AdSettings {
	private AdSettings() {
	}

	public enum Placement {
		CONTENT
	}
}
