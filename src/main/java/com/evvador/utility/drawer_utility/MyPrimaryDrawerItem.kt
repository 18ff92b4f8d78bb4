package com.evvador.utility.drawer_utility

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem

/**
 * An entry of the home screen's drawer.
 */
open class MyPrimaryDrawerItem : PrimaryDrawerItem()
