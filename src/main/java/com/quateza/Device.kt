/*
 * Enumerates three compute targets: CPU, NNAPI and GPU.
 */
package com.quateza

enum class Device {
    CPU, NNAPI, GPU
}
