/*
 * Every screen extends this class, and onCreate sets up the shared helpers and binds
 * RequestService. Until the binding connects, sendToService queues each Message in pending;
 * onServiceConnected sends the queue in order and then calls onMessengerConnected. Replies arrive
 * on the main thread, where a reply with what 9 rebuilds the options menu. setContentView lays the
 * hidden overlay over each layout, so subclasses call super.onCreate, which creates it, before
 * setting their layout.
 */
package qualetec.android.app.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ecommerce.plobalapps.shopify.common.PAEventLogger;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.CheckNetworkStatus;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.PlobalFunctions;
import qualetec.android.app.R;
import qualetec.android.app.services.RequestService;

/**
 * Base of the app's screens: the shared helpers, the binding to RequestService and the cart menu.
 * Requests sent before the service is bound wait in a queue and go out on connection.
 */
public class BaseActivity extends AppCompatActivity {

    protected PlobalFunctions sessionManager;
    /**
     * Same object as sessionManager, assigned in onCreate.
     */
    protected PlobalFunctions plobalFunctions;
    protected CheckNetworkStatus networkHelper;
    protected Animation clickAnimation;
    protected View overlayView;
    protected SharedPreferences sharedPrefs;
    protected SharedPreferences preferences;
    /**
     * preferences is the same object as sharedPrefs. editor is one editor opened in onCreate, so
     * changes made through it reach the file only when apply or commit is called on it.
     */
    protected SharedPreferences.Editor editor;
    protected PAEventLogger orderAnalytics;
    /**
     * onDestroy clears this, which disposes any subscription still running while leaving the
     * container usable.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected TextView cartTextView;

    /**
     * Null until the service connects and again after a disconnect; sendToService checks it to
     * choose between sending and queueing.
     */
    private Messenger serviceMessenger;
    private final List<Message> pending = new ArrayList<>();
    private boolean bound;

    /** Replies to requests sent through sendRequest/sendToCart; a cart reply refreshes the badge. */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) invalidateOptionsMenu();
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            // Queued requests go out first, in their original order, before onMessengerConnected
            // lets a subclass send new ones.
            for (Message message : pending) send(message);
            pending.clear();
            onMessengerConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on, new requests queue in pending until the service reconnects.
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = PlobalFunctions.getInstance(this);
        plobalFunctions = sessionManager;
        networkHelper = CheckNetworkStatus.getInstanceCheckNetworkStatus(this);
        sharedPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        preferences = sharedPrefs;
        editor = sharedPrefs.edit();
        orderAnalytics = PAEventLogger.getInstance(this);
        clickAnimation = new AlphaAnimation(1f, 0.5f);
        clickAnimation.setDuration(100);
        overlayView = new View(this);
        overlayView.setVisibility(View.GONE);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback comes later on
        // the main thread, so requests made during onCreate are queued.
        bound = bindService(new Intent(this, RequestService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** The overlay lies over the content of every screen; it stays hidden unless a screen shows it. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Called once the request service is bound and queued requests are sent. */
    protected void onMessengerConnected(ComponentName name, IBinder service) {
    }

    public void sendRequest(int what, Bundle bundle) {
        sendToService(what, bundle, replyMessenger);
    }

    /** Sends a request to the service; the answer comes to replyTo with the same what. */
    public void sendToService(int what, Bundle bundle, Messenger replyTo) {
        Message message = Message.obtain(null, what);
        if (bundle != null) message.setData(bundle);
        message.replyTo = replyTo;
        if (serviceMessenger == null) {
            pending.add(message);
        } else {
            send(message);
        }
    }

    /** Cart requests (9: add the ShoppingCartItem in the bundle) go to the service. */
    public void sendToCart(int what, Bundle bundle) {
        sendToService(what, bundle, replyMessenger);
    }

    public List<ShoppingCartItem> getCartItems() {
        return CartHelper.getInstance(this).getCartItems();
    }

    public void setToolbarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, e.g. when a cart reply arrives, so the menu
        // is rebuilt from R.menu.main.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        // unbindService throws for a connection that is not bound. The flag guards the call and is
        // reset so the connection is never unbound twice.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    private void send(Message message) {
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            // A RemoteException means the service end is gone; the message is dropped, not
            // requeued.
            e.printStackTrace();
        }
    }
}
