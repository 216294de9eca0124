// Plain stand-in for the ironSource mediation ad SDK: the error handed to a failed ad.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
