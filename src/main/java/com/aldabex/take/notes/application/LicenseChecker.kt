/*
 * Once the user has signed in with Google, checks whether the account holds an app license and an
 * education status, and stores both flags in the purchase library. onSignInResult receives the
 * sign-in task. On success, a blocking license request runs on the IO scheduler, and its result or
 * error is handled on the main thread. Failed sign-ins go to analytics, except ApiException status
 * 4. requestSignIn builds options that ask for email and the license scope.
 */
package com.aldabex.take.notes.application

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.google.android.gms.tasks.Task
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import lanvelix.LanveLix
import lanvelix.LanveLixServer
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object LicenseChecker {

    @JvmStatic
    fun requestSignIn(context: Context) {
        val options = GoogleSignInOptions.Builder()
            .requestEmail()
            .requestScopes(Scope("https://www.googleapis.com/auth/applicense.lanvelix"))
            .build()
        GoogleSignIn.getClient(context.applicationContext, options)
    }

    @JvmStatic
    fun onSignInResult(context: Context, task: Task<GoogleSignInAccount>) {
        onSignInComplete(context, task)
    }

    private fun onSignInComplete(context: Context, task: Task<GoogleSignInAccount>) {
        // The check runs on the scheduler given to subscribeOn, and its result arrives on the one
        // given to observeOn.
        if (task.isSuccessful) {
            // The task result is read only in the success branch, since reading it from a failed
            // task throws. A null account is logged as an error and no check runs.
            val account = task.result
            account?.let {
                Single.fromCallable {
                    checkLicense(context, it)
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result -> onLicenseChecked(result) }, { throwable -> onLicenseError(throwable) })
            } ?: AnalyticsEvents.logError("null task result")
        }
        else {
            // Without an exception nothing is logged. An ApiException with status 4 is dropped,
            // and any other exception is logged.
            when (val e = task.exception) {
                is ApiException -> if (e.statusCode == 4) {
                    // Status code 4 is not reported
                } else {
                    AnalyticsEvents.logException(e)
                }
                else -> if (e != null) AnalyticsEvents.logException(e)
            }
        }
    }

    private fun checkLicense(context: Context, account: GoogleSignInAccount): LicenseResult {
        return fetchLicense(context, account)
    }

    private fun onLicenseChecked(result: LicenseResult) {
        // Runs on the main thread through observeOn, and sets both flags in one call.
        getPurchaseLibrary().setEduLicenseState(result.licensed, result.edu)
    }

    private fun onLicenseError(e: Throwable) {
        AnalyticsEvents.logException(e)
    }

    private fun fetchLicense(context: Context, account: GoogleSignInAccount): LicenseResult {
        val scopes: List<String> = listOf(
            "https://www.googleapis.com/auth/applicense.lanvelix",
        )
        // The credential carries only the license scope and is bound to the signed-in account, so
        // the request is made as that user.
        val credential = GoogleAccountCredential.usingOAuth2(context, scopes)
        credential.setSelectedAccount(account.account)
        val lanvelix = LanveLix.LanveLixBuilder(LanveLixServer(), GsonFactory(), credential)
            .setApplicationName("applications/APP_ID")
            .build()

        // The ID of the app for which to retrieve the license info.
        val packageName = "applications/APP_ID"

        // execute() blocks on the network, which is why this runs only inside the Single
        // subscribed on the IO scheduler.
        val application = lanvelix.applications().getLicenseStatus(packageName).execute()
        // Only the state "ACTIVE" counts as licensed. A null response or any other state gives
        // false.
        val licensed = application?.state == "ACTIVE"
        "LanveLix: " + if (licensed) "Licensed" else "Not licensed"
        // False when the response, its eduStatus or the eduUser flag is null. For example, a
        // present response with a null eduStatus gives false.
        val eduUser = if (application != null) application.eduStatus?.eduUser ?: false else false
        "LanveLix: " + if (eduUser) "EDU user" else "Not EDU user"

        return LicenseResult(licensed, eduUser)
    }

    private class LicenseResult(
        val licensed: Boolean,
        val edu: Boolean,
    )

}
