// Stand-in for the Doris media picker's com.doris.media.picker.activity.PreviewImageActivity (library not
// served): shows the image named by the "MediaPickerPreviewOptions" extra; a tap closes it.
package com.doris.media.picker.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaPickerPreviewParameter

class PreviewImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val parameter = intent.getSerializableExtra("MediaPickerPreviewOptions") as? MediaPickerPreviewParameter
            ?: MediaPickerPreviewParameter()
        setContentView(ImageView(this).apply {
            id = R.id.mediaPicker_preview
            transitionName = "sharedView"
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(if (parameter.theme == "Light") Color.WHITE else Color.BLACK)
            setImageBitmap(BitmapFactory.decodeFile(parameter.imagePath))
            setOnClickListener { finishAfterTransition() }
        })
    }
}
