// Stand-in for the Doris media picker's com.doris.media.picker.result.contract.MediaPickerContract (library
// not served): opens MediaPickerActivity and returns the picked paths.
package com.doris.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.doris.media.picker.activity.MediaPickerActivity
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult

class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent =
        Intent(context, MediaPickerActivity::class.java).putExtra(MediaPickerActivity.PARAMETER, input)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        val paths = intent?.getStringArrayListExtra(MediaPickerActivity.RESULT) ?: ArrayList()
        return MediaPickerResult(resultCode == Activity.RESULT_OK && paths.isNotEmpty(), paths)
    }
}
