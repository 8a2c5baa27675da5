/*
 * Mutable holder for one shopping row: its title, checked state, stroke state and the pick text
 * shown on the checkbox. Title and pick are asserted non-null, so passing null to the constructor
 * or to setTitle or setPick throws NullPointerException.
 */
package com.belronia.listfy

class ShoppingModel(title: String?, isSelected: Boolean, isStroke: Boolean, myPick: String?) {
    private var title: String = title!!
    private var isSelected: Boolean = isSelected
    private var isStroke: Boolean = isStroke
    private var myPick: String = myPick!!

    fun getTitle(): String {
        return title
    }

    fun setTitle(name: String?) {
        title = name!!
    }

    fun getSelected(): Boolean {
        return isSelected
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    fun getStroked(): Boolean {
        return isStroke
    }

    fun setStroked(stroked: Boolean) {
        isStroke = stroked
    }

    fun getPick(): String {
        return myPick
    }

    fun setPick(pick: String?) {
        myPick = pick!!
    }
}
