// Plain stand-in for the Amazon Publisher Services (APS) ad SDK: the error handed to a failed ad request.
package com.amazon.device.ads;

public class AdError {
}
