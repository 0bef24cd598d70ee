package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for TensorFlow Lite's interpreter, whose runtime ships only Android native libraries.
 * The model file is a placeholder that lists one output shape a line ("1 9 9 17"). Running it
 * computes every output value from the input: output value i is input float i * STEP (modulo the
 * input's length), a spread sample of the frame, so different frames give different outputs and a
 * heatmap peaks where its samples are brightest. No network is evaluated.
 */
public class Interpreter implements AutoCloseable {

    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }

        public Options addDelegate(Delegate delegate) {
            return this;
        }
    }

    private static final long STEP = 7919;

    private final List<int[]> outputShapes = new ArrayList<>();

    public Interpreter(ByteBuffer model, Options options) {
        byte[] bytes = new byte[model.remaining()];
        model.duplicate().get(bytes);
        for (String line : new String(bytes, StandardCharsets.US_ASCII).split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] dims = line.trim().split("\\s+");
            int[] shape = new int[dims.length];
            for (int i = 0; i < dims.length; i++) {
                shape[i] = Integer.parseInt(dims[i]);
            }
            outputShapes.add(shape);
        }
    }

    public Tensor getOutputTensor(int outputIndex) {
        return new Tensor(outputShapes.get(outputIndex));
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate().order(ByteOrder.nativeOrder());
        input.rewind();
        float[] values = new float[input.remaining() / 4];
        input.asFloatBuffer().get(values);
        for (Map.Entry<Integer, Object> output : outputs.entrySet()) {
            fill(output.getValue(), values, new int[]{0});
        }
    }

    private static void fill(Object array, float[] input, int[] next) {
        if (array instanceof float[]) {
            float[] out = (float[]) array;
            for (int i = 0; i < out.length; i++, next[0]++) {
                out[i] = input[(int) ((long) next[0] * STEP % input.length)];
            }
            return;
        }
        for (Object inner : (Object[]) array) {
            fill(inner, input, next);
        }
    }

    @Override
    public void close() {
    }
}
