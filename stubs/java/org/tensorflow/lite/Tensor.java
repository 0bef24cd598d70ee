package org.tensorflow.lite;

/**
 * Stand-in for TensorFlow Lite's tensor (see Interpreter): only its shape.
 */
public class Tensor {
    private final int[] shape;

    Tensor(int[] shape) {
        this.shape = shape;
    }

    public int[] shape() {
        return shape.clone();
    }
}
