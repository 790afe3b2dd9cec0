package app.callbacks;

import com.huawei.hms.account.sdk.callback.CloudAccountInnerCallback;

/**
 * 帐号signInBack方法回调
 *
 */
public final class AccountSignInCallback implements CloudAccountInnerCallback {
}
