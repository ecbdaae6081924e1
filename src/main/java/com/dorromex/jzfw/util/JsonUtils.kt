/*
 * Turns any object into type T, or a list of T, by writing it to a fastjson JSON string and
 * parsing that string back.
 */
package com.dorromex.jzfw.util

import com.alibaba.fastjson.JSON

private inline fun <reified T> Any.fromFastjsonToBean(): T =
        JSON.parseObject(JSON.toJSONString(this), T::class.java)

private inline fun <reified T> Any.fromFastjsonToList(): List<T> =
        JSON.parseArray(JSON.toJSONString(this), T::class.java)
