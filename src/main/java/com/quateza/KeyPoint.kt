package com.quateza

/** A keypoint is a part of a person that can be detected. */
class KeyPoint {
    var bodyPart: BodyPart = BodyPart.NOSE
    var position: Position = Position()
    /**
     * Defaults to nose, a default Position and zero score until assigned.
     */
    var score: Float = 0.0f
}
