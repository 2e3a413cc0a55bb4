package com.qualedex.youtube.timer.receiver

import android.app.admin.DeviceAdminReceiver

// Class required for DeviceAdmin apis
class AdmReceiver : DeviceAdminReceiver()
