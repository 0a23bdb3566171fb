/*
 * Ad stand-in: a request for an ad. There is no ad network here, so it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
