// Stand-in for the ad service's SDK: an ad that reports to an AdListener.
package com.google.ads;

public interface Ad {
}
