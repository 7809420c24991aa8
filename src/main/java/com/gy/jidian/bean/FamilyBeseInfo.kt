/*
 * Declares an empty class: no properties, constructor parameters or methods of its own.
 */
package com.gy.jidian.bean

class FamilyBeseInfo
