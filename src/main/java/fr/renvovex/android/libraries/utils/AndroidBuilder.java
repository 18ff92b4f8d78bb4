/*
 * Static hub for the Android side: it keeps the current activity and shared helper objects, posts
 * work to the UI thread, builds Android objects from class names with the activity as their
 * Context, and wakes subscribed observers when the activity changes. setActivity must run before
 * runOnUiThread or getAndroidInstanceForClass, both of which use the stored activity.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.event.ActivityObserver;
import fr.renvovex.android.libraries.event.InitCallBack;
import fr.renvovex.android.libraries.event.UserAction;
import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.AbstractCustomDialog;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AndroidBuilder {

    /**
     * When true, enableValidButton treats the negative button as the valid one.
     */
    public static boolean invertButtonOrder = false;

    public static final Dialogs dialogs = new Dialogs();
    public static final Views views = new Views();
    public static final Layouts layouts = new Layouts();
    public static final Widgets widgets = new Widgets();
    public static final UserAction actions = new UserAction();
    public static final Animations animations = new Animations();
    private static Object activity;
    public static final Orientation orientation = new Orientation();
    public static final Storage storage = new Storage();
    private static final ArrayList<ActivityObserver> activityObservers = new ArrayList<>();
    public static InitCallBack callback;
    public static AbstractCustomDialog currentDialog = null;



    /**
     * Calls Activity.runOnUiThread on the stored activity, which throws NullPointerException if
     * none is set; after the first successful post the init callback, if any, is marked
     * initialized.
     */
    public synchronized static void runOnUiThread(Runnable action) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class.forName("android.app.Activity").getDeclaredMethod("runOnUiThread", Runnable.class).invoke(getActivity(), action);
        if(callback!=null&& !callback.isInitialized()){
            callback.setInitialized(true);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }



    /**
     * Rejects a null activity with NO_ACTIVITY and a non-Activity object with INVALID_ACTIVITY
     * naming its class, then calls the target's one-argument Context constructor; for example,
     * android.widget.TextView yields a new view bound to the activity.
     */
    public static Object getAndroidInstanceForClass(String classNameFQN) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, AndroidException {

        if(getActivity()==null){
            throw new AndroidException(AndroidError.NO_ACTIVITY);
        }
        if (!AndroidBuilder.isValidActivity()) {
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(getActivity().getClass().getName()));
        }
        return Class.forName(classNameFQN).getConstructor(Class.forName("android.content.Context")).newInstance(getActivity());
    }


    public static synchronized Object getActivity() {
        return activity;
    }

    public static synchronized void setActivity(Object activity) {
        AndroidBuilder.activity = activity;
        // A failure here is only logged, so the new activity stays stored.
        try {
            orientation.setCurrentOrientation(orientation.getOrientation());
        } catch (Exception e) {
            Log.error(" Unable to initialize orientation ",e);
        }

        //Refresh Observers
        if(activityObservers.size()>0){
            for(ActivityObserver observer:activityObservers){
                // One daemon thread per observer, so setActivity returns without waiting and
                // observers run in no fixed order.
                Thread t = new Thread(()->{
                    observer.doOnActivityChanged();
                });
                t.setDaemon(true);
                t.start();
            }
        }
    }

    public static InitCallBack getCallback() {
        return callback;
    }

    public static void setCallback(InitCallBack callback) {
        AndroidBuilder.callback = callback;
    }

    /**
     * Compares class names, ignoring case, up the superclass chain, so the Activity class need not
     * be loaded here; a null activity throws NullPointerException at getClass.
     */
    public static synchronized boolean isValidActivity(){
        Class clazz = getActivity().getClass();
        if(!clazz.getName().equalsIgnoreCase("android.app.Activity")){
            //double check
            while(clazz.getSuperclass()!=null){
                if(clazz.getSuperclass().getName().equalsIgnoreCase("android.app.Activity")){
                    return true;
                }
                clazz=clazz.getSuperclass();
            }
        }
        else {
            return true;
        }
        return false;
    }

    public static void subscribeForActivity(ActivityObserver observer){
        // Ignores an observer already present by equals.
        if(!activityObservers.contains(observer)){
            activityObservers.add(observer);
        }
    }
}
