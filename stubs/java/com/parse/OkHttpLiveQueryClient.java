// Stand-in for the Parse LiveQuery Android client (not served by any registry): speaks the
// LiveQuery protocol (connect, subscribe, unsubscribe; create/enter/update/leave/delete events)
// over OkHttp's WebSocket. Lives in com.parse to reach the SDK's package-private query encoder,
// object decoder, application id and session token.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

class OkHttpLiveQueryClient implements ParseLiveQueryClient {

    private static OkHttpClient httpClient;

    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ParseLiveQueryClientCallbacks> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
    private int nextRequestId = 1;
    private WebSocket webSocket;
    private boolean connected;

    private static class Subscription {
        final SubscriptionHandling<? extends ParseObject> handling;
        final String className;
        final JSONObject query;

        Subscription(SubscriptionHandling<? extends ParseObject> handling, String className, JSONObject query) {
            this.handling = handling;
            this.className = className;
            this.query = query;
        }
    }

    OkHttpLiveQueryClient(URI uri) {
        this.url = uri.toString();
    }

    private static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        }
        return httpClient;
    }

    @Override
    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        JSONObject full = query.getBuilder().build().toJSON(PointerEncoder.get());
        JSONObject queryJson = new JSONObject();
        try {
            queryJson.put("className", query.getClassName());
            JSONObject where = full.optJSONObject("where");
            queryJson.put("where", where != null ? where : new JSONObject());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        synchronized (this) {
            int requestId = nextRequestId++;
            SubscriptionHandling<T> handling = new SubscriptionHandling<>(query, requestId);
            Subscription subscription = new Subscription(handling, query.getClassName(), queryJson);
            subscriptions.put(requestId, subscription);
            if (connected) {
                sendSubscribe(requestId, subscription);
            } else {
                // This stub opens a connection even after disconnect(). The library instead stays
                // disconnected after a user-initiated disconnect and only logs a warning until
                // reconnect() is called.
                connectIfNeeded();
            }
            return handling;
        }
    }

    @Override
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        Iterator<Map.Entry<Integer, Subscription>> it = subscriptions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Subscription> entry = it.next();
            if (entry.getValue().handling.getQuery() == query) {
                it.remove();
                if (connected) {
                    send(message("unsubscribe", entry.getKey()));
                }
            }
        }
    }

    private synchronized void connectIfNeeded() {
        if (webSocket == null) {
            connected = false;
            Request request = new Request.Builder().url(url).build();
            webSocket = httpClient().newWebSocket(request, new Listener());
        }
    }

    @Override
    public synchronized void reconnect() {
        WebSocket old = webSocket;
        webSocket = null;
        connected = false;
        if (old != null) {
            old.close(1000, null);
        }
        connectIfNeeded();
    }

    @Override
    public void disconnect() {
        WebSocket old;
        synchronized (this) {
            old = webSocket;
            webSocket = null;
            connected = false;
        }
        if (old != null) {
            old.close(1000, null);
            dispatchDisconnected(true);
        }
    }

    @Override
    public void registerListener(ParseLiveQueryClientCallbacks listener) {
        listeners.add(listener);
    }

    private JSONObject message(String op, int requestId) {
        JSONObject json = new JSONObject();
        try {
            json.put("op", op);
            json.put("requestId", requestId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    private void sendSubscribe(int requestId, Subscription subscription) {
        JSONObject json = message("subscribe", requestId);
        try {
            json.put("query", subscription.query);
            String sessionToken = ParseUser.getCurrentSessionToken();
            if (sessionToken != null) {
                json.put("sessionToken", sessionToken);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        send(json);
    }

    private synchronized void send(JSONObject json) {
        if (webSocket != null) {
            webSocket.send(json.toString());
        }
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private void onConnectedMessage(WebSocket socket) {
        synchronized (this) {
            if (socket != webSocket) {
                return;
            }
            connected = true;
            for (Map.Entry<Integer, Subscription> entry : subscriptions.entrySet()) {
                sendSubscribe(entry.getKey(), entry.getValue());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ParseLiveQueryClientCallbacks listener : listeners) {
                    listener.onLiveQueryClientConnected(OkHttpLiveQueryClient.this);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onEventMessage(SubscriptionHandling.Event event, JSONObject json) {
        final Subscription subscription;
        synchronized (this) {
            subscription = subscriptions.get(json.optInt("requestId", -1));
        }
        JSONObject objectJson = json.optJSONObject("object");
        if (subscription == null || objectJson == null) {
            return;
        }
        final ParseObject object = ParseObject.fromJSON(objectJson, subscription.className, ParseDecoder.get());
        final SubscriptionHandling<ParseObject> handling = (SubscriptionHandling<ParseObject>) subscription.handling;
        final SubscriptionHandling.Event finalEvent = event;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (OkHttpLiveQueryClient.this) {
                    if (!subscriptions.containsValue(subscription)) {
                        return;
                    }
                }
                handling.didReceiveEvent(finalEvent, object);
            }
        });
    }

    private void dispatchDisconnected(final boolean userInitiated) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ParseLiveQueryClientCallbacks listener : listeners) {
                    listener.onLiveQueryClientDisconnected(OkHttpLiveQueryClient.this, userInitiated);
                }
            }
        });
    }

    private void dispatchError(final LiveQueryException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ParseLiveQueryClientCallbacks listener : listeners) {
                    listener.onLiveQueryError(OkHttpLiveQueryClient.this, error);
                }
            }
        });
    }

    private void dispatchSocketError(final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ParseLiveQueryClientCallbacks listener : listeners) {
                    listener.onSocketError(OkHttpLiveQueryClient.this, error);
                }
            }
        });
    }

    /** Drops the socket if it is still the current one; returns whether it was. */
    private synchronized boolean dropIfCurrent(WebSocket socket) {
        if (socket != webSocket) {
            return false;
        }
        webSocket = null;
        connected = false;
        return true;
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (!isCurrent(socket)) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("op", "connect");
                json.put("applicationId", ParsePlugins.get().applicationId());
                String clientKey = ParsePlugins.get().clientKey();
                if (clientKey != null) {
                    json.put("clientKey", clientKey);
                }
                String sessionToken = ParseUser.getCurrentSessionToken();
                if (sessionToken != null) {
                    json.put("sessionToken", sessionToken);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            socket.send(json.toString());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (!isCurrent(socket)) {
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                dispatchError(new LiveQueryException("Invalid message: " + text, e));
                return;
            }
            String op = json.optString("op");
            switch (op) {
                case "connected":
                    onConnectedMessage(socket);
                    break;
                case "error":
                    dispatchError(new LiveQueryException.ServerReportedException(
                            json.optInt("code"), json.optString("error"), json.optBoolean("reconnect")));
                    break;
                case "create":
                case "enter":
                case "update":
                case "leave":
                case "delete":
                    onEventMessage(SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.US)), json);
                    break;
                // The library passes "subscribed" and "unsubscribed" on to the matching handle's
                // subscribe and unsubscribe callbacks. Here they are dropped.
                default:
                    // "subscribed", "unsubscribed" and "redirect" need no action here.
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (dropIfCurrent(socket)) {
                dispatchDisconnected(false);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (dropIfCurrent(socket)) {
                dispatchSocketError(t);
                dispatchDisconnected(false);
            }
        }
    }
}
