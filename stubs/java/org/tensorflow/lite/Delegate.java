package org.tensorflow.lite;

/**
 * Stand-in for TensorFlow Lite's delegate type (see Interpreter).
 */
public interface Delegate {
}
