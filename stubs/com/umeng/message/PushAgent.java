// Stand-in for the Umeng push library (not served by any registry): PushAgent.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

/** The push client: hands each received message to the app's handler. */
public class PushAgent
{
    private static final String TAG = "PushAgent";

    private static PushAgent instance;

    private final Context context;

    private MessageHandler messageHandler;

    /** Receives the push messages. */
    public interface MessageHandler
    {
        void handleMessage(Context context, String messageJson);
    }

    private PushAgent(Context context)
    {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PushAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void onAppStart()
    {
        // This only logs, while Umeng's onAppStart records the app's start for its push
        // statistics.
        Log.d(TAG, "onAppStart");
    }

    public void setMessageHandler(MessageHandler handler)
    {
        messageHandler = handler;
    }

    /** A message received from the push service: goes to the handler, if one is set. */
    public void deliver(String messageJson)
    {
        Log.d(TAG, "deliver " + messageJson);
        if (messageHandler != null)
        {
            messageHandler.handleMessage(context, messageJson);
        }
    }
}
