// Stand-in for Google Mobile Ads' AdView, which no registry here serves: TestStartActivity only names the type.
package com.google.android.gms.ads;

/**
 * Unlike Google's AdView, which is a ViewGroup, this has no members.
 */
public class AdView {
}
