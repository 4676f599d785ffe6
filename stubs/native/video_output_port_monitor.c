/*
 * Stand-in for the device's libnative, which watches the HDMI and DisplayPort outputs and calls
 * VideoOutputPortStatusMonitor's @StatusCallback methods when one changes. This machine has no
 * video output ports, so the monitor starts nothing of its own; the library only has to load.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_ro_settings_utils_VideoOutputPortStatusMonitor_nativeStart(JNIEnv *env, jobject monitor) {
}

JNIEXPORT void JNICALL
Java_com_ro_settings_utils_VideoOutputPortStatusMonitor_nativeStop(JNIEnv *env, jobject monitor) {
}
