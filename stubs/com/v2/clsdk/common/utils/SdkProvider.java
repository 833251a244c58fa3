// Stand-in for the vendor SDK's client facts under its other package name: the same as com.v2.clsdk.common.util.SdkProvider.
package com.v2.clsdk.common.utils;

public class SdkProvider extends com.v2.clsdk.common.util.SdkProvider {
}
