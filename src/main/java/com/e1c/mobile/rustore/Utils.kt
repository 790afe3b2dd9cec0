/*
 * Starts the in-app review flow from an Activity: it requests a review flow on the handler built
 * from the application context, launches that flow with the returned ReviewInfo, and attaches two
 * result callbacks. Each of the five named review exceptions is printed and makes the method
 * return false.
 */
package com.e1c.mobile.rustore

import android.app.Activity
import androidx.annotation.Keep
import app.scheduler.DispatchAdapter
import handlers.DatabaseErrorHandler
import reviewerrors.ReviewFlowException
import reviewerrors.ReviewGeneralException
import reviewerrors.ReviewLaunchException
import reviewerrors.ReviewNotAvailableException
import reviewerrors.ReviewRequestException
import ru.rustore.sdk.review.model.ReviewInfo

object Utils {
    @Keep
    @JvmStatic
    fun showInputAppRate(context: Activity): Boolean {
        try {
            DatabaseErrorHandler(context.applicationContext, 1).run {
                // The request must finish before the launch, since its result is the ReviewInfo
                // the launch needs; a result of another type fails the cast and ends in a catch.
                launchReviewFlow(requestReviewFlow().awaitResult() as ReviewInfo).run {
                    // The two registrations differ in which slot holds a callback, the first slot
                    // here and the second slot on the next line.
                    addResultCallbacks(DispatchAdapter(5), null)
                    addResultCallbacks(null, DispatchAdapter(6))
                }
            }
        } catch (b: ReviewNotAvailableException) {
            b.message
            b.printStackTrace()
            return false
        } catch (b: ReviewRequestException) {
            b.message
            b.printStackTrace()
            return false
        } catch (b: ReviewLaunchException) {
            b.message
            b.printStackTrace()
            return false
        } catch (b: ReviewFlowException) {
            b.message
            b.printStackTrace()
            return false
        } catch (b: ReviewGeneralException) {
            b.message
            b.printStackTrace()
            return false
        } catch (itl: Throwable) {
            itl.message
            itl.printStackTrace()
        }
        return true
    }
}
