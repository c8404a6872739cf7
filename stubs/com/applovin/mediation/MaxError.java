// Stand-in for the AppLovin MAX SDK (not served by any registry here): why a load or show failed.
package com.applovin.mediation;

public interface MaxError {
}
