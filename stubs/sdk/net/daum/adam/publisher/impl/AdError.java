// Stand-in for the Ad@m SDK's AdError, which no registry here serves: the type that OnAdFailed takes.
package net.daum.adam.publisher.impl;

public class AdError {
}
