/*
 * Runs a TensorFlow Lite model loaded from an app asset on a bitmap and returns its first output
 * as one flat float array. The constructor builds the interpreter, first with a GPU delegate and,
 * if that throws, with plain CPU threads. close releases the interpreter and delegate, and
 * getInterpreter rebuilds them the same way if estimatePose is called afterwards. estimatePose
 * packs the pixels into a float buffer, runs the model, and reorders the 1×32×18×78 output channel
 * by channel.
 */
package com.quateza

import android.content.Context
import android.graphics.Bitmap

import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate

class Openpose(_context: Context, _filename: String) : AutoCloseable {
    private val NUM_LITE_THREADS = 4
    var context: Context
    var filename: String
    /**
     * The delegate is created only on the GPU attempt and is held here so close can release it
     * after the interpreter.
     */
    private var gpuDelegate: GpuDelegate? = null
    var lastInferenceTimeNanos = -1L

    // Configure the interpreter
    private var interpreter: Interpreter?

    init{
        context = _context
        filename = _filename
        // Any exception on the GPU path falls back to a CPU-only interpreter with the same thread
        // count; a failure there propagates out of the constructor.
        interpreter = try {
            val options = Interpreter.Options()
            options.setNumThreads(NUM_LITE_THREADS)
            gpuDelegate = GpuDelegate()
            options.addDelegate(gpuDelegate)
            Interpreter(loadModelFile(filename, context), options)
        }catch (e: Exception) {
            val options = Interpreter.Options()
            options.setNumThreads(NUM_LITE_THREADS)
            Interpreter(loadModelFile(filename, context), options)
        }
    }

    /**
     * Returns the cached interpreter, or rebuilds it exactly as init does when close has cleared
     * it.
     */
    private fun getInterpreter(): Interpreter {
        if (interpreter != null) {
            return interpreter!!
        }
        interpreter = try {
            val options = Interpreter.Options()
            options.setNumThreads(NUM_LITE_THREADS)
            gpuDelegate = GpuDelegate()
            options.addDelegate(gpuDelegate)
            Interpreter(loadModelFile(filename, context), options)
        } catch (e: Exception) {
            val options = Interpreter.Options()
            options.setNumThreads(NUM_LITE_THREADS)
            Interpreter(loadModelFile(filename, context), options)
        }
        if (interpreter != null){
            return interpreter!!
        } else {
            throw java.lang.NullPointerException()
        }
    }

    /**
     * The interpreter is closed before the delegate it uses, and nulling both lets getInterpreter
     * recreate them later.
     */
    override fun close() {
        interpreter?.close()
        interpreter = null
        gpuDelegate?.close()
        gpuDelegate = null
    }

    private fun initInputArray(bitmap: Bitmap): ByteBuffer {
        // Set 4 if using float
        val bytesPerChannel = 4
        val inputChannels = 3
        val batchSize = 1

        // One float per channel, three channels per pixel; e.g. a 2×2 bitmap needs 1*4*2*2*3 = 48
        // bytes.
        val inputBuffer = ByteBuffer.allocateDirect(
            batchSize * bytesPerChannel * bitmap.height * bitmap.width * inputChannels
        )
        inputBuffer.order(ByteOrder.nativeOrder())
        inputBuffer.rewind()

        // With zero mean and 255 as divisor each 0–255 channel maps into 0.0–1.0; e.g. 255 becomes
        // 1.0 and 51 becomes 0.2.
        val mean = 0.0f
        val std = 255.0f
        val intValues = IntArray(bitmap.height * bitmap.width)

        bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        // Pixels are written row by row, each as three floats in blue, green, red order; alpha is
        // dropped.
        intValues.forEach {
            // getting blue channel
            inputBuffer.putFloat(((it and 0xFF) - mean) / std)
            // getting green channel
            inputBuffer.putFloat((((it shr 8) and 0xFF) - mean) / std)
            // getting red channel
            inputBuffer.putFloat((((it shr 16) and 0xFF) - mean) / std)
        }
        return inputBuffer
    }

    /**
     * Sizes a nested array from output tensor 0's shape, which must have four dimensions, so the
     * interpreter can copy its results into it.
     */
    private fun initOutputMap(interpreter: Interpreter): HashMap<Int, Any> {
        val outputMap = HashMap<Int, Any>()
        val posShape = interpreter.getOutputTensor(0).shape()
        outputMap[0] = Array(posShape[0]) {
            Array(posShape[1]) {
                Array(posShape[2]) {
                    FloatArray(posShape[3])
                }
            }
        }
        return outputMap
    }

    fun estimatePose(
        bitmap: Bitmap
    ): FloatArray {
        val inputArray: Array<Any> = arrayOf(initInputArray(bitmap))
        val outputMap: HashMap<Int, Any> = initOutputMap(getInterpreter())
        getInterpreter().runForMultipleInputsOutputs(inputArray, outputMap)

        // 1 * 32 * 18 * 78 > 78 * 32 * 18
        val poseArray = (outputMap[0] as Array<Array<Array<FloatArray>>>)
        var counter = 0
        val result = FloatArray(18 * 32 * 78)
        // The bounds are fixed, so the output must be 1×32×18×78; result[c*576 + y*18 + x] takes
        // poseArray[0][y][x][c], e.g. channel 1 at y 0, x 0 lands at index 576.
        for (channel in 0.. 77) {
            for (y in 0.. 31) {
                for (x in 0.. 17) {
                    result[counter++] = poseArray[0][y][x][channel]
                }
            }
        }
        return result
    }
}

/**
 * openFd only works on assets stored uncompressed; the mapping is read-only. Posenet loads its
 * model with it too.
 */
internal fun loadModelFile(assetName: String, context: Context): MappedByteBuffer {
    // The start offset and declared length locate the model inside the packaged file, so only that
    // region is mapped.
    val assetFileDescriptor = context.assets.openFd(assetName)
    val inputStream = FileInputStream(assetFileDescriptor.fileDescriptor)
    val fileChannel = inputStream.channel
    val startOffset = assetFileDescriptor.startOffset
    val declaredLength = assetFileDescriptor.declaredLength
    // The mapping stays valid after the stream and descriptor are closed.
    val modelBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
    inputStream.close()
    assetFileDescriptor.close()
    return modelBuffer
}
