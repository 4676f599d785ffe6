package aidl;

// The fan as other apps reach it (the "FanProvider" binder).
interface IFanService {
    void setEnabled(boolean enabled);
    void setSpeed(int value);
    int getMediumSpeed();
    void setLevel(int value);
    int getNominalSpeed();
    int getCurrentSpeed();
    float getSpeedRatio();
}
