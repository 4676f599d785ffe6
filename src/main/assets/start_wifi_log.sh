logcat -v time -b main -b system -s WifiService:V WifiHAL:V wificond:V wpa_supplicant:V > %s/wifi_logcat.log
logcat -v time -b kernel > %s/wifi_kernel.log
