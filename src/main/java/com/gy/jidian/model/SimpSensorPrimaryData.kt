/*
 * Holds one reading: nine axis values stored as strings, plus a Long ts.
 */
package com.gy.jidian.model

data class SimpSensorPrimaryData(
    var ax: String,var ay: String,var az: String,var gx: String,var gy: String,var gz: String,var mx: String,var my: String,var mz: String,var ts:Long
) {
}
