// Stand-in for Huawei HMS Account SDK (com.huawei.hms.account.sdk.callback), which no registry
// serves: only what the project's code names: the type of the sign-in callback.
package com.huawei.hms.account.sdk.callback;

public interface CloudAccountInnerCallback {
}
