/*
 * Identifies virtual displays created by remote-access or screen-capture tools by comparing a
 * display name with fixed strings.
 */
package com.evvador.presentations.internals

class PresentationConstant {

    companion object {
        const val TEAMVIEWER_VIRTUAL_DISPLAY = "com.teamviewer.quicksupport.virtual_display"
        const val ANYDESK_VIRTUAL_DISPLAY = "screencap"
        const val SUNMI_VIRTUAL_DISPLAY = "WebRTC_ScreenCapture"

        /**
         * Returns true only for an exact, case-sensitive match with one of the three constants.
         */
        fun isDistantSofware(name: String) : Boolean {
            return (name == TEAMVIEWER_VIRTUAL_DISPLAY || name == ANYDESK_VIRTUAL_DISPLAY || name == SUNMI_VIRTUAL_DISPLAY)
        }
    }

}
