/*
 * Manages one bind to a service for a host and forwards the system's connection callbacks to every
 * registered listener. bind asks the host's connection tracker to bind; on success it posts a
 * handler message (what 1, object params) delayed by the host's bind timeout. onServiceConnected,
 * onServiceDisconnected and unbind each remove that message. The callbacks run under the host's
 * lock and record the binder and component name for the getters, while state moves between 3
 * during bind, 1 once connected and 2 otherwise.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class BoundServiceConnection implements ServiceConnection, ConnectionManager {

    public final ServiceHost host;
    public final BindParams params;
    /**
     * Listeners sit in a HashMap, which keeps no insertion order, so forwarded callbacks reach
     * them in no fixed order.
     */
    public final Map connections;
    public int state;
    public IBinder binder;
    public ComponentName componentName;
    public boolean bound;

    public BoundServiceConnection(ServiceHost host, BindParams params) {
        this.host = host;
        this.params = params;
        this.connections = new HashMap();
        // Starts at 2, the same value a failed bind or unbind leaves, so a fresh instance reads as
        // disconnected.
        this.state = 2;
    }

    public final boolean hasConnection(ServiceConnection connection) {
        return this.connections.containsKey(connection);
    }

    /**
     * The first connection is the key and listener receives the forwarded callbacks. Adding an
     * existing key replaces its value, and inClause is ignored.
     */
    public final void addConnection(ServiceConnection connection, ServiceConnection listener, String inClause) {
        this.connections.put(connection, listener);
    }

    public final void removeConnection(ServiceConnection connection, String inClause) {
        this.connections.remove(connection);
    }

    public final boolean hasNoConnections() {
        return this.connections.isEmpty();
    }

    public final void bind(String namespace, Executor executor) {
        // state is set to CONNECTING
        this.state = 3;
        // The current policy is saved first so the finally block restores it however bind ends.
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        if (PlatformChecks.isSupported()) {
            // Only on supported platforms are unsafe intent launches permitted, and only for the
            // length of this call.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(policy).permitUnsafeIntentLaunch().build());
        }
        try {
            this.bound = ServiceHost.getConnectionTracker(this.host).bind(ServiceHost.getContext(this.host), namespace, this.params.getIntent(ServiceHost.getContext(this.host)), this, this.params.getFlags(), executor);
            if (this.bound) {
                // The timeout message carries params as its object, so removeMessages(1, params)
                // cancels only this connection's pending timeout.
                Message message = ServiceHost.getHandler(this.host).obtainMessage(1, this.params);
                ServiceHost.getHandler(this.host).sendMessageDelayed(message, ServiceHost.getBindTimeout(this.host));
                return;
            }
            // state is set to DISCONNECTED
            this.state = 2;
            // A failed bind still unbinds this connection, and an IllegalArgumentException from
            // that is swallowed.
            try {
                ServiceHost.getConnectionTracker(this.host).unbind(ServiceHost.getContext(this.host), this);
            } catch (IllegalArgumentException e) {
            }
        } finally {
            StrictMode.setVmPolicy(policy);
        }
    }

    public final void unbind(String namespace) {
        // The timeout is cancelled before unbinding so it cannot fire for a connection that is
        // already gone.
        ServiceHost.getHandler(this.host).removeMessages(1, this.params);
        ServiceHost.getConnectionTracker(this.host).unbind(ServiceHost.getContext(this.host), this);
        this.bound = false;
        // state is set to DISCONNECTED
        this.state = 2;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Holding the host lock keeps binder, componentName, listener iteration and state
        // consistent with code synchronized on the same lock.
        synchronized (ServiceHost.getLock(this.host)) {
            ServiceHost.getHandler(this.host).removeMessages(1, this.params);
            this.binder = binder;
            this.componentName = componentName;
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.connections.values()) {
                connection.onServiceConnected(componentName, binder);
            }
            // state is set to CONNECTED
            this.state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (ServiceHost.getLock(this.host)) {
            ServiceHost.getHandler(this.host).removeMessages(1, this.params);
            // The component name is still recorded on disconnect, so getComponentName keeps the
            // last component while getBinder returns null.
            this.binder = null;
            this.componentName = componentName;
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.connections.values()) {
                connection.onServiceDisconnected(componentName);
            }
            // state is set to DISCONNECTED
            this.state = 2;
        }
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final ComponentName getComponentName() {
        return this.componentName;
    }

    public final IBinder getBinder() {
        return this.binder;
    }

    public final int getState() {
        return this.state;
    }
}
