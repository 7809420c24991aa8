/*
 * Middle level of a province, city and county tree for the option picker, where the title serves
 * as both label and value.
 */
package com.gy.jidian.bean.v2

import org.jaaksi.pickerview.dataset.OptionDataSet

data class City(var title: String, var countyList: List<County>) : OptionDataSet {
    override fun getCharSequence(): CharSequence {
        return title
    }

    override fun getValue(): String? {
        return title
    }

    /**
     * Gives the picker this city's counties as the next level.
     */
    override fun getSubs(): List<OptionDataSet>? {
        return countyList
    }

    override fun toString(): String {
        return "City(title='$title', countyList=$countyList)"
    }
}
