// Stand-in for Huawei's HMF tasks library (com.huawei.hmf.tasks), which no registry serves.
package com.huawei.hmf.tasks;

/** Hears the result of a task that succeeded. */
public interface OnSuccessListener<TResult>
{
	void onSuccess(TResult result);
}
