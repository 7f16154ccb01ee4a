/*
 * Arguments a segment call receives: three paths, and res, which stays 512 unless the call sets
 * it.
 */
package com.valvovik.app.matting

import app.tauri.annotation.InvokeArg

@InvokeArg
class SegmentArgs {
    lateinit var inputPath: String
    lateinit var outputPath: String
    lateinit var modelPath: String
    var res: Int = 512
}
