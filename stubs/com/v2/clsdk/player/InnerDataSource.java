// Stand-in for the vendor player SDK's data source hook: the id of the current play request.
package com.v2.clsdk.player;

public interface InnerDataSource {
    String getRequestId();
}
