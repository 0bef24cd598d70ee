/*
 * Single-pose estimation on TensorFlow Lite. The interpreter is built on first use with four
 * threads, plus a GPU delegate when device is GPU, and is reused until close() releases both.
 * estimateSinglePose turns the bitmap into a normalized float buffer and runs the model into
 * heatmap and offset arrays. It then takes the best-scoring cell per keypoint, adds that cell's
 * offset, and divides the pixel position by the caller's scale factors.
 */
package com.quateza

import android.content.Context
import android.graphics.Bitmap

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.math.exp

import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate

/**
 * Runs the single-pose model from an asset on the device chosen; close() releases the
 * interpreter and any GPU delegate.
 */
class Posenet(_context: Context, _filename: String, _device: Device) : AutoCloseable {
    private val NUM_LITE_THREADS = 4
    var context: Context = _context
    var filename: String = _filename
    var device: Device = _device
    private var gpuDelegate: GpuDelegate? = null

    private var interpreter: Interpreter? = null

    private fun getInterpreter(): Interpreter {
        if (interpreter != null) {
            // Cached, so device is read only when building; changing it later has no effect until
            // close() forces a rebuild.
            return interpreter!!
        }
        val options = Interpreter.Options()
        options.setNumThreads(NUM_LITE_THREADS)
        if (device == Device.GPU) {
            gpuDelegate = GpuDelegate()
            options.addDelegate(gpuDelegate)
        }
        interpreter = Interpreter(loadModelFile(filename, context), options)
        return interpreter!!
    }

    override fun close() {
        // The interpreter is closed before the delegate it was built with; nulling both lets
        // getInterpreter start over.
        interpreter?.close()
        interpreter = null
        gpuDelegate?.close()
        gpuDelegate = null
    }

    /** Each channel is scaled to -1..1, in red, green, blue order. */
    private fun initInputArray(bitmap: Bitmap): ByteBuffer {
        val bytesPerChannel = 4
        val inputChannels = 3
        val batchSize = 1
        // 4 bytes times 3 channels per pixel: a 257x257 bitmap needs 792588 bytes, so the bitmap's
        // size must match the model's input tensor.
        val inputBuffer = ByteBuffer.allocateDirect(
            batchSize * bytesPerChannel * bitmap.height * bitmap.width * inputChannels
        )
        // TensorFlow Lite reads direct buffers in native byte order.
        inputBuffer.order(ByteOrder.nativeOrder())
        inputBuffer.rewind()

        val mean = 128.0f
        val std = 128.0f
        val intValues = IntArray(bitmap.height * bitmap.width)
        bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        intValues.forEach {
            // (v - 128) / 128 maps 0 to -1 and 255 to 0.9921875; bits 16-23 are red, and the alpha
            // byte is skipped.
            inputBuffer.putFloat((((it shr 16) and 0xFF) - mean) / std)
            inputBuffer.putFloat((((it shr 8) and 0xFF) - mean) / std)
            inputBuffer.putFloat(((it and 0xFF) - mean) / std)
        }
        return inputBuffer
    }

    /** Output 0 holds the heatmaps, output 1 the offsets, each sized from its shape. */
    private fun initOutputMap(interpreter: Interpreter): HashMap<Int, Any> {
        val outputMap = HashMap<Int, Any>()
        for (index in 0..1) {
            val shape = interpreter.getOutputTensor(index).shape()
            // Fresh arrays on every call; decoding expects the offset tensor to carry twice the
            // heatmap's channels.
            outputMap[index] = Array(shape[0]) {
                Array(shape[1]) {
                    Array(shape[2]) {
                        FloatArray(shape[3])
                    }
                }
            }
        }
        return outputMap
    }

    private fun sigmoid(x: Float): Float {
        return (1.0f / (1.0f + exp(-x)))
    }

    /**
     * Finds one person on the scaled bitmap and returns the 17 keypoints as x,y pairs in the
     * pixels of the image it was scaled from: each point is divided by the scale factors.
     */
    fun estimateSinglePose(bitmap: Bitmap, scaleX: Float, scaleY: Float): IntArray {
        val person = estimatePerson(bitmap)
        val result = IntArray(person.keyPoints.size * 2)
        person.keyPoints.forEachIndexed { index, keyPoint ->
            result[index * 2] = (keyPoint.position.x / scaleX).toInt()
            result[index * 2 + 1] = (keyPoint.position.y / scaleY).toInt()
        }
        return result
    }

    /**
     * For each keypoint the heatmap cell with the highest score, refined by its offset vector
     * (y in channel k, x in channel k + 17), in the bitmap's pixels.
     */
    private fun estimatePerson(bitmap: Bitmap): Person {
        val inputArray: Array<Any> = arrayOf(initInputArray(bitmap))
        val outputMap = initOutputMap(getInterpreter())
        getInterpreter().runForMultipleInputsOutputs(inputArray, outputMap)

        val heatmaps = outputMap[0] as Array<Array<Array<FloatArray>>>
        val offsets = outputMap[1] as Array<Array<Array<FloatArray>>>
        val height = heatmaps[0].size
        val width = heatmaps[0][0].size
        // The channel count also indexes BodyPart.values(), which has 17 entries.
        val numKeypoints = heatmaps[0][0][0].size

        val keypointList = Array(numKeypoints) { KeyPoint() }
        var totalScore = 0.0f
        for (keypoint in 0 until numKeypoints) {
            // Strict > keeps the first cell found on ties, starting from row 0, column 0.
            var maxVal = heatmaps[0][0][0][keypoint]
            var maxRow = 0
            var maxCol = 0
            for (row in 0 until height) {
                for (col in 0 until width) {
                    if (heatmaps[0][row][col][keypoint] > maxVal) {
                        maxVal = heatmaps[0][row][col][keypoint]
                        maxRow = row
                        maxCol = col
                    }
                }
            }
            // Grid cell to pixel: row 4 of a 9-row grid on a 257-pixel bitmap is 4/8*257 = 128.5;
            // an offset of -3.2 gives 125.3, truncated to 125.
            val yCoord = (maxRow / (height - 1).toFloat() * bitmap.height +
                    offsets[0][maxRow][maxCol][keypoint]).toInt()
            val xCoord = (maxCol / (width - 1).toFloat() * bitmap.width +
                    offsets[0][maxRow][maxCol][keypoint + numKeypoints]).toInt()
            keypointList[keypoint].bodyPart = BodyPart.values()[keypoint]
            keypointList[keypoint].position.x = xCoord
            keypointList[keypoint].position.y = yCoord
            // sigmoid maps the raw heatmap value into 0..1.
            keypointList[keypoint].score = sigmoid(maxVal)
            totalScore += keypointList[keypoint].score
        }

        val person = Person()
        person.keyPoints = keypointList.toList()
        // Mean keypoint score; estimateSinglePose does not pass it on.
        person.score = totalScore / numKeypoints
        return person
    }
}
