// Stand-in for the Doris media picker's com.doris.media.picker.app.MediaPickerApp (library not served):
// the Application base class the app's App extends.
package com.doris.media.picker.app

import android.app.Application

open class MediaPickerApp : Application()
