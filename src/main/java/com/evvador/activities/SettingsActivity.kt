/*
 * Shows the preferences screen under a toolbar with an up arrow, and an options menu with a ping
 * test and a picture manager entry. Before each menu display, onPrepareOptionsMenu runs
 * prepareOptionsMenu to set the picture manager item's visibility from the media router's selected
 * live-video route. Both the up arrow and the back key leave through onBackPressed.
 */
package com.evvador.activities

import android.content.Context
import android.content.Intent
import android.media.MediaRouter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.evvador.R
import com.evvador.dialogs.DialogTestPing
import com.google.android.material.appbar.MaterialToolbar

class SettingsActivity : MyAppCompatActivity() {

    companion object {
        protected var TAG: String = "SettingsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        createResponsiveOptionsMenu(menu, R.menu.menu_ping_manager)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // This calls the override below, so the up arrow also returns RESULT_OK.
            onBackPressed()
            return true
        } else if (item.itemId == R.id.testPing) {
            val dialog: DialogTestPing = DialogTestPing()
            dialog.show(supportFragmentManager, "DIALOGTESTPING")
            return true
        } else if (item.itemId == R.id.picture_manager) {
            // There is no return here, so this case falls through to the superclass result.
            startActivity(Intent(this, PicturesManagerActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    fun prepareOptionsMenu(menu: Menu) {
        val itemPM: MenuItem? = menu.findItem(R.id.picture_manager)
        if (itemPM != null) {
            // The picture manager is only offered while a presentation display is connected
            itemPM.isVisible = false
            val mr: MediaRouter =
                getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
            val route: MediaRouter.RouteInfo? = mr.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            val presentationDisplay = route?.presentationDisplay

            if (presentationDisplay != null) {
                itemPM.isVisible = true
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        prepareOptionsMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onBackPressed() {
        // The caller always receives RESULT_OK with an empty intent carrying no extras.
        setResult(RESULT_OK, Intent())
        finish()
    }
}
