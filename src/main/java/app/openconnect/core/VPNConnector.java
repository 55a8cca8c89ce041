package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.velteria.service.OpenVpnService;

// Binds this app's OpenVpnService and hands it to onUpdate once bound.
public abstract class VPNConnector {

    public OpenVpnService service;

    private final Context context;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    // an activity binds with its own context, anything else with the application's
    public VPNConnector(Context context, boolean isActivity) {
        this.context = isActivity ? context : context.getApplicationContext();
        bind();
    }

    // binds again after unbind(); does nothing while bound
    public void bind() {
        if (!bound) {
            bound = context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public abstract void onUpdate(OpenVpnService service);

    // this connector opens no dialog of its own, so there is none to close
    public void stopActiveDialog() {
    }

    // callers unbind from onPause and again from onDestroy: only the first one unbinds
    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
