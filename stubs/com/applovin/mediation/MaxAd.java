// Stand-in for the AppLovin MAX SDK (not served by any registry here): an ad that was loaded.
package com.applovin.mediation;

public interface MaxAd {
}
