/*
 * An empty class with no fields or methods; instances carry no data.
 */
package com.gy.jidian.bean

class LiveData
