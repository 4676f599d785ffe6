package aidl;

// The "SettingsController" service that other apps call: getService hands out the binder of a
// token; other transaction codes carry the commands.
interface ISettingsController {
    IBinder getService(String token);
}
