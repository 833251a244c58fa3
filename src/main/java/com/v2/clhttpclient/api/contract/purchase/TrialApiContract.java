/*
 * Declares a single trial request that checks a list of ids and answers with a
 * CheckTrialAllowResult or a subtype of it.
 */
package com.v2.clhttpclient.api.contract.purchase;

import com.v2.clhttpclient.api.contract.ApiContract;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;

public interface TrialApiContract extends ApiContract {
    <T extends CheckTrialAllowResult> void checkTrialAllow(String[] idList, ResultCallback<T> callback);
}
