// Stand-in for the unserved JPush SDK (cn.jpush.android.service.JCommonService): the service the app subclasses
// and declares for JPush; the stand-in has no push connection, so it is a plain unbound service.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
