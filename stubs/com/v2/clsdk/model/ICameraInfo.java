// Stand-in for the vendor SDK's camera info type.
package com.v2.clsdk.model;

public interface ICameraInfo {
    String getSrcId();
}
