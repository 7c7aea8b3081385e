/*
 * Lists running app processes with their label, icon and memory, stops them, and reads or toggles
 * the enabled state of activities, receivers and services, all inside a bound Service that clients
 * reach through MBinder. Kill requests go from startKillAllProcess or startKillProcess into a
 * Bundle message on the handler. The handler runs killProcess or forceStopProcess on a new thread
 * and reports the count and memory sum to the registered ProcessManagerListener. Component lookups
 * use PackageManager, while component changes and forced stops write commands to a root shell
 * opened with su. The managers cached in onCreate and the single listener field are shared by
 * these worker threads, so onCreate must run before any other method.
 */
package com.dralatro.oneononetutor.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.github.gallerio.log4android.LogManager;
import com.dralatro.oneononetutor.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProcessManagerService extends Service {

    static final String TAG = "ProcessManagerService";
    /**
     * The only listener; setProcessManagerListener sets it and worker threads read it, so every
     * result reaches it off the main thread.
     */
    private ProcessManagerListener callBack;
    /**
     * Set in onCreate; getTotalMemory and getAvailMemory check it for null, but the other methods
     * assume it is already set.
     */
    private ActivityManager activityManager;
    private PackageManager packageManager;

    /**
     * The Message.what value that handleMessage treats as a kill request; messages with any other
     * value are ignored.
     */
    private static final int CLEAN_PROCESS_START = 1;


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MBinder, but each one hands back this same service instance, so
        // the binder only works for clients in the same process.
        return new MBinder();
    }

    public class MBinder extends Binder {
        public ProcessManagerService getService() {
            return ProcessManagerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both managers are cached once here and reused by every query and kill method below.
        activityManager = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        packageManager = getPackageManager();
    }

    /**
     * 获取运行的进程
     * @return
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningProcess() {

        List<ActivityManager.RunningAppProcessInfo> list = null;
        try {
            // Any exception from the query is swallowed and leaves the result null, so callers get
            // null instead of an error.
            list = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 根据进程名判断该进程是否正在运行
     * @param processName:进程的名称
     * @return 该进程是否正在运行
     */
    private boolean isProcessRunning(String processName) {
        boolean isRunning = false;
        // Scans the current process list for an exact, case-sensitive name match. killProcess
        // passes package names, so a process named like pkg:remote does not match its package.
        List<ActivityManager.RunningAppProcessInfo> processList = getRunningProcess();
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.processName.equals(processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 获取设备总内存
     * @return dived by 1024 to get the value of KB, and so on...
     */
    public long getTotalMemory() {
        // Fills a fresh MemoryInfo on each call; if activityManager is null, the unfilled object
        // is read as it is.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if(activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // totalMem and availMem are in bytes, so 2147483648 / 1024 / 1024 gives 2048 MB.
        return memoryInfo.totalMem;
    }

    /**
     * 获取设备可用内存大小
     * @return dived by 1024 to get the value of KB, and so on...
     */
    public long getAvailMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if(activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo.availMem;
    }

    /**
     * 获取已被占用的可用内存
     * @return dived by 1024 to get the value of KB, and so on...
     */
    public long getUsedMemory() {
        // Takes two separate snapshots, so memory that changes between them shifts the result;
        // e.g. a total of 4,000,000,000 bytes and 1,500,000,000 available give 2,500,000,000 used.
        return getTotalMemory() - getAvailMemory();
    }

    /**
     * get running task list.
     * <p>if you want to get the properties like these:app's name,icon,packageName etc.</p>
     * <p>you should need context.</p>
     * <p>the type of context can be service(better),application etc.</p>
     * @return running task list
     */
    public List<TaskInfo> getRunningTask() {
        // Builds a new provider on every call, which looks up the label, icon and private dirty
        // memory of each running process; startKillAllProcess calls this from a worker thread.
        TaskInfoProvider taskInfoProvider = new TaskInfoProvider(this);
        return taskInfoProvider.getTaskInfo(getRunningProcess());
    }

    /**
     * 开启关闭正在运行的所有进程
     */
    public void startKillAllProcess(final int flag) {
        // Two hops: the process list is gathered on a new thread, then posted to the handler's
        // thread, where startKillProcess queues the message that handleMessage turns into yet
        // another worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<TaskInfo> taskInfoList = getRunningTask();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startKillProcess(taskInfoList, flag);
                    }
                });
            }
        }).start();
    }

    /**
     * Wraps one task in a list so that single and bulk kills share the same message path.
     */
    public void startKillProcess(TaskInfo taskInfo, int flag) {
        List<TaskInfo> processList = new ArrayList<>();
        processList.add(taskInfo);
        startKillProcess(processList,flag);
    }

    public void startKillProcess(List<TaskInfo> processList,int flag) {
        Bundle bundle = new Bundle();
        ArrayList<TaskInfo> tmpList = new ArrayList<>();
        // Copies into an ArrayList because putParcelableArrayList takes only an ArrayList; the
        // copy also keeps later changes to the caller's list out of the message.
        tmpList.addAll(processList);
        // The keys processList and flag must match the ones handleMessage reads back.
        bundle.putParcelableArrayList("processList",tmpList);
        bundle.putInt("flag",flag);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = CLEAN_PROCESS_START;
        // Only queues the request; the kill itself and the listener call happen later, on a worker
        // thread that handleMessage starts.
        handler.sendMessage(msg);
    }

    /**
     * 开启关闭进程
     * @param processList:每个list中的元素类型为TaskInfo(包含了进程的各种信息)
     */
    private int[] killProcess(List<TaskInfo> processList) {

        // The freed count and memory sum cover only tasks whose process is gone after the kill
        // call; memory is summed from TaskInfo.getMemory in kB.
        int freeCount = 0;
        int freeMemory = 0;
        for (TaskInfo info : processList) {
            // killBackgroundProcesses acts on the package's background processes, so the check
            // below counts a task only if no process with that exact name remains.
            activityManager.killBackgroundProcesses(info.getPackageName());
            // Re-reads the whole running list once per task; e.g. three tasks of 10240, 20480 and
            // 5120 kB where only the first two vanish give {2, 30720}.
            if (!isProcessRunning(info.getPackageName())) {
                freeCount++;
                freeMemory = freeMemory + info.getMemory();
                LogManager.i(TAG + "/killProcess", "the process '" + info.getPackageName() + "' has been killed.");
            }
        }
        LogManager.i(TAG + "/killProcess", "the operation of killing process has been finish, free count is " + freeCount + " and free memory is " + freeMemory);
        // Index 0 is the freed count and index 1 the freed memory in kB, the order handleMessage
        // passes to onKillProcessFinish.
        return new int[]{freeCount,freeMemory};
    }

    /**
     * 强制关闭进程(任何进程都可以被关闭，只限root手机使用)
     * @param taskList:每个List中的元素类型为进程对象(进程的各种属性以及一些方法)
     */
    private int[] forceStopProcess(List<TaskInfo> taskList) {

        // Every package written to the shell is counted and its memory added before the shell has
        // run anything, so the totals describe the request, not confirmed stops.
        int freeCount = 0;
        int freeMemory = 0;
        Process process = null;
        DataOutputStream dos = null;
        try {
            // 获取ROOT权限
            process = Runtime.getRuntime().exec("su");
            // 获取输出流
            dos = new DataOutputStream(process.getOutputStream());
            // One shell process serves the whole list; each newline-terminated am force-stop
            // command runs in list order.
            for (TaskInfo f : taskList) {
                dos.writeBytes("am force-stop " + f.getPackageName() + "\n");
                freeCount++;
                freeMemory += f.getMemory();
                Log.i("forceStop", f.getPackageName());
            }
            // exit ends the shell after the queued commands, and waitFor blocks this worker thread
            // until that happens.
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
        } catch (IOException e) {
            // 没有root权限
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on both success and failure; a failure to close is only printed.
            try {
                if (process != null)
                    process.destroy();
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogManager.i(TAG + "/forceStopProcess", "the operation of force stopping process has been finish, free count is " + freeCount + " and free memory is " + freeMemory);
        return new int[]{freeCount, freeMemory};
    }

    /**
     * 根据给定的Intent与组件类型获取匹配的Component(可匹配一个或多个Component)
     */
    public List<MComponentInfo> getComponent(Intent intent, int type) {
        // Merges two queries for the intent: matches from the plain query come first, then matches
        // found with MATCH_DISABLED_COMPONENTS whose class name is not already present. Only apps
        // that pass filterApp are kept, and each entry's status comes from getComponentStatus.
        // type must be GET_ACTIVITIES, GET_RECEIVERS or GET_SERVICES; any other value leaves both
        // lists and the result empty.
        List<MComponentInfo> resultInfoList = new ArrayList<>();
        List<ResolveInfo> enableInfoList = new ArrayList<>();
        List<ResolveInfo> disableInfoList = new ArrayList<>();

        switch (type) {
            case PackageManager.GET_ACTIVITIES:
                // The second query can repeat entries from the first; the last loop drops those
                // repeats by class name.
                enableInfoList.addAll(packageManager.queryIntentActivities(intent, 64));
                disableInfoList.addAll(packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                break;
            case PackageManager.GET_RECEIVERS:
                enableInfoList.addAll(packageManager.queryBroadcastReceivers(intent, 64));
                disableInfoList.addAll(packageManager.queryBroadcastReceivers(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                break;
            case PackageManager.GET_SERVICES:
                enableInfoList.addAll(packageManager.queryIntentServices(intent, 64));
                disableInfoList.addAll(packageManager.queryIntentServices(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                break;
        }

        for (ResolveInfo resolveInfo : enableInfoList) {
            ComponentInfo componentInfo;

            switch (type) {
                // GET_ACTIVITIES falls through to the receiver case because ResolveInfo holds both
                // activities and receivers in activityInfo.
                case PackageManager.GET_ACTIVITIES:

                case PackageManager.GET_RECEIVERS:
                    componentInfo = resolveInfo.activityInfo;
                    break;
                case PackageManager.GET_SERVICES:
                    componentInfo = resolveInfo.serviceInfo;
                    break;
                // Never reached in practice, since an unsupported type adds nothing to the lists
                // being looped over.
                default:
                    componentInfo = new ComponentInfo();
                    break;
            }
            if (filterApp(componentInfo.applicationInfo)) {
                MComponentInfo info = new MComponentInfo(componentInfo.packageName, componentInfo.name, getComponentStatus(componentInfo.packageName, componentInfo.name));
                resultInfoList.add(info);
            }
        }
        for (ResolveInfo resolveInfo : disableInfoList) {
            ComponentInfo componentInfo;

            switch (type) {
                case PackageManager.GET_ACTIVITIES:

                case PackageManager.GET_RECEIVERS:
                    componentInfo = resolveInfo.activityInfo;
                    break;
                case PackageManager.GET_SERVICES:
                    componentInfo = resolveInfo.serviceInfo;
                    break;
                default:
                    componentInfo = new ComponentInfo();
                    break;
            }
            if (filterApp(componentInfo.applicationInfo)) {
                MComponentInfo info = new MComponentInfo(componentInfo.packageName, componentInfo.name, getComponentStatus(componentInfo.packageName, componentInfo.name));
                // A linear search by class name only: if i reaches the size, no match was found
                // and the entry is added. Two packages with the same class name keep only the
                // first.
                int i = 0;
                for (; i < resultInfoList.size(); i++) {
                    if (info.getClsName().equals(resultInfoList.get(i).getClsName())) {
                        break;
                    }
                }
                if (i == resultInfoList.size()) {
                    resultInfoList.add(info);
                }
            }
        }

        return resultInfoList;
    }

    /***
     * 根据指定包名获取所有Component(单个组件 单个包)
     *
     * @return 没有该包名，则返回size为0的List<MComponentInfo>
     */
    public List<MComponentInfo> getComponent(String pkgName, int type) {
        // Returns an empty list when the package is unknown or when type is none of the three
        // component flags.
        List<MComponentInfo> resultList = new ArrayList<>();

        try {
            // type also serves as the flag that makes getPackageInfo fill the matching array, so
            // it must be exactly one of the three.
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, type);
            ComponentInfo[] componentInfos = new ComponentInfo[0];
            switch (type) {
                case PackageManager.GET_ACTIVITIES:
                    componentInfos = packageInfo.activities;
                    break;
                case PackageManager.GET_RECEIVERS:
                    componentInfos = packageInfo.receivers;
                    break;
                case PackageManager.GET_SERVICES:
                    componentInfos = packageInfo.services;
                    break;
            }
            // 包中没有该类组件时为null
            if (componentInfos != null) {
                for (ComponentInfo info : componentInfos) {
                    // Here the status comes from the enabled field of the returned ComponentInfo,
                    // not from getComponentEnabledSetting as in the intent overload.
                    MComponentInfo mComponentInfo = new MComponentInfo(info.packageName, info.name, info.enabled);
                    resultList.add(mComponentInfo);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /*
    若是第三方则返回true
    若是系统预存则返回false
     */
    private boolean filterApp(ApplicationInfo info) {
        // Updated system apps count as third-party. E.g. flags with FLAG_SYSTEM but not
        // FLAG_UPDATED_SYSTEM_APP return false; flags with neither bit return true.
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取指定包名指定Component的状态
     */
    public int getComponentStatus(String pkgName, String clsName) {
        // Only the default state needs resolving; an explicit enabled or disabled setting is
        // returned as it is.
        int status = packageManager.getComponentEnabledSetting(new ComponentName(pkgName, clsName));
        if (status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            try {
                //get info
                ComponentInfo info = new ActivityInfo();
                // With no explicit setting, the component kind is guessed from words in the class
                // name. activity or service wins unless receiver also appears, e.g.
                // com.x.BootServiceReceiver is looked up as a receiver and com.x.MainActivity as
                // an activity. A name with none of the three words keeps the new ActivityInfo, and
                // its own enabled value decides.
                String lowerName = clsName.toLowerCase(Locale.ROOT);
                if (lowerName.contains("activity")) {
                    if (lowerName.contains("receiver")) {
                        info = packageManager.getReceiverInfo(new ComponentName(pkgName, clsName), PackageManager.GET_RECEIVERS);
                    } else {
                        info = packageManager.getActivityInfo(new ComponentName(pkgName, clsName), PackageManager.GET_ACTIVITIES);
                    }
                } else if (lowerName.contains("service")) {
                    if (lowerName.contains("receiver")) {
                        info = packageManager.getReceiverInfo(new ComponentName(pkgName, clsName), PackageManager.GET_RECEIVERS);
                    } else {
                        info = packageManager.getServiceInfo(new ComponentName(pkgName, clsName), PackageManager.GET_SERVICES);
                    }
                } else if (lowerName.contains("receiver")) {
                    info = packageManager.getReceiverInfo(new ComponentName(pkgName, clsName), PackageManager.GET_RECEIVERS);
                }
                // The manifest-level enabled flag turns DEFAULT into ENABLED or DISABLED. If the
                // lookup throws, for instance because the guessed kind is wrong, the status stays
                // DEFAULT.
                if (info.enabled) {
                    status = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                } else {
                    status = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 改变指定包名指定Component的状态
     */
    public void changeComponentStatus(final MComponentInfo info, final int status) {
        // Runs the root command on a new thread, refreshes info's status in place from
        // PackageManager, then calls onChangeComponentStatusFinish on that same worker thread, so
        // a listener must switch threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                changeStatus(info, status);
                info.setStatus(getComponentStatus(info.getPkgName(), info.getClsName()));
                if (callBack != null) {
                    callBack.onChangeComponentStatusFinish();
                }
            }
        }).start();
    }

    /**
     * Same as the single form, but one shell runs every command and every entry is refreshed
     * before the one callback.
     */
    public void changeComponentStatus(final List<MComponentInfo> infoList, final int status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                changeStatus(infoList, status);
                for (MComponentInfo info : infoList) {
                    info.setStatus(getComponentStatus(info.getPkgName(), info.getClsName()));
                }
                if (callBack != null) {
                    callBack.onChangeComponentStatusFinish();
                }
            }
        }).start();
    }

    private void changeStatus(MComponentInfo info, int status) {
        Process process = null;
        DataOutputStream dos = null;
        // statusAnalysis maps only ENABLED and DISABLED to a verb; any other status leaves the
        // verb empty in the command.
        String cmd = "pm " + statusAnalysis(status) + " ";
        try {
            // 获取ROOT权限
            process = Runtime.getRuntime().exec("su");
            // 获取输出流
            dos = new DataOutputStream(process.getOutputStream());

            // The command has the form pm <verb> package/class, e.g. pm disable
            // com.example/com.example.BootReceiver, and is followed by exit so the shell ends
            // after it.
            dos.writeBytes(cmd + info.getPkgName() + "/" + info.getClsName() + "\n");
            LogManager.i(TAG + "-" + "changeStatus", cmd + info.getPkgName() + "/" + info.getClsName() + "\n");
            dos.writeBytes("exit\n");
            LogManager.i(TAG + "-" + "changeStatus", "flush");
            dos.flush();
            LogManager.i(TAG + "-" + "changeStatus", "waitFor");
            process.waitFor();

        } catch (IOException e) {
            // 没有root权限
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null)
                process.destroy();
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reads the status back after the shell has exited, so this log shows the state
        // PackageManager reports after the change.
        LogManager.i(TAG + "-" + "changeComponentStatus", info.getPkgName() + "/" + info.getClsName() + " status:" + getComponentStatus(info.getPkgName(), info.getClsName()));
    }

    /**
     * Blocks until the shell exits and does not refresh statuses; changeComponentStatus does that
     * after calling it.
     */
    public void changeStatus(List<MComponentInfo> infoList, int status) {
        Process process = null;
        DataOutputStream dos = null;
        String cmd = "pm " + statusAnalysis(status) + " ";
        try {
            // 获取ROOT权限
            process = Runtime.getRuntime().exec("su");
            // 获取输出流
            dos = new DataOutputStream(process.getOutputStream());
            for (MComponentInfo info : infoList) {
                dos.writeBytes(cmd + info.getPkgName() + "/" + info.getClsName() + "\n");
            }
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
        } catch (IOException e) {
            // 没有root权限
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null)
                process.destroy();
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String statusAnalysis(int status) {
        String order = "";
        if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            order = "enable";
        } else if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            order = "disable";
        }
        return order;
    }

    /**
     * A mutable holder of package, class and a COMPONENT_ENABLED_STATE value;
     * changeComponentStatus overwrites the status in place after a change.
     */
    public static class MComponentInfo {

        private String pkgName = "";
        private String clsName = "";
        private int status = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;


        /**
         * @param status  PackageManager.COMPONENT_ENABLED_*
         */
        public MComponentInfo(String pkgName, String clsName, int status) {
            this.pkgName = pkgName;
            this.clsName = clsName;
            this.status = status;
        }

        /**
         * Maps a boolean to ENABLED or DISABLED, so this constructor never produces DEFAULT.
         */
        public MComponentInfo(String pkgName, String clsName, boolean status) {
            this.pkgName = pkgName;
            this.clsName = clsName;
            if (status)
                this.status = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            else
                this.status = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getClsName() {
            return clsName;
        }

        public void setClsName(String clsName) {
            this.clsName = clsName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * A per-process snapshot built by TaskInfoProvider and carried in the kill message's Bundle;
     * memory is in kB and packageName holds the process name.
     */
    public static class TaskInfo implements Parcelable {

        private String appName;//app name
        private Drawable icon;//icon
        private int id;//task id
        private int memory;//using size of memory
        private String packageName;//package name
        private int importance;
        private boolean isSystemProcess;

        /**
         * @return the appName
         */
        public String getAppName() {
            return appName;
        }

        /**
         * @param appName
         *            the appName to set
         */
        public void setAppName(String appName) {
            this.appName = appName;
        }

        /**
         * @return the icon
         */
        public Drawable getIcon() {
            return icon;
        }

        /**
         * @param icon
         *            the icon to set
         */
        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * @param id
         *            the id to set
         */
        public void setId(int id) {
            this.id = id;
        }

        /**
         * @return the memory
         */
        public int getMemory() {
            return memory;
        }

        /**
         * @param memory
         *            the memory to set
         */
        public void setMemory(int memory) {
            this.memory = memory;
        }

        /**
         * @return the packageName
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * @param packageName
         *            the packageName to set
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * @return the importance
         */
        public int getImportance() {
            return importance;
        }

        /**
         * @param importance
         *            the importance to set
         */
        public void setImportance(int importance) {
            this.importance = importance;
        }

        /**
         * @return the isSystemProcess
         */
        public boolean isSystemProcess() {
            return isSystemProcess;
        }

        /**
         * @param isSystemProcess
         *            the isSystemProcess to set
         */
        public void setSystemProcess(boolean isSystemProcess) {
            this.isSystemProcess = isSystemProcess;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match createFromParcel exactly. isSystemProcess is not
            // written, so a copy read from a parcel has it false.
            dest.writeString(appName);
            // The icon travels as PNG bytes, or as null when there is none.
            dest.writeByteArray(drawableToByte(icon));
            dest.writeInt(id);
            dest.writeInt(memory);
            dest.writeString(packageName);
            dest.writeInt(importance);
        }

        public byte[] drawableToByte(Drawable drawable) {
            if (drawable == null) {
                return null;
            } else {
                // Any non-null icon must be a BitmapDrawable, or this cast throws
                // ClassCastException.
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap bitmap = bd.getBitmap();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                return os.toByteArray();
            }
        }

        public static Drawable byteToDrawable(byte[] bytes) {
            // bytes must not be null; createFromParcel checks for null before calling this.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
            return new BitmapDrawable(bitmap);
        }

        public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
            @Override
            public TaskInfo createFromParcel(Parcel source) {
                TaskInfo info = new TaskInfo();
                info.setAppName(source.readString());
                // createByteArray returns null when writeByteArray was given null, which is the
                // case the null check covers.
                byte[] bytes = source.createByteArray();
                info.setIcon(bytes == null ? null : byteToDrawable(bytes));
                info.setId(source.readInt());
                info.setMemory(source.readInt());
                info.setPackageName(source.readString());
                info.setImportance(source.readInt());
                return info;
            }

            @Override
            public TaskInfo[] newArray(int size) {
                return new TaskInfo[size];
            }
        };

        @Override
        public String toString() {
            return "TaskInfo{" +
                    "appName='" + appName + '\'' +
                    ", id=" + id +
                    ", memory=" + memory +
                    ", packageName='" + packageName + '\'' +
                    ", importance=" + importance +
                    ", isSystemProcess=" + isSystemProcess +
                    '}';
        }
    }

    /**
     * Turns RunningAppProcessInfo entries into TaskInfo using managers from the given Context; the
     * launcher icon is the fallback for process names that are not installed packages.
     */
    public static class TaskInfoProvider {

        private PackageManager packageManager;
        private ActivityManager activityManager;
        private Drawable defaultIcon;

        public TaskInfoProvider(Context context) {
            packageManager = context.getPackageManager();
            activityManager = (ActivityManager) context
                    .getSystemService(ACTIVITY_SERVICE);
            defaultIcon = context.getResources().getDrawable(
                    R.drawable.ic_launcher);
        }

        public List<TaskInfo> getTaskInfo(
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos) {
            List<TaskInfo> list = new ArrayList<TaskInfo>();
            // Produces one TaskInfo per process, in input order; the input list must not be null.
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfos) {
                TaskInfo taskInfo = getTaskInfo(runningAppProcessInfo);
                list.add(taskInfo);
            }
            return list;
        }

        public TaskInfo getTaskInfo(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
            TaskInfo taskInfo = new TaskInfo();
            // set task id
            taskInfo.setId(runningAppProcessInfo.pid);

            // The process name is used as the package name. A secondary process such as
            // com.example:remote is not a package, so getPackageInfo throws, and the catch below
            // marks it as system with the default icon and no app name.
            String packageName = runningAppProcessInfo.processName;
            // set task packageName
            taskInfo.setPackageName(packageName);
            // set task importance impportance越大优先级越低
            taskInfo.setImportance(runningAppProcessInfo.importance);
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                // set task app name
                taskInfo.setAppName((String) applicationInfo
                        .loadLabel(packageManager));
                // set task icon
                taskInfo.setIcon(applicationInfo.loadIcon(packageManager));

                // isSystemProcess is the inverse of fliterApp, so updated system apps count as
                // non-system.
                taskInfo.setSystemProcess(!fliterApp(applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                taskInfo.setPackageName(packageName);
                taskInfo.setSystemProcess(true);
                taskInfo.setIcon(defaultIcon);
            }
            // Queries a single pid, so index 0 is the only entry; getTotalPrivateDirty is in kB,
            // e.g. 51200 for 50 MB of private dirty memory.
            Debug.MemoryInfo[] memoryInfos = activityManager
                    .getProcessMemoryInfo(new int[] { runningAppProcessInfo.pid });
            int memory = memoryInfos[0].getTotalPrivateDirty();
            // set task memory
            taskInfo.setMemory(memory);
            return taskInfo;
        }

        /**
         * Applies the same rule as the service's filterApp: true for updated system apps and for
         * apps without FLAG_SYSTEM.
         */
        private boolean fliterApp(ApplicationInfo info) {
            if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return true;
            } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Both methods are always called on worker threads started by this service.
     */
    public interface ProcessManagerListener {

        /**
         * freeMemory is the kB sum of TaskInfo.getMemory over the counted tasks.
         */
        void onKillProcessFinish(int freeCount, int freeMemory);

        void onChangeComponentStatusFinish();
    }

    public void setProcessManagerListener(ProcessManagerListener callBack) {
        // A null listener clears the current one.
        this.callBack = callBack;
        LogManager.i(TAG + "setProcessManagerListener", "the callBack has been set :" + callBack);
    }

    /**
     * Built during field initialisation, so it is bound to the looper of the thread that
     * constructs the service; startKillAllProcess posts to it and startKillProcess sends to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAN_PROCESS_START:
                    final Bundle bundle = msg.getData();
                    // The kill work gets its own thread so the root shell wait and the repeated
                    // process queries do not block the handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Reads the list back with the same key that startKillProcess used to
                            // store it.
                            ArrayList<TaskInfo> taskInfoList = bundle
                                    .getParcelableArrayList("processList");
                            int[] callBackResult;
                            // flag: 1 普通关闭, 2 强制关闭
                            if (bundle.getInt("flag") == 1) {
                                callBackResult = killProcess(taskInfoList);
                            } else if (bundle.getInt("flag") == 2) {
                                callBackResult = forceStopProcess(taskInfoList);
                            } else{
                                // An unknown flag skips killing and reports a count of zero and
                                // zero memory.
                                callBackResult = new int[]{0,0};
                            }


                            try {
                                // A missing listener throws NullPointerException here; the catch
                                // logs it so the summary below still runs.
                                callBack.onKillProcessFinish(callBackResult[0],callBackResult[1]);
                            } catch (NullPointerException e) {
                                LogManager.e("ProcessManagerService/startKillProcess", "NullPointerException, the ProcessManagerListener has not been initialized! Using the method setProcessManagerListener() to initialize it.");
                            }
                            int freeCount = callBackResult[0];
                            int freeMemory = callBackResult[1];
                            // freeMemory is in kB, so integer division by 1024 gives whole MB;
                            // e.g. 30720 kB logs 30 MB and 1000 kB logs 0.
                            LogManager.i(TAG, "一共关闭了" + freeCount
                                    + "个进程，释放了" + freeMemory/1024
                                    + "MB内存");
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };
}
