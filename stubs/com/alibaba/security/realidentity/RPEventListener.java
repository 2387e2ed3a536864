// Stands in for the Alibaba real-person verification SDK's RPEventListener (not served).
package com.alibaba.security.realidentity;

public interface RPEventListener {
    void onFinish(RPResult result, String code, String msg);
}
