/*
 * Hosts a single message dialog telling an education user they are not licensed. The activity
 * finishes when that dialog is dismissed, except during a configuration change.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R

class EduUserNotLicensedDialogActivity : BaseActivity()
{
	private lateinit var dialog: MaterialDialog

	private fun onDialogDismissed(di: DialogInterface) {
		// Destroying the activity on rotation also dismisses the dialog. Skipping finish here lets
		// the recreated activity show the dialog again.
		if (!isChangingConfigurations) {
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		dialog = MaterialDialog.Builder(this)
				.content(R.string.edu_user_not_licensed_msg)
				.positiveText(R.string.ok)
				.dismissListener(::onDialogDismissed)
				.show()
	}

	override fun onDestroy() {
		super.onDestroy()

		// Dismissing here keeps the dialog from outliving its window. The dismiss listener then
		// decides whether to finish.
		dialog.dismiss()
	}

	companion object
	{
		@JvmStatic
		fun createIntent(context: Context): Intent
		{
			return Intent(context, EduUserNotLicensedDialogActivity::class.java)
		}
	}
}
