/*
 * Publishes a binder as SettingsController and sends each transaction by bit 0x4000: codes with it
 * go to handler classes keyed by integer ranges, and other codes go to a few fixed debug codes or
 * the generated stub. init must run first, since it stores the context that handlers and
 * getService's default branch use. getService builds named sub-binders lazily and caches them in
 * services. Shell commands go first to a debug hook, then to the SettingsCMD binder. The last task
 * a handler returned is kept in activeTask, and a later call in the same range removes it from the
 * worker before dispatching.
 */
package com.ro.settings.external;

import android.app.AppGlobals;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.os.ShellCallback;
import android.util.Pair;
import android.util.Range;
import android.util.Singleton;

import com.ro.settings.application.SettingsApplication;

import aidl.ISettingsController;

import threading.MainHandler;

import panel.PanelInfo;

import debug.DebugHelper;

import app.fan.FanServiceStub;

import light.LightServiceStub;

import app.ixratro.BugReportBinder;
import app.ixratro.ExtraCommandHandler;
import app.ixratro.ExternalCommandHandler;
import app.ixratro.ScreenshotHandler;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

public class ExternalControlManager extends ISettingsController.Stub {
    /**
     * 单例
     */
    private static final Singleton<ExternalControlManager> sInstance = new Singleton<ExternalControlManager>() {
        @Override
        protected ExternalControlManager create() {
            return new ExternalControlManager();
        }
    };

    /**
     * 服务代理缓存
     */
    private final Map<String, Binder> services = new HashMap<>();
    /**
     * 命令处理者类
     */
    private final Map<Range<Integer>, Class<? extends CommandHandler>> handlerClasses = new HashMap<Range<Integer>, Class<? extends CommandHandler>>() {
        {
            // Ranges are inclusive at both ends, so 0x4001 to 0x400B covers eleven codes, as does
            // 0x401F to 0x4029. Both ranges have bit 0x4000 set, and they do not overlap.
            put(Range.create(0x4001, 0x400B), ExternalCommandHandler.class);
            put(Range.create(0x401F, 0x4029), ScreenshotHandler.class);
        }
    };
    /**
     * 显示管理
     */
    public final DisplayManager displayManager;
    /**
     * Filled by init from PanelInfo.detect and null before that.
     */
    public Pair<Integer, Boolean> status;
    /**
     * Stored by init and passed to every handler dispatch and to the component hook, so both see
     * null before init runs.
     */
    private Context context;
    /**
     * Only read and written inside the synchronized handleProviderTransact, so this object's
     * monitor guards it.
     */
    private CommandHandler.ControlTask activeTask;


    /**
     * 获取外置控制器的管理类
     *
     * @return 管理类
     */
    public static ExternalControlManager getInstance() {
        return sInstance.get();
    }

    private ExternalControlManager() {
        // The system service is looked up on the initial application directly, so construction
        // fails if that application is not yet set.
        displayManager = AppGlobals.getInitialApplication().getSystemService(DisplayManager.class);
    }

    /**
     * 运行Debug指令
     *
     * @param args 参数
     * @return 是否已作为Debug指令处理
     */
    private boolean runDebugCommand(String[] args) {
        // Only on debuggable builds. An unknown first word returns false, so onShellCommand falls
        // back to the SettingsCMD binder.
        if (Build.IS_DEBUGGABLE && args != null && args.length > 0) {
            String command = args[0];
            switch (command) {
                case "refresher_test":
                    DebugHelper.getInstance().startRefresherTest();
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 处理老模式的传送器
     *
     * @param code    编码
     * @param data    数据
     * @param reply   回复
     * @param flags   标志
     * @return {@link Binder#onTransact(int, Parcel, Parcel, int)}
     * @throws RemoteException 异常
     */
    private boolean handleLegacyTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 0x1000 and 0x0800 run without checking the interface token. Only 0x0400 enforces
        // it and consumes two ints.
        switch (code) {
            case 0x1000:
                DebugHelper.getInstance().stopRefresherTest();
                reply.writeNoException();
                return true;
            case 0x0800: {
                DebugHelper.getInstance().startRefresherTest();
                reply.writeNoException();
                return true;
            }
            case 0x0400: {
                // Throws SecurityException when the caller wrote a different interface descriptor.
                data.enforceInterface(getInterfaceDescriptor());
                // 参数被读取但未使用
                data.readInt();
                data.readInt();
                reply.writeNoException();
                return true;
            }
            default:
                // Generated AIDL method codes start at 1 and lack bit 0x4000, so they arrive here
                // and the stub handles them.
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * 处理指令集的传送器
     *
     * @param code    编码
     * @param data    数据
     * @param reply   回复
     * @param flags   标志
     * @return {@link Binder#onTransact(int, Parcel, Parcel, int)}
     * @throws RemoteException 异常
     */
    private synchronized boolean handleProviderTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean processed = false;
        // No two ranges overlap, so at most one matches a code and the map's iteration order does
        // not affect the result.
        for (Range<Integer> range : handlerClasses.keySet()) {
            if (range.contains(code)) {
                try {
                    // A repeated call in the same range cancels the earlier pending task before
                    // the new one is dispatched.
                    if (activeTask != null && activeTask.range().equals(range)) {
                        MainHandler.getWorker().removeCallbacks(activeTask);
                        activeTask = null;
                    }

                    Class<? extends CommandHandler> clazz = handlerClasses.get(range);
                    // A fresh handler is made per call, which needs an accessible no-argument
                    // constructor. A reflection failure is only printed, so the code then falls
                    // through to super.
                    CommandHandler handler = clazz.newInstance();
                    Pair<Boolean, CommandHandler.ControlTask> result = handler.dispatch(context, code, data, reply, range);
                    // A null result or a false first leaves processed false, so the stub's
                    // onTransact receives the code.
                    if (result != null && result.first) {
                        processed = true;
                        // A null second simply clears the stored task.
                        activeTask = result.second;
                        break;
                    }

                } catch (IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!processed) {
            return super.onTransact(code, data, reply, flags);
        } else {
            return true;
        }
    }

    /**
     * Returns null when the token yields nothing or a binder of another class. Because it goes
     * through getService, a lookup can create and cache the binder, and a RemoteException is
     * rethrown unchecked.
     */
    public final <T extends IBinder> T getServiceOfType(String token, Class<T> service) {
        try {
            IBinder binder = getService(token);
            if (service.isInstance(binder)) {
                return (T) binder;
            }
        } catch (RemoteException remoteException) {
            throw new RuntimeException(remoteException);
        }
        return null;
    }

    public void init(Context context) {
        // The context is stored before publication, so calls that arrive right after addService
        // already find it.
        this.context = context;
        ServiceManager.addService("SettingsController", this);
        // None of getService's fixed cases build SettingsCMD, so this entry must be put here.
        services.put("SettingsCMD", new BugReportBinder(context));
        if (DebugHelper.isEnabled()) {
            DebugHelper.getInstance().init(this.context);
        }
        status = PanelInfo.detect(context);
    }

    @Override
    public void onShellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err,
                               String[] args, ShellCallback callback, ResultReceiver resultReceiver) {
        // Debug words take priority. Any other argument list is passed unchanged to the
        // SettingsCMD binder, and nothing happens if the lookup returns a different type.
        if (!runDebugCommand(args)) {
            BugReportBinder bugReportBinder = getServiceOfType("SettingsCMD", BugReportBinder.class);
            if (bugReportBinder != null) {
                bugReportBinder.onShellCommand(in, out, err, args, callback, resultReceiver);
            }
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Example: 0x4005 has bit 0x4000 and goes to the handler ranges, while 0x0800 lacks it and
        // goes to the legacy switch. A code with the bit that lies outside both ranges still takes
        // the provider path and ends in super.
        if ((code & 0x4000) == 0x4000) {
            return handleProviderTransact(code, data, reply, flags);
        } else {
            return handleLegacyTransact(code, data, reply, flags);
        }
    }

    @Override
    public synchronized IBinder getService(String token) throws RemoteException {
        Binder service = services.get(token);
        if (service == null) {
            switch (token) {
                case "PreformanceProvider":
                    service = new ExtraCommandHandler();
                    break;
                case "FanProvider":
                    service = new FanServiceStub();
                    break;
                case "LightProvider":
                    service = new LightServiceStub();
                    break;
                default: {
                    // Casts the application context, so the application must be a
                    // SettingsApplication, and init must already have stored the context.
                    SettingsApplication application = (SettingsApplication) context.getApplicationContext();
                    service = application.getComponentHook().createBinder(application, token);
                }
            }
            if (service != null) {
                services.put(token, service);
            }
        }
        return service;
    }


}
