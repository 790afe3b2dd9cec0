// Stand-in for Huawei's HMF tasks library (com.huawei.hmf.tasks), which no registry serves.
package com.huawei.hmf.tasks;

/** Hears the exception of a task that failed. */
public interface OnFailureListener
{
	void onFailure(Exception e);
}
