/*
 * Runs app-move and cleanup work passed in by Intent, one intent at a time on the IntentService
 * worker thread, and reports back through toasts and a dialog on the main thread via mUiHandler.
 * The action extra selects the path. The alert action, which is also the default, only asks
 * mUiHandler for a confirmation dialog; its confirm button starts this service again with the move
 * action and the package name. The move action moves the package to the other storage through a
 * root shell, or opens the system app-details screen when root is missing. The clear action
 * deletes the files described by a serialized ClearHelper.ClearInfo and reports the space freed.
 */
package com.renremex.systemuninstaller;

import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MoveService extends IntentService {

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PKG = "pkg";
    public static final String EXTRA_SIZE = "size";
    public static final String EXTRA_NAME = "name";
    public static final int ACTION_ALERTDIALOG = 0;
    public static final int ACTION_MOVE = 1;
    public static final int ACTION_CLEAR = 2;
    public static final String EXTRA_OBJ = "obj";

    /**
     * Built lazily by initShellCommand and kept for the life of the service instance, so the
     * /system remount is attempted at most once per instance.
     */
    private ShellCommand mShellCommand;
    public MoveService() {
        this("MoveService");
    }

    public MoveService(String name) {
        super(name);
    }

    /**
     * Created once and reused. If root is available and /system/app is not writable, this remounts
     * /system read-write; /system/app keeps its rights. The device is the first field of the first
     * /proc/mounts line containing "/system". For example, "/dev/block/mtdblock3 /system yaffs2 ro
     * 0 0" gives "/dev/block/mtdblock3". If no such line is found or the file can't be read, the
     * default device is kept.
     */
    private ShellCommand initShellCommand(){
        if(mShellCommand==null){
            mShellCommand = new ShellCommand();
            if(mShellCommand.canSU()){
                File file = new File("/system/app");
                if(!file.canWrite()){//文件读写权限处理
                    String systemPartition = "/dev/block/mtdblock3";
                    FileReader fr = null;
                    try {
                        fr = new FileReader("/proc/mounts");
                        BufferedReader reader = new BufferedReader(fr);
                        String line = null;
                        while((line=reader.readLine())!=null){
                            if(!TextUtils.isEmpty(line)&&line.contains("/system")){
                                int end = line.indexOf(" ");
                                systemPartition = line.substring(0, end);
                                Debug.d(systemPartition);
                                break;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(fr!=null){
                            try {
                                fr.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    mShellCommand.su.runWaitFor("mount -o remount,rw "+systemPartition+" /system");
                }
            }
        }
        return mShellCommand;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing action extra falls back to the alert dialog.
        int action = intent.getIntExtra(EXTRA_ACTION, ACTION_ALERTDIALOG);
        String pkg = intent.getStringExtra(EXTRA_PKG);
        String name = intent.getStringExtra(EXTRA_NAME);
        Debug.i("onHandleIntent:"+action+" pkg:"+pkg+" name:"+name);

        if(action==ACTION_ALERTDIALOG){
            // The intent itself travels as msg.obj so the handler can read the package and the
            // name.
            Message.obtain(mUiHandler, ACTION_ALERTDIALOG,intent).sendToTarget();
        }else if(action==ACTION_MOVE){
            // Toasts must be shown on the main thread, so each one is posted to mUiHandler rather
            // than shown from the worker thread.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "正在移动软件，请稍候！", Toast.LENGTH_LONG).show();
                }
            });
            try {
                // Throws NameNotFoundException if the package no longer exists; the catch below
                // turns that into a failure toast.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(pkg, 0);
                ApkInfo apkInfo = Uitils.createApkInfo(getPackageManager(), packageInfo,null);
                initShellCommand();
                if(!mShellCommand.canSU()){
                    // Without root, the move is left to the user on the system app-details screen.
                    startActivity(Uitils.getInstalledAppDetailsIntent(apkInfo.packageName));
                }else{
                  // The first argument is the opposite of the current location: an app on the SD
                  // card goes to the phone, and an app on the phone goes to the SD card.
                  ShellCommand.CommandResult result = mShellCommand.su.moveTo(!apkInfo.onSDCard,apkInfo.sourceDir,apkInfo.packageName);
                  if(result.success()){
                      mUiHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              Toast.makeText(getApplicationContext(), "移动软件完成", Toast.LENGTH_LONG).show();
                          }
                      });
                  }else{
                      mUiHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              Toast.makeText(getApplicationContext(), "移动软件失败", Toast.LENGTH_LONG).show();
                          }
                      });
                  }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "移动软件失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }else if(action==ACTION_CLEAR){
            final ClearHelper.ClearInfo clearInfo = (ClearHelper.ClearInfo) intent.getSerializableExtra(EXTRA_OBJ);
            // Used only in the success message; a missing extra reads as 0.
            final long fileSize = intent.getLongExtra(EXTRA_SIZE, 0);
            clearInfo.deleteFiles();
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "清理成功已为您节省"+Formatter.formatFileSize(getApplicationContext(), fileSize)+"空间", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor while the service is constructed on the main
     * thread, so it is bound to the main looper. Posted Runnables never reach handleMessage, so
     * handleMessage only receives the alert message.
     */
    private Handler mUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Intent intent = (Intent) msg.obj;
            final String pkg = intent.getStringExtra(EXTRA_PKG);
            String name = intent.getStringExtra(EXTRA_NAME);
            // A service has no activity window, so the builder gets the application context and
            // the dialog window is set to TYPE_SYSTEM_ALERT before it is shown.
            CustomDialog.Builder builder = new CustomDialog.Builder(getApplicationContext());
            builder.setTitle("温馨提示");
            StringBuilder temp = new StringBuilder();
            temp.append("注意:将");
            // An empty or missing name becomes the generic word "程序" (program).
            if(TextUtils.isEmpty(name))
                name = "程序";
            temp.append(name);
            temp.append("移动至SD卡可能造成该程序桌面插件失效，开机不能自启等影响！这属Android系统原因，与本程序无关，是否确认移动？");
            builder.setMessage(temp);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the package goes into the move intent; the move path reads everything
                    // else from PackageManager again.
                    Intent intent = new Intent(getApplicationContext(),MoveService.class);
                    intent.putExtra(EXTRA_ACTION, ACTION_MOVE);
                    intent.putExtra(EXTRA_PKG, pkg);
                    startService(intent);
                }
            });
            builder.setNegativeButton("取消", null);
            CustomDialog d = builder.create(true);
            d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            d.show();
        }
    };
}
