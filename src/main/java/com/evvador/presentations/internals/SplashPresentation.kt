/*
 * Shows a static splash layout on a secondary display as an Android Presentation, logging
 * construction and creation through Debug. Apart from the Solralio sizing step, onCreate only
 * inflates the layout.
 */
package com.evvador.presentations.internals

import android.app.Presentation
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.evvador.R
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices

class SplashPresentation(context: Context, display: Display) : Presentation(context, display) {

    /**
     * Keeps the constructor's display and context under non-null types; dis is used for the
     * Solralio size lookup.
     */
    val dis : Display = display
    val ctx : Context = context

    companion object {
        const val TAG = "SplashPresentation"
    }


    init {
        // This is logged when the object is built, before onCreate runs as the presentation is
        // shown.
        Debug.d(TAG, "constructor")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Debug.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.presentation_splash)

        // On Solralio devices the root layout is forced to the display's full pixel size, using
        // the display passed to the constructor.
        if(POSDevices.isSolralio()){
            val size = Point()
            dis.getSize(size)
            val layout = findViewById<LinearLayout>(R.id.layout)
            layout.setLayoutParams(FrameLayout.LayoutParams(size.x, size.y))
        }
    }
}
