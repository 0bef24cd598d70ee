package com.quateza

/** A point in image pixels. */
class Position {
    var x: Int = 0
    var y: Int = 0
}
