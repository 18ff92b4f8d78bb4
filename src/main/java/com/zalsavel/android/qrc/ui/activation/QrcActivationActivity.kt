/*
 * Hosts the activation flow as an abstract activity whose subclass supplies the first fragment and
 * the resources. setState turns a state into navigation: Starting replaces the content with a new
 * activation fragment, Invalid finishes the activity, and other states change nothing. A back
 * stack listener leaves only the top fragment's view open to accessibility services.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalsavel.android.qrc.sdk.api.R

abstract class QrcActivationActivity : AppCompatActivity() {
    abstract fun onCreateActivationFragment(): ActivationFragment
    abstract val activityResources: ActivationActivityResources

    private fun onInvalid() {
        finish()
    }

    private fun onStarting() {
        navigateTo(onCreateActivationFragment())
    }

    /**
     * commitAllowingStateLoss lets the replace run even after state is saved, but then the change
     * can be lost if the activity is restored.
     */
    fun navigateTo(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(android.R.id.content, fragment)
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.activation_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        supportFragmentManager.addOnBackStackChangedListener(object :
            FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                // Walks fragments from last added to first: the first one with a view gets AUTO
                // and all others hide their whole view tree from screen readers. A fragment
                // without a view does not take the top slot, because a safe-call assignment skips
                // its right side.
                var isNextTopFragment = true

                supportFragmentManager.fragments
                    .reversed()
                    .forEach { fragment ->
                        fragment.view?.importantForAccessibility = if (isNextTopFragment) {
                            isNextTopFragment = false
                            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                        } else {
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                        }
                    }
            }
        })
    }

    fun setState(state: QrcActivationState) {
        when (state) {
            is QrcActivationState.Starting -> {
                onStarting()
            }
            is QrcActivationState.Invalid -> {
                onInvalid()
            }
            else -> {
                // do nothing
            }
        }
    }
}
