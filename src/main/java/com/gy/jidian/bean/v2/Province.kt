/*
 * Top level of the area tree given to the option picker; a province's title is both its label and
 * its value.
 */
package com.gy.jidian.bean.v2

import org.jaaksi.pickerview.dataset.OptionDataSet

data class Province(var title: String, var cityList: List<City>): OptionDataSet{
    override fun getCharSequence(): CharSequence? {
        return title
    }

    override fun getValue(): String? {
        return title
    }

    /**
     * Gives the picker this province's cities as the next level.
     */
    override fun getSubs(): List<OptionDataSet>? {
        return cityList
    }

    override fun toString(): String {
        return "Province(title='$title', cityList=$cityList)"
    }
}
