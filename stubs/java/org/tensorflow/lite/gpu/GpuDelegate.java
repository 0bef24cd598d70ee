package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;

/**
 * Stand-in for TensorFlow Lite's GPU delegate (see org.tensorflow.lite.Interpreter): there is no
 * GPU here, so the interpreter it is added to runs as it would without it.
 */
public class GpuDelegate implements Delegate {

    public void close() {
    }
}
