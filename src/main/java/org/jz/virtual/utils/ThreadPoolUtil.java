/*
 * Runs tasks on one lazily created cached thread pool shared process-wide, either at once through
 * execute or after a delay through postDelayed. A delayed task rides in a Message to the Handler,
 * and handleMessage hands the Runnable back to execute. The task therefore still runs on a pool
 * thread, not on the Handler's thread.
 */
package org.jz.virtual.utils;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 使用线程池
 *
 */
public class ThreadPoolUtil {
    private static final String TAG="ThreadPoolUtil";
    private static volatile ExecutorService mPool;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread needs a Looper.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj instanceof Runnable){
                execute((Runnable)msg.obj);
            }
        }
    };

    private static ExecutorService getExecutor() {
        if (mPool == null) {
            mPool = Executors.newCachedThreadPool();
        }
        return mPool;
    }



    public static void execute(Runnable task) {
        try {
            getExecutor().execute(task);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public static void postDelayed(Runnable task, long delayTime) {

        Message msg = Message.obtain();
        msg.obj = task;
        handler.sendMessageDelayed(msg, delayTime);
    }

    public static void cancel(Runnable task) {
       

    }



}
