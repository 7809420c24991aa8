/*
 * Class annotation listing permission strings, kept at runtime so reflection can read them.
 */
package com.gy.jidian.pm

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryPermission(val permission: Array<String>)
