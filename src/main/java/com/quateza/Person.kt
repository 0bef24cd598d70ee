/*
 * Holds a list of keypoints and one overall float score.
 */
package com.quateza

class Person {
    var keyPoints = listOf<KeyPoint>()
    var score: Float = 0.0f
}
