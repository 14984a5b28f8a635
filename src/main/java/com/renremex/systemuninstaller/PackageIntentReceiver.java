/*
 * Reacts to package install and removal broadcasts according to the switches in ConfigHelper.
 * After an install, if move checks are on and the new app can move but still sits on internal
 * storage, it posts a notification. Tapping that notification sends MoveService the alert action
 * with the app's name and package. After a removal that is not part of a replace, and if clear
 * checks are on, it passes the package name to ClearHelper.showClear.
 */
package com.renremex.systemuninstaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.Formatter;

public class PackageIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String actionStr = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(actionStr)) {
            ConfigHelper configHelper = new ConfigHelper(context);
            if(configHelper.isCheckMove()){
                Uri data = intent.getData();
                // For a "package:com.example.app" data URI, this yields "com.example.app".
                String pkgName = data.getEncodedSchemeSpecificPart();
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                    ApkInfo info = Uitils.createApkInfo(context.getPackageManager(),
                            packageInfo, null);
                    if (info.canMove&&!info.onSDCard) {
                        String name = info.name;
                        String size = Formatter.formatFileSize(context,info.fileSize);
                        Notification notification = new Notification(R.drawable.ic_launcher, "软件移动提醒", 0);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        Intent alertIntent = new Intent(context, MoveService.class);
                        alertIntent.putExtra(MoveService.EXTRA_ACTION, MoveService.ACTION_ALERTDIALOG);
                        alertIntent.putExtra(MoveService.EXTRA_NAME, name);
                        alertIntent.putExtra(MoveService.EXTRA_PKG,packageInfo.packageName);
                        // The request code is fixed at 0, so FLAG_UPDATE_CURRENT rewrites the
                        // extras of the existing PendingIntent and a tap refers to the latest
                        // package.
                        notification.setLatestEventInfo(context, "软件移动提醒(来自系统软件深度卸载)", name + "可移动到SD卡，可节省"+size,PendingIntent.getService(context, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed id makes a later install replace the earlier notification
                        // instead of adding another.
                        nManager.notify(R.layout.notifymove, notification);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            ConfigHelper configHelper = new ConfigHelper(context);
            if(configHelper.isCheckClear()){
                // An app update sends a removal with EXTRA_REPLACING set to true; skipping it
                // avoids a cleanup offer for an app that is being reinstalled.
                boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if(!isReplacing){
                    Uri data = intent.getData();
                    String pkgName = data.getEncodedSchemeSpecificPart();
                    ClearHelper clearHelper = new ClearHelper(context);
                    clearHelper.showClear(pkgName);
                }
            }
        }
    }
}
