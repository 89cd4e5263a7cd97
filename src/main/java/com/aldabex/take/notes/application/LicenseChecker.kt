package com.aldabex.take.notes.application

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.aldabex.take.notes.utils.AnalyticsEvents
import m6.g_2
import q7.e_2
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object LicenseChecker {

    @JvmStatic
    fun requestSignIn(context: Context) {
        // Adds the license scope to the sign-in options; fetchLicense requests the same scope
        // again for the credential.
        val options = GoogleSignInOptions.Builder()
            .b()
            .e(Scope("https://www.googleapis.com/auth/applicense.lanvelix"))
            .a()
        // Built from the application context, so the client does not keep the caller's context.
        GoogleSignIn.getClient(context.applicationContext, options)
    }

    @JvmStatic
    fun onSignInResult(context: Context, task: g_2<GoogleSignInAccount>) {
        onSignInComplete(context, task)
    }

    private fun onSignInComplete(context: Context, task: g_2<GoogleSignInAccount>) {
        // The check runs on the scheduler given to subscribeOn, and its result arrives on the one
        // given to observeOn.
        if (task.n()) {
            val account = task.k()
            account?.let {
                Single.fromCallable {
                    checkLicense(context, it)
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result -> onLicenseChecked(result) }, { throwable -> onLicenseError(throwable) })
            } ?: AnalyticsEvents.logError("null task result")
        }
        else {
            // A null exception is not logged.
            when (val e = task.j()) {
                is ApiException -> if (e.b() == 4) {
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

    }

    private fun onLicenseError(e: Throwable) {
        AnalyticsEvents.logException(e)
    }

    private fun fetchLicense(context: Context, account: GoogleSignInAccount): LicenseResult {
        val scopes: List<String> = listOf(
            "https://www.googleapis.com/auth/applicense.lanvelix",
        )
        // The credential uses the same scope requested at sign-in and is bound to the signed-in
        // account.
        val credential = l7.a_2.d(context, scopes)
        credential.c(account.a())
        val lanvelix = x7.a_2.b_2(e_2(), t7.a_2(), credential)
            .i("applications/APP_ID")
            .h()

        // The ID of the app for which to retrieve the license info.
        val packageName = "applications/APP_ID"

        val application = lanvelix.l().a(packageName).j()
        // Only an exact "ACTIVE" state counts as licensed; a null application gives false.
        val licensed = application?.n() == "ACTIVE"
        "LanveLix: " + if (licensed) "Licensed" else "Not licensed"
        // A null application and a null value from p() both count as not an EDU user.
        val eduUser = if (application != null) application.p()?.n() ?: false else false
        "LanveLix: " + if (eduUser) "EDU user" else "Not EDU user"

        return LicenseResult(licensed, eduUser)
    }

    private class LicenseResult(
        val licensed: Boolean,
        val edu: Boolean,
    )

}
