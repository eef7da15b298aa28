// Stand-in for Google Mobile Ads 19: there is no ad server; the status has no adapters to report.
package com.google.android.gms.ads.initialization;

/**
 * The real status offers getAdapterStatusMap; this one has no methods.
 */
public interface InitializationStatus {
}
