/*
 * Keeps one EventManager per process, created lazily under lock from the first caller's
 * application context, with a handler bound to that context's main looper.
 */
package broadcast;

import android.content.Context;

import androidx.fragment.app.f_2;

import java.util.ArrayList;
import java.util.HashMap;

public final class EventManager
{
  public static EventManager instance;
  public static final Object lock = new Object();
  public final Context context;
  public final f_2 handler;
  public final HashMap listenerMap = new HashMap();
  public final HashMap actionMap = new HashMap();
  public final ArrayList pending;

  public EventManager(Context context)
  {
    ArrayList pendingList = new ArrayList();
    this.pending = pendingList;
    this.context = context;
    this.handler = new f_2(this, context.getMainLooper());
  }

  public static EventManager getInstance(Context context)
  {
    synchronized (lock)
    {
      if (instance == null)
      {
        // The singleton holds the application context, not the caller's own Context, and any later
        // caller's context is ignored.
        EventManager created = new EventManager(context.getApplicationContext());
        instance = created;
      }
      return instance;
    }
  }
}
