/*
 * Leaf level of the area tree for the option picker; it shows and returns only its title.
 */
package com.gy.jidian.bean.v2

import org.jaaksi.pickerview.dataset.OptionDataSet

data class County(var title: String):OptionDataSet {
    override fun getCharSequence(): CharSequence? {
        return title
    }

    override fun getValue(): String? {
        return title
    }

    override fun toString(): String {
        return "County(title='$title')"
    }

    /**
     * Null tells the picker that no level lies below a county.
     */
    override fun getSubs(): List<OptionDataSet>? {
        return null
    }
}
