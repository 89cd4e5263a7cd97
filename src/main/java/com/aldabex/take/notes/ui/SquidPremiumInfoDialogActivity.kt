/*
 * Hosts SquidPremiumInfoFragment in the R.id.content container. The activity does not finish on
 * touches outside its window, and its menu adds an item that opens the note editor's tutorial
 * intent.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.aldabex.take.notes.R
import app.databinding.SquidPremiumInfoDialogBinding

class SquidPremiumInfoDialogActivity : DialogWhenLargeActivity() {
    override fun shouldFinishOnTouchOutside(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: SquidPremiumInfoDialogBinding =
            SquidPremiumInfoDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // After recreation the fragment manager re-attaches the existing fragment, so adding one
        // only when none is found avoids stacking a second copy.
        if ((supportFragmentManager.findFragmentById(R.id.content) as SquidPremiumInfoFragment?) == null) {
            val fragment: SquidPremiumInfoFragment = SquidPremiumInfoFragment.newInstance(true)
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content, fragment)
                .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ab_premium_info_dialog, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        // Only the tutorial item is handled here. Every other item goes to the superclass, and its
        // result is returned as the handled flag.
        if (item.getItemId() == R.id.menu_item_start_tutuorial) {
            startActivity(NoteEditorActivity.createTutorialIntent(this))
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SquidPremiumInfoDialogActivity::class.java)
        }
    }
}
