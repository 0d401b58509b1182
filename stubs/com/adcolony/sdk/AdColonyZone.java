// Stand-in for the AdColony ad SDK: an ad zone, handed to onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {
}
